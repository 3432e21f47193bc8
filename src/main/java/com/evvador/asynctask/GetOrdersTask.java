/*
 * Requests orders from GET /orders with the filter's JSON plus optional scan flags and a search
 * reference. Each returned order is saved in the local webshop order table, and the list and the
 * search value echoed by the server are handed to the subclass. The HTTP outcome comes back
 * through the `ApiFulleAppsAsyncTask` callbacks, which route to `onPostExecute` or `onError`.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.datas.Order;
import com.evvador.datas.OrderRequestFilter;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetOrdersTask {

    public static final String TAG = "GetOrdersTask";

    /**
     * Supplies the base request body through `getJSON()`.
     */
    private final OrderRequestFilter orderRequestFilter;
    private final String reference;
    private final boolean scanMode;
    private final boolean forceScan;
    private final WeakReference<Context> ctx;

    protected GetOrdersTask(Context ctx, OrderRequestFilter orderRequestFilter, String reference, boolean scanMode, boolean forceScan) {
        Debug.d(TAG,"GetOrdersTask is called");
        this.orderRequestFilter = orderRequestFilter;
        this.reference = reference;
        this.scanMode = scanMode;
        this.forceScan = forceScan;
        this.ctx = new WeakReference<>(ctx);
    }

    public void execute() {

        Debug.d(TAG, "execute() is called");

        JSONObject nvps = new JSONObject();

        try {

            // If `getJSON` or a later put throws, the request is still sent with whatever `nvps`
            // held at that point, possibly an empty object.
            nvps = orderRequestFilter.getJSON();

            // The scan flags are sent as 1 only when set and are left out otherwise.
            if(scanMode)
                nvps.put("scan_mode", 1);

            if(forceScan)
                nvps.put("force_scan", 1);

            // A null reference omits search entirely.
            if(reference != null)
                nvps.put("search", reference);

        } catch (JSONException e) {
            Debug.e(TAG,"Exception "+e.getMessage());
        }

        Debug.d(TAG, "nvps = "+nvps);

        ApiFulleAppsAsyncTask myHttpAsyncTask = new ApiFulleAppsAsyncTask(ctx.get()) {
            @Override
            public void onSuccess(JSONObject result) {
                // HTTP failures go to onError. List parse failures in onPostExecute also go to onError.
                GetOrdersTask.this.onPostExecute(result);
            }

            @Override
            public void onError() {
                GetOrdersTask.this.onError();
            }
        };

        myHttpAsyncTask.executeRoutine(new ApiFulleAppsRequest("GET", "/orders", nvps), null);

    }

    private void onPostExecute(JSONObject result) {

        // Taken from the server's echo of request.search rather than the field of the same name;
        // it falls back to "" when absent.
        String reference = "";
        try {
            reference = result.getJSONObject("request").getString("search");
        } catch (Exception e) {
            Debug.e(TAG,"Exception "+e.getMessage());
        }

        try {

            ArrayList<Order> orders = new ArrayList<>();
            JSONArray jsonArray = result.getJSONArray("list");
            for(int i=0; i<jsonArray.length(); i++) {
                Debug.d(TAG,"onPostExecute() is called");
                Order order = new Order(jsonArray.getJSONObject(i).toString());
                // Orders are stored as they are parsed. If entry 3 of 5 is malformed, the first
                // two stay saved but `onError` is reported.
                MyApplication.getInstance().getDatabase().webshopOrderHelper.insert(order);
                orders.add(order);
            }

            onSuccess(orders, reference);

        } catch (JSONException e) {
            Debug.e(TAG,"JSONException "+e.getMessage());
            onError();
        }

    }

    abstract public void onSuccess(ArrayList<Order> orders, String reference);

    abstract public void onError();

}
