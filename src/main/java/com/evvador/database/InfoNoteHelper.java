/*
 * Stores information notes and their links to sale methods in two SQLite tables on the database
 * handle taken from _MainDatabaseHelper, creating both tables when the helper is built.
 * insert(JSONArray) first empties both tables through remove() on the application database's
 * helper. It then writes one row per note and one link row per entry of that note's "sale_methods"
 * array. get() reads the notes with their link lists, fetched per note by getSmIn, while getInBySm
 * joins the two tables to list unarchived notes for one sale method, with the link's compulsory
 * flag set as required.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.InfoNote;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.SaleMethodInfoNote;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoNoteHelper {

    public static String TAG = "InfoNoteHelper";

    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_IS_NUMERIC = "IS_NUMERIC";
    private static final String COLUMN_IS_AVERAGE = "IS_AVERAGE";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";
    public static final String INFOS_NOTES = "infos_notes";

    /**
     * The link table has its own local key; the note side is matched through ID_INFO_NOTE, not
     * through this column.
     */
    private static final String COLUMN_SM_ID = "_id";
    private static final String COLUMN_SM_ID_INFO_NOTE = "ID_INFO_NOTE";
    private static final String COLUMN_SM_ID_SALE_METHOD = "ID_SALE_METHOD";
    public static final String COLUMN_SM_IS_COMPULSORY = "IS_COMPULSORY";
    public static final String INFOS_NOTES_SALE_METHODS = "infos_notes_sale_methods";
    /**
     * Shared handle taken from _MainDatabaseHelper; nothing in this class opens or closes it.
     */
    private final SQLiteDatabase myDataBase;


    public InfoNoteHelper(Context context, _MainDatabaseHelper databaseHelper) {
        this.myDataBase = databaseHelper.myDataBase;
        initialize();
    }

    /**
     * Plain CREATE TABLE without IF NOT EXISTS, so once a table exists its statement throws
     * SQLException, which is logged and ignored; that is what lets the constructor call this on
     * every start. In infos_notes, _id is a local autoincrement key, while ID holds the value
     * insert takes from InfoNote.getId(), and that is the value the link table and the lookups
     * refer to.
     */
    private void initialize() {
        try {
            myDataBase.execSQL("CREATE TABLE "+INFOS_NOTES+" (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ID INTEGER, " +
                "NAME TEXT, " +
                "IS_NUMERIC INTEGER, " +
                "IS_AVERAGE INTEGER, " +
                "ARCHIVE INTEGER)");
        } catch (SQLException e) { Debug.e("_MainDatabaseHelper", "SQLException", e); }

        try {
            myDataBase.execSQL("CREATE TABLE "+INFOS_NOTES_SALE_METHODS+" " +
                "(_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "ID_INFO_NOTE INTEGER, " +
                "ID_SALE_METHOD INTEGER, " +
                "IS_COMPULSORY INTEGER)");
        } catch (SQLException e) { Debug.e("_MainDatabaseHelper", "SQLException", e); }
    }

    /**
     * Loads the sale-method links of one note by matching ID_INFO_NOTE against the note's ID
     * value. Each link becomes a SaleMethodInfoNote whose SaleMethod carries only the id, with
     * null as the second argument. Its compulsory flag is true only for a stored 1. A note with no
     * links yields an empty list, not null.
     */
    private ArrayList<SaleMethodInfoNote> getSmIn(long id) {
        ArrayList<SaleMethodInfoNote> array = new ArrayList<>();

        Cursor cursor;
        String[] your_array = {String.valueOf(id)};
        String[] columns = new String[]{
                COLUMN_SM_ID_SALE_METHOD,
                COLUMN_SM_IS_COMPULSORY,
        };

        // Construct SQL query
        cursor = myDataBase.query(
                INFOS_NOTES_SALE_METHODS, // Table name
                columns,             // An array returned for each row
                COLUMN_SM_ID_INFO_NOTE + " = ?", // The WHERE clause
                your_array,   // The values for the WHERE clause
                null,           // Don't group the rows
                null,            // Don't filter by row groups
                null            // The sort order
        );
        // moveToFirst returns false on an empty result, so the do-while body never runs for zero
        // rows.
        if(cursor.moveToFirst()){
            do{
                array.add(new SaleMethodInfoNote(
                        true,
                        new SaleMethod(cursor.getLong(0), null),
                        cursor.getInt(1) == 1
                ));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return array;
    }

    /**
     * Returns notes sorted by NAME, each with its links from getSmIn. insert only writes 0 or 1
     * into ARCHIVE, so the ARCHIVE < 2 filter admits both archived and active notes, unlike
     * getInBySm. One extra query runs per note row.
     */
    public List<InfoNote> get(int idSaleMethod) {
        List<InfoNote> array = new ArrayList<>();

        Cursor cursor;
        String[] columns = new String[]{
                COLUMN_ID,
                COLUMN_NAME,
                COLUMN_IS_NUMERIC,
                COLUMN_IS_AVERAGE,
                COLUMN_ARCHIVE
        };

        // Construct SQL query
        cursor = myDataBase.query(
                INFOS_NOTES, // Table name
                columns,             // An array returned for each row
                COLUMN_ARCHIVE + " < 2", // The WHERE clause
                null,   // The values for the WHERE clause
                null,           // Don't group the rows
                null,            // Don't filter by row groups
                COLUMN_NAME            // The sort order
        );
        if(cursor.moveToFirst()){
            do{
                // Indexes follow the columns array: 0 ID, 1 NAME, 2 IS_NUMERIC, 3 IS_AVERAGE, 4
                // ARCHIVE. Each flag is true only when the stored integer is exactly 1.
                array.add(new InfoNote(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getInt(2) == 1,
                    cursor.getInt(3) == 1,
                    cursor.getInt(4) == 1,
                    getSmIn(cursor.getLong(0))
                ));
            } while (cursor.moveToNext());
        }
        cursor.close();

        return array;
    }


    /**
     * Joins notes to link rows on note ID. It keeps links to the given sale method and notes whose
     * ARCHIVE is 0, sorted by name. Each note's own sale-method list is left empty, and the link's
     * IS_COMPULSORY is passed to setRequired instead. A note linked twice to the same sale method
     * appears twice.
     */
    public ArrayList<InfoNote> getInBySm(long idSaleMethod) {
        Debug.d(TAG, "getInBySm() is called");
        ArrayList<InfoNote> array = new ArrayList<>();
        // Both arguments are bound as strings. Because the compared columns have INTEGER affinity,
        // SQLite converts the strings, so the id string and "0" still match the stored integers.
        Cursor cursor = myDataBase.rawQuery(
                  " SELECT i." + COLUMN_ID + " , i." + COLUMN_NAME + ", i." + COLUMN_IS_NUMERIC + ", i." + COLUMN_IS_AVERAGE + ", i." + COLUMN_ARCHIVE + ", ism." + COLUMN_SM_IS_COMPULSORY +
                            "  FROM "+INFOS_NOTES+" i, " + INFOS_NOTES_SALE_METHODS + " ism " +
                            " WHERE i." + COLUMN_ID + " = ism." + COLUMN_SM_ID_INFO_NOTE +
                            " AND ism." + COLUMN_SM_ID_SALE_METHOD + " = ?" +
                            " AND i." + COLUMN_ARCHIVE + " = ?" +
                            " ORDER BY i.NAME ",
                new String[] { String.valueOf(idSaleMethod), String.valueOf(0) });
        if(cursor.moveToFirst()){
            do{
                InfoNote infoNote = new InfoNote(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getInt(2) == 1,
                        cursor.getInt(3) == 1,
                        cursor.getInt(4) == 1,
                        new ArrayList<SaleMethodInfoNote>()
                );
                // Index 5 is IS_COMPULSORY from the link row, so the same note can be required for
                // one sale method and optional for another.
                infoNote.setRequired(cursor.getInt(5) == 1);
                array.add(infoNote);
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "count = "+array.size());
        return array;
    }

    /**
     * Looks up by the ID column, not _id. It returns null when nothing matches. ID has no unique
     * constraint, so only the first matching row is read if duplicates exist. The sale-method list
     * of the result is always empty.
     */
    public InfoNote getInByID(long idInformation) {
        InfoNote infoNote = null;
        Cursor cursor = myDataBase.rawQuery(
                " SELECT i." + COLUMN_ID + " , i." + COLUMN_NAME + ", i." + COLUMN_IS_NUMERIC + ", i." + COLUMN_IS_AVERAGE + ", i." + COLUMN_ARCHIVE +
                        "  FROM "+INFOS_NOTES+" i " +
                        " WHERE i." + COLUMN_ID + " = ?",
                new String[] { String.valueOf(idInformation) });
        if(cursor.moveToFirst()){
            infoNote = new InfoNote(
                    cursor.getLong(0),
                    cursor.getString(1),
                    cursor.getInt(2) == 1,
                    cursor.getInt(3) == 1,
                    cursor.getInt(4) == 1,
                    new ArrayList<SaleMethodInfoNote>()
            );
        }
        cursor.close();
        return infoNote;
    }

    /**
     * Each element needs the fields InfoNote reads plus "id" and "sale_methods". No transaction
     * wraps the inserts, so a JSONException on a later element stops the loop with the earlier
     * rows already written and the old rows already deleted.
     */
    public void insert(JSONArray jsonArray) throws JSONException {
        Debug.d(TAG, "insert() is called");

        Debug.d(TAG, "jsonArray = "+jsonArray.toString());

        // Clears both tables through the helper held by the application's database object. When
        // that helper uses this same database, the import replaces the stored notes instead of
        // adding to them.
        MyApplication.getInstance().getDatabase().infoNoteHelper.remove();

        for(int cpt = 0; cpt < jsonArray.length(); cpt++) {
            // Each element is turned back into text and parsed again into its own JSONObject,
            // which both InfoNote and the "id" lookup below read.
            JSONObject jsonObject = new JSONObject(jsonArray.get(cpt).toString());

            InfoNote p = new InfoNote(jsonObject);

            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, p.getId());
            values.put(COLUMN_NAME, p.getName());
            values.put(COLUMN_IS_NUMERIC, (p.isNumeric() ? 1 : 0));
            values.put(COLUMN_IS_AVERAGE, (p.isAverage() ? 1 : 0));
            // Booleans are stored as 1 or 0, which matches the == 1 tests used when reading.
            values.put(COLUMN_ARCHIVE, p.isArchived() ? 1 : 0);

            myDataBase.insert(INFOS_NOTES, null, values);

            // getJSONArray throws JSONException when "sale_methods" is missing, so every note
            // element must carry that array, even if it is empty.
            JSONArray jsonArraySm = jsonObject.getJSONArray("sale_methods");
            for(int cpt2 = 0; cpt2 < jsonArraySm.length(); cpt2++) {
                ContentValues valuesSm = new ContentValues();
                SaleMethodInfoNote saleMethodInfoNote = new SaleMethodInfoNote(new JSONObject(jsonArraySm.get(cpt2).toString()));

                // Link rows are keyed on the element's "id" field, which getSmIn and getInBySm
                // compare against the ID column.
                valuesSm.put(COLUMN_SM_ID_INFO_NOTE, jsonObject.getLong("id"));
                valuesSm.put(COLUMN_SM_ID_SALE_METHOD, saleMethodInfoNote.getSaleMethod().getId());
                valuesSm.put(COLUMN_SM_IS_COMPULSORY, saleMethodInfoNote.isCompulsory() ? 1 : 0);
                myDataBase.insert(INFOS_NOTES_SALE_METHODS, null, valuesSm);
            }
        }
        Debug.d(TAG, "insert() is finished");
    }

    /**
     * A null where clause makes SQLiteDatabase.delete remove every row, so both tables end up
     * empty.
     */
    public void remove() {
        myDataBase.delete(INFOS_NOTES, null, null);
        myDataBase.delete(INFOS_NOTES_SALE_METHODS, null, null);
    }
}
