/*
 * Keeps a signed chain of justificatif records in one SQLite table. Each insert numbers the record
 * within its document and adds its amount to the document's running total. It then signs the
 * record, using the signature of the table's newest row as the previous link. initialize creates
 * the table and then adds ID_TICKET and SERVICE_DATE with ALTER TABLE, which only succeeds where
 * those columns are absent. getCursor reads the rows of one service date into
 * JustificatifInformationCursor holders, and getCumulForTicket exposes the per-document sum that
 * insert also uses.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.printing.model.Justificatif;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.nf_525.encryption.RSASignatureGenerator;

import java.util.ArrayList;

public class JustificatifSignatureHelper {

    private static final String TAG = "JustificatifSignatureHelper";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_NUMBER = "NUMBER";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_TOTAL = "TOTAL";
    private static final String COLUMN_TOTAL_CUMUL = "TOTAL_CUMUL";
    private static final String COLUMN_NB_PRINT_J = "NB_PRINT_J";
    private static final String COLUMN_TOTAL_VAT = "TOTAL_TVA";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_REPORT_SIGNATURE = "REPORT_SIGNATURE";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_ID_TICKET = "ID_TICKET";
    /**
     * getCursor reads indexes 0 to 10 by their position in this array, so reordering it changes
     * which field receives which value; ID_TICKET at index 11 is not read there.
     */
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_DATE, COLUMN_SERVICE_DATE, COLUMN_N_DOCUMENT, COLUMN_NUMBER, COLUMN_TOTAL, COLUMN_TOTAL_CUMUL, COLUMN_TOTAL_VAT, COLUMN_NB_PRINT_J, COLUMN_SIGNATURE, COLUMN_REPORT_SIGNATURE, COLUMN_ID_TICKET};

    public static final String TABLE = "justificatif_signatures";

    private final SQLiteDatabase myDataBase;
    /**
     * Kept to reach myContext for signing in insert.
     */
    private final _MainDatabaseHelper activity;

    JustificatifSignatureHelper(_MainDatabaseHelper _mainDatabaseHelper) {
        this.myDataBase = _mainDatabaseHelper.myDataBase;
        this.activity = _mainDatabaseHelper;
        initialize();
    }

    /**
     * CREATE TABLE throws once the table exists, and the error is logged and ignored. The table it
     * creates lacks ID_TICKET and SERVICE_DATE, so the ALTERs below add them on new and older
     * databases alike. Once the columns are present, each ALTER fails on the duplicate column and
     * is logged.
     */
    private void initialize() {
        try {
            activity.myDataBase.execSQL(" CREATE TABLE "+TABLE+" ( "+
                    COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COLUMN_DATE+" TEXT, "+
                    COLUMN_NB_PRINT_J+" INTEGER, "+
                    COLUMN_NUMBER+" INTEGER, "+
                    COLUMN_N_DOCUMENT+" TEXT, "+
                    COLUMN_TOTAL+" REAL, "+
                    COLUMN_TOTAL_CUMUL+" REAL, "+
                    COLUMN_TOTAL_VAT+" TEXT, "+
                    COLUMN_SIGNATURE+" TEXT, "+
                    COLUMN_REPORT_SIGNATURE+" TEXT"+
                    ") ");
        } catch (SQLException e) { Debug.e("JustificatifSignatureHelper", "SQLException", e); }

        // Each ALTER has its own try, so SERVICE_DATE is added even where ID_TICKET exists.
        try {
            myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN "+COLUMN_ID_TICKET+" INTEGER ");
        } catch (SQLException e) { Debug.e("_MainDatabaseHelper", "SQLException", e); }
        try {
            myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN "+COLUMN_SERVICE_DATE+" TEXT ");
        } catch (SQLException e) { Debug.e("_MainDatabaseHelper", "SQLException", e); }
    }


    /**
     * Returns every row whose SERVICE_DATE text equals date exactly, unsorted, or an empty list
     * when none match. Rows stored before SERVICE_DATE was added hold NULL there, and NULL = ? is
     * never true, so those rows never match.
     */
    public ArrayList<JustificatifInformationCursor> getCursor(String date) {
        ArrayList<JustificatifInformationCursor> array = new ArrayList<>();

        Cursor cursor;
        String[] your_array = new String[] { date };
        String[] columns = COLUMNS;

        // Construct SQL query
        cursor = myDataBase.query(
                TABLE, // Table name
                columns,             // An array returned for each row
                COLUMN_SERVICE_DATE+" = ?", // The WHERE clause
                your_array,   // The values for the WHERE clause
                null,           // Don't group the rows
                null,            // Don't filter by row groups
                null            // The sort order
        );
        if(cursor.moveToFirst()){
            do{
                JustificatifInformationCursor jic = new JustificatifInformationCursor();
                jic.id = cursor.getLong(0);
                jic.date =cursor.getString(1);
                jic.serviceDate =cursor.getString(2);
                jic.nDocument =cursor.getString(3);
                jic.number = cursor.getInt(4);
                jic.total =cursor.getFloat(5);
                jic.totalCumul = cursor.getFloat(6);
                jic.taxes = cursor.getString(7);
                jic.nPrintJ = cursor.getInt(8);
                jic.signature = cursor.getString(9);
                // Index 10 is REPORT_SIGNATURE, the "N" or "O" value written by insert.
                jic.firstSignature = cursor.getString(10);
                array.add(jic);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return array;
    }

    /**
     * Because rows are ordered by _id DESC, the latest inserted row of the document decides, not
     * the largest NUMBER. For example, rows numbered 1 then 2 give 3, and a document with no rows
     * starts at 1.
     */
    private int getLastForTicket(String nDocument) {
        Cursor cursor = myDataBase.query(
            TABLE, // Table name
                new String[]{COLUMN_NUMBER},             // An array returned for each row
                COLUMN_N_DOCUMENT+" = ?", // The WHERE clause
                new String[]{nDocument},   // The values for the WHERE clause
                null,           // Don't group the rows
                null,            // Don't filter by row groups
                COLUMN_ID+" DESC"            // The sort order
        );
        // Next number after the most recent row of this document
        int number = 1;
        if(cursor.moveToFirst()){
            number = cursor.getInt(0) + 1;
        }
        cursor.close();

        return number;
    }

    /**
     * SUM always returns one row, holding NULL when nothing matches, and getFloat reads NULL as 0.
     * An unknown document therefore gives 0, and the loop runs once. The float sum is passed to
     * Tools.round with 2.
     */
    public float getCumulForTicket(String nDocument) {
        Cursor cursor = myDataBase.rawQuery(" SELECT SUM("+COLUMN_TOTAL+") FROM "+TABLE+" WHERE "+COLUMN_N_DOCUMENT+" = ?", new String[]{nDocument});
        float cumul = 0;
        if(cursor.moveToFirst()){
            do{
                cumul = cursor.getFloat(0);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return Tools.round(cumul, 2);
    }

    public ArrayList<Justificatif> getForTicket(long idTicket) {
        ArrayList<Justificatif> array = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_ID_TICKET+" = ?", new String[]{String.valueOf(idTicket)}, null, null, null);
        if(cursor.moveToFirst()){
            do{

            } while (cursor.moveToNext());
        }
        cursor.close();
        return array;
    }

    /**
     * Reads the justificatif's document, dates, ticket id, amount and taxes, and fills in number,
     * lastSignature, reportSignature and signature itself before writing. Returns the new _id, or
     * -1 when SQLiteDatabase.insert fails.
     */
    public long insert(Context context, Justificatif justificatif) {
        Debug.d(TAG, "insert() is called "+justificatif.getnDocument());

        // The previous signature comes from the newest row of the whole table, not only this
        // document, so the records of all documents form one chain. An empty table or a NULL
        // signature yields an empty string.
        Cursor cursor = myDataBase.rawQuery("SELECT "+COLUMN_SIGNATURE+" FROM "+TABLE+" ORDER BY "+COLUMN_ID+" DESC LIMIT 1", null);
        String lastSign = "";
        if(cursor.moveToFirst()) {
            do {
                lastSign = (cursor.isNull(0) ? "" : cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();

        justificatif.number = getLastForTicket(justificatif.getnDocument());
        // The cumul is read before the insert, so it covers only the document's earlier rows.
        float cumul = getCumulForTicket(justificatif.getnDocument());

        justificatif.lastSignature = lastSign;
        // "N" when no earlier signature was found, "O" otherwise.
        justificatif.reportSignature = justificatif.lastSignature.isEmpty() ? "N" : "O";
        // Signing runs after number, lastSignature and reportSignature are set, so the generator
        // sees those values. Moving their assignments below this line would sign a different
        // object state than the one stored.
        justificatif.signature = RSASignatureGenerator.justificatif(activity.myContext, justificatif);

        ContentValues values = new ContentValues();
        values.put(COLUMN_DATE, justificatif.date);
        values.put(COLUMN_SERVICE_DATE, justificatif.serviceDate);
        values.put(COLUMN_N_DOCUMENT, justificatif.getnDocument());
        values.put(COLUMN_ID_TICKET, justificatif.idTicket);

        values.put(COLUMN_NUMBER, justificatif.number);
        values.put(COLUMN_TOTAL, justificatif.amount);
        // For example, earlier rows of the document summing to 10.50 plus an amount of 4.25 store
        // 14.75 here, while TOTAL keeps 4.25.
        values.put(COLUMN_TOTAL_CUMUL, cumul+justificatif.amount);
        // The print counter of a new record starts at zero.
        values.put(COLUMN_NB_PRINT_J, 0);


        values.put(COLUMN_TOTAL_VAT, RSASignatureGenerator.getTaxeFormatter(context, justificatif.taxes));
        values.put(COLUMN_SIGNATURE, justificatif.signature);
        values.put(COLUMN_REPORT_SIGNATURE, justificatif.reportSignature);

        long id = myDataBase.insert(TABLE, null, values);
        Debug.d(TAG, "inserted = "+id);
        return id;
    }

    /**
     * Flat holder with one instance per row returned by getCursor; taxes carries the TOTAL_TVA
     * text exactly as stored.
     */
    public static class JustificatifInformationCursor{
        public long id;
        public String date;
        public String serviceDate;
        public String nDocument;
        public int number;
        public float total;
        public float totalCumul;
        public String taxes;
        public int nPrintJ;
        public String signature;
        public String firstSignature;
    }
}
