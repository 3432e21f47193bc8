/*
 * Reposts each controller Message, unchanged, to the Handler passed through HandlerHardware.
 */
package com.solvovex;

import android.os.Handler;

public class HandlerCashKeeperEvvador extends HandlerHardware {

    public HandlerCashKeeperEvvador(Handler callback) {
        super(callback);
    }
}
