package com.lornerex.dialog;

import com.lornerex.utility.RepeatLastMessageResponse;

/**
 * The outcome of a transaction dialog. onPayment reports an approved payment with its receipts;
 * toPrint hands the receipts to print; onSuccess ends a refund, reversal or closing;
 * onRepeatLastMessage answers a question about the last transaction.
 */
public interface DialogTransactionInterface {
    void onPayment(float amount, String currencyIso, String cbReceiptClient, String cbReceiptMerchant, String hostReceipt, String comment);

    void toPrint(String cbReceiptClient, String cbReceiptMerchant, String hostReceipt);

    void onSuccess();

    void onCancel();

    void onRepeatLastMessage(RepeatLastMessageResponse response);

    void onFailed(int errorCode, String errorMessage);
}
