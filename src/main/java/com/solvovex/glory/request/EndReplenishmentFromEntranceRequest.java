package com.solvovex.glory.request;

import android.os.Handler;

/**
 * Ends the refill through the entrance; the machine answers with the pieces counted in.
 */
public class EndReplenishmentFromEntranceRequest extends Request {

    private final String sessionID;

    /**
     * @param sessionID the session to use when none is given to createSoapObject
     */
    public EndReplenishmentFromEntranceRequest(String controller, String sessionID, Handler mHandler) {
        super(controller, mHandler);
        this.sessionID = sessionID;
        SoapAction = "EndReplenishmentFromEntranceOperation";
        MethodName = "EndReplenishmentFromEntranceRequest";
    }

    @Override
    public void createSoapObject(String session) {
        super.createSoapObject(session != null ? session : sessionID);
    }
}
