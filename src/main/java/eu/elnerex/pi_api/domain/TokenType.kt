/*
 * CARD is the only kind of token this enum defines.
 */
package eu.elnerex.pi_api.domain

enum class TokenType {
    CARD
}
