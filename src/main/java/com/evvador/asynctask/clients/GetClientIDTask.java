/*
 * Runs the request from ApiFulleApps.getClientByID with a progress dialog. It builds a Client from
 * the first entry of the answer's "list" and hands it to onValidate.
 */
package com.evvador.asynctask.clients;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;

import org.json.JSONObject;

/**
 * Loads a client from the server by its id; onValidate gets it, or null when it can't be had.
 */
public abstract class GetClientIDTask {

    public static final String TAG = "GetClientIDTask";
    private final long idClient;
    private final Context ctx;

    /**
     * The id comes before the context here, the reverse of the other tasks' constructors.
     */
    public GetClientIDTask(long idClient, Context ctx) {
        this.idClient = idClient;
        this.ctx = ctx;
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                Client client = null;
                // An empty list, a missing key or a failure in the Client constructor all leave
                // client null. That is the same result as a network error, so onValidate cannot
                // tell them apart.
                try {
                    client = new Client(result.getJSONArray("list").getJSONObject(0));
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
                // Runs once for each answer, parsed or not.
                onValidate(client);
            }

            @Override
            public void onError() {
                onValidate(null);
            }
        }.executeRoutine(new ApiFulleApps(ctx).getClientByID(idClient), new ProgressDialog(ctx, ctx.getString(R.string.is_handling)));
    }

    public abstract void onValidate(Client client);
}
