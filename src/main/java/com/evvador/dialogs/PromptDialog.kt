/*
 * A single-field input dialog whose subclass decides, in onOkClicked, whether the text and
 * checkbox state are accepted; a true result dismisses it. Three paths submit: the positive
 * button, the keyboard editor action, and a text watcher. The watcher fires once the text after
 * the first "." is exactly `decimals` characters long. The checkbox appears only when checkboxText
 * is non-null.
 */
package com.evvador.dialogs

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.evvador.R
import com.evvador.utility.Debug

abstract class PromptDialog @JvmOverloads constructor(context: Context,
                            title: Int,
                            label: String?,
                            type: Int,
                            decimals: Int,
                            checkboxText: String? = null)
    : MyDialog(context, View.inflate(context, R.layout.prompt_dialog, null)) {

    val editText: EditText = view.findViewById(R.id.editText1)
    val textView: TextView = view.findViewById(R.id.textView1)
    private val checkBox1: CheckBox = view.findViewById(R.id.checkBox1)

    init {

        setTitle(title)

        editText.apply {
            setText(label)
            requestFocus()
            inputType = type
            // The preset label is selected, so the first keystroke replaces it.
            selectAll()
            setOnKeyListener { view, keyCode, event ->
                Debug.e("PromptDialog", "keyCode " + keyCode)

                // Returning false means key events are only logged, never consumed.
                false
            }
        }

        checkboxText?.apply {
            checkBox1.visibility = View.VISIBLE
            checkBox1.text = checkboxText
        }

        setPositiveListener {
            if (onOkClicked(editText.text.toString(), checkBox1.isChecked)) dismiss()
        }

        setNegativeListener {
            dismiss()
        }

        editText.setOnEditorActionListener( TextView.OnEditorActionListener { v, actionId, event ->

            if (onOkClicked(editText.text.toString(), checkBox1.isChecked)) {
                dismiss()
                // Accepted input returns false, letting the editor's default action run. Rejected
                // input returns true, consuming the action so the field stays as it is.
                return@OnEditorActionListener false
            } else
                return@OnEditorActionListener true
        })

        // On inter le nombre et on ajout le listener pour fermer la dialog à la fin de la saisie des x digits.
        editText.addTextChangedListener(object: TextWatcher {

            override fun afterTextChanged(text: Editable) {

                try {

                    val parts = text.toString().split(".").toTypedArray()

                    // With decimals = 2, "12.5" does nothing, "12.50" submits, and a later
                    // "12.500" does not submit again.
                    if(parts.size > 1 && parts[1].length == decimals) {

                        if(onOkClicked(editText.text.toString(), checkBox1.isChecked)) {

                            dismiss()
                        }
                    }

                } catch (e: Exception) {

                    // Any exception from onOkClicked on this path is logged and swallowed, and the
                    // dialog stays open.
                    Debug.e("MyDialog", "Exception " + e.message)
                }
            }

            override fun beforeTextChanged(text: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(cs: CharSequence, start: Int, before: Int, count: Int) {}
        })
    }

    fun setDescription(title: CharSequence?) {

        // Null or whitespace-only text leaves the description hidden and unchanged.
        if (title == null || title.toString().trim { it <= ' ' }.isEmpty()) return

        textView.text = title
        textView.visibility = View.VISIBLE
    }

    /**
     * On ok clicked to implement.
     * @param input The string entered by the user.
     * @param checked The checkbox state.
     * @return True to dismiss the dialog, otherwise false to keep the dialog open.
     */
    abstract fun onOkClicked(input: String, checked: Boolean): Boolean
}
