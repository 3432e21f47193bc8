/*
 * Logs each print of a document in the duplicatas table, chaining every row to the signature of
 * the latest earlier row of the same document type. The constructor creates the table and then
 * adds three columns with ALTER TABLE, each attempt only logging an error when the column already
 * exists. insert fills the chain fields, gets a signature from RSASignatureGenerator.duplicata,
 * writes the row and, on success, records a PRINT_TICKET custom operation through the
 * application's tracing. getCursor reads the rows of one service date back as DuplicataCursor
 * objects.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.PrintHistory;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helper used to save on-ticket or just-note printing.
 */
public class DuplicataHelper {

    public static final String TAG = "DuplicataHelper";

    public static final String TABLE = "duplicatas";
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_TYPE_PRINT = "TYPE_PRINT";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_NB_PRINT = "NB_PRINT";
    private static final String COLUMN_N_LINES = "N_LINES";
    private static final String COLUMN_N_LOG = "N_LOG";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_LAST_SIGNATURE = "LAST_SIGNATURE";
    private static final String COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_SOFTWARE_VERSION = "SOFTWARE_VERSION";
    private static final String COLUMN_COMMENT = "COMMENT";

    /**
     * This order fixes the cursor indexes read in getCursor; LAST_SIGNATURE sits at index 10 and
     * SERVICE_DATE at 11, which differs from table order.
     */
    private static final String [] COLUMNS = {
            COLUMN_ID,
            COLUMN_N_DOCUMENT,
            COLUMN_NB_PRINT,
            COLUMN_N_LINES,
            COLUMN_TYPE,
            COLUMN_N_LOG,
            COLUMN_DATE,
            COLUMN_SIGNATURE,
            COLUMN_FIRST_SIGNATURE,
            COLUMN_ID_NOTE,
            COLUMN_LAST_SIGNATURE,
            COLUMN_SERVICE_DATE,
            COLUMN_SOFTWARE_VERSION,
            COLUMN_COMMENT,
            COLUMN_TYPE_PRINT
    };

    private final SQLiteDatabase myDataBase;
    /**
     * The main helper, used for its database handle and for myContext, which signing and tracing
     * both need.
     */
    private final _MainDatabaseHelper activity;

    DuplicataHelper(_MainDatabaseHelper mainInst) {
        myDataBase = mainInst.myDataBase;
        activity = mainInst;
        initialize();
    }

    private void initialize() {
        try {
            // Fails on a database that already has the table; the exception is logged and the
            // ALTER steps still run, so older and newer tables end up with the same columns.
            activity.myDataBase.execSQL(" CREATE TABLE " + TABLE + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TYPE + " TEXT, " +
                    COLUMN_SERVICE_DATE + " TEXT, " +
                    COLUMN_NB_PRINT + " INTEGER, " +
                    COLUMN_N_LINES + " INTEGER, " +
                    COLUMN_N_LOG + " TEXT, " +
                    COLUMN_ID_NOTE + " INTEGER, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_N_DOCUMENT + " TEXT, " +
                    COLUMN_SIGNATURE + " TEXT, " +
                    COLUMN_LAST_SIGNATURE + " TEXT, " +
                    COLUMN_FIRST_SIGNATURE + " TEXT)");
        } catch (SQLException latestDuplicataError) {
            Debug.e("_MainDatabaseHelper", "SQLException",latestDuplicataError);
        }
        // These columns are added after creation. Each has its own try, so one whose column
        // already exists does not stop the other two.
        try {
            activity.myDataBase.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TYPE_PRINT + " INTEGER DEFAULT 0");

        } catch (SQLException alterTableError) {
            Debug.e("_MainDatabaseHelper", "SQLException",alterTableError);
        }
        try {
            activity.myDataBase.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_SOFTWARE_VERSION + " TEXT");
        } catch (SQLException alterTableError) {
            Debug.e("_MainDatabaseHelper", "SQLException",alterTableError);
        }
        try {
            activity.myDataBase.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_COMMENT + " TEXT");

        } catch (SQLException alterTableError) {
            Debug.e("_MainDatabaseHelper", "SQLException",alterTableError);
        }
    }

    /**
     * Returns the rows of one service date in _id order. The date is used as a LIKE pattern, so
     * plain text matches exactly while % or _ in it act as wildcards; an empty list comes back
     * when nothing matches.
     */
    public ArrayList<DuplicataCursor> getCursor(String date) {
        Debug.e("_MainDatabaseHelper", "getCursor date " + date);
        ArrayList<DuplicataCursor> duplicataList = new ArrayList<>();

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_SERVICE_DATE + " LIKE ?", new String[]{String.valueOf(date)}, null,null, COLUMN_ID);

        if (cursor.moveToFirst()) {
            do {
                DuplicataCursor duplicata = new DuplicataCursor();
                duplicata.idLine = cursor.getLong(0);
                duplicata.nDocument = cursor.getString(1);
                duplicata.nbPrint = cursor.getInt(2);
                duplicata.nLine = cursor.getInt(3);
                duplicata.typeDocument = cursor.getString(4);
                duplicata.nLog = cursor.getString(5);
                duplicata.date = cursor.getString(6);
                duplicata.signature = cursor.getString(7);
                duplicata.firstSignature = cursor.getString(8);
                duplicata.idNote = cursor.getLong(9);
                // previousSignature is filled from LAST_SIGNATURE, the signature of the row before
                // this one in its type's chain.
                duplicata.previousSignature = cursor.getString(10);
                duplicata.serviceDate = cursor.getString(11);
                duplicata.softwareVersion = cursor.getString(12);
                duplicata.comment = cursor.getString(13);
                duplicataList.add(duplicata);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return duplicataList;
    }

    /**
     * Returns the new row id, or -1 when SQLiteDatabase.insert fails; only a positive id triggers
     * the tracing entry. The history object is changed as well: its last, first and own signature
     * fields are set here.
     */
    public long insert(PrintHistory history) {
        Debug.d(TAG,"insert() is called");
        ContentValues cv = new ContentValues();

        // The chain is per document type: only rows with the same TYPE are searched, and ORDER BY
        // _id DESC with LIMIT 1 gives the most recent one.
        Cursor cursorSignature = myDataBase.rawQuery(" SELECT " + COLUMN_SIGNATURE + " FROM " + TABLE + " WHERE " + COLUMN_TYPE + " = ? ORDER BY _id DESC LIMIT 1", new String[]{history.getTypeDocument()});

        // Reset first so a history object reused from an earlier call carries no old value; it
        // stays empty when no row of this type exists or its signature is NULL.
        history.setLastSignature("");

        if (cursorSignature.moveToFirst()) {
            do {
                if(!cursorSignature.isNull(0)) {
                    history.setLastSignature(cursorSignature.getString(0));
                }
            } while (cursorSignature.moveToNext());
        }

        cursorSignature.close();

        // N marks the first print of a type, O every later one.
        history.setFirstSignature(history.getLastSignature().isEmpty() ? "N" : "O");

        // SIGNATURE
        String signature = RSASignatureGenerator.duplicata(activity.myContext,history);

        // The signature is made after both chain fields are set, and this same value is stored
        // below.
        history.setSignature(signature);

        cv.put(COLUMN_TYPE,history.getTypeDocument());
        cv.put(COLUMN_TYPE_PRINT,history.getTypePrint());
        cv.put(COLUMN_ID_NOTE,history.getIdNote());
        // DATE is stored as text formatted with the date format PrintHistory provides.
        cv.put(COLUMN_DATE,PrintHistory.Companion.getDateFormat().format(history.getDate()));
        cv.put(COLUMN_SERVICE_DATE,history.getServiceDate());
        cv.put(COLUMN_N_DOCUMENT,history.getNDocument());
        cv.put(COLUMN_NB_PRINT,history.getNbPrint());
        cv.put(COLUMN_N_LINES,history.getNLines());
        cv.put(COLUMN_N_LOG,history.getNLog());
        cv.put(COLUMN_COMMENT,history.getComment());
        cv.put(COLUMN_SIGNATURE,signature);
        cv.put(COLUMN_LAST_SIGNATURE,history.getLastSignature());
        cv.put(COLUMN_FIRST_SIGNATURE,history.isFirstSignature());
        cv.put(COLUMN_SOFTWARE_VERSION,history.getSoftwareVersion());

        long id = myDataBase.insert(TABLE, null, cv);

        // data_1 carries the new row id, data_2 the document number and data_3 the print count;
        // getJsonLine builds from them the line whose text is passed to addCustomOperation.
        if(id > 0) {
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("data_1",String.valueOf(id));
            hashMap.put("data_2",history.getNDocument());
            hashMap.put("data_3",String.valueOf(history.getNbPrint()));
            MyApplication.getInstance().getTracing().addCustomOperation(activity.myContext, CustomEvents.PRINT_TICKET, TracingDatabaseManager.getJsonLine(activity.myContext,CustomEvents.PRINT_TICKET,hashMap).toString());
        }

        return id;
    }

    /**
     * Duplicata table row does not correspond with PrintHistory class !
     * Thus, a specific class for cursor
     */
    public static class DuplicataCursor {

        /**
         * idLine is the row _id; idNote comes from the ID_NOTE column.
         */
        public long idLine;
        public long idNote;
        public String nDocument;
        public String date;
        public String serviceDate;
        public int nbPrint;
        public int nLine;
        public String nLog;
        public String typeDocument;
        public String signature;
        public String previousSignature;
        public String firstSignature;
        public String softwareVersion;
        public String comment;

    }

}
