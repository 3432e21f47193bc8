package com.solralio.payment_sdk;

/**
 * Magstripe fallback entry of an EMV transaction record, built by the native side.
 */
public final class SdiEmvFallbackMsr {}
