/*
 * Base dialog for creating or editing a payment mean. A non-null PaymentMean fills the name,
 * values, conversion and cash-drawer fields, while a null one starts an empty form. The positive
 * button calls valid, which builds a new PaymentMean from the fields and hands it to the
 * subclass's handleEdit.
 */
package com.evvador.dialogs.datas

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.CheckBox
import android.widget.EditText
import com.evvador.R
import com.evvador.datas.payment.PaymentMean
import com.evvador.dialogs.MyDialog
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import java.util.Locale

abstract class PaymentMeanFormDialog(ctx: Context, protected var paymentMean: PaymentMean?) : MyDialog(ctx, View.inflate(ctx, R.layout.payment_mean_dialog, null)) {

    protected lateinit var name: EditText
    protected lateinit var valuesEditText: EditText
    protected lateinit var conversionEditText: EditText
    protected lateinit var check: CheckBox
    /**
     * True exactly when a PaymentMean was given, and it decides whether valid keeps the existing
     * id.
     */
    protected var isEditing = false
    protected var dialog: AlertDialog? = null

    init {
        if (paymentMean != null)
            isEditing = true

        name = view.findViewById(R.id.editText1)
        valuesEditText = view.findViewById(R.id.valuesEditText)
        conversionEditText = view.findViewById(R.id.conversionEditText)
        check = view.findViewById(R.id.checkBox1)

        setNegativeListener { dismiss() }
        setPositiveListener { valid() }

        // Handles only the Done action and consumes it, while other actions return false so the
        // default handling runs.
        valuesEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                dialog!!.dismiss()
                valid()
                return@setOnEditorActionListener true
            }
            false
        }

        if (isEditing && paymentMean != null) {
            val i = paymentMean
            conversionEditText.setText(i!!.conversion.toString())
            name.setText(i.name)
            // Values are shown joined with ';'.
            valuesEditText.setText(Tools.implodeFloat(";", i.values))
            check.isChecked = i.canTriggerCashDrawer()
        }
    }


    fun valid() {
        try {
            val mPaymentMean: PaymentMean
            // The name is trimmed of spaces and control characters and upper-cased with the
            // default locale, so "  cash " becomes "CASH".
            val name_str = name.text.toString().trim { it <= ' ' }.uppercase(Locale.getDefault())

            // Edits keep the existing id, and new entries get -1.
            if (isEditing)
                mPaymentMean = PaymentMean(paymentMean!!.id, name_str)
            else
                mPaymentMean = PaymentMean(-1, name_str)

            mPaymentMean.values = Tools.explodeFloat(valuesEditText.text.toString())

            // An unparsable conversion is only logged, leaving conversion at whatever the new
            // PaymentMean starts with.
            try {
                mPaymentMean.conversion = conversionEditText.text.toString().toFloat()
            } catch (e: NumberFormatException) {
                Debug.e("MyDialog", "NumberFormatException " + e.message)
            }

            mPaymentMean.setTriggerCashDrawer(check.isChecked)

            // The dialog closes before handleEdit runs.
            dismiss()
            handleEdit(mPaymentMean)
        } catch (e: Exception) {
            Debug.e("MyDialog", "Exception " + e.message)
        }
    }

    /**
     * Subclasses receive the rebuilt PaymentMean after the dialog has closed.
     */
    abstract fun handleEdit(pm: PaymentMean)
}
