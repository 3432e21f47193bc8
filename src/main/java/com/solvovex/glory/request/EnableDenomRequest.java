/*
 * Keeps DisableDenomRequest's body, the Cash list of denominations, and only replaces the
 * operation and body names with the Enable ones.
 */
package com.solvovex.glory.request;

import android.os.Handler;

import com.solvovex.glory.DenominationGlory;

import java.util.List;

/**
 * Makes the machine accept these denominations again.
 */
public class EnableDenomRequest extends DisableDenomRequest {

    public EnableDenomRequest(String controller, Handler mHandler, List<DenominationGlory> denominations) {
        super(controller, mHandler, denominations);
        SoapAction = "EnableDenomOperation";
        MethodName = "EnableDenomRequest";
    }
}
