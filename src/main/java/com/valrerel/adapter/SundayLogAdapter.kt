/*
 * Shows a list of SundayLog entries in a RecyclerView, with one row per entry inflated from
 * adapter_sunday_log. Each bound row shows the entry's date converted to another pattern and its
 * amount with the account's currency symbol. It also shows the table number on a rounded badge
 * whose tint depends on the handled flag. The list is read directly at bind time, so changes to it
 * appear only after the adapter is notified.
 */
package com.valrerel.adapter

import android.content.Context
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.valrerel.dialog.SundayHistoryDialog

class SundayLogAdapter(
    private val ctx: Context,
    val list: ArrayList<SundayHistoryDialog.SundayLog>
) : RecyclerView.Adapter<SundayLogAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(ctx)
        // Passing false for attachToRoot leaves it to the RecyclerView to attach the row.
        val view: View = inflater.inflate(R.layout.adapter_sunday_log, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.textDate.text = Tools.datePatternToPattern(list[position].date, Tools.DEFAULT_DATE_PATTERN, Tools.HOUR_PATTERN_SHORT)
        holder.textAmount.text = "${Tools.roundDecimals(ctx, list[position].amount)}${MerchantAccount.getInstance().currency.symbol}"
        val drawable = ResourcesCompat.getDrawable(ctx.resources, R.drawable.round_corner, null)!!
        holder.textLocation.text = "${list[position].nTable}"
        // Only handled == 1 gives green; every other value, such as 0, gives orange.
        if(list[position].handled == 1) drawable.setColorFilter(ctx.resources.getColor(R.color.dark_green), PorterDuff.Mode.SRC_ATOP)
        else drawable.setColorFilter(ctx.resources.getColor(R.color.dark_orange), PorterDuff.Mode.SRC_ATOP)
        holder.textLocation.background = drawable
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textLocation: TextView = itemView.findViewById(R.id.adapter_textview_location)
        var textDate: TextView = itemView.findViewById(R.id.adapter_textview_date)
        var textAmount: TextView = itemView.findViewById(R.id.adapter_textview_amount)
    }

    override fun getItemCount(): Int {
        return list.size
    }
}
