/*
 * Stores, clears and reads the allowed values of client attributes, all in one table keyed by the
 * attribute's id. insert writes one row per JSON value, remove and removeId delete rows, and
 * getAll rebuilds the values of one attribute. Unlike the sibling helpers, it receives the
 * SQLiteDatabase itself instead of the main helper.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.clients.ClientAttributes;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The values a client attribute without free values can take.
 */
public class ClientAttributesValuesHelper {

    public static final String TAG = "ClientAttributesValuesHelper";
    private static final String TABLE = "client_attributes_values";
    private static final String COLUMN_ID_CLIENT_ATTRIBUTE = "ID_CLIENT_ATTRIBUTE";

    private final SQLiteDatabase myDataBase;

    public ClientAttributesValuesHelper(SQLiteDatabase database) {
        myDataBase = database;
    }

    /**
     * A value object of the server's attribute, with "idClientAtribute" added by
     * ClientAttributesHelper.
     */
    public void insert(JSONObject value) {
        // If "id", "idClientAtribute" or "value" is missing or has the wrong type, getLong or
        // getString throws before any row is written, so that value is only logged and skipped.
        try {
            ContentValues values = new ContentValues();
            values.put("ID", value.getLong("id"));
            values.put(COLUMN_ID_CLIENT_ATTRIBUTE, value.getLong("idClientAtribute"));
            values.put("VALUE", value.getString("value"));
            myDataBase.insert(TABLE, null, values);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Empties the whole table, for every attribute at once.
     */
    public void remove() {
        myDataBase.delete(TABLE, null, null);
    }

    public void removeId(long idClientAttribute) {
        myDataBase.delete(TABLE, COLUMN_ID_CLIENT_ATTRIBUTE + " = ?", new String[]{String.valueOf(idClientAttribute)});
    }

    public ArrayList<ClientAttributes.ClientAttributesValues> getAll(long idClientAttribute) {
        ArrayList<ClientAttributes.ClientAttributesValues> list = new ArrayList<>();
        // Rows come back sorted by _id; an attribute with no rows gives an empty list, never null.
        Cursor cursor = myDataBase.query(TABLE, new String[]{"ID", "VALUE"}, COLUMN_ID_CLIENT_ATTRIBUTE + " = ?",
                new String[]{String.valueOf(idClientAttribute)}, null, null, "_id");
        while (cursor.moveToNext()) {
            list.add(new ClientAttributes.ClientAttributesValues(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return list;
    }
}
