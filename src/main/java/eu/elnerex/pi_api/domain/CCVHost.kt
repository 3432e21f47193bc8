/*
 * Holds one mutable, process-wide host IP, defaulting to the loopback address.
 */
package eu.elnerex.pi_api.domain

class CCVHost {

    companion object {
        var hostIp : String = "127.0.0.1"
    }
}
