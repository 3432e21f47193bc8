/*
 * Renders NumberValueRecord entries as rows showing a date, a summary of inputs and a total. The
 * total is the record's sum passed through Tools.roundDecimals, followed by the currency symbol of
 * the MerchantAccount instance. The inputs line lists only inputs whose quantity is positive, each
 * as "quantity x value", and joins them with Tools.implode using " / ".
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.evvador.utility.Debug

class NumberValueRecordAdapter(
    private val context: Context,
    private val records: List<NumberInputAdapter.NumberValueRecord>
) : RecyclerView.Adapter<NumberValueRecordAdapter.ViewHolder>() {
    init {
        Debug.d("NumberValueRecordAdapter", "records = ${records.size}")
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textViewDate: TextView = itemView.findViewById(R.id.textViewDate)
        val textViewInputs: TextView = itemView.findViewById(R.id.textViewInputs)
        val textViewTotal: TextView = itemView.findViewById(R.id.textViewTotal)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_number_value_record, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position parameter indexes records directly; the list is read as given and never
        // changed here.
        val record = records[position]
        holder.textViewDate.text = record.date
        // The currency symbol is read from the MerchantAccount instance each time a row is bound,
        // not once for the adapter.
        holder.textViewTotal.text = Tools.roundDecimals(context, record.sum) + MerchantAccount.getInstance().currency.symbol;

        val values = mutableListOf<String>()
        // Inputs with zero or negative quantity are dropped. For example, quantities 2, 0 and 1
        // with values 5, 10 and 20 give values ["2 x 5", "1 x 20"].
        record.inputs.forEach { i ->
            if (i.quantity > 0) {
                values.add("${i.quantity} x ${i.value}")
            }
        }
        holder.textViewInputs.text = Tools.implode(" / ", values)
    }

    override fun getItemCount(): Int {
        return records.size
    }
}
