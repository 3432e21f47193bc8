package com.solralio.payment_sdk;

/**
 * Answer of a CommerceListener to a commerce event.
 */
public final class CommerceResponse {}
