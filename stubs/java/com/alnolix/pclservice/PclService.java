// Stand-in for the PCL service (com.alnolix.pclservice), not served, which talks to a Bluetooth
// payment terminal (a device). The stand-in reaches no card network: every transaction comes back
// declined (C3 error 0001) for the amount asked, and the terminal's printer never opens.
package com.alnolix.pclservice;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;

public class PclService extends Service implements IPclService {
    public static final String DECLINED = "0001";

    private final LocalBinder binder = new LocalBinder();

    public class LocalBinder extends Binder {
        public IPclService getService() {
            return PclService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean doTransaction(TransactionIn transactionIn, TransactionOut transactionOut) {
        transactionOut.amount = transactionIn.getAmount();
        transactionOut.currencyCode = transactionIn.getCurrencyCode();
        transactionOut.terminalNumber = transactionIn.getTermNum();
        transactionOut.userData = transactionIn.getUserData1();
        transactionOut.c3Error = DECLINED;
        return true;
    }

    @Override
    public boolean openPrinter(byte[] result) {
        return false;
    }

    @Override
    public boolean closePrinter(byte[] result) {
        return false;
    }

    @Override
    public boolean printBitmapObject(Bitmap bitmap, byte[] result) {
        return false;
    }

    @Override
    public void flushMessages() {
    }
}
