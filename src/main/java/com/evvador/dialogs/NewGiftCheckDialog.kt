/*
 * Collects a gift check reference, validity and amount, and passes them to the subclass's
 * onOkClicked. The positive button parses validity as an Int and the amount as a Float rounded to
 * two places through Tools.round. A parse failure shows an error toast instead, and an empty
 * reference calls nothing. The negative button dismisses, and the scan button is shown and opens
 * Tools.takePhoto.
 */
package com.evvador.dialogs

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.evvador.R
import com.evvador.tools.Tools

abstract class NewGiftCheckDialog(activity: Activity) : MyDialog(activity, View.inflate(activity, R.layout.dialog_gift_check, null), R.string.valid, R.string.back, R.string.action_cancel, Gravity.CENTER) {

    companion object {
        @JvmField
        val TAG: String = NewGiftCheckDialog::class.java.simpleName
    }

    val giftCheckReference: EditText = findViewById(R.id.giftCheckReference)

    init {

        setTitle(activity.getString(R.string.new_check_card))

        val giftCheckValidity = findViewById<EditText>(R.id.giftCheckValidity)
        val giftCheckAmount = findViewById<EditText>(R.id.giftCheckAmount)
        val scanButton = findViewById<Button>(R.id.ImageButtonScan)

        setPositiveListener {
            val reference = giftCheckReference.text.toString()
            try {
                // Validity is parsed before the amount, so an empty or non-numeric validity throws
                // before the amount field is read.
                val validity = giftCheckValidity.text.toString().toInt()
                val amount = Tools.round(giftCheckAmount.text.toString().toFloat(), 2)

                // The reference is checked only after both numbers parse, so an empty reference
                // with bad numbers still shows the toast.
                if (reference.isNotEmpty()) {
                    onOkClicked(reference, validity, amount)
                }
            } catch (e: NumberFormatException) {
                Toast.makeText(context, context.getString(R.string.error_entry), Toast.LENGTH_LONG).show()
            }

        }

        setNegativeListener {
            dismiss()
        }

        scanButton?.apply {

            visibility = View.VISIBLE

            setOnClickListener {
                Tools.takePhoto(activity)
            }
        }
    }

    abstract fun onOkClicked(reference: String, validity: Int, amount: Float): Boolean
}
