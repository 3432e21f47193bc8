/*
 * Keeps one row per ticket in the tickets_fiscal_laws table and tracks whether that row has been
 * sent. The constructor creates the table. insert adds a pending row when a ticket is recorded.
 * getToSync joins with notes to list pending rows whose ticket has a cloud ID, and updateSync
 * marks a row sent and stores its JSON, which getForTicket later reads back. getToSync,
 * getForTicket and insert return early when the merchant account lacks the fiscal law option;
 * updateSync does not check it.
 */
package com.evvador.database.shared_tickets

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.evvador.database._MainDatabaseHelper
import com.evvador.datas.FiscalLaw
import com.evvador.datas.account.MerchantAccount
import com.evvador.tools.Tools
import com.evvador.utility.Debug
import com.google.gson.Gson
import com.google.gson.JsonObject

class FiscalLawHelper(private val activity: _MainDatabaseHelper) {
    /**
     * Captured once at construction; every query and update below goes through this handle.
     */
    private val myDataBase: SQLiteDatabase = activity.myDataBase

    companion object {
        private const val TAG = "FiscalLawHelper"
        const val TABLE = "tickets_fiscal_laws"
        private const val COLUMN_ID = "_id"
        private const val COLUMN_ID_TICKET = "ID_TICKET"
        const val COLUMN_SYNCHRONIZED = "SYNCHRONIZED"
        const val COLUMN_DATE = "DATE"
        const val COLUMN_LAST_UPDATE = "LAST_UPDATE"
        private const val COLUMN_DATA = "DATA"
        /**
         * The order here fixes the cursor indexes in getForTicket: 0 is _id, 1 is ID_TICKET and 5
         * is DATA.
         */
        private val COLUMNS = arrayOf(COLUMN_ID, COLUMN_ID_TICKET, COLUMN_SYNCHRONIZED, COLUMN_DATE, COLUMN_LAST_UPDATE, COLUMN_DATA)
    }

    init {
        initialize()
    }

    /**
     * The CREATE has no IF NOT EXISTS, so after the first run it throws SQLException, which is
     * caught and logged, and the existing table and its rows stay as they are.
     */
    private fun initialize() {
        try {
            // SYNCHRONIZED defaults to 0, so every row from insert starts as pending for
            // getToSync.
            activity.myDataBase.execSQL(" CREATE TABLE $TABLE ( _id INTEGER PRIMARY KEY AUTOINCREMENT, $COLUMN_ID_TICKET INTEGER, $COLUMN_SYNCHRONIZED INTEGER DEFAULT 0, $COLUMN_DATE TEXT, $COLUMN_LAST_UPDATE TEXT, $COLUMN_DATA TEXT) ")
        } catch (s: SQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", s)
        }
    }

    /**
     * Returns pending rows oldest first. A row is listed only when its notes ticket has ID > 0;
     * for example, a row with ID_TICKET 12 whose notes row 12 has ID 0 is skipped until that ID is
     * set. t.ID becomes idCloudTicket. The JSON starts empty, and updateSync stores whatever
     * jsonObject holds by then.
     */
    fun getToSync(): ArrayList<FiscalLaw> {
        val list = ArrayList<FiscalLaw>()
        if(!MerchantAccount.getInstance().hasFiscalLawOption()){
            return list
        }

        // get all tickets not synced yet
        val c = myDataBase.rawQuery(" SELECT fl._id, fl.$COLUMN_ID_TICKET, t.ID FROM notes t, $TABLE fl WHERE t._id = fl.$COLUMN_ID_TICKET AND fl.$COLUMN_SYNCHRONIZED = 0 AND t.ID > 0 ORDER BY fl._id ASC ", null)
        if (c.moveToFirst()) {
            do {
                val fl =  FiscalLaw(c.getLong(0), c.getLong(1), c.getLong(2), JsonObject())
                list.add(fl)
            } while (c.moveToNext())
        }
        c.close()
        Debug.d("FiscalLawHelper", "get = ${list.size}")
        return list
    }

    /**
     * Returns null when the option is off or no row matches. If several rows share the ticket,
     * only the first cursor row is used. A null DATA gives an empty JsonObject, and idCloudTicket
     * is always 0 here.
     */
    fun getForTicket(idTicket: Long): FiscalLaw? {
        if(!MerchantAccount.getInstance().hasFiscalLawOption()){
            return null
        }

        var fl: FiscalLaw? = null
        val c = myDataBase.query(TABLE, COLUMNS, "$COLUMN_ID_TICKET = ?", arrayOf(idTicket.toString()), null, null, null)
        if (c.moveToFirst()) {
            val json = if(!c.isNull(5)) Gson().fromJson(c.getString(5), JsonObject::class.java) else JsonObject()
            fl = FiscalLaw(c.getLong(0), c.getLong(1), 0, json)
            Debug.d(TAG, "fiscal_law = ${fl.jsonObject}")
        }
        c.close()
        return fl
    }

    /**
     * Setting SYNCHRONIZED to 1 removes the row from later getToSync results. The row is matched
     * by idLine, the table's _id.
     */
    fun updateSync(fiscalLaw: FiscalLaw) {
        Debug.d(TAG, "updateSync = ${fiscalLaw.idLine}")
        val values = ContentValues()
        values.put(COLUMN_SYNCHRONIZED, 1)
        values.put(COLUMN_LAST_UPDATE, Tools.now())
        values.put(COLUMN_DATA, fiscalLaw.jsonObject.toString())
        myDataBase.update(TABLE, values, "$COLUMN_ID = ${fiscalLaw.idLine}", null)
    }

    /**
     * Returns true without writing when the option is off. SQLiteDatabase.insert returns -1 on
     * failure, so only a real row id gives true. DATA is left null until updateSync fills it.
     */
    fun insert(idTicket: Long): Boolean {
        if(!MerchantAccount.getInstance().hasFiscalLawOption()){
            return true
        }

        val values = ContentValues()
        values.put(COLUMN_ID_TICKET, idTicket)
        values.put(COLUMN_DATE, Tools.now())
        return myDataBase.insert(TABLE, null, values) >= 0
    }




}
