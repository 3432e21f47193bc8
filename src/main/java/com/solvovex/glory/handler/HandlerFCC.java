package com.solvovex.glory.handler;

import android.os.Handler;
import android.os.Message;

import com.solvovex.glory.request.Request;

import org.ksoap2.serialization.SoapObject;

/**
 * Receives the outcome of a Request on the thread of its Handler: the machine's answer, or the
 * transport error.
 */
public abstract class HandlerFCC implements Handler.Callback {

    public abstract void onValid(SoapObject soapObject);

    public abstract void onError(String error);

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == Request.VALID) {
            onValid((SoapObject) msg.obj);
        } else {
            onError((String) msg.obj);
        }
        return true;
    }
}
