/*
 * Records one chained signature per ticket in the note_signatures table and reads those records
 * back by service date. insert processes the ticket's taxes and formats them, then fetches the
 * signature of the row with the highest _id and passes both to RSASignatureGenerator.note. It
 * stores the new row and returns the signature. Because each signature is built from the previous
 * row's signature, the order of insert calls defines the chain. getCursor copies all rows for one
 * service date into NoteSignatureCursor objects. The constructor makes sure the table and its
 * SERVICE_DATE column exist before any of this runs.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.NoteTicket;
import com.evvador.datas.taxes.TaxeManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.nf_525.encryption.RSASignatureGenerator;

import java.util.ArrayList;

public class NoteSignatureHelper {

    private static String TAG = "NoteSignatureHelper";
    public static final String TABLE = "note_signatures";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_TOTAL = "TOTAL";
    private static final String COLUMN_TOTAL_VAT = "TOTAL_TVA";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_REPORT_SIGNATURE = "REPORT_SIGNATURE";

    private SQLiteDatabase myDataBase;

    private _MainDatabaseHelper activity;
    /**
     * The order here fixes the cursor indexes read in getCursor: 0 is _id, 2 is SERVICE_DATE and 7
     * is REPORT_SIGNATURE.
     */
    private static String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_DATE,
            COLUMN_SERVICE_DATE,
            COLUMN_N_DOCUMENT,
            COLUMN_TOTAL,
            COLUMN_TOTAL_VAT,
            COLUMN_SIGNATURE,
            COLUMN_REPORT_SIGNATURE
    };

    /**
     * Shares the main helper's open database and runs initialize at once, so the table exists
     * before the first query or insert.
     */
    NoteSignatureHelper(Context context, _MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
        this.activity = helper;
        initialize();
    }

    private void initialize() {
        //Create table with last known version
        try {
            // Once the table exists, CREATE TABLE raises SQLException, which is caught and logged,
            // so each construction after the first only logs here. SERVICE_DATE is not part of
            // this statement; the ALTER below adds it.
            activity.myDataBase.execSQL(" CREATE TABLE " + TABLE + " ( "
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + COLUMN_DATE + " TEXT"
                    + ", " + COLUMN_N_DOCUMENT + " TEXT"
                    + ", " + COLUMN_TOTAL + " REAL"
                    + ", " + COLUMN_TOTAL_VAT + " TEXT"
                    + ", " + COLUMN_SIGNATURE + " TEXT"
                    + ", " + COLUMN_REPORT_SIGNATURE + " TEXT"
                    + ") ");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        try {
            // On a table just created this adds the column. On later runs SQLite rejects the
            // duplicate column name, and the error is caught and logged, so the table shape stays
            // the same.
            myDataBase.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_SERVICE_DATE + " TEXT");
        } catch(SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
    }

    /**
     * Returns the SIGNATURE of the row with the highest _id. It returns an empty string when the
     * table has no rows or that value is NULL.
     */
    private String getLastSignature() {
        String lastSignature = "";

        String query = " SELECT " + COLUMN_SIGNATURE
                + " FROM " + TABLE
                + " ORDER BY " + COLUMN_ID + " DESC LIMIT 1 ";

        Cursor cursor = myDataBase.rawQuery(query, null);
        if (cursor.moveToFirst()) {
            // NULL is mapped to an empty string so insert can use isEmpty to detect that there is
            // no previous signature.
            lastSignature = cursor.getString(0) != null ? cursor.getString(0) : "";
        }
        cursor.close();

        return lastSignature;
    }

    /**
     * getCursor
     * @param serviceDate the  service date to search
     * @return the signatures recorded for that service date
     */
    public ArrayList<NoteSignatureCursor> getCursor(String serviceDate) {
        ArrayList<NoteSignatureCursor> cursorList = new ArrayList<>();
        // The service date is passed as a bound argument. No ORDER BY is given, so rows come back
        // in whatever order SQLite returns them, and the list is empty when nothing matches.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS
                , COLUMN_SERVICE_DATE + " = ?"
                , new String[]{ serviceDate }
                , null
                , null
                , null);

        NoteSignatureCursor noteSignatureCursor;

        if (cursor.moveToFirst()) {
            do {
                noteSignatureCursor = new NoteSignatureCursor();

                // These indexes follow the COLUMNS array one for one, so reordering that array
                // breaks this mapping.
                noteSignatureCursor.id = cursor.getLong(0);
                noteSignatureCursor.date = cursor.getString(1);
                noteSignatureCursor.serviceDate = cursor.getString(2);
                noteSignatureCursor.nDocument = cursor.getString(3);
                noteSignatureCursor.total = cursor.getDouble(4);
                noteSignatureCursor.totalTVA = cursor.getString(5);
                noteSignatureCursor.signature = cursor.getString(6);
                noteSignatureCursor.reportSignature = cursor.getString(7);

                cursorList.add(noteSignatureCursor);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return cursorList;
    }

    /**
     * Holds a plain copy of one row. It is a non-static inner class, so each instance is tied to a
     * NoteSignatureHelper.
     */
    public class NoteSignatureCursor {
        public long id;
        public String date;
        public String serviceDate;
        public String nDocument;
        public double total;
        public String totalTVA;
        public String signature;
        public String reportSignature;
    }

    public String insert(Context context, NoteTicket note) {
        Debug.d(TAG, "insert() is called " + note.getrNote());

        //Process taxes and calculate their formatted text for signature
        TaxeManager taxeManager = new TaxeManager();
        // The taxes are processed on the note before note.taxes is formatted. The formatted text
        // is then both signed and stored in TOTAL_TVA, so both uses see the same string.
        taxeManager.process(context, note);
        String taxeFormatted = RSASignatureGenerator.getTaxeFormatter(context, note.taxes);

        //Get last signature to secure the new one
        String lastSignature = getLastSignature();

        String signature = RSASignatureGenerator.note(context, note, taxeFormatted, lastSignature);

        ContentValues contentValues = new ContentValues();

        contentValues.put(COLUMN_DATE, Tools.now());
        contentValues.put(COLUMN_SERVICE_DATE, note.getService().getDate());
        contentValues.put(COLUMN_N_DOCUMENT, note.getrNote());
        contentValues.put(COLUMN_TOTAL, note.getDynamicTotalTTC());
        contentValues.put(COLUMN_TOTAL_VAT, taxeFormatted);
        contentValues.put(COLUMN_SIGNATURE, signature);
        // This flag records whether a previous signature existed. The first row ever gets "N", and
        // every later row gets "O" because getLastSignature then finds a value.
        contentValues.put(COLUMN_REPORT_SIGNATURE, lastSignature.isEmpty() ? "N" : "O");

        myDataBase.insert(TABLE, null, contentValues);

        return signature;
    }
}
