/*
 * Lets an operator pick which coin denominations to collect and how many pieces of each to leave
 * behind, then sends that as a collect request to the CoinAcceptor. listDenomination is the shared
 * state: the stacker chooser appends to it, the adapter displays it and reports deletions through
 * onDelete, purge zeroes its counts, and onValid turns it into a denomination-to-count map. Cancel
 * and a successful validation are both reported to the DialogCollectInterface, which decides what
 * happens to the dialog.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.utility.Debug;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.adapter.AdapterListDenominationCollect;
import com.solvovex.utility.cash.Denomination;
import com.solvovex.utility.cash.Stacker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DialogParametersCollect extends Dialog
                                 implements AdapterListDenominationCollect.CallbackDeleteDenominationToCollect {

    private final String TAG = "DialogParametersCollect";

    private final Button chooseStackerToCollect;
    private final Button purgeButton;
    private final Button valideButton;
    private final Button cancelButton;
    private final Context ctx;
    private final RelativeLayout allView;


    private final RecyclerView listDenominationCollect;
    private final CoinAcceptor coinAcceptor;
    /**
     * Entries picked by the operator; the same list instance is given to the adapter, so each
     * change here must be followed by a notify call on adapterListDenominationCollect.
     */
    private final List<NumberDenominationToKeep> listDenomination;
    private final AdapterListDenominationCollect adapterListDenominationCollect;
    private final DialogCollect.DialogCollectInterface dialogCollectInterface;

    /**
     * Returns the root of the view hierarchy that contains all_view.
     */
    public View getView(){
        return allView.getRootView();
    }
    public DialogParametersCollect(Activity context, CoinAcceptor ca, DialogCollect.DialogCollectInterface dialogCollectInterface) {
        super(context);
        this. dialogCollectInterface = dialogCollectInterface;
        this.ctx = context;
        setContentView(R.layout.dialog_parameters_collect);

        chooseStackerToCollect = findViewById(R.id.choose_stacker_to_collect);
        chooseStackerToCollect.setOnClickListener(this::onChooseStackerToCollect);

        allView = findViewById(R.id.all_view);

        listDenominationCollect = findViewById(R.id.list_denomination_collect);
        listDenominationCollect.setLayoutManager(new LinearLayoutManager(context));
        coinAcceptor = ca;
        listDenomination = new ArrayList<>();
        adapterListDenominationCollect = new AdapterListDenominationCollect(context, listDenomination, this);
        listDenominationCollect.setAdapter(adapterListDenominationCollect);
        adapterListDenominationCollect.notifyDataSetChanged();

        cancelButton = findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(v -> this.dialogCollectInterface.cancel());
        valideButton = findViewById(R.id.valide_button);
        valideButton.setOnClickListener(this::onValid);
        purgeButton = findViewById(R.id.purge_button);
        purgeButton.setOnClickListener(this::collectPurge);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // setRatio runs last and sets width and height again before calling setAttributes, so its
        // values are the ones applied to the window.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        setRatio();
    }

    /**
     * Same sizing as the other dialogs: screen width times width_dialog_percent over 100, e.g.
     * 1080 px at 80 gives 864 px, wrapped height, centred, half dim behind.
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
     * Offers only stackers whose denomination is not listed yet, so each denomination can be added
     * once; the match compares denomination values, not object identity.
     */
    private void onChooseStackerToCollect(View v) {
        // A new list, so removing through the iterator leaves the coin acceptor's own list
        // untouched.
        final List<Stacker> listStacker = new ArrayList<>(coinAcceptor.getListDenominationManageByCoinAcceptor());


        Iterator<Stacker> iterator = listStacker.iterator();
        while (iterator.hasNext()) {
            Stacker stacker = iterator.next();
            for (NumberDenominationToKeep stackerToDelete : listDenomination) {
                Debug.e(TAG, "stackerToDelete :"+ stackerToDelete.getDenomination().getValue()+"/ stacker : "+stacker.getDenomination().getValue());
                if (stackerToDelete.getDenomination().getValue() == stacker.getDenomination().getValue()) {
                    Debug.e(TAG, "stackerToDelete :"+ stackerToDelete.getDenomination().getValue()+"/ stacker : "+stacker.getDenomination().getValue());
                    // For example, managed denominations 1, 2 and 5 with 2 already listed leave 1
                    // and 5 to choose from.
                    iterator.remove();
                    break;
                }
            }
        }

        new DialogChooseStackerToCollect(ctx, listStacker) {
            @Override
            public void getChosenStacker(Stacker s) {
                // New entries start by keeping 10 pieces, the same default used by
                // createNumberDenominationToKeep.
                NumberDenominationToKeep numberDenominationToKeep = new NumberDenominationToKeep(s.getDenomination(), 10);
                listDenomination.add(numberDenominationToKeep);
                dismiss();
                // The entry was just appended, so indexOf returns the last position, size minus
                // one.
                adapterListDenominationCollect.notifyItemInserted(listDenomination.indexOf(numberDenominationToKeep));
            }
        }.show();
    }

    /**
     * For each listed entry, finds the first stacker with the same denomination value and compares
     * the count to keep with the pieces it holds. One entry asking to keep more than its stacker
     * holds shows an alert and aborts the whole validation, so nothing is sent. Example: keep 10
     * with 7 pieces aborts; keep 10 with 25 pieces puts 10 in the map.
     */
    private void onValid(View v) {
        Map<Denomination, Integer> denominationToKeep = new HashMap<>();
        for (NumberDenominationToKeep denomination : listDenomination) {
            Debug.d(TAG, "denomination.getDenomination().getValue() = " + denomination.getDenomination().getValue());
            for (Stacker stacker : coinAcceptor.getStackers()) {
                if (stacker.getDenomination().getValue() == denomination.getDenomination().getValue()) {
                    Debug.d(TAG, "stacker.getDenomination().getValue() = " + stacker.getDenomination().getValue());
                    Debug.d(TAG, "stacker.getQuantityDenomination = " + stacker.getQuantityDenomination());
                    int nbToKeep = denomination.getNbToKeep();
                    if (nbToKeep > stacker.getQuantityDenomination()) {
                        Debug.d(TAG, "getNbToKeep > stacker.getQuantityDenomination()");
                        String message2 = ctx.getResources().getString(R.string.coin_acceptor_stacker_insusficency, String.valueOf(stacker.getDenomination().getValue()), MerchantAccount.Companion.getInstance().currency.getCode());
                        new MyAlertDialog(R.string.coin_acceptor, message2, ctx, null).show();
                        return;
                    }
                    else if (nbToKeep >= 0) {
                        Debug.d(TAG, "restNbToKeep >= 0");
                        denominationToKeep.put(denomination.getDenomination(), nbToKeep);
                    }
                    // Stops at the first matching stacker, so a later stacker with the same value
                    // is never checked.
                    break;
                }
            }
        }
        // When the map is empty, e.g. no entries or no stacker matched, no request is sent and the
        // dialog stays open.
        if (!denominationToKeep.isEmpty()) {
            coinAcceptor.collectRequest(denominationToKeep);
            dialogCollectInterface.valid();
        }
    }

    /**
     * Sets every count to keep to 0, so a following validation asks to keep no pieces of any
     * listed denomination; the entries themselves stay in the list.
     */
    private void collectPurge(View v) {
        if (listDenomination != null && listDenomination.size() > 0) {
            for (NumberDenominationToKeep denominationToKeep : listDenomination) {
                denominationToKeep.setNbToKeep(0);
            }
            adapterListDenominationCollect.notifyDataSetChanged();
        }
    }

    /**
     * Builds default entries, 10 pieces each, for every denomination the coin acceptor manages.
     */
    private List<NumberDenominationToKeep> initializeNumberDenominationToKeep() {
        return createNumberDenominationToKeep(coinAcceptor.getListDenominationManageByCoinAcceptor());
    }
    /**
     * Builds one entry per stacker, each keeping 10 pieces by default.
     * */
    private List<NumberDenominationToKeep> createNumberDenominationToKeep(List<Stacker> listDenominationManageByCoinAcceptor) {
        List<NumberDenominationToKeep>  listNumberDenominationToKeep = new ArrayList<>();
        for (Stacker stacker : listDenominationManageByCoinAcceptor)
            listNumberDenominationToKeep.add(new NumberDenominationToKeep(stacker.getDenomination(), 10));

        return listNumberDenominationToKeep;
    }

    /**
     * Mutable pair of a denomination and the number of its pieces to leave after collection; purge
     * edits it in place and the adapter shows it.
     */
    public class NumberDenominationToKeep{
        private int nbToKeep;
        private Denomination denomination;

        public NumberDenominationToKeep(Denomination denomination, int nbToKeep){
            this.denomination = denomination;
            this.nbToKeep = nbToKeep;
        }

        public int getNbToKeep() {
            return nbToKeep;
        }

        public Denomination getDenomination() {
            return denomination;
        }

        public void setNbToKeep(int nbToKeep) {
            this.nbToKeep = nbToKeep;
        }

        public void setDenomination(Denomination denomination) {
            this.denomination = denomination;
        }
    }




    /**
     * Called by the adapter on deletion; removes the first entry with the same denomination value,
     * which need not be the dnk object itself, then notifies the adapter of that position.
     */
    @Override
    public void onDelete(NumberDenominationToKeep dnk) {
        int position = 0;
        Iterator<NumberDenominationToKeep> iterator = listDenomination.iterator();
        while (iterator.hasNext()) {
            NumberDenominationToKeep nb = iterator.next();
            if (nb.getDenomination().getValue() == dnk.getDenomination().getValue()){
                // Index is read before removal, because afterwards the entry is no longer in the
                // list.
                position = listDenomination.indexOf(nb);
                iterator.remove();
                break;
            }
        }
        adapterListDenominationCollect.notifyItemRemoved(position);
    }
}
