/*
 * Loads the accounting letterings of one client for a window from 365 days back to 10 days ahead
 * and feeds them to a list adapter. execute builds the request parameters into nvps, then hands
 * doInBackground and onPostExecute to Observable.fromCallable, so the HTTP call's JSON result
 * reaches onPostExecute. The activity is held only weakly, so each use first checks that it is
 * still there before showing a toast.
 */
package com.evvador.asynctask.clients;

import android.app.Activity;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.adapter.LetteringRecyclerAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.clients.Client;
import com.evvador.http.MyHttpConnection;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.lang.ref.WeakReference;
import java.util.Calendar;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class GetClientLetteringTask {
    public static final String TAG = "GetClientLetteringTask";
    private JSONObject nvps;
    /**
     * Weak so that a pending request does not keep a finished activity in memory; get() can return
     * null once it is gone.
     */
    private final WeakReference<Activity> activity;
    private final LetteringRecyclerAdapter adapter;
    private final Client client;

    public GetClientLetteringTask(Activity activity, Client client, LetteringRecyclerAdapter adapter){
        Debug.d(TAG, "GetClientCreditTask() is called / getId = "+client.getId() );
        this.activity = new WeakReference<>(activity);
        this.adapter = adapter;
        this.client = client;
    }

    public void execute() {
        try {
            nvps = new JSONObject();
            Calendar calend=Calendar.getInstance();
            // Start of the window: for example, run on day D it becomes D minus 365 days, with the
            // time of day kept.
            calend.add(Calendar.DAY_OF_MONTH, -365);
            Calendar calend1=Calendar.getInstance();
            calend1.add(Calendar.DAY_OF_MONTH, 10);

            // Both bounds are sent as day strings with the pattern yyyy-MM-dd, so only the date
            // part of each Calendar matters.
            nvps.put("from_date", Tools.secondsToString(calend.getTimeInMillis(), "yyyy-MM-dd"));
            nvps.put("to_date", Tools.secondsToString(calend1.getTimeInMillis(), "yyyy-MM-dd"));
            nvps.put("id_client", client.getId());


            // nvps must be filled before this call, because doInBackground reads it; a
            // JSONException while filling it skips the request entirely.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    protected JSONObject doInBackground() {
        // The same activity reference is used both for the connection and for the call, with the
        // "/letterings" GET path and the parameters built in execute.
        return new MyHttpConnection(activity.get()).apiFulleApps(activity.get(), "GET", "/letterings", nvps);
    }


    /**
     * Returns Unit (always null here) to fit the Kotlin callback signature expected by Observable.
     */
    protected Unit onPostExecute(JSONObject jsonObject) {
        if(jsonObject != null) {
            try {
                Debug.d(TAG, jsonObject.toString());
                // An empty list leaves the adapter as it was; a response without a "list" array
                // throws and ends in the retry toast below.
                if(jsonObject.getJSONArray("list").length() != 0) {
                    adapter.setList(jsonObject);
                }

            } catch (JSONException e) {
                Activity act = activity.get();
                if (act != null) {
                    Toast.makeText(act.getApplicationContext(), act.getString(R.string.error_retry), Toast.LENGTH_SHORT).show();
                }
                Debug.e(TAG, "JSONException : " + e.getMessage());
            }
        } else {
            // A null result is treated as a connectivity failure and gets the internet error
            // message rather than the retry message.
            Activity act = activity.get();
            if (act != null) {
                Toast.makeText(act.getApplicationContext(), act.getString(R.string.error_internet_ok), Toast.LENGTH_SHORT).show();
            }
        }

        return null;
    }
}
