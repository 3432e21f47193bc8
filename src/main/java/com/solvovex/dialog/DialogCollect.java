package com.solvovex.dialog;

/**
 * The collection of a cash machine's stackers, chosen in DialogParametersCollect.
 */
public class DialogCollect {

    /**
     * What the collection dialog reports to the screen that opened it.
     */
    public interface DialogCollectInterface {

        /**
         * The collection was sent to the machine.
         */
        void valid();

        void cancel();
    }
}
