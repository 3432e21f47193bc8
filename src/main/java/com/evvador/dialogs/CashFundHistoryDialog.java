/*
 * Shows the cash fund history of one payment mean at a time, chosen from a spinner. onCreateView
 * fills the spinner through MovementDisplayManager, and load starts a GetCashflowHistoryTask for
 * the chosen payment mean. On success the task installs a CashFundRecyclerAdapter over the
 * returned CashFundHistory rows; on error it clears the list and shows a toast. currentPmId is
 * shared between load and these callbacks so that late answers for an earlier choice are dropped.
 * The activity must be given through newInstance, since the spinner adapter, the task and the
 * toast all use it.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.asynctask.multipos.GetCashflowHistoryTask;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.manager.MovementDisplayManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CashFundHistoryDialog extends MyDialogFragment {


    public static final String TAG = "CashFundHistoryDialog";
    private Activity context;
    private Spinner pmSpinner;
    private RecyclerView recyclerView;
    /**
     * Payment mean id of the most recent load call; each task callback compares its own id to it
     * and returns early when they differ.
     */
    private long currentPmId;

    /**
     * Layout, button labels and full width go into the argument bundle, while the activity is set
     * directly on the instance field rather than in the bundle.
     */
    public static CashFundHistoryDialog newInstance(final MyAppCompatActivity context) {

        CashFundHistoryDialog cashFundHistoryDialog = new CashFundHistoryDialog();

        Bundle args = new Bundle();
        args.putInt("layout", R.layout.dialog_cashfund_history);
        args.putInt("positive", R.string.back);
        // Negative carries the same back label as positive; onCreateView hides the positive button
        // and makes negative the one that closes the dialog.
        args.putInt("negative", R.string.back);
        args.putBoolean("full_width", true);

        cashFundHistoryDialog.setArguments(args);
        cashFundHistoryDialog.context = context;
        return cashFundHistoryDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Debug.d(TAG, "onCreateView() is called");

        final View view = super.onCreateView(inflater, container, savedInstanceState);
        setTitle(R.string.history);

        recyclerView = view.findViewById(R.id.recyclerview_cashfund_history);
        pmSpinner = view.findViewById(R.id.pmSpinner);

        // The spinner and both load calls index this same list, so a spinner position maps
        // straight to a payment mean; the initial load reads element 0, so the list needs at least
        // one entry.
        final ArrayList<PaymentMean> pms = new MovementDisplayManager().getAllForCashflow(context);
        ArrayAdapter<PaymentMean> aa = new ArrayAdapter<>
                (context, android.R.layout.simple_spinner_item, pms);
        aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        pmSpinner.setAdapter(aa);

        pmSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Every selection starts a new task, and each success replaces the adapter. When
                // several loads overlap, only the result of the latest selection is shown.
                load(pms.get(position).getId());
            }


            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Shows the first payment mean's history at once, before the user picks anything.
        load(pms.get(0).getId());

        setPositiveVisibility(View.GONE);
        setNeutralVisibility(View.GONE);
        setNegativeListener(v -> {
            dismiss();
        });
        return view;
    }

    private void load(long pmId) {
        Debug.d(TAG, "load() is called = " + pmId);
        currentPmId = pmId;
        GetCashflowHistoryTask getCashflowHistoryTask = new GetCashflowHistoryTask() {
            @Override
            public void onSuccess(ArrayList<CashFundHistory> result) {
                // pmId is the value captured when this task started. Example: choosing id 3 and
                // then id 7 before the first answer arrives leaves currentPmId at 7, so the id 3
                // result sees 3 != 7 and is ignored.
                if (pmId != currentPmId) {
                    return;
                }
                // A fresh adapter for each result replaces the previous rows entirely instead of
                // appending to them.
                recyclerView.setAdapter(new CashFundRecyclerAdapter(CashFundHistoryDialog.this.getContext(), result));
            }

            @Override
            public void onError(String message) {
                if (pmId != currentPmId) {
                    return;
                }
                // Clearing the adapter removes the previous payment mean's rows so they are not
                // left showing under the new choice.
                recyclerView.setAdapter(null);
                Toast.makeText(context, R.string.error_retry, Toast.LENGTH_SHORT).show();
            }
        };
        getCashflowHistoryTask.launch(context, pmId);
    }

    /**
     * Binds each CashFundHistory to one row showing date, payment mean name, balance before,
     * change and balance after, each amount rounded through Tools and followed by the merchant
     * currency symbol.
     */
    public static class CashFundRecyclerAdapter extends RecyclerView.Adapter<CashFundRecyclerAdapter.ViewHolder> {

        private final List<CashFundHistory> items;
        private final int itemLayout;
        private final Context context;


        CashFundRecyclerAdapter(Context context, List<CashFundHistory> items) {

            this.items = items;
            this.itemLayout = R.layout.adapter_cash_history;
            this.context = context;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(itemLayout, parent, false);


            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            CashFundHistory item = items.get(position);
            holder.date.setText(item.date);
            holder.name.setText(item.nPaymentMean);
            // The earlier balance is not stored, so it is rebuilt as newValue minus addValue. With
            // newValue 150 and addValue 50, the row shows 100 before, 50 added and 150 now.
            holder.old.setText(Tools.roundDecimals(context, item.newValue - item.addValue) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holder.value.setText(Tools.roundDecimals(context, item.addValue) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holder.current.setText(Tools.roundDecimals(context, item.newValue) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holder.itemView.setTag(item); // on ajoute à la vue sa donnée.
        }

        /**
         * A view holder for cash fund history items in the list.
         */
        static class ViewHolder extends RecyclerView.ViewHolder {
            TextView current;
            TextView old;
            TextView name;
            TextView date;
            TextView value;

            public ViewHolder(View itemView) {
                super(itemView);
                date = itemView.findViewById(R.id.adapter_date);
                name = itemView.findViewById(R.id.adapter_name);
                old = itemView.findViewById(R.id.adapter_old_value);
                value = itemView.findViewById(R.id.adapter_value);
                current = itemView.findViewById(R.id.adapter_new_value);
            }
        }


    }

    public static class CashFundHistory {

        public CashFundHistory(long id, float newValue, float addValue, String nPaymentMean, String date, String comment) {
            this.id = id;
            this.newValue = newValue;
            this.addValue = addValue;
            this.nPaymentMean = nPaymentMean;
            this.date = date;
            this.comment = comment;
        }

        @Expose
        @SerializedName("a")
        public long id;
        @Expose
        @SerializedName("b")
        public float newValue;
        @Expose
        @SerializedName("c")
        public float addValue;
        @Expose
        @SerializedName("d")
        public String nPaymentMean;
        @Expose
        @SerializedName("e")
        public String date;
        @Expose
        @SerializedName("f")
        public String comment;
    }


}
