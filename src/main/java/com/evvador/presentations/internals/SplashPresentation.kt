/*
 * Shows a static splash layout on a secondary display. It extends Presentation directly, so it has
 * no refresh or shared helpers and only logs and sizes itself.
 */
package com.evvador.presentations.internals

import android.app.Presentation
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.Display
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.evvador.R
import com.evvador.utility.Debug
import com.branono.devicerecognizer.POSDevices

class SplashPresentation(val ctx: Context, val dis: Display) : Presentation(ctx, dis) {


    override fun onCreate(savedInstanceState: Bundle?) {
        Debug.d(TAG, "onCreate")
        super.onCreate(savedInstanceState)
        setContentView(R.layout.presentation_splash)
        if (POSDevices.isSolralio()) {
            val windowManager = dis
            val size = Point()
            // The root view is cast to LinearLayout before its params are replaced with the
            // display's pixel size, so the cast fails if the layout root is any other type.
            windowManager.getSize(size)
            (findViewById<View>(R.id.layout) as LinearLayout).layoutParams = FrameLayout.LayoutParams(size.x, size.y)
        }
    }

    init {
        Debug.d(TAG, "constructor")
    }

    companion object {
        const val TAG = "SplashPresentation"
    }
}
