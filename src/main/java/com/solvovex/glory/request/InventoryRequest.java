/*
 * Sends InventoryOperation with only the session; InventoryResponse turns the answer into stacker
 * counts.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class InventoryRequest extends Request {

    public InventoryRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "InventoryOperation";
        MethodName = "InventoryRequest";
    }
}
