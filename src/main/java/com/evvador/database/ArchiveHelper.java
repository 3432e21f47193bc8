/*
 * Stores fiscal archive records in an SQLite table and reads them back. The constructor takes the
 * open database from the main helper and creates the table; after that each method runs single
 * statements on it. insert adds a row with SYNCHRONIZED 0 and, when the new row id is positive,
 * records a fiscal-law tracing event. setSync flags a row as sent, and get and getCursor turn rows
 * into ArchiveCursor objects through generate.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

public class ArchiveHelper {

    private _MainDatabaseHelper activity;
    private SQLiteDatabase myDataBase;
    private static final String TABLE = "nf525_fisc_archives";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_PERIOD = "PERIOD";
    private static final String COLUMN_ID_TOTAL_PERIOD = "ID_TOTAL_PERIOD";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_FILE = "FILE";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";

    /**
     * The order fixes the indices read in generate, 0 for _id through 5 for SYNCHRONIZED;
     * ID_TOTAL_PERIOD is written by insert but never selected.
     */
    private String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_DATE,
            COLUMN_PERIOD,
            COLUMN_SIGNATURE,
            COLUMN_FILE,
            COLUMN_SYNCHRONIZED
    };

    /**
     * Copies the database reference from the main helper, so that database must be set before this
     * helper is built.
     */
    ArchiveHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;

        initialize();
    }

    /**
     * The CREATE TABLE has no IF NOT EXISTS, so on every construction after the first it throws
     * SQLException, which is logged and ignored; editing the column list here does not change an
     * existing table.
     */
    private void initialize() {

        try{

            String query = " CREATE TABLE "+TABLE+" ( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_PERIOD + " TEXT, " +
                    COLUMN_SIGNATURE + " TEXT, " +
                    COLUMN_FILE + " TEXT, " +
                    COLUMN_SYNCHRONIZED + " INTEGER, " +

                    COLUMN_ID_TOTAL_PERIOD + " INTEGER" +

                    ")";
            activity.myDataBase.execSQL(query);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    public boolean setSync(long _id) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SYNCHRONIZED, 1);

        long affectedRows = myDataBase.update(TABLE, cv, COLUMN_ID + " = ?", new String[]{String.valueOf(_id)});

        return affectedRows > 0;
    }

    public ArchiveCursor get(long id) {
        String where = COLUMN_ID + " = " + id;

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, where, null, null, null, COLUMN_ID);

        ArchiveCursor result = null;
        if(cursor.moveToFirst()) {
            result = generate(cursor);
        }

        cursor.close();

        return result;
    }

    /**
     * Reads by position, so the cursor must have been queried with COLUMNS in that order.
     */
    private ArchiveCursor generate(Cursor cursor) {
        ArchiveCursor result = new ArchiveCursor();
        result.idLine = cursor.getLong(0);
        result.date = cursor.getString(1);
        result.period = cursor.getString(2);
        result.signature = cursor.getString(3);
        result.file = cursor.getString(4);
        result.isSynchronized = cursor.getInt(5);

        return result;
    }

    /**
     * With need_backup true every row is returned; with false only rows whose SYNCHRONIZED is 0;
     * both in ascending _id order, and an empty table gives an empty list rather than null.
     */
    public ArrayList<ArchiveCursor> getCursor(boolean need_backup) {
        String condition = null;

        if(!need_backup)
            condition = COLUMN_SYNCHRONIZED + " = 0";

        ArrayList<ArchiveCursor> cursors = new ArrayList<>();

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, condition, null, null, null, COLUMN_ID);

        if (cursor.moveToFirst()) {
            do {
                ArchiveCursor result = generate(cursor);

                cursors.add(result);

            } while (cursor.moveToNext());
        }

        cursor.close();
        return cursors;
    }

    /**
     * Returns the _id and SIGNATURE values of the row with the highest _id as strings, or null
     * when the table is empty.
     */
    public String[] getLastRow() {
        Cursor cursor = myDataBase.rawQuery(" SELECT " + COLUMN_ID + ", " + COLUMN_SIGNATURE + " FROM " + TABLE + " ORDER BY " + COLUMN_ID + " DESC " + " LIMIT 1 ", null);

        String[] result = null;
        if (cursor.moveToFirst()) {
            result = new String[]{
                    cursor.getString(0),
                    cursor.getString(1)
            };
        }
        cursor.close();

        return result;
    }

    /**
     * Returns the new row id, or -1 when SQLite's insert fails; the tracing event is written only
     * after a positive id.
     */
    public long insert(String date, String signature, long idTotalPeriod, String period, String file, boolean everything) {

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_DATE, date);
        cv.put(COLUMN_FILE, signature);
        cv.put(COLUMN_PERIOD, period);

        cv.put(COLUMN_ID_TOTAL_PERIOD, idTotalPeriod);

        cv.put(COLUMN_SIGNATURE, file);
        cv.put(COLUMN_SYNCHRONIZED, 0);

        long response = myDataBase.insert(TABLE, null, cv);

        if(response > 0) {
            // The tracing payload carries the period, signature and file arguments under data_1,
            // data_2 and data_3.
            HashMap<String, String> data = new HashMap<>();
            data.put("data_1", period);
            data.put("data_2", signature);
            data.put("data_3", file);

            // true records the exercise-archive event, false the period-archive event.
            if(everything) {
                MyApplication.getInstance().getTracing().addFiscalLawOperation(
                        activity.myContext,
                        NF525_Events.AUDIT_ARCHIVE_EXERCICE,
                        TracingDatabaseManager.getJsonLine(activity.myContext, NF525_Events.AUDIT_ARCHIVE_EXERCICE, data).toString()
                );
            }
            else {
                MyApplication.getInstance().getTracing().addFiscalLawOperation(
                        activity.myContext,
                        NF525_Events.AUDIT_ARCHIVE_PERIOD,
                        TracingDatabaseManager.getJsonLine(activity.myContext, NF525_Events.AUDIT_ARCHIVE_PERIOD, data).toString()
                );
            }
        }

        return response;
    }



    /**
     * Non-static inner class, so each instance keeps a reference to the ArchiveHelper that built
     * it; isSynchronized holds the raw 0 or 1 from the table.
     */
    public class ArchiveCursor {

        public long idLine;
        public String date;
        public String period;
        public String signature;
        public String file;
        public int isSynchronized;
    }
}
