/*
 * Keeps custom tracing events in one SQLite table where each inserted row also stores the
 * signature of the row with the highest _id before it, so the rows form a chain. getQuery builds
 * the single SELECT that get and getNotSynchronized read, and its column order fixes the cursor
 * indexes both use. Each row starts with synchronized = 0. getNotSynchronized hands out up to 50
 * such rows as JSON, setSynchronized marks rows as sent, and reset deletes only sent rows up to a
 * service date.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.manager.ServiceManager;
import com.evvador.utility.Debug;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.tracing.Event;
import com.nf_525.tracing._MainTracingManager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;

public class CustomTracingHelper {

    public static final String TAG = "CustomTracingHelper";

    private static final String TABLE = "custom_events_v3";
    private static final String COLUMN_DATE = "horodatage";
    private static final String COLUMN_INTERN_OPERATION = "code";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_LOG = "operateur";
    private static final String COLUMN_CODE_DEVICE = "terminal";
    private static final String COLUMN_PREVIOUS_SIGNATURE = "PREVIOUS_SIGNATURE";
    private static final String COLUMN_SIGNATURE = "signature";
    private static final String COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE";
    private static final String COLUMN_SYNCHRONIZED = "synchronized";

    /**
     * Handle supplied by the caller; every statement in this class runs on it, and it is never
     * closed here.
     */
    private final SQLiteDatabase myDataBase;

    /**
     * Writes horodatage as text in a layout SQLite's date() can parse, which the date filter in
     * getQuery relies on.
     */
    private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    CustomTracingHelper(SQLiteDatabase database) {
        myDataBase = database;
        initialize();
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS: when the table already exists it throws, and the
     * exception is only logged, so building the helper again leaves existing rows untouched.
     */
    private void initialize() {
        try {
            myDataBase.execSQL("CREATE TABLE " + TABLE + " (" +
                    BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_INTERN_OPERATION + " INTEGER, " +
                    COLUMN_DESCRIPTION + " TEXT, " +
                    COLUMN_LOG + " TEXT, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_SERVICE_DATE + " TEXT, " +
                    COLUMN_CODE_DEVICE + " TEXT, " +
                    COLUMN_SYNCHRONIZED + " INTEGER, " +
                    COLUMN_SIGNATURE + " TEXT, " +
                    COLUMN_PREVIOUS_SIGNATURE + " TEXT, " +
                    COLUMN_FIRST_SIGNATURE + " TEXT)");
        } catch (SQLException latestTableError) {
            Debug.e("_MainDatabaseHelper", "SQLException",latestTableError);
        }

    }

    /**
     * Cursor indexes produced here: 0 _id, 1 description, 2 horodatage, 3 operateur, 4 terminal, 5
     * hour of horodatage, 6 code, 7 SERVICE_DATE, 8 synchronized, 9 signature, 10
     * PREVIOUS_SIGNATURE, 11 FIRST_SIGNATURE; reordering the list means changing every read. WHERE
     * 1 is always true, so each filter below can simply append AND.
     */
    private String getQuery(String dateFilter,boolean onlyNotSynchronized, int[] limitParams,List<Integer> codes,boolean orderDesc) {
        String query = " SELECT _id, " + COLUMN_DESCRIPTION + ", " +
                COLUMN_DATE + ", " +
                COLUMN_LOG + ", " +
                COLUMN_CODE_DEVICE + ", " +
                " strftime('%H', " + COLUMN_DATE + "), " +
                COLUMN_INTERN_OPERATION + ", " +
                COLUMN_SERVICE_DATE + ", " +
                COLUMN_SYNCHRONIZED + ", " +
                COLUMN_SIGNATURE + ", " +
                COLUMN_PREVIOUS_SIGNATURE + ", " +
                COLUMN_FIRST_SIGNATURE +
                " FROM " + TABLE +
                " WHERE 1 ";

        // Null or empty codes adds no filter; codes [3, 7] give code IN (3,7), a single code 5
        // gives code = 5.
        if(codes != null && codes.size() > 0) {
            if(codes.size() > 1) {
                query += " AND " + COLUMN_INTERN_OPERATION + " IN (";
                Iterator<Integer> it = codes.iterator();
                while(it.hasNext()) {
                    query += it.next();
                    if(it.hasNext()) query += ",";
                }
                query += ")";
            } else {
                query += " AND " + COLUMN_INTERN_OPERATION + " = " + codes.get(0);
            }
        }

        // A date filter takes precedence over onlyNotSynchronized; date(horodatage) keeps only the
        // day, so every row of that day matches whatever its time.
        if(dateFilter != null) {
            // quotes are doubled so the date stays a single SQL literal
            String safeDate = dateFilter.replace("'", "''");
            if(orderDesc) {
                query += " AND " + "date(" + COLUMN_DATE + ") = date('" + safeDate + "') ORDER BY " + BaseColumns._ID + " DESC";
            } else {
                query += " AND " + "date(" + COLUMN_DATE + ") = date('" + safeDate + "') ORDER BY " + BaseColumns._ID + " ASC";
            }
        } else if(onlyNotSynchronized) {
            query += " AND " + COLUMN_SYNCHRONIZED + " = 0 ORDER BY " + BaseColumns._ID + " ASC"; // not synchronized
        }

        // SQLite reads LIMIT a , b as offset a, count b: {0, 50} returns the first 50 rows, {50,
        // 50} the next 50.
        if(limitParams != null && limitParams.length > 0) {
            query += " LIMIT " + limitParams[0] + " , " + limitParams[1];
        }

        return query;
    }

    /**
     * With selectedDate set it returns that day's events newest first, since orderDesc is always
     * true here; with a null date it returns all rows, sent or not, with no ORDER BY. An empty
     * list comes back when nothing matches.
     */
    public ArrayList<Event> get(String selectedDate, int[] limitParams,List<Integer> codes) {
        ArrayList<Event> list = new ArrayList<>();

        Cursor cursor = myDataBase.rawQuery(getQuery(selectedDate,false, limitParams,codes,true), null);
        if (cursor.moveToFirst()) {
            Event item;
            do {
                Debug.d("CustomTracingHelper",cursor.getString(3));
                item = new Event(
                        cursor.getInt(0), // _id
                        cursor.getInt(6), // code
                        cursor.getInt(6), // code
                        cursor.getString(1), // description
                        cursor.getString(7), // service date
                        _MainTracingManager.getDate(cursor.getString(2)), // horodatage
                        cursor.getString(3), // operateur
                        cursor.getString(4), // terminal
                        cursor.getString(9) // signature
                );
                // Only a stored 1 counts as synced; any other value reads as not synced.
                item.setSync(cursor.getInt(8) == 1);
                item.setPreviousSignature(cursor.getString(10));
                item.setHasReportSignature(cursor.getString(11));
                list.add(item);
            } while (cursor.moveToNext());
        }
        cursor.close();

        return list;
    }

    /**
     * ids is placed straight into the IN list, so it must be comma-separated row ids, e.g.
     * "4,9,12" marks those three rows as sent.
     */
    public void setSynchronized(String ids) {
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_SYNCHRONIZED, 1);

        myDataBase.update(TABLE,cv, BaseColumns._ID + " IN (" + ids + ")", null);
    }

    /**
     * Returns the 50 oldest unsent rows in _id order. Nothing here marks them sent, so every call
     * returns the same rows until setSynchronized is called with their ids; after that the next 50
     * follow.
     */
    public JSONArray getNotSynchronized() {
        JSONArray array = new JSONArray();
        Cursor cursor = myDataBase.rawQuery(getQuery(null,true, new int[]{0,50},null,false), null);
        if (cursor.moveToFirst()) {
            Event item;
            do {
                item = new Event(
                        cursor.getInt(0), // _id
                        cursor.getInt(6), // code
                        cursor.getInt(6), // code
                        cursor.getString(1), // description
                        cursor.getString(7), // service date
                        _MainTracingManager.getDate(cursor.getString(2)), // horodatage
                        cursor.getString(3), // operateur
                        cursor.getString(4), // terminal
                        cursor.getString(9) // signature
                );
                item.setPreviousSignature(cursor.getString(10));
                item.setHasReportSignature(cursor.getString(11));

                array.put(item.writeJSON());
            } while (cursor.moveToNext());
        }
        cursor.close();

        return array;
    }

    /**
     * Deletes sent rows whose SERVICE_DATE is on or before the given day; unsent rows stay
     * whatever their age. The comparison is on text, which orders yyyy-MM-dd values by day. If
     * date() cannot parse the argument it yields NULL and nothing is deleted.
     */
    public void reset(String date) {
        Debug.e(TAG, "reset() is called");

        int affected = myDataBase.delete(TABLE, COLUMN_SERVICE_DATE + " <= date(?) AND " + COLUMN_SYNCHRONIZED + " = 1 ", new String[]{String.valueOf(date)});

        Debug.e(TAG, "affected = " + affected);
    }

    /**
     * Links the event to the chain, signs it and stores it, returning the new row id or -1 when
     * SQLiteDatabase.insert fails. The previous signature must be read before the insert, or the
     * query would find the new row itself.
     */
    public long insert(Context context,Event eCustom) {
        ContentValues cv = new ContentValues();

        String lastSignature = "";

        // At most one row, the highest _id; a NULL signature there leaves lastSignature empty, the
        // same as an empty table.
        Cursor cursorSignature = myDataBase.rawQuery(" SELECT " + COLUMN_SIGNATURE + " FROM " + TABLE + " ORDER BY _id DESC LIMIT 1", null);
        if (cursorSignature.moveToFirst()) {
            do {
                if(!cursorSignature.isNull(0)) {
                    lastSignature = cursorSignature.getString(0);
                }
            } while (cursorSignature.moveToNext());
        }
        cursorSignature.close();

        eCustom.setPreviousSignature(lastSignature);

        // An empty previous signature marks the start of the chain with N; any other value gives
        // O.
        eCustom.setHasReportSignature(lastSignature.isEmpty() ? "N" : "O");


        // Computed after both setters above, so the event passed in already carries its previous
        // signature and flag, and before the copy into cv, so the stored signature is the one just
        // made.
        String signature = RSASignatureGenerator.jet(context,eCustom);
        eCustom.setSignature(signature);



        cv.put(COLUMN_INTERN_OPERATION, eCustom.getCode());
        cv.put(COLUMN_DESCRIPTION, eCustom.getDescription());
        cv.put(COLUMN_DATE, dateTimeFormat.format(eCustom.getHorodatage()));
        // SERVICE_DATE comes from the current service when one exists, otherwise from the day of
        // horodatage.
        if(ServiceManager.getInstance().getCurrent() != null) {
            cv.put(COLUMN_SERVICE_DATE,ServiceManager.getInstance().getCurrent().getDate());
        } else {
            cv.put(COLUMN_SERVICE_DATE,dateFormat.format(eCustom.getHorodatage()));
        }
        cv.put(COLUMN_LOG, eCustom.getOperateur());
        cv.put(COLUMN_CODE_DEVICE, eCustom.getTerminal());
        // Every new row starts unsent, so getNotSynchronized will pick it up.
        cv.put(COLUMN_SYNCHRONIZED, 0);
        cv.put(COLUMN_PREVIOUS_SIGNATURE, eCustom.getPreviousSignature());
        cv.put(COLUMN_SIGNATURE, eCustom.getSignature());
        cv.put(COLUMN_FIRST_SIGNATURE, eCustom.hasReportSignature());

        long id = myDataBase.insert(TABLE, null, cv);
        Debug.d(TAG,"insert = "+id);
        return id;
    }


}
