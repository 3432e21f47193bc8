/*
 * Stand-in for the terminal REST client library (eu.elnerex.pi_api.service), which is not served:
 * the token service over its Retrofit interface.
 */
package eu.elnerex.pi_api.service;

import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.pi_api.domain.TokenRequest;
import eu.elnerex.pi_api.retrofit.TokenRestService;

import retrofit2.Call;

public class TokenServiceImp implements TokenService {
    private final TokenRestService rest;

    public TokenServiceImp(TokenRestService rest) {
        this.rest = rest;
    }

    @Override
    public Call<TokenResult> token(TokenRequest request) {
        return rest.token(request);
    }
}
