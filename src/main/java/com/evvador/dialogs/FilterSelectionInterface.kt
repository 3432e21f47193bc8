/*
 * Declares one callback that a checkable filter list receives through its owner.
 */
package com.evvador.dialogs

interface FilterSelectionInterface {
    fun onFilterSelected()
}
