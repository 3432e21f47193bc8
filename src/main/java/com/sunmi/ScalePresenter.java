package com.sunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.sunmi.scale.IScaleService;

/**
 * Drives the terminal's built-in scale: binds its service, hands each weighing to the callback
 * (net and tare in grams, status bit 0 stable, bit 2 overload) and keeps the last net weight in
 * net. tare and zero are sent to the scale; without the service they do nothing.
 */
public class ScalePresenter {
    public static final String TAG = "ScalePresenter";
    static final String SERVICE_PACKAGE = "com.sunmi.scale";

    /** Last net weight read, in grams. */
    public static int net = 0;

    public interface ScalePresenterCallback {
        void getData(int net, int pnet, int statu);

        void isScaleCanUse(boolean isCan);
    }

    private final Context context;
    private final ScalePresenterCallback callback;
    private IScaleService scaleService;
    private boolean bound;
    private volatile int status = 0;

    private final IScaleService.Callback weighing = (weight, tare, statu) -> {
        net = weight;
        status = statu;
        ScalePresenter.this.callback.getData(weight, tare, statu);
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            scaleService = IScaleService.Stub.asInterface(service);
            try {
                if (scaleService != null) {
                    scaleService.getData(weighing);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException " + e.getMessage());
                scaleService = null;
            }
            callback.isScaleCanUse(scaleService != null);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            scaleService = null;
            callback.isScaleCanUse(false);
        }
    };

    public ScalePresenter(Context context, ScalePresenterCallback callback) {
        this.context = context;
        this.callback = callback;
        Intent intent = new Intent(IScaleService.DESCRIPTOR).setPackage(SERVICE_PACKAGE);
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException " + e.getMessage());
        }
        if (!bound) {
            callback.isScaleCanUse(false);
        }
    }

    public boolean isStable() {
        return scaleService != null && (status & 0x01) == 1;
    }

    public void tare() {
        call(IScaleService::tare);
    }

    public void zero() {
        call(IScaleService::zero);
    }

    public void onDestroy() {
        call(IScaleService::cancelGetData);
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        scaleService = null;
    }

    private interface ScaleCall {
        void run(IScaleService service) throws RemoteException;
    }

    /** Sends a call to the scale; without the service it does nothing. */
    private void call(ScaleCall call) {
        try {
            if (scaleService != null) {
                call.run(scaleService);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "RemoteException " + e.getMessage());
        }
    }
}
