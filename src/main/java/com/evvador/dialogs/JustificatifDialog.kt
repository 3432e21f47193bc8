/*
 * Builds a dialog that splits what remains of a ticket's total into a chosen count of Justificatif
 * records, saves them and prints them. Construction only finds the views and asks
 * GetCumulJustificatifTask for the amount already covered. properInit then subtracts that amount,
 * fills the fields, wires the buttons and shows the dialog, so nothing appears if the task fails
 * or nothing remains. print() checks the inputs against the reduced totalTTC, rebuilds the list on
 * the ticket and hands it to InsertJustificatifTask. When that task succeeds, it starts the print
 * service and closes the dialog.
 */
package com.evvador.dialogs

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker

import com.evvador.R
import com.evvador.asynctask.multipos.GetCumulJustificatifTask
import com.evvador.asynctask.multipos.InsertJustificatifTask
import com.evvador.datas.NoteTicket
import com.evvador.datas.account.MerchantAccount
import com.evvador.manager.ServiceManager
import com.evvador.multipos.MultiPosClientService
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.printing.model.Justificatif
import com.evvador.service.PrintService
import com.evvador.tools.Tools
import com.evvador.utility.Debug

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.ArrayList

class JustificatifDialog(private val ctx: Activity, val ticket: NoteTicket) : MyDialog(ctx, View.inflate(ctx, R.layout.justificatif_dialog, null)) {

    private val numberPickerService: NumberPicker
    /**
     * Starts as the ticket total; once properInit runs, it holds only what remains after earlier
     * justificatifs, rounded to 2 decimals, and print() and the +/- buttons divide and check
     * against this value.
     */
    private var totalTTC: Float = 0f
    private val libelle: EditText
    private val amount: EditText
    private val lessBtn: Button
    private val moreBtn: Button
    private val nb: EditText


    init {
        totalTTC = ticket.totalTTC

        numberPickerService = view.findViewById<View>(R.id.numberPicker1) as NumberPicker
        libelle = view.findViewById<View>(R.id.editText1) as EditText
        // A multipos client cannot edit the label, though properInit still fills in the stored or
        // default label.
        if (MultiPosClientService.isMultiposClientActive(ctx))
            libelle.isEnabled = false
        amount = view.findViewById<View>(R.id.editText2) as EditText
        lessBtn = view.findViewById<View>(R.id.lessBtn) as Button
        moreBtn = view.findViewById<View>(R.id.moreBtn) as Button
        nb = view.findViewById<View>(R.id.numberPicker2) as EditText

        // on va récupérer le cumul des justificatifs de ce ticket, s'il ne peut pas être imprimé ça sert à rien d'aller plus loin
        getCumulForTicket()
    }

    /**
     * Reads the count, label and unit amount, validates them, then replaces ticket.justificatifs
     * and saves and prints it; any exception, such as a non-numeric count or amount or a null date
     * or taxes, ends in the generic retry error.
     */
    fun print() {
        try {
            // A piece count that is not a number is reported through the catch below.
            val integer = nb.text.toString().toInt()

            // Test de virer libelle de simplement ' '
            if (libelle.text.toString().trim { it <= ' ' }.isEmpty()) {
                AlertView.showError(R.string.error_retry, ctx)
                return
            }

            // The label is stored before the amount checks, so it is saved even when they fail and
            // becomes the default the next time the dialog opens.
            LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.JUSTIFICATIF_LIBELLE, libelle.text.toString().trim { it <= ' ' })
            val amountValue = amount.text.toString().toFloat()
            if (amountValue <= 0) {
                AlertView.showError(R.string.justificatif_error_1, ctx)
                return
            }
            // The pieces together, in cents, must not exceed the remaining amount.
            if (Tools.round(amountValue * integer, 2) > totalTTC) {
                AlertView.showError(R.string.justificatif_error_1, ctx)
                return
            }
            // A fresh list is made on each call, so a retried print replaces the earlier pieces
            // rather than adding to them.
            ticket.justificatifs = ArrayList<Justificatif>()
            for(i in 0..integer-1) {
                // deal with rest
                val value = if (integer > 1 && i == integer - 1) totalTTC - amountValue * (integer - 1) else amountValue
                // The current service's date is preferred, and the ticket's service date is the
                // fallback.
                val date = if (ServiceManager.getInstance().current != null)
                    ServiceManager.getInstance().current!!.date!!
                else
                    ticket.serviceDate!!
                // Each record carries the ticket's full total, not the remainder, along with the
                // picker value and the rounded piece value.
                ticket.justificatifs?.add(Justificatif(ticket.totalTTC, ticket.taxes!!, ticket.idTicket,
                        ticket.ticketReference,
                        date,
                        numberPickerService.value,
                        Tools.round(value, 2),
                        libelle.text.toString().trim { it <= ' ' })
                )
            }


            val progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))
            // On success the print service prints the ticket's justificatifs and the dialog
            // closes; on error only a log entry is written and the dialog stays open for another
            // try.
            object : InsertJustificatifTask(progressDialog) {
                override fun onSuccess(justificatifs : ArrayList<Justificatif>) {
                    Debug.d(TAG, "InsertJustificatifTask onSuccess")
                    PrintServiceManager.instance.startService(this@JustificatifDialog.context.applicationContext, object : PrintServiceManager.MyServiceListener {
                        override fun onServiceResult(printService: PrintService) {
                            printService.justificatif(ticket)
                        }
                    })
                    this@JustificatifDialog.cancel()
                }

                override fun onError() {
                    Debug.d(TAG, "InsertJustificatifTask onError")
                }
            }.launch(ctx,ticket,ticket.justificatifs)

        } catch (e: Exception) {
            Debug.d(TAG, "Exception " + e.message)
            AlertView.showError(R.string.error_retry, ctx)
        }

    }

    override fun cancel() {
        this.dismiss()
    }

    private fun getCumulForTicket() {
        val progressDialog = ProgressDialog(ctx, ctx.getString(R.string.is_handling))
        object : GetCumulJustificatifTask(progressDialog) {
            override fun onSuccess(cumul: Float) {
                Debug.d("MovementActivity", "InsertNoteTask onSuccess")
                properInit(cumul)
            }

            override fun onError() {
                Debug.d("MovementActivity", "InsertJustificatifTask onError")
            }
        }.launch(ctx, ticket.ticketReference)
    }

    /**
     * Runs only when the cumul task succeeds, and it is the only place that shows the dialog.
     */
    private fun properInit(cumul : Float) {
        setTitle(R.string.justificatifs)

        setSubTitle(ticket.identification + " / "
                + Tools.roundDecimals(ctx, ticket.totalTTC)
                + MerchantAccount.instance.currency.symbol)

        // For example, a 50.00 ticket with 30.00 already justified leaves 20.00; at zero or below,
        // an error is shown and the dialog never opens.
        totalTTC -= cumul
        totalTTC = Tools.round(totalTTC, 2)

        if (totalTTC <= 0)
            AlertView.showError(R.string.justificatif_error_2, ctx)
        else {
            Debug.d(TAG, "JustificatifDialog note " + totalTTC)
            val infoNote = ticket.getPeopleInformation(ctx)
            try {
                // The picker's upper bound comes from the ticket's people information, is 99 when
                // that is absent and is at least 1; a conversion failure falls back to 99.
                numberPickerService.maxValue = Math.max(infoNote?.firstValue?.toInt() ?: 99, 1)
            } catch (ex: java.lang.Exception) {
                numberPickerService.maxValue = 99
            }

            numberPickerService.minValue = 1
            numberPickerService.wrapSelectorWheel = false

            nb.setText("1")
            amount.setText(totalTTC.toString() + "")
            libelle.setText(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.JUSTIFICATIF_LIBELLE, ctx.getString(R.string.prestations)))


            // The count stays within 1..30. The amount is reset to the remaining amount divided by
            // the new count, cut down to the cent so that the last piece takes what is left, for
            // example 30.00 / 4 = 7.5 and 20.00 / 3 = 6.66.
            lessBtn.setOnClickListener {
                val n = nb.text.toString().toIntOrNull() ?: return@setOnClickListener
                if (n > 1) {
                    nb.setText((n - 1).toString())
                    // Building the BigDecimal from the float's text divides the shown digits
                    // rather than the float's binary value.
                    amount.setText("" + BigDecimal(totalTTC.toString()).divide(BigDecimal(n - 1), 2, RoundingMode.DOWN).toFloat())
                }
            }
            moreBtn.setOnClickListener {
                val n = nb.text.toString().toIntOrNull() ?: return@setOnClickListener
                if (n < 30) {
                    nb.setText((n + 1).toString())
                    amount.setText("" + BigDecimal(totalTTC.toString()).divide(BigDecimal(n + 1), 2, RoundingMode.DOWN).toFloat())
                }
            }

            setNegativeListener {
                cancel()
            }

            setPositiveListener {
                print()
            }

            // déclenchement de la même action sur l'ENTREE
            amount.setOnEditorActionListener { _, _, _ ->
                print()
                false
            }

            // Keeps the soft keyboard hidden when the dialog opens.
            this.get().window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

            show()
        }
    }

    companion object {
        var TAG = "JustificatifDialog"
    }
}
