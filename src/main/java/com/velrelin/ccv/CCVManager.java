/*
 * Runs a card payment or refund on a networked terminal through a transaction dialog, and recovers
 * if the app restarts in the middle of one. transaction stores the parameters on the single shared
 * instance and opens the dialog with the address kept in preferences. It then either asks the
 * terminal for a pending transaction on the same note or starts a new payment or refund. Three
 * preferences record the pending state: an in-transaction flag, the amount and the note id;
 * onPayment, onSuccess, onCancel and onFailed each clear the flag. Results reach the caller
 * through RunnableArg, either as a PaymentResult holding one Movement or as cancelled or failed.
 */
package com.velrelin.ccv;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.velrelin.PaymentResult;
import com.velrelin.RunnableArg;
import com.lornerex.dialog.DialogTransaction;
import com.lornerex.dialog.DialogTransactionInterface;
import com.lornerex.utility.PreferencesManager;
import com.lornerex.utility.RepeatLastMessageResponse;

import java.util.ArrayList;

public class CCVManager {
    public static String TAG = "CCVManager";

    /**
     * Created on the first call to getInstance; because it is public and static, every caller
     * shares it.
     */
    public static CCVManager instance;
    /**
     * Replaced on each transaction call. The dialog callbacks read it through CCVManager.this, so
     * they see the parameters of the latest call, not those current when the callback was created.
     */
    public PaymentParams paymentParams;

    private CCVManager() {

    }

    public static CCVManager getInstance() {
        if (instance == null) {
            instance = new CCVManager();
        }
        return instance;
    }

    /**
     * activity must be a MyAppCompatActivity, because the dialog is shown through its support
     * FragmentManager. runnable may be null for payment results, but onCancel and onFailed call it
     * without a check, so it must be non-null whenever those can occur.
     */
    public void transaction(Activity activity, RunnableArg runnable, PaymentParams paymentParams) {
        this.paymentParams = paymentParams;

        Debug.traceLog(activity,TAG, "transaction = " + this.paymentParams.getAmount());

        // The stored string is passed whole to PreferencesManager; isProtocolCCVActivated treats
        // an empty value as not configured.
        String ip_port = protcolCCVGetIpPort(activity);
        // This requested amount is captured for onSuccess and for choosing between payment and
        // refund. onPayment and onRepeatLastMessage use the amount the terminal reports instead.
        final float amount = this.paymentParams.getAmount();

        PreferencesManager preferencesManager = new PreferencesManager(ip_port);
        DialogTransaction dialogTransaction = new DialogTransaction(activity, preferencesManager, this.paymentParams.getAmount());
        DialogTransactionInterface callback = new DialogTransactionInterface() {
            @Override
            public void onPayment(float amount, String currencyIso, String cbReceiptClient, String cbReceiptMerchant, String hostReceipt, String comment) {
                // **************************************
                // The payment has been made by the card
                // **************************************

                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false);

                Debug.traceLog(activity,TAG, "onPayment = " + CCVManager.this.paymentParams.getAmount());

                // Here amount is the callback parameter from the terminal, not the requested
                // amount, and the second argument is always 1. The terminal's comment is kept on
                // the movement.
                Movement movement = new Movement(1, 1, CCVManager.this.paymentParams.getPaymentMean(),
                        amount, Tools.now(), CCVManager.this.paymentParams.getServiceDate(), "",
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                movement.setComment(comment);

                // Save the card receipts
                CBReceipt cbReceipt = new CBReceipt(CCVManager.this.paymentParams.getIdNote(), CCVManager.this.paymentParams.getDocument(), movement.getSum(),
                        cbReceiptClient == null ? "" : cbReceiptClient, cbReceiptMerchant == null ? "" : cbReceiptMerchant,
                        hostReceipt == null ? "" : hostReceipt, CreditCardPaymentManager.CBReceiptType.CCV_SUCCESS, 0, "");
                // Null receipts are stored as empty strings, tips as 0 and the insert flag as
                // false. runnable is checked for null before the result is reported.
                MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(cbReceipt, false);

                if (runnable != null) {
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<Movement>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);
                }
            }

            @Override
            public void toPrint(String cbReceiptClient, String cbReceiptMerchant, String hostReceipt) {
                // Client and merchant receipts are printed independently, each only when it is
                // non-empty and its preference, which defaults to true, allows it. The host
                // receipt is not printed.
                boolean printClientTicketEnabled = LocalPreferenceManager.getInstance(activity)
                        .getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_CLIENT, true);
                if (cbReceiptClient != null && !cbReceiptClient.isEmpty() && printClientTicketEnabled) {
                    PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(),
                            printService -> printService.launchCBReceipt(cbReceiptClient));
                }

                boolean printMerchantTicketEnabled = LocalPreferenceManager.getInstance(activity)
                        .getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_MERCHANT, true);
                if (cbReceiptMerchant != null && !cbReceiptMerchant.isEmpty() && printMerchantTicketEnabled) {
                    PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(),
                            printService -> printService.launchCBReceipt(cbReceiptMerchant));
                }
            }

            @Override
            public void onSuccess() {
                // *************************************************************
                // The sending of the amount in your transaction was successful
                // *************************************************************

                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false);

                Debug.traceLog(activity,TAG, "onSuccess = " + CCVManager.this.paymentParams.getAmount());

                // A non-empty comment on the parameters marks a refund by reference and gives sign
                // -1; otherwise the sign is 1. The movement uses the captured requested amount,
                // and no card receipt is saved on this path.
                int sign = CCVManager.this.paymentParams.getComment() != null && !CCVManager.this.paymentParams.getComment().isEmpty() ? -1 : 1;
                Movement movement = new Movement(1, sign, CCVManager.this.paymentParams.getPaymentMean(),
                        amount, Tools.now(), CCVManager.this.paymentParams.getServiceDate(), "",
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);

                PaymentResult paymentResult = new PaymentResult(new ArrayList<Movement>());
                paymentResult.getMovements().add(movement);

                if (runnable != null) {
                    runnable.success(paymentResult);
                }
            }

            @Override
            public void onCancel() {
                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false);
                Debug.traceLog(activity,TAG, "onCancel");
                Toast.makeText(activity.getApplicationContext(), R.string.action_cancel, Toast.LENGTH_LONG).show();
                runnable.cancelled(null);
            }

            @Override
            public void onRepeatLastMessage(RepeatLastMessageResponse response) {
                // ************************************************************************************************
                // You received a message to resend your last transaction on your server when the terminal restarts
                // ************************************************************************************************
                Debug.traceLog(activity,TAG, "onRepeatLastMessage");

                // The terminal sends the amount as text, and Float.parseFloat throws on a value it
                // cannot parse.
                float amount = Float.parseFloat(response.getAmount());
                if (response.getOverallResult()) {
                    // **********************************************************************
                    // If the overallResult is true, then you can send a payment confirmation
                    // **********************************************************************
                    Debug.traceLog(activity,TAG, "repeatLastMessageResponse.getOverallResult()");
                    // The dialog is closed before onPayment, so the recovered transaction is
                    // recorded as a normal payment with empty receipts and with its reference
                    // number stored as the movement comment.
                    dialogTransaction.dismiss();
                    onPayment(amount, response.getCurrencyIso(), "", "", "", response.getTransactionReferenceNumber());
                } else {
                    // ****************************************
                    // If the overallResult is false, send the amount again
                    // ****************************************
                    Debug.traceLog(activity,TAG, "sendTransactionAmount");
                    dialogTransaction.sendTransactionAmount();
                }
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                // *************************************************************************************
                // The sending of the amount in your transaction failed because of an unexpected error
                // *************************************************************************************
                LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false);
                Debug.traceLog(activity,TAG, "onFailed");
                Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
                runnable.failed(null);
            }
        };
        FragmentManager fm = ((MyAppCompatActivity) activity).getSupportFragmentManager();
        // The callback is attached and the dialog shown before any terminal request below is
        // started.
        dialogTransaction.setCallbackResult(callback);
        dialogTransaction.show(fm, "lornerex_dialog_transaction");

        // The dialog has been open so a payment is in progress
        String amountString = String.valueOf(this.paymentParams.getAmount());
        LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_AMOUNT, "");
        long idNote_pending = LocalPreferenceManager.getInstance(activity).getLong(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_NOTES, 0);
        boolean transaction = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, false);

        if (transaction) { // Was a transaction still pending?
            // If the flag is still set from an earlier run and the stored note id matches the
            // current one, the terminal is asked for its last result instead of charging again.
            // For example, if the app restarts during a payment on note 42 and a new payment on
            // note 42 follows, recovery is triggered. The stored note id defaults to 0 when none
            // was saved.
            if (this.paymentParams.getIdNote() == idNote_pending) { // Is it the same sale?
                dialogTransaction.getTransactionAfterCrash(); // YES => ask for the pending transaction information
            } else {
                // NO => start a new transaction
                LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_AMOUNT, amountString); // Amount
                // The flag is already true here, so it stays set while the stored amount and note
                // move to the new sale.
                LocalPreferenceManager.getInstance(activity).putLong(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_NOTES, this.paymentParams.getIdNote()); // idNote
                // Only a strictly positive amount is sent as a payment. Zero or negative amounts
                // start a refund, using the comment as the reference when it is non-empty and no
                // reference otherwise.
                if (amount > 0) {
                    dialogTransaction.sendTransactionAmount();
                } else if (this.paymentParams.getComment() != null && !this.paymentParams.getComment().isEmpty()) {
                    dialogTransaction.getRefundFromReference(this.paymentParams.getComment());
                } else {
                    dialogTransaction.getRefundWithoutReference();
                }
            }
        } else {

            LocalPreferenceManager.getInstance(activity).putString(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_AMOUNT, amountString); // Amount
            LocalPreferenceManager.getInstance(activity).putLong(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION_NOTES, this.paymentParams.getIdNote()); // idNote
            // The flag is set before the request starts, so a restart before any outcome callback
            // leaves it true for the recovery check above.
            LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.PROTOCOL_CCV_IN_TRANSACTION, true);

            if (amount > 0) {
                dialogTransaction.sendTransactionAmount();
            } else if (this.paymentParams.getComment() != null && !this.paymentParams.getComment().isEmpty()) {
                dialogTransaction.getRefundFromReference(this.paymentParams.getComment());
            } else {
                dialogTransaction.getRefundWithoutReference();
            }
        }
    }

    public String protcolCCVGetIpPort(Context context) {
        return LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PROTOCOL_CCV_PREFERENCES, "");
    }

    /**
     * True whenever any non-empty address string is stored; its format is not checked.
     */
    public boolean isProtocolCCVActivated(Context context) {
        return !protcolCCVGetIpPort(context).isEmpty();
    }
}
