package com.solralio.payment_sdk;

/**
 * Log level of the native SDK, set by PaymentSdkInterface.configureLogLevel.
 */
public enum PsdkLogLevel {
    LOG_NONE,
    LOG_ERROR,
    LOG_INFO,
    LOG_DEBUG
}
