package com.lornerex.dialog;

/** The outcome of the terminal settings dialog: the settings string to keep, and receipts to print. */
public interface DialogParametersInterface {
    void onValid(String preferences);

    void toPrint(String cbReceiptClient, String cbReceiptMerchant, String hostReceipt);
}
