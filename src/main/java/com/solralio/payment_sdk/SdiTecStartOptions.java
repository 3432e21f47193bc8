package com.solralio.payment_sdk;

/**
 * Removing an UNUSED_ constant shifts the ordinal of every constant declared after it.
 */
public enum SdiTecStartOptions {
    NFC_ENABLE,
    VAS_ENABLE,
    EMV_AFTER_NFC_ISO,
    VAS_HANDLE_LED_BUZZ,
    EMV_CTLS_TIMEOUT_AFTER_VAS,
    VAS_DONT_DECRYPT,
    /** reserved, not used */
    UNUSED_1,
    /** reserved, not used */
    UNUSED_2,
    PURE_CARD_DETECTION,
    NO_POWERON,
    /** reserved, not used */
    UNUSED_3,
    /** reserved, not used */
    UNUSED_4,
    /** reserved, not used */
    UNUSED_5,
    /** reserved, not used */
    UNUSED_6,
    POWERON_AFTER_CTLS_MSR_DEACTIVATION
}
