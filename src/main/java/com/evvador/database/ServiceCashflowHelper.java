/*
 * Queues one row per closed service with its date, number, opening and closing times and the cash
 * fund at each end. get() turns the rows not yet sent into a JSONArray. After the server accepts a
 * row, the caller passes that entry's "id" to updateSynchronized, which marks the row as sent so
 * the next get() leaves it out.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Service;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cash fund at the opening and at the close of each closed service, kept until sent to
 * /period_cashflow.
 */
public class ServiceCashflowHelper {

    public static final String TAG = "ServiceCashflowHelper";
    private static final String TABLE = "service_cashflows";
    private static final String[] COLUMNS = {"_id", "ID_SERVICE", "SERVICE_DATE", "NUMBER", "DATE_OPEN", "DATE_CLOSE", "CASHFLOW_BEGIN", "CASHFLOW_END"};

    private final SQLiteDatabase myDataBase;

    ServiceCashflowHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * SYNCHRONIZED is not set here, so the new row relies on the column's default to count as not
     * sent. Returns the row id or -1.
     */
    public long insert(Service service) {
        ContentValues values = new ContentValues();
        values.put("ID_SERVICE", service.getId());
        values.put("SERVICE_DATE", service.getDate());
        values.put("NUMBER", service.getNumber());
        values.put("DATE_OPEN", service.getDateOpened());
        values.put("DATE_CLOSE", service.getDateClosed());
        values.put("CASHFLOW_BEGIN", service.getCashFlowBegin());
        values.put("CASHFLOW_END", service.getCashFlowEnd());
        return myDataBase.insert(TABLE, null, values);
    }

    /**
     * The rows not sent yet, oldest first; "id" is what updateSynchronized takes.
     */
    public JSONArray get() {
        JSONArray array = new JSONArray();
        // Sorted by _id, so services go out in the order they were stored.
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, "SYNCHRONIZED = 0", null, null, null, "_id");
        while (cursor.moveToNext()) {
            try {
                JSONObject json = new JSONObject();
                json.put("id", cursor.getLong(0));
                json.put("id_service", cursor.getLong(1));
                json.put("date", cursor.getString(2));
                json.put("number", cursor.getInt(3));
                json.put("timestamp_opened", cursor.getString(4));
                json.put("timestamp_closed", cursor.getString(5));
                // getDouble reads a NULL fund as 0.
                json.put("cashflow_begin", cursor.getDouble(6));
                json.put("cashflow_end", cursor.getDouble(7));
                array.put(json);
            } catch (JSONException e) {
                // When one put fails, for example JSONObject rejecting a NaN or infinite double,
                // only that row is left out. It stays unsent and is offered again next time.
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
        cursor.close();
        return array;
    }

    /**
     * Marks a single row as sent, keyed by the local _id returned in get(), not by ID_SERVICE.
     */
    public void updateSynchronized(long id) {
        ContentValues values = new ContentValues();
        values.put("SYNCHRONIZED", 1);
        myDataBase.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }
}
