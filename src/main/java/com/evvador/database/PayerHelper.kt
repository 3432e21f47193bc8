/*
 * Persists the Payer objects of a note in the SQLite table payer, linking each row to its note
 * through the ID_NOTE column. Construction creates the table and then adds ID_NOTE with ALTER
 * TABLE, so both older tables without that column and new ones end up with it. insert, update and
 * delete write rows, while getByNote and get read them back through generate, which rebuilds a
 * Payer from a row ordered as COLUMNS.
 */
package com.evvador.database

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.evvador.datas.payment.Payer
import com.evvador.utility.Debug

class PayerHelper(private val mainDatabaseHelper: _MainDatabaseHelper) {

    private val TAG = "PayerHelper"
    private val TABLE = "payer"
    private val COLUMN_ID = "_id"
    private val COLUMN_ID_NOTE = "ID_NOTE"
    private val COLUMN_N_PAYER = "ID_PAYER"
    private val COLUMN__N_PARTS_IN_CHARGE = "N_PARTS_IN_CHARGE"
    private val COLUMN_TOTAL_TO_PAY = "TOTAL_TO_PAY"
    private val COLUMN_TOTAL_REST_PAYED = "TOTAL_REST_PAYED"

    private val COLUMNS =
        arrayOf(
            COLUMN_ID,
            COLUMN_N_PAYER,
            COLUMN__N_PARTS_IN_CHARGE,
            COLUMN_TOTAL_TO_PAY,
            COLUMN_TOTAL_REST_PAYED
        )

    private val database: SQLiteDatabase = mainDatabaseHelper.myDataBase

    init {
        initialize()
    }

    private fun initialize() {
        try {
            val query = (
                " CREATE TABLE " + TABLE + " ( " + COLUMN_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_N_PAYER + " INTEGER,"
                        + COLUMN__N_PARTS_IN_CHARGE + " INTEGER , " + COLUMN_TOTAL_TO_PAY + " REAL, "
                        + COLUMN_TOTAL_REST_PAYED + " REAL )"
            )
            database.execSQL(query)
        } catch (e: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", e)
        }
        try {
            // This runs on every construction; once the column exists, SQLite rejects the
            // duplicate and the logged exception leaves the table unchanged. Rows that already
            // existed when the column was added get ID_NOTE 0.
            database.execSQL("ALTER TABLE $TABLE ADD COLUMN $COLUMN_ID_NOTE INTEGER DEFAULT 0")
        } catch (e: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", e)
        }
    }

    fun getByNote(idNote: Long): ArrayList<Payer>? {
        val payers: ArrayList<Payer>?
        val WHERE_ID_NOTE = "$COLUMN_ID_NOTE = ?"

        // Grouping by ID_PAYER returns one row per payer number, sorted ascending. When the note
        // has no payers the method returns null, not an empty list.
        val cursor: Cursor = database
            .query(
                TABLE,
                COLUMNS,
                WHERE_ID_NOTE,
                arrayOf(idNote.toString()),
                COLUMN_N_PAYER,
                null,
                "$COLUMN_N_PAYER ASC"
            )

        if (cursor.moveToFirst()) {
            payers = ArrayList()
            do {
                payers.add(generate(cursor))
            } while (cursor.moveToNext())
        } else
            payers = null
        cursor.close()
        return payers
    }

    fun get(payerID: Int): Payer? {
        val concatenatedID = COLUMN_ID + " = ?"

        val cursor: Cursor = database
            .query(
                TABLE,
                COLUMNS,
                concatenatedID,
                arrayOf(payerID.toString()),
                null,
                null,
                COLUMN_ID + " DESC"
            )

        val p = if (cursor.moveToFirst()) {
            generate(cursor)
        } else
            null
        cursor.close()
        return p
    }

    private fun generate(c: Cursor): Payer {
        // Index 1 (ID_PAYER) and index 2 (N_PARTS_IN_CHARGE) are the two Payer constructor
        // arguments; index 3 is TOTAL_TO_PAY and index 0 is the _id.
        val payer = Payer(c.getInt(1), c.getInt(2))
        payer.totalToPay = c.getFloat(3)
        payer.id = c.getInt(0)
        return payer
    }

    /**
     * Removes every payer row of the given note, not a single payer, because idNote is matched
     * against ID_NOTE.
     */
    fun delete(idNote: Long) {
        database
            .delete(
                TABLE, "$COLUMN_ID_NOTE = $idNote", null
            )
    }

    fun insert(idNote: Long, payer: Payer): Int {
        val values = ContentValues()

        values.put(COLUMN_ID_NOTE, idNote)
        values.put(COLUMN_N_PAYER, payer.numberPayer)
        values.put(COLUMN__N_PARTS_IN_CHARGE, payer.numberPayerInCharge)
        values.put(COLUMN_TOTAL_TO_PAY, payer.totalToPay)

        // The new _id is written back into the payer so that later update calls can find the row.
        // SQLiteDatabase.insert returns -1 on failure, and that value then becomes the id.
        payer.id = database.insert(TABLE, null, values).toInt()
        return payer.id
    }

    fun update(payer: Payer): Int {
        // Matches on _id only and leaves ID_NOTE untouched, so this call cannot move a payer to
        // another note. The returned value is payer.id, not the number of rows changed.
        val where = "$COLUMN_ID = ?"

        val values = ContentValues()
        values.put(COLUMN_N_PAYER, payer.numberPayer)
        values.put(COLUMN_TOTAL_TO_PAY, payer.totalToPay)
        values.put(COLUMN__N_PARTS_IN_CHARGE, payer.numberPayerInCharge)

        database
            .update(
                TABLE,
                values,
                where,
                arrayOf(payer.id.toString())
            )
        return payer.id
    }
}
