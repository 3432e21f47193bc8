/*
 * Supplies the icon for each navigation drawer entry as an ImageHolder wrapping an Iconics font
 * glyph, so the icons come from icon fonts rather than image resources.
 */
package com.evvador.utility.drawer_utility

import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder

class MyDrawerIcons {

    /**
     * The factories sit in the companion object, so callers use MyDrawerIcons.getX() without an
     * instance, and each call returns a new holder.
     */
    companion object {
        fun getModulesDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_account_tree)
        }

        fun getFlashInfoDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_assignment)
        }

        fun getStatisticDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_insert_chart)
        }

        fun getHistoryDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_history)
        }

        fun getHistoryCBReceiptDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_credit_card)
        }

        fun getMyDatasDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_shopping_cart)
        }

        fun getClientsDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_people)
        }

        fun getOrdersDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_date_range)
        }

        fun getBookingsDrawer(): ImageHolder {
            // Bookings and the cash entry in getCashOverflowDrawer use FontAwesome glyphs while
            // the other eleven use Google Material, so both icon font libraries have to stay
            // available.
            return IconicsImageHolder(FontAwesome.Icon.faw_book)
        }

        fun getMultiposDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_important_devices)
        }

        fun getStocksDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_move_to_inbox)
        }

        fun getCashOverflowDrawer(): ImageHolder {
            return IconicsImageHolder(FontAwesome.Icon.faw_hdd)
        }

        fun getBackOfficeDrawer(): ImageHolder {
            return IconicsImageHolder(GoogleMaterial.Icon.gmd_cloud_circle)
        }
    }
}
