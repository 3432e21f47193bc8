/*
 * Confirms that an order was saved, shows the payment mean name, and offers printing. The receipt
 * and preparation buttons are visible only when the printer helper reports a printer of the
 * matching DeviceType. Each click reloads the order through GetOrderTask, using the "id" of the
 * JSON passed in, and hands the loaded Order to the print service. The A4 button starts A4Printing
 * with the given order ID and link, the negative button is hidden, and the positive button calls
 * the subclass's onValid.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.evvador.R;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.datas.Order;
import com.evvador.printing.A4Printing;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.button.MaterialButton;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog informing the user that the order creation is completed
 */
public abstract class OrderSavedDialog extends MyDialog {

    public static final String TAG = "OrderSavedDialog";

    protected Activity activity;

    private final ImageView iconImageview;
    private final MaterialButton stickerButton;
    private final MaterialButton prepareButton;
    private final MaterialButton printButton;
    private final MaterialButton printA4Button;
    private final TextView overPmTextView;

    public Callable<Void> callable;

    public OrderSavedDialog(Activity activity, JSONObject order, String pmName, String linkA4, String orderID) {
        super(activity, View.inflate(activity, R.layout.dialog_order_saved, null));
        // Only the positive button remains, so onValid is the single way out through the dialog
        // buttons.
        setNegativeVisibility(View.GONE);
        setPositiveListener(v -> {
            onValid();
        });

        this.activity = activity;

        iconImageview = getView().findViewById(R.id.iconImageview);
        stickerButton = getView().findViewById(R.id.stickerButton);
        prepareButton = getView().findViewById(R.id.prepareButton);
        printButton = getView().findViewById(R.id.printButton);
        printA4Button = getView().findViewById(R.id.printA4Button);
        overPmTextView = getView().findViewById(R.id.overPmTextView);

        // Visibility is decided once, when the dialog is built, from the printers configured at
        // that moment.
        printButton.setVisibility(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Order) ? View.VISIBLE : View.GONE);
        printButton.setOnClickListener(v -> {
            try {
                // The order is fetched again by id rather than printed from the JSON given; if
                // "id" is missing or not a number, getLong throws, the error is logged and nothing
                // prints.
                new GetOrderTask(activity, order.getLong("id")) {
                    @Override
                    public void onPostRequest(Order item) {
                        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), printService -> printService.order(item));
                    }
                }.execute();
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        });

        prepareButton.setVisibility(MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Prepare) ? View.VISIBLE : View.GONE);
        prepareButton.setOnClickListener(v -> {
            try {
                // This is the same fetch as the receipt button, but the loaded order is sent to
                // orderPrepare instead of order.
                new GetOrderTask(activity, order.getLong("id")) {
                    @Override
                    public void onPostRequest(Order item) {
                        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), printService -> printService.orderPrepare(item, null));
                    }
                }.execute();
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        });

        // Unlike the other print buttons, the A4 button has no printer check and stays visible.
        printA4Button.setOnClickListener(v -> new A4Printing(activity, 0L).execute(orderID, linkA4));

        stickerButton.setVisibility(View.GONE);

        iconImageview.setImageDrawable(ResourcesCompat.getDrawable(activity.getResources(), R.drawable.ic_list_sale_method, null));

        // The name passed in by the caller labels which payment mean completed the order.
        overPmTextView.setText(pmName);
    }

    public abstract void onValid();
}
