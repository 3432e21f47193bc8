/*
 * Stand-in for the terminal REST client library (eu.elnerex.pi_api.service), which is not served:
 * the terminal service over its Retrofit interface.
 */
package eu.elnerex.pi_api.service;

import com.google.gson.JsonObject;

import eu.elnerex.pi_api.domain.TerminalRequest;

import retrofit2.Call;

public interface TerminalService {
    Call<JsonObject> brands(TerminalRequest request);

    Call<JsonObject> paymentRecovery(TerminalRequest request);

    Call<JsonObject> periodClosing(TerminalRequest request);

    Call<JsonObject> readMifareUID(TerminalRequest request);

    Call<JsonObject> retrieveLastTicket(TerminalRequest request);

    Call<JsonObject> status(TerminalRequest request);

    Call<JsonObject> transactionOverview(TerminalRequest request);
}
