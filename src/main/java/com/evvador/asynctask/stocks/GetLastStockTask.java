/*
 * Sends a GET to /stocks/history/{point of sale}/{product} with the supplier and a limit in the
 * parameters. Only the answer's "list" array is handed to onSuccess. Network failures and a
 * missing list both go to onError.
 */
package com.evvador.asynctask.stocks;

import android.content.Context;

import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the last stock entry of a product from a supplier (its parts, quantity and unit price),
 * newest first.
 */
public abstract class GetLastStockTask {

    public static final String TAG = "GetLastStockTask";
    private final Context ctx;
    private final long idProduct;
    private final JSONObject params = new JSONObject();

    public GetLastStockTask(Context ctx, long idProduct, long idSupplier) {
        this.ctx = ctx;
        this.idProduct = idProduct;
        try {
            params.put("id_supplier", idSupplier);
            // With a limit of 1, onSuccess gets at most one entry as long as the server honours
            // the limit, and the array can be empty when there is no entry.
            params.put("limit", 1);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void execute() {
        // The point of sale is read when execute runs, not at construction, so it is the one
        // active at request time.
        long idPointOfSale = MyApplication.getPointOfSaleInfos().getId();
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // A missing "list" throws here and is routed to onError, the same as a network
                    // failure.
                    GetLastStockTask.this.onSuccess(result.getJSONArray("list"));
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                    GetLastStockTask.this.onError();
                }
            }

            @Override
            public void onError() {
                GetLastStockTask.this.onError();
            }
        }.executeRoutine(new ApiFulleAppsRequest("GET", "/stocks/history/" + idPointOfSale + "/" + idProduct, params), null);
    }

    public abstract void onSuccess(JSONArray apiResponse);

    public abstract void onError();
}
