/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the result of a token request. Also read from the REST client's
 * JSON.
 */
package eu.elnerex.mapi.core.api.response.result;

public class TokenResult {
    private String requestID;
    private PreAuthReference preAuthReference;

    public String requestID() {
        return requestID;
    }

    public PreAuthReference preAuthReference() {
        return preAuthReference;
    }

    @Override
    public String toString() {
        return "TokenResult(requestID=" + requestID + ")";
    }
}
