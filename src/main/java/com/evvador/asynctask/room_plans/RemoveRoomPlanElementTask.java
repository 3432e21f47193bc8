/*
 * Sends a DELETE to /room_elements/{idElement} with an empty body while a progress dialog is
 * passed. It calls onSuccess only when the answer's code is positive and shows toasts for the
 * other outcomes.
 */
package com.evvador.asynctask.room_plans;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Deletes one element (table, bar, lounger...) of a room plan on the server.
 */
public abstract class RemoveRoomPlanElementTask {

    public static final String TAG = "RemoveRoomPlanElementTask";
    private final Context ctx;
    private final long idElement;

    public RemoveRoomPlanElementTask(Context ctx, long idElement) {
        this.ctx = ctx;
        this.idElement = idElement;
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // For example, code 1 calls onSuccess, while code 0 or a negative code shows a
                    // retry toast.
                    if (result.getInt("code") > 0) RemoveRoomPlanElementTask.this.onSuccess(result);
                    else Toast.makeText(ctx, R.string.error_retry, Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    // A missing or non-integer code, or a JSONException thrown from the subclass's
                    // onSuccess, is only logged, and no toast appears.
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {
                // A network failure shows the synchronize-error toast, and onSuccess is not
                // called.
                Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_LONG).show();
            }
        }.executeRoutine(new ApiFulleAppsRequest("DELETE", "/room_elements/" + idElement, new JSONObject()), new ProgressDialog(ctx, ctx.getString(R.string.is_handling)));
    }

    public abstract void onSuccess(JSONObject response) throws JSONException;
}
