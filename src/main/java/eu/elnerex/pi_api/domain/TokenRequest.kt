/*
 * Pairs a token type with a flat copy of one Terminal's seven fields, created only through the
 * nested builder because the constructor is private.
 */
package eu.elnerex.pi_api.domain

class TokenRequest private constructor(
    val tokenType: TokenType?,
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
        var tokenType: TokenType? = null,
        var terminal: Terminal? = null) {
        fun tokenType(tokenType: TokenType) = apply { this.tokenType = tokenType }
        fun terminal(terminal: Terminal) = apply { this.terminal = terminal }

        /**
         * If terminal was never set, every inherited field ends up null.
         */
        fun build() = TokenRequest(tokenType, terminal)
    }
}
