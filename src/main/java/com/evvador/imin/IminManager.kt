/*
 * Wraps the iMin printer utility and the customer-facing LCD. print resets the device, picks SPI
 * or USB from what the printer reports, initializes with that choice and only then sends the raw
 * bytes, so every raw job goes through a fresh reset and init. The array overload of
 * showOnSecondDisplay sends a single entry as plain text. With several entries it renders "label
 * price" rows into a 320x320 bitmap, using getDetailLine for each row and getFontHeight for
 * spacing, and sends that bitmap instead.
 */
package com.evvador.imin

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.Typeface

import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.imin.image.ILcdManager
import com.imin.printerlib.IminPrintUtils

class IminManager(val ctx: Context) {
    private val TAG = "IminManager"
    val managerPrint: IminPrintUtils
    private lateinit var connectType: IminPrintUtils.PrintConnectType

    init {
        this.managerPrint = IminPrintUtils.getInstance(ctx)
    }

    fun print(bytes: ByteArray) {
        managerPrint.resetDevice()
        // Recomputed on every call, so a printer that switches between SPI and USB is picked up
        // before initPrinter runs.
        this.connectType = if (managerPrint.isSPIPrint()) IminPrintUtils.PrintConnectType.SPI else IminPrintUtils.PrintConnectType.USB
        managerPrint.initPrinter(this.connectType)
        managerPrint.sendRAWData(bytes)
    }

    fun printBitmap(bitmap: Bitmap) {
        managerPrint.printSingleBitmap(bitmap)
    }

    fun showOnSecondDisplay(message: String) {
        ILcdManager.getInstance(ctx).sendLCDString(message)
    }

    fun showOnSecondDisplay(message: Array<String>) {

        // An empty array matches neither branch, so nothing is sent to the display.
        when {
            message.size == 1 -> showOnSecondDisplay(message[0])

            message.size > 1 -> {

                var typeface = Typeface.DEFAULT

                val bitmap = Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(bitmap)
                canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR)
                val textPaint = Paint()
                val type = Typeface.MONOSPACE

                typeface = Typeface.create(type, Typeface.NORMAL)

                textPaint.color = Color.WHITE
                textPaint.typeface = typeface
                textPaint.textSize = 25f

                val fontHeight = getFontHeight(25f)
                // The first baseline sits one font height down so the first row's glyphs fit under
                // the top edge.
                var currentHeight = fontHeight

                canvas.drawText("TO HIDE", 0f, 0f, textPaint)

                var price: String


                for(line in message) {
                    // Each entry is split on its last space, e.g. "2 Coffee 3.50" gives
                    // obsAttribut "2 Coffee" and price "3.50".
                    var obsAttribut = line.substringBeforeLast(" ")
                    // Align single-digit quantities with two-digit ones
                    if (obsAttribut.substringBefore(" ").length == 1) {
                        obsAttribut = " $obsAttribut"
                    }

                    price = line.substringAfterLast(" ")
                    // A four-character price gets a leading space, so " 3.50" lines up with a
                    // five-character one such as "12.50".
                    if (price.length==4) {
                        price = " $price"
                    }

                    var detail = getDetailLine(obsAttribut, price)
                    canvas.drawText(detail, 0f, currentHeight.toFloat(), textPaint)
                    currentHeight += fontHeight
                }


                Debug.d(TAG, bitmap.height.toString())
                Debug.d(TAG, bitmap.getScaledHeight(canvas).toString())
                ILcdManager.getInstance(ctx).sendLCDBitmap(bitmap)

            }

        }

    }

    /**
     * Builds a 20-character row with right at the end. left is given a width of 20 - right.length
     * and is passed to Tools.padRight. If left is longer than that width, it is first cut to 19 -
     * right.length characters. For example, with right " 3.50" the width is 15, and an
     * 18-character left is cut to 14 characters before padding.
     */
    protected fun getDetailLine(left: String, right: String): String {
        var lineLength = 20
        var artName = left
        val detail = StringBuilder()
        detail.run {
            val tmpLineLength = lineLength - right.length

            if(tmpLineLength < artName.length) {
                artName = artName.substring(0, lineLength - 1 - right.length)
            }
            val emptyline = Tools.padRight(artName, tmpLineLength)
            append(emptyline)
            append(right)
        }

        return detail.toString()
    }


    /**
     * Returns the pixel height from the top of the font to its descent. top is negative, so
     * descent - top adds the extents above and below the baseline, and the result is rounded up.
     */
    fun getFontHeight(fontSize: Float): Int {
        val paint = Paint()
        paint.textSize = fontSize

        val fm = paint.fontMetrics

        return Math.ceil((fm.descent - fm.top).toDouble()).toInt()
    }
}
