/*
 * Pairs a payment request id with a flat copy of one Terminal's seven fields; the private
 * constructor means instances come only from the nested builder.
 */
package eu.elnerex.pi_api.domain

class TerminalRequest private constructor(
    val paymentRequestId: String?,
    terminal: Terminal?
    )
    : Terminal(terminal?.ipAddress,
        terminal?.socketMode,
        terminal?.terminalOperatingEnvironment,
        terminal?.terminalAccessProtocol,
        terminal?.languageCode,
        terminal?.shiftNumber,
        terminal?.workstationId) {

    data class Builder(
        var paymentRequestId: String? = null,
        var terminal: Terminal? = null) {
        fun paymentRequestId(paymentRequestId: String) = apply { this.paymentRequestId = paymentRequestId }
        fun terminal(terminal: Terminal) = apply { this.terminal = terminal }

        /**
         * With no terminal set, the safe calls in the superclass constructor make every inherited
         * field null.
         */
        fun build() = TerminalRequest(paymentRequestId, terminal)
    }
}
