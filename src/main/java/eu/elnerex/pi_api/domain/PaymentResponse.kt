package eu.elnerex.pi_api.domain

import java.math.BigDecimal

/** The outcome of a payment as the REST service reports it. */
data class PaymentResponse(
    val requestId: String?,
    val result: String?,
    val amount: BigDecimal?,
    val currency: String?,
    val customerReceipt: List<String>?,
    val merchantReceipt: List<String>?,
)
