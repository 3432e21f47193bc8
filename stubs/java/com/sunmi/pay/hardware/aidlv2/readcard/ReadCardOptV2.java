// Stand-in for the card reader SDK's reader (com.sunmi.pay.hardware.aidlv2.readcard), not served.
// The reader is a device and no card is ever presented to this one: a search ends when it is
// cancelled, or after its timeout with onError(ERROR_TIMEOUT).
package com.sunmi.pay.hardware.aidlv2.readcard;

import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

public class ReadCardOptV2 {
    private static final int ERROR_TIMEOUT = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingTimeout;

    public void checkCard(int cardType, CheckCardCallbackV2 callback, int timeoutSec) throws RemoteException {
        cancelCheckCard();
        pendingTimeout = () -> {
            pendingTimeout = null;
            try {
                callback.onError(ERROR_TIMEOUT, "check card timeout");
            } catch (RemoteException e) {
                // the caller is gone
            }
        };
        handler.postDelayed(pendingTimeout, timeoutSec * 1000L);
    }

    public void cancelCheckCard() throws RemoteException {
        if (pendingTimeout != null) {
            handler.removeCallbacks(pendingTimeout);
            pendingTimeout = null;
        }
    }
}
