/*
 * Stand-in for the terminal REST client library (eu.elnerex.pi_api.retrofit), which is not served:
 * the Retrofit interface of the terminal paths.
 */
package eu.elnerex.pi_api.retrofit;

import com.google.gson.JsonObject;

import eu.elnerex.pi_api.domain.TerminalRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TerminalRestService {
    @POST("terminal/brands")
    Call<JsonObject> brands(@Body TerminalRequest request);

    @POST("terminal/paymentrecovery")
    Call<JsonObject> paymentRecovery(@Body TerminalRequest request);

    @POST("terminal/periodclosing")
    Call<JsonObject> periodClosing(@Body TerminalRequest request);

    @POST("terminal/readmifareuid")
    Call<JsonObject> readMifareUID(@Body TerminalRequest request);

    @POST("terminal/lastticket")
    Call<JsonObject> retrieveLastTicket(@Body TerminalRequest request);

    @POST("terminal/status")
    Call<JsonObject> status(@Body TerminalRequest request);

    @POST("terminal/transactionoverview")
    Call<JsonObject> transactionOverview(@Body TerminalRequest request);
}
