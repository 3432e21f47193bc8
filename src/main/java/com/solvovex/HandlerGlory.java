/*
 * Reposts every Message it receives to the Handler given, via HandlerHardware.
 */
package com.solvovex;

import android.os.Handler;

public class HandlerGlory extends HandlerHardware {

    public HandlerGlory(Handler callback) {
        super(callback);
    }
}
