/*
 * Tracks order intents per service in order_intent_v4, with a status code stored in HANDLED.
 * insert adds a row as STATUS_PENDING with no DATA. updateHandled later sets the status, and
 * optionally the order JSON, on rows matched by intent id. get turns the DATA of rows whose status
 * is above pending into Order objects, newest first. The constructor creates the table the first
 * time; afterwards the attempt only logs.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Order;
import com.evvador.datas.OrderIntent;
import com.evvador.datas.Service;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONException;

public class OrderIntentHelper {

    public static final String TAG = "OrderIntentHelper";

    /**
     * Only codes greater than STATUS_PENDING are returned by get, so STATUS_FLAGGED and
     * STATUS_HANDLED rows are listed while pending and error rows are not.
     */
    public static int STATUS_ERROR = -1;
    public static int STATUS_PENDING = 0;
    public static int STATUS_FLAGGED = 1;
    public static int STATUS_HANDLED = 2;

    private static final String TABLE = "order_intent_v4";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_ORDER = "ID_ORDER";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_HANDLED = "HANDLED";
    private static final String COLUMN_ID_SERVICE = "ID_SERVICE";
    private static final String COLUMN_DATA = "DATA";
    private static final String COLUMN_ID_INTENT = "ID_INTENT";
    private static final String COLUMN_N_LOCATION = "N_LOCATION";

    /**
     * ID_INTENT and N_LOCATION are left out of the columns read, so index 5 is DATA, which is what
     * get parses.
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_ID_ORDER,
            COLUMN_DATE,
            COLUMN_HANDLED,
            COLUMN_ID_SERVICE,
            COLUMN_DATA
    };

    private final SQLiteDatabase myDataBase;

    OrderIntentHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
        initialize();
    }

    private void initialize() {
        //Create table with last known version
        try {
            // When the table already exists, SQLException is caught and logged, and the existing
            // table is kept as is.
            myDataBase.execSQL( "CREATE TABLE " + TABLE + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
                    + ", " + COLUMN_ID_ORDER + " INTEGER"
                    + ", " + COLUMN_ID_SERVICE + " INTEGER"
                    + ", " + COLUMN_DATE + " TEXT"
                    + ", " + COLUMN_DATA + " TEXT"
                    + ", " + COLUMN_HANDLED + " INTEGER"
                    + ", " + COLUMN_ID_INTENT + " INTEGER"
                    + ", " + COLUMN_N_LOCATION + " INTEGER"
                    + ")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Rows are matched on ID_INTENT, not on _id, so every row sharing that intent id is updated,
     * and none if there is no match. A null dataObject leaves DATA unchanged and only changes the
     * status.
     */
    public void updateHandled(long idIntent, int handled, String dataObject) {
        Debug.d(TAG, "updateHandled() is called / dataObject = " + dataObject);

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_HANDLED, handled);
        if (dataObject != null) {
            contentValues.put(COLUMN_DATA, dataObject);
        }
        myDataBase.update(TABLE, contentValues, COLUMN_ID_INTENT + " = " + idIntent, null);
    }

    public ArrayList<Order> get(long idService) {
        ArrayList<Order> orders = new ArrayList<>();

        // Example: rows with HANDLED 1 and 2 are selected, while 0 and -1 are not. Sorting by _id
        // DESC puts the most recently inserted intents first.
        Cursor cursor = myDataBase.query(TABLE
                , COLUMNS
                , COLUMN_ID_SERVICE + " = " + idService + " AND " + COLUMN_HANDLED + " > " + OrderIntentHelper.STATUS_PENDING
                , null
                , null
                , null
                , COLUMN_ID + " DESC");

        if (cursor.moveToFirst()) {
            do {
                // Rows with NULL or empty DATA are skipped; these include rows flagged without
                // data. A row whose JSON cannot be parsed is logged and skipped, and the loop
                // carries on with the rest.
                if (!cursor.isNull(5) && !cursor.getString(5).isEmpty()) {
                    try {
                        Order order = new Order(cursor.getString(5));
                        orders.add(order);
                    } catch (JSONException e) {
                        Debug.e(TAG, "JSONException " + e.getMessage());
                    }
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        return  orders;
    }

    public long insert(OrderIntent orderIntent, Service service) {
        ContentValues contentValues = new ContentValues();

        // DATA is not set here, so it stays NULL until updateHandled supplies it, and get skips
        // the row until then.
        contentValues.put(COLUMN_ID_INTENT,  orderIntent.getId());
        contentValues.put(COLUMN_ID_ORDER,  orderIntent.getIdOrder());
        contentValues.put(COLUMN_N_LOCATION,  orderIntent.getNLocation());
        contentValues.put(COLUMN_ID_SERVICE,  service.getId());
        contentValues.put(COLUMN_HANDLED,  OrderIntentHelper.STATUS_PENDING);

        contentValues.put(COLUMN_DATE, Tools.now());

        // SQLiteDatabase.insert returns -1 on failure, which is logged and handed back to the
        // caller unchanged.
        long idInserted = myDataBase.insert(TABLE, null, contentValues);

        if (idInserted < 0) {
            Debug.e(TAG, "insert : an error occurred");

        } else {
            Debug.d(TAG, "insert = " + idInserted);
        }

        return idInserted;
    }

}
