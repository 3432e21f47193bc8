/*
 * Keeps a context and, for handleSundayPayments, only writes one fixed debug line to the log.
 */
package com.valrerel

import android.content.Context

import com.evvador.utility.Debug

class SundayManager(private val context: Context) {

    companion object {
        private const val TAG  = "SundayManager"
    }

    fun handleSundayPayments(id : Long, runnable : Runnable) {
        Debug.d(TAG, "hasSharedNoteOption = true")
    }
}
