/*
 * Fetches suppliers with GET /clients and supplier=1 over `MyHttpConnection`. Each entry becomes a
 * `Client` that keeps only its id and society name, and the list goes to the subclass's
 * `onSuccess`. `doInBackground` returns null on any exception, and `onPostExecute` then calls
 * nothing; an error reaching the `Observable` error handler shows a synchronisation toast.
 */
package com.evvador.asynctask;

import android.app.Activity;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.clients.Client;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * GetSuppliersTask.java
 */
public abstract class GetSuppliersTask {

    public static final String TAG = "GetSuppliersTask";

    /**
     * Passed to `MyHttpConnection` as its timeout; that class defines the unit.
     */
    public static final int TIMEOUT = 5;

    private Activity ctx;

    public GetSuppliersTask(Activity ctx) {
        Debug.d(TAG,"GetSuppliersTask is called");
        this.ctx = ctx;
    }

    public void execute() {

        Debug.d(TAG,"execute() is called");

        Observable.Companion.fromCallable(
                this::doInBackground,
                this::onPostExecute,
                throwable -> {
                    Debug.e(TAG,"Throwable " + throwable.getMessage());
                    Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                    return null;
                }
        );

    }

    protected JSONArray doInBackground() {

        Debug.d(TAG,"doInBackground() send is called");

        // Built with the activity context before the try block.
        MyHttpConnection myHttpConnection = new MyHttpConnection(ctx, TIMEOUT);

        try {

            JSONObject nvps = new JSONObject();
            nvps.put("supplier", 1);
            JSONObject result = myHttpConnection.apiFulleApps(ctx, "GET", "/clients", nvps);

            Debug.d(TAG,"getSuppliers "+result.toString());
            // A null result throws at toString inside the try and is caught below, giving null.
            return result.getJSONArray("list");

        } catch (Exception e) {
            Debug.e(TAG,"Exception "+e.getMessage());
        }

        return null;
    }

    protected Unit onPostExecute(JSONArray result) {

        Debug.d(TAG,"onPostExecute() is called");

        // With no list, `onSuccess` is never called and no message is shown.
        if(result != null) {

            Debug.d(TAG,result.toString());

            ArrayList<Client> suppliers = new ArrayList<>();

            try {
                for (int i = 0; i < result.length(); i++) {
                    // A JSONException stops the loop but `onSuccess` still runs with the clients
                    // built so far. For example, with three entries where the second lacks
                    // society, one supplier is passed.
                    suppliers.add(new Client(result.getJSONObject(i).getLong("id"), 0, Client.CATEGORY_ENTITY, true, "", "", result.getJSONObject(i).getString("society"), "", "", "", "", "", "", "", null, "", ""));
                }
            } catch (JSONException e) {
                Debug.e(TAG,"JSONException "+e.getMessage());
            }

            onSuccess(suppliers);

        }

        return null;
    }

    abstract public void onSuccess(ArrayList<Client> suppliers);

}
