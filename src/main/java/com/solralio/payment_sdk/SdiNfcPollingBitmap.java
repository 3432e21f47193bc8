package com.solralio.payment_sdk;

/**
 * Declaration order fixes each constant's ordinal(), A being 0 and FELICA 3, so reordering changes
 * those values.
 */
public enum SdiNfcPollingBitmap {
    /**
     * Type A
     */
    A,

    /**
     * Type B
     */
    B,

    /**
     * Type F (212kbps)
     */
    F_DEP,

    /**
     * Type F (424kbps)
     */
    FELICA;
}
