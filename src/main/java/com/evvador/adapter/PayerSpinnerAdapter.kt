/*
 * Supplies a list of Payer objects to a spinner-style BaseAdapter and draws each one as a tinted
 * icon with a label.
 */
package com.evvador.adapter

import android.graphics.PorterDuff
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evvador.R
import com.evvador.datas.payment.Payer

class PayerSpinnerAdapter(var payers: ArrayList<Payer>) : BaseAdapter() {
    override fun getCount(): Int {
        return payers.size
    }

    override fun getItem(i: Int): Payer {
        return payers[i]
    }

    /**
     * The payer's numberPayer is used as the row id, not the position.
     */
    override fun getItemId(i: Int): Long {
        return payers[i].numberPayer.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        convertView = convertView
                ?: View.inflate(parent.context, R.layout.adapter_item_payer_dropdown, null)
        val t = convertView!!.findViewById<TextView>(R.id.text1)
        // A payer whose number is above zero shows its name and the client icon. A number of zero
        // or less marks the entry that shows the add-payer text and the new icon instead, so a
        // payer numbered 0 reads as the add-payer row.
        t.text = if (payers[position].getNumberPayer() > 0) payers[position].name else parent.context.getString(R.string.add_payer)
        val image = convertView.findViewById<ImageView>(R.id.imageView1)

        image.setImageDrawable(ContextCompat.getDrawable(parent.context, if (payers[position].getNumberPayer() > 0) R.drawable.ic_action_client_white else R.drawable.ic_action_new))
        // Both icons are tinted dark blue with SRC_ATOP.
        image.setColorFilter(parent.context.resources.getColor(R.color.dark_blue), PorterDuff.Mode.SRC_ATOP)
        return convertView
    }
}
