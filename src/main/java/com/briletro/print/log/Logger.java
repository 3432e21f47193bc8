package com.briletro.print.log;

import android.util.Log;

/**
 * Log of the serial print driver: a message, optionally followed by a count.
 */
public final class Logger {
    private static final String TAG = "briletro-print";

    private Logger() {
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void i(String message, int value) {
        Log.i(TAG, message + value);
    }

    public static void e(String message, int value) {
        Log.e(TAG, message + value);
    }
}
