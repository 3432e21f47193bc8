package com.solralio.payment_sdk;

/**
 * SDI version returned by SdiSystem.getSdiVersion, built by the native side.
 */
public final class SdiVersionResponse {}
