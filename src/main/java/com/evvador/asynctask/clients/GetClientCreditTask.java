/*
 * Sends a GET to /clients/credit/{client id} and hands the whole answer to the adapter's setList,
 * which does the parsing. The task has no callback of its own.
 */
package com.evvador.asynctask.clients;

import android.app.Activity;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.adapter.CreditRecyclerAdapter;
import com.evvador.datas.clients.Client;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;

import org.json.JSONObject;

/**
 * Loads what a client owes (invoices, partly paid invoices, orders) into the credit list.
 */
public class GetClientCreditTask {

    private final Activity activity;
    private final Client client;
    private final CreditRecyclerAdapter adapter;

    public GetClientCreditTask(Activity activity, Client client, CreditRecyclerAdapter adapter) {
        this.activity = activity;
        this.client = client;
        this.adapter = adapter;
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                // The answer goes to the adapter unchanged, with no code check here.
                adapter.setList(result);
            }

            @Override
            public void onError() {
                // On failure setList is not called, so the adapter keeps whatever list it had and
                // only a toast appears.
                Toast.makeText(activity, R.string.error_synchronize, Toast.LENGTH_LONG).show();
            }
        }.executeRoutine(new ApiFulleAppsRequest("GET", "/clients/credit/" + client.getId(), new JSONObject()), null);
    }
}
