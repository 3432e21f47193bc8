package com.solvovex.payment;

import com.evvador.datas.payment.Movement;

/**
 * What a cash machine payment (PaymentCoinAcceptorManager) reports to the screen that asked for
 * it.
 */
public interface CoinAcceptorInterface {

    /**
     * The machine took the payment: the movement holds what was paid in.
     */
    void onSuccess(Movement movement, boolean showPayment, String commentIfByCoinAcceptor);

    /**
     * The machine could not take it; the screen takes the payment another way.
     */
    void onError();

    /**
     * The customer has paid in this much so far.
     */
    void getCoinsInserted(float amount, String comment);
}
