/*
 * Stores the per-product and per-rubric discount values of each discount group in one table, where
 * a row counts as a product row when ID_PRODUCT is set and as a rubric row otherwise. Rows are
 * read by group ID, newest first. They are written as plain inserts or, for group -99, as an
 * upsert keyed on the newest row's object ID. The bulk delete keeps only group -99's rows.
 * DiscountsHelper drives it: it inserts a group's rows before the group itself and calls delete
 * when refreshing.
 */
package com.evvador.database.discounts

import android.content.ContentValues
import android.content.Context
import android.database.SQLException

import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.discount.Discount
import com.evvador.utility.Debug

class DiscountProductRubricHelper internal constructor(
    private val ctx: Context,
    private val mainDatabaseHelper: _MainDatabaseHelper
) {
    private val TAG = "DiscountProductRubricHelper"

    private val TABLE = "discount_product_rubric"
    private val COLUMN_ID = "ID"
    private val COLUMN_ID_DISCOUNT = "ID_DISCOUNT"
    private val COLUMN_ID_PRODUCT = "ID_PRODUCT"
    private val COLUMN_ID_RUBRIC = "ID_RUBRIC"
    private val COLUMN_VALUE = "VALUE"

    private val database = mainDatabaseHelper.myDataBase

    private val COLUMNS = arrayOf(
        COLUMN_ID,
        COLUMN_ID_DISCOUNT,
        COLUMN_ID_PRODUCT,
        COLUMN_ID_RUBRIC,
        COLUMN_VALUE
    )

    init {
        initialize()
    }

    private fun initialize() {

        try {
            // ID is an autoincrement key, so row IDs grow with insert order and "ID DESC" below
            // means newest first.
            val CREATE_TABLE: String = (" CREATE TABLE " + TABLE
                        + " ( " + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT , "
                        + COLUMN_ID_DISCOUNT + " INTEGER,"
                        + COLUMN_ID_PRODUCT + " INTEGER ,"
                        + COLUMN_ID_RUBRIC + " INTEGER, "
                        + COLUMN_VALUE + " REAL"
                        + ")")

            database.execSQL(
                CREATE_TABLE
            )
        } catch (e: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", e)
        }
    }

    fun get(idDiscounts: Long): List<Discount> {
        val WHERE = "$COLUMN_ID_DISCOUNT = ?"
        val list: MutableList<Discount> = ArrayList()
        val c = database.query(TABLE,COLUMNS,WHERE, arrayOf(idDiscounts.toString()),null,null,COLUMN_ID+" DESC")
        if (c.moveToFirst()){
            do {
                // Whether ID_PRODUCT is null decides the row kind, so the two flags are always
                // opposite. The object ID comes from ID_PRODUCT for product rows and from
                // ID_RUBRIC for rubric rows.
                val isProduct: Boolean = !(c.isNull(2))
                val isRubric: Boolean = c.isNull(2)

                if (isProduct){
                    list.add(Discount(c.getLong(0),c.getLong(1),c.getLong(2),c.getFloat(4), isProduct, isRubric))
                }else{
                    list.add(Discount(c.getLong(0),c.getLong(1),c.getLong(3),c.getFloat(4), isProduct, isRubric))
                }
            }while (c.moveToNext())
        }
        c.close()

        return list.toList()
    }


    /**
     * Returns only the newest row of the group (highest ID), or null when the group has no rows.
     */
    fun getDiscount(idDiscounts: Long): Discount?{
        val WHERE = "$COLUMN_ID_DISCOUNT = ?"
        val c = database.query(TABLE,COLUMNS,WHERE, arrayOf(idDiscounts.toString()),null,null,COLUMN_ID+" DESC")
        val discount = if (c.moveToFirst()){
            Discount(c.getLong(0),c.getLong(1),if (c.isNull(2)) c.getLong(3) else c.getLong(2),c.getFloat(4), !c.isNull(2), c.isNull(2))
        }else{
            null
        }
        c.close()
        return discount
    }

    fun insert(listDiscount: List<Discount>){
        listDiscount.forEach {
            insert(it)
        }
    }

    fun insert(discount: Discount):Long{
        val values = ContentValues()
        // Groups other than -99 always get a new row, with the object ID in the column chosen by
        // isProduct and null in the other.
        if (discount.idDiscountGroup != -99L){
            values.put(COLUMN_ID_DISCOUNT, discount.idDiscountGroup)
            if (discount.isProduct){
                values.put(COLUMN_ID_PRODUCT,discount.idObjectDiscount)
                values.putNull(COLUMN_ID_RUBRIC)
            }else{
                values.put(COLUMN_ID_RUBRIC,discount.idObjectDiscount)
                values.putNull(COLUMN_ID_PRODUCT)
            }
            values.put(COLUMN_VALUE,discount.valueDiscount)
            discount.id = database.insert(TABLE,null,values)
        }else{
            // The lookup uses discount.idDiscountGroup as the group ID. If the newest row found has the same
            // object ID it is updated; otherwise a new rubric row is added.
            val d = getDiscount(discount.idDiscountGroup)
            if (d != null && discount.idObjectDiscount == d.idObjectDiscount){
                discount.id = update(discount)
            }else{
                // Group -99 rows are always stored as rubric rows, whatever isProduct says.
                values.put(COLUMN_ID_DISCOUNT, discount.idDiscountGroup)
                values.put(COLUMN_ID_RUBRIC,discount.idObjectDiscount)
                values.putNull(COLUMN_ID_PRODUCT)
                values.put(COLUMN_VALUE,discount.valueDiscount)
                discount.id = database.insert(TABLE,null,values)
            }
        }

        return discount.id
    }

    /**
     * The WHERE matches on the product column only when isRubric is false and the group is not
     * -99, and the written values pick the column by isProduct, so a group -99 row is matched and
     * rewritten as a rubric row. Returns discount.id unchanged, not the count of updated rows.
     */
    fun update(discount: Discount):Long{
        val WHERE: String = if (!discount.isRubric && discount.idDiscountGroup != -99L){
            "$COLUMN_ID_DISCOUNT = ? AND $COLUMN_ID_PRODUCT = ? "
        }else{
            "$COLUMN_ID_DISCOUNT = ? AND $COLUMN_ID_RUBRIC = ? "
        }
        val WHERE_ARGS: Array<String> = arrayOf(discount.idDiscountGroup.toString() , discount.idObjectDiscount.toString())

        val values = ContentValues()
        values.put(COLUMN_ID_DISCOUNT, discount.idDiscountGroup)
        if (discount.isProduct && discount.idDiscountGroup != -99L){
            values.put(COLUMN_ID_PRODUCT,discount.idObjectDiscount)
            values.putNull(COLUMN_ID_RUBRIC)
        }else{
            values.put(COLUMN_ID_RUBRIC,discount.idObjectDiscount)
            values.putNull(COLUMN_ID_PRODUCT)
        }
        values.put(COLUMN_VALUE,discount.valueDiscount)
        database.update(TABLE,values ,WHERE, WHERE_ARGS)

        return discount.id
    }

    /**
     * Keeps group -99's rows. The text argument "-99" still matches, because SQLite converts it to
     * a number when comparing it with the INTEGER column.
     */
    fun delete(){
        val WHERE = "$COLUMN_ID_DISCOUNT != ? "
        database.delete(TABLE,WHERE, arrayOf("-99"))
    }
}
