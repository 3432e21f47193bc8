/*
 * Produces fixed pick lists of HourSlot entries: a half-hour list whose first entry has an empty
 * value shown as "--", and an hourly-range list whose first entry takes its label from a string
 * resource. Each HourSlot pairs the value a caller keeps with the text shown, and toString returns
 * the shown text, so a plain list adapter displays the labels while code reads value. Both lists
 * are rebuilt on every access.
 */
package com.evvador.utility

import android.content.Context
import com.evvador.R

object Values {

    /**
     * Computed property: the getter builds a new list of 50 entries on each read, so callers can
     * change it freely but should keep the result rather than reading it repeatedly. "00:00"
     * appears twice, at index 1 and as the last entry, so a lookup by value stops at index 1 while
     * a lookup by position can tell them apart.
     */
    val hourSlot30: ArrayList<HourSlot>
        get() {
            val result = ArrayList<HourSlot>()

            result.add(HourSlot("", "--"))
            result.add(HourSlot("00:00", "00:00"))
            result.add(HourSlot("00:30", "00:30"))
            result.add(HourSlot("01:00", "01:00"))
            result.add(HourSlot("01:30", "01:30"))
            result.add(HourSlot("02:00", "02:00"))
            result.add(HourSlot("02:30", "02:30"))
            result.add(HourSlot("03:00", "03:00"))
            result.add(HourSlot("03:30", "03:30"))
            result.add(HourSlot("04:00", "04:00"))
            result.add(HourSlot("04:30", "04:30"))
            result.add(HourSlot("05:00", "05:00"))
            result.add(HourSlot("05:30", "05:30"))
            result.add(HourSlot("06:00", "06:00"))
            result.add(HourSlot("06:30", "06:30"))
            result.add(HourSlot("07:00", "07:00"))
            result.add(HourSlot("07:30", "07:30"))
            result.add(HourSlot("08:00", "08:00"))
            result.add(HourSlot("08:30", "08:30"))
            result.add(HourSlot("09:00", "09:00"))
            result.add(HourSlot("09:30", "09:30"))
            result.add(HourSlot("10:00", "10:00"))
            result.add(HourSlot("10:30", "10:30"))
            result.add(HourSlot("11:00", "11:00"))
            result.add(HourSlot("11:30", "11:30"))
            result.add(HourSlot("12:00", "12:00"))
            result.add(HourSlot("12:30", "12:30"))
            result.add(HourSlot("13:00", "13:00"))
            result.add(HourSlot("13:30", "13:30"))
            result.add(HourSlot("14:00", "14:00"))
            result.add(HourSlot("14:30", "14:30"))
            result.add(HourSlot("15:00", "15:00"))
            result.add(HourSlot("15:30", "15:30"))
            result.add(HourSlot("16:00", "16:00"))
            result.add(HourSlot("16:30", "16:30"))
            result.add(HourSlot("17:00", "17:00"))
            result.add(HourSlot("17:30", "17:30"))
            result.add(HourSlot("18:00", "18:00"))
            result.add(HourSlot("18:30", "18:30"))
            result.add(HourSlot("19:00", "19:00"))
            result.add(HourSlot("19:30", "19:30"))
            result.add(HourSlot("20:00", "20:00"))
            result.add(HourSlot("20:30", "20:30"))
            result.add(HourSlot("21:00", "21:00"))
            result.add(HourSlot("21:30", "21:30"))
            result.add(HourSlot("22:00", "22:00"))
            result.add(HourSlot("22:30", "22:30"))
            result.add(HourSlot("23:00", "23:00"))
            result.add(HourSlot("23:30", "23:30"))
            result.add(HourSlot("00:00", "00:00"))

            return result
        }

    /**
     * Returns 25 entries whose values are hour numbers as text, "0" to "23", after a first entry
     * with value "-1", so a caller can parse value with toInt(). Each label spans one hour, e.g.
     * value "23" shows "23h / 00h". The Context is used only to resolve the first label.
     */
    fun getHourSlot(ctx: Context): ArrayList<HourSlot> {
        val result = ArrayList<HourSlot>()
        result.add(HourSlot("-1", ctx.getString(R.string.most_recent)))
        result.add(HourSlot("0", "00h / 01h"))
        result.add(HourSlot("1", "01h / 02h"))
        result.add(HourSlot("2", "02h / 03h"))
        result.add(HourSlot("3", "03h / 04h"))
        result.add(HourSlot("4", "04h / 05h"))
        result.add(HourSlot("5", "05h / 06h"))
        result.add(HourSlot("6", "06h / 07h"))
        result.add(HourSlot("7", "07h / 08h"))
        result.add(HourSlot("8", "08h / 09h"))
        result.add(HourSlot("9", "09h / 10h"))
        result.add(HourSlot("10", "10h / 11h"))
        result.add(HourSlot("11", "11h / 12h"))
        result.add(HourSlot("12", "12h / 13h"))
        result.add(HourSlot("13", "13h / 14h"))
        result.add(HourSlot("14", "14h / 15h"))
        result.add(HourSlot("15", "15h / 16h"))
        result.add(HourSlot("16", "16h / 17h"))
        result.add(HourSlot("17", "17h / 18h"))
        result.add(HourSlot("18", "18h / 19h"))
        result.add(HourSlot("19", "19h / 20h"))
        result.add(HourSlot("20", "20h / 21h"))
        result.add(HourSlot("21", "21h / 22h"))
        result.add(HourSlot("22", "22h / 23h"))
        result.add(HourSlot("23", "23h / 00h"))
        return result
    }

    /**
     * A plain class, not a data class, so equals compares references: two HourSlot with the same
     * value and display are not equal, and list searches must compare value instead. Both fields
     * are var and can change after creation.
     */
    class HourSlot(var value: String, var display: String) {

        override fun toString(): String {
            return display
        }
    }
}
