package com.evvador.adapter

import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.CBReceipt
import com.evvador.tools.Tools

/**
 * Card receipts of the chosen day: amount, then date and document. A click hands the receipt to
 * the screen, which offers to print or mail it.
 */
class HistoricCbReceiptAdapter(private val ctx: Context, private val list: List<CBReceipt>, private val callback: ReceiptClicked) :
    RecyclerView.Adapter<TwoLinesViewHolder>() {

    companion object {
        interface ReceiptClicked {
            fun onReceiptClicked(cbReceipt: CBReceipt)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = TwoLinesViewHolder(parent)

    override fun onBindViewHolder(holder: TwoLinesViewHolder, position: Int) {
        val receipt = list[position]
        holder.title.text = Tools.roundDecimals(ctx, receipt.amount) + MerchantAccount.instance.currency.symbol
        holder.subtitle.text = receipt.date + " " + receipt.document
        holder.itemView.setOnClickListener { callback.onReceiptClicked(receipt) }
    }

    override fun getItemCount(): Int = list.size
}
