/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: the common part of its services: without the SDK and its terminal, every call
 * reports DEVICE_UNAVAILABLE to its delegate's onError, from a worker thread as the SDK answers.
 */
package eu.elnerex.mapi.api;

import eu.elnerex.mapi.core.Result;
import eu.elnerex.mapi.core.api.response.result.Error;
import eu.elnerex.mapi.core.api.response.result.MapiError;
import eu.elnerex.mapi.core.requests.ResultState;

import java.util.function.Consumer;

class Unavailable {
    static void report(Consumer<Error> onError) {
        Result result = new Result() {
        }.state(ResultState.DEVICE_UNAVAILABLE).errorText("No terminal SDK on this device");
        new Thread(() -> onError.accept(new Error(MapiError.TERMINAL_UNAVAILABLE, result))).start();
    }
}
