/*
 * Keeps discount groups in a discounts table and joins each one with its product and rubric rows
 * from discountProductRubricHelper whenever a group is read. A JSON refresh deletes everything
 * except group -99's child rows. It then writes a placeholder group -99 named from the discount
 * string resource, followed by each group from the array, children first. Reads go by ID
 * descending, so the placeholder, with its negative ID, comes after every group with a
 * non-negative ID.
 */
package com.evvador.database.discounts

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.SQLException

import com.evvador.R
import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.discount.Discount
import com.evvador.datas.discount.DiscountGroup
import com.evvador.utility.Debug

import org.json.JSONArray
import org.json.JSONException

class DiscountsHelper internal constructor(
    private val ctx: Context,
    private val mainDatabaseHelper: _MainDatabaseHelper
) {

    private val TAG = "DiscountsHelper"

    private val TABLE = "discounts"
    private val COLUMN_ID = "ID"
    private val COLUMN_NAME = "NAME"
    private val COLUMN_FROM_DATE = "FROM_DATE"
    private val COLUMN_TO_DATE = "TO_DATE"
    private val COLUMN_HOUR_FROM = "HOUR_FROM"
    private val COLUMN_HOUR_TO = "HOUR_TO"
    private val COLUMN_AUTOMATIC = "AUTOMATIC"

    private val database = mainDatabaseHelper.myDataBase

    private val COLUMNS = arrayOf(
        COLUMN_ID,
        COLUMN_NAME,
        COLUMN_FROM_DATE,
        COLUMN_TO_DATE,
        COLUMN_HOUR_FROM,
        COLUMN_HOUR_TO,
        COLUMN_AUTOMATIC
    )

    init {
        initialize()
    }


    private fun initialize() {
        try {
            // INTEGER PRIMARY KEY makes ID the rowid, so the group ID from JSON is the row key and
            // a repeated ID makes that insert fail.
            val CREATE_TABLE: String = "CREATE TABLE $TABLE (" +
                COLUMN_ID + " INTEGER PRIMARY KEY, " +
                COLUMN_NAME + " TEXT," +
                COLUMN_FROM_DATE + " TEXT , " +
                COLUMN_TO_DATE + " TEXT," +
                COLUMN_HOUR_FROM + " TEXT, " +
                COLUMN_HOUR_TO + " TEXT" +
                ")"

            database.execSQL(
                CREATE_TABLE
            )
        } catch (e: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", e)
        }


        // CREATE fails once the table exists, and this ALTER fails once AUTOMATIC exists. Both
        // errors are only logged, so a new install and an older table both end up with AUTOMATIC,
        // defaulting to 0.
        try {
            database.execSQL(
                " ALTER TABLE $TABLE ADD COLUMN $COLUMN_AUTOMATIC INTEGER DEFAULT 0 "
            )
        } catch (e: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", e)
        }
    }

    fun getDiscounts(): List<DiscountGroup> {
        val list: MutableList<DiscountGroup> = java.util.ArrayList()
        val c = database.query(TABLE, COLUMNS, null, null, null, null, "$COLUMN_ID DESC")
        if (c.moveToFirst()) {
            do {
                val pp = generate(c)
                // The loop stops at the placeholder when it has no discount rows. For example, IDs
                // 12, 5, -99 give [12, 5], and any ID below -99 is skipped too.
                if (pp.id == -99L && (pp.listDiscount == null || pp.listDiscount.isEmpty())){
                    break
                }

                list.add(pp)
            } while (c.moveToNext())
        }
        c.close()
        return list.toList()
    }

    fun getDiscount(idDiscountGroup: Long): DiscountGroup? {
        var pp: DiscountGroup? = null
        val WHERE = "$COLUMN_ID = ?"
        val WHERE_ARGS = arrayOf(idDiscountGroup.toString())
        val c = database.query(TABLE, COLUMNS, WHERE, WHERE_ARGS, null, null, "$COLUMN_ID DESC")
        if (c.moveToFirst()) {
            pp = generate(c)
        }
        c.close()
        return pp
    }

    /**
     * Picks the automatic group with the highest ID, limited to one row, or returns null when none
     * has AUTOMATIC = 1.
     */
    fun getAutomaticDiscount(): DiscountGroup?{
        var pp: DiscountGroup? = null
        val WHERE = "$COLUMN_AUTOMATIC = 1"
        val c = database.query(TABLE, COLUMNS, WHERE, null, null, null, "$COLUMN_ID DESC", " 1 ")
        if (c.moveToFirst()) {
            pp = generate(c)
        }
        c.close()
        return pp
    }

    /**
     * Reads by position in COLUMNS, so index 6 is AUTOMATIC. The hour columns are not read, and
     * automatic is true only for the value 1.
     */
    private fun generate(c: Cursor): DiscountGroup {

        val listDiscount = mainDatabaseHelper.discountProductRubricHelper.get(c.getLong(0))

        return DiscountGroup(
            c.getLong(0),
            c.getString(1),
            c.getString(2),
            c.getString(3),
            listDiscount ,
            c.getInt(6) == 1
        )
    }

    /**
     * A missing key throws out of this method after delete has run, so groups before the failing
     * one stay written and later ones are not.
     */
    @Throws(JSONException::class)
    fun insert(discountJsonArray: JSONArray) {
        Debug.e(TAG, discountJsonArray.toString())
        delete()

        val allProductString: String = ctx.getString(R.string.discount)
        // The placeholder is written with an empty list, so it keeps only the child rows that
        // delete left in place.
        insert(DiscountGroup(-99, allProductString, "", "", ArrayList(), false))
        for (i in 0 until discountJsonArray.length()) {
            val discountObj = discountJsonArray.getJSONObject(i)

            val idDiscount = discountObj.getLong("id")
            val discountAutomatic = discountObj.getInt("automatic")
            val name = discountObj.getString("name")
            val dateStart = discountObj.getString("from_date")
            val dateEnd = discountObj.getString("to_date")

            val listDiscount: MutableList<Discount> = java.util.ArrayList()
            val discountRubricArray: JSONArray = discountObj.getJSONArray("rubrics")
            for (j in 0 until discountRubricArray.length()) {
                val discountRubricObj = discountRubricArray.getJSONObject(j)
                Debug.e(TAG, discountRubricObj.toString())
                val idRubric = discountRubricObj.getLong("id")
                val value = discountRubricObj.getDouble("value").toFloat()
                // The -99 first argument is only an initial row ID, which the child insert
                // replaces with the new row ID. Rubrics are added before products.
                listDiscount.add( Discount(-99, idDiscount,idRubric, value , isProduct = false, isRubric = true))
            }

            val discountProductArray: JSONArray = discountObj.getJSONArray("products")
            for (j in 0 until discountProductArray.length()) {
                val discountProductObj = discountProductArray.getJSONObject(j)
                Debug.e(TAG, discountProductObj.toString())
                val idProduct = discountProductObj.getLong("id")
                val value = discountProductObj.getDouble("value").toFloat()
                listDiscount.add( Discount(-99, idDiscount,idProduct, value , isProduct = true, false))

            }

            insert(DiscountGroup(idDiscount,name, dateStart,dateEnd, listDiscount.toList(), discountAutomatic == 1))
        }


    }

    /**
     * The Boolean automatic is stored by Android's SQLite binding as 1 or 0, matching the checks
     * in generate and getAutomaticDiscount.
     */
    fun insert(discountGroup: DiscountGroup):Long {
        val values = ContentValues()
        values.put(COLUMN_ID, discountGroup.id)
        values.put(COLUMN_NAME, discountGroup.name)
        values.put(COLUMN_FROM_DATE, discountGroup.dateStart)
        values.put(COLUMN_TO_DATE, discountGroup.dateEnd)
        values.put(COLUMN_AUTOMATIC, discountGroup.automatic)
        values.putNull(COLUMN_HOUR_FROM)
        values.putNull(COLUMN_HOUR_TO)

        // Child rows go in before the group row, and each discount is given its new row ID. The
        // group insert returns the row ID, which equals the group ID, or -1 on failure.
        discountGroup.listDiscount.forEach {
            it.id = mainDatabaseHelper.discountProductRubricHelper.insert(it)
        }

        return database.insert(TABLE, null, values)
    }

    /**
     * The child rows of group -99 survive, while its group row is deleted and recreated by
     * insert(JSONArray).
     */
    fun delete(){
        database.delete(TABLE, null , null)
        mainDatabaseHelper.discountProductRubricHelper.delete()
    }
}
