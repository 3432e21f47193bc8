/*
 * Sends the type as the "type" parameter to /notifications and hands the raw answer to
 * onPostRequest. The HTTP method is chosen at construction, and the public constructor uses GET.
 * The protected constructor lets a subclass reuse the same path and parameters with another
 * method.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Counts the unread notifications of one type (1 the orders, 4 the bookings); onPostRequest gets
 * the server's answer, its "count".
 */
public abstract class GetNotificationsTask {

    public static final String TAG = "GetNotificationsTask";
    private final Context ctx;
    private final String method;
    /**
     * Filled once in the constructor and reused by every execute call.
     */
    private final JSONObject params = new JSONObject();

    public GetNotificationsTask(Context ctx, long type) {
        this(ctx, type, "GET");
    }

    protected GetNotificationsTask(Context ctx, long type, String method) {
        this.ctx = ctx;
        this.method = method;
        try {
            params.put("type", type);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                onPostRequest(result);
            }

            @Override
            public void onError() {
                // A failed request is only logged. onPostRequest is not called, so a subclass
                // waiting on it gets no answer.
                Debug.e(TAG, "onError");
            }
        }.executeRoutine(new ApiFulleAppsRequest(method, "/notifications", params), null);
    }

    public abstract void onPostRequest(JSONObject response);
}
