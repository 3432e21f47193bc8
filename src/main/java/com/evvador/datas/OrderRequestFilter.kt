/*
 * Collects the criteria for an order query and serializes them to JSON, either set by hand or
 * seeded from a saved custom filter through fromCustomFilter. getJSON chooses between exclusive
 * branches: the get-last flag suppresses the date range, and a positive custom filter id
 * suppresses hours, levels and sale methods.
 */
package com.evvador.datas

import com.evvador.tools.Tools
import com.evvador.utility.Debug
import org.json.JSONException
import org.json.JSONObject

class OrderRequestFilter {
    var idCustomFilter: Int = 0
    var fromDate: String = ""
    var toDate: String = ""
    var fromHour: String = ""
    var toHour: String = ""
    var saleMethods: ArrayList<Long> = arrayListOf()
    var orderLevels: ArrayList<Long> = arrayListOf()
    var isGetLast: Boolean = false

    fun getSaleMethodsList(): String {
        return Tools.implodeLong(",", saleMethods)
    }

    fun getOrderLevelsList(): String {
        return Tools.implodeLong(",", orderLevels)
    }

    fun getJSON(): JSONObject {
        val o = JSONObject()
        try {
            // When isGetLast is set, fromDate and toDate are ignored even if they are filled.
            if (isGetLast) {
                o.put("get_last", 1)
            } else {
                if (fromDate.isNotEmpty()) o.put("from_date", fromDate)
                if (toDate.isNotEmpty()) o.put("to_date", toDate)
            }

            // An id of zero or below means no saved filter, so the explicit hour, level and sale
            // method criteria are sent instead.
            if (idCustomFilter > 0)
                o.put("id_custom_filter", idCustomFilter)
            else {
                if (fromHour.isNotEmpty()) o.put("from_hour", fromHour)
                if (toHour.isNotEmpty()) o.put("to_hour", toHour)
                // Unlike the optional fields, both lists are always sent in this branch as
                // comma-joined strings, even when empty.
                o.put("ids_order_level", getOrderLevelsList())
                o.put("ids_sale_method", getSaleMethodsList())
            }
        } catch (e: JSONException) {
            Debug.e(TAG, "Exception " + e.message)
        }

        return o
    }

    companion object {
        private const val TAG = "OrderRequestFilter"
        /**
         * Each key group is read in its own try block, so a missing or malformed key leaves only
         * its own fields at their defaults; idCustomFilter, the dates and isGetLast are never
         * copied.
         */
        fun fromCustomFilter(customFilter: CustomFilter): OrderRequestFilter {
            Debug.d(TAG, "fromCustomFilter() is called")
            val orf = OrderRequestFilter()
            try {
                Debug.d(TAG, "ids_sale_method = " + customFilter.json!!.getString("ids_sale_method"))
                orf.saleMethods = Tools.explodeLong(customFilter.json!!.getString("ids_sale_method"), ",")
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }

            try {
                Debug.d(TAG, "ids_order_level = " + customFilter.json!!.getString("ids_order_level"))
                orf.orderLevels = Tools.explodeLong(customFilter.json!!.getString("ids_order_level"), ",")
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }

            // Both hours share one try block and to_hour is read before either is assigned, so a
            // missing to_hour leaves from_hour unset as well.
            try {
                Debug.d(TAG, "from_hour = " + customFilter.json!!.getString("from_hour"))
                Debug.d(TAG, "to_hour = " + customFilter.json!!.getString("to_hour"))
                orf.fromHour = customFilter.json!!.getString("from_hour")
                orf.toHour = customFilter.json!!.getString("to_hour")
            } catch (e: Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }

            return orf
        }
    }
}
