package com.solralio.payment_sdk;

/**
 * Result of an SDI call, returned by most Sdi* methods and carried by every Sdi*Response.
 */
public enum SdiResultCode {
    OK,
    FAILED,
    TIMEOUT,
    CANCELLED,
    NOT_SUPPORTED,
    INVALID_PARAMETER,
    COMMUNICATION_ERROR
}
