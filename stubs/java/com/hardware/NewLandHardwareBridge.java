// Stand-in for the NewLand terminal hardware bridge (com.hardware), not served. Printer, cash box
// and card reader are devices: the printer is ready once initialised and prints each bitmap it is
// given, the cash box opens on request, and no card is ever presented to the reader, so a card
// search ends with onError after its timeout, or when the reader is closed.
package com.hardware;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

public class NewLandHardwareBridge {
    private static final long CARD_TIMEOUT_MS = 10000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean printerReady;
    /** The reader is one device, whichever bridge started the search. */
    private static Handler cardHandler;
    private static Runnable pendingCardTimeout;

    public interface NewLandNFCListener {
        void onRead(String id);

        void onError();
    }

    public NewLandHardwareBridge(Context context) {
    }

    public void initPrinter() {
        printerReady = true;
    }

    /** Prints the bitmap, then runs onDone; onFailure runs instead when the printer is not initialised. */
    public void printByScript(Bitmap bitmap, Runnable onDone, Runnable onFailure) {
        handler.post(printerReady && bitmap != null ? onDone : onFailure);
    }

    public void openCashBox() {
    }

    public void testNFC(NewLandNFCListener listener) {
        closeCardReader();
        pendingCardTimeout = () -> {
            pendingCardTimeout = null;
            listener.onError();
        };
        cardHandler = handler;
        handler.postDelayed(pendingCardTimeout, CARD_TIMEOUT_MS);
    }

    public void closeCardReader() {
        if (pendingCardTimeout != null) {
            cardHandler.removeCallbacks(pendingCardTimeout);
            pendingCardTimeout = null;
        }
    }
}
