package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.activities.DeviceActivity;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DeviceType;
import com.evvador.printing.model.MyPrinter;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Stores printer settings in one SQLite table. List-valued settings are kept as JSON array text
 * and parsed back in generate.
 */
public class PrinterHelper {
    static private final String TAG = "PrinterHelper";
    private static final String TABLE = "printers_v3";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_RUBRICS = "RUBRICS";
    private static final String COLUMN_RUBRICS_INFORME = "RUBRICS_INFORME";
    private static final String COLUMN_PRODUCTS = "PRODUCTS";
    private static final String COLUMN_PRODUCTS_INFORME = "PRODUCTS_INFORME";
    private static final String COLUMN_WIDTH = "WIDTH";
    private static final String COLUMN_TYPES = "TYPES";
    private static final String COLUMN_ACCESS = "ACCESS";
    private static final String COLUMN_MODEL = "MODEL";
    private static final String COLUMN_CONNECTION = "CONNECTION";
    private static final String COLUMN_ACTIVATED = "ACTIVATED";
    private static final String COLUMN_ADDRESS = "ADDRESS";
    private static final String COLUMN_BAUDRATE = "BAUDRATE";
    private static final String COLUMN_LANG_ENCODE = "LANG_ENCODE";
    private static final String COLUMN_ORIGIN_ID = "ORIGIN_ID";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_ID_BACKUP = "ID_BACKUP";
    private static final String COLUMN_BUZZER = "BUZZER";
    private static final String COLUMN_RECLAM_LIGHT = "RECLAM_LIGHT";
    private static final String COLUMN_FEED_BOTTOM = "FEED_BOTTOM";
    /**
     * generate reads columns by position, so this order must match the indexes used there. A new
     * column has to be appended here and read at its new index.
     */
    static private final String[] COLUMNS = {"_id", COLUMN_NAME, COLUMN_MODEL, COLUMN_CONNECTION, COLUMN_ACCESS, COLUMN_TYPES, COLUMN_RUBRICS, COLUMN_RUBRICS_INFORME, COLUMN_ADDRESS, COLUMN_BAUDRATE, COLUMN_WIDTH, COLUMN_ACTIVATED, COLUMN_ORIGIN_ID, COLUMN_ID_LOG, COLUMN_BUZZER, COLUMN_ID_BACKUP, COLUMN_RECLAM_LIGHT, COLUMN_FEED_BOTTOM, COLUMN_PRODUCTS, COLUMN_PRODUCTS_INFORME, COLUMN_LANG_ENCODE};
    private final Context context;
    private final SQLiteDatabase myDataBase;

    /**
     * Constructor.
     * Try to create database if she doesn't exists
     *
     * @param helper - instance of helper
     */
    PrinterHelper(_MainDatabaseHelper helper) {
        this.context = helper.myContext;
        this.myDataBase = helper.myDataBase;

        // Runs on every construction, so both schema steps must tolerate a table and columns that
        // already exist.
        this.initialize();
    }


    /**
     * Try to create database and table if she doesn't exists
     */
    private void initialize() {
        // CREATE TABLE has no IF NOT EXISTS, so after the first run this throws and is only
        // logged.
        try {
            myDataBase.execSQL(
                    "CREATE TABLE "+TABLE+" (" +
                        BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                        COLUMN_NAME + " TEXT, " +
                        COLUMN_TYPES + " TEXT, " +
                        COLUMN_RUBRICS + " TEXT, " +
                        COLUMN_RUBRICS_INFORME + " TEXT, " +
                        COLUMN_ADDRESS + " TEXT, " +
                        COLUMN_WIDTH + " INTEGER, " +
                        COLUMN_BAUDRATE + " TEXT, " +
                        COLUMN_MODEL + " TEXT, " +
                        COLUMN_CONNECTION + " TEXT, " +
                        COLUMN_ACCESS + " TEXT, " +
                        COLUMN_ACTIVATED + " INTEGER" +
                    ")");
        } catch (SQLException mSQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", mSQLException);
        }

        // Each ALTER has its own try, so one whose column exists does not stop the others.
        // Existing rows receive the declared DEFAULT values; ORIGIN_ID and the two product
        // columns start as NULL.
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_LANG_ENCODE+" INTEGER DEFAULT 0");

        } catch (SQLException e){
            Debug.e("PrinterHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_PRODUCTS+" TEXT");
        } catch (SQLException e){
            Debug.e("PrinterHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_PRODUCTS_INFORME+" TEXT");

        } catch (SQLException e){
            Debug.e("PrinterHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_FEED_BOTTOM+" INTEGER DEFAULT 7");
        } catch (SQLException e){
            Debug.e("PrinterHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_RECLAM_LIGHT+" INTEGER DEFAULT 0");
        } catch (SQLException e){
            Debug.e("PrinterHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_ID_BACKUP+" INTEGER DEFAULT 0");
        } catch (SQLException e){
            Debug.e("PrinterHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_BUZZER+" INTEGER DEFAULT 1");
        } catch (SQLException e){
            Debug.e("PrinterHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_ID_LOG+" INTEGER DEFAULT 0");
        } catch (SQLException e){
            Debug.e("PrinterHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+TABLE+" ADD COLUMN "+COLUMN_ORIGIN_ID+" INTEGER");
        } catch (SQLException e){
            Debug.e("PrinterHelper", "SQLException", e);
        }
    }


    /**
     * Remove the given printer.
     *
     * @param id - printer id to remove
     */
    public void remove(long id) {
        // Deleting an id that matches no row changes nothing and raises no error; the analytic and
        // EDITED are still set.
        AnalyticsManager.INSTANCE.addCustomAnalytic(context, "remove", "printer");
        DeviceActivity.EDITED = true;
        myDataBase.delete(TABLE, "_id = ? ", new String[] {String.valueOf(id)});
    }

    /**
     * Reset all printers.
     */
    public void reset() {
        AnalyticsManager.INSTANCE.addCustomAnalytic(context, "reset", "printer");
        // Removes every row, but the AUTOINCREMENT counter is kept, so later inserts do not reuse
        // old ids.
        myDataBase.delete(TABLE, null, null);
    }


    /**
     * Enable/Disable the given printer.
     *
     * @param id - printer id to enable/disable
     * @param enabled - if true printer will be enabled
     */
    public void activate(long id, boolean enabled) {
        // Ids of zero or below are ignored entirely, including the analytic event.
        if(id > 0){
            AnalyticsManager.INSTANCE.addCustomAnalytic(context, enabled ? "enable" : "disable", "printer");
            ContentValues cv = new ContentValues();
            cv.put(COLUMN_ACTIVATED, (enabled ? 1 : 0));

            // Update data in database
            myDataBase.update(TABLE, cv, "_id = ? ", new String[] {String.valueOf(id)});
        }
    }


    /**
     * Insert a printer in DB or update it.
     *
     * @param mPrinter - printer object to update/insert
     */
    public boolean insert(MyPrinter mPrinter) {
        Debug.d("PrinterHelper", "insert() is called");
        Debug.d("PrinterHelper", "getId = " + mPrinter.getId());

        // Set before the write, so it is true even if the insert below fails.
        DeviceActivity.EDITED = true;

        // create instance of ContentValues for generate the request
        ContentValues cv = new ContentValues();

        // Initialize JSONArray for printer type, rubrics and product
        JSONArray array_types = new JSONArray();
        JSONArray array_rubrics = new JSONArray();
        JSONArray array_rubrics_informe = new JSONArray();
        JSONArray array_products = new JSONArray();
        JSONArray array_products_informe = new JSONArray();

        // Generate JSONArray with Types
        if(mPrinter.getTypes() != null){
            for(String s : mPrinter.getTypes()) {
                array_types.put(s);
            }
        }

        // Generate JSONArray with Rubrics which are print on this
        if(mPrinter.getRubrics() != null){
            // For example, rubrics 3 and 8 are stored as the text "[3,8]". A null list is stored
            // as "[]", not as NULL.
            for(Long id : mPrinter.getRubrics()) {
                array_rubrics.put(id);
            }
        }
        if(mPrinter.getRubricsToInforme() != null){
            for(Long id : mPrinter.getRubricsToInforme()) {
                array_rubrics_informe.put(id);
            }
        }

        // Generate JSONArray with Products which are print on this
        if(mPrinter.getProducts() != null){
            for(Long id : mPrinter.getProducts()) {
                array_products.put(id);
            }
        }
        if(mPrinter.getProductsToInforme() != null){
            for(Long id : mPrinter.getProductsToInforme()) {
                array_products_informe.put(id);
            }
        }

        // getName must not be null here. Names are always stored upper-case.
        cv.put(COLUMN_NAME, mPrinter.getName().toUpperCase());
        cv.put(COLUMN_ACCESS, mPrinter.getAccess());
        cv.put(COLUMN_TYPES, array_types.toString());
        cv.put(COLUMN_RUBRICS, array_rubrics.toString());
        cv.put(COLUMN_RUBRICS_INFORME, array_rubrics_informe.toString());
        cv.put(COLUMN_PRODUCTS, array_products.toString());
        cv.put(COLUMN_PRODUCTS_INFORME, array_products_informe.toString());
        cv.put(COLUMN_ACTIVATED, (mPrinter.isActivated() ? 1 : 0));
        cv.put(COLUMN_ORIGIN_ID, mPrinter.originId);
        cv.put(COLUMN_ADDRESS, mPrinter.getAddress());
        cv.put(COLUMN_BAUDRATE, mPrinter.getBaudrate());
        cv.put(COLUMN_MODEL, mPrinter.getModel());
        cv.put(COLUMN_CONNECTION, mPrinter.getConnection());
        cv.put(COLUMN_WIDTH, mPrinter.getRealWidth());
        cv.put(COLUMN_ID_BACKUP, mPrinter.idBackup);
        cv.put(COLUMN_FEED_BOTTOM, mPrinter.feedBottom);
        cv.put(COLUMN_BUZZER, (mPrinter.isBuzzer() ? 1 : 0));
        cv.put(COLUMN_RECLAM_LIGHT, (mPrinter.isReclamLight() ? 1 : 0));
        cv.put(COLUMN_LANG_ENCODE, mPrinter.getLangEncode());

        // SQLiteDatabase.insert also returns -1 on failure, so the final id > 0 test covers both a
        // failed insert and no insert.
        long id = -1;
        long superadminLog = 0;

        // A positive id that matches no row falls through to the insert branch. That branch gets a
        // new id from AUTOINCREMENT instead of reusing the given one, and setId then replaces it
        // on the object.
        if(mPrinter.getId() > 0){
            Cursor c = myDataBase.query(TABLE, new String[] {"_id", COLUMN_ID_LOG}, "_id = ?", new String[]{String.valueOf(mPrinter.getId())}, null, null, null);
            boolean found = c.moveToFirst();
            if(found){
                id = c.getLong(0);
                superadminLog = c.getLong(1);
            }
            c.close();

            if(found){
                // Hardware settings are kept for printers secured by a super admin
                if(MyPrinter.isSuperAdminSecured(superadminLog)){
                    cv.remove(COLUMN_ADDRESS);
                    cv.remove(COLUMN_BAUDRATE);
                    cv.remove(COLUMN_MODEL);
                    cv.remove(COLUMN_CONNECTION);
                    cv.remove(COLUMN_WIDTH);
                }

                // Update data in database
                AnalyticsManager.INSTANCE.addCustomAnalytic(context, "update", "printer");
                // ID_LOG is never in cv on this path, so an update keeps the operator recorded at
                // creation, and with it the outcome of the super admin check above.
                myDataBase.update(TABLE, cv, "_id = ?", new String[] {String.valueOf(id)});
                return true;
            }
        }

        // Only new rows record the logged operator. This is the value later passed to
        // isSuperAdminSecured on update.
        cv.put(COLUMN_ID_LOG, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());

        // Save data in database
        AnalyticsManager.INSTANCE.addCustomAnalytic(context, "add", "printer");
        id = myDataBase.insert(TABLE, null, cv);
        if(id > 0){
            mPrinter.setId(id);
        }

        return (id > 0);
    }

    /**
     * Generate Printer object from Cursor.
     *
     * @param cursor - cursor containing the printer data
     * @return the printer instance
     */
    private MyPrinter generate(Cursor cursor) {
        // Set printing type from JSONArray stored in database
        ArrayList<String> types = new ArrayList<>();

        // Each JSON column is parsed in its own try, so one unreadable column does not stop the
        // others. On failure the exception is logged, and the list keeps whatever was added before
        // the failing element.
        ArrayList<Long> rubrics = new ArrayList<>();
        ArrayList<Long> rubricsToInforme = new ArrayList<>();

        ArrayList<Long> products = new ArrayList<>();
        ArrayList<Long> productsToInforme = new ArrayList<>();

        try {
            JSONArray array_types = new JSONArray(cursor.getString(5));
            for (int i = 0; i < array_types.length(); i++) {
                types.add(array_types.getString(i));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : "+e.getMessage());
        }

        // Get Rubrics which are print on this printer
        try {
            JSONArray array_rubrics = new JSONArray(cursor.getString(6));
            for (int i = 0; i < array_rubrics.length(); i++) {
                rubrics.add(array_rubrics.getLong(i));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : "+e.getMessage());
        }
        // Get Rubrics which are print on this printer
        try {
            JSONArray array_rubrics_informe = new JSONArray(cursor.getString(7));
            for (int i = 0; i < array_rubrics_informe.length(); i++) {
                rubricsToInforme.add(array_rubrics_informe.getLong(i));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : "+e.getMessage());
        }

        // Get Products which are print on this printer
        try {
            // Indexes 18 and 19 are PRODUCTS and PRODUCTS_INFORME in COLUMNS, not their position
            // in the table.
            JSONArray array_products = new JSONArray(cursor.getString(18));
            for (int i = 0; i < array_products.length(); i++) {
                products.add(array_products.getLong(i));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : "+e.getMessage());
        }

        // Get Products which are print on this printer
        try {
            JSONArray array_products_informe = new JSONArray(cursor.getString(19));
            for (int i = 0; i < array_products_informe.length(); i++) {
                productsToInforme.add(array_products_informe.getLong(i));
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : "+e.getMessage());
        }

        // Generate object MyPrinter mPrinter
        MyPrinter result = new MyPrinter(
            cursor.getLong(0), // ID
            cursor.getString(1), // NAME
            cursor.getString(3), // CONNECTION
            types,
            rubrics, // RUBRICS
            rubricsToInforme, // RUBRICS INFORME
            products, // PRODUCTS
            productsToInforme, // PRODUCTS INFORME
            cursor.getString(8), // ADDRESS
            cursor.getInt(10), // WIDTH
            cursor.getInt(9), // BAUDRATE
            cursor.getInt(11) == 1, // ACTIVATED
            cursor.getInt(14) == 1, // BUZZER
            cursor.getInt(20) // LANG_ENCODE
        );

        // Additional data
        result.access = cursor.getString(4);
        // Indexes follow COLUMNS: 2 is MODEL, 12 ORIGIN_ID, 13 ID_LOG, 15 ID_BACKUP, 16
        // RECLAM_LIGHT, 17 FEED_BOTTOM.
        result.model = cursor.getString(2);
        result.originId = cursor.getLong(12);
        result.idLog = cursor.getLong(13);
        result.idBackup = cursor.getLong(15);
        result.feedBottom = cursor.getInt(17);
        // Only a stored 1 reads as true; any other value reads as false, as with ACTIVATED and
        // BUZZER above.
        result.setReclamLight(cursor.getInt(16) == 1);

        return result;
    }

    /**
     * Get specific printer by its id.
     *
     * @param id - id of the printer to use for the select
     * @return the corresponding printer
     */
    public MyPrinter getByID(long id) {
        Debug.d(TAG, "getByID is called");
        MyPrinter result = null;

        // id is a long, so concatenation gives a plain numeric clause, for example "_id = 12". The
        // method returns null when no row matches.
        String whereClause = BaseColumns._ID + " = " + id;

        Cursor cursor = myDataBase.query(TABLE, COLUMNS, whereClause, null, null, null, " _id ", null);
        if(cursor.moveToFirst())
            result = generate(cursor);

        cursor.close();

        return result;
    }

    /**
     * Check if at least one printer is activated and can print the given device type.
     *
     * @param type - device type
     * @return true if at least one printer is available
     */
    public boolean havePrinter(DeviceType type){
        // With PROTOCOL_PAYBRIDGE_PRINT set, tickets count as printable even when no printer row
        // lists that type.
        if(type.equals(DeviceType.Ticket))
        {
            if(LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PRINT, false))
                return true;
        }

        // LIKE does a substring match on the JSON text of TYPES, so any stored type whose name
        // contains type.toString() also matches.
        Cursor cursor = myDataBase.query(TABLE, new String[]{BaseColumns._ID}, " ACTIVATED = 1 AND TYPES LIKE '%"+type.toString()+"%' ", null, null, null, " _id ", null);
        int count = cursor.getCount();
        cursor.close();

        Debug.d(TAG, "havePrinter() is called = "+type.toString());
        Debug.d(TAG, "count = "+count);
        return count > 0;
    }

    /**
     * Count all printer in database.
     *
     * @return number of rows is the table
     */
    public int getCount() {
        // Counts every row, activated or not.
        Cursor cursor = myDataBase.query(TABLE, new String[]{BaseColumns._ID}, null, null, null, null, " _id ", null);
        int result = cursor.getCount();
        cursor.close();

        Debug.d(TAG, "getCount() is called = "+result);
        return result;
    }

    /**
     * Get all device from the database.
     *
     * @param onlyOrigin - select only printers having an origin id
     * @return list which contains all printers
     */
    public ArrayList<MyPrinter> get(boolean onlyOrigin) {
        Debug.d(TAG, "get is called");
        ArrayList<MyPrinter> arrayList = new ArrayList<>();

        // Rows with ORIGIN_ID NULL or 0 both fail "> 0" and are left out.
        String where = (onlyOrigin ? COLUMN_ORIGIN_ID+" > 0 " : null);

        Cursor printers_cursor = myDataBase.query(TABLE, COLUMNS, where, null, null, null, " _id ", null);

        // Generate ArrayList of MyPrinter
        if (printers_cursor.moveToFirst()) {
            // Rows arrive ordered by _id, so the list keeps creation order.
            do {
                arrayList.add(generate(printers_cursor));
            } while (printers_cursor.moveToNext());
        }

        printers_cursor.close();

        Debug.d(TAG, "arrayList = "+arrayList.size());
        return arrayList;
    }
}
