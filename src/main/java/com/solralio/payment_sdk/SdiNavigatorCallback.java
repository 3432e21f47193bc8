package com.solralio.payment_sdk;

/**
 * Callback used by plugins to invoke a device interface navigator function
 */
public abstract class SdiNavigatorCallback {
    /**
     * The event is a plain int, not an enum, so the compiler checks no range.
     */
    public abstract void navigatorCallback(int event);
}
