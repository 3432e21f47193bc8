/*
 * Resizes a ViewPager2 to one child's natural height, measuring the child at its current width
 * with unbounded height.
 */
package com.evvador.tools

import android.view.View
import androidx.viewpager2.widget.ViewPager2

class ViewPager2Manager {

    fun updatePagerHeightForChild(view: View, pager: ViewPager2) {
        // Posting waits until the view has been laid out, so view.width is its real width.
        view.post {
            view.measure(
                View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )

            val params = pager.layoutParams
            params.height = view.measuredHeight
            pager.layoutParams = params
            pager.invalidate()
        }
    }
}
