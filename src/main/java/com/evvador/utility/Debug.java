/*
 * Logging and trace helpers. The d, i, e and text methods have empty bodies and record nothing.
 * traceLog writes a TRACE_LOG record to the tracing store only while the activateLogs preference
 * is on. traceSuperAdmin forwards to traceLog only for the super-admin operator. Both swallow
 * every exception.
 */
package com.evvador.utility;

import android.content.Context;

import com.evvador.datas.logs.UserLog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public final class Debug {

    /**
     * MyUSBManager reads this flag to accept every USB device that has at least one interface.
     */
    public static boolean debug = false;

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void e(String tag, String msg) {
    }

    public static void e(String tag, String message, Exception e) {
    }

    public static void text(String tag, String message) {
    }


    public static void traceLog(Context context, String variable, String content) {
        try {
            // Defaults to false, so nothing is traced until the preference is stored as true.
            if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.activateLogs, false)) {
                HashMap<String, String> data = new HashMap<>();
                // The keys data_1 and data_2 carry the label and the value into the JSON line
                // built by TracingDatabaseManager.
                data.put("data_1", variable);
                data.put("data_2", content);

                MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.TRACE_LOG, TracingDatabaseManager.getJsonLine(context, CustomEvents.TRACE_LOG, data).toString());
            }
        }catch(Exception ex){
        }
    }

    public static void traceSuperAdmin(Context context, String name, String status) {

        try {
            long loggedOperatorID = MyApplication.getInstance().getUserLogManager().getLoggedOperatorID();
            // Compared by id, so any operator whose id equals the super-admin object's id is
            // traced.
            if (loggedOperatorID == UserLog.SUPER_ADMIN_OBJECT.getId()) {
                Debug.traceLog(context, name, status);
            }
        }catch(Exception ex){
        }

    }


}
