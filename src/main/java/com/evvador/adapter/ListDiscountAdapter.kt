/*
 * Shows discount groups as tappable rows and highlights those flagged as selected. A row's label
 * comes from the group's name, or for the special id from a formatted string resource. Its
 * background is light orange when isSelected is true and white otherwise. The adapter never
 * changes isSelected itself: a tap only hands the group to the callback. To move the highlight,
 * the caller must update the flags and have the rows rebound.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.discount.DiscountGroup

class ListDiscountAdapter(
    private val ctx: Activity,
    private val listDiscounts: List<ListDiscountAdapter.Companion.DiscountGroupSelected>,
    private val callback: ListDiscountAdapter.Companion.CallbackClickDiscount) :
    RecyclerView.Adapter<ListDiscountAdapter.Companion.ViewHolder>() {

    private val TAG = "ListDiscountAdapter"

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Companion.ViewHolder {
        val itemView =
            LayoutInflater.from(ctx).inflate(R.layout.list_discount_adapter, parent, false)
        return Companion.ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: Companion.ViewHolder, position: Int) {
        // The holder's position is used instead of the parameter to index listDiscounts.
        val adapterPosition = holder.adapterPosition

        val discountGroup_selected = listDiscounts[adapterPosition]
        val discountGroup = discountGroup_selected.discountGroup
        val name = discountGroup.name
        // A group with id -99 is labelled through the system_discount format string using its
        // first discount's value. A -99 group with no discounts gets empty text, so the row
        // never keeps text from a previous binding.
        if(discountGroup.id == -99L && !discountGroup.listDiscount.isEmpty())
            holder.textView.text = String.format(
                ctx.resources.getString(R.string.system_discount),
                discountGroup.listDiscount[0].valueDiscount.toString()
            )
        else if(discountGroup.id != -99L)
            holder.textView.text = name.toString()
        else
            holder.textView.text = ""
        // The listener is replaced on each bind and looks up the group by the holder's position
        // when the tap happens, not the discountGroup captured here, so a moved or reused row
        // reports the group it currently shows.
        holder.container.setOnClickListener {
            callback.onClickDicsount(discountClicked = listDiscounts[holder.adapterPosition].discountGroup)
        }
        // Both branches set a colour so a recycled row never keeps the highlight of the item it
        // showed before.
        if(discountGroup_selected.isSelected)
            holder.container.setBackgroundColor(ContextCompat.getColor(ctx, R.color.light_orange))
        else holder.container.setBackgroundColor(ContextCompat.getColor(ctx, R.color.white))

    }

    override fun getItemCount(): Int {
        return listDiscounts.size
    }

    companion object {
        /**
         * Declared in the companion rather than as an inner class, so it has no reference to the
         * adapter and only caches the two views.
         */
        class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val textView: TextView = itemView.findViewById(R.id.discount_name)
            val container: LinearLayout = itemView.findViewById(R.id.container_discount)
        }

        interface CallbackClickDiscount {
            fun onClickDicsount(discountClicked: DiscountGroup)
        }

        /**
         * isSelected is mutable so the caller can flip it in the list it passed in; the adapter
         * only reads it when binding.
         */
        data class DiscountGroupSelected(val discountGroup: DiscountGroup, var isSelected: Boolean)
    }
}
