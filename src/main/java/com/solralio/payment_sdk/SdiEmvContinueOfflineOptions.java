/*
 * Four PIN-related options: PIN, cancelled, bypassed and error.
 */
package com.solralio.payment_sdk;

public enum SdiEmvContinueOfflineOptions {
    PIN,

    PIN_CANCELLED,

    PIN_BYPASSED,

    PIN_ERROR,

}
