package com.solralio.payment_sdk;

/**
 * Kind of update installed by SdiSystem.installUpdate.
 */
public enum SdiUpdateType {
    SOFTWARE,
    CONFIGURATION
}
