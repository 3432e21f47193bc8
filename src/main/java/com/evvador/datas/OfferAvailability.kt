/*
 * Holds an offer time slot with its remaining capacity and renders it as a label of start and end
 * hours, the slot count and a localized suffix.
 */
package com.evvador.datas

import android.content.Context
import com.evvador.R
import java.text.SimpleDateFormat
import java.util.Locale

data class OfferAvailability(private val context: Context, val startDate: String, val endDate: String, val availableSlots: Int) {
    override fun toString(): String {
        // Both strings must match this pattern or parse throws, and only hour and minute are kept.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        val date1 = format.parse(startDate)
        val date2 = format.parse(endDate)

        val formatHours = SimpleDateFormat("HH:mm", Locale.getDefault())
        val startHour = formatHours.format(date1)
        val endHour = formatHours.format(date2)

        return "$startHour - $endHour / $availableSlots " + context.getString(R.string.quantity_staying)
    }

}
