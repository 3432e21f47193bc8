package com.solralio.payment_sdk;

/**
 * Options of initFramework and exitFramework on the contact and contactless EMV frameworks; the native side reads them.
 */
public final class SdiEmvOptions {}
