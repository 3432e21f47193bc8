/*
 * Reason for giving an item for free, as an id with a localized label and a selected flag for UI
 * state. The companion builds six fixed instances with ids 0 to 5.
 */
package com.evvador.datas

import com.evvador.R
import com.evvador.utility.MyApplication

class TypeFree(val id: Long, val text: String) {

    var selected = false

    companion object {
        /**
         * Labels are read once, through the application instance, when the companion is first
         * initialised. Because they are stored in vals, the text does not follow a later language
         * change. The selected flag on these shared instances is seen by every user of them.
         */
        val NO_FREE = TypeFree(0, MyApplication.getInstance().getString(R.string.type_free_no_free))
        val FREE_OTHER = TypeFree(1, MyApplication.getInstance().getString(R.string.type_free_others))
        val FREE_DISSATISFACTION = TypeFree(2, MyApplication.getInstance().getString(R.string.type_free_dissatisfaction))
        val FREE_SUPPLIER = TypeFree(3, MyApplication.getInstance().getString(R.string.type_free_supplier))
        val FREE_PERSONNEL = TypeFree(4, MyApplication.getInstance().getString(R.string.type_free_personal))
        val FREE_COMMERCIAL = TypeFree(5, MyApplication.getInstance().getString(R.string.type_free_commercial))
    }
}
