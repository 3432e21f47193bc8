/*
 * Keeps a local copy of the "type_free" list in SQLite: the constructor makes sure the table
 * exists, insert replaces the list from a JSON answer, and get reads back the live entries sorted
 * by name. The ARCHIVE column carries the sync state. insert first marks every row 2, then writes
 * each received entry with 0. Rows missing from the latest answer stay at 2, so get, which asks
 * for ARCHIVE = 0, no longer returns them.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.TypeFree;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FreeTypeHelper {

    private static final String TABLE = "type_free";
    private static final String TAG = "FreeTypeHelper";

    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";

    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_ARCHIVE,
    };

    private final SQLiteDatabase myDataBase;

    public FreeTypeHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;

        initialize();
    }

    /**
     * Runs on every construction; once the table exists the CREATE statement throws, and the
     * exception is only logged, so construction still succeeds.
     */
    private void initialize() {
        try {
            myDataBase.execSQL(" CREATE TABLE " + TABLE +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID + " INTEGER, " +
                    COLUMN_NAME + " TEXT, " +
                    COLUMN_ARCHIVE + " INTEGER" +
                    ")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Reads by position, so index 0 must be ID and index 1 NAME, matching the order of COLUMNS.
     */
    private TypeFree generate(Cursor c) {
        return new TypeFree(c.getLong(0), c.getString(1));
    }

    public List<TypeFree> get() {
        List<TypeFree> typeFreeList = new ArrayList<>();
        String selection = COLUMN_ARCHIVE + " = ?";
        String[] selectionArgs = {String.valueOf(0)};
        Cursor c = myDataBase.query(
                TABLE,
                COLUMNS,
                selection, selectionArgs, null, null,
                COLUMN_NAME);

        if (c.moveToFirst()) {
            do {
                typeFreeList.add(generate(c));
            } while (c.moveToNext());
        }
        c.close();
        return typeFreeList;
    }

    public boolean insert(final JSONObject answer) throws JSONException {
        JSONArray jsonArray = answer.getJSONArray("list");

        Debug.d(TAG, "insert = " + jsonArray.length());

        // Must run before the loop, because the loop sets ARCHIVE back to 0 only for IDs present
        // in the answer.
        clear();

        for (int index = 0; index < jsonArray.length(); index ++){
            TypeFree typeFree = new TypeFree(jsonArray.getJSONObject(index).getLong("id"), jsonArray.getJSONObject(index).getString("name"));
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, typeFree.getId());
            values.put(COLUMN_NAME, typeFree.getText());
            values.put(COLUMN_ARCHIVE, 0);
            // Updates existing rows with this ID first and inserts only when none matched. If an
            // insert fails the method returns false at once, and later entries of the list stay
            // marked 2.
            if (myDataBase.update(TABLE, values, COLUMN_ID + " = ?",
                    new String[]{ String.valueOf(typeFree.getId()) }) == 0) {
                if (myDataBase.insert(TABLE, null, values) == -1)
                    return false;
            }
        }
        return true;
    }

    private void clear() {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ARCHIVE, 2);
        myDataBase.update(TABLE, values, null, null);
    }
}
