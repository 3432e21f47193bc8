/*
 * Fetches order levels and then time slots on one connection. Levels go to
 * orderLevelHelper.insert. Time slots go through JsonTable.replace into time_slots, with one
 * ContentValues row per JSON item. The levels are stored before the time slots are requested.
 */
package com.evvador.http;

import android.content.ContentValues;
import android.content.Context;

import com.evvador.database.JsonTable;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads what the orders need: their levels and the web shop's time slots.
 */
public class _OrderSync {

    public static String TAG = "_OrderSync";

    public static void execute(Context context) throws JSONException {
        Debug.d(TAG, "execute() is called");
        MyHttpConnection myHttpConnection = new MyHttpConnection(context);

        JSONObject levels = myHttpConnection.apiFulleApps(context, "GET", "/order_levels", new JSONObject());
        // getJSONArray throws JSONException when "list" is absent, which reaches the caller before
        // the time slots are fetched.
        MyApplication.getInstance().getDatabase().orderLevelHelper.insert(levels.getJSONArray("list"));

        JSONObject timeSlots = myHttpConnection.apiFulleApps(context, "GET", "/time_slots", new JSONObject());
        JsonTable.replace(MyApplication.getInstance().getDatabase().myDataBase, "time_slots", timeSlots.getJSONArray("list"), json -> {
            ContentValues values = new ContentValues();
            // id, name, start_hour and end_hour are required here; a missing key makes getLong or
            // getString throw.
            values.put("ID", json.getLong("id"));
            values.put("NAME", json.getString("name"));
            values.put("START_HOUR", json.getString("start_hour"));
            values.put("END_HOUR", json.getString("end_hour"));
            return values;
        });
    }
}
