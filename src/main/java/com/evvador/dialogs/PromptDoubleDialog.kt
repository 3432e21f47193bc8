/*
 * Shows a two-field text prompt in a dialog and passes both entered strings to a subclass. The
 * constructor sets each field's hint, starting text and input type, and gives focus to the first
 * field. It then wires the buttons: the positive button calls onOkClicked with both current texts
 * and closes only if that returns true, while the negative button always closes.
 */
package com.evvador.dialogs

import android.content.Context
import android.view.View
import android.widget.EditText
import com.evvador.R
import com.google.android.material.textfield.TextInputLayout

abstract class PromptDoubleDialog(
    context: Context,
    title: String,
    label: String,
    label2: String,
    value: String,
    value2: String,
    type: Int,
    type2: Int
) : MyDialog(context, View.inflate(context, R.layout.prompt_double_dialog, null)) {

    init {
        setTitle(title)
        val promptTextView1 = view.findViewById<View>(R.id.editText1) as EditText
        val editTextInputLayout1 = view.findViewById<View>(R.id.editTextInputLayout1) as TextInputLayout
        editTextInputLayout1.hint = label
        promptTextView1.setText(value)
        promptTextView1.requestFocus()
        promptTextView1.inputType = type
        val promptTextView2 = view.findViewById<View>(R.id.editText2) as EditText
        val editTextInputLayout2 = view.findViewById<View>(R.id.editTextInputLayout2) as TextInputLayout
        editTextInputLayout2.hint = label2
        promptTextView2.setText(value2)
        promptTextView2.inputType = type2

        setPositiveListener {
            val ret = onOkClicked(promptTextView1.text.toString(), promptTextView2.text.toString())
            if(ret)
                dismiss()
        }
        setNegativeListener {
            dismiss()
        }
    }

    /**
     * Return false to keep the dialog open, for example when an input fails the subclass's own
     * check; both fields keep what was typed.
     */
    abstract fun onOkClicked(input: String, input2: String): Boolean
}
