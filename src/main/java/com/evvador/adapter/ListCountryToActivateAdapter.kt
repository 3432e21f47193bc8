/*
 * Lists countries, each with a checkbox, backed by the CountrySelected entries in
 * listCountrySelected. Binding shows the country's country text and the stored flag. A tap on the
 * checkbox copies the box's new state into the entry and passes the entry to the required
 * callback. Because listCountrySelected is a var, a caller may swap in another list, and rows are
 * redrawn once the adapter is notified.
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.country.Country

class ListCountryToActivateAdapter(
    val ctx: Context,
    var listCountrySelected: List<ListCountryToActivateAdapter.Companion.CountrySelected>,
    val callback: ListCountryToActivateAdapter.Companion.CallbackCountrySelected
) :
    RecyclerView.Adapter<ListCountryToActivateAdapter.ViewHolder>() {

    companion object {
        data class CountrySelected(
            val country: Country,
            var selected: Boolean
        ) {
            /**
             * Joins the country's own string form and the flag with a space, e.g. a country
             * followed by "true".
             */
            override fun toString(): String {
                return "$country $selected"
            }
        }

        interface CallbackCountrySelected {
            fun onCountrySelected(e: CountrySelected)
        }
    }

    private val TAG = "ListCountryToActivateAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(ctx).inflate(R.layout.list_country_to_activate_adapter, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val position = holder.absoluteAdapterPosition
        val e = listCountrySelected[position]
        holder.nameCountry.text = e.country.country
        holder.check.isChecked = e.selected
    }

    override fun getItemCount(): Int {
        return listCountrySelected.size
    }

    /* holder class to hold references */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val nameCountry: TextView = itemView.findViewById(R.id.name_country)
        val check: CheckBox = itemView.findViewById(R.id.select)

        init {
            // Only the checkbox is clickable; tapping the country name does nothing.
            check.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            // The entry is looked up at click time by the holder's current position, so a recycled
            // row reports the country it now shows.
            val e = listCountrySelected[absoluteAdapterPosition]
            // Android has already toggled the box when onClick runs, so the stored flag follows
            // the view: an unchecked box that is tapped gives isChecked true, and selected becomes
            // true.
            e.selected = check.isChecked
            callback.onCountrySelected(e)
        }
    }
}
