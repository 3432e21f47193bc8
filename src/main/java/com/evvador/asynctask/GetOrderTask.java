/*
 * Sends a GET to /orders/{idOrder} with an empty parameter object. The Order is built from the
 * string form of the first entry of the answer's "list".
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.datas.Order;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;

import org.json.JSONObject;

/**
 * Loads one order from the server; onPostRequest gets it, or null when it can't be had.
 */
public abstract class GetOrderTask {

    public static final String TAG = "GetOrderTask";
    private final Context ctx;
    private final long idOrder;

    public GetOrderTask(Context ctx, long idOrder) {
        this.ctx = ctx;
        this.idOrder = idOrder;
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                Order order = null;
                // An empty list, a missing key or a failure inside the Order constructor all land
                // in the catch and leave order null. The callback cannot tell these cases apart
                // from a network failure.
                try {
                    order = new Order(result.getJSONArray("list").getJSONObject(0).toString());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
                // Runs once for each answer, whether parsing worked or not.
                onPostRequest(order);
            }

            @Override
            public void onError() {
                onPostRequest(null);
            }
        }.executeRoutine(new ApiFulleAppsRequest("GET", "/orders/" + idOrder, new JSONObject()), null);
    }

    public abstract void onPostRequest(Order order);
}
