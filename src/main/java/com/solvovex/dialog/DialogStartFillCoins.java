/*
 * Shows the coins inserted while a coin acceptor is being refilled, with a running total, until
 * the operator ends the refill. A background thread started by show polls the CoinAcceptor while
 * the dialog is showing, and each time the collect-stacker value rises it snapshots the pieces
 * inserted per denomination and posts them to the UI thread. listDenominationAdded is the map
 * shared with the adapter and is changed only inside those posted runnables. Finishing shows a
 * progress bar and asks the coin acceptor to end the fill.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.adapter.AdapterDialogFillCoins;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.StackerCollect;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DialogStartFillCoins extends Dialog {

    private final String TAG = "DialogStartFillCoins";
    private Activity context;
    private CoinAcceptor coinAcceptor;
    /**
     * Map instance shared with AdapterDialogFillCoins; only the UI-thread runnable in
     * ListenDenominationAdded replaces its contents.
     */
    private Map<Denomination, Integer> listDenominationAdded;
    private TextView replenishmentTotal;
    private AdapterDialogFillCoins adapterDialogFillCoins;
    private RecyclerView recyclerViewDenominationInserted;
    private ProgressBar progressBar;
    private Button buttonFinishReplenishment;
    private ListenDenominationAdded listenDenominationAdded;
    private Thread thread;

    public DialogStartFillCoins(Activity context, CoinAcceptor coinAcceptor) {
        super(context);
        setContentView(R.layout.dialog_start_fill_coins);
        // The back key cannot close the dialog.
        setCancelable(false);
        this.context = context;
        this.coinAcceptor = coinAcceptor;

        progressBar = findViewById(R.id.progressBar);
        replenishmentTotal = findViewById(R.id.replenishment_totale);
        replenishmentTotal.setVisibility(View.INVISIBLE);
        buttonFinishReplenishment = findViewById(R.id.button_finish_replenishment);
        buttonFinishReplenishment.setOnClickListener(this::finishReplenishment);

        recyclerViewDenominationInserted = findViewById(R.id.list_denomination_inserted);
        recyclerViewDenominationInserted.setLayoutManager(new LinearLayoutManager(context));

        listDenominationAdded = new HashMap<>();
        adapterDialogFillCoins = new AdapterDialogFillCoins(context, listDenominationAdded);
        recyclerViewDenominationInserted.setAdapter(adapterDialogFillCoins);

        listenDenominationAdded = new ListenDenominationAdded();
        // Created here but started only in show; a Thread can be started once, so show must be
        // called at most once per instance.
        thread = new Thread(listenDenominationAdded);
        adapterDialogFillCoins.notifyDataSetChanged();
        setRatio();
    }

    private void setRatio() {
        Window window = getWindow();
        if (window == null)
            return;

        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        WindowManager.LayoutParams params = window.getAttributes();
        float percent = (float) context.getResources().getInteger(R.integer.width_dialog_percent) / 100;
        params.width = (int) ((float) width * percent);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = (float) 0.5;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.y = 5;
        window.setAttributes(params);
    }

    /**
     * Starts polling after super.show so isShowing is already true on the loop's first check;
     * started earlier, run would return at once.
     */
    @Override
    public void show() {
        super.show();
        thread.start();
    }

    class ListenDenominationAdded implements Runnable {

        @Override
        public void run() {
            // Holds the last total seen; only a strictly higher total triggers an update, e.g. 0
            // to 2.5 updates the list while a second 2.5 does not.
            float previousValue = 0f;

            // Loops with no pause until the dialog stops showing, querying the coin acceptor on
            // each pass.
            while (isShowing()) {
                float totalReplenishment = coinAcceptor.getValueInStackerCollect();
                if (totalReplenishment > previousValue) {
                    // Filled on this background thread in a fresh local map, so the shared map is
                    // not touched off the UI thread.
                    final Map<Denomination, Integer> collected = new HashMap<>();
                    List<StackerCollect.DenominationInStacker> denominationInStackerCollect = coinAcceptor.getControllerGlory().getPieceInserted();
                    if (denominationInStackerCollect.size() > 0) {
                        for (StackerCollect.DenominationInStacker denominationInStacker : denominationInStackerCollect) {
                            collected.put(denominationInStacker.getDenomination(), denominationInStacker.getNbPiece());
                        }
                    }

                    previousValue = totalReplenishment;
                    // Views and the adapter's map are changed only on the UI thread, with the
                    // whole content replaced by the latest snapshot.
                    context.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            replenishmentTotal.setVisibility(View.VISIBLE);
                            replenishmentTotal.setText(context.getResources().getString(R.string.collect_total, String.valueOf(coinAcceptor.getValueInStackerCollect())));
                            listDenominationAdded.clear();
                            listDenominationAdded.putAll(collected);
                            adapterDialogFillCoins.clear(listDenominationAdded);
                            adapterDialogFillCoins.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }


    /**
     * Does not dismiss the dialog; the progress bar stays visible after endFillCoinAcceptor is
     * called.
     */
    private void finishReplenishment(View v) {
        progressBar.setVisibility(View.VISIBLE);
        coinAcceptor.endFillCoinAcceptor();
    }
}
