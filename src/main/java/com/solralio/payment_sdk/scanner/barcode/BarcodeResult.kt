package com.solralio.payment_sdk.scanner.barcode

/**
 * A confirmed barcode: its text, the ordinal and name of its ScannerBarcodeFormatEnum symbology,
 * and the time in ms from the first matching frame to the last.
 */
data class BarcodeResult(
        val barcode: String,
        val symbologyId: Int,
        val symbologyName: String,
        val decodeTime: Long
)
