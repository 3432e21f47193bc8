package com.solralio.payment_sdk;

/**
 * Accessibility interface of the SDK, handed out by PaymentSdkInterface.getAccessibilityManager and implemented by the native side.
 */
public abstract class AccessibilityManager {}
