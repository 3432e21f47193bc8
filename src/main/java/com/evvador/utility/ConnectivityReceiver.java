/*
 * On each connectivity broadcast, reads the active network from the system ConnectivityManager and
 * hands the static listener one flag: connected or not.
 */
package com.evvador.utility;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the listener set through MyApplication.setConnectivityListener whether the device is
 * connected, each time the network changes.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    /**
     * Static, so every receiver instance the system creates shares it; while it is null,
     * broadcasts are read and dropped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing manager and a missing active network both count as disconnected.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        if (connectivityReceiverListener != null)
            connectivityReceiverListener.onNetworkConnectionChanged(network != null && network.isConnected());
    }
}
