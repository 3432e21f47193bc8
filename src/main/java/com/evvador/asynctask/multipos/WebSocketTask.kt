/*
 * Builds Gson request messages for a multi-POS websocket exchange and times the reply to one
 * message. Each companion factory creates a fresh object holding an "action" and "type" pair plus
 * its own fields. Each factory catches and logs any exception and still returns the object, which
 * may then be only partly filled. An instance wraps one such object and stamps it with a random
 * "uid_action" when it is constructed. When the reply arrives, onResponse logs the elapsed whole
 * seconds and passes the reply to the subclass's onResponseCallback.
 */
package com.evvador.asynctask.multipos

import android.content.Context
import com.evvador.datas.NoteTicket
import com.evvador.preferences.LocalPreferenceConstant
import com.evvador.preferences.LocalPreferenceManager
import com.evvador.utility.Debug
import com.evvador.utility.MyApplication
import com.evvador.utility.PaymentArrayList
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import java.util.UUID

/**
 * The jsonObject passed in is changed by init, because it gains "uid_action". If one object is
 * reused for a second task, addProperty overwrites the value, so the object then carries the later
 * task's id.
 */
abstract class WebSocketTask(val jsonObject: JsonObject) {

    companion object {
        private const val TAG = "WebSocketTask"

        /**
         * Values for the "action" field; the note factories write "unlock" and "delete" as
         * literals instead.
         */
        private const val ACTION_ADD = "add"
        private const val ACTION_GET = "get"

        /**
         * Public values for the "type" field; TYPE_PREFERENCES is sent as "settings".
         */
        const val TYPE_PRINTERS = "printers"
        const val TYPE_PREFERENCES = "settings"
        const val TYPE_CASHFLOW = "cashflow"
        const val TYPE_CASHFLOW_HISTORY = "cashflow_history"
        const val TYPE_CASHFLOW_EDIT = "cashflow_edit"
        const val TYPE_ORDER_PAYMENTS = "order_payments"

        // <editor-fold defaultstate="collapsed" desc="PRINTERS">
        @JvmStatic
        val listPrinters: JsonObject
            get() {
                val data = JsonObject()
                try {
                    data.addProperty("action", ACTION_GET)
                    data.addProperty("type", TYPE_PRINTERS)
                } catch (e : Exception) {
                    Debug.e(TAG, "Exception " + e.message)
                }
                return data
            }

        fun getListSettings(): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", ACTION_GET)
                data.addProperty("type", TYPE_PREFERENCES)
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }

        @JvmStatic
        fun getCashflow(ctx: Context?, pm : Long): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", ACTION_GET)
                data.addProperty("type", TYPE_CASHFLOW)
                // A pm of 0 leaves id_payment_mean out of the message entirely, while any other
                // value, including a negative one, is sent. getCashflowHistory below sends pm even
                // when it is 0.
                if (pm != 0L) {
                    data.addProperty("id_payment_mean", pm)
                }
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }

        @JvmStatic
        fun getCashflowHistory(ctx: Context?, pm : Long): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", ACTION_GET)
                data.addProperty("type", TYPE_CASHFLOW_HISTORY)
                data.addProperty("id_payment_mean", pm)
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }

        @JvmStatic
        fun getCashflowEdit(ctx: Context?, getDateString : String): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", ACTION_GET)
                data.addProperty("type", TYPE_CASHFLOW_EDIT)
                // The date string is sent exactly as given, with no parsing or formatting here.
                data.addProperty("date", getDateString)
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }

        fun getPrinter(ctx: Context?, id : Long): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", ACTION_GET)
                data.addProperty("type", TYPE_PRINTERS)
                data.addProperty("id_printer", id)
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }

        @JvmStatic
        fun getAddOrderPayments(idOrder : Long, movements : PaymentArrayList): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", ACTION_ADD)
                data.addProperty("type", TYPE_ORDER_PAYMENTS)
                data.addProperty("id_order", idOrder)
                // Only @Expose fields of the movements are serialized. If the tree is not an
                // array, asJsonArray throws and the catch logs it, so the message then holds only
                // action, type and id_order.
                data.add("movements", GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(movements).asJsonArray)
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }
        //</editor-fold>

        // <editor-fold defaultstate="collapsed" desc="NOTES">
        @JvmStatic
        fun getListNotes(ctx: Context?, level: Int, idUserLog : Long): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", ACTION_GET)
                data.addProperty("type", "notes")
                data.addProperty("level", level)
                data.addProperty("id_user_log", idUserLog)
                data.addProperty("light_mode", true)
                // The sort preference is stored as a string that defaults to "0". A non-numeric
                // stored value makes toInt throw, and the catch then returns the message without
                // filter and n_log.
                data.addProperty("filter",
                LocalPreferenceManager.getInstance(ctx)
                    .getString(LocalPreferenceConstant.NOTE_SORT_BY, "0").toInt()
                )
                data.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }

        @JvmStatic
        fun getListNotesPerVendor(ctx: Context): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", ACTION_GET)
                data.addProperty("type", "notes_per_vendor")
                data.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }

        @JvmStatic
        fun getUnlockNote(ticketToEdit : NoteTicket): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", "unlock")
                // Single-note actions use type "note", whereas the listing request above uses
                // "notes".
                data.addProperty("type", "note")
                data.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
                data.addProperty("id_note", ticketToEdit.idNote)
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }

        @JvmStatic
        fun getDeleteNote(ticketToEdit : NoteTicket): JsonObject {
            val data = JsonObject()
            try {
                data.addProperty("action", "delete")
                data.addProperty("type", "note")
                data.addProperty("n_log", MyApplication.getInstance().userLogManager.loggedOperatorName)
                // The whole note is serialized with only its @Expose fields. id_note and r_note
                // are then also written at the top level of the message.
                data.add("note", GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJsonTree(ticketToEdit).asJsonObject)
                data.addProperty("id_note", ticketToEdit.idNote)
                data.addProperty("r_note", ticketToEdit.getrNote())
            } catch (e : Exception) {
                Debug.e(TAG, "Exception " + e.message)
            }
            return data
        }
        //</editor-fold>
    }

    /**
     * Set once in init and compared against the reply time in onResponse.
     */
    private val currentTimeMillis: Long
    /**
     * Property initializers and init blocks run in declaration order, so uuid already holds its
     * value when init copies it into the message.
     */
    val uuid = UUID.randomUUID().toString()

    init {
        Debug.d(TAG, "WebSocketTask json = $jsonObject")
        currentTimeMillis = System.currentTimeMillis()

        jsonObject.addProperty("uid_action", uuid)
    }

    abstract fun onResponseCallback(json : JsonObject?)

    fun onResponse(json : JsonObject) {
        try {
            val endTime = System.currentTimeMillis()
            // Integer division truncates, so a reply arriving 2500 ms after construction logs 2
            // seconds.
            val currentTimeSeconds: Int = ((endTime - currentTimeMillis) / 1000).toInt()
            Debug.d(TAG, "onResponse currentTimeSeconds = $currentTimeSeconds")
        } catch (e: Exception) {
            Debug.d(TAG, "Exception = " + e.message)
        }
        // This runs even if the timing step failed, so the subclass always receives the reply.
        onResponseCallback(json)
    }
}
