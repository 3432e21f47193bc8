/*
 * Reads one scan history entry from JSON: the date and point-of-sale name are required and throw
 * if absent, while the comment stays empty when missing.
 */
package com.evvador.datas

import org.json.JSONException
import org.json.JSONObject

class OrderScan @Throws(JSONException::class) constructor(historyLevel: JSONObject) {
    var date: String = ""
    var namePos: String = ""
    var comment: String = ""

    init {
        date = historyLevel.getString("date")
        namePos = historyLevel.getJSONObject("point_of_sale").getString("name")
        if (historyLevel.has("comment")) {
            comment = historyLevel.getString("comment")
        }
    }
}
