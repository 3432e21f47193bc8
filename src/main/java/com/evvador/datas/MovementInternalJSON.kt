package com.evvador.datas

import android.content.Context
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.Movement
import com.evvador.tools.Tools
import org.json.JSONObject

/**
 * The payment as the customer display lists it under the note's lines (see
 * NoteTicket.writeInternalJSON): its mean and its amount with the currency.
 */
fun Movement.writeInternalJSON(ctx: Context?): JSONObject {
    val json = JSONObject()
    json.put("name", paymentMean.name)
    json.put("total_value", Tools.roundDecimals(ctx, getSum()) + MerchantAccount.getInstance().currency.symbol)
    return json
}
