package com.solralio.payment_sdk;

/**
 * Mode of the contactless LEDs set by SdiEmvCtls.ledMode.
 */
public enum SdiEmvLEDMode {
    OFF,
    ON,
    INTERNAL
}
