// Stand-in for the AIDL interface of the terminal's built-in printer service (receipt printer and
// customer display line), not served. The service runs in the terminal's own app; a binder from
// it is used as its interface when it lives in this process, and a foreign binder gives none.
package woyou.aidlservice.jiuiv5;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {
    String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

    /** Hears the outcome of a call. */
    interface Callback {
        void onRunResult(boolean isSuccess) throws RemoteException;
    }

    /** Prints raw ESC/POS bytes. */
    void sendRAWData(byte[] data, Callback callback) throws RemoteException;

    /** Shows a line on the customer display. */
    void sendLCDString(String string, Callback callback) throws RemoteException;

    abstract class Stub {
        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof IWoyouService ? (IWoyouService) local : null;
        }
    }
}
