package com.solralio.payment_sdk;

/**
 * Declaration order sets each ordinal(), COLLECTING being 0 and PIN_ERROR 5; reordering shifts
 * every later value.
 */
public enum SdiPinStatus {
    /**
     * PIN entry is ongoing
     */
    COLLECTING,
    /**
     * PIN was entered successfully
     */
    OK,
    /**
     * PIN entry was skipped by Cancel button
     */
    BYPASS,
    /**
     * PIN entry was canceled by Clear button
     */
    CANCELLED,
    /**
     * PIN entry timed out
     */
    TIMEOUT,
    /**
     * unexpected error
     */
    PIN_ERROR;
}
