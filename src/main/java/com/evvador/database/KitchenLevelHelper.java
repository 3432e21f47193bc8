/*
 * Holds the kitchen levels sent by the server and returns them sorted by POSITION. Each sync
 * replaces the whole table through JsonTable.replace. Every read goes through one private query
 * that builds KitchenLevel objects from the columns in the order of COLUMNS.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.KitchenLevel;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Kitchen levels (GET /kitchen_levels): the steps in which lines are sent to the kitchen, in the
 * order of their position.
 */
public class KitchenLevelHelper {

    public static final String TAG = "KitchenLevelHelper";
    private static final String TABLE = "kitchen_levels_v2";
    /**
     * COLOR comes before NAME here, and the KitchenLevel constructor call in get relies on this
     * order.
     */
    private static final String[] COLUMNS = {"ID", "COLOR", "NAME", "POSITION"};

    private final SQLiteDatabase myDataBase;

    KitchenLevelHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * An object missing any of id, name, color or position is skipped whole, because JsonTable
     * logs the JSONException and moves on.
     */
    public void insert(JSONArray list) {
        JsonTable.replace(myDataBase, TABLE, list, level -> {
            ContentValues values = new ContentValues();
            values.put("ID", level.getLong("id"));
            values.put("NAME", level.getString("name"));
            values.put("COLOR", level.getString("color"));
            values.put("POSITION", level.getInt("position"));
            return values;
        });
    }

    private ArrayList<KitchenLevel> get(String selection, String[] args) {
        ArrayList<KitchenLevel> levels = new ArrayList<>();
        // POSITION is stored as an integer, so the order is numeric: 2 comes before 10.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, selection, args, null, null, "POSITION");
        while (cursor.moveToNext()) {
            levels.add(new KitchenLevel(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3)));
        }
        cursor.close();
        return levels;
    }

    public ArrayList<KitchenLevel> get() {
        return get(null, null);
    }

    /**
     * Null when no level has this id.
     */
    public KitchenLevel get(long id) {
        ArrayList<KitchenLevel> levels = get("ID = ?", new String[]{String.valueOf(id)});
        return levels.isEmpty() ? null : levels.get(0);
    }

    /**
     * The level at this position (0 is the first), or null when there is none.
     */
    public KitchenLevel getByPosition(int position) {
        // If two levels share a position, this returns whichever of them the sort puts first.
        ArrayList<KitchenLevel> levels = get("POSITION = ?", new String[]{String.valueOf(position)});
        return levels.isEmpty() ? null : levels.get(0);
    }
}
