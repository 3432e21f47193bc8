// Stand-in for the card reader SDK's kernel (sunmi.paylib, PayLib), not served. The reader is a
// device: initPaySDK connects at once on the main thread and hands out its reader.
package sunmi.paylib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

public class SunmiPayKernel {
    private static SunmiPayKernel instance;

    /** The card reader, set once the SDK is connected. */
    public ReadCardOptV2 mReadCardOptV2;

    public interface ConnectCallback {
        void onConnectPaySDK();

        void onDisconnectPaySDK();
    }

    public static synchronized SunmiPayKernel getInstance() {
        if (instance == null) {
            instance = new SunmiPayKernel();
        }
        return instance;
    }

    public void initPaySDK(Context context, ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (mReadCardOptV2 == null) {
                mReadCardOptV2 = new ReadCardOptV2();
            }
            callback.onConnectPaySDK();
        });
    }
}
