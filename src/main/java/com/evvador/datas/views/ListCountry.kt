/*
 * Builds maps from country name to code from the Country enum, sorted by name through TreeMap. One
 * variant is filtered by a JSON list of codes kept in local preferences. The hashmap field holds
 * whichever map was built last: all countries at construction, then whatever getAllCountries or
 * getActivatedCountries produced. getCountryByCode searches that last map, so its answer depends
 * on which getter ran before it.
 */
package com.evvador.datas.views

import android.content.Context
import com.evvador.datas.country.Country
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ListCountry (var ctx : Context){
    private var hashmap: TreeMap<String, String>
    init{
        Debug.d("ListCountry", "onViewCreated() is called")
        val countries = HashMap<String, String>()
        for(c in Country.values()){
            // If two entries share a country name, the later one overwrites the earlier.
            countries[c.country] = c.code
        }

        hashmap =  TreeMap(countries) // sorted by country name
    }

    fun getAllCountries() : TreeMap<String, String> {
        val countries = HashMap<String, String>()
        for(c in Country.values()){
            countries[c.country] = c.code
        }

        hashmap =  TreeMap(countries)
        return hashmap
    }

    private fun getEmptyJsonPreference() : JSONObject{
        val object_ = JSONObject()
        object_.put("list_country", JSONArray())
        return object_
    }

    fun getActivatedCountries() : TreeMap<String, String> {
        val countries = HashMap<String, String>()
        // The default is an object with an empty list, so a missing preference falls through to
        // all countries.
        val pref = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.LIST_COUNTRY, getEmptyJsonPreference().toString())

        if(pref.isNotEmpty()){
            val object_ = JSONObject(pref)
            // An empty stored list yields every country, not an empty map.
            if(object_.getJSONArray("list_country").length() > 0){
                try{
                    for(c in Country.values()){
                        for(code in 0 until object_.getJSONArray("list_country").length()){
                            // Each array element is compared to the code with equals, so only a
                            // string element with the same text matches.
                            if(c.code == object_.getJSONArray("list_country").get(code)){
                                countries[c.country] = c.code
                            }
                        }

                    }
                }catch (e: JSONException){

                }

                // A JSONException while matching is swallowed, and the map keeps the countries
                // matched before the error.
                hashmap =  TreeMap(countries)
            }
            else{
                hashmap = getAllCountries()
            }
        }
        else{
            hashmap = getAllCountries()
        }

        return hashmap
    }

    /**
     * Reverse lookup by linear scan. It returns the first name, in sorted order, whose code
     * matches, or an empty string when none does.
     */
    fun getCountryByCode(codeCountry : String) : String{

        if(hashmap.containsValue(codeCountry)){
            for(k in hashmap.keys){
                if(codeCountry == hashmap[k])
                    return k
            }
        }

        return ""
    }


}
