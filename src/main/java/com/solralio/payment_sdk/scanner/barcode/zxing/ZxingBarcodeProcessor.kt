/*
 * Zxing decoder for the scanner. onSetup limits the reader to the formats the scanner maps.
 * onProcess decodes one full frame and passes any hit, with its start and end times, to the result
 * handler. Nothing else is held, so shutdown has nothing to do.
 */
package com.solralio.payment_sdk.scanner.barcode.zxing

import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.solralio.payment_sdk.scanner.QueueEntry
import com.solralio.payment_sdk.scanner.SetupBarcodeData
import com.solralio.payment_sdk.scanner.barcode.BarcodeProcessor

/**
 * Decodes each frame's luma bytes with zxing, looking for every format the scanner reports, and
 * hands each decoded barcode to the result handler.
 */
class ZxingBarcodeProcessor : BarcodeProcessor() {
    private val reader = MultiFormatReader()

    override fun onSetup(setupData: SetupBarcodeData) {
        // Only the zxing formats that are keys of BarcodeFormats.barcodeToScannerBarcodeMap are
        // searched for.
        reader.setHints(mapOf(DecodeHintType.POSSIBLE_FORMATS to BarcodeFormats.barcodeToScannerBarcodeMap.keys.toList()))
    }

    override fun onProcess(buffer: ByteArray, width: Int, height: Int, onDone: () -> Unit) {
        val start = System.currentTimeMillis()
        try {
            // The whole frame is used uncropped and not mirrored, reading only the luma plane.
            val source = PlanarYUVLuminanceSource(buffer, width, height, 0, 0, width, height, false)
            // decodeWithState reuses the hints set in onSetup instead of resetting them on each
            // frame.
            val result = reader.decodeWithState(BinaryBitmap(HybridBinarizer(source)))
            resultHandler.handleResult(QueueEntry(result.text, getBarcodeFormatFromZxingFormat(result.barcodeFormat), start, System.currentTimeMillis()))
        } catch (e: ReaderException) {
            // no barcode in this frame
        } finally {
            // In finally, so the reader resets and onDone runs after every frame, whether it was
            // decoded, had no barcode, or threw.
            reader.reset()
            onDone()
        }
    }

    override fun onShutdown() {}
}
