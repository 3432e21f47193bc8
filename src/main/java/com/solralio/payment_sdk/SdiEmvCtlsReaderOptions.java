package com.solralio.payment_sdk;

/**
 * specifies further configuration for the contactless reader.
 **/

public enum SdiEmvCtlsReaderOptions {
    /**
     * not available for use
     **/
    RESERVED_FOR_FUTURE_USE_1,

    /**
     * not available for use
     **/
    RESERVED_FOR_FUTURE_USE_2,

    /**
     * The two reserved constants hold ordinals 0 and 1, so SPURIOUS_DETECT is 2.
     */
    SPURIOUS_DETECT,

    EMV_COMPLIANT,

    RESET_NO_EMV,

    RESET_PICC_OPEN_ONLY,

    SKIP_FIELD_ON,

    DETECT_REMOVAL,

}
