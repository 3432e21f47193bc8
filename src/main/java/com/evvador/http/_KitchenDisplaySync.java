/*
 * Reads every kitchen_display_history row with SYNCHRONIZED = 0 in _id order and packs them into
 * one "list". It posts that list in a single request to /kitchen_display. On a positive code it
 * sets SYNCHRONIZED to 1 on all rows up to the highest _id read. Any failure returns false and
 * marks nothing.
 */
package com.evvador.http;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the notes waiting in the kitchen display history to the server, which hands them to the
 * kitchen screens, and marks those sent.
 */
public class _KitchenDisplaySync {

    public static String TAG = "_KitchenDisplaySync";

    private static final String TABLE = "kitchen_display_history";

    public static synchronized boolean send(Context context, MyHttpConnection myHttpConnection) {
        Debug.d(TAG, "send() is called");
        // Callers may pass null, in which case a connection is made here with the argument 10.
        if (myHttpConnection == null) myHttpConnection = new MyHttpConnection(context, 10);
        SQLiteDatabase database = MyApplication.getInstance().getDatabase().myDataBase;
        JSONArray list = new JSONArray();
        long lastId = 0;
        try (Cursor cursor = database.query(TABLE, new String[]{"_id", "ID_NOTE", "R_NOTE", "DATE", "JSON"},
                "SYNCHRONIZED = 0", null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                JSONObject note = new JSONObject();
                note.put("id_note", cursor.getLong(1));
                note.put("r_note", cursor.getString(2));
                note.put("date", cursor.getString(3));
                // A NULL JSON column puts null, which JSONObject treats as removing the key, so
                // that note is sent without "note".
                note.put("note", cursor.isNull(4) ? null : new JSONObject(cursor.getString(4)));
                list.put(note);
                // Because rows come sorted by _id, the last id read is the largest one sent; for
                // rows 4, 7 and 9, lastId is 9.
                lastId = cursor.getLong(0);
            }
            // The try-with-resources closes the cursor on these early returns as well.
            if (list.length() == 0) return true;
            JSONObject response = myHttpConnection.apiFulleApps(context, "POST", "/kitchen_display", new JSONObject().put("list", list));
            if (response == null || response.getInt("code") <= 0) return false;
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return false;
        }
        ContentValues values = new ContentValues();
        values.put("SYNCHRONIZED", 1);
        // Runs only after a positive answer, once the cursor is closed; "_id <= 9" in the example
        // marks rows 4, 7 and 9.
        database.update(TABLE, values, "_id <= ?", new String[]{String.valueOf(lastId)});
        return true;
    }
}
