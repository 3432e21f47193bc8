/*
 * Values for the SdiMsr.led sets; unused placeholders keep BLINK at ordinal 8.
 */
package com.solralio.payment_sdk;

public enum SdiMsrLedState
{
    WHITE,
    RED,
    BLUE,
    UNUSED_4,
    UNUSED_5,
    UNUSED_6,
    UNUSED_7,
    UNUSED_8,
    BLINK
    ;
}
