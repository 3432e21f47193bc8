/*
 * Provides a base dialog for a kitchen preparation message, which subclasses complete by
 * implementing onOkClicked; it receives the typed text and returns true when the dialog may close.
 * With showComment false, the text field and the positive button are hidden, and the dialog only
 * lists preparations. When the kitchen-history preference is on, GetKitchenHistoryTask loads the
 * note's history into the shared prepares list, which KitchenHistoryAdapter renders. Each row's
 * print button reprints that entry and closes the dialog.
 */
package com.evvador.dialogs

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import com.evvador.R
import com.evvador.asynctask.multipos.GetKitchenHistoryTask
import com.evvador.datas.KitchenHistory
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.service.PrintService
import com.evvador.tools.Tools
import com.google.android.material.button.MaterialButton

import java.util.ArrayList

abstract class KitchenMessageDialog(context: Activity, idNote: Long, val showComment: Boolean) : MyDialog(context, View.inflate(context, R.layout.product_comment_dialog, null)) {

    /**
     * The same list object is handed to the adapter, so it must be filled in place and never
     * reassigned, or the list view would not see the changes.
     */
    protected var prepares: ArrayList<KitchenHistory>
    protected var adapter: KitchenHistoryAdapter

    abstract fun onOkClicked(input: String): Boolean

    init {
        if (showComment) {
            setTitle(R.string.preparation_message)
        } else {
            setTitle(R.string.enable_kitchen_prepare)
        }
        val linearLayout = view.findViewById<LinearLayout>(R.id.linearLayout1)
        // The history area stays hidden until loaded entries exist.
        linearLayout.visibility = View.GONE

        val list = view.findViewById<ListView>(R.id.listView1)
        
        val input = view.findViewById<EditText>(R.id.editText1)
        input.requestFocus()
        input.setHint(R.string.preparation_message_description)
        val textInputLayout = view.findViewById<View>(R.id.textInputLayout1)

        if (!showComment) {
            // Si pas de commentaire possible, on n'affiche que la liste des préparations
            textInputLayout.visibility = View.GONE
            setPositiveVisibility(View.GONE)
        }

        prepares = ArrayList()
        adapter = KitchenHistoryAdapter(context, prepares)
        list.adapter = adapter

        setPositiveListener {
            if (onOkClicked(input.text.toString())) {
                dismiss()
            }
        }

        setNegativeListener { this@KitchenMessageDialog.dismiss() }

        // When onOkClicked refuses, returning true consumes the action and the dialog stays open;
        // after a dismiss it returns false.
        input.setOnEditorActionListener { _, _, _ ->
            if (onOkClicked(input.text.toString())) {
                this@KitchenMessageDialog.dismiss()
                false
            } else {
                true
            }
        }



        // Si l'historique de préparation cuisine est activé
        if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.ENABLE_KITCHEN_HISTORY, false)) {
            // affiche l'historique de prépa en bas de page
            get().window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
            object : GetKitchenHistoryTask(idNote, context) {
                // The result is applied on the UI thread, and an empty result hides the history
                // area again.
                override fun onPostExecute(result: ArrayList<KitchenHistory>) {
                    context.runOnUiThread {
                        this@KitchenMessageDialog.prepares.clear()
                        this@KitchenMessageDialog.prepares.addAll(result)
                        this@KitchenMessageDialog.adapter.notifyDataSetChanged()
                        linearLayout.visibility = if(this@KitchenMessageDialog.prepares.isEmpty()) View.GONE else View.VISIBLE
                    }
                }
            }.execute()
        }

    }
    /**
     * Reads the dialog's prepares list through its constructor argument, and each position indexes
     * that list directly.
     */
    inner class KitchenHistoryAdapter(private val context: Activity, protected var prepares: ArrayList<KitchenHistory>) : BaseAdapter() {

        override fun getItemId(position: Int): Long {
            return prepares[position].id
        }

        override fun getCount(): Int {
            return prepares.size
        }

        override fun getItem(position: Int): KitchenHistory {
            return prepares[position]
        }

        /**
         * Recycles convertView when one is given, otherwise inflating the advance-payment row
         * layout. Its fields are reused: the date field shows the printer name, the detail field
         * shows the time and the total field shows the entry details.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var listView = convertView
            if (listView == null) {
                listView = View.inflate(context, R.layout.adapter_advance_payment, null)
            }
            
            val txtDate = listView!!.findViewById<TextView>(R.id.AdvancePaymentDate)
            val txtDetail = listView.findViewById<TextView>(R.id.AdvancePaymentDetail)
            val txtMontant = listView.findViewById<TextView>(R.id.AdvancePaymentTotal)
            val ivPrint = listView.findViewById<MaterialButton>(R.id.PrintIcon)
            val ivDelete = listView.findViewById<MaterialButton>(R.id.DeleteIcon)

            // Rows here offer only reprint, never delete.
            ivDelete.visibility = View.GONE

            txtDate.text = prepares[position].printerName
            // The stored date string is reparsed from DEFAULT_DATE_PATTERN into HOUR_PATTERN so
            // that only the time is shown.
            txtDetail.text = Tools.datePatternToPattern(
                    prepares[position].date,
                    Tools.DEFAULT_DATE_PATTERN,
                    Tools.HOUR_PATTERN
            )
            txtMontant.text = prepares[position].toStringDetails(context)
            // Holds the adapter so that the listener below reaches the adapter's context.
            val ma = this

            ivPrint.setOnClickListener {
                Toast.makeText(ma.context, ma.context.getString(R.string.reprint), Toast.LENGTH_SHORT).show()
                PrintServiceManager.instance.startService(ma.context.applicationContext, object : PrintServiceManager.MyServiceListener {
                    override fun onServiceResult(printService: PrintService) {
                        // The entry is looked up by position when the service connects, not at the
                        // moment of the click.
                        printService.reprint(prepares[position])
                    }
                })
                // The dialog closes right after the service start is requested, without waiting
                // for printing.
                this@KitchenMessageDialog.dismiss()

            }


            return listView
        }
    }
}
