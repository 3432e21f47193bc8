/*
 * Shows a refund dialog for one order, prefilled with the order's total including tax, and sends
 * the entered amount to the refund endpoint. The positive button parses the field, rejects
 * negatives, clamps the amount to the order total and passes it to execute, which shows a progress
 * dialog while the request runs. On a response with a positive code and a nonzero refund, the
 * unrefunded remainder of the total goes to Order.generateProcessingFees, then the payment order
 * built from the response is handed to the subclass through onValid. Otherwise the server message
 * or a synchronization error is shown as a toast.
 */
package com.evvador.dialogs;

import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.evvador.R;
import com.evvador.activities.OrdersActivity;
import com.evvador.datas.Order;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dialog to counter refund
 */
public abstract class OrderRefundDialog extends MyDialog {
    public static final String TAG = "OrderRefundDialog";

    /**
     * The order being refunded; its total caps the refund and is the base for the processing-fee
     * remainder.
     */
    private final Order item;
    private final EditText comment;

    protected OrderRefundDialog(@NonNull OrdersActivity context, @NonNull Order item) {
        super(context, View.inflate(context, R.layout.dialog_counter_payment_refund, null), R.string.valid, R.string.back, R.string.valid, Gravity.CENTER);
        setTitle(R.string.refund);

        this.item = item;

        comment = getView().findViewById(R.id.comment);

        // Prefilling with the full total means accepting without editing refunds the whole order.
        comment.setText(String.valueOf(item.getTotalTTC()));

        setNegativeListener(v -> {
            dismiss();
        });

        setPositiveListener(v -> {
            try {
                // Empty or non-numeric text makes parseFloat throw NumberFormatException, which
                // the catch below turns into the same entry-error toast as a negative value.
                float valueToRefund = Float.parseFloat(comment.getText().toString());
                if(valueToRefund >= 0) {
                    // The amount is clamped to the order total, so with a total of 20.0 a typed 25
                    // sends 20.0; zero passes the check and is sent as is.
                    execute(Math.min(valueToRefund, item.getTotalTTC()));
                } else {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_entry), Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
                Toast.makeText(context.getApplicationContext(), context.getString(R.string.error_entry), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void execute(float valueToRefund) throws JSONException {
        Debug.d(TAG, "execute() is called");
        Debug.d(TAG, "valueToRefund = " + valueToRefund);
        ProgressDialog progressDialog = new ProgressDialog(getContext(), getContext().getString(R.string.is_handling));
        progressDialog.show();


        // The refund request is built from the order id and the clamped amount, and runs with the
        // progress dialog shown above.
        new ApiFulleAppsAsyncTask(getContext()) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if(result.getInt("code") > 0) {
                        Order paymentOrder = new Order(result.getJSONObject("object").toString());
                        // A zero refund skips fee generation entirely and goes straight to
                        // onValid.
                        if(valueToRefund > 0) {
                            try {
                                // The remainder is the part of the total not refunded: total 20.0
                                // with refund 15.0 gives 5.0 to charge as fees, while a full
                                // refund gives 0 and no fees.
                                float valueCharge = (OrderRefundDialog.this.item.getTotalTTC() - valueToRefund);
                                // Need to add fees (no refund)
                                if(valueCharge > 0 && !Order.generateProcessingFees(OrderRefundDialog.this.getContext(), OrderRefundDialog.this.item, valueCharge)) {
                                    // The error is shown only when fee generation reports false;
                                    // an exception from it is only logged, and onValid still runs
                                    // in both cases.
                                    AlertView.showError(R.string.error_retry, OrderRefundDialog.this.getContext());
                                }
                            } catch (Exception e) {
                                Debug.e("ApiFulleAppsAsyncTask", "Exception " + e.getMessage());
                            }
                        }

                        OrderRefundDialog.this.onValid(paymentOrder);
                    } else {
                        // A code of zero or below means the server refused, so its message is
                        // shown and onValid is not called.
                        Toast.makeText(OrderRefundDialog.this.getContext().getApplicationContext(), result.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e){
                    // A malformed response is only logged: no toast appears and onValid is not
                    // called.
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {
                Toast.makeText(OrderRefundDialog.this.getContext().getApplicationContext(), OrderRefundDialog.this.getContext().getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
            }
        }.executeRoutine(new ApiFulleApps(getContext()).refundOrderPayment(item.getId(), valueToRefund), progressDialog);
    }


    public abstract void onValid(Order order);

}
