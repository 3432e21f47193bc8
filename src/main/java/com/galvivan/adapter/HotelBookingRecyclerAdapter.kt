/*
 * Shows a list of PmsBooking items in a RecyclerView and lets the user tap a row to make that
 * booking the selected one. onBindViewHolder fills each row through bind and attaches a click
 * listener that calls selectItem. selectItem clears the selected flag on every booking in the list
 * and redraws all rows. The selection state is kept on the PmsBooking objects themselves, inside
 * the list the caller passed in, and the selected property reads it back from there.
 */
package com.galvivan.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.utility.Debug
import com.galvivan.PmsBooking

class HotelBookingRecyclerAdapter(
        private val activity: Context,
        private val array : ArrayList<PmsBooking>
) : RecyclerView.Adapter<HotelBookingRecyclerAdapter.ViewHolder>(){

    init {
        Debug.d(TAG, "constructor")
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_hotel_booking, parent, false)
        return ViewHolder(v)
    }

    override fun getItemCount(): Int = array.size

    operator fun get(index: Int) = array[index]

    /**
     * Bookings with enableTransfer false only show a toast and leave the current selection as it
     * is. notifyDataSetChanged is needed because the row that was selected before, possibly off
     * screen, must be redrawn without its check mark.
     */
    fun selectItem(item: PmsBooking) {
        if(item.enableTransfer){
            deselectAll()
            item.selected = true
            notifyDataSetChanged()
        }else{
            Toast.makeText(activity, R.string.transfer_impossible_pms, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val booking = array[position]

        bind(holder, booking)

        // The listener captures the booking object, not the position, so a click still acts on the
        // booking this holder was bound to.
        holder.linearLayout.setOnClickListener {
            selectItem(booking)
        }

        holder.itemView.tag =booking
    }

    fun bind(holder: ViewHolder, item: PmsBooking){

        holder.textViewZone1.text = item.display1
        holder.textViewZone2.text = item.display2

        // Holders are reused, so each optional zone is first reset to GONE. Without the reset, a
        // zone shown for an earlier booking would stay visible for one whose text is empty. Zones
        // 1 and 2 are always shown.
        holder.textViewZone3.visibility = View.GONE
        if(item.display3.isNotEmpty()){
            holder.textViewZone3.visibility = View.VISIBLE
            holder.textViewZone3.text = item.display3
        }

        holder.textViewZone4.visibility = View.GONE
        if(item.display4.isNotEmpty()){
            holder.textViewZone4.visibility = View.VISIBLE
            holder.textViewZone4.text = item.display4
        }

        holder.textViewZone5.visibility = View.GONE
        if(item.display5.isNotEmpty()){
            holder.textViewZone5.visibility = View.VISIBLE
            holder.textViewZone5.text = item.display5
        }

        holder.textViewZone6.visibility = View.GONE
        if(item.display6.isNotEmpty()){
            holder.textViewZone6.visibility = View.VISIBLE
            holder.textViewZone6.text = item.display6
        }

        // There are three states. A non-transferable booking gets light red and no check. A
        // selected transferable one gets grey with the check visible. Any other booking gets
        // white.
        if(!item.enableTransfer){
            holder.linearLayoutChecked.visibility = View.GONE
            holder.linearLayout.setBackgroundColor(activity.resources.getColor(R.color.light_red))
        }else{
            if(item.selected){
                holder.linearLayoutChecked.visibility = View.VISIBLE
                holder.linearLayout.setBackgroundColor(activity.resources.getColor(R.color.grey))
            }else{
                holder.linearLayoutChecked.visibility = View.GONE
                holder.linearLayout.setBackgroundColor(activity.resources.getColor(R.color.white))
            }
        }

    }

    fun deselectAll(){
        for(i in array)
            i.selected = false
    }

    /**
     * Scans in list order and returns the first booking flagged as selected, or null when none is
     * flagged or the list is empty.
     */
    val selected : PmsBooking?
        get(){
            for(i in array) {
                if (i.selected)
                    return i
            }
            return null
        }

    /**
     * Views are looked up once, when the holder is created. Each cast to a non-null type throws if
     * the inflated layout lacks that id.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
        var linearLayout = itemView.findViewById(R.id.cv) as LinearLayout
        var linearLayoutChecked = itemView.findViewById(R.id.LinearLayoutChecked) as LinearLayout
        var textViewZone1 = itemView.findViewById(R.id.TextViewZone1) as TextView
        var textViewZone2 = itemView.findViewById(R.id.TextViewZone2) as TextView
        var textViewZone3 = itemView.findViewById(R.id.TextViewZone3) as TextView
        var textViewZone4 = itemView.findViewById(R.id.TextViewZone4) as TextView
        var textViewZone5 = itemView.findViewById(R.id.TextViewZone5) as TextView
        var textViewZone6 = itemView.findViewById(R.id.TextViewZone6) as TextView
    }

    companion object {
        var TAG = "HotelBookingRecyclerAdapter"
    }
}
