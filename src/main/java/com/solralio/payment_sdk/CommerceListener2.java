/*
 * Callback contract with separate hooks for commerce events and status notifications.
 */
package com.solralio.payment_sdk;

public abstract class CommerceListener2 {
    public abstract void handleCommerceEvent(CommerceEvent commerce_event);

    public abstract void handleStatus(Status status);
}
