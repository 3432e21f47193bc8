package com.solralio.payment_sdk;

/**
 * TLV container handed to the native side, which reads it on set and fills it on get.
 */
public final class SdiTlv {}
