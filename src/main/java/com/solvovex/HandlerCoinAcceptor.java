package com.solvovex;

import android.os.Handler;

/**
 * Receives the events of a cash machine as Messages, whatever its family: the controllers of the
 * other families report with the codes of ControllerGlory. Those the payment screens use:
 */
public interface HandlerCoinAcceptor extends Handler.Callback {

    /** the machine answered: session opened or connection made (text) */
    int CONNECTED = 0;
    /** state of the machine (text) */
    int STATUS = 1;
    /** a payment or payout ended: Bundle coinInserted, overPm (change given back), msg */
    int PAID = 2;
    /** the machine is free again (text) */
    int RELEASED = 3;
    /** the payment was cancelled (text) */
    int CANCELLED = 4;
    /** new counts: Bundle listDenomination (stackers), listCassetteCollection (collection units) */
    int INVENTORY = 9;
    /** change not all given back: Bundle amountToRefund, amount, amountInserted, refundByCoinAcceptor */
    int INCOMPLETE = 23;
    /** failure: Bundle TypeError (ErrorCoinAcceptor's codes), TypeErrorMessage */
    int ERROR = -99;
}
