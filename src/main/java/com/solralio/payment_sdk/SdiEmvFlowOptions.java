package com.solralio.payment_sdk;

/**
 * Flow options of the EMV configuration, read and written as an EnumSet on SdiEmvConf.
 */
public enum SdiEmvFlowOptions {
    CALLBACK_BEFORE_CVM,
    CALLBACK_AFTER_READ_RECORDS,
    SKIP_PIN_ENTRY
}
