/*
 * Base for callbacks that take (action, amount) pairs from the printer service, plus a finalize
 * flag that starts false and changes only through setFinalize, which logs each new value.
 */
package com.evvador.printing;

import com.evvador.utility.Debug;

public abstract class PrinterHandler {

    private static final String TAG = "PrinterHandler";

    private boolean finalize;

    PrinterHandler() {
        Debug.d(TAG, "PrinterHandler is called");
        this.finalize = false;
    }

    /**
     * The network service passes the new connection state as amount with action 1, and -1 as
     * amount with actions 4 and 5.
     */
    abstract void handle(int action, int amount);

    boolean isFinalize() {
        return finalize;
    }

    void setFinalize(boolean finalize) {
        Debug.d(TAG, "setFinalize is called");
        Debug.d(TAG, "hasResponse = " + finalize);
        this.finalize = finalize;
    }
}
