package com.solralio.payment_sdk;

/**
 * Options for EMV table updates
 */
public enum SdiEmvUpdateOptions
{
    /** Always return an error if the update fails */
    ERROR_ON_FAILURE
    ;
}
