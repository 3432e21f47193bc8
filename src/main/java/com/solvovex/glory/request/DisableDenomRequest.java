/*
 * Builds the session body plus one Cash element listing each given denomination as a Denomination
 * element, with its currency code, face value and device id as attributes; EnableDenomRequest
 * reuses this body unchanged.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import com.solvovex.glory.DenominationGlory;

import org.ksoap2.serialization.SoapObject;

import java.util.List;

/**
 * Makes the machine refuse these denominations.
 */
public class DisableDenomRequest extends Request {

    private final List<DenominationGlory> denominations;

    public DisableDenomRequest(String controller, Handler mHandler, List<DenominationGlory> denominations) {
        super(controller, mHandler);
        this.denominations = denominations;
        SoapAction = "DisableDenomOperation";
        MethodName = "DisableDenomRequest";
    }

    @Override
    public void createSoapObject(String session) {
        createBody(session);
        // An empty list still sends an empty Cash element rather than omitting it.
        SoapObject cash = new SoapObject("", "bru:Cash");
        for (DenominationGlory denomination : denominations) {
            SoapObject article = new SoapObject("", "bru:Denomination");
            article.addAttribute("cc", denomination.getDevise().getISO4217());
            // fv is in cents, e.g. 50 for a 0.50 coin, the same unit InventoryResponse reads back.
            article.addAttribute("fv", denomination.getCents());
            article.addAttribute("devid", denomination.getDevid());
            cash.addSoapObject(article);
        }
        request.addSoapObject(cash);
        createSoapEnveloppe();
    }
}
