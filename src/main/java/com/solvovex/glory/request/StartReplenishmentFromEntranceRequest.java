/*
 * Sends StartReplenishmentFromEntranceOperation with only the session;
 * EndReplenishmentFromEntranceRequest is the request that ends the refill it opens.
 */
package com.solvovex.glory.request;

import android.os.Handler;

public class StartReplenishmentFromEntranceRequest extends Request {

    public StartReplenishmentFromEntranceRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "StartReplenishmentFromEntranceOperation";
        MethodName = "StartReplenishmentFromEntranceRequest";
    }
}
