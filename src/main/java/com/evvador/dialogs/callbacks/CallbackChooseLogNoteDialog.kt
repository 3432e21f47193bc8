/*
 * Single-method callback receiving the chosen user log, note ticket and card-scanned flag.
 */
package com.evvador.dialogs.callbacks

import com.evvador.datas.NoteTicket
import com.evvador.datas.logs.UserLog

fun interface CallbackChooseLogNoteDialog {
    fun onLogged(userLog: UserLog, noteTicket: NoteTicket, scannedCard: Boolean)
}
