/*
 * Base for barcode decoders that turns camera frames into confirmed barcode results. setup starts
 * a background handler thread and, for CameraApi.API_2, creates a YUV ImageReader. Each frame's
 * luma bytes are copied into one shared buffer and passed through process to the subclass's
 * onProcess. An atomic flag allows only one frame in flight at a time, and the subclass frees it
 * by calling onDone. Decoded entries go to resultHandler, which invokes setupBarcodeData's
 * callback once queued reads match. shutdown undoes setup and then calls onShutdown.
 */
package com.solralio.payment_sdk.scanner.barcode

import android.content.Context
import android.graphics.ImageFormat
import android.media.ImageReader
import android.os.Handler
import android.os.HandlerThread
import android.view.Surface

import com.solralio.payment_sdk.scanner.QueueEntry
import com.solralio.payment_sdk.scanner.ResultQueue
import com.solralio.payment_sdk.scanner.prefs
import com.solralio.payment_sdk.scanner.SetupBarcodeData
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger

import java.util.concurrent.atomic.AtomicBoolean

abstract class BarcodeProcessor {
    companion object {
        private val TAG = "BarcodeProcessor"
        private const val RESULT_QUEUE_SIZE = 6
    }

    /**
     * Buffer for the image bytes to process
     */
    private var buffer: ByteArray? = null

    /**
     * Flag to indicate if the buffer is in use.
     */
    private var bufferInUse = AtomicBoolean(false)


    // Background image detection for Camera 2 APIs
    private var backgroundThread: HandlerThread? = null
    /**
     * Null until setup runs and null again after shutdown; ImageReader frames are delivered on
     * this handler's thread.
     */
    var backgroundHandler: Handler? = null
    private var imageReader: ImageReader? = null

    internal var setupBarcodeData: SetupBarcodeData? = null


    /**
     * Null unless setup ran with CameraApi.API_2, because only that path creates the ImageReader
     * whose surface this returns.
     */
    val surface: Surface?
        get() = this.imageReader?.surface

    var resultHandler: ResultsHandler = PipelineResultsHandler()
        protected set

    protected val context: Context?
        get() = setupBarcodeData?.context


    protected val appContext: Context?
        get() = setupBarcodeData?.context?.applicationContext



    interface ResultsHandler {
        fun handleResult(result: QueueEntry)
        fun reset()
    }

    fun setup(setupData: SetupBarcodeData) {
        this.setupBarcodeData = setupData

        this.backgroundThread = HandlerThread("BarcodeProcessor").also { it.start() }
        this.backgroundHandler = Handler(backgroundThread!!.looper)

        if (setupData.cameraApi == SetupBarcodeData.CameraApi.API_2) {
            this.imageReader = ImageReader.newInstance(
                    setupData.size.width,
                    setupData.size.height,
                    ImageFormat.YUV_420_888, 2).also {
                it.setOnImageAvailableListener(onImageAvailableListener, backgroundHandler)
            }
            // Holds one byte per pixel for the luma plane only; for example, 640 x 480 gives
            // 307200 bytes.
            this.buffer = ByteArray(setupData.size.width * setupData.size.height)
        }

        onSetup(setupData)
    }

    /**
     * Close the scanner, any scanner views and stop any background activity
     */
    fun shutdown() {
        // quitSafely lets messages that are already queued finish, and join waits for them before
        // the reader is closed below.
        this.backgroundThread?.quitSafely()
        try {
            this.backgroundThread?.join()
            this.backgroundThread = null
            this.backgroundHandler = null
        } catch (e: InterruptedException) {
            Logger.log(LogLevel.LOG_ERROR, "${TAG}Interrupted while shutting down background thread$e")
        }

        // This check must run before setupBarcodeData is cleared, because the camera API choice is
        // read from it.
        if (setupBarcodeData?.cameraApi == SetupBarcodeData.CameraApi.API_2) {
            imageReader?.close()
        }

        this.setupBarcodeData = null

        resultHandler.reset()

        onShutdown()
    }

    protected abstract fun onShutdown()

    protected abstract fun onSetup(setupData: SetupBarcodeData)

    fun process(buffer: ByteArray, width: Int, height: Int, onDone: () -> Unit) {
        onProcess(buffer, width, height, onDone)
    }

    protected abstract fun onProcess(buffer: ByteArray, width: Int, height: Int, onDone: () -> Unit)

    /**
     * A frame that arrives while the previous one is still being processed is closed and dropped,
     * not queued.
     */
    private val onImageAvailableListener = ImageReader.OnImageAvailableListener { reader ->
        reader?.acquireNextImage()?.let { image ->
            if (!bufferInUse.compareAndSet(false, true)) {
                // Buffer in use by another thread
                Logger.log(LogLevel.LOG_DEBUG, "$TAG Buffer in use")
                image.close()
                return@OnImageAvailableListener
            }

            val buffer = buffer ?: return@OnImageAvailableListener
            val plane = image.planes[0].buffer
            val rowStride = image.planes[0].rowStride
            // Copies plane 0, the luma bytes, one row at a time, skipping any row padding.
            for (row in 0 until image.height) {
                // Example: with width 640 and rowStride 704, row 2 is read from plane offset 1408
                // and written at buffer offset 1280.
                plane.position(row * rowStride)
                plane.get(buffer, row * image.width, image.width)
            }

            val width = image.width
            val height = image.height
            // The image is closed before processing so the reader, which holds at most two images,
            // can deliver the next one.
            image.close()

            // The subclass must call onDone; otherwise every later frame is dropped as busy.
            process(buffer, width, height) {
                bufferInUse.compareAndSet(true, false)
            }
        }
    }


    inner class PipelineResultsHandler : ResultsHandler {
        private val resultQueue = ResultQueue(RESULT_QUEUE_SIZE)

        override fun handleResult(result: QueueEntry) {
            resultQueue.offer(result)


            val matchEntry = resultQueue.resultMatch(prefs.confidenceCount)
            Logger.log(LogLevel.LOG_DEBUG, "${TAG}current:" + result.barcode + " matchEntry:" + matchEntry.size)
            // When matches are returned, the newest one supplies the barcode and symbology, and
            // the elapsed time runs from the first match's startTime to the last one's endTime;
            // for example, start 100 and end 400 report 300.
            if (matchEntry.isNotEmpty()) {
                val matchedEntry = matchEntry.last()

                val barcodeResult = BarcodeResult(
                        matchedEntry.barcode,
                        matchedEntry.symbology.ordinal,
                        matchedEntry.symbology.name,
                        (matchedEntry.endTime - matchEntry.first().startTime))
                Logger.log(LogLevel.LOG_DEBUG, TAG + "barcode result " + matchedEntry)
                setupBarcodeData?.onBarcodeResult?.invoke(barcodeResult)

            }
        }

        override fun reset() {
            // shutdown calls this so that reads from one session cannot count toward a match in
            // the next.
            resultQueue.clear()
        }
    }
}
