/*
 * Stores the product barcodes received from the server and looks them up by product or by scanned
 * reference. Each server object is written through JsonTable as one row, with the product id and
 * reference copied into their own columns for filtering, and the whole object kept as text. All
 * reads share one private query that parses that text back into ProductBarcode objects.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.ProductBarcode;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Product barcodes (GET /barcodes, and a product's "barcode_variations"); each row keeps the
 * server's object, read back with new ProductBarcode(JSONObject).
 */
public class BarCodeHelper {

    public static final String TAG = "BarCodeHelper";
    private static final String TABLE = "barcodes";
    private static final String COLUMN_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_REFERENCE = "REFERENCE";
    private static final String COLUMN_JSON = "JSON";

    private final SQLiteDatabase myDataBase;

    BarCodeHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * Only appends rows and clears nothing first, so a full refresh calls remove() before this,
     * and a product's variations call remove(idProduct) first; otherwise rows are duplicated.
     */
    public void insertAll(JSONArray list) {
        JsonTable.insert(myDataBase, TABLE, list, barcode -> {
            ContentValues values = new ContentValues();
            values.put("ID", barcode.optLong("id"));
            // A missing "id" is stored as 0 by optLong, but a missing "id_product" or "reference"
            // throws, and JsonTable skips that whole object.
            values.put(COLUMN_ID_PRODUCT, barcode.getLong("id_product"));
            values.put(COLUMN_REFERENCE, barcode.getString("reference"));
            values.put(COLUMN_JSON, barcode.toString());
            return values;
        });
    }

    public void remove() {
        myDataBase.delete(TABLE, null, null);
    }

    public void remove(long idProduct) {
        myDataBase.delete(TABLE, COLUMN_ID_PRODUCT + " = ?", new String[]{String.valueOf(idProduct)});
    }

    /**
     * Rows come back in _id order, which is insertion order; a row whose JSON fails to parse is
     * logged and left out.
     */
    private ArrayList<ProductBarcode> get(String selection, String[] args) {
        ArrayList<ProductBarcode> list = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, new String[]{COLUMN_JSON}, selection, args, null, null, "_id");
        while (cursor.moveToNext()) {
            try {
                list.add(new ProductBarcode(new JSONObject(cursor.getString(0))));
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
        cursor.close();
        return list;
    }

    public ArrayList<ProductBarcode> get(long idProduct) {
        return get(COLUMN_ID_PRODUCT + " = ?", new String[]{String.valueOf(idProduct)});
    }

    /**
     * The barcode read by a scanner, or null when no product has it.
     */
    public ProductBarcode getProduct(String reference) {
        // When several rows share a reference, the one inserted first is returned.
        ArrayList<ProductBarcode> list = get(COLUMN_REFERENCE + " = ?", new String[]{reference});
        return list.isEmpty() ? null : list.get(0);
    }
}
