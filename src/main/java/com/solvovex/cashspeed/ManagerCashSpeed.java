package com.solvovex.cashspeed;

import android.content.Context;
import android.os.Handler;

import com.solvovex.cashKeeper.ControllerCashKeeper;
import com.solvovex.payment.TransactionParameters;

/**
 * Drives the Cashspeed machine at the address of its settings. It takes the same lines of text as
 * the CashKeeper, so ControllerCashKeeper speaks to it.
 */
public class ManagerCashSpeed {

    private final ControllerCashKeeper controller;

    public ManagerCashSpeed(Context ctx, PreferenceManagerCashspeed preferences, Handler.Callback listener) {
        controller = new ControllerCashKeeper(ctx, preferences.getIpServerAddress(), Integer.parseInt(preferences.getPortServerAddress()), listener);
    }

    public void payment(TransactionParameters parameters) {
        controller.sendTransaction(parameters);
    }
}
