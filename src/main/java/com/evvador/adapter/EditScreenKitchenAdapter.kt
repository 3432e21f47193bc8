/*
 * Lists kitchen screens as rows showing a name, a subtitle and an activation switch. When the
 * switch changes to a state that differs from the item's, the new state is written into that
 * KitchenScreen in place and the item is handed to CallbackActivate. Integer touch mode and type
 * codes are turned into localized strings for the subtitle.
 */
package com.evvador.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.datas.KitchenScreen
import com.google.android.material.materialswitch.MaterialSwitch

class EditScreenKitchenAdapter(private val ctx: Context, private val listKitchenScreen: List<KitchenScreen>, private val callbackActivate: Companion.CallbackActivate) : RecyclerView.Adapter<EditScreenKitchenAdapter.ViewHolder>() {
    private val TAG = "EditScreenKitchenAdapter"

    /**
     * The hosting screen implements this to persist or act on a screen whose isActivated was just
     * changed.
     */
    companion object {
        interface CallbackActivate {
            fun onActivate(kitchenScreen : KitchenScreen)
        }
    }

    /**
     * Inner, so each holder can reach the adapter's list and callback through adapterPosition.
     */
    inner class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView), View.OnClickListener{
        val nameScreenKitchen = itemView.findViewById<TextView>(R.id.name_screen_kitchen)
        val subtitleScreenKitchen = itemView.findViewById<TextView>(R.id.subtitle_screen_kitchen)
        val switchScreenKitchenActivate = itemView.findViewById<MaterialSwitch>(R.id.activate_screen_kitchen)

        /**
         * The listener is on checked-change so taps and drags both count; setting isChecked in
         * onBindViewHolder matches the item's state, so it never triggers the callback.
         */
        init {
            switchScreenKitchenActivate.setOnCheckedChangeListener { _, isChecked ->
                if (listKitchenScreen[adapterPosition].isActivated != isChecked) {
                    onClick(switchScreenKitchenActivate)
                }
            }
        }
        /**
         * The checked-change listener calls this. It copies the switch's current state into the
         * item before notifying the callback.
         */
        override fun onClick(v: View?) {
            val kitchenScreen = listKitchenScreen[adapterPosition]
            kitchenScreen.isActivated = switchScreenKitchenActivate.isChecked
            callbackActivate.onActivate(kitchenScreen)
        }
    }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.edit_screen_kitchen_adapter, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val pos = holder.adapterPosition
        val kitchenScreen = listKitchenScreen[pos]
        holder.nameScreenKitchen.text = kitchenScreen.name
        // For example, number 3 with touchMode 1 and type 2 gives "#3 / " followed by the touch
        // string, " / " and the type_2 string. Unknown codes leave an empty segment, as in "#3 /
        // / ".
        holder.subtitleScreenKitchen.text = "#${kitchenScreen.number} / ${getTouchModeText(kitchenScreen.touchMode)} / ${getTypeText(kitchenScreen.type)}"
        holder.switchScreenKitchenActivate.isChecked = kitchenScreen.isActivated
    }

    /**
     * Maps 0 and 1 to the no-touch and touch strings; any other code gives an empty string.
     */
    fun getTouchModeText(touchMode: Int) : String {
        when(touchMode){
            0 -> {
                return ctx.getString(R.string.screen_kitchen_notouch)
            }

            1 -> {
                return ctx.getString(R.string.screen_kitchen_touch)
            }

            else -> {
                return ""
            }
        }
    }

    /**
     * Maps codes 0 to 2 to their type strings; any other code gives an empty string.
     */
    fun getTypeText(type: Int) : String {
        when(type){
            0 -> {
                return ctx.getString(R.string.screen_kitchen_type_0)
            }

            1 -> {
                return ctx.getString(R.string.screen_kitchen_type_1)
            }

            2 -> {
                return ctx.getString(R.string.screen_kitchen_type_2)
            }

            else -> {
                return ""
            }
        }
    }

    override fun getItemCount(): Int {
        return listKitchenScreen.size
    }

}
