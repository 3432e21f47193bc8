package com.evvador.adapter

import android.content.Context
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.CBReceipt
import com.evvador.tools.Tools

/**
 * Card receipts of the chosen day: amount, then date and document. A click hands the receipt to
 * the screen, which offers to print or mail it.
 */
class HistoricCbReceiptAdapter(private val ctx: Context, list: List<CBReceipt>, private val callback: ReceiptClicked) :
    TwoLinesAdapter<CBReceipt>(list) {

    companion object {
        interface ReceiptClicked {
            fun onReceiptClicked(cbReceipt: CBReceipt)
        }
    }

    override fun bind(holder: TwoLinesViewHolder, receipt: CBReceipt) {
        holder.title.text = Tools.roundDecimals(ctx, receipt.amount) + MerchantAccount.instance.currency.symbol
        holder.subtitle.text = receipt.date + " " + receipt.document
        holder.itemView.setOnClickListener { callback.onReceiptClicked(receipt) }
    }
}
