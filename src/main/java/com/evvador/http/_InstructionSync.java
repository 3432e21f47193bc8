/*
 * Fetches a list of instruction strings from /device_instructions and runs each one, in list
 * order, as a query on the local database.
 */
package com.evvador.http;

import android.content.Context;

import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class _InstructionSync {

    public static String TYPE = "instructions";

    public static String TAG = "_InstructionSync";

    /**
     * Returns false only when the server gave no response. An unreadable list is logged and still
     * yields true, and any entries before a bad one have already been run.
     */
    public static boolean get(Context context){
        MyHttpConnection myHttpConnection = new MyHttpConnection(context, 10);

        JSONObject jsonObjectResponse = myHttpConnection.apiFulleApps(context, "GET", "/device_instructions", new JSONObject());

        if(jsonObjectResponse != null){
            try{
                JSONArray response = jsonObjectResponse.getJSONArray("list");

                Debug.d(TAG, response.toString());

                for (int i = 0; i < response.length(); i++) {
                    MyApplication.getInstance().getDatabase().query(response.getString(i));
                }

                return true;
            } catch (JSONException jsonException) {
                Debug.e(TAG, jsonException.getMessage());

                return true;
            }
        }
        return false;
    }
}
