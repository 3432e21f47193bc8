/*
 * Holds one fiscal law row: its line id, local and cloud ticket ids, and its JSON payload.
 */
package com.evvador.datas

import com.google.gson.JsonObject

class FiscalLaw(val idLine: Long, val idTicket: Long, val idCloudTicket: Long, var jsonObject: JsonObject)
