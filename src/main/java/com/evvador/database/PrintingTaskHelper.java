/*
 * Keeps print jobs in an SQLite table. The constructor takes the context and open database from
 * the shared helper and runs initialize at once. insert writes one row per PrintingTask and stores
 * the new row id back on the task. setPrinted later finds that row by the task's id, so a task
 * must go through insert before it can be marked.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.printing.DevicePrinter;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

public class PrintingTaskHelper {
    static private final String TAG = "PrinterHelper";
    private static final String TABLE = "printing_tasks_v2";
    private static final String COLUMN_ID_PRINTER = "ID_PRINTER";
    private static final String COLUMN_WHAT = "WHAT";
    private static final String COLUMN_QUANTITY = "QUANTITY";
    private static final String COLUMN_OBJECT = "OBJECT";
    /**
     * The stored column is named with the literal text COLUMN_DATE, so any query has to use this
     * constant rather than a plain DATE name.
     */
    private static final String COLUMN_DATE = "COLUMN_DATE";
    private static final String COLUMN_PRINTED = "PRINTED"; // bool
    private static final String[] COLUMNS = {BaseColumns._ID, COLUMN_ID_PRINTER, COLUMN_WHAT, COLUMN_QUANTITY, COLUMN_OBJECT, COLUMN_DATE, COLUMN_PRINTED};
    @Expose
    protected Object object;
    @Expose
    protected DevicePrinter printer;
    @Expose
    protected int quantity;
    @Expose
    protected int what;
    private final Context context;
    private final SQLiteDatabase myDataBase;

    /**
     * Constructor.
     * Try to create database if she doesn't exists
     *
     * @param helper - instance of helper
     */
    PrintingTaskHelper(_MainDatabaseHelper helper) {
        this.context = helper.myContext;
        this.myDataBase = helper.myDataBase;

        this.initialize();
    }


    /**
     * Try to create database and table if she doesn't exists
     */
    private void initialize() {
        // There is no IF NOT EXISTS, so after the first run this statement throws; the catch logs
        // it and leaves the existing table as it is.
        try {
            myDataBase.execSQL(
                    "CREATE TABLE "+TABLE+" (" +
                            BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            COLUMN_ID_PRINTER + " INTEGER, " +
                            COLUMN_WHAT + " INTEGER, " +
                            COLUMN_QUANTITY + " INTEGER, " +
                            COLUMN_OBJECT + " TEXT, " +
                            COLUMN_DATE + " TEXT, " +
                            COLUMN_PRINTED + " INTEGER DEFAULT 0" +
                    ")");
        } catch (SQLException mSQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", mSQLException);
        }
    }

    /**
     * Sets PRINTED to 1 on the row whose _id equals the task id; if the id is -1 from a failed
     * insert, no row matches and nothing changes.
     */
    public void setPrinted(PrintingTask task){
        ContentValues cv = new ContentValues();
        cv.put(COLUMN_PRINTED, 1);

        myDataBase.update(TABLE, cv, " "+BaseColumns._ID+" = ? ", new String[] {String.valueOf(task.getId())});
    }

    /**
     * Insert new task for printing in DB.
     *
     * @param printingTask - task for complete data
     * @return id of the new row in the table
     */
    public long insert(PrintingTask printingTask) {
        Debug.d(TAG, "insert() is called");

        // create instance of ContentValues for generate the request
        ContentValues cv = new ContentValues();

        cv.put(COLUMN_ID_PRINTER, printingTask.getPrinter().device.id);
        cv.put(COLUMN_WHAT, printingTask.getWhat());
        cv.put(COLUMN_QUANTITY, printingTask.getQuantity());
        // Only @Expose fields are serialized. If the object does not become a JSON object,
        // getAsJsonObject throws; the catch logs it, and the row is still inserted with OBJECT
        // left NULL.
        try {
            if(printingTask.getObject() != null) {
                Gson gson = (new GsonBuilder())
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();

                cv.put(COLUMN_OBJECT, gson.toJsonTree(printingTask.getObject()).getAsJsonObject().toString());
            }
        } catch (Exception e){
            Debug.e(TAG, "Exception "+e.getMessage());
        }
        cv.put(COLUMN_DATE, Tools.now());

        // Save data in database
        long id = myDataBase.insert(TABLE, null, cv);
        Debug.d(TAG, "id = "+id);
        // SQLiteDatabase.insert returns -1 on failure, and that value is also stored on the task
        // and returned.
        printingTask.setId(id);

        return id;
    }
}
