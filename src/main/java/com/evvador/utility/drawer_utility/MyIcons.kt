/*
 * Exposes the icons of list dialogs and menus as holders the drawer library can draw. Most come
 * from the FontAwesome font, two from the Google Material font and one from a drawable resource.
 */
package com.evvador.utility.drawer_utility

import com.evvador.R
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial
import com.mikepenz.materialdrawer.holder.ImageHolder
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder

/**
 * Icons of the list dialogs and menus. Like MyDrawerIcons, every getter builds a fresh holder.
 * The hotel icon is a drawable, as the PMS payment button reads its resource id.
 */
class MyIcons {

    /**
     * Read as MyIcons.name; the class holds nothing else, so callers never need an instance.
     */
    companion object {
        val addressBook: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_address_book)
        val ban: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_ban)
        val chair: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_chair)
        val check: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_check)
        val clone: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_clone)
        val compress: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_compress)
        /**
         * Taken from the Google Material font, unlike its FontAwesome neighbours.
         */
        val dateRange: ImageHolder get() = IconicsImageHolder(GoogleMaterial.Icon.gmd_date_range)
        val dollyFlatbed: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_dolly_flatbed)
        val download: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_download)
        val edit: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_edit)
        /**
         * Several properties name the action rather than the glyph: editSquare draws pen_square,
         * informations draws info_circle, transferOperator draws exchange_alt and trash draws
         * trash_alt.
         */
        val editSquare: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_pen_square)
        val envelope: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_envelope)
        val flag: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_flag)
        val gift: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_gift)
        val history: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_history)
        /**
         * Built from a resource id with the plain ImageHolder, it is the only holder here that
         * does not come from an icon font.
         */
        val hotel: ImageHolder get() = ImageHolder(R.drawable.ic_action_hotel)
        val informations: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_info_circle)
        val map: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_map)
        val moneyBill: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_money_bill)
        /**
         * Also taken from the Google Material font.
         */
        val personSearch: ImageHolder get() = IconicsImageHolder(GoogleMaterial.Icon.gmd_person_search)
        val plus: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_plus)
        val print: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_print)
        val SMS: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_sms)
        val transferOperator: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_exchange_alt)
        val trash: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_trash_alt)
        val upload: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_upload)
        val userCircle: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_user_circle)
        val userEdit: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_user_edit)
        /**
         * Each property is a getter with no backing field, so a new icon is one more line of the
         * same form with its own glyph constant.
         */
        val utensils: ImageHolder get() = IconicsImageHolder(FontAwesome.Icon.faw_utensils)
    }
}
