/*
 * Edits a NumberValueRecord in place through a RecyclerView: each row pairs a cash value label
 * with a digit field, and every edit writes the typed count into the matching item of
 * record.inputs before calling onValueChanged. A subclass that reads record.sum there therefore
 * gets the new amount. convertToJson and createNumberValueRecordFromJson use the same keys, so one
 * reads back what the other writes.
 */
package com.evvador.adapter

import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.view.Gravity
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.google.gson.JsonArray
import com.google.gson.JsonObject

/**
 * A count to type for each cash value (coins and notes of the inventory of the drawer). Each
 * change updates the record and calls onValueChanged, where the caller shows the new total.
 */
abstract class NumberInputAdapter(private val record: NumberValueRecord) : RecyclerView.Adapter<NumberInputAdapter.ViewHolder>() {

    /** One cash value and how many of it were counted. */
    class NumberValueItem(@JvmField var value: Float, @JvmField var quantity: Int)

    /** A dated count of every cash value; its sum is the amount counted. */
    class NumberValueRecord(@JvmField var date: String, @JvmField var inputs: ArrayList<NumberValueItem>) {
        /**
         * Sums value times quantity over every input as a Double, then hands it to Tools.round
         * with 2. For example, 0.5 × 4 plus 10 × 3 gives 32.0, and an empty inputs list gives 0.
         */
        val sum: Float
            get() = Tools.round(inputs.sumOf { (it.value * it.quantity).toDouble() }, 2)

        /**
         * Builds an object holding the date and an inputs array, with one value/quantity object
         * per item, in list order.
         */
        fun convertToJson(): JsonObject {
            val array = JsonArray()
            for (input in inputs) {
                val item = JsonObject()
                item.addProperty("value", input.value)
                item.addProperty("quantity", input.quantity)
                array.add(item)
            }
            val json = JsonObject()
            json.addProperty("date", date)
            json.add("inputs", array)
            return json
        }

        companion object {
            @JvmStatic
            fun createNumberValueRecordFromJson(json: JsonObject): NumberValueRecord {
                val inputs = ArrayList<NumberValueItem>()
                for (element in json.getAsJsonArray("inputs")) {
                    val input = element.asJsonObject
                    inputs.add(NumberValueItem(input.get("value").asFloat, input.get("quantity").asInt))
                }
                return NumberValueRecord(json.get("date").asString, inputs)
            }
        }
    }

    abstract fun onValueChanged()

    class ViewHolder(row: LinearLayout, val label: TextView, val count: EditText) : RecyclerView.ViewHolder(row) {
        var watcher: TextWatcher? = null
    }

    /**
     * Label and field get width 0 and weight 1 each, so they split the row in halves. The field
     * takes digits only and selects its text on focus, so typing replaces the shown count instead
     * of appending to it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val ctx = parent.context
        val row = LinearLayout(ctx)
        row.orientation = LinearLayout.HORIZONTAL
        row.gravity = Gravity.CENTER_VERTICAL
        row.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val label = TextView(ctx)
        row.addView(label, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val count = EditText(ctx)
        count.inputType = InputType.TYPE_CLASS_NUMBER
        count.setSelectAllOnFocus(true)
        row.addView(count, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        return ViewHolder(row, label, count)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = record.inputs[position]
        // The watcher of a recycled row still points to its previous item. It is removed before
        // setText, so the new text neither overwrites that item nor calls onValueChanged. The new
        // watcher is added only after setText, for the same reason.
        holder.count.removeTextChangedListener(holder.watcher)
        holder.label.text = Tools.roundDecimals(holder.label.context, item.value) + MerchantAccount.getInstance().currency.symbol
        holder.count.setText(item.quantity.toString())
        holder.watcher = object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // An empty or unreadable count is taken as 0.
                item.quantity = s.toString().toIntOrNull() ?: 0
                // Runs after the item is updated, so the total read here already holds the edit. A
                // count beyond the Int range also reads as 0.
                onValueChanged()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }
        holder.count.addTextChangedListener(holder.watcher)
    }

    override fun getItemCount(): Int = record.inputs.size
}
