/*
 * Exposes a printer manager as one shared, lazily created instance, and isEnabled always reports
 * true. Every operation except image(Bitmap) has an empty body. image(Bitmap) turns the bitmap
 * into bytes and passes them to the ByteArray overload.
 */
package com.gallavio

import android.content.Context
import android.graphics.Bitmap

import com.evvador.printing.manager.DocumentTask

import java.io.ByteArrayOutputStream

class LandiManager {

    fun init(ctx: Context) {}

    fun getPrinterStatus() {}

    fun print(document: DocumentTask, runnable: Runnable, eRunnable: Runnable) {}

    fun text(text: String, alignment: String) {}
    fun openPrinter() {}
    fun getPrinterWidth() {}
    fun image(bitmap: Bitmap) {
        val stream = ByteArrayOutputStream()
        // Encodes the bitmap as PNG, which is lossless, so the quality argument of 100 has no
        // effect on the bytes produced.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)
        val byteArray = stream.toByteArray()
        this.image(byteArray)
    }

    fun image(data: ByteArray) {}
    fun addQRCode() {
    }
    fun addBarCode() {
    }
    fun feedLine(count: Int) {
    }

    fun cutPaper() {
    }

    fun closePrinter() {}


    companion object {
        const val TAG = "LandiManager"

        val isEnabled: Boolean
            get() {
                return true
            }

        protected var mInstance: LandiManager? = null
        /**
         * Creates the manager on first access and reuses it afterwards.
         */
        val instance: LandiManager
            get() {
                if (mInstance == null) {
                    mInstance = LandiManager()
                }
                return mInstance!!
            }
    }

    private var lineFeeded = 0
}
