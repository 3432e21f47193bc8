/*
 * Shows a splash screen on the customer display. It follows the same lifecycle as the payment
 * manager: on the first request to show, it creates a SplashPresentation on the display named by
 * the VFDName preference, then shows or dismisses it. It has no refresh methods, so once created
 * it only switches visibility. Each instance keeps its own presentation, separate from the one
 * held by the payment manager.
 */
package com.evvador.presentations

import android.content.Context
import android.view.Display

import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.presentations.internals.SplashPresentation
import com.evvador.utility.Debug

class SplashInstancePresentationManager {
    val TAG = "SplashPresentationManager"
    private var mPresentation: SplashPresentation? = null
    private var presentationDisplayName = ""

    fun updatePresentation(ctx: Context, show: Boolean) {
        Debug.d(TAG, "updatePresentation() is called")
        Debug.d(TAG, "show = $show")
        // If the preference is empty or no display matches, nothing is shown, and a later call
        // with show = true retries the lookup.
        if (show && mPresentation == null) {
            getPresentation(ctx)
        }

        notifyDisplay(show)
    }

    /**
     * Calling this with show = false and no presentation does nothing. If show or dismiss throws,
     * for example because the display was removed, the exception is logged and not rethrown.
     */
    private fun notifyDisplay(show: Boolean) {
        try {
            if (mPresentation != null) {
                Debug.d(TAG, "notifyDisplay")
                if (show) {
                    Debug.d(TAG, "presentation.show()")
                    mPresentation!!.show()
                } else {
                    Debug.d(TAG, "presentation.dismiss()")
                    mPresentation!!.dismiss()
                }
            }
        } catch (ex: Exception) {
            Debug.e(TAG, "Couldn't show presentation!  Display was removed in the meantime.", ex)
        }
    }

    private fun getPresentation(ctx: Context): SplashPresentation? {
        Debug.d(TAG, "getPresentation() is called")
        presentationDisplayName = LocalPreferenceManager.getInstance(ctx)
                .getString(
                        LocalPreferenceConstant.VFDName,
                        ""
                )
        if (presentationDisplayName.isEmpty()) {
            return null
        }

        val presentationDisplay: Display? =
                PresentationInstanceManager.getDisplayByName(ctx, presentationDisplayName)
        if (presentationDisplay != null) {
            mPresentation = SplashPresentation(ctx, presentationDisplay)
        }

        return mPresentation
    }
}
