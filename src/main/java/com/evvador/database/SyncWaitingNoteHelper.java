/*
 * Queues note saves and deletions as JSON documents in a local table until they are synchronized.
 * insertNoteDetails and removeNote each append one row with a type code, a document and the
 * current date. get returns the rows whose SYNCHRONIZED is null, in _id order. setSynchronized
 * deletes rows by id list, and reset deletes rows flagged SYNCHRONIZED = 1.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.NoteTicket;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncWaitingNoteHelper   {

    private static final String TAG = "StockHistoryHelper";

    private static final String TABLE = "stock_history_v4";
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private static final String COLUMN_DOCUMENT = "DOCUMENT";
    private static final String COLUMN_DATE = "DATE";

    /**
     * get reads by these indices: 0 _id, 1 document, 2 type.
     */
    private static final String[] COLUMNS = new String[]{"_id", COLUMN_DOCUMENT, COLUMN_TYPE};

    /**
     * Written into TYPE and sent back as "type" by get.
     */
    private static final int SAVE_NOTE = 1;
    private static final int DELETE_NOTE = 2;

    /**
     * Kept for its myContext, which note serialization needs.
     */
    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;

    public SyncWaitingNoteHelper(_MainDatabaseHelper activity){
        this.activity = activity;
        myDataBase = activity.myDataBase;

        initialize();
    }

    private void initialize() {
        try {
            myDataBase.execSQL(" CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TYPE + " TEXT, " +
                    COLUMN_SYNCHRONIZED + " INTEGER, " +
                    COLUMN_DOCUMENT + " TEXT, " +
                    COLUMN_DATE + " TEXT" +
                    ")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }


    /**
     * Queues the document {"id": idNote}. Returns false only when insert returns a negative id; an
     * exception inside the try is caught without logging, and the method then returns true.
     */
    public boolean removeNote(long idNote){
        Debug.d(TAG, "removeNote() is called / idNote = "+idNote);

        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, DELETE_NOTE);
            JSONObject joDelete = new JSONObject();
            joDelete.put("id", idNote);

            values.put(COLUMN_DOCUMENT, joDelete.toString());
            values.put(COLUMN_DATE, Tools.now());
            long id = myDataBase.insert(TABLE, null, values);

            if (id < 0){
                return false;
            }
        } catch (Exception e){
        }

        return true;
    }


    /**
     * ids is a comma-separated list of _id values placed into the IN clause as given. Matching
     * rows are deleted rather than flagged.
     */
    public void setSynchronized(String ids){

        Debug.d(TAG, "setSynchronized() is called / inClause = "+ids);

        myDataBase.delete(TABLE, "_id IN (" + ids + ")", null);
    }

    public boolean insertNoteDetails(long idNote, NoteTicket note) {
        Debug.d(TAG, "insertNoteDetails() is called / idNote = "+idNote);
        // Create a new map of values, where column names are the keys
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_TYPE, SAVE_NOTE);

            // Writes the dynamic total into the caller's note before it is serialized.
            note.setTotalTTC(note.getDynamicTotalTTC());
            final JSONObject joNote = note.toJSON(activity.myContext);

            // These values overwrite whatever toJSON produced for the same keys.
            joNote.put("id", idNote);
            joNote.put("point_of_sale", new JSONObject());
            joNote.put("sale_method", note.getSaleMethod().toJSONID());
            joNote.put("operator", note.getLog().toJSON(false));

            values.put(COLUMN_DOCUMENT, joNote.toString());
            values.put(COLUMN_DATE, Tools.now());
            // Insert the new row, returning the primary key value of the new row
            long id = myDataBase.insert(TABLE, null, values);
            if (id < 0){
                return false;
            }
        } catch (Exception e){
            // Any failure while building or inserting the document, such as in toJSON, leads to
            // false here.
            Debug.d(TAG, "Exception insertNoteDetails "+e.getMessage());
            return false;
        }

        return true;
    }



    /**
     * Example result: {"list":[{"id":4,"type":1,"document":{...}}]}. Throws JSONException if a
     * stored document is not valid JSON.
     */
    public JSONObject get() throws JSONException {

        final JSONObject result = new JSONObject();
        final JSONArray jaList = new JSONArray();
        final Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_SYNCHRONIZED + " IS NULL ", null, null, null, "_id");
        if(cursor.moveToFirst()){
            do{
                JSONObject jo = new JSONObject();
                jo.put("id", cursor.getLong(0));
                jo.put("type", cursor.getInt(2));
                jo.put("document", new JSONObject(cursor.getString(1)));

                jaList.put(jo);
            } while(cursor.moveToNext());
        }

        cursor.close();

        result.put("list", jaList);

        return result;
    }

    /*
     * On supprime les entrées déjà synchronisées
     */
    public void reset(){
        Debug.e(TAG, "reset() is called");
        // Rows whose SYNCHRONIZED is null are kept.
        int affected = myDataBase.delete(TABLE, COLUMN_SYNCHRONIZED + " = 1 ", null);
        Debug.e(TAG, "affected = "+affected);
    }
}
