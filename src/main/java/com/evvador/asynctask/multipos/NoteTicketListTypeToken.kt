/*
 * Carries the generic type ArrayList<NoteTicket> for Gson deserialization.
 */
package com.evvador.asynctask.multipos

import com.evvador.datas.NoteTicket
import com.google.gson.reflect.TypeToken

class NoteTicketListTypeToken: TypeToken<ArrayList<NoteTicket>>()
