/*
 * Shows a list of CheckBoxObject entries as rows of a label and a checkbox, and keeps each entry's
 * selected flag in step with the user's taps. The caller's list is the shared state.
 * onBindViewHolder reads name and selected from it, and the holder's click handler flips selected
 * in place before notifying the optional callback. getSelectedItem later scans those same objects
 * to collect the checked ones.
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.evvador.R

class ListCheckBoxAdapter @JvmOverloads constructor(
    private val ctx: Context,
    val listCheckBox: List<ListCheckBoxAdapter.Companion.CheckBoxObject>,
    val callback: ListCheckBoxAdapter.Companion.SelectCallback? = null
) : RecyclerView.Adapter<ListCheckBoxAdapter.ViewHolder>() {

    companion object {
        /**
         * The adapter never reads obj; only name and selected are shown and selected is the only
         * field it writes, so obj travels untouched to the callback and to getSelectedItem.
         */
        data class CheckBoxObject @JvmOverloads constructor(val obj : Any,
                                   var selected : Boolean = false,
                                   var name : String = "")

        interface SelectCallback {
            fun onClicked(checkBoxObject: CheckBoxObject)
        }
    }

    // inflate the view and create view holder instance
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(ctx).inflate(R.layout.list_checkbox_adapter, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The holder's absolute position shadows the parameter and indexes listCheckBox directly,
        // so the list must still hold that many entries.
        val position = holder.absoluteAdapterPosition
        val object_checkbox = listCheckBox[position]
        holder.textObject.text = object_checkbox.name
        holder.isSelected.isChecked = object_checkbox.selected
    }

    override fun getItemCount(): Int {
        return listCheckBox.size
    }

    /* holder class to hold references */
    inner  class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val container : LinearLayout = itemView.findViewById(R.id.container)
        val textObject : TextView = itemView.findViewById(R.id.text_object)
        val isSelected : CheckBox = itemView.findViewById(R.id.selected)

        /**
         * Both the checkbox and the whole row route to the same onClick, so a tap anywhere on the
         * row toggles the entry once.
         */
        init {
            isSelected.setOnClickListener(this)
            container.setOnClickListener(this)
        }

        override fun onClick(v: View) {
            val item = listCheckBox[absoluteAdapterPosition]
            // The new state is derived from the stored flag, not from the checkbox, so a checkbox
            // tap and a container tap give the same result. For example, with selected false the
            // box is set to checked and selected becomes true, whichever view was tapped.
            isSelected.isChecked = !item.selected
            item.selected = isSelected.isChecked
            // The callback gets the entry after its flag has changed; with no callback the toggle
            // only updates the entry.
            callback?.onClicked(item)

        }
    }

    /**
     * Returns a new list holding the same entry objects whose selected is true, in list order, or
     * an empty list when none are checked.
     */
    fun getSelectedItem() : List<Companion.CheckBoxObject> {
        val list : MutableList<Companion.CheckBoxObject> = mutableListOf<Companion.CheckBoxObject>()
        for (e in listCheckBox)
            if(e.selected)
                list.add(e)
        return list
    }
}
