package com.evvador.datas.logs

import com.google.gson.annotations.Expose
import org.json.JSONObject

/**
 * A right of an operator profile, by its code (1 my data, 2 statistics, 9 reverse a ticket...).
 */
class UserPermission(@Expose val id: Long) {

    fun toJSON(): JSONObject = JSONObject().put("id", id)
}
