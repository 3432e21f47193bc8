/*
 * Keeps a register of services in the SQLite table services. Each row holds a date, a number
 * within that date, opening and closing times, an opened flag, cash amounts, a weather value, a
 * sync flag, and counters of deleted lines, notes and orders. The constructor creates or extends
 * the schema; after that, reads go through generate, which maps cursor positions in COLUMNS order
 * onto Service objects. insert acts as an upsert keyed by date and number, updateSynchronized and
 * getNotSync together track which closed services still need syncing, and the deleted* methods
 * bump the counters. isFirstOfNewExercice and isFirstOfMonth compare a given service with the
 * latest row to detect a change of fiscal year or of month.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.Service;
import com.evvador.datas.country.Country;
import com.evvador.manager.ServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@SuppressWarnings("unused")
public class ServiceHelper {

    /**
     * Used only to pass to resetTracing when a new fiscal year is detected.
     */
    private final Context ctx;
    private final SQLiteDatabase myDataBase;
    private static final String TABLE = "services";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_DATE_OPEN = "DATE_OPEN";
    private static final String COLUMN_DATE_CLOSE = "DATE_CLOSE";
    private static final String COLUMN_NUMBER = "NUMBER";
    private static final String COLUMN_OPENED = "OPENED";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private static final String COLUMN_CASHFLOW_BEGIN = "CASHFLOW_BEGIN";
    private static final String COLUMN_CASHFLOW_END = "CASHFLOW_END";
    private static final String COLUMN_END_OF_DAY = "END_OF_DAY";
    private static final String COLUMN_N_DELETED_LINES = "N_DELETED_LINES";
    private static final String COLUMN_N_DELETED_NOTES = "N_DELETED_NOTES";
    private static final String COLUMN_N_DELETED_ORDERS = "N_DELETED_ORDERS";
    private static final String COLUMN_WEATHER = "WEATHER";

    /**
     * Cursor indexes in generate follow this order exactly (0 _id through 12 WEATHER); adding or
     * moving an entry requires matching changes there.
     */
    private static final String[] COLUMNS = {
            ServiceHelper.COLUMN_ID,
            ServiceHelper.COLUMN_DATE,
            ServiceHelper.COLUMN_NUMBER,
            ServiceHelper.COLUMN_DATE_OPEN,
            ServiceHelper.COLUMN_OPENED,
            ServiceHelper.COLUMN_CASHFLOW_BEGIN,
            ServiceHelper.COLUMN_CASHFLOW_END,
            ServiceHelper.COLUMN_END_OF_DAY,
            ServiceHelper.COLUMN_N_DELETED_LINES,
            ServiceHelper.COLUMN_N_DELETED_NOTES,
            ServiceHelper.COLUMN_N_DELETED_ORDERS,
            ServiceHelper.COLUMN_DATE_CLOSE,
            ServiceHelper.COLUMN_WEATHER
    };

    public static final String TAG = "ServiceHelper";

    /**
     * ServiceHelper constructor
     */
    ServiceHelper(_MainDatabaseHelper databaseHelper) {
        super();
        myDataBase = databaseHelper.myDataBase;
        ctx = databaseHelper.myContext;
        // Runs before any other method, so the table and the added columns exist by the time a
        // query reaches them.
        initialize();
    }

    /**
     * If not exist, create proprietary service's table
     */
    private void initialize() {
        try {
            // CREATE TABLE has no IF NOT EXISTS: from the second construction on it throws, and
            // the error is only logged, leaving the existing table as is.
            myDataBase.execSQL(
                    "CREATE TABLE "+ServiceHelper.TABLE+" ("
                        +ServiceHelper.COLUMN_ID+" INTEGER PRIMARY KEY AUTOINCREMENT, "
                        +ServiceHelper.COLUMN_OPENED+" INTEGER, "
                        +ServiceHelper.COLUMN_DATE_OPEN+" TEXT, "
                        +ServiceHelper.COLUMN_DATE+" TEXT, "
                        +ServiceHelper.COLUMN_NUMBER+" INTEGER, "
                        +ServiceHelper.COLUMN_END_OF_DAY+" INTEGER, "
                        +ServiceHelper.COLUMN_CASHFLOW_BEGIN+" REAL, "
                        +ServiceHelper.COLUMN_CASHFLOW_END+" REAL)"
            );
        } catch(SQLException sQLException) {
            Debug.e("_MainDatabaseHelper", "SQLException", sQLException);
        }

        // Each ALTER runs through execAlter, which logs its own SQLException, so one that throws
        // does not stop the statements after it.
        try {
            // SYNCHRONIZED and WEATHER default to 0, so existing rows count as not yet synced. The
            // three counters have no default and stay NULL on rows that existed before the column
            // was added, and SQL arithmetic on NULL yields NULL.
            execAlter("ALTER TABLE "+ServiceHelper.TABLE+" ADD COLUMN "+ServiceHelper.COLUMN_SYNCHRONIZED+" INTEGER DEFAULT 0");
            execAlter("ALTER TABLE "+ServiceHelper.TABLE+" ADD COLUMN "+ServiceHelper.COLUMN_WEATHER+" INTEGER DEFAULT 0");
            execAlter("ALTER TABLE "+ServiceHelper.TABLE+" ADD COLUMN "+ServiceHelper.COLUMN_DATE_CLOSE+" TEXT");
            execAlter("ALTER TABLE "+ServiceHelper.TABLE+" ADD COLUMN "+ServiceHelper.COLUMN_N_DELETED_LINES+" INTEGER");
            execAlter("ALTER TABLE "+ServiceHelper.TABLE+" ADD COLUMN "+ServiceHelper.COLUMN_N_DELETED_NOTES +" INTEGER");
            execAlter("ALTER TABLE "+ServiceHelper.TABLE+" ADD COLUMN "+ServiceHelper.COLUMN_N_DELETED_ORDERS +" INTEGER");

        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Runs one schema statement and swallows its SQLException, so an ALTER for a column that
     * already exists is logged and the next ALTER still runs.
     */
    private void execAlter(String sql) {
        try {
            myDataBase.execSQL(sql);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    public ArrayList<Service> getForDate(String date){
        ArrayList<Service> arrayList = new ArrayList<>();
        // Exact text match on DATE, ordered by service number within that day; an unknown date
        // yields an empty list.
        Cursor cursor =this.myDataBase.query(ServiceHelper.TABLE, ServiceHelper.COLUMNS,
                ServiceHelper.COLUMN_DATE+" = ?",
                new String[]{date},
                null, null, ServiceHelper.COLUMN_NUMBER);
        if (cursor.moveToFirst()){
            do {
                arrayList.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return arrayList;
    }

    /**
     * Update service synchronized statue to true
     * @param idService long
     */
    public void updateSynchronized(long idService){
        Debug.d(TAG, "updateSynchronized() is called");
        ContentValues args = new ContentValues();
        args.put(ServiceHelper.COLUMN_SYNCHRONIZED, 1);
        // Setting 1 takes the row out of the results of getNotSync.
        this.myDataBase.update(ServiceHelper.TABLE, args, ServiceHelper.COLUMN_ID +" = ?", new String[]{String.valueOf(idService)});
    }

    /**
     * Return closed services that are not synchronized yet
     * @return ArrayList<Service>
     */
    public ArrayList<Service> getNotSync(){
        Debug.d(TAG, "getNotSync() is called");
        ArrayList<Service> arrayList = new ArrayList<>();
        // Selects rows still at sync value 0 whose OPENED is 0, meaning closed services, ordered
        // by number; a still-open service is left out until it closes.
        Cursor cursor =this.myDataBase.query(ServiceHelper.TABLE, ServiceHelper.COLUMNS,
                ServiceHelper.COLUMN_SYNCHRONIZED +" = 0 AND "+ServiceHelper.COLUMN_OPENED+" = 0",
                null,
                null, null, ServiceHelper.COLUMN_NUMBER);
        if (cursor.moveToFirst()){
            do {
                arrayList.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        Debug.d(TAG, "size = " + arrayList.size());
        return arrayList;
    }

    /**
     * Return the first service opened of a day
     * @param date Text date (2001-11-02)
     * @return Service
     */
    public Service getDateOpenedOfADay(String date){
        Service service = null;
        // LIMIT 1 is appended through the orderBy argument. DATE_OPEN is text, so the earliest
        // value is picked by string comparison. Returns null when that date has no row.
        Cursor cursor =this.myDataBase.query(ServiceHelper.TABLE, ServiceHelper.COLUMNS,
                ServiceHelper.COLUMN_DATE+" = ?",
                new String[]{date},
                null, null, ServiceHelper.COLUMN_DATE_OPEN+" LIMIT 1");

        if (cursor.moveToFirst()){
            service = generate(cursor);
        }
        cursor.close();
        return service;
    }

    /**
     * Return the last service; when currentDay is true, only if it is still opened
     * @return Service
     */
    public Service getLastOpenedService(boolean currentDay){
        Service service = null;
        // Takes the single row with the highest _id, that is, the most recently inserted service,
        // whatever its state.
        Cursor cursor = this.myDataBase.query(ServiceHelper.TABLE, ServiceHelper.COLUMNS,
                        null,
                        null,
                        null, null, " "+ServiceHelper.COLUMN_ID+" DESC LIMIT 1");

        if (cursor.moveToFirst()) {
            service = generate(cursor);
        }

        cursor.close();

        if (service != null){
            // currentDay adds only a check of the opened flag on that one latest row; the row's
            // date is not looked at, and an older opened service is never returned.
            if (!currentDay || service.isOpened()) {
                return service;
            }
        }

        return null;
    }

    /**
     * Generate Service object with a cursor row
     * @param cursor Cursor
     * @return Service
     */
    private Service generate(Cursor cursor){
        // Positions follow COLUMNS: 1 DATE, 2 NUMBER, 3 DATE_OPEN, 11 DATE_CLOSE, 4 OPENED, 5 and
        // 6 cash flows, 7 END_OF_DAY, 12 WEATHER. A flag is true only when the stored value is
        // exactly 1.
        Service service = new Service(cursor.getLong(0),
                cursor.getString(1),
                cursor.getInt(2),
                cursor.getString(3),
                cursor.getString(11),
                (cursor.getInt(4) == 1),
                cursor.getFloat(5),
                cursor.getFloat(6),
                (cursor.getInt(7) == 1),
                cursor.getInt(12));

        // The counters at 8 to 10 are set after construction; a NULL counter reads as 0 through
        // getInt.
        service.setnDeletedLines(cursor.getInt(8));
        service.setnDeletedNotes(cursor.getInt(9));
        service.setnDeletedOrders(cursor.getInt(10));

        return service;
    }

    /**
     * Check if next exercice is here
     * @param oldService Service
     * @return String[2] or null / [yyyy-mm-dd,yyyy-mm-dd] / [min,max]
     */
    public String[] isFirstOfNewExercice(Service oldService){
        //  check is next year
        if (MyApplication.getPointOfSaleInfos() == null) {
            // Without point-of-sale infos, or when Country.Companion.isFranceAndDomTom() returns
            // false, no fiscal-year check is made and the result is null.
            return null;
        } else {
            if (!Country.Companion.isFranceAndDomTom()) {
                return null;
            }
        }
        // closeDay and closeMonth (1-based, compared with Calendar.MONTH+1) give the yearly
        // closing date of the fiscal year.
        int closeDay = MyApplication.getPointOfSaleInfos().getCloseDay();
        int closeMonth = MyApplication.getPointOfSaleInfos().getCloseMonth();
        int closeYear;

        // Latest row by _id, opened or not; when the table is empty there is nothing to compare
        // and null is returned.
        Service lastOpenedService = getLastOpenedService(false);
        if (lastOpenedService != null) {
            closeYear = oldService.getCalendar().get(Calendar.YEAR);
            Debug.d(TAG, "closeYear 1 "+closeYear);

            int month = oldService.getCalendar().get(Calendar.MONTH)+1;
            int day = oldService.getCalendar().get(Calendar.DAY_OF_MONTH);

            // The closing year is that of oldService, minus one when oldService falls before that
            // year's closing day. With closing day 1 of month 7 and oldService on day 15 of month
            // 3 of year Y, month 3 < 7 gives closeYear Y-1.
            if ((month == closeMonth && day < closeDay) || month < closeMonth) {
                closeYear--;
                Debug.d(TAG, "closeYear 2 "+closeYear);
            }

            // Month and day under 10 get a leading zero, so month 7 and day 1 become -07-01, which
            // the yyyy-MM-dd parser below reads. The min bound is the same day one year earlier.
            String closeDateTextMax = closeYear + "-" + ((closeMonth < 10) ? "0" : "") + closeMonth + "-" + ((closeDay < 10) ? "0" : "") + closeDay;
            String closeDateTextMin = (closeYear - 1) + "-" + ((closeMonth < 10) ? "0" : "") + closeMonth + "-" + ((closeDay < 10) ? "0" : "") + closeDay;

            Debug.d(TAG, "closeDateTextMax"+closeDateTextMax);
            Debug.d(TAG, "closeDateTextMin"+closeDateTextMin);
            Debug.d(TAG, "lastService"+lastOpenedService.getDate());
            Debug.d(TAG, "newService"+oldService.getDate());

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

            try {
                Date closeDateMax = dateFormat.parse(closeDateTextMax);
                // A new exercise starts when the closing date lies on or after the last service's
                // date and strictly before oldService's date, meaning the closing date falls
                // between the two services.
                if (     (
                        closeDateMax.equals(lastOpenedService.getCalendar().getTime())
                                || closeDateMax.after(lastOpenedService.getCalendar().getTime())
                                ) && (closeDateMax.before(oldService.getCalendar().getTime()))

                ) {
                    Debug.d(TAG, "NEW EXERCICE");
                    // resetTracing receives the last service's date before the range is returned,
                    // so it runs again on each call that meets the condition.
                    MyApplication.getInstance().getDatabase().resetTracing(ctx, lastOpenedService.getDate());
                    return new String[]{closeDateTextMin, closeDateTextMax};
                }
            } catch (ParseException parseException) {
                // A parse failure is only logged, and the method then returns null.
                Debug.e(TAG, "ParseException "+parseException.getMessage());
            }

        }

        return null;
    }

    public String isFirstOfMonth(Service oldService){
        //  check is next month
        Service lastOpenedService = getLastOpenedService(false);

        // Returns null when the table is empty.
        if (lastOpenedService != null) {
            int month = oldService.getCalendar().get(Calendar.MONTH)+1;
            int lastMonth = lastOpenedService.getCalendar().get(Calendar.MONTH)+1;
            // Both sides are formatted as year-month with a two-digit month. If oldService is in
            // month 3 of year Y and the last service is in month 2 of year Y, the strings differ
            // and the last service's month (Y-02) is returned; same month gives null.
            String from = oldService.getCalendar().get(Calendar.YEAR)+"-"+((month < 10) ? "0"+month : month);
            String to = lastOpenedService.getCalendar().get(Calendar.YEAR)+"-"+((lastMonth < 10) ? "0"+lastMonth : lastMonth);

            if (!from.equals(to)) {
                return to;
            }
        }

        return null;
    }

    /**
     * Return service with id
     * @param id long
     * @return Service
     */
    public Service get(long id) {
        Service service = null;
        // Returns null when no row has this _id.
        Cursor cursor = this.myDataBase.query(ServiceHelper.TABLE, ServiceHelper.COLUMNS,
                ServiceHelper.COLUMN_ID +" = ? ",
                new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()){
            service = generate(cursor);
        }
        cursor.close();
        return service;
    }

    /**
     * Insert a new record into Services table or update if exist and return it
     */
    public long insert(Service service) {
        ContentValues args = new ContentValues();
        // Selection arguments for the lookup of an existing row with the same date and number.
        String[] q = {service.getDate(), String.valueOf(service.getNumber())};
        args.put(ServiceHelper.COLUMN_NUMBER, service.getNumber());
        args.put(ServiceHelper.COLUMN_DATE, service.getDate());
        args.put(ServiceHelper.COLUMN_DATE_OPEN, service.getDateOpened());
        args.put(ServiceHelper.COLUMN_DATE_CLOSE, service.getDateClosed());
        args.put(ServiceHelper.COLUMN_WEATHER, service.getWeather());
        args.put(ServiceHelper.COLUMN_OPENED, (service.isOpened()) ? 1 : 0);
        args.put(ServiceHelper.COLUMN_CASHFLOW_BEGIN, service.getCashFlowBegin());
        args.put(ServiceHelper.COLUMN_CASHFLOW_END, service.getCashFlowEnd());
        args.put(ServiceHelper.COLUMN_END_OF_DAY, service.isEndOfDay() ? 1 : 0);
        long id = -1;
        // Ordering by _id descending makes the newest matching row win if duplicates exist.
        Cursor cursor =this.myDataBase.query(ServiceHelper.TABLE, new String[]{ServiceHelper.COLUMN_ID},
                ServiceHelper.COLUMN_DATE
                        +" = ?"
                        +" AND "
                        +ServiceHelper.COLUMN_NUMBER
                        +" = ?"
                , q, null, null, ServiceHelper.COLUMN_ID+" DESC");

        if (cursor.getCount() > 0){
            cursor.moveToFirst();
            id = cursor.getLong(0);
        }
        cursor.close();
        // An existing row is overwritten with the new values and keeps its counters, since args
        // does not contain them; its _id is returned.
        if (id > 0){
            this.myDataBase.update(ServiceHelper.TABLE, args, ServiceHelper.COLUMN_ID +" = ?", new String[]{String.valueOf(id)});
            return id;
        } else {
            // A new row starts its three counters at 0 so the +1 updates produce numbers. The
            // return is the new _id, or -1 on failure, as SQLiteDatabase.insert does.
            args.put(ServiceHelper.COLUMN_N_DELETED_LINES, 0);
            args.put(ServiceHelper.COLUMN_N_DELETED_NOTES, 0);
            args.put(ServiceHelper.COLUMN_N_DELETED_ORDERS, 0);
            return this.myDataBase.insert(ServiceHelper.TABLE, null, args);
        }
    }


    public int getNDeletedLinesFromServiceNumber(int number, String date){
        // date is bound as an argument while number is concatenated into the SQL; with no matching
        // row the method returns 0.
        String q = "SELECT N_DELETED_LINES FROM "+ServiceHelper.TABLE +" "
                +" WHERE "
                +ServiceHelper.COLUMN_DATE
                +" = ?"
                +" AND "
                +ServiceHelper.COLUMN_NUMBER
                +" = "
                +number;

        Cursor cursor =this.myDataBase.rawQuery(q, new String[]{String.valueOf(date)});
        int deleted = 0;
        if (cursor.moveToFirst()) {
            deleted = cursor.getInt(0);
        }
        cursor.close();
        return deleted;
    }
    
    public int getNDeletedNotesFromServiceNumber(int number, String date){
        // Same lookup as getNDeletedLinesFromServiceNumber, reading the notes counter.
        String q = "SELECT N_DELETED_NOTES FROM "+ServiceHelper.TABLE +" "
                +" WHERE "
                +ServiceHelper.COLUMN_DATE
                +" = ?"
                +" AND "
                +ServiceHelper.COLUMN_NUMBER
                +" = "
                +number;

        Cursor cursor =this.myDataBase.rawQuery(q, new String[]{String.valueOf(date)});
        int deleted = 0;
        if (cursor.moveToFirst()) {
            deleted = cursor.getInt(0);
        }
        cursor.close();
        return deleted;
    }

    public int getNDeletedOrdersFromServiceNumber(int number, String date){
        // Same lookup again, reading the orders counter.
        String q = "SELECT N_DELETED_ORDERS FROM "+ServiceHelper.TABLE +" "
                +" WHERE "
                +ServiceHelper.COLUMN_DATE
                +" = ?"
                +" AND "
                +ServiceHelper.COLUMN_NUMBER
                +" = "
                +number;

        Cursor cursor =this.myDataBase.rawQuery(q, new String[]{String.valueOf(date)});
        int deleted = 0;
        if (cursor.moveToFirst()) {
            deleted = cursor.getInt(0);
        }
        cursor.close();
        return deleted;
    }

    public void deletedLines(Service service) {
        // Adds one to the lines counter of the row with this service's _id, which is concatenated
        // into the statement.
        String q = " UPDATE "+ServiceHelper.TABLE+" SET "+ServiceHelper.COLUMN_N_DELETED_LINES+" = ("+ServiceHelper.COLUMN_N_DELETED_LINES+" + 1)"
                + " WHERE "
                + ServiceHelper.COLUMN_ID
                + " = "
                + service.getId();

        // rawQuery only prepares the statement; the UPDATE is executed when the cursor is first
        // moved, so moveToFirst must stay before close or nothing is written.
        Cursor cursor = this.myDataBase.rawQuery(q, null);
        cursor.moveToFirst();
        cursor.close();
    }

    public void deletedNotes(Service service) {
        // Same increment as deletedLines on the notes counter; it relies on the same moveToFirst
        // call to execute.
        String q = " UPDATE "+ServiceHelper.TABLE+" SET "+ServiceHelper.COLUMN_N_DELETED_NOTES+" = ("+ServiceHelper.COLUMN_N_DELETED_NOTES+" + 1)"
                + " WHERE "
                + ServiceHelper.COLUMN_ID
                + " = "
                + service.getId();

        Cursor cursor = this.myDataBase.rawQuery(q, null);
        cursor.moveToFirst();
        cursor.close();
    }

    public void deletedOrders() {
        // Targets the current service from ServiceManager instead of a parameter; when there is
        // none, nothing is counted.
        Service service = ServiceManager.getInstance().getCurrent();
        if (service != null) {
            String q = " UPDATE " + ServiceHelper.TABLE + " SET " + ServiceHelper.COLUMN_N_DELETED_ORDERS + " = (" + ServiceHelper.COLUMN_N_DELETED_ORDERS + " + 1)"
                    + " WHERE "
                    + ServiceHelper.COLUMN_ID
                    + " = "
                    + service.getId();

            Cursor cursor = this.myDataBase.rawQuery(q, null);
            cursor.moveToFirst();
            cursor.close();
        }
    }

}
