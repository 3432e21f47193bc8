/*
 * Stores a rolling history of NumberInputAdapter.NumberValueRecord values in one SQLite table,
 * with each row holding one record serialised to JSON text. The constructor creates the table on
 * the database owned by the given _MainDatabaseHelper. insert appends a row, and get reads back
 * the twenty most recent rows, newest first.
 */
package com.evvador.database

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.evvador.adapter.NumberInputAdapter
import com.evvador.utility.Debug
import com.google.gson.JsonParser

class CashValueHistoryHelper(activity: _MainDatabaseHelper) {
    private val myDataBase: SQLiteDatabase = activity.myDataBase

    init {
        initialize()
    }

    private fun initialize() {
        try {
            // If the table already exists, SQLite throws here and the exception is only logged, so
            // this helper can be built again on an existing database.
            myDataBase.execSQL(" CREATE TABLE $TABLE ($COLUMN_ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_JSON_DATA TEXT)")
        } catch (e: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", e)
        }
    }


    fun get(): ArrayList<NumberInputAdapter.NumberValueRecord> {
        val payers: ArrayList<NumberInputAdapter.NumberValueRecord> = ArrayList()
        // Sorting by _id descending with a limit of 20 returns the last twenty inserts; older rows
        // stay in the table but are never returned.
        val cursor: Cursor = myDataBase.query(
            TABLE, arrayOf(
                COLUMN_JSON_DATA
            ), null, null, null, null, " $COLUMN_ID desc ", " 20 "
        )
        if (cursor.moveToFirst()) {
            do {
                val jsonObject = JsonParser.parseString(cursor.getString(0)).asJsonObject
                payers.add(NumberInputAdapter.NumberValueRecord.createNumberValueRecordFromJson(jsonObject))
            } while (cursor.moveToNext())
        }
        cursor.close()
        return payers
    }

    fun insert(json: NumberInputAdapter.NumberValueRecord) {
        val values = ContentValues()
        values.put(COLUMN_JSON_DATA, json.convertToJson().toString())
        myDataBase.insert(TABLE, null, values)
    }

    companion object {
        private const val TABLE = "cash_value_history_v3"
        private const val COLUMN_ID = "_id"
        private const val COLUMN_JSON_DATA = "JSON_VALUE"
    }

}
