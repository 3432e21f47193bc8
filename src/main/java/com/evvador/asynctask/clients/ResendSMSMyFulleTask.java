/*
 * Sends a POST with an empty body to /client_accounts/sms/{idClient}. The outcome is reported only
 * through toasts, and nothing is returned to the caller.
 */
package com.evvador.asynctask.clients;

import android.content.Context;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;

import org.json.JSONObject;

/**
 * Asks the server to send the client again the SMS that opens their customer account.
 */
public class ResendSMSMyFulleTask {

    private final Context ctx;
    private final long idClient;

    public ResendSMSMyFulleTask(Context ctx, long idClient) {
        this.ctx = ctx;
        this.idClient = idClient;
    }

    public void execute() {
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                // optInt gives 0 when "code" is missing or not a number, so such an answer shows
                // the retry message. For example, code 1 shows success and code 0 shows retry.
                Toast.makeText(ctx, result.optInt("code") > 0 ? R.string.operation_success : R.string.error_retry, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError() {
                // A network failure gets the longer synchronize-error toast.
                Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_LONG).show();
            }
        }.executeRoutine(new ApiFulleAppsRequest("POST", "/client_accounts/sms/" + idClient, new JSONObject()), null);
    }
}
