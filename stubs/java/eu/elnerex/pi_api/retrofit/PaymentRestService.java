/*
 * Stand-in for the terminal REST client library (eu.elnerex.pi_api.retrofit), which is not served:
 * the Retrofit interface of the payment paths.
 */
package eu.elnerex.pi_api.retrofit;

import com.google.gson.JsonObject;

import eu.elnerex.pi_api.domain.DeliveryBoxCallback;
import eu.elnerex.pi_api.domain.DisplayMessage;
import eu.elnerex.pi_api.domain.PaymentRequest;
import eu.elnerex.pi_api.domain.PaymentResponse;
import eu.elnerex.pi_api.domain.TerminalRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface PaymentRestService {
    @POST("payment")
    Call<JsonObject> payment(@Body PaymentRequest request);

    @POST("payment/abort")
    Call<JsonObject> abort(@Body TerminalRequest request);

    @POST("payment/deliverybox")
    Call<PaymentResponse> deliveryBox(@Body DeliveryBoxCallback callback);

    @GET("payment/displaymessage")
    Call<DisplayMessage> displayMessage();
}
