/*
 * A quantity picker made of a minus button, a text field and a plus button. It holds a whole
 * number from 1 to 99, capped further by a positive maximum when one is set. Every change goes
 * through setValue, which rejects out-of-range values without touching the text. The buttons step
 * by one, and tapping the field opens a numeric prompt. Listeners fire only after an accepted
 * change, and nothing reacts while disabled is true.
 */
package com.evvador.utility

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import com.evvador.R
import com.evvador.dialogs.PromptDialog
import com.google.android.material.button.MaterialButton

class NumberPickerView @JvmOverloads constructor(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {
    private val view = inflate(context, R.layout.view_number_picker, this)
    private var moreBtn: MaterialButton = view.findViewById(R.id.moreBtn)
    private var lessBtn: MaterialButton = view.findViewById(R.id.lessBtn)
    private var editText: EditText

    private var setOnMoreClickListener: OnClickListener? = null
    private var setOnLessClickListener: OnClickListener? = null
    /**
     * Any value of zero or less means no custom cap; the 99 limit still applies.
     */
    private var maxQty = -1
    /**
     * Parsed from the field text on each read rather than kept in a field.
     */
    val value: Int
        get() = editText.text.toString().toInt()
    var disabled: Boolean = false

    init {
        editText = view.findViewById(R.id.numberPicker2)
        editText.setText("1")
        maxQty = -1
        // At 99, or at maxQty, setValue returns false and the listener is not called; listeners
        // always receive a null view.
        moreBtn.setOnClickListener {if(!disabled) if (setValue(editText.text.toString().toInt() + 1)) if (setOnMoreClickListener != null) setOnMoreClickListener!!.onClick(null) }
        lessBtn.setOnClickListener {if(!disabled) if (setValue(editText.text.toString().toInt() - 1)) if (setOnLessClickListener != null) setOnLessClickListener!!.onClick(null) }
        editText.setOnClickListener {
            if(!disabled) object : PromptDialog(context, R.string.quantity, "", InputType.TYPE_CLASS_NUMBER, 0) {
                override fun onOkClicked(input: String, checked: Boolean): Boolean {
                    try {
                        if (setValue(input.toInt())) {
                            if (setOnMoreClickListener != null) setOnMoreClickListener!!.onClick(null)
                        }
                    } catch (e: NumberFormatException) {
                        // Empty, non-numeric or out-of-Int input such as "abc" or "99999999999"
                        // throws NumberFormatException, which shows a toast and keeps the current
                        // value.
                        Toast.makeText(context.applicationContext, R.string.error_entry, Toast.LENGTH_SHORT).show()
                    }
                    return true
                }
            }.show()
        }
    }

    /**
     * Does not clamp the current value: if 8 is shown and the cap becomes 5, 8 stays until the
     * next change.
     */
    fun setMaxQty(maxQty: Int) {
        this.maxQty = maxQty
    }

    /**
     * The checks run in order: with maxQty 10, a value of 12 returns false; with maxQty -1, 150
     * fails the 99 cap and 0 fails the minimum. It does not call the listeners itself.
     */
    fun setValue(value: Int): Boolean {
        if (maxQty > 0 && value > maxQty) return false
        if (value > 99) return false
        if (value < 1) return false
        editText.setText(value.toString())
        return true
    }

    fun setOnLessClickListener(listener: OnClickListener?) {
        this.setOnLessClickListener = listener
    }

    fun setOnMoreClickListener(listener: OnClickListener?) {
        this.setOnMoreClickListener = listener
    }

    companion object {
        const val TAG = "NumberPickerView"
    }
}
