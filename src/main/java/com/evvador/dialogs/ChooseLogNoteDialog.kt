/*
 * Lists a vendor's waiting notes, leaving out the note already open, and reports the chosen note
 * and its log to the callback. A note is chosen by tapping a row, or by typing or scanning a log
 * reference into the dialog's key listener. Each call to onStart builds a fresh ScannerManager
 * whose sequence collects characters until tab or enter calls dispatchBarCode. That method matches
 * the reference against the list held by the adapter, which GetNotesPerVendor fills. onResume then
 * sizes the window to a share of the screen width.
 */
package com.evvador.dialogs

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R as AbillR
import com.evvador.R
import com.evvador.adapter.ChooseLogNoteDialogAdapter
import com.evvador.asynctask.multipos.GetNotesPerVendor
import com.evvador.datas.NoteTicket
import com.evvador.dialogs.callbacks.CallbackChooseLogNoteDialog
import com.evvador.dialogs.productoptions.ChooseMenuProductDialogFragment
import com.evvador.manager.ScannerManager
import com.evvador.utility.Debug
import com.evvador.utility.ItemClickSupport
import com.evvador.utility.MyApplication

class ChooseLogNoteDialog(private val ctx: Activity, private val callback: CallbackChooseLogNoteDialog) : DialogFragment() {

    private val TAG = "ChooseLogNoteDialog"
    /**
     * The scanner manager
     */
    private var scanner: ScannerManager? = null
    /**
     * Created in onViewCreated; holds the notes that taps and scanned references are matched
     * against.
     */
    var adapter: ChooseLogNoteDialogAdapter? = null
    /**
     * Note to leave out of the list, matched by idNote; when null, every note returned by
     * GetNotesPerVendor is shown.
     */
    var noteTicketActuallyOpen: NoteTicket? = null

    override fun onStart() {
        Debug.d(TAG, "onStart() is called")
        super.onStart()
        // A new ScannerManager is made each time the dialog starts, so characters typed before a
        // restart are dropped.
        scanner = ScannerManager()
        val dialog = dialog
        //If the dialog fragment is not null.
        if (dialog != null) {
            // Fills the screen here; onResume, which runs after onStart, then replaces the width,
            // height and gravity.
            dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            dialog.setOnKeyListener { _, keyCode, event ->
                Debug.d(ChooseMenuProductDialogFragment.TAG, "setOnKeyListener() is called / keyCode = $keyCode")
                // Only key releases are handled; presses return false and fall through to default
                // handling.
                if (event.action == KeyEvent.ACTION_UP) {
                    // Tab or enter ends a reference and hands it to dispatchBarCode.
                    if (keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER) {
                        dispatchBarCode()
                        return@setOnKeyListener true
                    } else if (keyCode == KeyEvent.KEYCODE_SPACE) {
                        return@setOnKeyListener true
                    } else if (event.unicodeChar != 0) {
                        val c = event.unicodeChar.toChar()
                        Debug.d(ChooseMenuProductDialogFragment.TAG, "append : $c")
                        scanner!!.sequence.append(c)
                        return@setOnKeyListener true
                    }
                }
                false
            }
        }
    }

    private fun dispatchBarCode() {
        // The sequence is read and cleared before the lookup, so an unmatched reference never
        // carries into the next one.
        val sequence = scanner!!.sequence.toString()
        scanner!!.reset()
        try {
            // An empty sequence, for example enter pressed twice, does nothing.
            if (sequence.length > 0) {
                Debug.d(TAG, "sequence $sequence")

                val db = MyApplication.getInstance().database
                val log = db.logHelper.getByReference(sequence)
                if (log != null) {
                    // A known log counts only if one of the listed notes belongs to it. The first
                    // match goes to the callback with true, whereas a tapped row passes false. A
                    // log with no listed note is ignored without any message.
                    for (noteTicket in adapter!!.getList()) {
                        if (noteTicket.log.id == log.id) {
                            callback.onLogged(log, noteTicket, true)
                            return
                        }
                    }
                } else {
                    // References with no matching log show the incorrect_password message.
                    Toast.makeText(context, context!!.getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: ClassCastException) {
            Debug.e(TAG, "ClassCastException " + e.message)
        }

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        dialog?.setCanceledOnTouchOutside(false)
        return inflater.inflate(R.layout.choose_log_note_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //cancel button
        view.findViewById<Button>(R.id.cancel_button).setOnClickListener { dismiss() }

        val listNoteTicket = view.findViewById<RecyclerView>(R.id.list)
        val layoutManager = LinearLayoutManager(ctx)
        listNoteTicket.layoutManager = layoutManager
        listNoteTicket.addItemDecoration(DividerItemDecoration(listNoteTicket.context,
                layoutManager.orientation))
        // Mutable list filled by GetNotesPerVendor; the adapter receives read-only copies made
        // with toList.
        val listOfAccount: MutableList<NoteTicket> = ArrayList()
        adapter = ChooseLogNoteDialogAdapter(ctx, listOfAccount.toList())

        // On charge les notes en attente du vendeur, sans celle qui est déjà ouverte
        object : GetNotesPerVendor(ctx) {
            override fun onSuccess(listWaitingNote: List<NoteTicket>) {
                listOfAccount.addAll(listWaitingNote)

                // Removes only the first note whose idNote matches the open one; breaking right
                // after the removal stops the loop from continuing over the changed list.
                for (nt in listOfAccount) {
                    if (noteTicketActuallyOpen != null && nt.idNote == noteTicketActuallyOpen!!.idNote) {
                        listOfAccount.remove(nt)
                        break
                    }
                }

                adapter!!.setList(listOfAccount.toList())
            }

            override fun onError() {

            }
        }.launch()


        //setting adapter to recycler view
        listNoteTicket.adapter = adapter
        //set on item selected
        ItemClickSupport.addTo(listNoteTicket)
                .setOnItemClickListener { _, position, _ ->
                    Debug.e(TAG, " Selection CHANGED " + adapter!!.getList()[position].log.fullName)
                    // A tapped row passes its own log and note, with false as the third argument.
                    callback.onLogged(adapter!!.getList()[position].log, adapter!!.getList()[position], false)
                }


        adapter!!.setList(listOfAccount)
    }

    override fun onResume() {
        super.onResume()
        val myWindow = dialog!!.window ?: return
        val size = Point()
        // Store dimensions of the screen in `size`
        val display = myWindow.windowManager.defaultDisplay
        display.getSize(size)
        // Set the width of the dialog as a percentage of the screen width
        val layoutParams = myWindow.attributes
        // Width is a percentage of the screen width: with width_dialog_percent at 80 on a
        // 1080-pixel screen, 1080 × 0.8 gives 864 pixels.
        layoutParams.width = (size.x * (resources.getInteger(AbillR.integer.width_dialog_percent) / 100f)).toInt()
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT
        // Pinned near the top, 5 pixels down, with the area behind it dimmed by half.
        layoutParams.gravity = Gravity.TOP
        layoutParams.dimAmount = 0.5f
        layoutParams.flags = layoutParams.flags or WindowManager.LayoutParams.FLAG_DIM_BEHIND
        layoutParams.y = 5
        myWindow.attributes = layoutParams
    }
}
