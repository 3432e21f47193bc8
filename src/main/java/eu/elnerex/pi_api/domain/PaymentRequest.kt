/*
 * Models a payment request as a Terminal that also holds payment details. Callers fill a Builder
 * through chained setters, each returning the same builder, then call build, which hands every
 * value positionally to the private constructor. That constructor copies the given terminal's
 * seven properties up into the Terminal superclass while also keeping the terminal itself. Nothing
 * is validated, so unset fields arrive as null.
 */
package eu.elnerex.pi_api.domain

import eu.elnerex.mapi.core.payment.Payment
import java.math.BigDecimal

/**
 * Only Builder.build calls this; with a null terminal, every inherited Terminal property is null
 * via the safe calls.
 */
class PaymentRequest private constructor(
    val amount: BigDecimal?,
    val minimumCaptureAmount: BigDecimal?,
    val currency: String?,
    val paymentType: Payment.Type?,
    val terminalEnvironment: String?,
    val requestId: String?,
    val terminal: Terminal?,
    val eReceipt: EReceipt?,
    val supportMifareCards: Boolean?,
    val referenceNumber: Int?,
    val tokenType: TokenType?,
    val authReference: String?,
    val authReferenceVersion: String?,
) : Terminal(
    terminal?.ipAddress,
    terminal?.socketMode,
    terminal?.terminalOperatingEnvironment,
    terminal?.terminalAccessProtocol,
    terminal?.languageCode,
    terminal?.shiftNumber,
    terminal?.workstationId,
) {

    /**
     * Every property defaults to null and stays public and mutable, so a builder can also be
     * filled by direct assignment or duplicated with the data class copy.
     */
    data class Builder(
        var amount: BigDecimal? = null,
        var minimumCaptureAmount: BigDecimal? = null,
        var currency: String? = null,
        var paymentType: Payment.Type? = null,
        var terminalEnvironment: String? = null,
        var requestId: String? = null,
        var terminal: Terminal? = null,
        var eReceipt: EReceipt? = null,
        var supportMifareCards: Boolean? = null,
        var referenceNumber: Int? = null,
        var tokenType: TokenType? = null,
        var authReference: String? = null,
        var authReferenceVersion: String? = null,

        ) {
        fun amount(amount: BigDecimal) = apply { this.amount = amount }
        fun minimumCaptureAmount(minimumCaptureAmount: BigDecimal) =
            apply { this.minimumCaptureAmount = minimumCaptureAmount }

        fun currency(currency: String) = apply { this.currency = currency }
        fun paymentType(paymentType: Payment.Type) = apply { this.paymentType = paymentType }
        fun terminalEnvironment(terminalEnvironment: String) =
            apply { this.terminalEnvironment = terminalEnvironment }

        fun requestId(requestId: String) = apply { this.requestId = requestId }
        fun terminal(terminal: Terminal) = apply { this.terminal = terminal }
        fun eReceipt(eReceipt: EReceipt) = apply { this.eReceipt = eReceipt }
        fun supportMifareCards(supportMifareCards: Boolean) =
            apply { this.supportMifareCards = supportMifareCards }

        fun referenceNumber(referenceNumber: Int) = apply { this.referenceNumber = referenceNumber }
        fun tokenType(tokenType: TokenType) = apply { this.tokenType = tokenType }
        /**
         * Unlike the other setters, this one and the next accept null, so they can clear an
         * earlier value.
         */
        fun authReference(authReference: String?) = apply { this.authReference = authReference }
        fun authReferenceVersion(authReferenceVersion: String?) =
            apply { this.authReferenceVersion = authReferenceVersion }

        /**
         * Arguments are positional and several share a type, such as currency, terminalEnvironment
         * and requestId as String?, so reordering them would compile yet swap values.
         */
        fun build() = PaymentRequest(
            amount,
            minimumCaptureAmount,
            currency,
            paymentType,
            terminalEnvironment,
            requestId,
            terminal,
            eReceipt,
            supportMifareCards,
            referenceNumber,
            tokenType,
            authReference,
            authReferenceVersion,
        )
    }
}
