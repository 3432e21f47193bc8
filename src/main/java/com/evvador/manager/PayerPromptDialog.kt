package com.evvador.manager

import android.content.Context
import android.text.InputType
import com.evvador.R
import com.evvador.activities.MovementActivity
import com.evvador.dialogs.PromptDialog

/**
 * Asks in how many parts the note is paid, one payer each, from the split menu of the payment
 * screen. At least two parts; the payment screen then shows its payers.
 */
class PayerPromptDialog(
    private val splitNoteListManager: SplitNoteListManager,
    private val movementActivity: MovementActivity,
    context: Context
) : PromptDialog(context, R.string.split_note_per_payer, "", InputType.TYPE_CLASS_NUMBER, 0) {

    override fun onOkClicked(input: String, checked: Boolean): Boolean {
        val parts = input.trim().toIntOrNull() ?: return false
        if (parts < 2) return false
        val ticket = movementActivity.ticketToEdit ?: return true
        ticket.setnParts(parts)
        ticket.listPayer = ArrayList()
        movementActivity.setListPayer()
        movementActivity.updatePayerList()
        movementActivity.update()
        return true
    }
}
