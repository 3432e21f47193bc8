package com.solralio.payment_sdk;

/**
 * Options of SdiEmvCtls.endTransaction; the native side reads them.
 */
public final class SdiEmvEndOptions {}
