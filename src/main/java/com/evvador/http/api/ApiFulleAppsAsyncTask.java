/*
 * Subclasses supply onSuccess and onError. Each executeRoutine call makes a new connection and
 * runs the request through Observable.fromCallable. The result and error callbacks both dismiss
 * the dialog before dispatching. A null answer and a thrown exception both lead to onError.
 */
package com.evvador.http.api;

import android.content.Context;

import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;

import org.json.JSONObject;

import kotlin.Unit;

/**
 * Runs one API call off the main thread and hands the server's answer to onSuccess on the main
 * thread, or calls onError when there is none. The progress dialog given, if any, shows meanwhile.
 */
public abstract class ApiFulleAppsAsyncTask {

    private static final String TAG = "ApiFulleAppsAsyncTask";

    private final Context ctx;

    public ApiFulleAppsAsyncTask(Context ctx) {
        this.ctx = ctx;
    }

    public abstract void onSuccess(JSONObject result);

    public abstract void onError();

    public void executeRoutine(ApiFulleAppsRequest request, ProgressDialog progressDialog, int titleRes) {
        // The title is set before the other overload shows the dialog.
        if (progressDialog != null) progressDialog.setTitle(titleRes);
        executeRoutine(request, progressDialog);
    }

    public void executeRoutine(ApiFulleAppsRequest request, ProgressDialog progressDialog) {
        Debug.d(TAG, request.method + " " + request.path);
        // The dialog is shown only when not already visible, so a dialog kept open across calls
        // isn't shown again.
        if (progressDialog != null && !progressDialog.isShowing()) progressDialog.show();
        Observable.Companion.fromCallable(
                () -> new MyHttpConnection(ctx).apiFulleApps(ctx, request.method, request.path, request.params),
                result -> {
                    // Dismissing first means the dialog is gone before subclass code runs, which
                    // may open its own dialogs.
                    dismiss(progressDialog);
                    if (result != null) onSuccess(result);
                    else onError();
                    return Unit.INSTANCE;
                },
                throwable -> {
                    Debug.e(TAG, "Throwable " + throwable.getMessage());
                    dismiss(progressDialog);
                    onError();
                    return Unit.INSTANCE;
                });
    }

    /**
     * Accepts null and leaves a dialog that is already hidden alone.
     */
    private static void dismiss(ProgressDialog progressDialog) {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }
}
