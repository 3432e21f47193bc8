/*
 * Holds the Axium printing and NFC listener contracts and a single shared manager instance. Most
 * operations have empty bodies, and the value-returning ones give back constants: isEligible is
 * always false and getSerialNumber returns a fixed string. The only real work is
 * getNonScaledBitmap, which decodes a drawable resource without density scaling.
 */
package com.gallavio

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import com.velrelin.PaymentParams
import com.velrelin.RunnableArg

class GallaVioManager {
    interface AxiumPrintListener {
        fun onFinish(isPrinted: Boolean)
    }

    interface AxiumNFCListener {
        fun onRead(reference: String?)
        fun onError()
    }

    fun isEligible(): Boolean  { return false }

    fun transaction(ctx: Activity, paymentParams: PaymentParams, runnable: RunnableArg) {}

    fun getSerialNumber(ctx: Context): String {
        return ""
    }

    /**
     * Sets inScaled to false so the decoded bitmap keeps the resource file's pixel size instead of
     * being rescaled for the screen density.
     */
    private fun getNonScaledBitmap(ctx: Context, id: Int): Bitmap {
        val bm: Bitmap
        val options = BitmapFactory.Options()
        options.inScaled = false
        bm = BitmapFactory.decodeResource(ctx.resources, id, options)
        return bm
    }

    fun print(ctx: Context, bitmap: Bitmap, axiumPrintListener: AxiumPrintListener) {}
    private fun print(ctx: Context?, bwImage: ByteArray?, imageWidth: Int, imageHeight: Int, axiumPrintListener: AxiumPrintListener?) {}
    fun connect(ctx: Context) {}
    fun disconnect(ctx: Context) {}
    fun getNFCInterface(axiumNFCListener: AxiumNFCListener) {}
    fun stopNfc() {}

    companion object {
        const val TAG = "GallaVioManager"
        val width = 384
        protected var mInstance: GallaVioManager? = null
        /**
         * Creates the manager on first read and returns that same object on every later read.
         */
        val instance: GallaVioManager
            get() {
                if (mInstance == null) {
                    mInstance = GallaVioManager()
                }
                return mInstance!!
            }
    }
}
