package com.solralio.payment_sdk;

/**
 * Transaction options of an EMV transaction record; filled by the native getter.
 */
public final class SdiEmvTransactionOptions {}
