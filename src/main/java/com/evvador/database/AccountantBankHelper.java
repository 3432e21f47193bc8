/*
 * Keeps bank accounts in the accountant_banks table with ID and NAME columns. insert fills the
 * table from a server answer through JsonTable.replace, and get reads every row back as Bank
 * objects sorted by name. Both use the database taken from the main helper at construction.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Bank;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The merchant's bank accounts (GET /accountant/banks), offered for cash movements to a bank.
 */
public class AccountantBankHelper {

    public static final String TAG = "AccountantBankHelper";
    private static final String TABLE = "accountant_banks";
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";

    private final SQLiteDatabase myDataBase;

    AccountantBankHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * Replaces every bank with those of the response's "list".
     */
    public void insert(JSONObject response) {
        try {
            // Each entry of the "list" array passes through the lambda, which maps its "id" and
            // "name" onto the ID and NAME columns.
            JsonTable.replace(myDataBase, TABLE, response.getJSONArray("list"), bank -> {
                ContentValues values = new ContentValues();
                values.put(COLUMN_ID, bank.getLong("id"));
                values.put(COLUMN_NAME, bank.getString("name"));
                return values;
            });
        } catch (JSONException | NullPointerException e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    public ArrayList<Bank> get() {
        ArrayList<Bank> banks = new ArrayList<>();
        // Sorted by NAME. The column order here fixes indices 0 and 1, which the loop below reads.
        Cursor cursor = myDataBase.query(TABLE, new String[]{COLUMN_ID, COLUMN_NAME}, null, null, null, null, COLUMN_NAME);
        while (cursor.moveToNext()) {
            banks.add(new Bank(cursor.getLong(0), cursor.getString(1)));
        }
        // Closed after the loop, and an empty table gives an empty list.
        cursor.close();
        return banks;
    }
}
