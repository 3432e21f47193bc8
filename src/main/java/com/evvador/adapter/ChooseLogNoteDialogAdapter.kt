/*
 * Shows NoteTicket entries as rows in a dialog list. Each row has the log's full name, then either
 * a placeholder text or the ticket's "quantity shortName" items with its total and currency
 * symbol, plus a lock glyph when the log's profile asks for a password. setList swaps the backing
 * list and redraws every row, and getList returns the current one. Item ids are row positions, and
 * ViewHolder.getItemDetails exposes that id as the selection key for the SelectionTracker stored
 * by setTracker.
 */
package com.evvador.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.selection.ItemDetailsLookup
import androidx.recyclerview.selection.SelectionTracker
import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.NoteTicket
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.FontManager
import com.evvador.tools.Tools

class ChooseLogNoteDialogAdapter (private val ctx: Activity, private var listLog: List<NoteTicket>) : RecyclerView.Adapter<ChooseLogNoteDialogAdapter.ViewHolder>() {

  private val TAG = "ChooseLogNoteDialogAdapter"

  init{
    // RecyclerView throws if stable ids are switched on after observers register, so this is done
    // in init, before the adapter can be attached; getItemDetails relies on these ids.
    setHasStableIds(true)
  }
  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView){
    private val logName : TextView = itemView.findViewById(R.id.adapter_note_user_log)
    private val amountNote : TextView = itemView.findViewById(R.id.adapter_note_amount)
    private val subLogName : TextView = itemView.findViewById(R.id.adapter_note_detail)
    /**
     * The lock glyph from fa_lock only renders with the FontAwesome typeface, so both are set once
     * per holder here rather than on each bind.
     */
    val textViewPassword: TextView = itemView.findViewById(android.R.id.text1)

    init {
      textViewPassword.setTypeface(FontManager.getFontAwesome(ctx))
      textViewPassword.text = ctx.getString(R.string.fa_lock)
    }

    // Selection details keyed on the item's stable id
    fun getItemDetails(): ItemDetailsLookup.ItemDetails<Long> {
      return object : ItemDetailsLookup.ItemDetails<Long>() {
        /**
         * adapterPosition is RecyclerView.NO_POSITION (-1) while the holder is not bound to a row.
         */
        override fun getPosition(): Int = adapterPosition
        override fun getSelectionKey(): Long? = itemId
      }
    }

    fun setLogName(name : String){
      logName.text = name
    }

    fun setSubLogName(name : String){
      subLogName.text = name
    }

    fun setAmountNote(amountNote: String){
      this.amountNote.text = amountNote
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(ctx).inflate(R.layout.choose_log_note_dialog_adapter,parent,false)
    return ViewHolder(view)
  }

  /**
   * The new list replaces the old one without diffing, so notifyDataSetChanged rebinds all visible
   * rows.
   */
  fun setList(newList: List<NoteTicket>){
    this.listLog = newList
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val adapterPosition : Int = holder.adapterPosition
    val currentNT =  listLog[adapterPosition]
    holder.setLogName(currentNT.log.fullName)
    val listItemName = mutableListOf<String>()
    for(od in currentNT.details) {
      // A detail with quantity 2 and short name "Coke" gives the entry "2 Coke".
      listItemName.add("${od.quantity} ${od.shortName}")
    }
    // With no note, the row shows no_note_ongoing and a blank amount, and the item names built
    // above go unused.
    if (currentNT.getrNote() == null) {
      holder.setSubLogName(ctx.getString(R.string.no_note_ongoing))
      holder.setAmountNote("")
    }else{
      // The item entries are passed to Tools.implode with ", " as the separator.
      val refItemNames = Tools.implode(", ", listItemName)
      holder.setSubLogName(refItemNames)
      // The rounded totalTTC is followed directly by the MerchantAccount singleton's currency
      // symbol, with no space.
      holder.setAmountNote("${Tools.roundDecimals(ctx,currentNT.totalTTC)}${MerchantAccount.getInstance().currency.symbol}")
    }

    // Both branches set visibility because holders are recycled, so a lock left VISIBLE by an
    // earlier row would otherwise stay on.
    if(currentNT.log.profile.isAskPassword){
      holder.textViewPassword.visibility = View.VISIBLE
    }else{
      holder.textViewPassword.visibility = View.GONE
    }
  }
  fun getList(): List<NoteTicket> {
    return listLog
  }

  override fun getItemCount(): Int {
    return listLog.size
  }

  private var tracker: SelectionTracker<Long>? = null
  fun setTracker(tracker: SelectionTracker<Long>?) {
    this.tracker = tracker
  }

  /**
   * Each id is the row position, e.g. the third row has id 2, so after setList the same id can
   * point to a different ticket.
   */
  override fun getItemId(position: Int): Long {
    return position.toLong()
  }
}
