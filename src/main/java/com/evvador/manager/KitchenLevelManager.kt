/*
 * Manages the kitchen level chosen for a note-taking screen. load() reads the levels from the
 * database, puts a synthetic "automatic" entry at index 0, and then wires whichever controls the
 * layout contains: a spinner, a button that opens a list dialog, or both. Every control stores the
 * chosen list position under CURRENT_SELECT_KITCHEN_LEVEL, and getKitchenLevelSelected() and the
 * button styling read that position back as an index into the same list. load() must therefore run
 * before either of them can return a level. The companion function assigns a level to part or all
 * of an order line.
 */
package com.evvador.manager

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.evvador.R
import com.evvador.activities.TakeNoteActivity
import com.evvador.datas.KitchenLevel
import com.evvador.datas.NoteTicket
import com.evvador.datas.OrderDetail
import com.evvador.dialogs.MyListDialog
import com.evvador.datas.list.ListDialogItem
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.AnalyticsManager
import com.evvador.utility.MyApplication
import com.google.android.material.button.MaterialButton

import java.util.Locale

/**
 * The three view fields are looked up once, at construction, so the activity must already have its
 * content view set when this manager is created.
 */
class KitchenLevelManager(private val takeNoteActivity: TakeNoteActivity) {

    private var myListDialog: MyListDialog? = null
    private var items = ArrayList<MyListDialog.MyListOption>()

    private val spinnerKitchenLevels: Spinner? = takeNoteActivity.findViewById(R.id.spinnerKitchenLevels)
    private val spinnerKitchenLevelsLayout: ViewGroup? = takeNoteActivity.findViewById(R.id.spinnerKitchenLevelsLayout)
    private val textViewForManualKitchen: MaterialButton? = takeNoteActivity.findViewById(R.id.textViewForManualKitchen)
    private var kitchenLevels: ArrayList<KitchenLevel>? = null

    /**
     * Returns null when manual kitchen level is off. It also returns null when anything throws,
     * for example when load() has not run yet (kitchenLevels is null) or the stored position is
     * past the end of the list. Position 0 returns the synthetic automatic entry, not null.
     */
    fun getKitchenLevelSelected(): KitchenLevel? {
        return try {
            if (LocalPreferenceManager.getInstance(takeNoteActivity).getBoolean(LocalPreferenceConstant.MANUAL_KITCHEN_LEVEL, false)) {
                kitchenLevels!![LocalPreferenceManager.getInstance(takeNoteActivity).getInteger(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, 0)]
            } else {
                null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The resource ids passed to ArrayAdapter are 0 because both view methods build rows
     * themselves. A null list throws at construction.
     */
    class SpinnerCustomAdapter(var context: Activity, objects: List<KitchenLevel>?) :
        ArrayAdapter<KitchenLevel?>(context, 0, 0, objects!!) {
        var flater: LayoutInflater? = null
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return rowview(convertView, position)
        }

        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return rowview(convertView, position)
        }

        /**
         * Rows are recycled through the viewHolder stored as the view tag, so a convertView must
         * come from this adapter. Color.parseColor throws IllegalArgumentException if a level's
         * color string is not a valid color.
         */
        private fun rowview(convertView: View?, position: Int): View {
            var myView: View
            val item = getItem(position)
            val rowview: View?
            val holder: viewHolder
            if (convertView == null) {
                holder = viewHolder()
                val inflater =
                    context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                flater = inflater
                rowview = inflater.inflate(R.layout.list_item_icon_text, null, false)
                holder.txtTitle = rowview.findViewById<View>(android.R.id.text2) as TextView
                holder.imageView1 = rowview.findViewById<View>(R.id.imageView1) as ImageView
                rowview.setTag(holder)
            } else {
                holder = convertView.getTag() as viewHolder
                rowview = convertView
            }
            holder.txtTitle!!.text = item!!.name
            holder.imageView1!!.setImageResource(R.drawable.circle)
            holder.imageView1!!.adjustViewBounds = true
            holder.imageView1!!.setColorFilter(Color.parseColor(item.color))
            holder.imageView1!!.visibility = View.VISIBLE
            myView = rowview!!
            return myView
        }

        private class viewHolder {
            var txtTitle: TextView? = null
            var imageView1: ImageView? = null
        }
    }

    /**
     * If the database read throws, the list falls back to empty, so the only entry is the
     * automatic one.
     */
    fun load() {
        kitchenLevels = try {
            MyApplication.getInstance().database.kitchenLevelHelper.get()
        } catch (e: Exception) {
            ArrayList()
        }
        // The inserted entry has id -99 and shifts every database level down by one. A stored
        // position of 3 therefore means the third database level, and position 0 means automatic.
        kitchenLevels!!.add(0,
            KitchenLevel(-99, "#333333", takeNoteActivity.getString(R.string.automatic_kitchen_level).uppercase(
                    Locale.getDefault()), -1))

        if (textViewForManualKitchen != null) {
            items = ArrayList()

            // Each option's index equals its position in kitchenLevels, so the position the dialog
            // reports can be stored and later used directly as a list index.
            for (i in kitchenLevels!!.indices) {
                items.add(MyListDialog.MyListOption(i, kitchenLevels!![i].name, "", null, kitchenLevels!![i].color))
            }
            myListDialog = object : MyListDialog(takeNoteActivity, items) {

                override fun onListItemClick(position: Int) {
                    LocalPreferenceManager.getInstance(takeNoteActivity).putInt(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, position)
                    AnalyticsManager.addCustomAnalytic(takeNoteActivity, position.toString(),
                        "manual_kitchen_level")
                    updateTextViewForManualKitchen()
                }
                override fun onListItemClick(item: ListDialogItem) {

                }
            }
            myListDialog!!.setTitle(( takeNoteActivity.getString(R.string.kitchen_level)))
        }

        if (spinnerKitchenLevelsLayout != null) {
            val customAdapter = SpinnerCustomAdapter(takeNoteActivity, kitchenLevels)
            spinnerKitchenLevels!!.adapter = customAdapter
        // The stored position is restored before the listener is attached.
        spinnerKitchenLevels!!.setSelection(LocalPreferenceManager.getInstance(takeNoteActivity).getInteger(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, 0))

            spinnerKitchenLevels!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parentView: AdapterView<*>?, selectedItemView: View?,
                    position: Int, id: Long
                ) {
                    AnalyticsManager.addCustomAnalytic(takeNoteActivity, position.toString(), "manual_kitchen_level")
                    LocalPreferenceManager.getInstance(takeNoteActivity).putInt(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, position)
                }

                override fun onNothingSelected(parentView: AdapterView<*>?) {
                }
            }

            spinnerKitchenLevelsLayout.visibility = View.VISIBLE
        }

        // The click handler needs myListDialog, which is only built above when this same button
        // exists.
        if(textViewForManualKitchen != null){
            textViewForManualKitchen.visibility = View.VISIBLE
            updateTextViewForManualKitchen()
            textViewForManualKitchen.setOnClickListener {
                myListDialog!!.show()
            }
        }
    }

    /**
     * Styles the button from the stored level. The text shows the level name only when its id is
     * above 0, so the automatic entry (id -99) shows the "auto" string. Any failure, such as an
     * out-of-range position or an unparseable color, is swallowed and the button keeps its
     * previous look.
     */
    private fun updateTextViewForManualKitchen(){
        if(textViewForManualKitchen != null) {

            try {
                val kitchenLevel = kitchenLevels!![LocalPreferenceManager.getInstance(takeNoteActivity).getInteger(LocalPreferenceConstant.CURRENT_SELECT_KITCHEN_LEVEL, 0)]
                val unwrappedDrawable: Drawable? = ContextCompat.getDrawable(takeNoteActivity,
                    R.drawable.round_corner)
                val wrappedDrawable: Drawable? = unwrappedDrawable
                wrappedDrawable?.setColorFilter(Color.parseColor(kitchenLevel.color), PorterDuff.Mode.SRC_ATOP)
                textViewForManualKitchen.text = (if (kitchenLevel.id > 0) kitchenLevel.name else takeNoteActivity.getString(R.string.auto))
                textViewForManualKitchen.strokeColor = ColorStateList.valueOf(Color.parseColor(kitchenLevel.color))
                textViewForManualKitchen.setTextColor(ColorStateList.valueOf(Color.parseColor(kitchenLevel.color)))
                textViewForManualKitchen.iconTint = ColorStateList.valueOf(Color.parseColor(kitchenLevel.color))
                textViewForManualKitchen.rippleColor = ColorStateList.valueOf(Color.parseColor(kitchenLevel.color))
                textViewForManualKitchen.strokeWidth = 3
            } catch (_: Exception) {}
        }
    }

    companion object {
        /**
         * When quantityToEdit equals the line's quantity, the level is set on the order itself.
         * Otherwise the line is split. For example, with quantity 5 and quantityToEdit 2, the
         * original gets rQuantity 3. A clone with a new uuid and rQuantity 2 takes the new level
         * and is inserted just before the original. The order must be present in
         * noteTicket.details, because indexOf returning -1 would make add throw.
         */
        fun setKitchenLevel(noteTicket: NoteTicket, order: OrderDetail, quantityToEdit: Int, kitchenLevel: KitchenLevel) : OrderDetail{
            if(quantityToEdit == order.quantity){
                order.orderable.kitchenLevel = kitchenLevel
                return order
            }else{
                order.rQuantity = order.quantity - quantityToEdit
                val orderClone: OrderDetail = order.clone()
                orderClone.resetUuid()
                orderClone.rQuantity = quantityToEdit
                orderClone.orderable.kitchenLevel = kitchenLevel
                noteTicket.details.add(noteTicket.details.indexOf(order), orderClone)
                return orderClone
            }
        }
    }
}
