package com.solralio.payment_sdk;

/**
 * Types of EMV tags
 */
public enum SdiEmvType
{
    /**
     * Ordinals run from BINARY=0 to ANS=5. Reordering these constants changes every later ordinal.
     */
    BINARY,
    NUMERIC,
    NP,
    DATE,
    AN,
    ANS
    ;
}
