/*
 * Previews a text in a dialog and, on confirmation, prints it as a CB receipt through the print
 * service. The private constructor forces creation through getInstance, which sets the layout and
 * button labels in the arguments while the text is kept as a constructor property. The positive
 * button dismisses first, then onPrint starts the service and hands the text over in the
 * listener's result callback.
 */
package com.evvador.dialogs

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.evvador.R
import com.evvador.printing.manager.PrintServiceManager
import com.evvador.service.PrintService

class DialogPrint private constructor(val textToPrint: String) : MyDialogFragment() {

    private val TAG = "DialogPrint"

    companion object {
        fun getInstance(textToPrint: String): DialogPrint {
            val dialogPrint = DialogPrint(textToPrint)
            val args = Bundle().apply {
                putInt("layout", R.layout.textview_body_large)
                putInt("positive", R.string.print)
                putInt("negative", R.string.action_cancel)
            }
            dialogPrint.arguments = args
            return dialogPrint
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.text).text = textToPrint

        setTitle(R.string.dialog_to_print)

        setNegativeVisibility(View.VISIBLE)
        setNegativeListener {
            dismiss()
        }
        setNeutralVisibility(View.GONE)
        // Dismisses before printing, so the dialog closes while the print service starts.
        positiveButton.setOnClickListener {
            dismiss()
            onPrint(it)
        }
    }

    private fun onPrint(v: View) {

        // The application context is passed, and launchCBReceipt runs only once the manager
        // delivers the service through onServiceResult.
        PrintServiceManager.getInstance().startService(context!!.applicationContext, object : PrintServiceManager.MyServiceListener {
            override fun onServiceResult(s: PrintService) {
                /* print the text as a CB receipt */
                s.launchCBReceipt(textToPrint)
            }
        })

    }
}
