/*
 * Shows or hides a single home presentation on the secondary display whose name is stored under
 * VFDName in preferences. `updatePresentation` creates the presentation lazily on first use and
 * then shows or dismisses it. If no display name is stored or no matching display is found, the
 * field stays null, the lookup is retried on each later call, and show or hide does nothing.
 * Exceptions from showing or dismissing are caught and logged, because the display can be removed
 * at any time.
 */
package com.evvador.presentations

import android.content.Context
import android.view.Display
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.presentations.internals.HomePresentation
import com.evvador.utility.Debug

class HomeInstancePresentationManager {

    private var mPresentation: HomePresentation? = null
    val TAG: String = "HomePresentationManager"

    private var presentationDisplayName: String = ""

    init {
        Debug.d(TAG, "init() is called")
    }

    fun updatePresentation(ctx: Context, show: Boolean) {
        Debug.d(TAG, "updatePresentation() is called")
        Debug.d(TAG, "show = $show")
        // The lookup runs only while no presentation exists. Once one is created, it stays bound
        // to the display found at that time.
        if (mPresentation == null) {
            getPresentation(ctx)
        }
        notifyDisplay(show)
    }

    /**
     * Without a presentation this is a no-op, so callers get no signal that nothing was shown.
     */
    private fun notifyDisplay(show: Boolean) {
        try {
            if (mPresentation != null) {
                if (show) {
                    Debug.d(TAG, "mPresentation!!.isShowing = " + mPresentation!!.isShowing)
                    mPresentation!!.show()
                } else {
                    Debug.d(TAG, "presentation.dismiss()")
                    mPresentation!!.dismiss()
                }
            }
        } catch (ex: Exception) {
            // Couldn't show presentation.  Display was removed in the meantime.
            Debug.e(TAG, "Couldn't show presentation!  Display was removed in the meantime.", ex)
        }
    }

    /**
     * This assigns mPresentation as a side effect, and `updatePresentation` ignores the return
     * value.
     */
    private fun getPresentation(ctx: Context): HomePresentation? {
        Debug.d(TAG, "getPresentation() is called")
        presentationDisplayName = LocalPreferenceManager.getInstance(ctx).getString(
            LocalPreferenceConstant.VFDName, ""
        )
        if (presentationDisplayName.length == 0) {
            return null
        }
        val presentationDisplay: Display? =
            PresentationInstanceManager.getDisplayByName(ctx, presentationDisplayName)
        // When the named display is not currently attached, mPresentation is left unchanged, which
        // is null here because this is only called while it is null.
        if (presentationDisplay != null) {
            mPresentation =
                HomePresentation(ctx, presentationDisplay)
        }
        return mPresentation
    }

    companion object
}
