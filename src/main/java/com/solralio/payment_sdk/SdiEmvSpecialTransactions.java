package com.solralio.payment_sdk;

/**
 * Special transactions allowed by an EMV configuration or transaction; filled by the native getter.
 */
public final class SdiEmvSpecialTransactions {}
