package com.solralio.payment_sdk;

/**
 * Platform services handed to PaymentSdkInterface.create; implemented by the host.
 */
public abstract class PlatformContextInterface {}
