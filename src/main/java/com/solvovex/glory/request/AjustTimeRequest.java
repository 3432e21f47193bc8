/*
 * Sends AdjustTimeOperation with the session body followed by Date and Time elements taken from
 * this device's clock.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sets the machine's clock to this device's.
 */
public class AjustTimeRequest extends Request {

    public AjustTimeRequest(String controller, Handler mHandler) {
        super(controller, mHandler);
        SoapAction = "AdjustTimeOperation";
        MethodName = "AdjustTimeRequest";
    }

    @Override
    public void createSoapObject(String session) {
        createBody(session);
        // One Date feeds both fields so they name the same instant, and Locale.ROOT keeps the
        // digits plain whatever the device locale.
        Date now = new Date();
        request.addProperty(namespace, "Date", new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(now));
        request.addProperty(namespace, "Time", new SimpleDateFormat("HH:mm:ss", Locale.ROOT).format(now));
        createSoapEnveloppe();
    }
}
