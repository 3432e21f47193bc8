// Stand-in for the payment terminal's direct-print AIDL service (com.solralio.peripherals), not
// served. The service runs in the terminal's own app; a binder from it is used as its interface
// when it lives in this process, and a foreign binder gives no interface.
package com.solralio.peripherals;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IDirectPrintService extends IInterface {
    String DESCRIPTOR = "com.solralio.peripherals.IDirectPrintService";

    /** Prints text; the listener hears the job's events. Returns the job id. */
    String printString(IDirectPrintListener listener, String text, Bundle options, int flags) throws RemoteException;

    /** Prints a bitmap; the listener hears the job's events. Returns the job id. */
    String printBitmap(IDirectPrintListener listener, Bitmap bitmap, Bundle options, int flags) throws RemoteException;

    abstract class Stub {
        public static IDirectPrintService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IDirectPrintService ? (IDirectPrintService) local : null;
        }
    }
}
