/*
 * Draws four green L-shaped corner marks framing the middle 80% of the view.
 */
package com.solralio.payment_sdk.scanner

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Aiming frame drawn over the camera preview: the corners of the scan area, inset 10% on every side.
 */
class Aimer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.GREEN
        style = Paint.Style.STROKE
        strokeWidth = 6f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val l = width * 0.1f
        val t = height * 0.1f
        val r = width * 0.9f
        val b = height * 0.9f
        // Each arm is 8% of the shorter side: a 1000×600 view gets 48 px arms, with corners at
        // (100,60) and (900,540).
        val c = minOf(width, height) * 0.08f
        for ((x, y, dx) in listOf(Triple(l, t, c), Triple(r, t, -c), Triple(l, b, c), Triple(r, b, -c))) {
            // Top corners draw their arms downward and bottom corners upward; a negative dx on the
            // right corners draws leftward.
            val dy = if (y == t) c else -c
            canvas.drawLine(x, y, x + dx, y, paint)
            canvas.drawLine(x, y, x, y + dy, paint)
        }
    }
}
