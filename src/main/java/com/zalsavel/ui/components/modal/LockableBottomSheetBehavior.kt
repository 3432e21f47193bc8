/*
 * The locked flag gates the three touch entry points: while it is set each returns false without
 * calling the superclass, so the sheet neither intercepts, handles nor nested-scrolls; unlocked,
 * each defers to BottomSheetBehavior.
 */
package com.zalsavel.ui.components.modal

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior

/**
 * A bottom sheet behaviour that ignores the user's drags while locked.
 */
class LockableBottomSheetBehavior<V : View>(context: Context, attrs: AttributeSet?) : BottomSheetBehavior<V>(context, attrs) {

    /**
     * Starts unlocked; only touch handling reads it, so code can still change the sheet's state
     * while locked.
     */
    private var locked = false

    fun setLocked(locked: Boolean) {
        this.locked = locked
    }

    override fun onInterceptTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        !locked && super.onInterceptTouchEvent(parent, child, event)

    override fun onTouchEvent(parent: CoordinatorLayout, child: V, event: MotionEvent): Boolean =
        !locked && super.onTouchEvent(parent, child, event)

    override fun onStartNestedScroll(
        coordinatorLayout: CoordinatorLayout, child: V, directTargetChild: View, target: View, axes: Int, type: Int
    ): Boolean = !locked && super.onStartNestedScroll(coordinatorLayout, child, directTargetChild, target, axes, type)
}
