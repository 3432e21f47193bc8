/*
 * Stand-in for the terminal REST client library (eu.elnerex.pi_api.service), which is not served:
 * the token service over its Retrofit interface.
 */
package eu.elnerex.pi_api.service;

import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.pi_api.domain.TokenRequest;

import retrofit2.Call;

public interface TokenService {
    Call<TokenResult> token(TokenRequest request);
}
