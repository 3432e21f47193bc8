package com.solralio.payment_sdk;

/**
 * Options for domestic application processing.
 **/

public enum SdiEmvDomesticOptions {
    /**
     * Declaration order fixes the ordinals: TXN_INTERCEPT is 0, ABORT_NO_TEXT is 1 and TIP_OFF is
     * 2.
     */
    TXN_INTERCEPT,

    ABORT_NO_TEXT,

    TIP_OFF,

}
