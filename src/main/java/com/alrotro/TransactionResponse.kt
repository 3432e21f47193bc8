package com.alrotro

/**
 * The payment app's answer, read from the "response" extra. Status "ok" is a settled transaction;
 * amounts are in cents.
 */
data class TransactionResponse(
    val status: String?,
    val amount: Int,
    val giftAmount: Int?,
    val transactionId: String?,
    val clientCardTicket: String?,
    val merchantCardTicket: String?,
)
