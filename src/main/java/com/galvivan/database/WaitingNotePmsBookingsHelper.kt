/*
 * Keeps PmsBooking objects as JSON text rows in an SQLite table, each row tagged with a note id,
 * using the database object owned by _MainDatabaseHelper. The init block tries to create the table
 * each time the helper is built. insert adds a new row or updates an existing one by its id.
 * getHotelInvoice reads back the lowest-id row for a note, and delete removes every row for a
 * note. Only fields marked with Gson's @Expose are written or read.
 */
package com.galvivan.database

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.evvador.database._MainDatabaseHelper
import com.evvador.utility.Debug
import com.google.gson.GsonBuilder
import com.galvivan.PmsBooking

class WaitingNotePmsBookingsHelper(val ctx: Context, val activity: _MainDatabaseHelper) {
    private val myDataBase: SQLiteDatabase = activity.myDataBase

    /**
     * Insert item to the database table, or update it if it already has an id
     * @param pmsBooking Item
     * @return table row id
     */
    fun insert(idNote: Long, pmsBooking: PmsBooking) : Long {
        Debug.d(TAG,"insert() is called $pmsBooking")
        // When the booking already has an id, only its JSON is rewritten and idNote is ignored.
        // pmsBooking.id is returned even if no row matched. Otherwise the return value is
        // SQLiteDatabase.insert's row id, which is -1 on failure.
        return if(pmsBooking.id > 0L){
            this.update(pmsBooking)
            pmsBooking.id
        }else {
            val cv = ContentValues()
            val json = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                .toJsonTree(pmsBooking).asJsonObject
            cv.put(COLUMN.ID_NOTE.columnName, idNote)
            cv.put(COLUMN.JSON.columnName,json.toString())
            myDataBase.insert(TABLE, null, cv)
        }
    }

    fun getHotelInvoice(noteTicketId: Long): PmsBooking?{
        val selection = "${COLUMN.ID_NOTE.columnName} = ?"
        // Ordering by id ascending means that when several rows share the note id, the first one
        // inserted is returned.
        val cursor = myDataBase.query(
            TABLE,
            arrayOf(COLUMN.JSON.columnName),
            selection,
            arrayOf(noteTicketId.toString()),
            null,
            null,
            COLUMN.ID.columnName)

        cursor.use {
            if (it.moveToFirst()) {
                return generate(it)
            }
        }
        return null
    }

    /**
     * Column 0 is the JSON column, the only one projected. A NULL value or a parse exception
     * yields null, and the exception is logged.
     */
    private fun generate(c: Cursor) : PmsBooking?{

        if (!c.isNull(0) ) {
            try {
                return  GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
                    .fromJson(c.getString(0), PmsBooking::class.java)
            } catch (e: Exception) {
                Debug.e(TAG, "Exception $e")
            }
        }

        return null
    }

    private fun update(pmsBooking: PmsBooking): Boolean {
        val json = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()
            .toJsonTree(pmsBooking).asJsonObject
        Debug.d(TAG, "update() is called $pmsBooking")
        val cv = ContentValues()
        cv.put(COLUMN.JSON.columnName,json.toString())

        // Returns true only when at least one row with that id was changed.
        return myDataBase.update(TABLE, cv, "${COLUMN.ID.columnName} = ?", arrayOf(pmsBooking.id.toString())) > 0
    }

    fun delete(idNote: Long): Boolean {
        // Deletes every row for the note. Returns false when none existed.
        return myDataBase.delete(TABLE, "${COLUMN.ID_NOTE.columnName} = ?", arrayOf(idNote.toString())) > 0
    }

    companion object {
        private const val TAG = "WaitingNotePmsBookingsHelper"

        val TABLE = "waiting_notes_pms_bookings"

        /**
         * The enum's declaration order sets the column order in the generated CREATE statement.
         */
        private enum class COLUMN constructor(val columnName: String, val type: String){
            ID("id", "INTEGER PRIMARY KEY AUTOINCREMENT"),
            JSON("json", "TEXT"),
            ID_NOTE("id_note", "INTEGER")
        }
    }

    init {
        // Creating the table fails with an SQLException once it already exists
        try {
            // Builds "id INTEGER PRIMARY KEY AUTOINCREMENT,json TEXT,id_note INTEGER," and then
            // strips the trailing comma.
            var CREATE = ""
            for(c in COLUMN.values())
                CREATE += "${c.columnName} ${c.type},"

            CREATE = CREATE.removeSuffix(",")

            val CREATE_TABLE = " CREATE TABLE  $TABLE  ( $CREATE)"
            Debug.e(
                TAG,
                CREATE_TABLE
            )
            myDataBase.execSQL(CREATE_TABLE)
        } catch (e: SQLException) {
            Debug.e(TAG,
                "SQLException",
                e
            )
        }
    }
}
