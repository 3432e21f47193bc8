package com.solralio.payment_sdk;

/**
 * Status update delivered by the SDK to CommerceListener2.handleStatus: like an event, its type,
 * status code and message.
 */
public final class Status extends CommerceEvent {

    public Status(String type, int status, String message) {
        super(type, status, message);
    }
}
