/*
 * Sends a POST with the room's JSON to /rooms/share/{cloud id} while a progress dialog is passed,
 * and gives the answer to onSuccess. onSuccess is declared to throw JSONException, so the subclass
 * can read the answer's keys without its own try.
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

import room.components.RoomView;

/**
 * Shares a room plan: the server keeps a copy and answers its name and the code another till
 * imports it with.
 */
public abstract class AddRoomPlanTask {

    public static final String TAG = "AddRoomPlanTask";
    private final Context ctx;
    private final RoomView room;

    public AddRoomPlanTask(Context ctx, RoomView room) {
        this.ctx = ctx;
        this.room = room;
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                // A JSONException thrown from the subclass's onSuccess is caught here, logged and
                // shown as a retry toast.
                try {
                    // The answer's "code" is not checked before it is handed over.
                    AddRoomPlanTask.this.onSuccess(result);
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                    Toast.makeText(ctx, R.string.error_retry, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onError() {
                // A network failure only shows a toast, and onSuccess is not called.
                Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_LONG).show();
            }
        }.executeRoutine(new ApiFulleAppsRequest("POST", "/rooms/share/" + room.getCloudId(), room.getJSON(ctx)), new ProgressDialog(ctx, ctx.getString(R.string.is_handling)));
    }

    public abstract void onSuccess(JSONObject response) throws JSONException;
}
