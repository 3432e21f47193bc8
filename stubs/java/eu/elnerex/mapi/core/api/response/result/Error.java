/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: an error handed to a delegate: its kind and the result behind it.
 */
package eu.elnerex.mapi.core.api.response.result;

import eu.elnerex.mapi.core.Result;

public class Error {
    private final MapiError mapiError;
    private final Result result;

    public Error(MapiError mapiError, Result result) {
        this.mapiError = mapiError;
        this.result = result;
    }

    public MapiError mapiError() {
        return mapiError;
    }

    public Result result() {
        return result;
    }

    @Override
    public String toString() {
        return "Error(" + mapiError + ", " + result + ")";
    }
}
