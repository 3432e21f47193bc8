// Stand-in for the AIDL interface of the terminal's built-in scale service, not served. The
// service runs in the terminal's own app; a binder from it is used as its interface when it lives
// in this process, and a foreign binder gives none.
package com.sunmi.scale;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IScaleService extends IInterface {
    String DESCRIPTOR = "com.sunmi.scale.IScaleService";

    /** Hears each weighing: net and tare in grams, status bit 0 stable, bit 2 overload. */
    interface Callback {
        void getData(int net, int pnet, int status) throws RemoteException;
    }

    void getData(Callback callback) throws RemoteException;

    void cancelGetData() throws RemoteException;

    void tare() throws RemoteException;

    void zero() throws RemoteException;

    abstract class Stub {
        public static IScaleService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IScaleService ? (IScaleService) local : null;
        }
    }
}
