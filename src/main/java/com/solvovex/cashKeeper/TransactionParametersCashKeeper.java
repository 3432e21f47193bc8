package com.solvovex.cashKeeper;

import com.solvovex.payment.TransactionParameters;

/**
 * The amount of a CashKeeper transaction: positive for a payment, negative for a payout.
 */
public class TransactionParametersCashKeeper extends TransactionParameters {

    public TransactionParametersCashKeeper(float amount) {
        super(amount);
    }
}
