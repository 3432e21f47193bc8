/*
 * Runs the request from ApiFulleApps.getAssets with the reference, type and setUsed flag while a
 * progress dialog is passed. The first entry of the answer's "list" becomes an Asset for
 * onSuccess, and any other outcome of a received answer goes to onNotFound.
 */
package com.evvador.asynctask.assets;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.Asset;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Looks a gift card or credit note up by its reference and type; setUsed marks it used on the
 * server as it is found.
 */
public abstract class GetAssetTask {

    public static final String TAG = "GetAssetTask";
    private final Context ctx;
    private final String reference;
    private final int type;
    private final boolean setUsed;

    public GetAssetTask(Context ctx, String reference, int type, boolean setUsed) {
        this.ctx = ctx;
        this.reference = reference;
        this.type = type;
        this.setUsed = setUsed;
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // The list is read before the code is checked, so an answer without "list"
                    // goes through the catch to onNotFound even when its code is positive.
                    JSONArray list = result.getJSONArray("list");
                    // Needs both a positive code and at least one entry. For example, code 1 with
                    // an empty list calls onNotFound.
                    if (result.getInt("code") > 0 && list.length() > 0) {
                        GetAssetTask.this.onSuccess(new Asset(list.getJSONObject(0)));
                        return;
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
                // Reached for a code of zero or below, an empty list or any parse failure, and it
                // passes the reference that was searched.
                onNotFound(reference);
            }

            @Override
            public void onError() {
                // A network failure only shows a toast, and neither onSuccess nor onNotFound is
                // called.
                Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_LONG).show();
            }
        }.executeRoutine(new ApiFulleApps(ctx).getAssets(reference, type, setUsed), new ProgressDialog(ctx, ctx.getString(R.string.is_handling)));
    }

    public abstract void onSuccess(Asset asset);

    public abstract void onNotFound(String reference);
}
