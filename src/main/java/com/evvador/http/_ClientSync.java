/*
 * Pulls client groups and then every client from the server into the local SQLite tables, posting
 * a message to the handler before each stage. Groups arrive in one request and are inserted as
 * returned. Clients are fetched in pages of 1000, reusing one parameter object, and paging stops
 * on the first reply whose num_rows is 0 or less. When complete is true, a final message 2 is
 * posted after the last page.
 */
package com.evvador.http;

import android.content.Context;
import android.os.Handler;

import com.evvador.R;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class _ClientSync {

    public static String TAG = "_ClientSync";

    /**
     * Throws JSONException when /clients returns nothing or a reply lacks list or num_rows, and
     * any later pages are not fetched.
     */
    public static void execute(Context context, MyHttpConnection myHttpConnection, Handler timetableHandler, boolean complete) throws JSONException{
        JSONObject jsonParams = new JSONObject();
        JSONObject jsonObjectResponse;
        jsonParams.put("light_request", 1);

        /** CLIENT GROUP **/

        timetableHandler.sendMessage(timetableHandler.obtainMessage(11, R.string.synchronize_group_clients));

        // RETRIEVE SERVER CLIENT GROUPS
        jsonObjectResponse = myHttpConnection.apiFulleApps(context, "GET", "/client_groups", jsonParams);

        // STORE TO SQLITE
        timetableHandler.sendMessage(timetableHandler.obtainMessage(11, R.string.finalize_client_groups));

        MyApplication.getInstance().getDatabase().clientGroupHelper.insert(jsonObjectResponse.getJSONArray("list"));

        /** CLIENT **/

        // PARAMETERS
        JSONObject jsonParamsClients = new JSONObject();
        jsonParamsClients.put("light_request", 1);

        // INIT
        int indexLimit = 0;

        do{
            timetableHandler.sendMessage(timetableHandler.obtainMessage(11, R.string.synchronize_clients));

            // PUT [LIMIT_FROM] AND [LIMIT_TO]
            jsonParamsClients.put("limit_from", indexLimit);
            jsonParamsClients.put("limit_to", 1000);

            jsonObjectResponse = myHttpConnection.apiFulleApps(context, "GET", "/clients", jsonParamsClients);
            // The client table is cleared only once the first page has arrived, while indexLimit
            // is still 0, so a null first reply leaves the existing clients in place.
            if (jsonObjectResponse == null)
                throw new JSONException("No response from /clients");

            // EMPTY THE ACTUAL DATABASE
            if (indexLimit == 0)
                MyApplication.getInstance().getDatabase().clientHelper.remove();
            // Offsets run 0, 1000, 2000 and so on. The last reply's list is inserted before
            // num_rows ends the loop.
            indexLimit += 1000;

            // STORE TO SQLITE
            timetableHandler.sendMessage(timetableHandler.obtainMessage(11, R.string.finalize_clients));

            MyApplication.getInstance().getDatabase().clientHelper.insert(jsonObjectResponse.getJSONArray("list"));

        } while(jsonObjectResponse.getLong("num_rows") > 0);

        if (complete)
            timetableHandler.sendMessage(timetableHandler.obtainMessage(2, null));
    }
}
