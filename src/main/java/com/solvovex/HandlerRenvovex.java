/*
 * Subclass of HandlerHardware that forwards each Message to the given Handler.
 */
package com.solvovex;

import android.os.Handler;

public class HandlerRenvovex extends HandlerHardware {

    public HandlerRenvovex(Handler callback) {
        super(callback);
    }
}
