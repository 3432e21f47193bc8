/*
 * Keeps a single JSON document about the point of sale in point_of_sale_v2. insert empties the
 * table and stores the object's string as the only row. get parses that row back, and getDevice
 * returns its "device" object. getCountryTaxName and getCountryTaxProcessingFees read fields under
 * list[0].country through get. Readers fall back to null, an empty string or -1 when the table is
 * empty or the JSON lacks the path.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class PointOfSaleHelper {

    private static final String TAG = "PointOfSaleHelper";
    private static final String TABLE = "point_of_sale_v2";

    private static final String COLUMN_INFORMATIONS = "INFORMATIONS";

    private final SQLiteDatabase myDataBase;

    private final _MainDatabaseHelper activity;

    PointOfSaleHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
        this.activity = helper;
        initialize();
    }

    private void initialize() {
        //Create table with last known version
        try {
            activity.myDataBase.execSQL(" CREATE TABLE " + TABLE + " ("
                            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT"
                            + ", " + COLUMN_INFORMATIONS + " TEXT"
                            + ")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    public boolean insert(JSONObject jsonObject) {

        // Clearing first keeps at most one row, so the first row read by get is the current one.
        // If the insert that follows fails, the table is left empty.
        myDataBase.delete(TABLE, null, null);

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_INFORMATIONS, jsonObject.toString());

        long rowId = myDataBase.insert(TABLE, null, contentValues);

        // insert returns -1 on failure, and AUTOINCREMENT row ids start at 1, so a value above 0
        // means the row was written.
        boolean inserted = rowId > 0;

        Debug.d(TAG, "inserted = " + inserted);

        return inserted;
    }

    public JSONObject get() {
        JSONObject jsonObject = null;

        Cursor cursor = myDataBase.query(TABLE
                , new String[]{ COLUMN_INFORMATIONS }
                , null
                , null
                , null
                , null
                , null);

        if (cursor.moveToFirst()) {
            try {
                jsonObject = new JSONObject(cursor.getString(0));
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException", e);
            }
        }
        cursor.close();

        return jsonObject;
    }

    public JSONObject getDevice() {
        JSONObject jsonObject = null;

        Cursor cursor = myDataBase.query(TABLE
                , new String[]{ COLUMN_INFORMATIONS }
                , null
                , null
                , null
                , null
                , null);

        if (cursor.moveToFirst()) {
            try {
                // If "device" is missing or is not an object, getJSONObject throws; the exception
                // is caught and null is returned.
                jsonObject = new JSONObject(cursor.getString(0)).getJSONObject("device");
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException", e);
            }
        }
        cursor.close();

        return jsonObject;
    }

    public String getCountryTaxName() {
        JSONObject jsonObject = get();

        String taxName = "";

        try {
            // Example: {"list":[{"country":{"tax_name":"VAT"}}]} yields "VAT". If any step of the
            // path is missing, the throw is caught and the empty string is kept.
            if (jsonObject != null) taxName = jsonObject.getJSONArray("list").getJSONObject(0).getJSONObject("country").getString("tax_name");
        } catch (JSONException e) {
            Debug.e("AccountHelper", "JSONException", e);
        }

        return taxName;
    }

    public float getCountryTaxProcessingFees() {
        JSONObject jsonObject = get();

        // -1 is returned when there is no stored data, the path is missing or the text is not a
        // number. Example: "2.5" gives 2.5f.
        float taxProcessingFees = -1;

        try {
            if (jsonObject != null) taxProcessingFees = Float.parseFloat(jsonObject.getJSONArray("list").getJSONObject(0).getJSONObject("country").getString("tax_processing_fees"));
        } catch (JSONException | NumberFormatException e) {
            Debug.e("AccountHelper", "JSONException", e);
        }

        return taxProcessingFees;
    }
}
