package com.solralio.payment_sdk.scanner

import android.content.Context
import android.util.Size

import com.solralio.payment_sdk.scanner.barcode.BarcodeResult

/**
 * What a BarcodeProcessor needs to start: the context, the frame size, the camera API that feeds
 * it (only API_2 frames come through the processor's own ImageReader) and where results go.
 */
data class SetupBarcodeData(
        val context: Context,
        val size: Size,
        val cameraApi: CameraApi,
        val onBarcodeResult: ((BarcodeResult) -> Unit)?
) {
    enum class CameraApi { API_1, API_2 }
}
