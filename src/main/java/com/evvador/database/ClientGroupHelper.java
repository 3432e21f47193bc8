/*
 * Keeps the client groups sent by the server and builds Group objects from them, with or without
 * their per-rubric discounts. Each sync replaces the whole table through JsonTable.replace. The
 * list read hides archived groups and sorts by name, while the lookup by id does not filter on
 * ARCHIVE.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.clients.Group;
import com.evvador.datas.clients.GroupDiscount;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client groups (GET /client_groups): a discount for the whole note, or one per rubric
 * ("discounts"), and a credit excess allowed on the client account.
 */
public class ClientGroupHelper {

    public static final String TAG = "ClientGroupHelper";
    private static final String TABLE = "client_groups";
    private static final String[] COLUMNS = {"ID", "NAME", "DISCOUNT", "CREDIT_EXCESS", "JSON"};

    private final SQLiteDatabase myDataBase;

    ClientGroupHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    public void insert(JSONArray list) {
        JsonTable.replace(myDataBase, TABLE, list, group -> {
            ContentValues values = new ContentValues();
            values.put("ID", group.getLong("id"));
            values.put("NAME", group.getString("name"));
            values.put("DISCOUNT", group.optDouble("discount", 0));
            values.put("CREDIT_EXCESS", group.optDouble("credit_excess", 0));
            // ARCHIVE is stored but not in COLUMNS: it is only used to filter the list, and optInt
            // turns a missing flag into 0, which counts as active.
            values.put("ARCHIVE", group.optInt("archive"));
            values.put("JSON", group.toString());
            return values;
        });
    }

    /**
     * full adds the per-rubric discounts.
     */
    private Group generate(Cursor cursor, boolean full) {
        // The indexes follow the order of COLUMNS (ID, NAME, DISCOUNT, CREDIT_EXCESS, JSON), so
        // changing that array means changing these reads too.
        Group group = new Group(cursor.getLong(0), cursor.getString(1), cursor.getFloat(2), cursor.getFloat(3));
        if (full) {
            try {
                JSONArray discounts = new JSONObject(cursor.getString(4)).optJSONArray("discounts");
                for (int i = 0; discounts != null && i < discounts.length(); i++) {
                    JSONObject discount = discounts.getJSONObject(i);
                    // If one entry lacks "id_rubric" or "discount", the exception ends the loop:
                    // the discounts added before it stay and the rest are dropped, and the group
                    // is still returned.
                    group.getDiscounts().add(new GroupDiscount(discount.getLong("id_rubric"), (float) discount.getDouble("discount")));
                }
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
        return group;
    }

    public ArrayList<Group> get(boolean full) {
        ArrayList<Group> groups = new ArrayList<>();
        // Archived groups stay in the table so get(id, full) can still resolve them for clients
        // that point to one.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, "ARCHIVE = 0", null, null, null, "NAME");
        while (cursor.moveToNext()) {
            groups.add(generate(cursor, full));
        }
        cursor.close();
        return groups;
    }

    /**
     * Null when the client has no group, or one this till does not know.
     */
    public Group get(long id, boolean full) {
        Group group = null;
        // No ARCHIVE filter here, so an archived group is found by its id.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, "ID = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            group = generate(cursor, full);
        }
        cursor.close();
        return group;
    }
}
