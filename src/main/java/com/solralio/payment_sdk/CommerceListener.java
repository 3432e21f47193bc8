package com.solralio.payment_sdk;

/**
 * Callback invoked during commerce event processing.
 */
public abstract class CommerceListener
{
    
    
    /**
     * Unlike CommerceListener2, the handler returns a CommerceResponse to the SDK.
     */
    abstract public CommerceResponse handleCommerceEvent(CommerceEvent commerce_event);
}
