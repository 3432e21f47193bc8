/*
 * Stores VAT codes in the table named by _MainDatabaseHelper.TVACODES and rebuilds TaxGrouping
 * objects from it. For each row it looks up the rates through activity.tvaRateHelper, one lookup
 * per rate id. Reads are ordered by NAME; get() returns only active codes, while get(id) returns
 * one code whatever its archive state.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database.JsonTable;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.taxes.Tax;
import com.evvador.datas.taxes.TaxGrouping;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * VAT codes (GET /tax_groupings): up to two rates sharing a price by their percents, and an
 * additional tax; the rates come from TvaRateHelper.
 */
public class TaxGroupingSQLHelper {

    public static final String TAG = "TaxGroupingSQLHelper";
    private static final String TABLE = _MainDatabaseHelper.TVACODES;
    /**
     * The order here fixes the cursor indexes read in get(selection, args).
     */
    private static final String[] COLUMNS = {"ID", "NAME", "ID_TVA_1", "ID_TVA_2", "ID_ADDITIONAL_TAX", "PERCENT_TVA_1", "PERCENT_TVA_2", "ARCHIVE"};

    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;

    public TaxGroupingSQLHelper(_MainDatabaseHelper helper) {
        activity = helper;
        myDataBase = helper.myDataBase;
    }

    public void insert(JSONArray list) {
        JsonTable.replace(myDataBase, TABLE, list, code -> {
            ContentValues values = new ContentValues();
            values.put("ID", code.getLong("id"));
            values.put("NAME", code.getString("name"));
            // The first rate is required; a missing second rate or additional tax is stored as 0.
            values.put("ID_TVA_1", code.getLong("id_tax_1"));
            values.put("ID_TVA_2", code.optLong("id_tax_2"));
            values.put("ID_ADDITIONAL_TAX", code.optLong("id_additional_tax"));
            // Without percents, a code gives the whole price to the first rate: 100 for it and 0
            // for the second.
            values.put("PERCENT_TVA_1", code.optDouble("percent_tax_1", 100));
            values.put("PERCENT_TVA_2", code.optDouble("percent_tax_2", 0));
            values.put("ARCHIVE", code.optInt("archive"));
            return values;
        });
    }

    private ArrayList<TaxGrouping> get(String selection, String[] args) {
        ArrayList<TaxGrouping> list = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, selection, args, null, null, "NAME");
        while (cursor.moveToNext()) {
            // A code of one rate carries it twice, with a 0 share for the second.
            Tax tva1 = activity.tvaRateHelper.get(cursor.getLong(2));
            Tax tva2 = cursor.getLong(3) > 0 ? activity.tvaRateHelper.get(cursor.getLong(3)) : tva1;
            // The percents are read as floats, and the code counts as archived only when ARCHIVE
            // is exactly 1.
            list.add(new TaxGrouping(cursor.getLong(0), cursor.getString(1), tva1, tva2,
                    activity.tvaRateHelper.get(cursor.getLong(4)), cursor.getFloat(5), cursor.getFloat(6), cursor.getInt(7) == 1));
        }
        cursor.close();
        return list;
    }

    /**
     * The VAT codes that are not archived.
     */
    public ArrayList<TaxGrouping> get() {
        return get("ARCHIVE = 0", null);
    }

    /**
     * Null when no VAT code has this id.
     */
    public TaxGrouping get(long id) {
        // No archive filter here, so archived codes are found too.
        ArrayList<TaxGrouping> list = get("ID = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }
}
