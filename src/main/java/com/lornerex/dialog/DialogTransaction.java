package com.lornerex.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.lornerex.CallbackTransaction;
import com.lornerex.ControllerLorneRex;
import com.lornerex.R;
import com.lornerex.TransactionParameters;
import com.lornerex.databinding.CcvDialogTransactionBinding;
import com.lornerex.utility.PreferencesManager;

import java.util.concurrent.CountDownLatch;

import GALTADEX.OPI.FlowManagerEventArgs;
import GALTADEX.OPI.Message.DeviceRequest;

/**
 * Runs one request with the CCV terminal (payment, refund, reversal, question about the last
 * transaction, closing of the day) and shows what the terminal says until it ends. The terminal's
 * receipts are gathered from its printer requests: the printer gives the customer's receipt, the
 * journal printer the merchant's, the e-journal the host's. The result goes to the callback, and
 * the dialog closes, except for a question about the last transaction, which the callback answers.
 */
public class DialogTransaction extends DialogFragment implements CallbackTransaction {

    private final Activity activity;
    private final TransactionParameters transactionParameters;
    private final DialogTransactionBind bind = new DialogTransactionBind(this::abort);
    private ControllerLorneRex controller;
    private DialogTransactionInterface callback;
    private volatile String clientReceipt = "";
    private volatile String merchantReceipt = "";
    private volatile String hostReceipt = "";

    /** For a request without amount, such as the closing of the day. */
    public DialogTransaction(Activity activity, PreferencesManager preferencesManager) {
        this(activity, preferencesManager, 0);
    }

    public DialogTransaction(Activity activity, PreferencesManager preferencesManager, float amount) {
        this.activity = activity;
        this.transactionParameters = new TransactionParameters(preferencesManager, amount);
    }

    public void setCallbackResult(DialogTransactionInterface callback) {
        this.callback = callback;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setCancelable(false);
        CcvDialogTransactionBinding binding = CcvDialogTransactionBinding.inflate(inflater, container, false);
        binding.setDialogTransaction(bind);
        binding.cancelButton.setText(android.R.string.cancel);
        return binding.getRoot();
    }

    /** The controller is made on the first request, on the caller's (main) thread, where it answers. */
    private ControllerLorneRex controller() {
        if (controller == null) {
            controller = new ControllerLorneRex(activity, transactionParameters, this);
        }
        clientReceipt = "";
        merchantReceipt = "";
        hostReceipt = "";
        bind.setTimeout(false);
        bind.setMessage(activity.getString(R.string.ccv_in_transaction));
        return controller;
    }

    public void sendTransactionAmount() {
        controller().sendRequestTransaction();
    }

    public void getRefundWithoutReference() {
        controller().sendRequestRefundTransaction();
    }

    /** Reverses the last transaction when it has this reference, else refunds. */
    public void getRefundFromReference(String reference) {
        controller().sendRequestRepeatLastMessage(reference);
    }

    /** Asks the terminal about the transaction that was under way when the till stopped. */
    public void getTransactionAfterCrash() {
        controller().sendRequestRepeatLastMessage(null);
    }

    public void sendCloseDayRequest() {
        controller().sendFinalBalance();
    }

    /** Cancel: asks the terminal to abort the request under way, if one was sent. */
    private void abort() {
        if (controller != null) {
            bind.setMessage(activity.getString(R.string.ccv_cancel_in_progress));
            controller.sendAbortRequest();
        }
    }

    @Override
    public void handleCashierDisplay(FlowManagerEventArgs e) {
        DeviceRequest request = e.getDeviceRequest();
        bind.setMessage(request.getOutputText());
        if ("GetConfirmation".equals(request.getCommand())) {
            e.setDeviceResponseInBoolean(confirm(request.getOutputText()));
        }
        e.setSuccess(true);
    }

    /** Asks the cashier the terminal's question; the flow waits for the answer. */
    private boolean confirm(String question) {
        CountDownLatch answered = new CountDownLatch(1);
        boolean[] answer = {false};
        bind.setAction(true);
        activity.runOnUiThread(() -> new AlertDialog.Builder(activity).setMessage(question).setCancelable(false)
                .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                    answer[0] = true;
                    answered.countDown();
                })
                .setNegativeButton(android.R.string.no, (dialog, which) -> answered.countDown())
                .show());
        try {
            answered.await();
        } catch (InterruptedException interrupted) {
            Thread.currentThread().interrupt();
        }
        bind.setAction(false);
        return answer[0];
    }

    @Override
    public void handleCustomerDisplay(FlowManagerEventArgs e) {
        e.setSuccess(true);
    }

    @Override
    public void handlePrinter(FlowManagerEventArgs e) {
        clientReceipt = e.getDeviceRequest().getOutputText();
        e.setSuccess(true);
    }

    @Override
    public void handleJournalPrinter(FlowManagerEventArgs e) {
        merchantReceipt = e.getDeviceRequest().getOutputText();
        e.setSuccess(true);
    }

    @Override
    public void handleEJournal(FlowManagerEventArgs e) {
        hostReceipt = e.getDeviceRequest().getOutputText();
        e.setSuccess(true);
    }

    /** A till has no delivery box: the request fails. */
    @Override
    public void handleDeliveryBox(FlowManagerEventArgs e) {
        e.setSuccess(false);
    }

    @Override
    public void handleUnknown(FlowManagerEventArgs e) {
        e.setSuccess(false);
    }

    @Override
    public void handleAbortRequest(FlowManagerEventArgs e) {
    }

    @Override
    public void handleFlowEnded(FlowManagerEventArgs e) {
    }

    /** The results of ControllerLorneRex, by its message codes. */
    @Override
    public boolean handleMessage(@NonNull Message msg) {
        Bundle data = msg.obj instanceof Bundle ? (Bundle) msg.obj : new Bundle();
        switch (msg.what) {
            case 0:
                callback.toPrint(clientReceipt, merchantReceipt, hostReceipt);
                callback.onPayment(data.getFloat("amount"), data.getString("currencyIso"), clientReceipt,
                        merchantReceipt, hostReceipt, data.getString("trxReferenceNumber", ""));
                break;
            case 15:
                callback.onRepeatLastMessage(data.getParcelable("repeatResponse"));
                return true;
            case 1:
                callback.onCancel();
                break;
            case 6:
                bind.setTimeout(true);
                callback.onFailed(6, activity.getString(R.string.ccv_timeout));
                break;
            case 16:
                callback.onFailed(data.getInt("type_error"), data.getString("message_error"));
                break;
            default:
                callback.toPrint(clientReceipt, merchantReceipt, hostReceipt);
                callback.onSuccess();
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
        return true;
    }
}
