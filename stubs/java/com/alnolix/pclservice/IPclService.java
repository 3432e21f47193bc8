// Stand-in for the payment terminal's PCL service interface (com.alnolix.pclservice), not served.
package com.alnolix.pclservice;

import android.graphics.Bitmap;

public interface IPclService {
    boolean doTransaction(TransactionIn transactionIn, TransactionOut transactionOut);

    boolean openPrinter(byte[] result);

    boolean closePrinter(byte[] result);

    boolean printBitmapObject(Bitmap bitmap, byte[] result);

    void flushMessages();
}
