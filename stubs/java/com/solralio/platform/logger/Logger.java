// Stand-in for the payment terminal SDK's logger (com.solralio.platform.logger), not served:
// writes to the Android log at the given level.
package com.solralio.platform.logger;

import android.util.Log;

import com.solralio.platform.LogLevel;

public final class Logger {
    private static final String TAG = "PaymentSdk";

    private Logger() {
    }

    public static void log(LogLevel level, String message) {
        if (level == LogLevel.LOG_ERROR) {
            Log.e(TAG, message);
        } else {
            Log.d(TAG, message);
        }
    }
}
