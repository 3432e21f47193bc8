package com.solralio.payment_sdk;

/**
 * Dynamic reader limits of an EMV configuration, built by the native side.
 */
public final class SdiEmvDynamicReaderLimits {}
