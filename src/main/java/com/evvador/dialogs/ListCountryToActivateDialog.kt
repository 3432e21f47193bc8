/*
 * Lets the user tick which countries to activate, and saves the choice in local preferences as a
 * JSON list of country codes. onViewCreated builds one CountrySelected per Country value, ticks
 * those whose code is in the saved list, and gives that list to the full-list child fragment.
 * Non-empty text in the search field swaps in the search fragment once, then refreshes it with the
 * query on each change. Validating reads the ticked countries from whichever child fragment is
 * current and stores them; cancelling stores nothing.
 */
package com.evvador.dialogs

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import com.evvador.R
import com.evvador.adapter.ListCountryToActivateAdapter
import com.evvador.datas.country.Country
import com.evvador.fragments.listcountrytoactivatedialog.ListCountryActivateFragment
import com.evvador.fragments.listcountrytoactivatedialog.ListCountryFragment
import com.evvador.fragments.listcountrytoactivatedialog.ListCountrySearchFragment
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.google.android.material.textfield.TextInputLayout
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListCountryToActivateDialog constructor() : MyDialogFragment() {

    private val TAG = "ListCountryToActivateDialog"

    /**
     * One entry per Country value, in Country.values() order, filled in onViewCreated; both child
     * fragments are built with this same list object.
     */
    private val listCountry = ArrayList<ListCountryToActivateAdapter.Companion.CountrySelected>()

    private lateinit var containerListCountry: FragmentContainerView
    /**
     * The child fragment now in the container; getJsonPreference reads the ticked countries from
     * it, so it must be assigned before that call.
     */
    private lateinit var fragment: ListCountryFragment

    private lateinit var textInput: TextInputLayout

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        containerListCountry = view.findViewById(R.id.container_list_country)

        textInput = view.findViewById(R.id.search_country)
        textInput.editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            // Only non-empty text acts: the first such change replaces the full list with the
            // search fragment, and later ones just refresh it. Clearing the field leaves the
            // search fragment in place.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    if (fragment !is ListCountrySearchFragment) {
                        fragment = ListCountrySearchFragment(listCountry)

                        childFragmentManager.beginTransaction().apply {
                            replace(containerListCountry.id, fragment)
                            // commitNow runs the replace at once, so the new fragment is added
                            // before refresh is called on it below.
                            commitNow()
                        }
                    }
                    (fragment as ListCountrySearchFragment).refresh(s.toString())
                }
            }

            override fun afterTextChanged(s: Editable?) {

            }
        })

        // The saved value has the shape {"list_country": [codes]}, as written by
        // getJsonPreference. An empty string means nothing was saved, so every country starts
        // unselected. After a turn, the ticks not yet validated come from the saved state instead.
        val listCountryPref = savedInstanceState?.getString("list_country") ?: LocalPreferenceManager.getInstance(requireContext()).getString(LocalPreferenceConstant.LIST_COUNTRY,"")
        val jsonListCountry = if(listCountryPref.isNotEmpty()) JSONObject(listCountryPref).getJSONArray("list_country") else null

        for(country in Country.values()){
            val countrySelected = ListCountryToActivateAdapter.Companion.CountrySelected(country, false)
            if(jsonListCountry != null && jsonListCountry.length() > 0){
                try{
                    for(i in 0 until jsonListCountry.length()){
                        // A country is ticked when any saved entry equals its code, and saved
                        // codes that match no Country value are ignored. For example, a saved
                        // array of two codes that both exist ticks exactly those two countries.
                        if(country.code.equals(jsonListCountry.get(i))){
                            countrySelected.selected = true
                        }
                    }
                }catch (exception : JSONException){
                    //liste sauvegardée non valide : ignorée
                }
            }
            this.listCountry.add(countrySelected)
        }

        // The full-list fragment is the first one shown. The text watcher may later replace it
        // with the search fragment. After a turn it replaces the page the system rebuilt.
        fragment = ListCountryActivateFragment(listCountry)

        super.setTitle(R.string.pays_to_activate)

        // The plain commit is queued, unlike the commitNow in the watcher; nothing in this method
        // calls into the fragment right after.
        childFragmentManager.beginTransaction().apply {
            replace(containerListCountry.id, fragment)
            commit()
        }

        setNeutralVisibility(View.GONE)

        negativeButton.setOnClickListener { onCancel(it) }
        positiveButton.setOnClickListener { onValid(it) }

    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The ticks not yet validated, read back by onViewCreated after a turn.
        outState.putString("list_country", getJsonPreference().toString())
    }

    /**
     * Dismisses without writing, so the saved list stays as it was.
     */
    private fun onCancel(view: View) {
        dismiss()
    }

    private fun onValid(view: View) {
        dismiss()

        // This runs after dismiss; the fragment field still holds the last child fragment, so its
        // selection can still be read. The stored string has the shape that onViewCreated reads
        // back.
        val countryPref = getJsonPreference()
        LocalPreferenceManager.getInstance(requireContext()).putString(LocalPreferenceConstant.LIST_COUNTRY, countryPref.toString())
    }

    /**
     * Builds {"list_country": [codes]} from the current fragment's ticked countries, in the order
     * getCountrySelected returns them; with no ticks the array is empty.
     */
    fun getJsonPreference():JSONObject{
        val json = JSONObject()
        val jsonArrayCountry = JSONArray()
        fragment.getCountrySelected().forEach {
            jsonArrayCountry.put(it.country.code)
        }
        json.put("list_country", jsonArrayCountry)
        return json
    }

    companion object {
        /**
         * Packs the layout, button labels, top gravity and full width into the arguments bundle
         * under these keys.
         */
        fun newInstance(): ListCountryToActivateDialog {
            val dialog = ListCountryToActivateDialog()
            val arg = Bundle()
            arg.putInt("layout",R.layout.list_country_to_activate_dialog)
            arg.putInt("positive", R.string.valid)
            arg.putInt("negative", R.string.action_cancel)
            arg.putInt("gravity", Gravity.TOP)
            arg.putBoolean("full_width", true)
            dialog.arguments = arg
            return dialog
        }
    }
}
