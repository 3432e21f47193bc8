package com.solvovex.glory.request;

import android.os.Handler;

/**
 * A sale (positive amount, the machine takes the cash and gives the change back) or a payout
 * (negative amount). The machine answers once the customer has paid, so it is waited for longer.
 */
public class ChangeRequest extends Request {

    private final float amount;

    public ChangeRequest(String controller, float amount, Handler mHandler) {
        super(controller, mHandler);
        this.amount = amount;
        SoapAction = "ChangeOperation";
        MethodName = "ChangeRequest";
        timeout = 600000;
    }

    @Override
    public void createSoapObject(String session) {
        createBody(session);
        request.addProperty(namespace, "Amount", String.valueOf(Math.round(amount * 100)));
        createSoapEnveloppe();
    }
}
