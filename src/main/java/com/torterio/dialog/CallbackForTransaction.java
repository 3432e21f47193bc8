/*
 * Each outcome first closes the dialog, then forwards the same arguments to the dialog's own
 * callback.
 */
package com.torterio.dialog;

import com.torterio.Result;

/**
 * Closes the transaction dialog and hands the terminal's answer on to the dialog's caller.
 */
public class CallbackForTransaction implements Result {

    /**
     * The dialog that is closed here and whose callback receives the outcome.
     */
    private final DialogTransaction dialogTransaction;

    public CallbackForTransaction(DialogTransaction dialogTransaction) {
        this.dialogTransaction = dialogTransaction;
    }

    @Override
    public void payment(float amount, String transactionNumber, String ticketCard) {
        close();
        dialogTransaction.getCallbackDialogTransaction().payment(amount, transactionNumber, ticketCard);
    }

    @Override
    public void cancel() {
        close();
        dialogTransaction.getCallbackDialogTransaction().cancel();
    }

    @Override
    public void error(int errorCode, String errorMessage) {
        close();
        dialogTransaction.getCallbackDialogTransaction().error(errorCode, errorMessage);
    }

    private void close() {
        // isAdded skips a dialog already removed; dismissAllowingStateLoss still closes it if the
        // answer arrives after state was saved.
        if (dialogTransaction.isAdded()) {
            dialogTransaction.dismissAllowingStateLoss();
        }
    }
}
