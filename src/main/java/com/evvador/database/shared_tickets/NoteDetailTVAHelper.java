/*
 * Keeps a per-note, per-line VAT breakdown in one SQLite table, using the connection held by the
 * passed _MainDatabaseHelper. Construction runs a schema step that creates the table, its two
 * indexes and the ID_TVA column. After that, insert adds one breakdown row, getCursor reads the
 * rows for a note and line pair back as DetailTVACursor objects, and delete drops all rows of a
 * note. Every method uses the same myDataBase reference taken in the constructor.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.DetailTVACursor;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public class NoteDetailTVAHelper {

    private static final String TAG = "NoteDetailTVAHelper";

    public static final String TABLE = "nf525_note_detail_tvas";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_LINE = "ID_LINE";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_RATE = "RATE";
    private static final String COLUMN_REPARTITION = "REPARTITION";
    private static final String COLUMN_HT_UNIT_PRICE = "UNIT_HT"; // Prix de l'article (HT)
    private static final String COLUMN_TTC_UNIT_PRICE = "UNIT_TTC";
    private static final String COLUMN_HT_TOTAL_PRICE = "TOTAL_HT";
    private static final String COLUMN_TTC_TOTAL_PRICE = "TOTAL_TTC";
    private static final String COLUMN_DISCOUNT_PRICE = "DISCOUNT_PRICE"; // Prix de la remise
    private static final String COLUMN_N_TVA = "N_TVA";
    private static final String COLUMN_ID_TVA = "ID_TVA";

    /**
     * Projection used by getCursor. The indices read there follow this array's order, not the
     * CREATE TABLE order, so TOTAL_TTC is index 8 here even though it is created after N_TVA.
     * Inserting or reordering entries shifts every index in getCursor.
     */
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_ID_LINE, COLUMN_ID_NOTE, COLUMN_RATE, COLUMN_REPARTITION,
            COLUMN_HT_UNIT_PRICE, COLUMN_TTC_UNIT_PRICE, COLUMN_HT_TOTAL_PRICE, COLUMN_TTC_TOTAL_PRICE, COLUMN_DISCOUNT_PRICE, COLUMN_N_TVA, COLUMN_ID_TVA};

    private final SQLiteDatabase myDataBase;

    public NoteDetailTVAHelper(_MainDatabaseHelper activity) {

        // Shares the main helper's database; this class opens and closes no connection of its own.
        myDataBase = activity.myDataBase;

        try {
            initialize();
        } catch (SQLException sqle) {
            Debug.e("nf_payments", "SQLException", sqle);
        }

    }

    /**
     * Runs on every construction. Each statement has its own try, so when the table or an index
     * already exists the SQLException is only logged and the later statements still run.
     */
    private void initialize() throws SQLException{

        // ID_TVA is not part of this definition; the ALTER TABLE below adds it.
        try { myDataBase.execSQL(" CREATE TABLE " + TABLE + " ("
                + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_ID_LINE + " INTEGER, "
                + COLUMN_ID_NOTE + " INTEGER, "
                + COLUMN_RATE + " REAL, "
                + COLUMN_REPARTITION + " REAL, "
                + COLUMN_HT_UNIT_PRICE + " REAL, "
                + COLUMN_TTC_UNIT_PRICE + " REAL, "
                + COLUMN_HT_TOTAL_PRICE + " REAL, "
                + COLUMN_DISCOUNT_PRICE + " REAL, "
                + COLUMN_N_TVA + " TEXT, "
                + COLUMN_TTC_TOTAL_PRICE + " REAL)");}
        catch (SQLException sqle) { Debug.e(TABLE, "SQLException", sqle); }

        try {myDataBase.execSQL(" CREATE INDEX index_note ON " + TABLE + "(" + COLUMN_ID_NOTE + ")"); }
        catch (SQLException sqle) { Debug.e(TAG, "SQLException", sqle); }

        try {myDataBase.execSQL(" CREATE INDEX index_line ON " + TABLE + "(" + COLUMN_ID_LINE + ")"); }
        catch (SQLException sqle) { Debug.e(TAG, "SQLException", sqle); }

        // On the first run this adds ID_TVA to the new table. On later runs the column already
        // exists, so the statement fails and the error is only logged.
        try {myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_TVA + " INTEGER"); }
        catch (SQLException sqle) { Debug.e(TAG, "SQLException", sqle); }

    }

    public ArrayList<DetailTVACursor> getCursor(long idNote, long idLine) {

        ArrayList<DetailTVACursor> detailsTVA = new ArrayList<>();

        // Note and line ids are bound as selection arguments. There is no ORDER BY, so rows come
        // back in whatever order SQLite returns them.
        Cursor cursor = myDataBase.query(
                TABLE,
                COLUMNS,
                COLUMN_ID_NOTE + " = ? AND " + COLUMN_ID_LINE + " = ? ",
                new String[]{String.valueOf(idNote), String.valueOf(idLine)},
                null, null, null);

        // When nothing matches, moveToFirst is false and the caller gets an empty list, not null.
        if (cursor.moveToFirst()) {
            do {
                DetailTVACursor rowTVA = new DetailTVACursor();
                rowTVA.id = cursor.getLong(0);
                // ID_NOTE is index 2 and ID_LINE is index 1 in COLUMNS, hence the crossed numbers.
                rowTVA.idNote = cursor.getLong(2);
                rowTVA.idLine = cursor.getLong(1);
                rowTVA.rate = cursor.getFloat(3);
                rowTVA.repartition = cursor.getFloat(4);
                rowTVA.htUnit = cursor.getFloat(5);
                rowTVA.ttcUnit = cursor.getFloat(6);
                rowTVA.htTotal = cursor.getFloat(7);
                rowTVA.ttcTotal = cursor.getFloat(8);
                rowTVA.discountTotal = cursor.getFloat(9);
                rowTVA.nTva = cursor.getString(10);
                rowTVA.idTva = cursor.getLong(11);
                detailsTVA.add(rowTVA);
            } while (cursor.moveToNext());
        }
        // Closed after every row has been copied, so the returned list holds no database resource.
        cursor.close();

        return detailsTVA;
    }

    public boolean insert( long idNote, long idLine, String compteVTA, String nTva, float repartitionCA, float tauxTva, double prixUnitHt, double prixUnitTtc, double totalHt, double totalTTC, double discountPrice, long idTva ){
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_LINE, idLine);
        values.put(COLUMN_ID_NOTE, idNote);
        values.put(COLUMN_RATE, tauxTva);
        values.put(COLUMN_REPARTITION, repartitionCA);
        values.put(COLUMN_HT_UNIT_PRICE, prixUnitHt);
        values.put(COLUMN_TTC_UNIT_PRICE, prixUnitTtc);
        values.put(COLUMN_HT_TOTAL_PRICE, totalHt);
        values.put(COLUMN_TTC_TOTAL_PRICE, totalTTC);
        values.put(COLUMN_DISCOUNT_PRICE, discountPrice);
        values.put(COLUMN_N_TVA, nTva);
        values.put(COLUMN_ID_TVA, idTva);

        // SQLiteDatabase.insert returns the new row id, or -1 on failure, so any positive id
        // counts as success.
        return myDataBase.insert(TABLE, null, values) > 0;
    }

    public boolean delete( long idNote ){
        // delete returns the number of removed rows, so this test is true even when the note had
        // no rows. It removes rows for every line of the note.
        return myDataBase.delete(TABLE, COLUMN_ID_NOTE + " = ?", new String[]{String.valueOf(idNote)}) >= 0;
    }

}
