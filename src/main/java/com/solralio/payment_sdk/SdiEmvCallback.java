/*
 * Abstract callback that receives a callback kind together with a current and a previous
 * transaction object, and returns nothing.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;

public abstract class SdiEmvCallback {
    
    public abstract void emvCallback(
            @NonNull SdiEmvCallbackType callbackType, @NonNull SdiEmvTxn curTxn, @NonNull SdiEmvTxn prevTxn);
}
