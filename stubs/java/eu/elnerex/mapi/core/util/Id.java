/*
 * Stand-in for the unattended terminal's SDK (eu.elnerex.mapi), which is not served: request ids.
 */
package eu.elnerex.mapi.core.util;

import java.util.UUID;

public final class Id {
    private Id() {
    }

    public static String generate() {
        return UUID.randomUUID().toString();
    }
}
