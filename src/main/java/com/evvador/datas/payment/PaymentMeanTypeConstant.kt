/*
 * Lists the payment-mean categories, each pairing a numeric id from 0 to 5 with a string resource;
 * getTitle resolves that resource through the given Context into display text.
 */
package com.evvador.datas.payment

import android.content.Context

import com.evvador.R

enum class PaymentMeanTypeConstant(val id: Int, private val title: Int) {

    TYPE_UNDEFINED(0, R.string.TYPE_UNDEFINED),
    TYPE_INTERFACES(1, R.string.TYPE_INTERFACES),
    TYPE_SYSTEM_GENERAL(2, R.string.TYPE_SYSTEM_GENERAL),
    TYPE_SYSTEM_CLIENTS(3, R.string.TYPE_SYSTEM_CLIENTS),
    TYPE_SYSTEM_TITRE(4, R.string.TYPE_SYSTEM_TITRE),
    TYPE_CUSTOM(5, R.string.TYPE_CUSTOM);

    fun getTitle(ctx: Context): String {
        return ctx.getString(title)
    }

    companion object {

        const val TAG = "PaymentMeanTypeConstant"

    }
}
