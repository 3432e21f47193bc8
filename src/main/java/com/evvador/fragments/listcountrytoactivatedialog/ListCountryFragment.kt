package com.evvador.fragments.listcountrytoactivatedialog

import androidx.fragment.app.Fragment
import com.evvador.adapter.ListCountryToActivateAdapter.Companion.CountrySelected

/**
 * A page of the dialog choosing the countries whose phone prefixes are offered. Every page works
 * on the same countries: the ones selected and the others, split once at construction; a page
 * moves a country from one list to the other when it is ticked or unticked. A page the system
 * rebuilds after a turn (no-argument constructor) has no countries: the dialog replaces it at once.
 */
abstract class ListCountryFragment(val allCountry: MutableList<CountrySelected>) : Fragment() {

    @JvmField
    protected val countrySelected: MutableList<CountrySelected> = allCountry.filter { it.selected }.toMutableList()

    @JvmField
    protected val countryNoSelected: MutableList<CountrySelected> = allCountry.filterNot { it.selected }.toMutableList()

    /**
     * The countries ticked, whichever page ticked them.
     */
    fun getCountrySelected(): List<CountrySelected> = allCountry.filter { it.selected }
}
