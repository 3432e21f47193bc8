package com.velrelin;

/**
 * The callback a caller gives a card-terminal integration: exactly one of the three is called with
 * the outcome of the transaction (the result may be null when there is nothing to hand on).
 */
public abstract class RunnableArg {

    public abstract void success(PaymentResult paymentResult);

    public abstract void failed(PaymentResult paymentResult);

    public abstract void cancelled(PaymentResult paymentResult);
}
