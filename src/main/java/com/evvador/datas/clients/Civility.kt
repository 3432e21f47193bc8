/*
 * Holds a civility id taken from Client's constants together with its localized label. get builds
 * the fixed list, and toString returns the label wherever the object is shown as text.
 */
package com.evvador.datas.clients

import android.content.Context

import com.evvador.R

import java.util.ArrayList

/**
 * [Encapsulation class] This class set an ID to each civility and return them.
 */
class Civility (val id: Int, val name: String) {

    override fun toString(): String {
        return name
    }

    companion object {
        /**
         * Builds a new list on every call, ordered CIVILITY_MR, CIVILITY_MS, CIVILITY_NON_BINARY.
         */
        fun get(ctx: Context): ArrayList<Civility> {
            val civilities = ArrayList<Civility>()
            civilities.add(Civility(Client.CIVILITY_MR, ctx.getString(R.string.civility_mr)))
            civilities.add(Civility(Client.CIVILITY_MS, ctx.getString(R.string.civility_ms)))
            civilities.add(Civility(Client.CIVILITY_NON_BINARY, ctx.getString(R.string.civility_nb)))
            return civilities
        }
    }
}
