/*
 * Saves shedding events as JSON records in the application database's cash recycler history, and
 * reads them back or clears them. addSheddingEvent builds one record with a timestamp from
 * Tools.now(), the amount string and an array of denomination counts, and inserts it under history
 * type 1. getListSheddingHistory reads the same type back, and HistoricSheddingDialog turns those
 * records into list rows.
 */
package com.solvovex.shedding

import android.content.Context
import com.evvador.tools.Tools
import com.evvador.utility.MyApplication
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.solvovex.utility.cash.Denomination

class ManagerHistoricShedding(val ctx: Context) {
    companion object {
        data class SheddingObject(val date : String, val amount : String)
    }
    private val TAG = "ManagerHistoricDelestage"
    private var date : String = ""
    private var amount : String = ""

    fun addSheddingEvent(date : String, listDenominationCollected : Map<Denomination, Int>, amount : String){
        this.date = date
        this.amount = amount

        val historyObject = JsonObject()
        val array = JsonArray()
        // Each map entry becomes {"denomination": key.value, "value": count}. An empty map stores
        // an empty array.
        for((key, value) in listDenominationCollected){
            val denominationObject = JsonObject()
            denominationObject.addProperty("denomination", key.value)
            denominationObject.addProperty("value", value)
            array.add(denominationObject)
        }
        // The stored date comes from Tools.now().
        historyObject.addProperty("date", Tools.now())
        historyObject.addProperty("amount", amount)
        historyObject.add("list", array)
        // 1 is the history type of shedding events
        MyApplication.getInstance().database.cashRecyclerHistoryHelper.insert(1, historyObject)
    }

    fun getListSheddingHistory() : ArrayList<JsonObject>{
        // The history type must match the 1 used by insert, or the saved events are not returned.
        return MyApplication.getInstance().database.cashRecyclerHistoryHelper.get(1)
    }

    fun resetHistory(){
        // reset is called without a history type argument.
        MyApplication.getInstance().database.cashRecyclerHistoryHelper.reset()
    }
}
