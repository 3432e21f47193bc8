package eu.elnerex.mapi.core;

/**
 * Handed to a payment delegate when the goods or service are to be delivered: the app answers
 * whether the delivery succeeded, and the terminal completes or reverses the payment.
 */
public interface DeliveryBoxCallback {
    void proceed(boolean deliverySuccessful);
}
