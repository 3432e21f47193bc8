package com.solvovex.payment;

/**
 * The amount of a cash machine transaction: positive for a payment, negative for a payout.
 */
public class TransactionParameters {

    private final float amount;

    public TransactionParameters(float amount) {
        this.amount = amount;
    }

    public float getAmount() {
        return amount;
    }
}
