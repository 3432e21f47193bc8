/*
 * Lists fourteen allergens, each pairing a numeric id with string resource ids for its title and
 * its description.
 */
package com.evvador.datas

import com.evvador.R

/**
 * id runs from 1 to 14 while ordinal runs from 0 to 13, so in the current order Cereals has
 * ordinal 0 and id 1. Nothing in the code ties the two, so reordering entries changes ordinals but
 * not ids.
 */
enum class AllergenConstant(val id: Long, val title: Int, val subtitle: Int) {
    Cereals(1, R.string.allergens_cereals, R.string.allergens_cereals_des),
    Shellfish(2, R.string.allergens_shellfish, R.string.allergens_shellfish_des),
    Eggs(3, R.string.allergens_eggs, R.string.allergens_eggs_des),
    Fishes(4, R.string.allergens_fishes, R.string.allergens_fishes_des),
    Peanuts(5, R.string.allergens_peanuts, R.string.allergens_peanuts_des),
    Soy(6, R.string.allergens_soy, R.string.allergens_soy_des),
    Milk(7, R.string.allergens_milk, R.string.allergens_milk_des),
    Nuts(8, R.string.allergens_nuts, R.string.allergens_nuts_des),
    Celery(9, R.string.allergens_celery, R.string.allergens_celery_des),
    Mustard(10, R.string.allergens_mustard, R.string.allergens_mustard_des),
    Sesame_seeds(11, R.string.allergens_sesame_seeds, R.string.allergens_sesame_seeds_des),
    Sulphites(12, R.string.allergens_sulphites, R.string.allergens_sulphites_des),
    Lupine(13, R.string.allergens_lupine, R.string.allergens_lupine_des),
    Molluscs(14, R.string.allergens_molluscs, R.string.allergens_molluscs_des);

    companion object {
        const val TAG = "AllergenConstant"
    }
}
