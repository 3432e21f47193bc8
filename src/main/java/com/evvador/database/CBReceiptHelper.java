/*
 * Stores card-payment receipts in an SQLite table, keeps its schema current and hands rows back as
 * CBReceipt objects. The constructor creates or extends the table. insert writes one receipt with
 * SYNCHRONIZED 0 and, when asked, prints the merchant and customer copies. insertAll inserts a
 * batch without printing and skips receipts already stored for the same note and UUID. The readers
 * map rows through the shared COLUMNS order, setSync marks a row as sent and reset deletes old
 * synchronized rows.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.payment.CBReceipt;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.velrelin.CreditCardPaymentManager;

import java.util.ArrayList;

public class CBReceiptHelper {

    public static final String TAG = "CBReceiptHelper";

    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;

    public static final String TABLE = "cb_receipt_v2";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DEVICE = "DEVICE";
    private static final String COLUMN_DATA_MERCHANT = "DATA_MERCHANT";
    private static final String COLUMN_DATA_CUSTOMER = "DATA_CUSTOMER";
    private static final String COLUMN_DATA_JOURNAL = "DATA_JOURNAL";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";

    private static final String COLUMN_AMOUNT = "AMOUNT";
    private static final String COLUMN_TIPS_AMOUNT = "TIPS_AMOUNT";
    /**
     * Stored in a column named ID and set by setSync; it is separate from the local _id.
     */
    private static final String COLUMN_ID_CLOUD = "ID";
    private static final String COLUMN_DOCUMENT = "DOCUMENT";
    private static final String COLUMN_UUID = "UUID";
    private static final String COLUMN_REFERENCE = "REFERENCE";

    /**
     * COLUMN_ID appears twice, at index 0 and 8, and the readers take _id from index 8. Other
     * positions: 1 ID_NOTE, 2 DEVICE, 3 DATA_CUSTOMER, 4 DATA_MERCHANT, 5 DATA_JOURNAL, 6 DATE, 7
     * SYNCHRONIZED, 9 AMOUNT, 10 DOCUMENT, 11 ID, 12 TIPS_AMOUNT, 13 UUID, 14 REFERENCE.
     * Reordering this array changes what every reader gets.
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_ID_NOTE,
            COLUMN_DEVICE,
            COLUMN_DATA_CUSTOMER,
            COLUMN_DATA_MERCHANT,
            COLUMN_DATA_JOURNAL,


            COLUMN_DATE,
            COLUMN_SYNCHRONIZED,

            COLUMN_ID,

            COLUMN_AMOUNT,
            COLUMN_DOCUMENT,

            COLUMN_ID_CLOUD,
            COLUMN_TIPS_AMOUNT,

            COLUMN_UUID,
            COLUMN_REFERENCE
    };

    CBReceiptHelper(_MainDatabaseHelper act) {
        this.activity = act;
        this.myDataBase = activity.myDataBase;

        try {
            initialize();
        } catch (SQLException e) {
            Debug.e(TABLE, "SQLException", e);
        }
    }

    private void initialize() {
        Debug.d(TAG, "initialize is called");

        try{
            // Only the first five columns are created here and the rest come from the ALTER
            // statements below, so a fresh table goes through both steps; on an existing table
            // this CREATE throws and is logged.
            String query = " CREATE TABLE "+ TABLE +" ( " +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_DEVICE + " TEXT, " +
                    COLUMN_DATA_CUSTOMER + " TEXT, " +
                    COLUMN_DATA_MERCHANT + " TEXT, " +
                    COLUMN_ID_NOTE + " INTEGER" +
                    ")";
            activity.myDataBase.execSQL(query);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        // Stops at the first column that already exists
        try{
            // The order matters: a table that already has REFERENCE gets none of the columns after
            // it.
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN " + COLUMN_REFERENCE + " TEXT DEFAULT NULL ");
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN " + COLUMN_UUID + " TEXT DEFAULT NULL ");
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN " + COLUMN_TIPS_AMOUNT + " REAL DEFAULT 0 ");
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN " + COLUMN_ID_CLOUD + " INTEGER DEFAULT 0 ");
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN " + COLUMN_DOCUMENT + " TEXT DEFAULT NULL ");
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN " + COLUMN_AMOUNT + " REAL DEFAULT 0 ");
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN " + COLUMN_DATE + " TEXT DEFAULT NULL ");
            // Rows older than this column get SYNCHRONIZED 1, so getNotSynchronized never returns
            // them, and reset keeps them while their DATE is null.
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN " + COLUMN_SYNCHRONIZED + " INTEGER DEFAULT 1 ");
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN " + COLUMN_DATA_JOURNAL + " TEXT DEFAULT NULL");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Removes synchronized receipts dated 15 days ago or earlier from the database
     */
    public void reset() {
        Debug.d(TAG, "reset() is called");

        // DATE is compared as text with the YYYY-MM-DD string from SQLite's date(), so a NULL DATE
        // never matches and the cutoff holds only for dates stored in a form that sorts like
        // YYYY-MM-DD.
        String where = COLUMN_SYNCHRONIZED + " = 1 AND " + COLUMN_DATE + " <= " + "date('now','-15 day')";
        long count = myDataBase.delete(TABLE, where, null);

        Debug.d(TAG, "affected = " + count);
    }

    /**
     * Used to receive receipt not synchronized with the cloud service
     * @return a list of receipt not synchronized
     */
    public ArrayList<CBReceipt> getNotSynchronized() {
        Debug.d(TAG, "get is called");

        ArrayList<CBReceipt> flows = new ArrayList<>();

        String where = COLUMN_SYNCHRONIZED + " = 0";

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, where, null, null, null, null);

        if(cursor.moveToFirst()) {
            do{
                // A null DATE is replaced by Tools.now() in the returned receipt only; the stored
                // row stays unchanged.
                String date = cursor.isNull(6) ?
                        Tools.now() :
                        cursor.getString(6);

                String reference = "";

                // Index 8 is the second _id column. UUID at 13 falls back to an empty string, and
                // REFERENCE at 14 falls back to reference. valueOf throws if DEVICE is null or not
                // a CBReceiptType name.
                flows.add(new CBReceipt(
                        cursor.getLong(8),
                        cursor.getFloat(9),
                        cursor.getLong(1),
                        cursor.getString(10),
                        cursor.getString(3),
                        cursor.getString(4),

                        cursor.getString(5),
                        CreditCardPaymentManager.CBReceiptType.valueOf(cursor.getString(2)),
                        date,
                        cursor.getLong(11),
                        cursor.getFloat(12),

                        cursor.isNull(13) ?
                                "" :
                                cursor.getString(13),
                        !cursor.isNull(14) ?
                                cursor.getString(14) :
                                reference
                ));

            } while(cursor.moveToNext());
        }

        cursor.close();

        return flows;
    }

    public ArrayList<CBReceipt> getAll(String date) {
        Debug.d(TAG, "getAll is called / date = " + date);

        ArrayList<CBReceipt> flows = new ArrayList<>();

        // The argument is matched with LIKE against DATE() of the stored value, its YYYY-MM-DD
        // part, so a full day matches that day and a value ending in % matches a prefix such as a
        // month. The empty limit adds no LIMIT clause, and rows come newest _id first.
        Cursor cursor = myDataBase.query(TABLE,
                COLUMNS,
                " DATE(" + COLUMN_DATE + ") like ?",
                new String[]{date},
                null,
                null,
                " _id DESC ",
                ""
        );

        Debug.d(TAG, "getCount = " + cursor.getCount());

        if(cursor.moveToFirst()) {
            do{
                // Unlike getNotSynchronized, DATE is passed on as stored and a null DOCUMENT
                // becomes an empty string.
                flows.add(new CBReceipt(
                        cursor.getLong(8),
                        cursor.getFloat(9),
                        cursor.getLong(1),
                        cursor.isNull(10) ? "" : cursor.getString(10),
                        cursor.getString(3),
                        cursor.getString(4),

                        cursor.getString(5),
                        CreditCardPaymentManager.CBReceiptType.valueOf(cursor.getString(2)),
                        cursor.getString(6),
                        cursor.getLong(11),
                        cursor.getFloat(12),

                        cursor.isNull(13) ? "" : cursor.getString(13),
                        cursor.isNull(14) ? "" : cursor.getString(14)
                ));

            } while(cursor.moveToNext());
        }

        cursor.close();

        return flows;
    }

    /**
     * Returns the note's receipts, newest first. filter below 0 keeps all of them, 1 keeps only
     * types whose name contains SUCCESS, and any other value, such as 0 or 2, yields an empty
     * list.
     */
    public ArrayList<CBReceipt> get(long idNote, int filter) {
        Debug.d(TAG, "get is called");
        Debug.d(TAG, "idNote = " + idNote);

        ArrayList<CBReceipt> flows = new ArrayList<>();

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_ID_NOTE + " = ?", new String[]{String.valueOf(idNote)}, null, null, " _id DESC ", "");

        if(cursor.moveToFirst()) {
            do{
                String reference = "";
                CBReceipt item = new CBReceipt(
                        cursor.getLong(8),
                        cursor.getFloat(9),
                        cursor.getLong(1),
                        cursor.getString(10),
                        cursor.getString(3),
                        cursor.getString(4),

                        cursor.getString(5),
                        CreditCardPaymentManager.CBReceiptType.valueOf(cursor.getString(2)),
                        cursor.getString(6),
                        cursor.getLong(11),
                        cursor.getFloat(12),

                        cursor.isNull(13) ? "" : cursor.getString(13),
                        !cursor.isNull(14) ? cursor.getString(14) : reference
                );
                if(filter < 0) {
                    flows.add(item);
                }
                else if(filter == 1 && item.getType().toString().contains("SUCCESS")) {
                    flows.add(item);
                }

            } while(cursor.moveToNext());
        }

        cursor.close();
        Debug.d(TAG, "arrayList = " + flows.size());

        return flows;
    }

    /**
     * Marks the row as sent and stores the cloud id; returns false when no row has idLine.
     */
    public boolean setSync(long idLine, long idCloud) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SYNCHRONIZED, 1);
        cv.put(COLUMN_ID_CLOUD, idCloud);

        long affectedRows = myDataBase.update(TABLE, cv, COLUMN_ID + " = ?", new String[]{String.valueOf(idLine)});

        return affectedRows > 0;
    }

    /**
     * Each receipt is inserted with active false, so nothing is printed for a batch.
     */
    public void insertAll(ArrayList<CBReceipt> flows) {
        Debug.d(TAG, "insertAll is called");

        for(CBReceipt flow : flows) {
            boolean exists = false;
            // Receipts with an id of 0 or less, or without a UUID, skip the duplicate check and are always inserted.
            if(flow.getId() > 0 && flow.getUuid() != null) {
                // A receipt counts as stored when a row has the same ID_NOTE and UUID; only _id is
                // selected because existence is all that is tested.
                Cursor c = myDataBase.query(TABLE, new String[] {COLUMN_ID}, COLUMN_ID_NOTE + " = ? AND " + COLUMN_UUID + " = ? ", new String[]{
                        String.valueOf(flow.getIdNote()),
                        flow.getUuid()
                }, null, null, null);

                exists = c.moveToFirst();
                c.close();
            }

            if(!exists)
                insert(flow, false);
            else {
                Debug.d(TAG, "exists");
            }
        }
    }

    public long insert(CBReceipt flow, boolean active) {
        Debug.d(TAG, "insert is called");

        // These run before the insert, so the analytics event and HAS_CB_RECEIPT are set even if
        // the insert fails.
        AnalyticsManager.INSTANCE.addCustomAnalytic(activity.myContext, flow.getType().toString(), "cb_receipt");

        LocalPreferenceManager.getInstance(activity.myContext).putBoolean(LocalPreferenceConstant.HAS_CB_RECEIPT, true);

        ContentValues cv = new ContentValues();
        cv.put(COLUMN_ID_NOTE, flow.getIdNote());
        cv.put(COLUMN_DOCUMENT, flow.getDocument());
        cv.put(COLUMN_DEVICE, flow.getType().toString());
        cv.put(COLUMN_DATA_CUSTOMER, flow.getDataCustomer());
        cv.put(COLUMN_DATA_MERCHANT, flow.getDataMerchant());

        cv.put(COLUMN_DATA_JOURNAL, flow.getDataJournal());

        cv.put(COLUMN_AMOUNT, flow.getAmount());
        cv.put(COLUMN_TIPS_AMOUNT, flow.getTipAmount());

        cv.put(COLUMN_DATE, flow.getDate());

        cv.put(COLUMN_REFERENCE, flow.getReference());

        cv.put(COLUMN_UUID, flow.getUuid());

        // ID keeps its default 0 until setSync.
        cv.put(COLUMN_SYNCHRONIZED, 0);

        // Returns the new row id, or -1 on failure; the print steps below run either way.
        long result = myDataBase.insert(TABLE, null, cv);

        // Each copy prints only when active is true, its text is non-empty and its preference,
        // true by default, is on. Each copy is a separate startService call. Any exception,
        // including a null text when active, is logged and swallowed, so the row and the returned
        // id are kept.
        try {
            boolean merchanReceiptEnable = LocalPreferenceManager.getInstance(activity.myContext).getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_MERCHANT, true);
            if(active && !flow.getDataMerchant().isEmpty() && merchanReceiptEnable) {
                PrintServiceManager.Companion.getInstance().startService(activity.myContext.getApplicationContext(), service -> {
                    service.launchCBReceipt(flow.getDataMerchant() );

                });
            }

            boolean clientReceiptEnable = LocalPreferenceManager.getInstance(activity.myContext).getBoolean(LocalPreferenceConstant.PRINT_CB_RECEIPT_CLIENT, true);
            if(active && !flow.getDataCustomer().isEmpty() && clientReceiptEnable) {
                PrintServiceManager.Companion.getInstance().startService(activity.myContext.getApplicationContext(), service -> {
                    service.launchCBReceipt(flow.getDataCustomer());
                });
            }
        } catch (Exception e) {
            Debug.d(TAG, "Exception " + e.getMessage());
        }

        return result;
    }
}
