package com.solralio.payment_sdk;

/**
 * Values for the data key store selection
 */
public enum SdiKsnSelection
{
    /** Selects PED KSN value */
    PED,
    /** Selects SRED KSN value */
    SRED,
    /** Selects E2E KSN value */
    E2E
    ;
}
