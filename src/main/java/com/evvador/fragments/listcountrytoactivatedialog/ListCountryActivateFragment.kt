/*
 * Shows the countries in two lists, activated and deactivated, and moves a country from one list
 * to the other when its selection flag changes. Both backing lists, countrySelected and
 * countryNoSelected, are inherited from ListCountryFragment, which receives allCountry. Each
 * adapter is built over one of those lists, with this fragment as its callback. onCountrySelected
 * removes the country from one list and appends it to the other, notifying each adapter of the
 * exact positions so both views stay in step with the data.
 */
package com.evvador.fragments.listcountrytoactivatedialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.ListCountryToActivateAdapter
import com.evvador.adapter.ListCountryToActivateAdapter.Companion.CallbackCountrySelected
import com.evvador.adapter.ListCountryToActivateAdapter.Companion.CountrySelected
import com.evvador.manager.OrientationManager

/**
 * allCountry defaults to an empty list and is passed straight to the base class, which owns the
 * two lists used below.
 */
class ListCountryActivateFragment(allCountry: MutableList<CountrySelected> = mutableListOf()): ListCountryFragment(allCountry), CallbackCountrySelected {

    //region Properties

    /**
     * TAG
     */
    private val TAG: String = "ListCountryActivateFragment"

    /**
     * Adapter List activated
     */
    private lateinit var adapterListActivate: ListCountryToActivateAdapter

    /**
     * Adapter List deactivated
     */
    private lateinit var adapterListDeactivate: ListCountryToActivateAdapter

    /**
     * RecyclerView listActivate country activated
     */
    private lateinit var listCountryActivatedView: RecyclerView

    /**
     * RecyclerView listActivate country deactivated
     */
    private lateinit var listCountryDeactivatedView: RecyclerView

    //endregion


    //region Overrides


    /**
     * Method called on View creation
     *
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return View
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        return inflater.inflate(R.layout.list_country_activate_fragment, container, false)
    }

    /**
     * Method called on View created
     *
     * @param view  View
     * @param savedInstanceState Bundle
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listCountryActivatedView = view.findViewById(R.id.list_country_activated)
        // Four columns when OrientationManager reports landscape 720p, otherwise a single column;
        // the deactivated list uses the same rule.
        listCountryActivatedView.layoutManager = GridLayoutManager(requireContext(), if(OrientationManager.isLandscape720p(requireContext())) 4 else 1)
        adapterListActivate = ListCountryToActivateAdapter(requireContext(), super.countrySelected, this)
        listCountryActivatedView.adapter = adapterListActivate
        // Announces every item already present in the list as inserted, starting at position 0.
        adapterListActivate.notifyItemRangeInserted(0, super.countrySelected.size)
        listCountryDeactivatedView = view.findViewById(R.id.list_country_deactivated)
        listCountryDeactivatedView.layoutManager = GridLayoutManager(requireContext(), if(OrientationManager.isLandscape720p(requireContext())) 4 else 1)
        adapterListDeactivate = ListCountryToActivateAdapter(requireContext(), super.countryNoSelected, this)
        listCountryDeactivatedView.adapter = adapterListDeactivate
        adapterListDeactivate.notifyItemRangeInserted(0, super.countryNoSelected.size)
    }

    //endregion

    //region Interface methods


    /**
     * Method called when user select or deselect a country
     *
     * @param countrySelected CountrySelected
     */
    override fun onCountrySelected(countrySelected: CountrySelected) {
        // The flag already holds the new state: false means the country was just deselected and
        // must leave the activated list.
        if(!countrySelected.selected) {
            // If the country is not in the expected list, indexOf returns -1 and nothing moves, so
            // a callback for a country that is already on the right side is ignored.
            val index: Int = super.countrySelected.indexOf(countrySelected)
            if(index >= 0) {
                super.countrySelected.removeAt(index)
                // The removal is notified with the old index before the append. Example: activated
                // [A, B, C] and deactivated [D]; deselecting B removes index 1 and notifies 1,
                // then B is appended at lastIndex 1 of [D, B].
                adapterListActivate.notifyItemRemoved(index)
                super.countryNoSelected.add(countrySelected)
                adapterListDeactivate.notifyItemInserted(super.countryNoSelected.lastIndex)
            }
        } else {
            // Mirror case: a newly selected country leaves the deactivated list and is appended to
            // the end of the activated list.
            val index: Int = super.countryNoSelected.indexOf(countrySelected)
            if(index >= 0) {
                super.countryNoSelected.removeAt(index)
                adapterListDeactivate.notifyItemRemoved(index)
                super.countrySelected.add(countrySelected)
                adapterListActivate.notifyItemInserted(super.countrySelected.lastIndex)
            }
        }
    }

    //endregion

}
