/*
 * Shows the parent's country list in a RecyclerView and narrows it with a text search. It also
 * keeps the inherited selected and unselected lists in step with the user's checkbox changes.
 * onViewCreated builds the adapter over allCountry, refresh swaps the adapter's list for a
 * filtered copy, and the adapter calls onCountrySelected when an item is toggled. refresh uses the
 * lateinit adapter, so it can only run after onViewCreated.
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
import com.evvador.manager.OrientationManager
import java.util.ArrayList
import java.util.Locale

class ListCountrySearchFragment(allCountry: MutableList<ListCountryToActivateAdapter.Companion.CountrySelected> = mutableListOf()): ListCountryFragment(allCountry),
    ListCountryToActivateAdapter.Companion.CallbackCountrySelected {
    private val TAG = "ListCountrySearchFragment"

    private lateinit var listCountryView: RecyclerView
    private lateinit var adapter: ListCountryToActivateAdapter
    
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        super.onCreateView(inflater, container, savedInstanceState)
        
        return inflater.inflate(R.layout.list_country_search_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        adapter = ListCountryToActivateAdapter(requireContext(), allCountry, this)
        listCountryView = view.findViewById<RecyclerView>(R.id.list_country)
        // One column normally, four when OrientationManager reports a 720p landscape screen.
        listCountryView.layoutManager = GridLayoutManager(requireContext(), if(OrientationManager.isLandscape720p(requireContext())) 4 else 1)
        listCountryView.adapter = adapter

        adapter.notifyDataSetChanged()
    }
    
    /**
     * Keeps entries whose country name contains search. Both are upper-cased with Locale.ROOT, so
     * the match ignores case the same way on every device locale. An empty search matches every
     * entry and so restores the full list.
     */
    fun refresh(search: String){
        val listCountry = allCountry
        val listCountrySearch: MutableList<ListCountryToActivateAdapter.Companion.CountrySelected> = ArrayList()
        
        for (country in listCountry) {
            if(country.country.country.uppercase(Locale.ROOT).contains(search.uppercase(Locale.ROOT))){
                listCountrySearch.add(country)
            }
        }
        // The old range is reported removed before the list is swapped, and the new range is
        // reported inserted after, so the RecyclerView's counts always match the list it holds.
        adapter.notifyItemRangeRemoved(0, adapter.listCountrySelected.size)
        adapter.listCountrySelected = listCountrySearch
        adapter.notifyItemRangeInserted(0, listCountrySearch.size)
    }

    /**
     * The parameter shadows the inherited countrySelected list, hence super. An item missing from
     * the source list stays where it is, so a repeated callback adds no duplicate.
     */
    override fun onCountrySelected(countrySelected: ListCountryToActivateAdapter.Companion.CountrySelected) {
        if(!countrySelected.selected) {
            // l'utilisateur à déselectionner le pays
            val position = super.countrySelected.indexOf(countrySelected)
            if (position >= 0) {
                super.countrySelected.removeAt(position)
                super.countryNoSelected.add(countrySelected)
            }
        }
        else{
            val position = super.countryNoSelected.indexOf(countrySelected)
            if (position >= 0) {
                super.countryNoSelected.removeAt(position)
                super.countrySelected.add(countrySelected)
            }
        }
    }
}
