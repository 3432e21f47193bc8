/*
 * Stores VAT rates in the tva_rates table and reads one back as a Tax. insert turns each JSON
 * object of the list into an ID, NAME and RATE row through JsonTable.replace. Both lookups go
 * through the private get, which returns the matching row with the lowest _id, or null.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database.JsonTable;
import com.evvador.datas.taxes.Tax;

import org.json.JSONArray;

/**
 * VAT rates (GET /taxes).
 */
public class TvaRateHelper {

    public static final String TAG = "TvaRateHelper";
    private static final String TABLE = "tva_rates";
    private static final String[] COLUMNS = {"ID", "NAME", "RATE"};

    private final SQLiteDatabase myDataBase;

    public TvaRateHelper(SQLiteDatabase database) {
        myDataBase = database;
    }

    /**
     * org.json's getLong, getString and getDouble throw JSONException when an object lacks id,
     * name or rate.
     */
    public void insert(JSONArray list) {
        JsonTable.replace(myDataBase, TABLE, list, tax -> {
            ContentValues values = new ContentValues();
            values.put("ID", tax.getLong("id"));
            values.put("NAME", tax.getString("name"));
            values.put("RATE", tax.getDouble("rate"));
            return values;
        });
    }

    /**
     * Ordering by _id with a limit of 1 makes the oldest matching row win when several match;
     * cursor indexes follow COLUMNS order.
     */
    private Tax get(String selection, String[] args) {
        Tax tax = null;
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, selection, args, null, null, "_id", "1");
        if (cursor.moveToFirst()) {
            tax = new Tax(cursor.getLong(0), cursor.getString(1), cursor.getFloat(2));
        }
        cursor.close();
        return tax;
    }

    /**
     * Null when no rate has this id.
     */
    public Tax get(long id) {
        return get("ID = ?", new String[]{String.valueOf(id)});
    }

    /**
     * The first rate of this percent, or null.
     */
    public Tax getByRate(float rate) {
        // RATE is stored from a double but asked for as a float, so an exact comparison could
        // miss; the 0.001 tolerance accepts, for example, a stored 5.5004 for 5.5. The float is
        // bound as text, such as "5.5", which SQLite turns into a number for the subtraction.
        return get("ABS(RATE - ?) < 0.001", new String[]{String.valueOf(rate)});
    }
}
