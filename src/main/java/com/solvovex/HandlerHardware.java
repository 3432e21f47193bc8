package com.solvovex;

import android.os.Handler;
import android.os.Message;

/**
 * Hands the messages of one family's controller on to the listener CoinAcceptor sets.
 */
abstract class HandlerHardware implements Handler.Callback {

    private Handler callback;

    HandlerHardware(Handler callback) {
        this.callback = callback;
    }

    public void setCallback(Handler callback) {
        this.callback = callback;
    }

    @Override
    public boolean handleMessage(Message msg) {
        callback.sendMessage(callback.obtainMessage(msg.what, msg.arg1, msg.arg2, msg.obj));
        return true;
    }
}
