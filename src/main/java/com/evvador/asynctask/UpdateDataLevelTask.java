/*
 * Posts a level change for an order or a booking to /orders/level/{id} or /bookings/level/{id}.
 * The body carries the level, an optional reason and locations, the comment and callback=1. A
 * progress dialog, when given, is shown during the call. A positive response code shows a success
 * toast and calls `onPostRequest`; anything else shows an alert. A thrown error is passed on as a
 * null result, which gives the connectivity error.
 */
package com.evvador.asynctask;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UpdateDataLevelTask {

    public static final String TAG = "UpdateOrderLevelTask";

    /**
     * Only `TYPE_ORDER` selects the order keys and path; any other value is treated as a booking.
     */
    public static final int TYPE_ORDER = 0;
    public static final int TYPE_BOOKING = 1;

    private final Context context;
    /**
     * Built in `execute` and read by `doInBackground`, so `execute` must run before the request.
     */
    private JSONObject nvps;
    private final ProgressDialog progressDialog;

    private final long id;
    private final long level;
    private final int type;
    private final String comment;
    private final ArrayList<Integer> locations;
    /**
     * Sent only when above 0.
     */
    private final int reason;

    public UpdateDataLevelTask(Context context, long id, long level, String comment, int type, ProgressDialog progressDialog) {
        // With reason 0 and null locations, neither id_reason nor n_location is sent.
        this(context, id, level, comment, type, 0, null, progressDialog);
    }

    public UpdateDataLevelTask(Context context, long id, long level, String comment, int type, int reason, ArrayList<Integer> locations, ProgressDialog progressDialog) {
        Debug.d(TAG,"UpdateOrderLevelTask is called");
        this.id = id;
        this.level = level;
        this.type = type;
        this.reason = reason;
        this.context = context;
        this.comment = comment;
        this.locations = locations;
        this.progressDialog = progressDialog;
    }

    public void execute() {
        nvps = new JSONObject();

        try {

            nvps.put(this.type == TYPE_ORDER ? "id_order_level" : "id_booking_level", level);

            if(reason > 0)
                nvps.put("id_reason", reason);

            if(locations != null)
                nvps.put("n_location", Tools.implodeInt(",", locations));

            nvps.put("comment", comment);
            nvps.put("callback", 1);

        } catch (JSONException e) {
            Debug.e(TAG,"JSONException " + e.getMessage());
        }

        // The dialog is optional; null skips both show and dismiss.
        if(progressDialog != null) {
            progressDialog.setTitle(context.getString(R.string.is_handling));
            progressDialog.show();
        }

        Observable.Companion.fromCallable(
                this::doInBackground,
                this::onPostExecute,
                throwable -> {
                    Debug.e(TAG,"Throwable " + throwable.getMessage());
                    // Routing the error through `onPostExecute(null)` dismisses the progress
                    // dialog and shows the internet error alert.
                    return onPostExecute(null);
                }
        );

    }

    private JSONObject doInBackground() {
        MyHttpConnection myHttpConnection = new MyHttpConnection(context);
        String typeQuery = this.type == TYPE_ORDER ? "orders" : "bookings";
        return myHttpConnection.apiFulleApps(context, "POST", "/" + typeQuery + "/level/" + id, nvps);
    }

    private Unit onPostExecute(JSONObject result) {

        if(progressDialog != null)
            progressDialog.dismiss();

        if(result != null) {
            try {
                Debug.d(TAG,result.toString());
                // A reply without code throws JSONException, which is only logged, so no alert
                // appears; the progress dialog is already dismissed.
                if (result.getInt("code") > 0) {
                    Toast.makeText(context.getApplicationContext(), context.getString(R.string.operation_success), Toast.LENGTH_LONG).show();
                    onPostRequest(result);
                } else {
                    AlertView.showAlert(null, MyHttpConnectionError.getErrorDataLevel(context, result.getString("message")), context, null);
                }
            } catch (JSONException e) {
                Debug.e(TAG,"JSONException "+e.getMessage());
            }
        } else {
            AlertView.showError(R.string.error_internet_ok, context);
        }

        return null;

    }

    abstract public void onPostRequest(JSONObject result);

}
