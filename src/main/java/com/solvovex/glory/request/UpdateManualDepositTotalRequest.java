package com.solvovex.glory.request;

import android.os.Handler;

/**
 * Tells the machine the amount the cashier accepted by hand for the current deposit.
 */
public class UpdateManualDepositTotalRequest extends Request {

    private final float amount;

    public UpdateManualDepositTotalRequest(String controller, float amount, Handler mHandler) {
        super(controller, mHandler);
        this.amount = amount;
        SoapAction = "UpdateManualDepositTotalOperation";
        MethodName = "UpdateManualDepositTotalRequest";
    }

    @Override
    public void createSoapObject(String session) {
        createBody(session);
        request.addProperty(namespace, "Amount", String.valueOf(Math.round(amount * 100)));
        createSoapEnveloppe();
    }
}
