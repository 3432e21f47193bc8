/*
 * Keeps notes that are still open (no ticket yet, not deleted) in a local SQLite table and
 * rebuilds NoteTicket objects from its rows together with their details, payments, payers,
 * attributes, client and operator, which come from sibling helpers reached through
 * _MainDatabaseHelper. Writes go through insert(), which wraps insertDB() in one transaction so
 * the main row and every child table change together or not at all. A note counts as open while
 * ID_TICKET and DELETED are both NULL; setTicketID() closes it and remove() marks it deleted
 * without deleting the row. reset() and the constructor purge old rows, and join()/joinItems()
 * move order lines between notes by reloading, editing and re-saving both. When stock, shared-note
 * or kitchen-display options are on, changes also start background sync sends.
 */
package com.evvador.database.shared_notes;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.database.DocumentHierarchyHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.Payer;
import com.evvador.dialogs.InfoNoteDialog;
import com.evvador.http._KitchenDisplaySync;
import com.evvador.http._NoteSync;
import com.evvador.multipos.DeviceMultipos;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MyWebSocketRequest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SharedNoteHelper {

    /**
     * Connection taken from the main helper, so every query and transaction here shares its
     * database with the sibling helpers.
     */
    private final SQLiteDatabase myDataBase;
    private final static String COLUMN_TOTAL_PAYMENTS = "TOTAL_PAYMENTS";
    private final static String COLUMN_TOTAL = "TOTAL_TTC";
    private final static String COLUMN_DETAIL_RESUME = "DETAIL_RESUME";
    private final static String COLUMN_SENDED = "SENDED";
    public final static String COLUMN_DELETED = "DELETED";
    /**
     * Note id column in the child tables, not in MAIN_TABLE; reset() uses it to delete child rows
     * by note.
     */
    private final static String COLUMN_DETAIL_ID_NOTE = "ID_NOTE";
    private final static String COLUMN_DATE = "DATE";
    public static final String COLUMN_LEVEL = "LEVEL";
    public static final String COLUMN_R_NOTE = "R_NOTE";
    private final static String COLUMN_ID_SERVICE = "ID_SERVICE";
    private final static String COLUMN_ID_VENDOR = "ID_VENDOR";
    public static final String COLUMN_ID_TICKET = "ID_TICKET";
    private static final String COLUMN_ID_BOOKING = "ID_BOOKING";
    private static final String COLUMN_ID_CLOUD_CLIENT = "ID_CLOUD_CLIENT";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private final static String COLUMN_N_NOTE = "N_NOTE";
    private final static String COLUMN_ID_SALE_METHOD = "ID_SALE_METHOD";
    private final static String COLUMN_COMMENT = "COMMENT";
    private final static String COLUMN_DISCOUNT = "DISCOUNT";
    private final static String COLUMN_N_LINES = "N_LINES";
    private final static String COLUMN_NB_PRINT_N = "NB_PRINT_N";
    private final static String COLUMN_N_TABLE = "N_TABLE";
    private final static String COLUMN_N_LOG = "N_LOG";
    private final static String COLUMN_N_PEOPLE = "N_PEOPLE";
    private final static String COLUMN_N_PARTS = "N_PARTS";
    private final static String COLUMN_N_VENDOR = "N_VENDOR";
    private final static String COLUMN_POINT_VALUE = "POINT_VALUE";
    private final static String COLUMN_SOFTWARE_VERSION = "SOFTWARE_VERSION";
    private final static String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private final static String COLUMN_SOCIETY = "SOCIETY";
    private final static String COLUMN_ADDRESS = "ADDRESS";
    private final static String COLUMN_POSTAL_CODE = "POSTAL_CODE";
    private final static String COLUMN_CITY = "CITY";
    private final static String COLUMN_COUNTRY = "COUNTRY";
    private final static String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private final static String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private final static String COLUMN_TYPE_DOCUMENT = "TYPE_DOCUMENT";

    private static final String COLUMN_REVERSAL = "REVERSAL";
    private static final String COLUMN_N_SERVICE_NOTE = "N_SERVICE_NOTE";
    private static final String COLUMN_REFERENCE = "REFERENCE";
    private static final String COLUMN_JSON = "JSON";

    public static final String TAG = "SharedNoteHelper";

    /**
     * Public so other helpers and raw queries can name this table.
     */
    public static final String MAIN_TABLE = "waiting_notes_v5";
    /**
     * Projection for every full-row query; generate() reads columns by position, so inserting,
     * removing or reordering an entry shifts every cursor index used there.
     */
    private static final String[] COLUMNS = new String[] {
            BaseColumns._ID,// 0
            COLUMN_ID_SALE_METHOD, // 1
            COLUMN_DATE, // 2
            COLUMN_LEVEL, // 3
            COLUMN_COMMENT, // 4
            COLUMN_ID_SERVICE, //5
            COLUMN_ID_CLOUD_CLIENT, //6
            COLUMN_ID_LOG, //7
            COLUMN_DISCOUNT, // 8
            COLUMN_TOTAL, // 9
            COLUMN_DETAIL_RESUME, // 10
            COLUMN_N_NOTE, // 11
            COLUMN_R_NOTE, // 12
            COLUMN_SOFTWARE_VERSION, // 13
            COLUMN_CODE_DEVICE, // 14
            COLUMN_TYPE_OPERATION, // 15
            COLUMN_NB_PRINT_N, // 16
            COLUMN_SOCIETY, // 17
            COLUMN_ADDRESS,// 18
            COLUMN_POSTAL_CODE, // 19
            COLUMN_CITY, // 20
            COLUMN_CITY, // 21
            COLUMN_CITY, // 22
            COLUMN_CITY, // 23
            COLUMN_TYPE_DOCUMENT, // 24
            COLUMN_POINT_VALUE, // 25
            COLUMN_COUNTRY, // 26
            COLUMN_N_PEOPLE, // 27
            COLUMN_SERVICE_DATE, //28
            COLUMN_ID_TICKET, //29
            COLUMN_ID_TICKET, //30
            COLUMN_SENDED, //31
            COLUMN_N_TABLE, //32
            COLUMN_N_PARTS,//33
            COLUMN_N_SERVICE_NOTE,//34
            COLUMN_TOTAL_PAYMENTS,//35
            COLUMN_JSON,//36
            COLUMN_REFERENCE,//37
            COLUMN_REVERSAL//38
    };
    /**
     * Main helper that gives access to the context and to the sibling helpers for sale methods,
     * logs, services, details, payments, payers and sync.
     */
    private final _MainDatabaseHelper activity;
    /**
     * Runs schema creation and the one-month purge on each construction; an SQLException from
     * initialize() is logged and the helper is still usable.
     */
    public SharedNoteHelper(_MainDatabaseHelper myDB) {

        this.myDataBase = myDB.myDataBase;
        activity = myDB;
        try {
            this.initialize();
        } catch (SQLException sqle) {
            Debug.e(TAG, "SQLException", sqle);
        }
    }
    /**
     * Creates the table on first run, then adds later columns one by one; on an existing install
     * CREATE and most ALTERs throw and are logged, leaving the schema as it was.
     */
    private void initialize() throws SQLException
    {
        try {
            // Fails with an SQLException once the table exists, which is caught just below so the
            // ALTER statements still run.
            myDataBase.execSQL(
                    " CREATE TABLE "+ MAIN_TABLE +" ( " +
                            " _id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                            " ID_CLIENT INTEGER, " +
                            " LEVEL INTEGER, " +
                            " COMMENT TEXT, " +
                            " DATE TEXT, " +
                            " ID_SERVICE INTEGER, " +
                            " ID_SALE_METHOD INTEGER, " +
                            " POINT_VALUE REAL, " +
                            " NB_PRINT_N INTEGER, " +
                            " ID_TICKET INTEGER, " +
                            " TYPE_OPERATION TEXT, " +
                            " TYPE_DOCUMENT TEXT, " +
                            " N_LINES INTEGER, " +
                            " N_PEOPLE INTEGER, " +
                            " CODE_DEVICE INTEGER, " +
                            " SOCIETY TEXT, " +
                            " ADDRESS TEXT, " +
                            " POSTAL_CODE TEXT, " +
                            " CITY TEXT, " +
                            " COUNTRY TEXT, " +
                            " SERVICE_DATE TEXT, " +
                            " ID_VENDOR INTEGER, " +
                            " N_LOG TEXT, " +
                            " N_VENDOR TEXT, " +
                            " SOFTWARE_VERSION TEXT, " +
                            " N_NOTE INTEGER, " +
                            " R_NOTE TEXT, " +
                            " DETAIL_RESUME TEXT, " +
                            " N_TABLE INTEGER, " +
                            " TOTAL_TTC REAL, " +
                            " DISCOUNT REAL, " +
                            " ID_LOG INTEGER, " +
                            " DELETED INTEGER" +
                            ")");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        // Each ALTER has its own try, so one that fails on an existing column does not stop the
        // others.
        try {
            myDataBase.execSQL("ALTER TABLE "+MAIN_TABLE+" ADD COLUMN "+ COLUMN_REVERSAL +" INTEGER");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        try {
            myDataBase.execSQL(" ALTER TABLE "+MAIN_TABLE+" ADD COLUMN "+ COLUMN_REFERENCE +" TEXT ");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        try {
            myDataBase.execSQL(" ALTER TABLE "+MAIN_TABLE+" ADD COLUMN "+ COLUMN_JSON +" TEXT ");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+MAIN_TABLE+" ADD COLUMN "+ COLUMN_TOTAL_PAYMENTS +" REAL DEFAULT 0 ");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+MAIN_TABLE+" ADD COLUMN "+ COLUMN_N_SERVICE_NOTE +" INTEGER DEFAULT 0 ");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+MAIN_TABLE+" ADD COLUMN "+ COLUMN_N_PARTS +" INTEGER");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+MAIN_TABLE+" ADD COLUMN "+ COLUMN_ID_BOOKING +" INTEGER");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+MAIN_TABLE+" ADD COLUMN "+ COLUMN_ID_CLOUD_CLIENT +" INTEGER");
            // This backfills ID_CLOUD_CLIENT from the local clients table. It only runs on the
            // pass where that column was just added.
            myDataBase.execSQL(" UPDATE "+MAIN_TABLE+" SET "+ COLUMN_ID_CLOUD_CLIENT +" = (SELECT c.ID from clients c WHERE c._id = ID_CLIENT)");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        try {
            myDataBase.execSQL("ALTER TABLE "+MAIN_TABLE+" ADD COLUMN "+ COLUMN_SENDED +" INTEGER");
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
        try {
            // Drops rows whose DATE text compares at or below one month ago; their child rows are
            // left for the orphan cleanup in reset().
            myDataBase.delete(MAIN_TABLE, " "+COLUMN_DATE+" <= date('now','-1 month') ", null);
        } catch (SQLException sqle) {
            Debug.e("_MainDatabaseHelper", "SQLException", sqle);
        }
    }
    /**
     * Builds one NoteTicket per row from the cursor's current row to the last; the caller must
     * already have moved the cursor to a row, since the do/while reads before checking. Lookups
     * for sale method, operator and service are cached per call, so many notes sharing a service
     * cost one query.
     */
    private synchronized ArrayList<NoteTicket> generate(Cursor cursorNote, boolean getDetails) {
        Debug.d(TAG, "generate() is called");

        Map<Long, SaleMethod> cachedSaleMethods = new HashMap<>();
        Map<Long, UserLog> cachedLogs = new HashMap<>();
        Map<Long, Service> cachedServices = new HashMap<>();

        ArrayList<NoteTicket> notes = new ArrayList<>();
        NoteTicket noteTicket;

        // These start empty and are only replaced when getDetails is true, so with getDetails
        // false every note built in this call gets the same empty list and payment list objects.
        ArrayList<OrderDetail> listDetail = new ArrayList<>();
        PaymentArrayList payments = new PaymentArrayList();
        do {

            long id = cursorNote.getLong(0);
            // Reads ID_TICKET through its second position in COLUMNS.
            long idTicket = cursorNote.getLong(30);

            int nParts = cursorNote.getInt(33);
            int nPartsNoteService = cursorNote.getInt(34);

            SaleMethod saleMethod;
            // The cache key is the column value, so a missing sale method is cached as null.
            if(cachedSaleMethods.containsKey(cursorNote.getLong(1))) {
                saleMethod = cachedSaleMethods.get(cursorNote.getLong(1));
            } else {
                saleMethod = activity.saleMethodHelper.get(cursorNote.getLong(1));
                cachedSaleMethods.put(cursorNote.getLong(1), saleMethod);
            }

            UserLog userLog;
            if(cachedLogs.containsKey(cursorNote.getLong(7))) {
                userLog = cachedLogs.get(cursorNote.getLong(7));
            } else {
                // An unknown operator id still yields a UserLog carrying that id, so the note
                // always has a log object.
                userLog = activity.logHelper.get(cursorNote.getLong(7));

                if (userLog == null) {
                    userLog = new UserLog(cursorNote.getLong(7));
                }
                cachedLogs.put(userLog.getId(), userLog);
            }

            Service service;
            if(cachedServices.containsKey(cursorNote.getLong(5))) {
                service = cachedServices.get(cursorNote.getLong(5));
            } else {
                service = activity.serviceHelper.get(cursorNote.getLong(5));
                cachedServices.put(service.getId(), service);
            }

            if(getDetails) {
                listDetail = activity.sharedNoteDetailHelper.getDetails(id, 0);
                payments = activity.sharedNotePaymentHelper.get(id);
            }


            JsonObject network = new JsonObject();
            Gson gson = new Gson();
            try {
                // Column 36 holds the JSON array that getContentValues() saves from invoicingTerms
                // under "transmitter"; it is put back under the same key.
                if(!cursorNote.isNull(36)) {
                    network.add("transmitter", gson.fromJson(cursorNote.getString(36), JsonArray.class));
                }
            } catch (Exception e) {
                Debug.d(TAG, "Exception "+e);
            }

            noteTicket = new NoteTicket(
                    activity.myContext,
                    id,
                    idTicket,
                    cursorNote.getInt(14),
                    cursorNote.getString(24),
                    cursorNote.getString(15),
                    cursorNote.getString(13),
                    saleMethod,
                    cursorNote.getString(2),
                    listDetail,
                    cursorNote.getString(4),
                    service,
                    cursorNote.getInt(3),
                    cursorNote.getInt(11),
                    cursorNote.getString(12),
                    0,
                    "",
                    payments,
                    cursorNote.getString(17),
                    cursorNote.getString(18),
                    cursorNote.getString(19),
                    cursorNote.getString(20),
                    cursorNote.getString(26),
                    userLog, network);
            // Column 38 is REVERSAL; a NULL value reads as 0.
            noteTicket.reversalInvoiceId = cursorNote.getLong(38);

            noteTicket.setrServiceNote(nPartsNoteService);
            noteTicket.totalPayments = cursorNote.getFloat(35);
            noteTicket.sended = cursorNote.getInt(31);
            noteTicket.nbPrintN = cursorNote.getInt(16);
            // Queried for every note, not only when details are requested.
            noteTicket.currentSendedPosition = activity.sharedNoteDetailHelper.getCurrentLevelSended(id);

            if(saleMethod != null) {
                // Attributes depend on the sale method, so a row whose sale method is not found
                // gets none.
                noteTicket.setAttributes(activity.sharedNoteAttributeHelper.getInformations(id, saleMethod.getId()));
            }

            // Column 6 is the cloud client id; 0 or lower means no client.
            if(cursorNote.getLong(6) > 0) {
                 Client user = activity.clientHelper.getByCloudID(cursorNote.getLong(6));
                 if(user == null) {
                     // A cloud id with no local client gets a placeholder entity client carrying
                     // that id and empty fields, so the link is kept.
                     user = new Client(cursorNote.getLong(6), 0, Client.CATEGORY_ENTITY, true, "", "", "", "", "", "", "", "", "", "", null, "", "");
                 }
                 noteTicket.setClient(activity.myContext, user, false);
            }

            noteTicket.setTotalTTC(cursorNote.getFloat(9));
            noteTicket.setNPeople(cursorNote.getInt(27));
            noteTicket.setNTable(cursorNote.getInt(32));

            noteTicket.serviceDate = cursorNote.getString(28);
            noteTicket.detailResume = cursorNote.getString(10);

            if(getDetails) {
                // Order ids linked to this note through the document hierarchy are loaded only
                // with details.
                noteTicket.setIdOrders(activity.documentHierarchyHelper.getOrderIdsFrom(DocumentHierarchyHelper.TYPE_HIERARCHY_NOTE, id));
            }

            noteTicket.blocked = false;
            noteTicket.setnParts(nParts);
            noteTicket.setListPayer(activity.payerHelper.getByNote(noteTicket.idNote));
            if(noteTicket.getListPayer() != null) {
                for(Payer payer : noteTicket.getListPayer()) {
                    noteTicket.getPayments().getRestTotalToPay(payer);
                }
            }

            // PMS booking data is loaded only with details and only when the merchant has that
            // option.
            if(getDetails && MerchantAccount.Companion.getInstance().hasPmsOption()) {
                noteTicket.pmsBooking = MyApplication.getInstance().getDatabase().waitingNotePmsBookingsHelper.getHotelInvoice(noteTicket.idNote);
            }

            // Lock state only exists when this device runs the multipos server service; otherwise
            // every note stays unblocked.
            if(MyApplication.getInstance().getMultiposServerService() != null) {
                DeviceMultipos blocked = MyApplication.getInstance().getMultiposServerService().isOpenedOnAnotherDevice(id);
                if(blocked != null) {
                    noteTicket.blockedDevice = blocked;
                    noteTicket.blocked = true;
                } else {
                    // A note open on this very device is also marked blocked, with a device entry
                    // named from the DEVICE_NAME preference and the logged operator.
                    if(TakeNoteActivity.NOTE_OPENED == id) {
                        DeviceMultipos thisDevice = new DeviceMultipos("multipos", "", LocalPreferenceManager.getInstance(activity.myContext).getString(LocalPreferenceConstant.DEVICE_NAME, ""));
                        thisDevice.nLog = MyApplication.getInstance().getUserLogManager().getLoggedOperatorName();
                        noteTicket.blockedDevice = thisDevice;
                        noteTicket.blocked = true;
                    }
                }
            }

            notes.add(noteTicket);

        } while (cursorNote.moveToNext());

        return notes;
    }
    /**
     * True when at least one open note below level 3 uses a sale method whose ENABLE_CLOSING_DAY
     * is 0.
     */
    public boolean hasOpened() {


        Cursor c = myDataBase.query(MAIN_TABLE, new String[]{BaseColumns._ID}, COLUMN_ID_TICKET + " IS NULL AND "+COLUMN_DELETED+" IS NULL AND "+COLUMN_LEVEL+" < 3 AND "+ COLUMN_ID_SALE_METHOD +" IN (SELECT ID FROM sale_methods WHERE ENABLE_CLOSING_DAY = 0) ", null, null, null, null);
        boolean r = c.getCount() > 0;
        c.close();

        return r;
    }



    /**
     * Returns up to 200 open notes. A level of 0 or below matches every level, and an operator
     * without permission 34 only sees notes whose ID_LOG is idLog. order_by picks the sort: 1 date
     * ascending, 2 total ascending, 3 total descending, 4 table number, and any other value date
     * descending; for example order_by 3 gives ORDER BY TOTAL_TTC DESC. No match gives an empty
     * list.
     */
    public synchronized ArrayList<NoteTicket> get(int level, int order_by, boolean getDetails, long idLog) {
        Debug.d(TAG, "get() is called");
        Debug.d(TAG, "level = "+level);
        Debug.d(TAG, "sortBy = "+order_by);
        Debug.d(TAG, "getDetails = "+ getDetails);

        String where = COLUMN_ID_TICKET + " IS NULL AND "+COLUMN_DELETED+" IS NULL ";
        if(level > 0) {
            where = COLUMN_ID_TICKET + " IS NULL AND "+COLUMN_DELETED+" IS NULL  AND " + COLUMN_LEVEL + " = " + level;
        }

        // An unknown idLog has no permission, so the filter applies and only that id's notes are
        // returned.
        if (!userLogHasPermissionToManageViewNote(idLog)) {
            where += " AND "+COLUMN_ID_LOG+" = "+idLog;
        }

        String orderBy;
        switch (order_by) {
            case 1 : orderBy = COLUMN_DATE; break;
            case 2 : orderBy = COLUMN_TOTAL; break;
            case 3 : orderBy = COLUMN_TOTAL + " DESC"; break;
            case 4 : orderBy = COLUMN_N_TABLE; break;
            default: orderBy = COLUMN_DATE + " DESC";
        }


        Cursor cursor = myDataBase.query(MAIN_TABLE, COLUMNS, where, null, null, null, orderBy, " 200 ");

        try {
            if(cursor.moveToFirst()) {

                return generate(cursor, getDetails);
            }
        } finally {
            // Closes the cursor even after generate() has returned its list.
            cursor.close();
        }

        return new ArrayList<>();
    }
    /**
     * Loads one note by local id with all details, without checking whether it is open, closed or
     * deleted. Returns null when no row exists or generate() throws, in which case the exception
     * is logged.
     */
    public synchronized NoteTicket get(long id) {
        Debug.d(TAG, "get() is called");
        Debug.d(TAG, "id = "+id);

        Cursor cursor = myDataBase.query(MAIN_TABLE, COLUMNS, " "+ BaseColumns._ID +" = ? ", new String[] {String.valueOf(id)} , null, null, null);

        NoteTicket note = null;
        if(cursor.moveToFirst()) {
            try {
                note = generate(cursor, true).get(0);
            } catch (Exception e) {
                Debug.e(TAG, "Exception", e);
            }
        }
        cursor.close();

        return note;
    }
    /**
     * Finds the first note linked to a booking id, without details or payments; null when none
     * matches or building fails.
     */
    public NoteTicket getByIdBooking(long id) {
        Debug.d(TAG, "getByIdBooking() is called");
        Debug.d(TAG, "id = "+id);

        Cursor cursor = myDataBase.query(MAIN_TABLE, COLUMNS, " "+ COLUMN_ID_BOOKING +" = ? ", new String[] {String.valueOf(id)} , null, null, null);

        NoteTicket note = null;
        if(cursor.moveToFirst()) {

            try {
                note = generate(cursor, false).get(0);
            } catch (Exception e) {
                Debug.e(TAG, "Exception", e);
            }
        }
        cursor.close();

        return note;
    }
    /**
     * Maps a ticket id to the local id of the note that produced it; 0 when no note carries that
     * ticket.
     */
    public long getByIdTicket(long idTicket) {
        Debug.d(TAG, "getByIdTicket() is called");
        Debug.d(TAG, "id = "+idTicket);

        Cursor cursor = myDataBase.query(MAIN_TABLE, new String[] { BaseColumns._ID }, COLUMN_ID_TICKET +" = ? ", new String[] {String.valueOf(idTicket)} , null, null, null);

        long id = 0;
        if(cursor.moveToFirst()) {
            id = cursor.getLong(0);
        }
        cursor.close();

        return id;
    }
    /**
     * Returns the per-service note number of the note closed into this ticket, or 0 when none is
     * found.
     */
    public int getServiceRNoteByIdTicket(long idTicket) {
        Debug.d(TAG, "getServiceRNoteByIdTicket() is called");
        Debug.d(TAG, "id = "+idTicket);

        Cursor cursor = myDataBase.query(MAIN_TABLE, new String[] { COLUMN_N_SERVICE_NOTE }, COLUMN_ID_TICKET +" = ? ", new String[] {String.valueOf(idTicket)} , null, null, null);

        int rNoteService = 0;
        if(cursor.moveToFirst()) {
            rNoteService = cursor.getInt(0);
        }
        cursor.close();

        return rNoteService;
    }
    /**
     * Only LEVEL changes; no sync is started, unlike insert().
     */
    public void updateLevel(long id, long level) {
        ContentValues val = new ContentValues();
        val.put(COLUMN_LEVEL, level);
        myDataBase.update(MAIN_TABLE, val, BaseColumns._ID+"=?", new String[] {String.valueOf(id)});
    }
    /**
     * Soft-deletes the note by setting DELETED to 1, which hides it from every open-note query.
     * Sync removal is queued and sent on new threads before the row is updated; the return value
     * is true only when a row was changed.
     */
    public boolean remove(long idNote, String rNote) {
        if(MerchantAccount.Companion.getInstance().hasStockOption() || MerchantAccount.Companion.getInstance().hasSharedNoteOption()) {

            activity.syncWaitingNoteHelper.removeNote(idNote);

            new Thread(() ->
                    _NoteSync.send(activity.myContext, null)
            ).start();
        }
        if(MerchantAccount.Companion.getInstance().hasKitchenDisplayOption()) {
            activity.kitchenDisplayHistoryHelper.removeNote(idNote, rNote);

            new Thread(() ->
                    _KitchenDisplaySync.send(activity.myContext, null)
            ).start();
        }

        ContentValues val = new ContentValues();
        val.put(COLUMN_DELETED, 1);
        return myDataBase.update(MAIN_TABLE, val, " "+ BaseColumns._ID+" = ? ", new String[] {String.valueOf(idNote)}) > 0;
    }
    /**
     * Saves the duplicate-print count stored on the note. A multipos client only sends a duplicate
     * task to its server and returns, with no local write or signature; otherwise a note signature
     * is inserted first and kept on the note, then NB_PRINT_N is written.
     */
    public void updateNbPrintN(Context context, NoteTicket note){
        if(MultiPosClientService.isMultiposClientActive(context) && MyApplication.getInstance().getMultiposClientservice() != null) {
            MyApplication.getInstance().getMultiposClientservice().send(context, new MyWebSocketRequest().getDuplicataTask(0, note.idNote));
            return;
        }

        final ContentValues val = new ContentValues();
        val.put(COLUMN_NB_PRINT_N, note.nbPrintN);

        Debug.d(TAG, "updateNbPrintN() is called");
        Debug.d(TAG, "getNbPrintN = "+note.nbPrintN);
        Debug.d(TAG, "getIdNote = "+note.idNote);
        Debug.d(TAG, "getnNote = "+note.getnNote());
        Debug.d(TAG, "getrNote = "+note.getrNote());

        note.noteSignature = activity.noteSignatureHelper.insert(context, note);

        myDataBase.update(MAIN_TABLE, val, BaseColumns._ID+"=?", new String[] {String.valueOf(note.idNote)});
    }
    /**
     * Closes a note into a ticket, or reopens it when idTicket is 0 or lower, since an open note
     * is one whose ID_TICKET is NULL. An id of 0 or lower changes nothing and returns true.
     */
    public boolean setTicketID(long id, long idTicket) {
        Debug.d(TAG, "setTicketID() is called / idNote = "+id+" / idTicket = "+idTicket);

        if(id <= 0) {return true;}

        boolean result;
        final ContentValues val = new ContentValues();
        if(idTicket > 0) {
            val.put(COLUMN_ID_TICKET, idTicket);
        } else {
            val.putNull(COLUMN_ID_TICKET);
        }

        boolean r = (myDataBase.update(MAIN_TABLE, val, " "+ BaseColumns._ID+" = ? ", new String[] {String.valueOf(id)}) >= 0);

        if(!r) {
            return false;
        } else {

            // Without stock or shared-note options the result is true; with either, it is the
            // result of removing the note from the sync queue.
            result = !(MerchantAccount.Companion.getInstance().hasStockOption()  || MerchantAccount.Companion.getInstance().hasSharedNoteOption()) || activity.syncWaitingNoteHelper.removeNote(id);

        }

        return result;
    }

    /**
     * Writes only comment, table number and people count, plus the attribute rows. Table and
     * people values come from the note's info entries, and a value that fails to parse is skipped,
     * leaving that column as stored. Returns the number of rows updated.
     */
    public int updateNoteInformations(NoteTicket note) {
        ContentValues val = new ContentValues();
        val.put(COLUMN_COMMENT, note.getComment());
        InfoNote locations = note.getLocations();
        if(locations != null) {
            try {
                note.setNTable(locations.getFirstIntValue());
                val.put(COLUMN_N_TABLE, note.getNTable());
            } catch (Exception ignore) {}

        }
        InfoNote comment = note.getPeopleInformation(activity.myContext);
        if(comment != null) {
            try {
                note.setNPeople(Integer.parseInt(comment.getFirstValue()));
                val.put(COLUMN_N_PEOPLE, comment.getFirstValue());
            } catch (Exception ignore) {}

        }
        activity.sharedNoteAttributeHelper.insertInformations(note.idNote, note.getAttributes());
        return myDataBase.update(MAIN_TABLE, val, " "+ BaseColumns._ID+" = "+note.idNote, null);
    }

    /**
     * Both notes must exist, since get() returns null otherwise. This returns 1 after work is
     * done, and also when merge is empty, or 0 when the destination could not be saved.
     */
    public int joinItems(Context context, long from, long to, List<OrderDetail> merge) {
        // Duplicate merge entries share one detail id and are combined into the first one seen,
        // its quantity becoming the sum; for example entries for id 7 with quantities 2 and 1
        // become one entry of 3.
        if(merge == null || merge.isEmpty()) return 1;

        NoteTicket fromNote = this.get(from);
        NoteTicket toNote = this.get(to);



        Map<Long, OrderDetail> map = new HashMap<>();
        for (OrderDetail detail : merge) {

            if(map.containsKey(detail.getId())) {
                OrderDetail fromMap = map.get(detail.getId());
                fromMap.setRQuantity(fromMap.getQuantity() + detail.getQuantity());
                detail = fromMap;
            }

            map.put(detail.getId(), detail);
        }

        // Each moved line's quantity is taken off the matching source line, and the source line is
        // dropped once below 1; for example 5 minus 3 leaves 2, while 5 minus 5 removes it.
        Iterator<OrderDetail> iterator = fromNote.getDetails().iterator();

        while(iterator.hasNext()) {
            OrderDetail current = iterator.next();
            for (OrderDetail toRemove : map.values()) {
                if(current.getId() == toRemove.getId()) {
                    Debug.d(TAG, "detail.getId() == toRemove.getId()");
                    current.setRQuantity(current.getQuantity() - toRemove.getQuantity());

                    if (current.getQuantity() < 1) {
                        iterator.remove();
                    }

                }
            }
        }

        toNote.getDetails().addAll(map.values());


        // The destination is saved before the source, so when that save fails the method returns 0
        // and the stored source note is left unchanged.
        if(this.insert(context, toNote) <= 0) {
            return 0;
        }

        // A source note left with no lines is soft-deleted; otherwise its reduced lines are saved.
        if(fromNote.getDetails().isEmpty()) {
            this.remove(fromNote.idNote, fromNote.getrNote());
        } else {
            this.insert(context, fromNote);
        }

        return 1;
    }
    /**
     * Moves every line of one note onto another and deletes the source. Returns -1 when both notes
     * have different clients, with nothing saved, 0 when saving the target fails, and 1 on
     * success. A client on the source alone is carried over, and the target's operator becomes the
     * logged one.
     */
    public int join(Context context, long idNoteFrom, long idNoteTo) {

        NoteTicket from = this.get(idNoteFrom);
        NoteTicket to = this.get(idNoteTo);

        if(from.getClient() != null && to.getClient() != null) {

            if(from.getClient().getId() != to.getClient().getId()) {
                return -1;
            }

        } else if(from.getClient() != null) {
            to.setClient(from.getClient());
        }

        to.getDetails().addAll(from.getDetails());


        to.setLog(MyApplication.getInstance().getUserLogManager().getLoggedOperator());

        try {
            // People counts are added; for example 2 on the target and 3 on the source give 5. A
            // missing target count counts as 0, and a value that does not parse is logged and
            // leaves the target count as it was.
            if(from.getPeopleInformation(context) != null) {
                to.setPeopleInformation(context,
                        (to.getPeopleInformation(context) != null ?
                                Integer.parseInt(to.getPeopleInformation(context).getFirstValue())
                                : 0
                        ) + Integer.parseInt(from.getPeopleInformation(context).getFirstValue())
                );
            }
        } catch (Exception e) {
            Debug.d(TAG, "Exception "+ e.getMessage());
        }

        if(insert(context, to) <= 0) {
            return 0;
        }

        // The source is removed only after the target has been saved, so a failed save keeps both
        // notes.
        remove(idNoteFrom, from.getrNote());

        HashMap<String, String> map = new HashMap<>();
        // The traced transfer records the source note reference as data_1 and the target reference
        // as data_2.
        map.put("data_1", from.getrNote());
        map.put("data_2", to.getrNote());
        MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.TRANSFER_NOTE, TracingDatabaseManager.getJsonLine(context, CustomEvents.TRANSFER_NOTE, map).toString());
        String fromLocations = from.getLocationsImplode(true, false, " | ");
        String toLocations = to.getLocationsImplode(true, false, " | ");
        // A table-change slip is printed only when both notes have locations.
        if(!fromLocations.isEmpty() && !toLocations.isEmpty()) {
            InfoNoteDialog.printChangeTable(context, to, String.format(context.getString(R.string.change_table), fromLocations, toLocations));
        }

        AnalyticsManager.INSTANCE.addCustomAnalytic(context, to.getrNote(), "note_transfer");

        return 1;
    }
    /**
     * Stores the level sent, which generate() reads back into note.sended.
     */
    public void setSended(NoteTicket note , int levelSend) {
        Debug.d(TAG, "setSended() is called");
        Debug.d(TAG, "id = "+note.idNote);
        Debug.d(TAG, "levelSend = "+levelSend);

        ContentValues val = new ContentValues();
        val.put(COLUMN_SENDED, levelSend);
        myDataBase.update(MAIN_TABLE, val, BaseColumns._ID+"=?", new String[] {String.valueOf(note.idNote)});
    }
    /**
     * Saves a note and all its child rows in one transaction; any exception from insertDB() rolls
     * everything back, is logged, and leaves 0 as the result with note.idNote unchanged. With
     * stock or shared-note options a sync send starts on a new thread even when the save failed.
     */
    public long insert(Context context, final NoteTicket note) {
        Debug.d(TAG, "insert() is called");

        long id = 0;

        myDataBase.beginTransaction();
        try {
            id = insertDB(context, note);

            Debug.d(TAG, "insertDB = "+id);

            myDataBase.setTransactionSuccessful();

            note.idNote = id;
        } catch (Exception e) {
            Debug.e(TAG, e.getMessage());
        } finally {
            myDataBase.endTransaction();
        }

        if(MerchantAccount.Companion.getInstance().hasStockOption() || MerchantAccount.Companion.getInstance().hasSharedNoteOption()) {

            new Thread(() ->
                    _NoteSync.send(activity.myContext, null)
            ).start();
        }

        return id;
    }
    /**
     * Updates the note when it has an id and inserts it otherwise, then rewrites its child tables.
     * Each failing step throws, so insert() rolls back the whole save. typeDocument is always
     * reset to the note string before writing.
     */
    private long insertDB(Context context, final NoteTicket note) throws Exception {

        if(note == null) return -99;

        note.typeDocument = context.getString(R.string.note);

        long id;
        if(note.idNote > 0) {

            Debug.d(TAG, "note.getIdNote() = "+note.idNote);

            // An existing id may only be updated while the note is still open; closed or deleted
            // notes make the save fail.
            Cursor c = myDataBase.query(MAIN_TABLE, COLUMNS, ""+BaseColumns._ID+" = ? AND ID_TICKET IS NULL AND "+COLUMN_DELETED+" IS NULL", new String[] {String.valueOf(note.idNote)} , null, null, null);

            boolean noteExists = c.getCount() > 0;

            c.close();

            if(!noteExists) {
                throw new Exception("Note is closed or deleted");
            }

            id = note.idNote;
            Debug.d(TAG, "update id = "+id);
            // forUpdate true leaves the creation-time columns, such as date, service, operator and
            // note numbers, as stored.
            myDataBase.update(MAIN_TABLE, getContentValues(note, true), ""+ BaseColumns._ID+" = ? ", new String[]{String.valueOf(id)});
        } else {
            Debug.d(TAG, "insert");

            id = myDataBase.insert(MAIN_TABLE, null, getContentValues(note, false));

            if(id < 0) {
                throw new Exception("insert error");
            }

        }

        if(!note.getIdsOrder().isEmpty()) {
            if(!activity.documentHierarchyHelper.insertFromOrder(note.getIdsOrder(), DocumentHierarchyHelper.TYPE_HIERARCHY_NOTE, id)) {
                throw new Exception("documentHierarchyHelper error");
            }
        }

        if(!activity.sharedNoteAttributeHelper.insertInformations(id, note.getAttributes())) {
            throw new Exception("insertInformations error");
        }
        if(!activity.sharedNoteDetailHelper.insertDetails(id, note)) {
            throw new Exception("insertDetails error");
        }

        // Payers are deleted and written again, and only when the note is split into parts with a
        // payer list, so a note with 0 parts ends with no payers.
        activity.payerHelper.delete(id);
        if(note.getnParts() > 0 && note.getListPayer() != null) {
            for(Payer payer : note.getListPayer()) {
                payer.setId(activity.payerHelper.insert(id, payer));
            }
        }

        if(!activity.sharedNotePaymentHelper.insert(id, note)) {
            throw new Exception("sharedNotePaymentHelper error");
        }

        if(MerchantAccount.Companion.getInstance().hasStockOption() || MerchantAccount.Companion.getInstance().hasSharedNoteOption()) {
            if(!activity.syncWaitingNoteHelper.insertNoteDetails(id, note)) {
                throw new Exception("stockHistoryHelper error");
            }
        }

        // A note without a PMS booking has any stored booking for it deleted.
        if(note.pmsBooking != null) {
            note.pmsBooking.setId(activity.waitingNotePmsBookingsHelper.insert(id, note.pmsBooking));
        } else {
            activity.waitingNotePmsBookingsHelper.delete(id);
        }

        Debug.d(TAG, "id = "+id);
        return id;
    }
    /**
     * Moves notes to the operator logID; nothing happens when that operator is unknown. With
     * idNote above 0 only that note changes; otherwise every open note of operator idLog is
     * reassigned.
     */
    public void updateOperator(long idLog, long logID, long idNote) {
        ContentValues values = new ContentValues();

        UserLog user = activity.logHelper.get(logID);
        if(user == null) {
            return;
        }
        values.put(COLUMN_ID_LOG, user.getId());
        values.put(COLUMN_ID_VENDOR, user.getId());
        values.put(COLUMN_N_LOG,user.getFullName());
        values.put(COLUMN_N_VENDOR,user.getFullName());

        if(idNote > 0) {
            myDataBase.update(MAIN_TABLE, values, BaseColumns._ID+"=?", new String[] {String.valueOf(idNote)});
        } else {
            myDataBase.update(MAIN_TABLE, values, COLUMN_ID_LOG+"=? AND "+COLUMN_ID_TICKET+" IS NULL AND "+COLUMN_DELETED+" IS NULL", new String[] {String.valueOf(idLog)});
        }
    }
    /**
     * Builds the row values; with forUpdate false it adds the fields set only at creation,
     * including a new per-service note number stored back on the note. ID_TICKET and ID_BOOKING
     * are written only when above 0, so an update never clears them. POINT_VALUE is always 1 and
     * DISCOUNT always 0.
     */
    private ContentValues getContentValues(NoteTicket note, boolean forUpdate) {

        ContentValues values = new ContentValues();

        if(!forUpdate) {
            values.put(COLUMN_DATE, note.getDate());
            values.put(COLUMN_ID_SERVICE, note.getService().getId());
            values.put(COLUMN_SERVICE_DATE, note.getService().getDate());
            note.setrServiceNote(getNextNoteNumberForService(note.getService().getId()));
            values.put(COLUMN_N_SERVICE_NOTE, note.getrServiceNote());

            values.put(COLUMN_ID_LOG, note.getLog().getId());
            values.put(COLUMN_ID_VENDOR, note.getLog().getId());
            values.put(COLUMN_N_LOG, note.getLog().getFullName());
            values.put(COLUMN_N_VENDOR, note.getLog().getFullName());
            values.put(COLUMN_ID_SALE_METHOD, note.getSaleMethod().getId());
            values.put(COLUMN_SOFTWARE_VERSION, note.getSoftwareVersion());
            values.put(COLUMN_N_NOTE, note.getnNote());
            values.put(COLUMN_R_NOTE, note.getrNote());
            values.put(COLUMN_CODE_DEVICE, note.getCodeDevice());
            values.put(COLUMN_SOCIETY, note.getSociety());
            values.put(COLUMN_ADDRESS, note.getAddress());
            values.put(COLUMN_POSTAL_CODE, note.getPostalCode());
            values.put(COLUMN_CITY, note.getCity());
            values.put(COLUMN_COUNTRY, note.getCodeCountry());

            if(note.invoicingTerms.has("transmitter")) {
                values.put(COLUMN_JSON, note.invoicingTerms.getAsJsonArray("transmitter").toString());
            }

            values.put(COLUMN_REVERSAL, note.reversalInvoiceId);
        }
        if(note.idTicket > 0) {
            values.put(COLUMN_ID_TICKET, note.idTicket);
        }
        if(note.bookingID > 0) {
            values.put(COLUMN_ID_BOOKING, note.bookingID);
        }
        values.put(COLUMN_POINT_VALUE, 1);
        values.put(COLUMN_LEVEL, note.level);
        values.put(COLUMN_COMMENT, note.getComment());
        values.put(COLUMN_DISCOUNT, 0.0f);
        values.put(COLUMN_SENDED, note.sended);
        values.put(COLUMN_DETAIL_RESUME, note.getDynamicDetailResume());

        values.put(COLUMN_NB_PRINT_N, note.nbPrintN);
        values.put(COLUMN_TOTAL, note.getDynamicTotalTTC());
        values.put(COLUMN_TOTAL_PAYMENTS, note.getPayments().getTotal());
        // Without locations N_TABLE is left out, so an update keeps the stored table number.
        InfoNote locations = note.getLocations();
        if(locations != null) {
            values.put(COLUMN_N_TABLE, locations.getFirstIntValue());
        }
        InfoNote comment = note.getPeopleInformation(activity.myContext);
        if(comment != null) {
            values.put(COLUMN_N_PEOPLE, comment.getFirstValue());
        } else {
            values.put(COLUMN_N_PEOPLE, 0);
        }
        values.put(COLUMN_N_LINES, note.getNLines());
        values.put(COLUMN_TYPE_DOCUMENT, note.typeDocument);
        values.put(COLUMN_TYPE_OPERATION, note.typeOperation);
        values.put(COLUMN_N_PARTS, note.getnParts());

        if(note.getClient() != null) {
            values.put(COLUMN_ID_CLOUD_CLIENT, note.getClient().getId());
        } else {
            // Notes without a client store Client.UNDEFINED_ID rather than NULL.
            values.put(COLUMN_ID_CLOUD_CLIENT, Client.UNDEFINED_ID);
        }

        return values;
    }

    /**
     * Reads N_SERVICE_NOTE from the newest row of this service and adds 1, counting closed and
     * deleted notes too; for example a last number of 12 gives 13, and a service with no rows
     * gives 1.
     */
    private int getNextNoteNumberForService(long idService) {
        Cursor cursor = myDataBase.query(
                SharedNoteHelper.MAIN_TABLE,
                new String[] { SharedNoteHelper.COLUMN_N_SERVICE_NOTE},
                SharedNoteHelper.COLUMN_ID_SERVICE + " = " + idService,
                null, null, null, " "+ BaseColumns._ID +" DESC LIMIT 1");

        int number = 1;
        if (cursor.moveToFirst()) {
            number = cursor.getInt(0) + 1;
        }
        cursor.close();

        return number;
    }
    /**
     * Returns end-of-day figures for one service date, keyed by column name: amount, count and
     * people of open notes, count of deleted notes, and count and amounts of open notes with a
     * table or with people. The same date fills all five placeholders, amounts are rounded to 2
     * decimals, and sums over no rows come back as null strings.
     */
    public Map<String, String> currentEndOfDay(String serviceDate) {
        Map<String, String> result = new HashMap<>();
        String queryRequest =
                "select round(sum("+ MAIN_TABLE +"."+COLUMN_TOTAL+"), 2)  as total_amount_notes, " +
                        "count("+ MAIN_TABLE +"."+BaseColumns._ID+") as total_notes , " +
                        "sum("+ MAIN_TABLE +"."+COLUMN_N_PEOPLE+") as nb_people_now, " +
                        "( select count("+ MAIN_TABLE +"."+BaseColumns._ID+") from "+ MAIN_TABLE +" where "+MAIN_TABLE+"."+COLUMN_SERVICE_DATE+" = ? and "+MAIN_TABLE+"."+COLUMN_DELETED+" IS NOT NULL  ) as totals_notes_deleted," +
                        " ( select count("+ MAIN_TABLE +"."+BaseColumns._ID+") from "+ MAIN_TABLE +" where "+MAIN_TABLE+"."+COLUMN_SERVICE_DATE+" = ? and "+MAIN_TABLE+"."+COLUMN_N_TABLE+" > 0 and "+MAIN_TABLE+"."+COLUMN_ID_TICKET+" IS NULL AND "+MAIN_TABLE+"."+COLUMN_DELETED+" IS NULL ) as total_tables,( select round(sum("+ MAIN_TABLE +"."+COLUMN_TOTAL+"), 2 ) from "+ MAIN_TABLE +" where "+ MAIN_TABLE +"."+COLUMN_SERVICE_DATE+" = ? and "+ MAIN_TABLE +"."+COLUMN_N_TABLE+" > 0 and "+ MAIN_TABLE +"."+COLUMN_ID_TICKET+" IS NULL AND "+ MAIN_TABLE +"."+COLUMN_DELETED+" IS NULL) as total_amount_tables, ( select round(sum("+ MAIN_TABLE +"."+COLUMN_TOTAL+"), 2 ) from "+ MAIN_TABLE +" where "+ MAIN_TABLE +"."+COLUMN_SERVICE_DATE+" = ? and "+ MAIN_TABLE +"."+COLUMN_N_PEOPLE+" > 0 and "+ MAIN_TABLE +"."+COLUMN_ID_TICKET+" IS NULL AND "+ MAIN_TABLE +"."+COLUMN_DELETED+" IS NULL) as total_amount_people " +
                        "from "+ MAIN_TABLE +" where "+MAIN_TABLE+"."+COLUMN_SERVICE_DATE+" = ? AND "+MAIN_TABLE+"."+COLUMN_ID_TICKET+" IS NULL AND "+MAIN_TABLE+"."+COLUMN_DELETED+" IS NULL ";
        String date = String.valueOf(serviceDate);
        Cursor cursor = myDataBase.rawQuery(queryRequest, new String[] {date, date, date, date, date});
        if(cursor.moveToFirst()) {
            // Seven is the number of columns the query selects, read in that order.
            for (int col = 0; col < 7; col++) {
                result.put(cursor.getColumnName(col), cursor.getString(col));
            }
        }
        cursor.close();
        return result;
    }
    /**
     * Hard-deletes notes that are closed or deleted and whose service date is at least three days
     * old, with their child rows. It then removes child rows whose note no longer exists, which
     * also catches rows left by the one-month purge in initialize().
     */
    public void reset() {
        Debug.d(TAG, "reset() is called");
        Cursor c = myDataBase.rawQuery(
                " SELECT "+ BaseColumns._ID +" FROM "+ MAIN_TABLE +" WHERE (" +
                        ""+ COLUMN_ID_TICKET+" IS NOT NULL OR "+COLUMN_DELETED+" IS NOT NULL) AND " +
                        ""+ COLUMN_SERVICE_DATE +" <= date('now','-3 day') ", null);

        if (c.moveToFirst()) {
            ArrayList<String> ids =  new ArrayList<>();

            do {
                ids.add(c.getString(0));
            } while (c.moveToNext());

            // The ids come straight from this table's integer _id column, so they are joined into
            // IN lists.
            String implodeIds = Tools.implode(",", ids);

            Debug.d(TAG, "implodeIds = "+implodeIds);

            myDataBase.delete(MAIN_TABLE, BaseColumns._ID+" IN ("+implodeIds+") ", null);
            myDataBase.delete("waiting_notes_infos_v5", COLUMN_DETAIL_ID_NOTE+" IN ("+implodeIds+") ", null);
            myDataBase.delete("waiting_notes_details_v5", COLUMN_DETAIL_ID_NOTE+" IN ("+implodeIds+") ", null);
            myDataBase.delete("waiting_notes_v1", COLUMN_DETAIL_ID_NOTE+" IN ("+implodeIds+") ", null);
        }


        myDataBase.execSQL(" DELETE FROM waiting_notes_details_v5 WHERE "+ COLUMN_DETAIL_ID_NOTE +" NOT IN (SELECT "+ BaseColumns._ID +" FROM "+ MAIN_TABLE +") ");
        myDataBase.execSQL(" DELETE FROM waiting_notes_infos_v5 WHERE ID_NOTE NOT IN (SELECT "+ BaseColumns._ID +" FROM "+ MAIN_TABLE +") ");
        myDataBase.execSQL(" DELETE FROM waiting_notes_v1 WHERE ID_NOTE NOT IN (SELECT "+ BaseColumns._ID +" FROM "+ MAIN_TABLE +") ");
        myDataBase.execSQL(" DELETE FROM cb_receipt_v2 WHERE ID_NOTE NOT IN (SELECT "+ BaseColumns._ID +" FROM "+ MAIN_TABLE +") ");


        c.close();
    }
    /**
     * Returns the open notes of one operator for a service date with all details. generate() reads
     * every remaining row itself, so the outer loop runs once and moveToNext() then returns false.
     */
    public synchronized List<NoteTicket> getListIdNoteWaitingPerVendor(long idLog, String date){
        List<NoteTicket> listNoteWaiting = new ArrayList<>();

        String where = MAIN_TABLE+"."+COLUMN_ID_LOG+" = " + idLog +
                " AND "+ MAIN_TABLE +"."+COLUMN_ID_TICKET+" IS NULL AND "+MAIN_TABLE+"."+COLUMN_DELETED+" IS NULL AND "+MAIN_TABLE+"."+COLUMN_SERVICE_DATE+" = ?";

        Cursor cursor = myDataBase.query(MAIN_TABLE, COLUMNS, where, new String[] {String.valueOf(date)}, null, null, null);

        if(cursor.moveToFirst()) {
            do {
                listNoteWaiting.addAll(generate(cursor, true));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return listNoteWaiting;
    }

    /**
     * False when the operator id is unknown, so get() then restricts the list to that id.
     */
    private boolean userLogHasPermissionToManageViewNote(long idLog ) {
        UserLog user = activity.logHelper.get(idLog);
        boolean hasAdminPermission = false;
        if (user != null) {
            // 34: permission to see the notes of every operator
            hasAdminPermission = user.hasPermission(34);
        }
        return hasAdminPermission;
    }
}
