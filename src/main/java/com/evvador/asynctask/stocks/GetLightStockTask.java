/*
 * Replaces the local stock table with the light stock list fetched for the current point of sale.
 * This happens only when the merchant account has the stock option. The request runs through
 * ApiFulleAppsAsyncTask, and its success handler rewrites the table before passing the same list
 * to the subclass's onTaskSuccess.
 */
package com.evvador.asynctask.stocks;

import android.app.Activity;

import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetLightStockTask {
    private static final String TAG = "GetLightStockTask";
    private ProgressDialog progressDialog;
    private final boolean showProgress;

    protected GetLightStockTask(boolean showProgress) {
        this.showProgress = showProgress;
    }

    /**
     * Without the stock option nothing is requested and no callback runs. When showProgress is
     * false, progressDialog stays null and is passed as null to executeRoutine.
     */
    public void launch(Activity ctx) {
        if(MerchantAccount.Companion.getInstance().hasStockOption()) {
            Debug.d(TAG, "hasStockOption");
            if (showProgress) {
                progressDialog = new ProgressDialog(ctx, ctx.getString(com.evvador.R.string.is_handling));
                progressDialog.show();
            }
            new ApiFulleAppsAsyncTask(ctx) {
                @Override
                public void onSuccess(JSONObject resultData) {
                    try {
                        // The current stock is deleted before "list" is read. If "list" is
                        // missing, the JSONException is swallowed after the delete, and
                        // onTaskSuccess is not called.
                        MyApplication.getInstance().getDatabase().stockModelHelper.deleteCurrent();
                        MyApplication.getInstance().getDatabase().stockModelHelper.insert(resultData.getJSONArray("list"));
                        GetLightStockTask.this.onTaskSuccess(resultData.getJSONArray("list"));
                    } catch (JSONException ignored) {

                    }
                }

                @Override
                public void onError() {
                }
            }.executeRoutine(new ApiFulleApps(ctx).getStocksLight(MyApplication.getPointOfSaleInfos().getId()), progressDialog);
        }
    }

    public abstract void onTaskSuccess(JSONArray list);
    public abstract void onError();
}
