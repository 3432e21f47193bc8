package com.evvador.database;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Writes the objects of a server list into a table, one row each. An object the row cannot read
 * is logged and skipped.
 */
public final class JsonTable {

    public interface Row {
        ContentValues values(JSONObject json) throws JSONException;
    }

    private JsonTable() {
    }

    public static void insert(SQLiteDatabase database, String table, JSONArray list, Row row) {
        for (int i = 0; i < list.length(); i++) {
            try {
                database.insert(table, null, row.values(list.getJSONObject(i)));
            } catch (JSONException e) {
                Debug.e(table, "JSONException " + e.getMessage());
            }
        }
    }

    /**
     * The list becomes the whole table.
     */
    public static void replace(SQLiteDatabase database, String table, JSONArray list, Row row) {
        database.delete(table, null, null);
        insert(database, table, list, row);
    }
}
