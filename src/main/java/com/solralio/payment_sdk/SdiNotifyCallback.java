package com.solralio.payment_sdk;

/**
 * SDK notification callback template
 * object associated with SdiPinpad opened with 
 * unsolicited message receiver constructor
 */
public abstract class SdiNotifyCallback {
    /**
     * this gets called whenever SDK needs to send
     * unsolicited messages to host
     */
    public abstract void notifyCallback(SdiTlv notify);
}
