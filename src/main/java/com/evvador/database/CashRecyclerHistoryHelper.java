/*
 * Keeps a history of cash recycler events as JSON in the SQLite table cash_recycler_history, one
 * row per event with its type and the date read from the JSON. insert writes whole objects, get
 * reads them back newest first, and reset clears the table.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;

public class CashRecyclerHistoryHelper {

    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_JSON = "JSON";

    private static final String TABLE = "cash_recycler_history";
    private static final String TAG = "CashRecyclerHistoryHelper";
    private static final String[] COLUMNS = {"_id", COLUMN_DATE, COLUMN_TYPE, COLUMN_JSON};

    public static final int TYPE_COLLECT = 1;

    public CashRecyclerHistoryHelper(_MainDatabaseHelper activity)
    {
        this.activity = activity;
        myDataBase = activity.myDataBase;
        initialize();
    }

    private void initialize() {
        try {
            // On an existing table this throws, and the catch only logs it, so stored history
            // survives each construction.
            myDataBase.execSQL(
                    " CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + COLUMN_DATE + " TEXT, "
                            + COLUMN_TYPE + " INTEGER, "
                            + COLUMN_JSON + " TEXT)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * The object needs a "date" member; without one, getAsString fails, the exception is caught
     * and logged, and no row is written.
     */
    public void insert(int type, JsonObject jsonObject) {
        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "jsonObject = " + jsonObject.toString());
        try {
            ContentValues insertValues = new ContentValues();
            insertValues.put(COLUMN_TYPE, type);
            insertValues.put(COLUMN_DATE, jsonObject.get("date").getAsString());
            insertValues.put(COLUMN_JSON, jsonObject.toString());

            long _idLine = myDataBase.insert(
                    TABLE,
                    null,
                    insertValues
            );
            Debug.d(TAG, "inserted = " + _idLine);
        } catch (Exception e) {
            Debug.e(TAG, "Exception insertNoteDetails " + e.getMessage());
        }
    }

    /**
     * Returns at most the 30 newest entries of one type, ordered by _id descending, and parses the
     * JSON column (index 3) back into objects.
     */
    public ArrayList<JsonObject> get(int type) {
        ArrayList<JsonObject> list = new ArrayList<>();
        String selection = COLUMN_TYPE + " = " + type;
        Cursor cursor =  myDataBase.query(
                TABLE,
                COLUMNS,
                selection,
                null,
                null,
                null,
                "_id DESC",
                "30"
        );

        if(cursor.moveToFirst())
        {
            do {
                list.add(JsonParser.parseString(cursor.getString(3)).getAsJsonObject());
            } while(cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * Deletes every row of every type; the number removed is only logged.
     */
    public void reset() {
        Debug.e(TAG, "reset() is called");
        long index = myDataBase.delete(
                TABLE,
                null,
                null
        );
        Debug.e(TAG, "affected = " + index);
    }
}
