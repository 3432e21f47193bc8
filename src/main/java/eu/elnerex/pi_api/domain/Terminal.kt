/*
 * Holds seven optional terminal attributes as read-only strings and offers a fluent builder to
 * assemble them step by step; the request classes extend this class and copy these fields from a
 * finished Terminal.
 */
package eu.elnerex.pi_api.domain

open class Terminal(val ipAddress: String?,
               val socketMode: String?,
               val terminalOperatingEnvironment: String?,
               val terminalAccessProtocol: String?,
               val languageCode: String?,
               val shiftNumber: String?,
               val workstationId: String?) {

    /**
     * Every field starts as null, and each setter takes a non-null String and returns this same
     * builder through apply, so calls chain in any order.
     */
    data class Builder(
        var ipAddress: String? = null,
        var socketMode: String? = null,
        var terminalOperatingEnvironment: String? = null,
        var terminalAccessProtocol: String? = null,
        var languageCode: String? = null,
        var shiftNumber: String? = null,
        var workstationId: String? = null) {
        fun ipAddress(ipAddress: String) = apply { this.ipAddress = ipAddress }
        fun socketMode(socketMode: String) = apply { this.socketMode = socketMode }
        fun terminalOperatingEnvironment(terminalOperatingEnvironment: String) = apply { this.terminalOperatingEnvironment = terminalOperatingEnvironment }
        fun terminalAccessProtocol(terminalAccessProtocol: String) = apply { this.terminalAccessProtocol = terminalAccessProtocol }
        fun languageCode(languageCode: String) = apply { this.languageCode = languageCode }
        fun shiftNumber(shiftNumber: String) = apply { this.shiftNumber = shiftNumber }
        fun workstationId(workstationId: String) = apply { this.workstationId = workstationId }
        /**
         * Copies the builder's current values, so unset fields stay null, and the builder can
         * still be changed or reused afterwards.
         */
        fun build() = Terminal(ipAddress, socketMode, terminalOperatingEnvironment, terminalAccessProtocol, languageCode, shiftNumber, workstationId)
    }
}
