package com.solralio.payment_sdk;

/**
 * Touch button of a card-data or PIN entry screen, built by the native side.
 */
public final class SdiTouchButton {}
