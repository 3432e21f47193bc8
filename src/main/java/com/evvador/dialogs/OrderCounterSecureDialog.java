/*
 * Abstract dialog that asks how much to capture on an order's payment at the counter, showing the
 * amount not yet captured with the merchant's currency symbol. The positive button parses the
 * typed text as a float and, if it is zero or more, sends a capture request for the order's id
 * with a progress dialog. A positive code in the reply rebuilds the order, generates processing
 * fees for amounts above zero and passes the order to the subclass through onValid; any other code
 * shows the server's message.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.OrdersActivity;
import com.evvador.datas.Order;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

abstract public class OrderCounterSecureDialog extends MyDialog {
    public static final String TAG = "OrderCounterSecureDialog";
    private final Order item;
    private final Context context;
    private final EditText comment;

    protected OrderCounterSecureDialog(OrdersActivity ctx, Order item) {
        super(ctx, View.inflate(ctx, R.layout.dialog_counter_payment_secure, null), R.string.valid, R.string.back, R.string.valid, Gravity.CENTER);
        setTitle(R.string.counter_payment_secure);
        comment = getView().findViewById(R.id.comment);
        this.context = ctx;
        this.item = item;
        ((TextView) getView().findViewById(R.id.enter_amount_to_take_des)).setText(String.format(ctx.getString(R.string.enter_amount_to_take_des),
                Tools.roundDecimals(ctx,item.getAmountNotCaptured()) + MerchantAccount.Companion.getInstance().currency.getSymbol()));
        setNegativeListener(v -> {
            dismiss();
        });
        setPositiveListener(v -> {
            try {
                // The field named comment holds the amount; text that is not a number throws and
                // reaches the catch below, which shows the same error toast.
                float amount = Float.parseFloat(comment.getText().toString());
                // Written as !(amount >= 0) so NaN is rejected along with negatives, while zero
                // passes.
                if (!(amount >= 0)) {
                    Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_entry), Toast.LENGTH_LONG).show();
                    return;
                }
                execute(amount);
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
                Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_entry), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Receives the order rebuilt from the reply after a successful capture, whether or not fee
     * generation worked.
     */
    abstract public void onValid(Order order);

    private void execute(final float valueToCapture) throws JSONException {
        final ProgressDialog progressDialog = new ProgressDialog(getContext(), getContext().getString(R.string.is_handling));
        progressDialog.show();
        new ApiFulleAppsAsyncTask(context) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // The reply's code decides: above zero, "object" holds the updated order;
                    // otherwise "message" is shown in a toast.
                    if (response.getInt("code") > 0) {
                        Order order = new Order(response.getJSONObject("object").toString());
                        // A zero capture skips processing fees; a fee failure shows an error alert
                        // or is logged, and onValid is still called.
                        if (valueToCapture > 0) {
                            try {
                                if (!Order.generateProcessingFees(context, order, valueToCapture)) {
                                    AlertView.showError(R.string.error_retry, context);
                                }
                            } catch (Exception e) {
                                Debug.e("ApiFulleAppsAsyncTask", "Exception " + e.getMessage());
                            }
                        }
                        onValid(order);
                    } else {
                        Toast.makeText(context.getApplicationContext(), response.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
            }
        }.executeRoutine(new ApiFulleApps(context).captureOrderPayment(item.getId(), valueToCapture), progressDialog);
    }
}
