/*
 * Takes the events from tracing.get(null, null) that aren't synced yet and posts their JSON in one
 * request to /tracing. On a positive code it opens the login's tracing database directly and sets
 * synchronized = 1 on nf525_events rows with _id up to the last audit id sent.
 */
package com.evvador.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.Event;
import com.nf_525.tracing._MainTracingManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the lines of the fiscal journal the server doesn't have yet, oldest first, and marks them
 * synchronized in the journal.
 */
public class _TracingSync {

    public static String TAG = "_TracingSync";

    public static synchronized boolean send(Context context) {
        // For the login "-99" nothing is sent, and success is reported.
        if (MyApplication.getInstance().getLogin().equals("-99")) return true;
        try {
            _MainTracingManager tracing = MyApplication.getInstance().getTracing();
            JSONArray list = new JSONArray();
            long lastId = 0;
            for (Event event : tracing.get(null, null)) {
                if (event.isSync()) continue;
                list.put(event.writeJSON());
                // lastId ends as the audit id of the last unsynced event in the order get returns
                // them, and that value bounds the update below.
                lastId = event.getAuditId();
            }
            if (list.length() == 0) return true;
            JSONObject response = new MyHttpConnection(context).apiFulleApps(context, "POST", "/tracing", new JSONObject().put("list", list));
            if (response == null || response.getInt("code") <= 0) return false;
            // The database path is the files directory plus tracing.getDBName for the current
            // login; it is opened read-write and closed right after the update.
            SQLiteDatabase database = SQLiteDatabase.openDatabase(
                    context.getFilesDir().getPath() + "/" + tracing.getDBName(MyApplication.getInstance().getLogin()), null, SQLiteDatabase.OPEN_READWRITE);
            ContentValues values = new ContentValues();
            values.put("synchronized", 1);
            database.update("nf525_events", values, "_id <= ?", new String[]{String.valueOf(lastId)});
            database.close();
            return true;
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return false;
        }
    }
}
