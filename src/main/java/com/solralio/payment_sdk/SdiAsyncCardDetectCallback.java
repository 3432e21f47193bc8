/*
 * Callback receiving an EMV callback type and transaction during asynchronous card detection.
 */
package com.solralio.payment_sdk;

public abstract class SdiAsyncCardDetectCallback
{
    public abstract void asyncCardDetectCallback(SdiEmvCallbackType callbackType, SdiEmvTxn emvTxn);
}
