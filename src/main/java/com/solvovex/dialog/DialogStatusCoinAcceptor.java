/*
 * Lists warnings for coin acceptor stackers, one line per low stacker and one per stacker flagged
 * with an error, in a RecyclerView inside a dialog. The list is built once at construction; when
 * it is empty the dialog is dismissed and show does nothing, so it never appears. A caller may
 * pass its own RecyclerView, which is then filled instead of the one in the dialog layout.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.dialog.adapter.AdapterStatusStacker;
import com.solvovex.glory.Tools;
import com.solvovex.utility.cash.Stacker;

import java.util.ArrayList;
import java.util.List;

public class DialogStatusCoinAcceptor extends Dialog {

    private List<String> statusStackerAndCoinAcceptor;
    private RecyclerView recyclerView;
    private AdapterStatusStacker adapter;
    private Context ctx;
    private final String TAG = "DialogStatusCoinAcceptor";


    public DialogStatusCoinAcceptor(Activity activity, List<Stacker> stackers) {
        super(activity);
        Tools.writeLogCoinAcceptor("DialogStatusCoinAcceptor in DialogStatusCoinAcceptor#2  ");
        initialize(activity, stackers);
    }

    /**
     * recyclerView is set before initialize because initialize only looks up the layout's
     * RecyclerView when this field is still null.
     */
    public DialogStatusCoinAcceptor(Activity activity, List<Stacker> stackers, RecyclerView recyclerView) {
        super(activity);
        Tools.writeLogCoinAcceptor("DialogStatusCoinAcceptor in DialogStatusCoinAcceptor#1  ");
        this.recyclerView = recyclerView;
        initialize(activity, stackers);
    }

    /**
     * Screen width times width_dialog_percent over 100, e.g. 1080 px at 80 gives 864 px, with
     * wrapped height, centred and half-dimmed behind.
     */
    private void setRatio() {
        Window window = getWindow();
        if (window == null)
            return;

        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int width = size.x;
        WindowManager.LayoutParams params = window.getAttributes();
        float percent = (float) ctx.getResources().getInteger(R.integer.width_dialog_percent) / 100;
        params.width = (int) ((float) width * percent);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount = (float) 0.5;
        params.flags = params.flags | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.y = 5;
        window.setAttributes(params);
    }


    /**
     * A stacker that is both low and flagged adds two messages, the low one first.
     */
    private void initialize(Context context, List<Stacker> stackers) {
        Tools.writeLogCoinAcceptor("DialogStatusCoinAcceptor in start initialize ");
        setContentView(R.layout.dialog_status);
        this.ctx = context;

        statusStackerAndCoinAcceptor = new ArrayList<>();

        for (Stacker stacker : stackers) {
            if (stacker.isLow())
                statusStackerAndCoinAcceptor.add(stacker.getErrorLowDenomination());
            if (stacker.getHasErrorOccur())
                statusStackerAndCoinAcceptor.add(stacker.getErrorStackerFlaged());
        }

        // The setup below still runs after this dismiss, so adapter and recyclerView exist even
        // for an empty list.
        if (statusStackerAndCoinAcceptor.isEmpty())
            dismiss();


        adapter = new AdapterStatusStacker(context, statusStackerAndCoinAcceptor);

        if (recyclerView == null)
            recyclerView = findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        recyclerView.setAdapter(adapter);

        updateRecyclerView();
        Tools.writeLogCoinAcceptor("DialogStatusCoinAcceptor in end initialize ");
        setRatio();
    }

    /**
     * Skips showing when no stacker reported anything, matching the dismiss in initialize.
     */
    @Override
    public void show() {
        if (statusStackerAndCoinAcceptor.isEmpty())
            return;
        super.show();
    }

    /**
     * Only redraws the messages built in initialize; it does not re-read the stackers.
     */
    public void updateRecyclerView() {
        Tools.writeLogCoinAcceptor("DialogStatusCoinAcceptor in updateRecyclerView ");
        adapter.notifyDataSetChanged();
    }
}
