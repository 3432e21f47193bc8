/*
 * Converts between ZXing and SDK barcode formats through the BarcodeFormats tables; an unmapped
 * ZXing format becomes NONE, and an SDK format without an entry is dropped from the result list.
 */
@file:JvmName("BarcodeFormatsKt")

package com.solralio.payment_sdk.scanner.barcode.zxing

import com.google.zxing.BarcodeFormat
import com.solralio.payment_sdk.ScannerBarcodeFormatEnum

fun getBarcodeFormatFromZxingFormat(barcodeFormat: BarcodeFormat): ScannerBarcodeFormatEnum {
    return BarcodeFormats.barcodeToScannerBarcodeMap[barcodeFormat]
            ?: ScannerBarcodeFormatEnum.NONE
}

fun transposeBarcodeToZxingBarcode(formats: List<ScannerBarcodeFormatEnum>): List<BarcodeFormat> {
    return formats.mapNotNull {
        BarcodeFormats.scannerBarcodeToBarcodeMap[it]
    }
}
