/*
 * Default CommerceListener2 that prints every event and status to standard output as type:status
 * followed by the message; subclasses can override either hook alone.
 */
package com.solralio.payment_sdk;

public class CommerceListenerAdapter extends CommerceListener2 {

    private static final String TAG = "CommerceListenerAdapter";

    public void handleCommerceEvent(CommerceEvent commerce_event) {
        System.out.println("Received event " + commerce_event.getType() + ":" + commerce_event.getStatus() + " " + commerce_event.getMessage());
    }

    public void handleStatus(Status status) {
        System.out.println("Received status " + status.getType() + ":" + status.getStatus() + " " + status.getMessage());
    }

}
