/*
 * Dialog that prints order details for the dates, hours, order levels and sale methods of an
 * OrderRequestFilter. Print starts a GetOrderDetailsTask with these values and the group-details
 * checkbox, and the task's reply is sent to the print service.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;

import com.evvador.R;
import com.evvador.asynctask.GetOrderDetailsTask;
import com.evvador.datas.OrderRequestFilter;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;

import org.json.JSONObject;

public class OrderPrintDetailDialog extends MyDialog {

    public static final String TAG = "OrderPrintDetailDialog";
    private final Context context;
    private final CheckBox groupDetailCheckbox;

    public OrderPrintDetailDialog(Activity context, OrderRequestFilter filter) {
        super(context, View.inflate(context,R.layout.dialog_print_order_detail, null), R.string.print, R.string.back, R.string.action_cancel, Gravity.CENTER);
        setTitle(context.getString(R.string.print_orders));
        this.context = context;

        groupDetailCheckbox = getView().findViewById(R.id.checkBox1);

        // Grouped details are the default.
        groupDetailCheckbox.setChecked(true);
        setNegativeListener(v -> {
            dismiss();
        });
        setPositiveListener(v -> {


            GetOrderDetailsTask task = new GetOrderDetailsTask(context, filter.getFromDate(), filter.getToDate(), filter.getFromHour(), filter.getToHour(), filter.getOrderLevelsList(), filter.getSaleMethodsList(), groupDetailCheckbox.isChecked()) {
                @Override
                public void onSuccess(JSONObject response) {
                    onSuccessGetOrders(response);
                }
            };

            task.execute();

        });
    }


    /**
     * The dialog closes on any reply; a non-null result goes to PrintService.detailOrder once
     * PrintServiceManager provides the service, and a null result prints nothing.
     */
    private void onSuccessGetOrders(JSONObject result) {
        dismiss();
        if (result != null) {
            PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), (PrintService s) -> {
                s.detailOrder(result);
            });
        }
    }


}
