/*
 * Puts the filter values into one JSON parameter object at construction. execute then sends a GET
 * to /orders/details with a progress dialog and passes the answer to the abstract onSuccess.
 * Because success and failure share that one callback, the subclass must handle both a full answer
 * and null.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.R;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the products to prepare for the orders of a period (dates, hours, levels and sale methods
 * as the order filter gives them), grouped by product or not; onSuccess gets null on failure.
 */
public abstract class GetOrderDetailsTask {

    public static final String TAG = "GetOrderDetailsTask";
    private final Context ctx;
    private final JSONObject params = new JSONObject();

    public GetOrderDetailsTask(Context ctx, String fromDate, String toDate, String fromHour, String toHour, String orderLevels, String saleMethods, boolean groupDetails) {
        this.ctx = ctx;
        try {
            params.put("from_date", fromDate);
            params.put("to_date", toDate);
            params.put("from_hour", fromHour);
            params.put("to_hour", toHour);
            // Levels and sale methods go out as the strings the caller gives, so any list
            // formatting is up to the caller.
            params.put("ids_order_level", orderLevels);
            params.put("ids_sale_method", saleMethods);
            // The flag is sent as a number: true gives "group_details": 1 and false gives 0.
            params.put("group_details", groupDetails ? 1 : 0);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                // The answer is passed whole and its "code" is not read here. An error answer from
                // the server therefore reaches onSuccess as a non-null object.
                GetOrderDetailsTask.this.onSuccess(result);
            }

            @Override
            public void onError() {
                GetOrderDetailsTask.this.onSuccess(null);
            }
        }.executeRoutine(new ApiFulleAppsRequest("GET", "/orders/details", params), new ProgressDialog(ctx, ctx.getString(R.string.is_handling)));
    }

    public abstract void onSuccess(JSONObject response);
}
