package com.evvador.manager;

import android.app.Activity;
import android.content.Context;

import com.evvador.R;
import com.evvador.datas.logs.UserLog;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.LogDialog;
import com.evvador.utility.MyApplication;

/**
 * Gates the operator actions by the rights of the operator's profile (codes in UserLog's
 * profile, e.g. 9 reverse a ticket, 33 open the cash drawer).
 */
public class PermissionManager {

    public interface PreferencePermissionCallback {
        void onAllow();
    }

    /**
     * Runs the action when the logged operator holds the right. Otherwise an operator who holds it
     * must log in (LogDialog with the permission) before the action runs; cancelling runs nothing.
     */
    public static void execute(Context ctx, int permission, PreferencePermissionCallback callback) {
        if (MyApplication.getInstance().getUserLogManager().hasPermission(permission)) {
            callback.onAllow();
        } else if (ctx instanceof Activity) {
            new LogDialog((Activity) ctx, ctx.getString(R.string.error_authorization_log), permission, true) {
                @Override
                public void onValid(UserLog user) {
                    callback.onAllow();
                }

                @Override
                public void onCancel() {
                    dismiss();
                }
            }.show();
        } else {
            AlertView.showError(R.string.error_authorization_log, ctx);
        }
    }

    /**
     * Runs the action only when the logged operator holds the right; otherwise nothing runs, and
     * with showError the refusal is shown.
     */
    public static void ifPermission(Context ctx, int permission, boolean showError, PreferencePermissionCallback callback) {
        if (MyApplication.getInstance().getUserLogManager().hasPermission(permission))
            callback.onAllow();
        else if (showError)
            AlertView.showError(R.string.error_authorization_log, ctx);
    }
}
