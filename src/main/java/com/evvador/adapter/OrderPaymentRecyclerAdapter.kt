/*
 * Binds a PaymentArrayList of Movement entries to RecyclerView rows, one row per entry, showing
 * each movement's date, payment-mean name and total. onCreateViewHolder inflates the row layout,
 * and the nested ViewHolder looks up its four views once. onBindViewHolder then fills three of
 * them for the given position. The adapter keeps no state beyond the list, so item count and row
 * content follow it directly.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.datas.payment.Movement
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.evvador.utility.PaymentArrayList

import org.json.JSONException

class OrderPaymentRecyclerAdapter(private val activity: Activity, val list: PaymentArrayList) : RecyclerView.Adapter<OrderPaymentRecyclerAdapter.ViewHolder>() {
    companion object {
        var TAG = "OrderPaymentRecyclerAdapter"
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OrderPaymentRecyclerAdapter.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val v = inflater.inflate(R.layout.adapter_order_payment, parent, false)
        return OrderPaymentRecyclerAdapter.ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * The date is converted from Tools.DEFAULT_DATE_PATTERN into the short date pattern. The total
     * is the rounded getSum() followed directly by the merchant currency symbol, with no space
     * between them.
     */
    override fun onBindViewHolder(holder: OrderPaymentRecyclerAdapter.ViewHolder, position: Int) {
        try {
            val movement: Movement? = list[position]
            holder.paymentDate.text = Tools.datePatternToPattern(movement!!.date, Tools.DEFAULT_DATE_PATTERN, Tools.STRING_SHORT_DATE_PATTERN)
            holder.paymentName.text = movement.paymentMean!!.name
            holder.paymentTotal.text = "${Tools.roundDecimals(activity, movement.getSum())}${MerchantAccount.instance.currency!!.symbol}"
        } catch (ex: JSONException) {
            Debug.e(TAG, "JSONException ${ex.message}")
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var paymentDate: TextView
        var paymentName: TextView
        var paymentTotal: TextView
        var cardView: LinearLayout

        init {
            cardView = itemView.findViewById(R.id.cv)
            paymentDate = itemView.findViewById(R.id.paymentDate)
            paymentName = itemView.findViewById(R.id.paymentName)
            paymentTotal = itemView.findViewById(R.id.paymentTotal)
        }
    }
}
