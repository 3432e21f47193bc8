/*
 * Stores room plans in the SQLite table room_plan. Each row holds a name, a scale, a JSON array of
 * forms kept as text, and a cloud id. The constructor takes the open database from
 * _MainDatabaseHelper and runs the schema setup before any other method can reach the table. Reads
 * turn rows into RoomView objects or JSON objects by cursor position, so they depend on the order
 * of COLUMNS, while row writes go through getContentValues. Depending on the method, rows are
 * matched either by the local _id or by the cloud ID column.
 */
package com.evvador.database;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import room.components.RoomView;

/**
 * Helper permettant d'interragir avec la table RoomPlan
 */
@SuppressWarnings("unused")
public class RoomHelper {

    private final SQLiteDatabase myDataBase;
    /**
     * Kept for its myContext, which getJSONs needs to reach the local preferences.
     */
    private final _MainDatabaseHelper activity;

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_CLOUD = "ID";
    private static final String COLUMN_SERVICE = "SERVICE";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_SCALE = "SCALE";
    private static final String COLUMN_ROOM = "ROOM";
    private static final String COLUMN_CONTENT = "CONTENT";
    private static final String COLUMN_TYPE_TABLE = "TYPE_TABLE";
    private static final String COLUMN_TYPE_BAR = "TYPE_BAR";
    private static final String COLUMN_TYPE_TRANSAT = "TYPE_TRANSAT";

    public static final String TABLE = "room_plan";

    /**
     * Projection used by every query in this class; cursor indexes follow this order (0 _id, 1
     * ROOM, 2 SCALE, 3 CONTENT, 4 ID, 5 to 7 the type columns), so reordering it changes what
     * getJSONs and get read.
     */
    private static final String[] COLUMNS ={
            COLUMN_ID,
            COLUMN_ROOM,
            COLUMN_SCALE,
            COLUMN_CONTENT,
            COLUMN_ID_CLOUD,
            COLUMN_TYPE_TABLE,
            COLUMN_TYPE_BAR,
            COLUMN_TYPE_TRANSAT
    };

    public static final String TAG = "RoomHelper";

    RoomHelper(_MainDatabaseHelper activity) {
        this.activity = activity;
        this.myDataBase = activity.myDataBase;
        try {
            initialize();
        } catch (SQLException sQLException){
            Debug.e(TABLE, "SQLException", sQLException);
        }
    }



    /**
     * Runs on every construction. CREATE TABLE has no IF NOT EXISTS, so once the table exists the
     * statement throws and the error is only logged. Each ALTER likewise throws once its column
     * exists, which lets one routine both create a fresh table and add the later columns to an
     * older one.
     */
    private void initialize() {
        Debug.d(TAG, "initialize is called");

        try {
            activity.myDataBase.execSQL(" CREATE TABLE "+RoomHelper.TABLE+" ( "
                            + RoomHelper.COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                            + RoomHelper.COLUMN_ROOM +" TEXT, "
                            + RoomHelper.COLUMN_SCALE +" TEXT, "
                            + RoomHelper.COLUMN_CONTENT +" TEXT)"
            );

        } catch(SQLException sQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", sQLException);
        }

        // Each ALTER has its own try, so one that throws does not stop the statements after it.
        try {
            // The three type columns and the cloud ID default to 0, so rows inserted without them
            // read back as 0.
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+RoomHelper.COLUMN_TYPE_TABLE+ " INTEGER DEFAULT 0 ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+RoomHelper.COLUMN_TYPE_BAR+ " INTEGER DEFAULT 0 ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+RoomHelper.COLUMN_TYPE_TRANSAT+ " INTEGER DEFAULT 0 ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+RoomHelper.COLUMN_ID_CLOUD+ " INTEGER DEFAULT 0 ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            // DATE and SERVICE have no default and are not part of COLUMNS, so none of the reads
            // in this class returns them.
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+RoomHelper.COLUMN_DATE+ " TEXT");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+RoomHelper.COLUMN_SERVICE+ " INTEGER");


        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }


    /**
     * Writes the cloud id onto the row found by its local _id; if that _id is absent, no row
     * changes.
     */
    public void updateCloudId(long idRoom, long idCloud){
        ContentValues args = new ContentValues();
        args.put(RoomHelper.COLUMN_ID_CLOUD, idCloud);
        this.myDataBase.update(RoomHelper.TABLE, args, RoomHelper.COLUMN_ID+" = ?", new String[]{String.valueOf(idRoom)});
    }

    /**
     * True when at least one row carries this cloud id; the long is written straight into the
     * selection as a number rather than bound as an argument.
     */
    public boolean isset(long idCloud){
        Cursor cursor =this.myDataBase.query(RoomHelper.TABLE, RoomHelper.COLUMNS, RoomHelper.COLUMN_ID_CLOUD + " = " + idCloud, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return (count>0);
    }

    public ArrayList<JSONObject> getJSONs() {
        ArrayList<JSONObject> arrayList = new ArrayList<>();
        // Ordering by the AUTOINCREMENT _id returns rows in the order they were inserted.
        Cursor cursor =this.myDataBase.query(RoomHelper.TABLE, RoomHelper.COLUMNS, null, null, null, null, " "+RoomHelper.COLUMN_ID + " ", null);
        if (cursor.moveToFirst()){
            do {
                try {
                    JSONObject jOb = new JSONObject();
                    jOb.put("_id", cursor.getLong(0));
                    jOb.put("id", cursor.getLong(4));
                    jOb.put("name", cursor.getString(1));
                    jOb.put("scale", cursor.getFloat(2));
                    // CONTENT must hold JSON array text; a row whose content fails to parse throws
                    // here, is logged, and is left out of the list.
                    jOb.put("room", new JSONArray(cursor.getString(3)));
                    // The three type values are read from local preferences keyed by
                    // ROOM_PLAN_TYPE_SM_ plus the column name, with default 0, not from the row,
                    // so every object in the list gets the same three values.
                    jOb.put("type_table", LocalPreferenceManager.getInstance(activity.myContext).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_+ RoomHelper.COLUMN_TYPE_TABLE, 0));
                    jOb.put("type_bar", LocalPreferenceManager.getInstance(activity.myContext).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_+ RoomHelper.COLUMN_TYPE_BAR, 0));
                    jOb.put("type_transat", LocalPreferenceManager.getInstance(activity.myContext).getLong(LocalPreferenceConstant.ROOM_PLAN_TYPE_SM_+ RoomHelper.COLUMN_TYPE_TRANSAT, 0));

                    arrayList.add(jOb);
                } catch (JSONException jsonException) {
                    Debug.e(TAG, "JSONException " + jsonException.getMessage());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "arrayList = " + arrayList.size());
        return arrayList;
    }

    public ArrayList<RoomView> get(Activity activity, String date, int service){
        Debug.d(TAG, "get() is called");
        ArrayList<RoomView> arrayList = new ArrayList<>();
        // Same projection and order as getJSONs; date and service do not enter the query, so every
        // row is returned.
        Cursor cursor =this.myDataBase.query(RoomHelper.TABLE, RoomHelper.COLUMNS, null, null, null, null ,  " "+RoomHelper.COLUMN_ID + " " , null);

        if (cursor.moveToFirst()){
            do {
                try {
                    Debug.d(TAG, "RoomView " + cursor.getString(1));
                    // Starts with an empty form list and three zeros; forms are filled from
                    // CONTENT only when an activity is given, so passing null yields rooms that
                    // carry only their ids and names.
                    RoomView roomView = new RoomView(cursor.getLong(0), cursor.getLong(4), cursor.getString(1), new ArrayList<>(), 0,0,0);
                    if (activity != null) {
                        roomView.loadFromJson(activity, new JSONArray(cursor.getString(3)));
                    }
                    arrayList.add(roomView);
                } catch (JSONException jsonException) {
                    Debug.e(TAG, "JSONException " + jsonException.getMessage());
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "arrayList = " + arrayList.size());
        return arrayList;
    }

    /**
     * Shared by insert and both update methods: it writes only name, cloud id and serialized
     * forms, so updates leave SCALE and the type columns as they are.
     */
    private ContentValues getContentValues(RoomView roomView){
        Debug.d(TAG, "getContentValues() is called");
        ContentValues args = new ContentValues();
        args.put(RoomHelper.COLUMN_ROOM, roomView.getName());
        args.put(RoomHelper.COLUMN_ID_CLOUD, roomView.getCloudId());
        args.put(RoomHelper.COLUMN_CONTENT, roomView.getFormsJSON().toString());
        return args;
    }

    public void updateByID(RoomView roomView){
        Debug.d(TAG, "updateByID() is called = " + roomView.getCloudId());
        // Matches on the cloud ID, not _id, so every row sharing that cloud id is overwritten with
        // the same values.
        this.myDataBase.update(RoomHelper.TABLE, getContentValues(roomView), RoomHelper.COLUMN_ID_CLOUD+" = ?", new String[]{String.valueOf(roomView.getCloudId())});
    }

    /**
     * Stores the value into whichever column the caller names, on rows whose cloud ID equals
     * idRoom; the column name goes in unchecked as a ContentValues key.
     */
    public void updateType(long idRoom, String column, long cloudId){
        Debug.d(TAG, "update() is called / idRoom = " + idRoom);
        ContentValues args = new ContentValues();
        args.put(column, cloudId);
        this.myDataBase.update(RoomHelper.TABLE, args, RoomHelper.COLUMN_ID_CLOUD+" = ?", new String[]{String.valueOf(idRoom)});
    }

    public void update(RoomView roomView){
        // Matches on the local _id from getId(); the number of changed rows is only logged.
        Debug.d(TAG, "update() is called = " + this.myDataBase.update(RoomHelper.TABLE, getContentValues(roomView), RoomHelper.COLUMN_ID+" = ?", new String[]{String.valueOf(roomView.getId())}));
    }

    public long insert(RoomView roomView) {
        // Returns the new _id, or -1 when the insert fails, as SQLiteDatabase.insert does; SCALE
        // stays NULL and the type columns take their default 0.
        long id =  this.myDataBase.insert(RoomHelper.TABLE, null, getContentValues(roomView));
        Debug.d(TAG, "insert() is called = " + id);
        return id;
    }

    public boolean delete(long idRoom) {
        Debug.d(TAG, "delete() is called / id = " + idRoom);
        // True when at least one row with that local _id was removed.
        return this.myDataBase.delete(RoomHelper.TABLE, RoomHelper.COLUMN_ID +" = ?", new String[]{String.valueOf(idRoom)}) > 0;
    }
}
