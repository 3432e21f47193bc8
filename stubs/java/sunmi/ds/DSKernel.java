// Stand-in for the customer display SDK (sunmi.ds, DS library), not served. The display is a
// device: this kernel connects at once, reports the link on the main thread and accepts every
// packet it is sent.
package sunmi.ds;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import sunmi.ds.callback.IConnectionCallback;
import sunmi.ds.callback.IReceiveCallback;
import sunmi.ds.data.DataPacket;

public class DSKernel {
    private static final String DISPLAY_PACKAGE = "sunmi.ds.display";

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<IReceiveCallback> receiveCallbacks = new ArrayList<>();
    private IConnectionCallback connectionCallback;

    public static DSKernel newInstance() {
        return new DSKernel();
    }

    /** Package of the display's app, the target of the packets built for it. */
    public static String getDSDPackageName() {
        return DISPLAY_PACKAGE;
    }

    public void init(Context context, IConnectionCallback callback) {
        this.connectionCallback = callback;
        handler.post(() -> callback.onConnected(IConnectionCallback.ConnState.CONNECTED));
    }

    public void addReceiveCallback(IReceiveCallback callback) {
        receiveCallbacks.add(callback);
    }

    public void sendData(DataPacket packet) {
        if (packet.getOnSent() != null) {
            handler.post(packet.getOnSent());
        }
    }

    public void onDestroy() {
        receiveCallbacks.clear();
        if (connectionCallback != null) {
            connectionCallback.onDisConnect();
            connectionCallback = null;
        }
    }
}
