/*
 * Persists user-defined CustomFilter entries in an SQLite table keyed by the filter's own ID,
 * which is separate from the AUTOINCREMENT _id row key. Filters arrive as JSONObjects:
 * insertOrUpdate stores one and uses getByID to choose between insert and update, while insertAll
 * replaces the whole table in one transaction. Reads go through generate, which turns a row laid
 * out as COLUMNS into a CustomFilter, and results come back sorted by name.
 */
package com.evvador.database

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase

import com.evvador.datas.CustomFilter
import com.evvador.utility.Debug

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CustomFilterHelper(activity: _MainDatabaseHelper) {
    private val myDataBase: SQLiteDatabase = activity.myDataBase

    init {
        initialize()
    }

    private fun initialize() {
        try {
            // A failure because the table already exists is logged and ignored, so the constructor
            // can run on every start.
            myDataBase.execSQL("CREATE TABLE $TABLE ($COLUMN__ID INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_ID INTEGER, $COLUMN_TYPE INTEGER, $COLUMN_NAME TEXT, $COLUMN_COLOR TEXT, $COLUMN_JSON TEXT)")
        } catch (e: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", e)
        }
    }

    fun insertAll(jsonArray: JSONArray) {
        // Every filter is removed before the import, so the table ends up holding only the given
        // array. If a JSONException stops the loop, the transaction is rolled back and the
        // previous filters remain.
        myDataBase.beginTransaction()
        try {
            delete(0)
            for (i in 0 until jsonArray.length()) {
                // Each element is re-parsed from its string form, so the array may hold
                // JSONObjects or JSON strings; anything else throws JSONException and rolls back
                // the whole import.
                insertOrUpdate(JSONObject(jsonArray[i].toString()));
            }
            myDataBase.setTransactionSuccessful()
        } catch (e: JSONException) {
            Debug.e(TAG, "JSONException : " + e.message)
        } finally {
            myDataBase.endTransaction()
        }
    }

    /**
     * supprime un element par son id lorsqu'il est fourni.
     *
     * Si id est égale à 0,  supprime tout
     *
     * @param id (long)
     */
    fun delete(id: Long) {
        // Any id of zero or below takes the unfiltered branch, so a negative id also clears every
        // filter; a positive id is matched against the ID column, not _id.
        if (id > 0) {
            myDataBase
                .delete(
                    TABLE,
                    "$COLUMN_ID = $id",
                    null
                )
        } else {
            myDataBase.delete(TABLE, null, null)
        }
    }

    /**
     * ajoute un filtre ou le met à jour lorsqu'il existe
     *
     * @param customFilter (JSONObject)
     */
    @Throws(JSONException::class)
    fun insertOrUpdate(customFilter: JSONObject) {
        Debug.d(TAG, "insert() is called")

        val values = ContentValues()
        // The keys id, name, color, type and json are all required; a missing one throws
        // JSONException before anything is written.
        values.put(COLUMN_ID, customFilter.getLong("id"))
        values.put(COLUMN_NAME, customFilter.getString("name"))
        values.put(COLUMN_COLOR, customFilter.getString("color"))
        values.put(COLUMN_TYPE, customFilter.getInt("type"))
        values.put(COLUMN_JSON, customFilter.getJSONObject("json").toString())


        // Only this lookup keeps ID unique, because the table has no constraint on it. For
        // example, importing id 7 twice updates the same row instead of adding a second one.
        val existing = getByID(customFilter.getLong("id"))
        if (existing == null) {
            Debug.d(TAG, "insert")
            myDataBase.insert(TABLE, null, values)
        } else {
            Debug.d(TAG, "update")
            myDataBase.update(
                TABLE, values, "$COLUMN_ID = " + customFilter.getLong(
                    "id"
                ), null
            )
        }
    }

    /**
     * Column indices follow COLUMNS: 0 is ID, 1 NAME, 2 COLOR, 3 TYPE and 4 JSON, so reordering
     * COLUMNS breaks this mapping. A JSON column that does not hold a valid object throws
     * JSONException.
     */
    @Throws(JSONException::class)
    private fun generate(c: Cursor): CustomFilter {
        val id = c.getInt(0)
        val name: String = c.getString(1)
        val color: String = c.getString(2)
        val type = c.getInt(3)
        val json = JSONObject(c.getString(4))

        return CustomFilter(id, name, color, type, json)
    }

    fun getByID(id: Long): CustomFilter? {
        val cursor = myDataBase
            .query(
                TABLE,
                COLUMNS,
                "$COLUMN_ID = ? ",
                arrayOf(id.toString()),
                null,
                null,
                """$COLUMN_NAME"""
            )
        var filter: CustomFilter? = null

        // If several rows share the ID, the loop keeps the last one in name order. A row that
        // fails in generate is logged and skipped, so the result can be null even when a row
        // exists.
        if (cursor.moveToFirst()) {
            do {
                try {
                    filter = generate(cursor)
                } catch (e: Exception) {
                    Debug.e(TAG, "Exception " + e.message)
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return filter
    }

    fun get(type: Int): ArrayList<CustomFilter> {
        val filters = ArrayList<CustomFilter>()
        val cursor = myDataBase
            .query(
                TABLE,
                COLUMNS,
                "$COLUMN_TYPE = ? ",
                arrayOf(type.toString()),
                null,
                null,
                """$COLUMN_NAME"""
            )

        // Rows of the requested type that fail in generate are logged and left out instead of
        // failing the whole list.
        if (cursor.moveToFirst()) {
            do {
                try {
                    filters.add(generate(cursor))
                } catch (e: Exception) {
                    Debug.e(TAG, "Exception " + e.message)
                }
            } while (cursor.moveToNext())
        }
        cursor.close()
        return filters
    }

    companion object {
        const val TAG = "CustomFilterHelper"

        private const val TABLE = "custom_filters_V1"

        private const val COLUMN__ID = "_id"
        private const val COLUMN_ID = "ID"
        private const val COLUMN_NAME = "NAME"
        private const val COLUMN_TYPE = "TYPE"
        private const val COLUMN_COLOR = "COLOR"
        private const val COLUMN_JSON = "JSON"


        private val COLUMNS =
            arrayOf(COLUMN_ID, COLUMN_NAME, COLUMN_COLOR, COLUMN_TYPE, COLUMN_JSON)
    }
}
