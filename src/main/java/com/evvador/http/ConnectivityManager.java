/*
 * Keeps the app-wide online state in a static flag and writes a fiscal audit trace entry, online
 * or offline mode, each time that state flips.
 */
package com.evvador.http;

import android.content.Context;

import com.evvador.utility.MyApplication;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public class ConnectivityManager {

    protected static String TAG = "ConnectivityManager";

    public static boolean isOnline = true;

    public static void update(Context context, boolean connected) {
        // Reports matching the current state are ignored. Since the flag starts true, a first
        // online report logs nothing, while a first offline report logs the offline event.
        if(isOnline != connected) {
            isOnline = connected;
            if(isOnline)
                MyApplication.getInstance().getTracing().addFiscalLawOperation(context, NF525_Events.AUDIT_ONLINE_MODE, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_ONLINE_MODE, new HashMap<>()).toString());
            else
                MyApplication.getInstance().getTracing().addFiscalLawOperation(context, NF525_Events.AUDIT_OFFLINE_MODE, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_OFFLINE_MODE, new HashMap<>()).toString());
        }
    }
}
