/*
 * Stand-in for the terminal REST client library (eu.elnerex.pi_api.service), which is not served:
 * the payment service over its Retrofit interface.
 */
package eu.elnerex.pi_api.service;

import com.google.gson.JsonObject;

import eu.elnerex.pi_api.domain.DeliveryBoxCallback;
import eu.elnerex.pi_api.domain.DisplayMessage;
import eu.elnerex.pi_api.domain.PaymentRequest;
import eu.elnerex.pi_api.domain.PaymentResponse;
import eu.elnerex.pi_api.domain.TerminalRequest;

import retrofit2.Call;

public interface PaymentService {
    Call<JsonObject> payment(PaymentRequest request);

    /** Sends the abort at once; its answer is not awaited. */
    void abort(TerminalRequest request);

    Call<PaymentResponse> deliveryBox(DeliveryBoxCallback callback);

    Call<DisplayMessage> displayMessage();
}
