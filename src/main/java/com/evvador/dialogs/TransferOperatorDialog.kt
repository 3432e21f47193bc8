/*
 * Lets the user move a note ticket, or all notes of its operator, to another operator. The init
 * block sets the title and labels the radio button with the ticket's nLog. It lists every user log
 * from the database except the ticket's own operator and, on a row tap, calls validOperator with
 * that row's UserLog. validOperator reads the radio button at that moment and launches
 * TransferOperatorTask with a progress dialog. Success dismisses this dialog; failure shows a
 * retry alert and leaves it open.
 */
package com.evvador.dialogs

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvador.R
import com.evvador.adapter.OptionListAdapter
import com.evvador.asynctask.multipos.TransferOperatorTask
import com.evvador.datas.NoteTicket
import com.evvador.datas.logs.UserLog
import com.evvador.utility.Debug
import com.evvador.utility.ItemClickSupport
import com.evvador.utility.MyApplication
import com.evvador.utility.drawer_utility.MyIcons
import java.util.ArrayList
import java.util.concurrent.Callable

class TransferOperatorDialog(val ctx: Activity, val noteTicket: NoteTicket) : MyDialog(ctx, View.inflate(ctx, R.layout.dialog_transfer_operator, null), R.string.action_cancel, R.string.action_cancel, R.string.action_cancel, Gravity.CENTER) {
    companion object{
        const val TAG = "AskPriceDialog"
    }
    private val radioGroup1: RadioGroup = view.findViewById<View>(R.id.radioGroup1) as RadioGroup
    private val radioButton1: RadioButton = view.findViewById<View>(R.id.radioButton1) as RadioButton
    private val listViewOperators: RecyclerView = view.findViewById<View>(R.id.listViewOperators) as RecyclerView

    var callable: Callable<Void?>? = null
    init {

        setTitle(ctx.getString(R.string.transfer_operator))
        radioButton1.text = String.format(this.ctx.getString(R.string.all_notes_from_operator), noteTicket.nLog)

        val usersLog = MyApplication.getInstance().database.logHelper.get()
        val options = ArrayList<MyListDialog.MyListOption>()
        // Each option stores its UserLog in tag so the click handler can recover it. Option ids
        // come from the index in usersLog, so the excluded operator's index is skipped.
        for (i in usersLog.indices) {
            if (usersLog[i].id != noteTicket.idLog) {
                val opt = MyListDialog.MyListOption(i, usersLog[i].fullName, usersLog[i].profile.name, MyIcons.userCircle)
                opt.tag = usersLog[i]
                options.add(opt)
            }
        }
        val layoutManager = LinearLayoutManager(this.ctx)
        listViewOperators.layoutManager = layoutManager
        listViewOperators.addItemDecoration(
            DividerItemDecoration(
                listViewOperators.context,
                layoutManager.orientation
            )
        )
        listViewOperators.setHasFixedSize(true)
        listViewOperators.adapter = OptionListAdapter(this.ctx, options)

        // position indexes options, which is the same list given to the adapter, so the tapped row
        // maps to the right UserLog.
        ItemClickSupport.addTo(listViewOperators)
            .setOnItemClickListener { _, position, _ ->
                validOperator(options[position].tag as UserLog)
            }

        setPositiveVisibility(View.GONE)

        setNegativeListener{
            this.dismiss()
        }
    }

    fun validOperator(log: UserLog){

        // When checked, every note of the operator moves: the task then receives null instead of
        // this ticket.
        val allNote = radioButton1.isChecked
        val dialog = ProgressDialog(context, context.getString(R.string.is_handling))
        object : TransferOperatorTask(dialog) {
            override fun onSuccess() {
                Debug.d(TAG, "TransferOperatorTask onSuccess")
                this@TransferOperatorDialog.dismiss()
            }

            // The dialog is not dismissed on error, so the user can retry or pick another
            // operator.
            override fun onError() {
                AlertView.showAlert(this@TransferOperatorDialog.ctx.getString(R.string.error), this@TransferOperatorDialog.ctx.getString(R.string.error_retry), this@TransferOperatorDialog.ctx, null)
            }
        }.launch(
            this@TransferOperatorDialog.ctx, noteTicket.log, log,
            if (allNote) null else noteTicket
            )
    }
}
