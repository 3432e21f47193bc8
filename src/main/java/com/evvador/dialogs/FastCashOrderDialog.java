/*
 * Shows the payment means available for paying one or more orders at once and passes the tapped
 * one to the subclass's onSelect before closing. Static means from MovementConstant come first,
 * followed by those stored in the database. Only the cancel button stays visible, and the
 * constructor shows the dialog itself.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evvador.R;
import com.evvador.datas.Order;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public abstract class FastCashOrderDialog extends MyDialog {

    private static final String TAG = "FastCashOrderDialog";
    protected Activity context;

    protected FastCashOrderDialog(Activity context, ArrayList<Order> orders) {
        super(context, View.inflate(context, R.layout.dialog_fast_cash_order, null));
        Debug.d(TAG,"FastCashOrderDialog is called");

        final ListView listView = getView().findViewById(R.id.listViewPm);

        // Config Dialog
        setTitle(R.string.fast_cash);
        // The subtitle shows the order count, using the plural string when there is more than one
        // order.
        setSubTitle(orders.size() + " " + context.getString(orders.size() > 1 ? R.string.orders: R.string.order));
        setNeutralVisibility(View.GONE);
        setPositiveVisibility(View.GONE);
        this.setNegativeListener(view -> dismiss());

        // Get Payment Means
        ArrayList<String> paymentMeansNames = new ArrayList<>();
        ArrayList<PaymentMean> paymentMeans = new ArrayList<>();

        paymentMeans.addAll(MyApplication.getInstance().getDatabase().paymentMeanHelper.get(false));
        // Inserting at index 0 puts the static means ahead of the stored ones. The names list is
        // built in the same order, so a list position maps straight back to its payment mean.
        paymentMeans.addAll(0, MovementConstant.getStaticforOrderFastPay(context, true, false));

        for(PaymentMean pm : paymentMeans) paymentMeansNames.add(pm.getName());

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, paymentMeansNames);

        listView.setAdapter(arrayAdapter);

        listView.setOnItemClickListener((parent, view, position, id) -> {
            // on selection, pass the chosen payment mean to onSelect and close the dialog
            PaymentMean paymentMean = paymentMeans.get(position);
            Debug.d(TAG,"setOnItemClickListener " + paymentMean.getName());
            onSelect(paymentMean);
            dismiss();
        });

        for(Order current : orders) {
            current.isPaid();
        }

        show();
    }

    public abstract void onSelect(PaymentMean paymentMean);

}
