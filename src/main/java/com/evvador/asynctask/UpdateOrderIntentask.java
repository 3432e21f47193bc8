/*
 * Marks an order intent with status 1 for a given service by posting its id and the service id to
 * /orders/intent/{order id}. `execute` builds the body and runs the request through
 * `Observable.fromCallable`. A response code above 0 calls `onPostRequest`. A null response, a
 * code of 0 or less, an unreadable code or a thrown error calls `onErrorRequest`.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.OrderIntent;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateOrderIntentask {

    public static final String TAG = "UpdateOrderIntentask";

    private final OrderIntent orderIntent;
    private final long idService;
    private final Context context;
    /**
     * Built in `execute` before the request is started.
     */
    private JSONObject nvps;

    public UpdateOrderIntentask(Context context, OrderIntent orderIntent, long idService) {
        Debug.d(TAG,"UpdateOrderIntentask is called");
        this.orderIntent = orderIntent;
        this.context = context;
        this.idService = idService;
    }

    public void execute() {

        nvps = new JSONObject();

        try {
            nvps.put("id_order_intent", orderIntent.getId());
            nvps.put("id_service", idService);
            nvps.put("status", 1);
        } catch (JSONException e) {
            Debug.e(TAG,"JSONException " + e.getMessage());
        }

        Observable.Companion.fromCallable(
                this::doInBackground,
                this::onPostExecute,
                throwable -> {
                    Debug.e(TAG,"Throwable " + throwable.getMessage());
                    // No response exists on this path, so null is passed.
                    onErrorRequest(null);
                    return null;
                }
        );

    }

    private JSONObject doInBackground() {
        MyHttpConnection myHttpConnection = new MyHttpConnection(context);
        // The path uses the intent's order id, while the body carries the intent's own id.
        return myHttpConnection.apiFulleApps(context, "POST", "/orders/intent/" + orderIntent.getIdOrder(), nvps);
    }

    private Unit onPostExecute(JSONObject response) {

        if(response != null) {
            try {
                Debug.d(TAG,response.toString());
                // Returning here keeps the success path from also reaching `onErrorRequest`.
                if (response.getInt("code") > 0) {
                    onPostRequest(response);
                    return null;
                }
            } catch (JSONException e) {
                Debug.e(TAG,"JSONException "+e.getMessage());
            }
        }

        // The response may be null here, or a reply whose code is 0 or below or could not be read.
        onErrorRequest(response);

        return null;

    }

    public abstract void onPostRequest(JSONObject result);

    public abstract void onErrorRequest(JSONObject response);

}
