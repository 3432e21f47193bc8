/*
 * Stores the operator list in the SQLite table "logs" and looks operators up by ID, reference or
 * password. Each row becomes a UserLog whose profile is fetched through the shared database
 * helper's profileHelper. The constructor creates the table and adds the later columns, insert
 * replaces the whole content from a JSON array, and the get variants read rows back ordered by ID.
 * isUsed checks the notes and waiting_notes_v5 tables to see whether an operator ID is still
 * referenced.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.logs.UserLog;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OperatorHelper {

    public static String TAG = "OperatorHelper";

    // user table
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_FIRSTNAME = "FIRSTNAME";
    private static final String COLUMN_LASTNAME = "LASTNAME";
    private static final String COLUMN_PASSWORD = "PASSWORD";
    public static final String COLUMN_ID_PROFILE = "ID_PROFILE";
    private static final String COLUMN_IS_DEFAULT = "IS_DEFAULT";
    private static final String COLUMN_REFERENCE = "REFERENCE";
    private static final String COLUMN_PHONE = "PHONE";
    private static final String COLUMN_MAIL = "MAIL";
    /**
     * generate reads columns by index, so this array's order fixes positions 0 to 8; reordering or
     * adding entries means updating generate as well.
     */
    public static String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_FIRSTNAME,
            COLUMN_LASTNAME,
            COLUMN_PASSWORD,
            COLUMN_ID_PROFILE,
            COLUMN_IS_DEFAULT,
            COLUMN_REFERENCE,
            COLUMN_PHONE,
            COLUMN_MAIL,
    };
    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    public OperatorHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    /**
     * The table is created with only five columns, and PHONE, MAIL, REFERENCE and IS_DEFAULT are
     * added by ALTER TABLE. Each statement sits in its own try, so one failing, for example
     * because the table or column already exists, does not stop the others.
     */
    private void initialize() {
        try {
            myDataBase.execSQL("CREATE TABLE logs ( _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID + " INTEGER, " + COLUMN_FIRSTNAME + " TEXT, " +
                    COLUMN_LASTNAME + " TEXT, " + COLUMN_PASSWORD + " TEXT, " +
                    COLUMN_ID_PROFILE + " INTEGER)");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
        try {
            myDataBase.execSQL("ALTER TABLE logs ADD COLUMN "+COLUMN_PHONE+" TEXT");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
        try {
            myDataBase.execSQL("ALTER TABLE logs ADD COLUMN "+COLUMN_MAIL+" TEXT");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
        try {
            myDataBase.execSQL("ALTER TABLE logs ADD COLUMN "+COLUMN_REFERENCE+" TEXT");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
        try {
            myDataBase.execSQL("ALTER TABLE logs ADD COLUMN "+COLUMN_IS_DEFAULT+" INTEGER");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
    }

    /**
     * Deletes every row before inserting, so afterwards the table holds only the array's entries.
     * Each element is turned to text and parsed again into a JSONObject. The row id returned by
     * insert is ignored, so a failed row does not stop the loop.
     */
    public void insert(final JSONArray operators) throws JSONException {
        delete();
        for (int index = 0; index < operators.length(); index ++){
            UserLog operator = new UserLog(new JSONObject(operators.get(index).toString()));
            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, operator.getId());
            values.put(COLUMN_FIRSTNAME, operator.getFirstname());
            values.put(COLUMN_LASTNAME, operator.getLastName());
            values.put(COLUMN_REFERENCE, operator.getReference());
            values.put(COLUMN_PHONE, operator.getPhone());
            values.put(COLUMN_MAIL, operator.getMail());
            values.put(COLUMN_PASSWORD, operator.getPassword());
            // Stored as 1 or 0; generate turns only a stored 1 back into true.
            values.put(COLUMN_IS_DEFAULT, (operator.isDefault() ? 1 : 0));
            values.put(COLUMN_ID_PROFILE, operator.getProfile().getId());
            myDataBase.insert("logs", null, values);
        }
    }

    public void delete() {
        myDataBase.delete("logs", null, null);
    }

    /**
     * In SQL a comparison with NULL is not true, so rows whose REFERENCE is NULL are excluded as
     * well as those holding an empty string. The result is true when at least one row remains.
     */
    public boolean hasUserWithReference() {
        Cursor cursor = myDataBase.query("logs",
                COLUMNS, COLUMN_REFERENCE + " != '' ", null, null, null, COLUMN_ID);

        boolean answer = cursor.moveToFirst();
        cursor.close();
        Debug.e(TAG, "hasUserWithReference is called / "+answer);
        return answer;
    }

    public ArrayList<UserLog> get() {
        ArrayList<UserLog> users = new ArrayList<>();
        Cursor cursor = myDataBase.query("logs",
                COLUMNS, null, null, null, null, COLUMN_ID);
        if (cursor.moveToFirst()) {
            do {
                users.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return users;
    }

    public UserLog getByReference(String reference) {
        Debug.d(TAG, "getByReference is called / "+reference);
        // A null or empty reference returns null without a query, and any exception during the
        // lookup is logged and also yields null. With several matches, ordering by ID returns the
        // lowest ID.
        if (reference == null || reference.isEmpty())
            return null;
        UserLog operator = null;
        try {
            String selection = COLUMN_REFERENCE + " = ?";
            String[] selectionArgs = {reference};
            Cursor cursor = myDataBase.query("logs",
                    COLUMNS, selection, selectionArgs, null, null, COLUMN_ID);
            if (cursor.moveToFirst()) {
                operator = generate(cursor);
            }
            cursor.close();
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return operator;
    }

    public UserLog get(long idUser) {
        // The super admin object is checked before the non-positive test, so it is returned even
        // if its ID is zero or below; any other ID of zero or less gives null.
        if (idUser == UserLog.SUPER_ADMIN_OBJECT.getId())
            return UserLog.SUPER_ADMIN_OBJECT;
        if(idUser <= 0)
            return null;
        UserLog operator =  null;
        String selection = COLUMN_ID + " = ?";
        String[] selectionArgs = {String.valueOf(idUser)};
        Cursor cursor = myDataBase.query("logs",
                COLUMNS, selection, selectionArgs, null, null, COLUMN_ID);
        if (cursor.moveToFirst()) {
            operator = generate(cursor);
        }
        cursor.close();
        // An ID that is not in the table still yields a UserLog built from the ID alone.
        if (operator == null) {
            operator = new UserLog(idUser);
        }
        return operator;
    }

    /**
     * Builds a UserLog from the cursor's current row, with the profile looked up through
     * activity.profileHelper by the ID in column 4, so that helper must already be set on the
     * shared database helper before any read.
     */
    private UserLog generate(Cursor cursor) {
        /*
         * COLUMN_ID = 0;
         * COLUMN_FIRSTNAME = 1;
         * COLUMN_LASTNAME = 2;
         * COLUMN_PASSWORD = 3;
         * COLUMN_ID_PROFILE = 4;
         * COLUMN_IS_DEFAULT = 5;
         * COLUMN_REFERENCE = 6;
         * COLUMN_PHONE = 7;
         * COLUMN_MAIL = 8;
         */
        return new UserLog(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                cursor.getString(3), cursor.getString(6), cursor.getString(7),
                cursor.getString(8), cursor.getInt(5) == 1, activity.profileHelper.get(cursor.getLong(4)));
    }

    /**
     * Returns the first row, by ID, whose PASSWORD equals the argument exactly, or null when none
     * match.
     */
    public UserLog get(String password) {
        UserLog operator =  null;
        String selection = COLUMN_PASSWORD + " = ?";
        String[] selectionArgs = {password};
        Cursor cursor = myDataBase.query("logs",
                COLUMNS, selection, selectionArgs, null, null, COLUMN_ID);
        if (cursor.moveToFirst()) {
            operator = generate(cursor);
        }
        cursor.close();
        return operator;
    }

    public boolean isUsed(long id) {
        Cursor c = myDataBase.query("notes", new String[]{ "_id" },
                " ID_LOG = ? ", new String[]{String.valueOf(id)},
                null, null, null);
        boolean used = c.getCount() > 0;
        c.close();
        // The second table is queried only when notes has no row for this ID, and there rows with
        // a non-null DELETED are not counted.
        if (!used) {
            c = myDataBase.query("waiting_notes_v5", new String[]{ "_id" },
                    " DELETED IS NULL AND ID_LOG = ? ", new String[]{String.valueOf(id)},
                    null, null, null);
            used = c.getCount() > 0;
            c.close();
        }
        return used;
    }
}
