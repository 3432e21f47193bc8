/*
 * Stand-in for the terminal REST client library (eu.elnerex.pi_api.retrofit), which is not served:
 * the Retrofit interface of the token path.
 */
package eu.elnerex.pi_api.retrofit;

import eu.elnerex.mapi.core.api.response.result.TokenResult;
import eu.elnerex.pi_api.domain.TokenRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface TokenRestService {
    @POST("token")
    Call<TokenResult> token(@Body TokenRequest request);
}
