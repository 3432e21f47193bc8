/*
 * Static helpers that build a dialog and show it at once. Errors use the error title, alerts call
 * back on close, and confirmations wrap the caller's callbacks in a ConfirmDialog, whose buttons
 * already dismiss before calling them.
 */
package com.evvador.dialogs;

import android.content.Context;

import com.evvador.R;
import com.evvador.utility.Debug;

import java.util.concurrent.Callable;

/**
 * One-line alerts and confirmations.
 */
public class AlertView {

    public static final String TAG = "AlertView";

    public static void showError(int message, Context ctx) {
        new MyAlertDialog(R.string.error, message, ctx, null).show();
    }

    public static void showError(CharSequence message, Context ctx) {
        new MyAlertDialog(R.string.error, message, ctx, null).show();
    }

    /**
     * onClose runs once the alert is closed with OK.
     */
    public static void showAlert(CharSequence title, CharSequence message, Context ctx, Callable<?> onClose) {
        new MyAlertDialog(title, message, ctx, onClose).show();
    }

    /**
     * onValid or onCancel runs after the matching button closed the question; either may be null.
     */
    public static void confirmAlert(int positive, int negative, CharSequence title, CharSequence message, Context ctx, Callable<?> onValid, Callable<?> onCancel) {
        // The anonymous subclass routes both abstract callbacks to run, so a null callback does
        // nothing.
        new ConfirmDialog(positive, negative, title, message, ctx) {
            @Override
            public void onValid() {
                run(onValid);
            }

            @Override
            public void onCancel() {
                run(onCancel);
            }
        }.show();
    }

    /**
     * An exception thrown by a callback is caught here and logged with its message, so it does not
     * reach the click handler that ran it.
     */
    private static void run(Callable<?> callable) {
        if (callable == null)
            return;
        try {
            callable.call();
        } catch (Exception e) {
            Debug.e(TAG, "callback " + e.getMessage());
        }
    }
}
