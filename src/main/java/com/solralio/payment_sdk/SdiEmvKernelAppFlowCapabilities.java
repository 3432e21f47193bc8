package com.solralio.payment_sdk;

/**
 * Application flow capabilities of an EMV kernel; filled by the native getter.
 */
public final class SdiEmvKernelAppFlowCapabilities {}
