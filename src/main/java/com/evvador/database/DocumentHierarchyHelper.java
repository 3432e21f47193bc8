/*
 * Stores links from source documents to target documents in one table: each row holds a source
 * type, id and number plus a target type and id, with types coded by the TYPE_HIERARCHY constants.
 * insertFromOrder replaces every link pointing at one target with links from a list of orders;
 * getOrderIdsFrom reads those orders back for a target, and getIdFromOrder follows an order
 * forward to its note.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.datas.DocumentHierarchy;
import com.evvador.utility.Debug;

import java.util.ArrayList;

/**
 * Helper linked to multi-documents for one bill.
 */
public class DocumentHierarchyHelper {

    public static String TAG = "DocumentHierarchyHelper";

    /**
     * Codes written to TYPE_FROM and TYPE_TO; the queries below compare against them, so existing
     * rows depend on these values staying the same.
     */
    public static final int TYPE_HIERARCHY_ORDER = 10;
    public static final int TYPE_HIERARCHY_NOTE = 20;
    public static final int TYPE_HIERARCHY_TICKET = 30;
    public static final int TYPE_HIERARCHY_INVOICE = 40;

    public static final String TABLE = "document_hierarchy_v2";
    private static final String COLUMN_TYPE_FROM = "TYPE_FROM";
    private static final String COLUMN_ID_DOCUMENT_FROM = "ID_DOCUMENT_FROM";
    private static final String COLUMN_TYPE_TO = "TYPE_TO";
    private static final String COLUMN_ID_DOCUMENT_TO = "ID_DOCUMENT_TO";
    private static final String COLUMN_N_DOCUMENT_FROM = "N_DOCUMENT_FROM";
    private static final String COLUMN_N_DOCUMENT_TO = "N_DOCUMENT_TO";

    private final SQLiteDatabase myDataBase;

    /**
     * Shares the main helper's database handle and creates the table at once; when it already
     * exists the CREATE fails and is only logged.
     */
    public DocumentHierarchyHelper(Context c,_MainDatabaseHelper _mainDatabaseHelper) {
        myDataBase = _mainDatabaseHelper.myDataBase;
        initialize();
    }

    private void initialize() {
        try {
            myDataBase.execSQL(" CREATE TABLE " + TABLE + " ("
                    + BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TYPE_FROM + " INTEGER, "
                    + COLUMN_ID_DOCUMENT_FROM + " INTEGER, "
                    + COLUMN_TYPE_TO + " INTEGER, "
                    + COLUMN_ID_DOCUMENT_TO + " INTEGER, "
                    + COLUMN_N_DOCUMENT_FROM + " TEXT, "
                    + COLUMN_N_DOCUMENT_TO + " TEXT)");
        } catch (SQLException latestBillError) {
            Debug.e("_MainDatabaseHelper", "SQLException",latestBillError);
        }

    }

    /**
     * Returns the orders linked to one target as id plus document number: after insertFromOrder
     * with orders 3 and 8, TYPE_HIERARCHY_INVOICE and 12, getOrderIdsFrom(40, 12) yields both.
     * There is no ORDER BY, so their order is not fixed; an empty list comes back when none match.
     */
    public ArrayList<DocumentHierarchy>getOrderIdsFrom(int type_to,long id_to) {
        ArrayList<DocumentHierarchy> ids = new ArrayList<>();

        Cursor cursor = myDataBase.query(TABLE,
                new String[]{COLUMN_ID_DOCUMENT_FROM,COLUMN_N_DOCUMENT_FROM},
                COLUMN_TYPE_FROM + " = ? AND " + COLUMN_TYPE_TO + " = ? AND " + COLUMN_ID_DOCUMENT_TO + " = ?",
                new String[]{String.valueOf(TYPE_HIERARCHY_ORDER),String.valueOf(type_to), String.valueOf(id_to)},
                null, null, null);

        if (cursor.moveToFirst()) {
            do {
                ids.add(new DocumentHierarchy(cursor.getLong(0),cursor.getString(1)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return ids;
    }

    /**
     * Get note id from order id
     * @param id_to order id
     * @return note id, or 0 if none
     */
    public long getIdFromOrder(long id_to) {

        // Stays 0 when no row matches; with several matching rows the loop overwrites it, so the
        // last row the query returns wins.
        long id_document_to = 0;

        Cursor cursor = myDataBase.query(TABLE,
                new String[]{COLUMN_ID_DOCUMENT_TO},
                COLUMN_TYPE_FROM + " = ? AND " + COLUMN_TYPE_TO + " = ? AND " + COLUMN_ID_DOCUMENT_FROM + " = ?",
                new String[]{String.valueOf(TYPE_HIERARCHY_ORDER),String.valueOf(TYPE_HIERARCHY_NOTE), String.valueOf(id_to)},
                null, null, null);

        if (cursor.moveToFirst()) {
            do {
                 id_document_to = cursor.getLong(0);
            } while (cursor.moveToNext());
        }

        cursor.close();

        return id_document_to;
    }

    /**
     * Insert data hierarchy of Orders for one Bill
     * @param ids list of order's ids
     * @param type Bill
     * @param idBill its row id
     * @return if successfully
     */
    public boolean insertFromOrder(ArrayList<DocumentHierarchy> ids,int type,long idBill) {
        Debug.d(TAG, "insertFromOrder() is called");
        Debug.d(TAG, "size = " + ids.size());

        // Remove first
        int rows = myDataBase.delete(TABLE, COLUMN_TYPE_TO + " = ? AND " + COLUMN_ID_DOCUMENT_TO + " = ?", new String[]{String.valueOf(type),String.valueOf(idBill)});
        // The delete above clears earlier links to this target, so a second call replaces the set
        // instead of adding duplicates.
        if(rows < 0) return false;

        // Rows are inserted one at a time outside a transaction: on the first failed insert it
        // returns false and rows already inserted stay. An empty list only removes the old links
        // and returns true.
        for(DocumentHierarchy documentHierarchy : ids) {
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_TYPE_FROM, TYPE_HIERARCHY_ORDER);
            cv.put(COLUMN_ID_DOCUMENT_FROM, documentHierarchy.getId()); // order id
            cv.put(COLUMN_N_DOCUMENT_FROM, documentHierarchy.getNDocument());
            cv.put(COLUMN_TYPE_TO, type);
            cv.put(COLUMN_ID_DOCUMENT_TO, idBill); // bill id
            long id = myDataBase.insert(TABLE, null, cv);

            if(id < 0) {
                return false;
            }
        }

        return true;
    }


}
