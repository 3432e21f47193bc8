package com.evvador.asynctask;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;

import org.json.JSONObject;

/**
 * Deletes a room plan on the server; onSuccess runs once the server has removed it.
 */
public abstract class DeleteRoomPlanTask {

    private final Context ctx;
    private final long idRoom;

    public DeleteRoomPlanTask(Context ctx, long idRoom) {
        this.ctx = ctx;
        this.idRoom = idRoom;
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                if (result.optInt("code") > 0) DeleteRoomPlanTask.this.onSuccess();
                else Toast.makeText(ctx, R.string.error_retry, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onError() {
                Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_LONG).show();
            }
        }.executeRoutine(new ApiFulleAppsRequest("DELETE", "/rooms/" + idRoom, new JSONObject()), new ProgressDialog(ctx, ctx.getString(R.string.is_handling)));
    }

    public abstract void onSuccess();
}
