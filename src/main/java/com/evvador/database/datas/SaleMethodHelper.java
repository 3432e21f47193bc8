/*
 * Mirrors the server's sale methods in one table. insert copies the flags the queries filter on
 * into columns and also keeps the whole object in JSON. Reads select only JSON and rebuild each
 * SaleMethod from it. Every list goes through get(selection, args), ordered by _id, and every
 * yes-or-no check goes through has, which looks for at least one active row matching a condition.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database.JsonTable;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.SaleMethod;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sale methods (eat in, take away, delivery...): each row keeps the server's object, read back
 * with new SaleMethod(JSONObject), beside the columns the queries filter on.
 */
public class SaleMethodHelper {

    public static final String TAG = "SaleMethodHelper";
    private static final String TABLE = _MainDatabaseHelper.SALE_METHODS;

    private final SQLiteDatabase myDataBase;

    public SaleMethodHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    public void insert(JSONArray list) {
        JsonTable.replace(myDataBase, TABLE, list, saleMethod -> {
            ContentValues values = new ContentValues();
            values.put("ID", saleMethod.getLong("id"));
            values.put("N_SALE_METHOD", saleMethod.getString("name"));
            // These reads are strict: a server object lacking any of these keys makes getInt or
            // getLong throw JSONException inside the lambda.
            values.put("ARCHIVE", saleMethod.getInt("archive"));
            values.put("ENABLE_NOTE", saleMethod.getInt("enable_note"));
            values.put("ENABLE_ORDER", saleMethod.getInt("enable_order"));
            values.put("ENABLE_CLOSING_DAY", saleMethod.getInt("enable_closing_day"));
            values.put("KEYBOARD_INFO", saleMethod.getLong("keyboard_info"));
            values.put("KITCHEN_LEVEL", saleMethod.getInt("kitchen_level"));
            // Because JSON holds the complete object, fields without a column of their own still
            // reach SaleMethod through get.
            values.put("JSON", saleMethod.toString());
            return values;
        });
    }

    private ArrayList<SaleMethod> get(String selection, String[] args) {
        ArrayList<SaleMethod> list = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, new String[]{"JSON"}, selection, args, null, null, "_id");
        while (cursor.moveToNext()) {
            try {
                // A stored JSON that fails to parse is logged and left out, so a list can be
                // shorter than the matching rows, and get(id) can return null for an id that
                // exists.
                list.add(new SaleMethod(new JSONObject(cursor.getString(0))));
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Null when no sale method has this id.
     */
    public SaleMethod get(long id) {
        ArrayList<SaleMethod> list = get("ID = ?", new String[]{String.valueOf(id)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * archive -1 gives them all, 0 the active ones.
     */
    public ArrayList<SaleMethod> getAll(int archive) {
        // Any other value filters on ARCHIVE equal to it, for example 1 for archived sale methods
        // only.
        return archive < 0 ? get(null, null) : get("ARCHIVE = ?", new String[]{String.valueOf(archive)});
    }

    public ArrayList<SaleMethod> getEnabledInBilling() {
        return get("ARCHIVE = 0 AND ENABLE_NOTE = 1", null);
    }

    public ArrayList<SaleMethod> getEnabledInOrder() {
        return get("ARCHIVE = 0 AND ENABLE_ORDER = 1", null);
    }

    private boolean has(String selection) {
        // Each check is limited to active rows and stops at the first match through the limit "1".
        // selection is appended as raw SQL, so it must be fixed text.
        Cursor cursor = myDataBase.query(TABLE, new String[]{"ID"}, "ARCHIVE = 0 AND " + selection, null, null, null, null, "1");
        boolean has = cursor.moveToFirst();
        cursor.close();
        return has;
    }

    /**
     * Whether an active sale method has a keyboard.
     */
    public boolean hasSmKeyboard() {
        return has("KEYBOARD_INFO > 0");
    }

    /**
     * Whether an active sale method sends its lines to the kitchen level by level.
     */
    public boolean hasSmKitchLevel() {
        // The constant is concatenated straight into the SQL text rather than passed as an
        // argument.
        return has("KITCHEN_LEVEL = " + SaleMethod.LEVEL_KITCHEN);
    }
}
