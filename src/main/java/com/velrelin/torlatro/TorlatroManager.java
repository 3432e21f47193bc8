/*
 * Starts card payments and refunds through the SDK's activities and turns their results into
 * Movement and PaymentResult objects for the RunnableArg callback. transaction stores the
 * PaymentParams on the shared singleton and sends a positive amount to pay, which launches
 * CardPaymentActivity with request code 9505. Zero or negative amounts go to refund, which first
 * looks up the original card payment and then launches RefundsActivity with request code 9506.
 * handlePayment and handleRefund read the stored paymentParams, so transaction must have run
 * before either is called with the returned Intent.
 */
package com.velrelin.torlatro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.velrelin.PaymentResult;
import com.velrelin.RunnableArg;
import com.zalsavel.payments.android.payment.Transaction;
import com.zalsavel.payments.android.payment.TransactionReference;
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload;
import com.zalsavel.payments.android.payment.refunds.RefundsManager;
import com.zalsavel.payments.android.payment.refunds.RetrieveCardPaymentFailureReason;
import com.zalsavel.payments.android.sdk.ZalsaVelSDK;
import com.zalsavel.payments.android.ui.payment.CardPaymentActivity;
import com.zalsavel.payments.android.ui.payment.CardPaymentResult;
import com.zalsavel.payments.android.ui.refunds.RefundResult;
import com.zalsavel.payments.android.ui.refunds.RefundsActivity;

import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class TorlatroManager {

    public static String TAG = "TorlatroManager";

    public static TorlatroManager instance;
    public PaymentParams paymentParams;

    /**
     * Lazily creates the one instance on first call; later calls return the same object and its
     * last paymentParams.
     */
    public static TorlatroManager getInstance() {
        if (instance == null) {
            instance = new TorlatroManager();
        }
        return instance;
    }

    private TorlatroManager() {

    }

    /**
     * Zero counts as a refund, since only amounts strictly above 0 take the payment path.
     */
    public void transaction(final Activity activity, final RunnableArg arg, final PaymentParams paymentParams) {
        this.paymentParams = paymentParams;
        if(this.paymentParams.getAmount() > 0) {
            pay(activity, arg, this.paymentParams);
        } else {
            refund(activity, arg, this.paymentParams);
        }
    }

    private void pay(final Activity activity, final RunnableArg arg, final PaymentParams params) {

        // Converts the amount plus tips to cents, for example 12.50 + 1.25 = 13.75, which becomes
        // 1375; rounding absorbs binary fraction error such as 1374.9999.
        long amount = Math.round((params.getAmount() + params.getTips()) * 100);
        // Each payment gets a fresh random reference id.
        String referenceId = UUID.randomUUID().toString();

        // All three SDK options are off unless the matching local preference is set to true.
        boolean enableTipping = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_TIPPING, false);
        boolean enableInstalments = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_INSTALLMENTS, false);
        boolean enableLogin = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.ZALSAVEL_ENABLE_LOGIN, false);

        TransactionReference reference = new TransactionReference.Builder(referenceId)
                .build();

        Intent intent = new CardPaymentActivity.IntentBuilder(activity)
                .amount(amount)
                .reference(reference)
                .enableTipping(enableTipping)
                .enableInstalments(enableInstalments)
                .enableLogin(enableLogin)
                .build();
        // The result arrives later in the activity's onActivityResult under this request code, not
        // through arg.
        activity.startActivityForResult(intent, 9505);
    }

    /**
     * The comment of the payment params holds the reference id of the card payment to refund.
     */
    private void refund(final Activity activity, final RunnableArg arg, final PaymentParams params) {
        String referenceId = params.getComment();
        // The refund reuses the original payment's reference id. If the lookup fails, arg.failed
        // gets null instead of a PaymentResult.
        ZalsaVelSDK.Instance.INSTANCE.getRefundsManager().retrieveCardPayment(referenceId, new RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>() {
            @Override
            public void onSuccess(CardPaymentPayload cardPaymentPayload) {
                TransactionReference reference = new TransactionReference.Builder(cardPaymentPayload.getReferenceId())
                        .build();
                Intent intent = new RefundsActivity.IntentBuilder(activity)
                        .cardPayment(cardPaymentPayload)
                        .reference(reference)
                        .build();
                activity.startActivityForResult(intent, 9506);
            }

            @Override
            public void onFailure(RetrieveCardPaymentFailureReason reason) {
                arg.failed(null);
            }
        });
    }

    /**
     * data must be non-null, since it is dereferenced at once. A result that is null or of another
     * type matches no branch, so arg is never called.
     */
    public void handlePayment(final Activity activity, Intent data, RunnableArg arg) {
        Debug.d(TAG, "handlePayment data != null");
        CardPaymentResult result = data.getParcelableExtra("CardPaymentActivity::Result::Payload");
        if (result instanceof CardPaymentResult.Completed) {
            Transaction.ResultPayload resultPayload = ((CardPaymentResult.Completed) result).getPayload();
            // Stays empty when the SDK result carries no reference.
            String zalsavelTransactionId = "";
            if (resultPayload.getReference() != null) {
                zalsavelTransactionId = resultPayload.getReference().getId();
            }
            long totalAmountInCents = resultPayload.getAmount();
            long tipAmountInCents = 0;
            // Missing gratuity counts as zero, so amountInCents then equals the full total.
            if (resultPayload.getGratuityAmount() != null) {
                tipAmountInCents = resultPayload.getGratuityAmount();
            }

            // For example, a total of 1375 with a gratuity of 125 gives 1250, which becomes 12.5
            // below.
            long amountInCents = totalAmountInCents - tipAmountInCents;
            JSONObject info = new JSONObject();
            try {
                info.put("transaction_zalsavel_id", zalsavelTransactionId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            float amount = (float) amountInCents / 100;
            // The movement records the amount requested in paymentParams. The receipt below
            // records the terminal total less gratuity. The tip is passed to the movement in
            // currency units.
            Movement m = new Movement(1, 1, paymentParams.getPaymentMean(), paymentParams.getAmount(), Tools.now(), paymentParams.getServiceDate(), info.toString(), paymentParams.getIdOperator(), null);
            m.setTips((float) tipAmountInCents / 100);

            CBReceipt receipt = new CBReceipt(paymentParams.getIdNote(), paymentParams.getDocument(), amount, "", "", info.toString(), CreditCardPaymentManager.CBReceiptType.ZALSAVEL_SUCCESS, paymentParams.getTips(), zalsavelTransactionId);
            // The receipt is written to the database before arg.success is called.
            MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(receipt, false);
            PaymentResult paymentResult = new PaymentResult(new ArrayList<Movement>());
            paymentResult.getMovements().add(m);
            arg.success(paymentResult);
            Toast.makeText(activity, "Payment completed", Toast.LENGTH_SHORT).show();
        } else if (result instanceof CardPaymentResult.Canceled) {
            Toast.makeText(activity, "Payment canceled", Toast.LENGTH_SHORT).show();
            arg.cancelled(null);
        } else if (result instanceof CardPaymentResult.Failed) {
            PaymentResult paymentResult = new PaymentResult(new ArrayList<Movement>());
            // The failure reason's toString becomes both the result comment and the toast text.
            paymentResult.setComment(((CardPaymentResult.Failed) result).getReason().toString());
            Toast.makeText(activity, paymentResult.getComment(), Toast.LENGTH_SHORT).show();
            arg.failed(paymentResult);
        }
    }
    /**
     * data and its request bundle must both be non-null; every bundle entry is logged for
     * debugging.
     */
    public void handleRefund(final Activity activity, Intent data, RunnableArg arg) {
        Debug.d(TAG, "handleRefund data != null");
        Bundle request = data.getParcelableExtra("RefundsActivity::Result::Request");
        Set<String> keys = request.keySet();
        for(String k : keys) {
            Debug.d(TAG, k + " / " + request.get(k));
        }
        RefundResult result = data.getParcelableExtra("RefundsActivity::Result::Payload");

        Debug.d(TAG, "handleRefund data != null");
        // As in handlePayment, a null or unmatched result leaves arg uncalled.
        if (result instanceof RefundResult.Completed) {
            Debug.d(TAG, "result instanceof RefundResult.Completed");
            // The refunded amount comes back in cents, so 1250 becomes 12.5.
            long amountInCents = ((RefundResult.Completed) result).getPayload().getRefundedAmount();
            float amount = (float) amountInCents / 100;
            // Passes -1 where handlePayment passes 1, uses a fixed info text, and neither stores a
            // receipt nor shows a toast.
            Movement m = new Movement(1, -1, paymentParams.getPaymentMean(), amount, Tools.now(), paymentParams.getServiceDate(), "ZALSAVEL REFUND", paymentParams.getIdOperator(), null);
            PaymentResult paymentResult = new PaymentResult(new ArrayList<Movement>());
            paymentResult.getMovements().add(m);
            arg.success(paymentResult);
        } else if (result instanceof RefundResult.Canceled) {
            Debug.d(TAG, "result instanceof RefundResult.Canceled");
            arg.cancelled(null);
        } else if (result instanceof RefundResult.Failed) {
            Debug.d(TAG, "result instanceof RefundResult.Failed");
            PaymentResult paymentResult = new PaymentResult(new ArrayList<Movement>());
            // Uses the reason's description, unlike the payment path, which uses toString.
            paymentResult.setComment(((RefundResult.Failed) result).getReason().getDescription());
            arg.failed(paymentResult);
        }
    }

}
