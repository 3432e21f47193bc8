package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Order;
import com.evvador.tools.Tools;

/**
 * How many times each web-shop order was printed here: -1 before its first print, so a print
 * counted above 0 is a duplicata.
 */
public class WebshopOrderHelper {

    private static final String TABLE = "webshop_orders";

    private final SQLiteDatabase myDataBase;

    WebshopOrderHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * An order already known keeps its count.
     */
    public void insert(Order order) {
        ContentValues values = new ContentValues();
        values.put("ID", order.getId());
        values.put("DATE", Tools.now());
        myDataBase.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void updateNPrint(Order order) {
        insert(order);
        myDataBase.execSQL("UPDATE " + TABLE + " SET N_PRINT = N_PRINT + 1 WHERE ID = ?", new Object[]{order.getId()});
    }

    public int getPrint(long idOrder) {
        int nPrint = 0;
        Cursor cursor = myDataBase.query(TABLE, new String[]{"N_PRINT"}, "ID = ?", new String[]{String.valueOf(idOrder)}, null, null, null);
        if (cursor.moveToFirst()) {
            nPrint = cursor.getInt(0);
        }
        cursor.close();
        return nPrint;
    }
}
