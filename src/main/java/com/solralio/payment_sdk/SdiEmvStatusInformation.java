package com.solralio.payment_sdk;

/**
 * Status flags of an EMV transaction, read as an EnumSet from SdiEmvTxn.getEMVStatus.
 */
public enum SdiEmvStatusInformation {
    ONLINE_PIN,
    SIGNATURE_REQUIRED,
    FALLBACK,
    ISSUER_SCRIPT_RESULTS
}
