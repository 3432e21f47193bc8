/*
 * Stores a history of kitchen print jobs. Each row keeps the printer, the printer name, the note
 * id, the date and the Prepare job serialized as JSON by Gson limited to @Expose fields.
 * Construction creates the table if needed and then deletes rows older than two days, so the
 * history is trimmed each time a helper is built. Reads rebuild Prepare from that JSON with the
 * same Gson setup and wrap it in KitchenHistory, either by row id or as the newest rows of one
 * note.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.KitchenHistory;
import com.evvador.printing.model.Prepare;
import com.evvador.utility.Debug;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.util.ArrayList;

public class KitchenTracingHelper {

    private static final String TAG = "KitchenTracingHelper";

    public static final String TABLE = "kitchen_history_v5";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_BYTES = "BYTES";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_PRINTER = "PRINTER";
    private static final String COLUMN_PRINTER_NAME = "PRINTER_NAME";
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_PRINTER, COLUMN_ID_NOTE, COLUMN_BYTES, COLUMN_DATE, COLUMN_PRINTER_NAME};

    private final SQLiteDatabase myDataBase;
    private final _MainDatabaseHelper activity;

    KitchenTracingHelper(_MainDatabaseHelper _mainDatabaseHelper){
        myDataBase = _mainDatabaseHelper.myDataBase;
        activity = _mainDatabaseHelper;

        initialize();
    }

    /**
     * CREATE TABLE fails silently once the table exists; clear() runs afterwards either way.
     */
    private void initialize() {
        Debug.d(TAG, "initialize() is called");
        try
        {
            activity.myDataBase.execSQL(" CREATE TABLE "+TABLE+" ( " +
                    COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COLUMN_PRINTER+" TEXT, "+
                    COLUMN_PRINTER_NAME+" TEXT, "+
                    COLUMN_ID_NOTE+" INTEGER, "+
                    COLUMN_BYTES+" TEXT, "+
                    COLUMN_DATE+" TEXT)");
        } catch (SQLException e) {}

        clear();
    }

    // Drops history entries older than two days
    private void clear() {
        // date() parses the stored DATE text, and 'now' is UTC in SQLite. For example, rows dated
        // three days back are removed while yesterday's stay. A DATE that date() cannot parse
        // gives NULL, so the comparison is not true and the row is kept.
        Debug.d(TAG, "clear() is called");
        myDataBase.delete(TABLE, " date("+COLUMN_DATE+") < date('now','-2 day') ", null);
    }

    public KitchenHistory getByID(long id) {
        Debug.d(TAG, "getByID() is called / idNote = "+id);

        KitchenHistory kitchenHistory = null;
        // The id is a long concatenated into the clause, so only digits reach the SQL. Column 3 is
        // BYTES, the JSON, 4 is DATE and 5 is PRINTER_NAME. The result is null when no row
        // matches.
        Cursor cursor = myDataBase.query(TABLE, KitchenTracingHelper.COLUMNS, COLUMN_ID+" = "+id, null, null, null, COLUMN_DATE+" DESC");
        if(cursor.moveToFirst()) {
            Prepare prepare = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(cursor.getString(3), Prepare.class);
            kitchenHistory = new KitchenHistory(cursor.getLong(0), cursor.getString(1), cursor.getString(5), prepare, cursor.getString(4));
        }
        cursor.close();

        return kitchenHistory;
    }

    public ArrayList<KitchenHistory> getByIDNote(long idNote, int limit) {
        Debug.d(TAG, "getByIDNote() is called / idNote = "+idNote);
        // A limit of zero or less becomes null, which means no LIMIT. For example, limit 3 returns
        // at most the three rows with the greatest DATE text for that note.
        String strLimit = (limit > 0 ? String.valueOf(limit) : null);
        ArrayList<KitchenHistory> array = new ArrayList<>();

        Cursor cursor = myDataBase.query(TABLE, KitchenTracingHelper.COLUMNS, COLUMN_ID_NOTE+" = "+idNote, null, null, null, COLUMN_DATE+" DESC", strLimit);
        if(cursor.moveToFirst()) {
            do {
                Prepare prepare = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().fromJson(cursor.getString(3), Prepare.class);

                array.add(new KitchenHistory(cursor.getLong(0), cursor.getString(1), cursor.getString(5), prepare, cursor.getString(4)));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return array;
    }

    public long insert(KitchenHistory kitchenHistory) {
        Debug.d(TAG, "insert() is called");
        long i = 0;

        if(kitchenHistory.getPrepare().getTicket() != null) {

                ContentValues values = new ContentValues();
                JsonObject jsonObject = new GsonBuilder()
                        .excludeFieldsWithoutExposeAnnotation()
                        .create().toJsonTree(kitchenHistory.getPrepare()).getAsJsonObject();
                values.put(COLUMN_PRINTER, kitchenHistory.getPrinter());
                values.put(COLUMN_PRINTER_NAME, kitchenHistory.getPrinterName());
                values.put(COLUMN_BYTES, jsonObject.toString());
                values.put(COLUMN_ID_NOTE, kitchenHistory.getPrepare().getTicket().idNote);
                values.put(COLUMN_DATE, kitchenHistory.getDate());
                i = myDataBase.insert(TABLE, null, values);

        }

        return i;
    }
}
