package com.solralio.payment_sdk;

/**
 * specifies options regarding the behavior of the smart card reader.
 **/

public enum SdiEmvCtReaderOptions {
    /**
     * Declaration order fixes each ordinal, from 0 for SAM_1 to 7 for CARD_CLASS_B_3V.
     */
    SAM_1,

    SAM_2,

    TRY_PPS,

    SKIP_ATR,

    TRY_PPS_EPA,

    WARMRESET_OR_SAM_EMV_MODE,

    DETECT_WRONG_ATR,

    CARD_CLASS_B_3V,

}
