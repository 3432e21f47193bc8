/*
 * Shows ping results as coloured text rows, each PingData rendered as "fromWho : address  ; ping".
 * The ping string is parsed as a number to pick red, orange or green. The Collection is copied to
 * a List on each bind so the row can be read by position, while the row count comes from the same
 * collection.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R

class DialogTestPingAdapter(private val ctx: Activity,
  private val list : Collection<PingData>
) : RecyclerView.Adapter<DialogTestPingAdapter.ViewHolder>() {
  private val TAG = "DialogTestPingAdapter"

  /**
   * All three fields are display strings, and ping must hold numeric text.
   */
  data class PingData(val fromWho : String, val address : String, val ping : String)

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    var textPing: TextView = itemView.findViewById(R.id.text_ping)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(ctx).inflate(R.layout.dialog_test_ping_adapter,parent,false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, i : Int) {
    val position : Int = holder.adapterPosition

    // A Collection has no index access, so a List copy is taken to read the entry at position.
    val cpy = list.toList()

    cpylist = cpy

    val currentPingData = cpy[position]

    holder.textPing.text = currentPingData.fromWho+" : "+ currentPingData.address+"  ; "+ currentPingData.ping

    val pingNumber = currentPingData.ping.toDouble()

    // Red when above 250 or zero, orange from 150, green below
    if(pingNumber > 250 || pingNumber == 0.0){
      holder.textPing.setTextColor(
        ctx.resources.getColor(R.color.red))
    }else if(pingNumber >= 150){
      holder.textPing.setTextColor(
        ctx.resources.getColor(R.color.orange))
    }else if(pingNumber <=150){
      holder.textPing.setTextColor(
        ctx.resources.getColor(R.color.green))
    }
  }

  override fun getItemCount(): Int {
    return list.size
  }

  private lateinit var cpylist : List<PingData>

}
