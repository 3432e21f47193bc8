/*
 * Wraps the platform NfcAdapter's foreground dispatch for one activity. WriteNFCModeOn registers
 * an NfcBroadcastReceiver for the broadcastService action and points the adapter at a broadcast
 * PendingIntent with that action, so a scanned tag arrives as a broadcast carrying its id.
 * WriteNFCModeOff disables the dispatch and unregisters the receiver, using the same activity.
 */
package com.evvador.tools.nfc;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.os.Build;

import androidx.core.content.ContextCompat;

import com.evvador.utility.Debug;

public class NFCNativeManager {

    private static final String TAG = "NFCNativeManager";
    private NfcAdapter nfcAdapter;
    private PendingIntent pendingIntent;
    private final Activity activity;
    private NfcBroadcastReceiver broadcastReceiver;

    public NFCNativeManager(Activity _activity) throws ClassCastException {
        activity = _activity;
    }

    /**
     * Returns true only when an adapter exists and is enabled and no step threw; MyNfcUtility
     * treats false as a timeout.
     */
    public boolean WriteNFCModeOn(MyNfcUtility nfcFragment) {

        Debug.d(TAG, "WriteNFCModeOn() is called");

        boolean result = false;

        try {
            nfcAdapter = NfcAdapter.getDefaultAdapter(activity);
            broadcastReceiver = new NfcBroadcastReceiver(nfcFragment);
            ContextCompat.registerReceiver(activity, broadcastReceiver, new IntentFilter(MyNfcUtility.broadcastService), ContextCompat.RECEIVER_NOT_EXPORTED);

            if (nfcAdapter != null && nfcAdapter.isEnabled()) {
                Intent intent = new Intent(MyNfcUtility.broadcastService);

                // Create a PendingIntent object so the Android system can
                // populate it with the details of the tag when it is scanned.
                pendingIntent = null;
                // From Android 12 (S) a PendingIntent must declare its mutability; it is mutable
                // so the system can add the tag extras to it.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    pendingIntent = PendingIntent.getBroadcast(activity, 0, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
                } else {
                    pendingIntent = PendingIntent.getBroadcast(activity, 0, intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
                }

                enableForegroundDispatch();

                result = true;
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        Debug.d(TAG, "return " + result);
        return result;

    }

    private void enableForegroundDispatch() {
        if (nfcAdapter != null) {
            // Null filters and tech lists route every tag type to this intent while the activity
            // is in the foreground.
            nfcAdapter.enableForegroundDispatch(this.activity, pendingIntent, null, null);
        }
    }

    public void WriteNFCModeOff() {
        try {
            NfcAdapter adapter = NfcAdapter.getDefaultAdapter(activity);
            if (adapter != null) {
                adapter.disableForegroundDispatch(this.activity);
            }
            // unregisterReceiver throws when the receiver is not registered, e.g. on a second
            // call; the catch turns that into a log line.
            this.activity.unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
        } catch (Exception e) {
            Debug.e(TAG, e.getMessage());
        }
    }

}
