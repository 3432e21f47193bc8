/*
 * Maps a free-text sale-method name to a drawable icon. It upper-cases the name and tests keyword
 * substrings group by group in a fixed order. The first matching group decides the icon, and names
 * matching nothing get the shopping basket icon.
 */
package com.evvador.datas

import com.evvador.R
import java.util.Locale

object SaleMethodIcon {

     /**
      * Checks run top to bottom and return on the first hit, so a name matching several groups
      * takes the earliest. For example, "Restaurant sur place" gets the restaurant icon, not the
      * table one.
      */
     fun getIconForName(name: String): Int {
        // Locale.ROOT keeps the upper-casing independent of the device language, so keyword
        // matching behaves the same everywhere.
        val newName = name.uppercase(Locale.ROOT)
        if (newName.contains("RESTAURANT") || newName.contains("SNACK") || newName.contains("BRASSERIE") || newName.contains("RESTAURATION") || newName.contains("RESTO")) {
            return R.drawable.ic_action_fiatware
        }

        if (newName.contains("EMPORTER") || newName.contains("CHERCHER") || newName.contains("COLLECT") || newName.contains("EMPORTÉ")) {
            return R.drawable.ic_action_shopping_bag
        }

        if (newName.contains("INTERFLORA") || newName.contains("FLORAJET") || newName.contains("FLEURISTE") || newName.contains("AGITATEUR") || newName.contains("FLEURS")) {
            return R.drawable.ic_action_florist
        }

        // These are plain substring tests, so any word containing these letters matches. For
        // example, "BARBIER" gets the bar icon unless an earlier group caught it.
        if (newName.contains("BAR") || newName.contains("CAVE")) {
            return R.drawable.ic_action_bar
        }

        if (newName.contains("BOULANGERIE")) {
            return R.drawable.ic_action_bakery
        }

        if (newName.contains("HOTEL")) {
            return R.drawable.ic_action_hotel
        }

        if (newName.contains("COIFFURE")) {
            return R.drawable.ic_action_cut
        }

        if (newName.contains("TRUCK")) {
            return R.drawable.ic_action_food_truck
        }

        if (newName.contains("SUR PLACE") || newName.contains("TERRASSE") || newName.contains("SALLE") || newName.contains("TABLE")) {
            return R.drawable.ic_action_table
        }

        if (newName.contains("LIVRAISON") || newName.contains("LIVRER")) {
            return R.drawable.ic_action_delivery
        }

        if (newName.contains("BOUTIQUE") || newName.contains("SALON") || newName.contains("TRAITEUR") || newName.contains("BOUCHERIE")) {
            return R.drawable.ic_action_store
        }

        // Reached for an empty name or one containing none of the keywords above.
        return R.drawable.ic_action_shopping_basket
    }
}
