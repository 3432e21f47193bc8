package com.evvador.asynctask;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvador.activities.MyAppCompatActivity;
import com.evvador.utility.Debug;

/**
 * Receives the codes read by the barcode reader of a Star mPOP, which MyApplication broadcasts
 * (action MyApplication.broadcastBarCodeReaderMPOP, the code in the "json" extra), and hands them
 * to the screen it was registered by.
 */
public class BroadcastBarCodeReaderMPOP extends BroadcastReceiver {
    private static final String TAG = "BroadcastBarCodeReaderMPOP";

    private final MyAppCompatActivity activity;

    public BroadcastBarCodeReaderMPOP(MyAppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String data = intent.getStringExtra("json");
        Debug.d(TAG, "onReceive / data = " + data);
        if (data != null) {
            activity.sendBarCodeDataMPOP(data);
        }
    }
}
