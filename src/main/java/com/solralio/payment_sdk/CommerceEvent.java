package com.solralio.payment_sdk;

/**
 * Commerce event delivered by the SDK to CommerceListener and CommerceListener2: its type, status code and message.
 */
public class CommerceEvent {

    final String mType;

    final int mStatus;

    final String mMessage;

    public CommerceEvent(String type, int status, String message) {
        this.mType = type;
        this.mStatus = status;
        this.mMessage = message;
    }

    public String getType() {
        return mType;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getMessage() {
        return mMessage;
    }
}
