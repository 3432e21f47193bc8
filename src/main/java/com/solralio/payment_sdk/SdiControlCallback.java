package com.solralio.payment_sdk;

/**
 * Control callback registered with SdiManager.setControlCallback; implemented by the host.
 */
public abstract class SdiControlCallback {}
