/*
 * Builds a help desk entry from a ticket JSON object. title, date and followup are required, and a
 * missing one makes the constructor throw JSONException. The request and answer contents fall back
 * to empty strings when null or absent, and follow-up contents are copied in array order.
 */
package com.evvador.datas

import org.json.JSONObject

class HelpDeskItem(glpiTicket: JSONObject) {
    val title:String
    var content:String
    var solution: String?
    val followUps:ArrayList<String>
    val date: String
    init {
        title = glpiTicket.getString("title")
        content = ""
        // org.json's isNull is true both for a missing key and for an explicit null.
        if(!glpiTicket.isNull("request")){
            content = glpiTicket.getJSONObject("request").getString("content")
        }

        solution = ""
        if(!glpiTicket.isNull("answer")){
            solution = glpiTicket.getJSONObject("answer").getString("content")
        }

        followUps = ArrayList()
        val nbFollow = glpiTicket.getJSONArray("followup").length()
        for(i in 0 until nbFollow){
            followUps.add(glpiTicket.getJSONArray("followup").getJSONObject(i).getString("content"))
        }

        date = glpiTicket.getString("date")
    }
}
