/*
 * A HandlerHardware: each Message it gets is reposted to the given Handler.
 */
package com.solvovex;

import android.os.Handler;

public class HandlerCashSpeedEvvador extends HandlerHardware {

    public HandlerCashSpeedEvvador(Handler callback) {
        super(callback);
    }
}
