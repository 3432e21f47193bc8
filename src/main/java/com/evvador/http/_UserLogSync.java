/*
 * Requests /profiles and then /user_logs on the given connection. Each answer's "list" goes to
 * profileHelper.insert and logHelper.insert, in that order.
 */
package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads the operators' profiles, then the operators, which replace the local ones.
 */
public class _UserLogSync {

    public static String TAG = "_UserLogSync";

    public static void get(Context context, MyHttpConnection myHttpConnection, Handler timetableHandler) throws JSONException {
        Debug.d(TAG, "get() is called");
        JSONObject profiles = myHttpConnection.apiFulleApps(context, "GET", "/profiles", new JSONObject());
        // A missing "list" throws JSONException here, before the operators are requested.
        MyApplication.getInstance().getDatabase().profileHelper.insert(profiles.getJSONArray("list"));

        JSONObject operators = myHttpConnection.apiFulleApps(context, "GET", "/user_logs", new JSONObject());
        MyApplication.getInstance().getDatabase().logHelper.insert(operators.getJSONArray("list"));
    }
}
