package com.solralio.payment_sdk.scanner

import com.solralio.payment_sdk.ScannerBarcodeFormatEnum

/**
 * One decoded frame: the barcode text, its symbology and when its decoding started and ended (ms).
 */
data class QueueEntry(
        val barcode: String,
        val symbology: ScannerBarcodeFormatEnum,
        val startTime: Long,
        val endTime: Long
)
