/*
 * Caches order levels, each an id, a name and a color taken from JSON, in the order_levels table.
 * insert(JSONArray) replaces the whole set: it first deletes every row, then writes each element
 * through insert(JSONObject). get returns all rows sorted by ID, leaving out one given id.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.webshop.OrderLevel;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderLevelHelper {

    public static final String TAG = "OrderLevelHelper";

    private static final String TABLE = "order_levels";

    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_COLOR = "COLOR";

    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_COLOR
    };

    private SQLiteDatabase myDataBase;

    OrderLevelHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
        initialize();
    }

    private void initialize() {
        //Create table with last known version
        try {
            // The table has its own autoincrement _id, separate from the ID column that holds the
            // JSON id. COLUMNS omits _id, so cursor index 0 is ID.
            myDataBase.execSQL( "CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + COLUMN_ID + " INTEGER"
                    + ", " + COLUMN_NAME + " TEXT"
                    + ", " + COLUMN_COLOR + " TEXT"
                    + ")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * getLong and getString throw JSONException when a key is missing or cannot be converted. This
     * happens before anything is written, so a bad object adds no row.
     */
    public void insert(JSONObject jsonObject) throws JSONException {
        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_ID, jsonObject.getLong("id"));
        contentValues.put(COLUMN_NAME, jsonObject.getString("name"));
        contentValues.put(COLUMN_COLOR, jsonObject.getString("color"));

        long insertId = myDataBase.insert(TABLE, null, contentValues);

        if (insertId < 0) {
            Debug.e(TAG, "insert " + jsonObject.getLong("id") + " : an error occurred");
        }
    }

    public void insert(JSONArray jsonArray) {
        Debug.d(TAG, "insert() is called / " + jsonArray.toString());

        // Passing 0 takes the branch that deletes all rows, since only ids above 0 select a single
        // level.
        delete(0);

        JSONObject jsonObject;

        // The try wraps the whole loop, so the first bad element ends it, and rows already
        // inserted stay. Example: if elements 0 and 1 are valid and element 2 lacks "color", the
        // table is left with two rows.
        try {
            for (int i = 0; i < jsonArray.length(); ++i) {
                // Each element is re-parsed from its string form, so an element that is not a JSON
                // object throws and stops the loop.
                jsonObject = new JSONObject(jsonArray.get(i).toString());
                insert(jsonObject);
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException : " + e.getMessage());
        }
    }

    /**
     * A positive idLevel removes only rows with that ID; zero or a negative value empties the
     * table.
     */
    public void delete(long idLevel) {
        if (idLevel > 0) {
            myDataBase.delete(TABLE, " " + COLUMN_ID + " = " + idLevel, null);
        } else {
            myDataBase.delete(TABLE, null, null);
        }
    }

    private OrderLevel generate(Cursor cursor) {
        return new OrderLevel(cursor.getLong(0)
                , cursor.getString(1)
                , cursor.getString(2));
    }

    /**
     * Every row whose ID differs from exceptIdLevel is returned, so an id not present in the table
     * yields the full list.
     */
    public ArrayList<OrderLevel> get(int exceptIdLevel) {
        ArrayList<OrderLevel> orderLevels = new ArrayList<>();

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, null, null, null, null, COLUMN_ID);

        if (cursor.moveToFirst()) {
            do {
                if (cursor.getLong(0) != exceptIdLevel) {
                    orderLevels.add(generate(cursor));
                }
            } while (cursor.moveToNext());
        }

        cursor.close();

        return orderLevels;
    }

}
