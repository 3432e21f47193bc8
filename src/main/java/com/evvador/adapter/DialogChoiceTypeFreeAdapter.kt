/*
 * Offers a single choice among TypeFree entries, with a check marker visible only on rows whose
 * selected flag is true. Tapping a row's container passes that entry's id to selectItem, which
 * rewrites every entry's flag and redraws the list. getTypeFreeSelected returns the first flagged
 * entry or null. The flags live on the TypeFree objects themselves, so the caller's list reflects
 * each choice.
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R
import com.evvador.datas.TypeFree

class DialogChoiceTypeFreeAdapter(private val ctx: Context, private val listTypeFree: List<TypeFree>) :
  RecyclerView.Adapter<DialogChoiceTypeFreeAdapter.ViewHolder>() {

  inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
    View.OnClickListener {
    val linearLayoutChecked: LinearLayout = itemView.findViewById(R.id.LinearLayoutChecked)
    val nameTypeFree: TextView = itemView.findViewById(R.id.name_type_free)
    val typeFreeContainer: LinearLayout = itemView.findViewById(R.id.type_free_container)

    init {
      typeFreeContainer.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
      // The entry's id is passed rather than the position, so selection is by id match.
      selectItem(listTypeFree[absoluteAdapterPosition].id)
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val view = LayoutInflater.from(ctx)
      .inflate(R.layout.dialog_choice_type_free_adapter, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, i: Int) {
    val position: Int = holder.absoluteAdapterPosition
    val currentTypeFree = listTypeFree[position]
    holder.nameTypeFree.text = currentTypeFree.text

    // Visibility is set in both cases because recycled rows keep their last state.
    if (currentTypeFree.selected)
      holder.linearLayoutChecked.visibility = View.VISIBLE
    else holder.linearLayoutChecked.visibility = View.GONE
  }

  override fun getItemCount(): Int {
    return listTypeFree.size
  }

  fun getTypeFreeSelected(): TypeFree? {
    for (typeFree in listTypeFree) {
      if (typeFree.selected)
        return typeFree
    }
    return null
  }

  fun selectItem(typeFree: Long) {
    for (changeTypeFree in listTypeFree) {
      // With ids 1, 2, 3, selectItem(2) leaves only id 2 selected; an id matching nothing clears
      // all flags, and duplicate ids would all be selected.
      changeTypeFree.selected = changeTypeFree.id == typeFree
    }
    notifyDataSetChanged()
  }

}
