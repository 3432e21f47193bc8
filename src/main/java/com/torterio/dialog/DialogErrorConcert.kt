/*
 * Shows an error message in a dialog pinned to the top of the screen and lets the user choose
 * manual mode or back, passing the choice to the caller's callback. newInstance builds the dialog
 * and stores its layout and gravity in the fragment arguments. onCreateView wires the neutral
 * button to onValid and the negative button to onCancel, and hides the positive button. Each
 * button closes the dialog before calling back.
 */
package com.torterio.dialog

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.evvador.R
import com.evvador.dialogs.MyDialogFragment

class DialogErrorConcert private constructor(
    val context: Activity?,
    val typeError: Int,
    val msg: String,
    val callback: CallbackDialogErrorConcert?
) : MyDialogFragment() {

    /**
     * Used only when the system rebuilds the dialog, which then closes (see onViewCreated): the
     * caller's callback is not kept.
     */
    constructor() : this(null, 0, "", null)

    private val TAG = "DialogError"

    companion object{
        /**
         * Layout and gravity go into arguments, which survive a rebuild, unlike the constructor
         * values.
         */
        fun newInstance(context: Activity, typeError: Int, msg: String, callback: CallbackDialogErrorConcert): DialogErrorConcert{
            val dialog = DialogErrorConcert(context, typeError, msg, callback)
            val args = Bundle()
            args.putInt("layout", R.layout.dialog_concert_error)
            args.putInt("gravity", Gravity.TOP)
            dialog.arguments = args
            return dialog
        }

        interface CallbackDialogErrorConcert{
            fun onValid()

            fun onCancel()
        }
    }

    private lateinit var textError: TextView
    private var valid: Button? = null
    private var cancel: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = super.onCreateView(inflater, container, savedInstanceState)

            setTitle(R.string.concert_protocol)
            setPositiveVisibility(View.GONE)
            setNegativeVisibility(View.VISIBLE)
            setNegativeButton(R.string.back)
            // Back maps to cancel and onCancel, and manual mode maps to valid and onValid, so only
            // these two answers can reach the caller.
            setNegativeListener(this::cancel)
        setNeutralVisibility(View.VISIBLE)
        setNeutralButton(R.string.manual_mode)
        setNeutralListener(this::valid)
            return view!!
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Rebuilt by the system, it has no callback to answer: it closes, and the payment stays
        // unpaid as after "back".
        if (callback == null) {
            dismiss()
            return
        }
        // Back presses and outside taps cannot close it, so the user must press one of the two
        // buttons.
        isCancelable = false
        textError = view.findViewById(R.id.text_error)
        textError.text = msg
    }

    private fun valid(v: View) {
        // Relies on a callback being set, which is true for instances made by newInstance; rebuilt
        // instances close in onViewCreated first.
        dismiss()
        callback!!.onValid()
    }

    private fun cancel(v: View) {
        dismiss()
        callback!!.onCancel()
    }
}
