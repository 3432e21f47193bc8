/*
 * Appends signed lines to the journal table nf525_events and reads them back as Event objects.
 * connect must run before insert or get, since both use the database it opens, and close releases
 * it. insert chains each new line to the newest stored row by reading that row's id and signature,
 * and only then signs and writes it. get rebuilds Events for one day and a set of codes. The
 * static getJsonLine builds the JSON text that goes into a line's description.
 */
package com.nf_525.tracing;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.utility.Debug;
import com.nf_525.NF525_Constants;
import com.nf_525.encryption.RSASignatureGenerator;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

/**
 * The fiscal journal (JET): one SQLite file per account, copied from the asset tracing.sqlite.
 * Each line is signed over its data and the signature of the line before it.
 */
public class TracingDatabaseManager {

    private static final String TAG = "TracingDatabaseManager";

    /**
     * Column names are the stored schema; renaming one breaks reads of existing files.
     */
    private static final String TABLE = "nf525_events";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_CODE = "code";
    private static final String COLUMN_DESCRIPTION = "description";
    private static final String COLUMN_LOG = "operateur";
    private static final String COLUMN_DATE = "horodatage";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_CODE_DEVICE = "terminal";
    private static final String COLUMN_SIGNATURE = "signature";
    private static final String COLUMN_PREVIOUS_SIGNATURE = "PREVIOUS_SIGNATURE";
    private static final String COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE";
    private static final String COLUMN_SYNCHRONIZED = "synchronized";

    /**
     * get reads the cursor by index 0 to 10, so this order must match those indexes.
     */
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_CODE, COLUMN_DESCRIPTION, COLUMN_SERVICE_DATE,
            COLUMN_DATE, COLUMN_LOG, COLUMN_CODE_DEVICE, COLUMN_SIGNATURE, COLUMN_PREVIOUS_SIGNATURE,
            COLUMN_FIRST_SIGNATURE, COLUMN_SYNCHRONIZED};

    /**
     * Stored timestamps take the form yyyy-MM-dd HH:mm:ss with US digits, a form SQLite's date()
     * can parse, which the day filter in get depends on.
     */
    private final DateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);

    /**
     * Path of the SQLite file, opened as is by connect.
     */
    private final String file;
    /**
     * Null until connect runs.
     */
    private SQLiteDatabase database;

    public TracingDatabaseManager(String file) {
        this.file = file;
    }

    public void connect() {
        // Without the CREATE_IF_NECESSARY flag the file must already exist, or the open throws.
        database = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READWRITE);
    }

    public void close() {
        // A close before connect does nothing.
        if (database != null) {
            database.close();
        }
    }

    /**
     * The line gets the next row id as its audit id, the previous line's signature ("N" when
     * there is none, else "O") and its own signature, then is written.
     */
    public long insert(Context ctx, Event event) {
        // Values for an empty table: the first line gets id 1 and no previous signature.
        long id = 1;
        String lastSignature = "";
        // The newest row by _id, not by timestamp, is the one the new line chains to.
        Cursor cursor = database.rawQuery("SELECT " + COLUMN_ID + ", " + COLUMN_SIGNATURE + " FROM " + TABLE + " ORDER BY " + COLUMN_ID + " DESC LIMIT 1", null);
        if (cursor.moveToFirst()) {
            // For example, a newest row with id 41 gives the new line id 42.
            id = cursor.getLong(0) + 1;
            // A NULL signature leaves lastSignature empty, so the line is flagged like a first
            // line.
            if (!cursor.isNull(1)) lastSignature = cursor.getString(1);
        }
        cursor.close();

        // The caller's id is replaced by the next id; the signature starts null and is computed
        // below.
        Event line = new Event(id, event.getCode(), event.getOperation(), event.getDescription(), event.getPeriodDate(),
                event.getHorodatage(), event.getOperateur(), event.getTerminal(), null);
        // jet receives the line only after the previous signature and the flag are set.
        line.setPreviousSignature(lastSignature);
        line.setHasReportSignature(lastSignature.isEmpty() ? NF525_Constants.Companion.getREPORT_SIGNATURE_NO() : NF525_Constants.Companion.getREPORT_SIGNATURE_YES());
        line.setSignature(RSASignatureGenerator.jet(ctx, line));

        ContentValues cv = new ContentValues();
        // Writing the id explicitly keeps the stored _id equal to the id the line carried when it
        // was signed.
        cv.put(COLUMN_ID, id);
        cv.put(COLUMN_CODE, line.getCode());
        cv.put(COLUMN_DESCRIPTION, line.getDescription());
        cv.put(COLUMN_SERVICE_DATE, line.getPeriodDate());
        cv.put(COLUMN_DATE, dateTimeFormat.format(line.getHorodatage()));
        cv.put(COLUMN_LOG, line.getOperateur());
        cv.put(COLUMN_CODE_DEVICE, line.getTerminal());
        cv.put(COLUMN_SIGNATURE, line.getSignature());
        cv.put(COLUMN_PREVIOUS_SIGNATURE, line.getPreviousSignature());
        // FIRST_SIGNATURE stores the N/O flag set above.
        cv.put(COLUMN_FIRST_SIGNATURE, line.hasReportSignature());
        // New lines start unsynchronized; get reads only 1 as synced.
        cv.put(COLUMN_SYNCHRONIZED, 0);
        // SQLiteDatabase.insert returns -1 when the write fails, and that is what the caller gets.
        long rowId = database.insert(TABLE, null, cv);
        Debug.d(TAG, "insert = " + rowId);
        return rowId;
    }

    /**
     * The lines of one day (all days when date is null) whose code is one of types (all codes
     * when types is null or empty), oldest first.
     */
    public ArrayList<Event> get(String date, int[] types) {
        // "1" is always true, so each filter can be appended with AND, and with no filter every
        // row matches.
        StringBuilder selection = new StringBuilder("1");
        ArrayList<String> args = new ArrayList<>();
        if (date != null) {
            // date() on both sides compares only the day, so any time of that day matches.
            selection.append(" AND date(" + COLUMN_DATE + ") = date(?)");
            args.add(date);
        }
        if (types != null && types.length > 0) {
            selection.append(" AND " + COLUMN_CODE + " IN (");
            // One placeholder per code: types {1, 5} gives "code IN (?,?)" with the args "1" and
            // "5".
            for (int i = 0; i < types.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
                args.add(String.valueOf(types[i]));
            }
            selection.append(")");
        }

        ArrayList<Event> list = new ArrayList<>();
        // Ordered by _id, which is insertion order.
        Cursor cursor = database.query(TABLE, COLUMNS, selection.toString(), args.toArray(new String[0]), null, null, COLUMN_ID);
        while (cursor.moveToNext()) {
            // Column 1 is passed as both code and operation, since the table stores no separate
            // operation.
            Event event = new Event(cursor.getLong(0), cursor.getInt(1), cursor.getInt(1), cursor.getString(2),
                    cursor.getString(3), _MainTracingManager.getDate(cursor.getString(4)), cursor.getString(5),
                    cursor.getString(6), cursor.getString(7));
            event.setPreviousSignature(cursor.getString(8));
            event.setHasReportSignature(cursor.getString(9));
            // Any value other than 1 reads as not synced.
            event.setSync(cursor.getInt(10) == 1);
            list.add(event);
        }
        cursor.close();
        return list;
    }

    /**
     * Both public overloads pass the event's code and title resource to the private builder.
     */
    public static JSONObject getJsonLine(Context ctx, NF525_Events event, Map<String, String> datas) {
        return getJsonLine(ctx, event.getCode(), event.getTitle(), datas);
    }

    public static JSONObject getJsonLine(Context ctx, CustomEvents event, Map<String, String> datas) {
        return getJsonLine(ctx, event.getCode(), event.getTitle(), datas);
    }

    /**
     * {"code": 100, "title": "...", "datas": {"data_1": "...", ...}}: the description of a
     * journal line, which the archive and the journal screens read back.
     */
    private static JSONObject getJsonLine(Context ctx, int code, int title, Map<String, String> datas) {
        JSONObject line = new JSONObject();
        try {
            line.put("code", code);
            // title is a string resource id, resolved to text through the context.
            line.put("title", ctx.getString(title));
            line.put("datas", new JSONObject(datas));
        } catch (JSONException e) {
            // On failure, the object is returned with whatever fields were put before the error.
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        return line;
    }
}
