/*
 * Callback fired once a detail has been removed.
 */
package com.evvador.interfaces

interface RemoveDetailCallback {
    fun onRemoved()
}
