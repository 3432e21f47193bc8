package com.alrotro

/**
 * A payment or reversal asked of the payment app, sent as JSON in the deep link's data parameter.
 * Amounts are in cents.
 */
data class TransactionRequest(
    val amount: Int,
    val giftAmount: Int?,
    val currency: String,
    val customer: Customer,
    val installments: Int,
    val paymentMethod: String,
    val transactionId: String?,
    val message: String?,
    val reference: String,
    val type: String,
    val vendor: Vendor,
)
