package com.sunmi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Connection to the terminal's built-in printer service, which prints ESC/POS bytes and writes the
 * customer display line. initialize binds it and disconnect releases it; getWoyouService is null
 * until the service is connected, and stays null on a device without it.
 */
public class SunmiPOSService {
    public static final String TAG = "SunmiPOSService";
    static final String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";

    private final Context context;
    private IWoyouService woyouService;
    private boolean bound;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    };

    public SunmiPOSService(Context context) {
        this.context = context;
    }

    public void initialize() {
        Intent intent = new Intent(IWoyouService.DESCRIPTOR).setPackage(SERVICE_PACKAGE);
        try {
            bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            Log.e(TAG, "SecurityException " + e.getMessage());
            bound = false;
        }
    }

    public IWoyouService getWoyouService() {
        return woyouService;
    }

    public void disconnect() {
        if (bound) {
            context.unbindService(connection);
            bound = false;
        }
        woyouService = null;
    }
}
