/*
 * Keeps operator profiles in one table and turns rows back into UserProfile objects. insert first
 * runs each server object through new UserProfile(json), so each row holds what that class parsed,
 * with its two flags stored as 1 or 0 and its permissions flattened to one string. get reverses
 * this by splitting that string on commas into UserPermission ids. hasProfilesWithoutPassword only
 * checks whether at least one row has ASK_PASSWORD 0.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database.JsonTable;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.logs.UserPermission;
import com.evvador.datas.logs.UserProfile;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Operator profiles: whether their operators give a password, and their permissions (kept as
 * the comma-separated ids of UserProfile.getPermissionsString).
 */
public class ProfileHelper {

    private static final String TABLE = "profiles";
    private static final String[] COLUMNS = {"ID", "NAME", "IS_DEFAULT", "ASK_PASSWORD", "PERMISSIONS"};

    private final SQLiteDatabase myDataBase;

    public ProfileHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * The profiles as the server sends them (UserProfile(JSONObject)).
     */
    public void insert(JSONArray list) {
        // JsonTable.replace receives this lambda and gets from it the row to write for each JSON
        // object of the list.
        JsonTable.replace(myDataBase, TABLE, list, json -> {
            UserProfile profile = new UserProfile(json);
            ContentValues values = new ContentValues();
            values.put("ID", profile.getId());
            values.put("NAME", profile.getName());
            values.put("IS_DEFAULT", profile.isDefault() ? 1 : 0);
            values.put("ASK_PASSWORD", profile.isAskPassword() ? 1 : 0);
            values.put("PERMISSIONS", profile.getPermissionsString());
            return values;
        });
    }

    /**
     * Null when no profile has this id.
     */
    public UserProfile get(long id) {
        UserProfile profile = null;
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, "ID = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            ArrayList<UserPermission> permissions = new ArrayList<>();
            // Column 4 is PERMISSIONS: "3,7" splits into 3 and 7, while an empty string gives one
            // empty piece that the check below skips, so a profile without permissions gets an
            // empty list.
            for (String permission : cursor.getString(4).split(",")) {
                if (!permission.isEmpty()) {
                    permissions.add(new UserPermission(Long.parseLong(permission)));
                }
            }
            // Each flag is true only when the stored value is exactly 1, matching the 1 or 0 that
            // insert writes.
            profile = new UserProfile(cursor.getLong(0), cursor.getString(1), cursor.getInt(2) == 1, cursor.getInt(3) == 1, permissions);
        }
        cursor.close();
        return profile;
    }

    public boolean hasProfilesWithoutPassword() {
        // The limit "1" stops at the first matching row, since only whether one exists matters.
        Cursor cursor = myDataBase.query(TABLE, new String[]{"ID"}, "ASK_PASSWORD = 0", null, null, null, null, "1");
        boolean has = cursor.moveToFirst();
        cursor.close();
        return has;
    }
}
