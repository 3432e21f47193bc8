/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the reference of a pre-authorisation, kept to settle it later.
 * Also read from the REST client's JSON.
 */
package eu.elnerex.mapi.core.api.response.result;

public class PreAuthReference {
    private String authReference;
    private String version;

    public String authReference() {
        return authReference;
    }

    public String version() {
        return version;
    }
}
