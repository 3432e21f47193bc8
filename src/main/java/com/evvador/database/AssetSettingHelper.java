package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Settings of the assets (credit notes) handed out at this till, one row holding the object of
 * GET /assets/settings: "expiration_days", "privacy" and the "payment_means" that may be paid back
 * with an asset.
 */
public class AssetSettingHelper {

    private static final String TABLE = "asset_settings";
    private static final String COLUMN_JSON = "JSON_VALUE";

    private final SQLiteDatabase myDataBase;

    AssetSettingHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    public void insert(JSONObject settings) {
        myDataBase.delete(TABLE, null, null);
        ContentValues values = new ContentValues();
        values.put(COLUMN_JSON, settings.toString());
        myDataBase.insert(TABLE, null, values);
    }

    /**
     * An empty object when nothing was synchronised yet.
     */
    private JSONObject get() {
        JSONObject settings = new JSONObject();
        Cursor cursor = myDataBase.query(TABLE, new String[]{COLUMN_JSON}, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            try {
                settings = new JSONObject(cursor.getString(0));
            } catch (JSONException ignored) {
                // a row that is no JSON object counts as no settings
            }
        }
        cursor.close();
        return settings;
    }

    public ArrayList<Long> getPaymentMeans() {
        ArrayList<Long> ids = new ArrayList<>();
        JSONArray array = get().optJSONArray("payment_means");
        for (int i = 0; array != null && i < array.length(); i++) {
            ids.add(array.optLong(i));
        }
        return ids;
    }

    public int getPrivacy() {
        return get().optInt("privacy");
    }

    public int getExpirationDays() {
        return get().optInt("expiration_days");
    }
}
