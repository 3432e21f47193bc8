/*
 * Shows the split-note menu for a ticket. It first checks the licence, then builds a list dialog
 * that offers splitting by chosen items. It also offers splitting per payer, but only while the
 * movement activity's movement list is empty. Choosing items opens SplitNoteDialog on the ticket.
 * Choosing payers opens a PayerPromptDialog, prefilled from the ticket's people information. The
 * activity and ticket passed in are captured by the dialog's click handler and used when the user
 * picks an option.
 */
package com.evvador.manager

import android.app.Activity

import com.evvador.R
import com.evvador.activities.MovementActivity
import com.evvador.datas.LicenceManager
import com.evvador.datas.NoteTicket
import com.evvador.datas.list.ListDialogItem
import com.evvador.dialogs.LicenceRestrictedDialog
import com.evvador.dialogs.MyListDialog
import com.evvador.dialogs.SplitNoteDialog
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder

import java.util.ArrayList

class SplitNoteListManager(
        private val ctx: Activity,
        private val ticketToEdit: NoteTicket
) {

    companion object {
        const val TAG = "SplitNoteListManager"
    }

    fun launch(
            movementActivity: MovementActivity
    ) {

        // Without the split-note licence, only a restriction notice is shown and no menu is built.
        if (!LicenceManager.hasSplitNoteManagement(ctx)) {
            val dialog = LicenceRestrictedDialog(ctx, R.string.restricted_split_note)
            dialog.show()
            return
        }

        val options = ArrayList<MyListDialog.MyListOption>().apply {

            add(MyListDialog.MyListOption(
                    MyListDialog.MyListOption.HISTORY_SPLIT_DETAILS,
                    ctx.getString(R.string.choose_items),
                    ctx.getString(R.string.choose_items_description),
                    IconicsImageHolder(FontAwesome.Icon.faw_shopping_basket)
            ))

            // The payer option is added only when the activity's movement list has no entries, so
            // the menu then has two options instead of one.
            if (movementActivity.adapterForMovementList.list.isEmpty()) {

                add(MyListDialog.MyListOption(
                        MyListDialog.MyListOption.HISTORY_SPLIT_PAYERS,
                        ctx.getString(R.string.split_note_per_payer),
                        ctx.getString(R.string.split_note_per_payer_description),
                        IconicsImageHolder(FontAwesome.Icon.faw_equals)
                ))
            }

        }

        val dialog = object : MyListDialog(ctx, options) {

            override fun onListItemClick(position: Int) {
                // The clicked position is compared directly with the option identifiers, so a
                // match relies on each identifier equalling its option's position in the list.
                if (position == MyListDialog.MyListOption.HISTORY_SPLIT_DETAILS) {
                    // The menu is dismissed before the item-split dialog opens.
                    dismiss()
                    SplitNoteDialog(movementActivity, ticketToEdit).show()
                } else if (position == MyListDialog.MyListOption.HISTORY_SPLIT_PAYERS) {

                    // The prompt receives this manager, the activity and the menu dialog's own
                    // context.
                    val dialogPrompt = PayerPromptDialog(
                            this@SplitNoteListManager,
                            movementActivity,
                            context
                    )

                    // The subtitle is built by inserting the part-payer label into the ask-people
                    // format string.
                    val promptTitle = String.format(
                            ctx.getString(R.string.ask_people_before_split),
                            ctx.resources.getString(R.string.part_payer)
                    )

                    // The field is prefilled with the people information's firstValue when the
                    // ticket has any, otherwise it starts empty.
                    var value = ""
                    if (ticketToEdit.getPeopleInformation(ctx) != null)
                        value = ticketToEdit.getPeopleInformation(ctx)!!.firstValue
                    dialogPrompt.setSubTitle(promptTitle)
                    dialogPrompt.editText.setText(value)
                    dialogPrompt.show()

                }
            }

            // Clicks reported as item objects are ignored, and only the position-based handler
            // acts.
            override fun onListItemClick(item: ListDialogItem) {
            }

        }

        dialog.setTitle(R.string.split_note)
        dialog.show()

    }

}
