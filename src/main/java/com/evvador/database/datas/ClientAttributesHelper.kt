/*
 * Keeps a local SQLite table of client attributes and, through the values helper reached from
 * _MainDatabaseHelper, the value lists tied to them. The table is created when the helper is
 * built. A full JSON array refresh clears both tables before inserting each attribute, and
 * attributes whose free_value is 0 have their values array written with the attribute ID attached.
 * Reading all rows rebuilds ClientAttributes objects and, for those whose isFreeValue is false,
 * fills in their values from the values helper, so both tables have to be written together to stay
 * consistent.
 */
package com.evvador.database.datas

import android.content.ContentValues
import android.database.SQLException

import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.clients.ClientAttributes
import com.evvador.utility.Debug

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ClientAttributesHelper internal constructor(private val activity: _MainDatabaseHelper) {

    private val TAG = "ClientAttributeHelper"

    private val TABLE = "client_attributes"

    private val COLUMN_ID = "ID"

    private val COLUMN_NAME = "NAME"

    private val COLUMN_FREE_VALUES = "FREE_VALUES"

    private val COLUMNS = arrayOf(
        COLUMN_ID,
        COLUMN_NAME,
        COLUMN_FREE_VALUES
    )

    private val myDataBase = activity.myDataBase

    init {
        initialization()
    }

    private fun initialization() {
        try {
            // The table has its own autoincrement _id besides ID, so ID is not unique by itself.
            // Running this CREATE again on an existing table raises SQLException, which is only
            // logged.
            val CREATE_SUPPLIES_TABLE = ("CREATE TABLE $TABLE"
                        + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, " + COLUMN_ID + " INTEGER, "
                        + COLUMN_NAME + " TEXT, " + COLUMN_FREE_VALUES + " INTEGER  )")
            myDataBase.execSQL(CREATE_SUPPLIES_TABLE)
        } catch (e: SQLException) {
            Debug.e(TAG, "SQLException", e)
        }
    }

    fun remove() {
        try {
            myDataBase.delete(TABLE, null, null)
        } catch (e: SQLException) {
            Debug.e(TAG, "SQLException", e)
        }
    }

    /**
     * Deletes the attribute rows first and then its values; if the delete throws, the values
     * helper is never called.
     */
    fun removeId(id: Long) {
        try {
            myDataBase.delete(TABLE, "$COLUMN_ID = ?", arrayOf(id.toString()))
            activity.clientAttributesValuesHelper.removeId(id)
        } catch (e: SQLException) {
            Debug.e(TAG, "SQLException", e)
        }
    }

    /**
     * Returns the JSON id even when a later key is missing, or 0 when "id" itself is absent. Any
     * missing key jumps to the JSONException catch, so the values loop can be cut short.
     */
    fun insert(attribute: JSONObject): Long {
        var id: Long = 0
        try {
            val values = ContentValues()
            id = attribute.getLong("id")
            values.put(COLUMN_ID, id)
            values.put(COLUMN_NAME, attribute.getString("name"))
            values.put(COLUMN_FREE_VALUES, attribute.getInt("free_value"))
            myDataBase.insert(TABLE, null, values)

            // Only free_value 0 reads the "values" array, while for example free_value 1 stores
            // the attribute alone. Each value object is tagged with this attribute ID under
            // idClientAtribute before being passed on.
            val intFreeValue = values.getAsInteger(COLUMN_FREE_VALUES)
            if (intFreeValue != null && intFreeValue == 0) {
                val valuesArray = attribute.getJSONArray("values")
                for (i in 0 until valuesArray.length()) {
                    val attributeValue = valuesArray.getJSONObject(i)
                    attributeValue.put("idClientAtribute", values.getAsLong(COLUMN_ID))
                    activity.clientAttributesValuesHelper.insert(attributeValue)
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return id
    }

    fun hasClientAtributes():Boolean{
        val currentSQL = "SELECT COUNT(" + COLUMN_ID + ") FROM " + TABLE
        val c = myDataBase.rawQuery(currentSQL, null)

        var hasAttributes = false
        if (c.moveToFirst() && c.getInt(0) > 0) {
            hasAttributes = true
        }
        c.close()
        Debug.d(TAG,"hasClientAttribute = $hasAttributes")
        return hasAttributes
    }

    /**
     * Clears both tables before inserting, so a null or empty array leaves no attributes. A
     * non-object element stops the loop, and the ones before it stay written.
     */
    fun insert(array: JSONArray?) {
        try {
            remove()
            activity.clientAttributesValuesHelper.remove()

            if (array != null && array.length() > 0) {
                for (i in 0 until array.length()) {
                    val attribute = array.getJSONObject(i)
                    insert(attribute)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    val all: List<ClientAttributes>
        get() {
            val list = ArrayList<ClientAttributes>()
            val cursor = myDataBase.query(TABLE, COLUMNS, null, null, null, null, null)

            if (cursor.moveToFirst()) {
                do {
                    // Columns come back in COLUMNS order (ID, NAME, FREE_VALUES), while generate
                    // hands them to ClientAttributes as free value, ID, name.
                    val attr = generate(cursor.getLong(0), cursor.getString(1), cursor.getInt(2))

                    list.add(attr)

                    if (!attr.isFreeValue) {
                        for (value in activity.clientAttributesValuesHelper.getAll(attr.id)) {
                            attr.insertValues(value.getId(), value.getValue())
                        }
                    }

                } while (cursor.moveToNext())
            }
            cursor.close()
            return list
        }

    private fun generate(id: Long, name: String, freeValue: Int): ClientAttributes {
        return ClientAttributes(
                freeValue,
                id,
                name
        )
    }
}
