/*
 * Finds Android displays by name and records which one is the customer display.
 * iniHasCustomerDisplay fills the VFDName preference from the presentation display of the
 * live-video media route. The payment and splash managers later read that name and turn it back
 * into a Display with getDisplayByName.
 */
package com.evvador.presentations

import android.content.Context
import android.hardware.display.DisplayManager
import android.media.MediaRouter
import android.view.Display

import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.presentations.internals.PresentationConstant
import com.evvador.utility.Debug

object PresentationInstanceManager {
    const val TAG = "PresentationManager"

    // Retourne l'affichage dont le nom correspond à celui donné, sinon null.
    fun getDisplayByName(context: Context, name: String): Display? {
        // Names must match exactly. The first match in DisplayManager's list is returned.
        val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?
        val displays = displayManager!!.displays
        for (display in displays) {
            if (display.name == name) {
                Debug.d(TAG, "display.name == $name")
                return display
            }
        }
        return null
    }

    fun iniHasCustomerDisplay(context: Context) {
        Debug.d(TAG, "iniHasCustomerDisplay() is called")
        val VFDName = LocalPreferenceManager.getInstance(context)
                .getString(
                        LocalPreferenceConstant.VFDName,
                        ""
                )

        // A stored name is never overwritten here. To switch to another customer display, the
        // preference must be cleared first.
        if (VFDName.isEmpty()) {
            // Returns without storing anything if the media router service is unavailable.
            val mediaRouter: MediaRouter = context.getSystemService(Context.MEDIA_ROUTER_SERVICE) as MediaRouter? ?: return
            val mSelectedRoute = mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_VIDEO)
            val display = mSelectedRoute?.presentationDisplay
            // A name is stored only if it is non-empty and PresentationConstant.isDistantSofware
            // rejects it. Otherwise the preference stays empty and the presentation managers
            // create nothing.
            if (display != null && !display.name.isNullOrEmpty() && !PresentationConstant.isDistantSofware(display.name)) {
                Debug.d(TAG, "VFDName = ${display.name}")
                LocalPreferenceManager.getInstance(context)
                        .putString(
                                LocalPreferenceConstant.VFDName,
                                display.name
                        )
            }
        } else {
            Debug.d(TAG, "VFDName already exists")
        }
    }
}
