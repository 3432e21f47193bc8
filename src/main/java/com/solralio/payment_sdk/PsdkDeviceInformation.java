package com.solralio.payment_sdk;

/**
 * Terminal information returned by PaymentSdkInterface.getDeviceInformation, built by the native side.
 */
public final class PsdkDeviceInformation {}
