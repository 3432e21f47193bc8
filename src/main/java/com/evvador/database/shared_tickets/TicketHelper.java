/*
 * Stores sales tickets in the SQLite table notes and rebuilds NoteTicket objects from its rows.
 * Writes go through insert, which runs insertDB in one transaction: a new ticket gets the next
 * number from local preferences, tax processing and a signature linked to the previous signed row,
 * and then sibling helpers reached through the shared _MainDatabaseHelper write its lines, taxes,
 * payments and links. Reads select the columns in COLUMNS and pass the cursor to generate, which
 * reads by fixed index. Other methods update single columns, build list filters and aggregate
 * daily totals into the inner result classes.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.R;
import com.evvador.database.DocumentHierarchyHelper;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.CustomSearch;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.taxes.TaxeManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MyWebSocketRequest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.SQLQuery;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.nf_525.encryption.RSASignatureGenerator;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps no cached rows: every call reads or writes the database directly, and the inner result
 * classes format their amounts through the context of the owning _MainDatabaseHelper.
 */
public class TicketHelper{

    public static final String TABLE = "notes";
    public static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_SALE_METHOD = "ID_SALE_METHOD";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_LEVEL = "LEVEL";
    private static final String COLUMN_COMMENT = "COMMENT";
    private static final String COLUMN_ID_SERVICE = "SERVICE";
    private static final String COLUMN_N_TICKET = "N_TICKET";

    private static final String COLUMN_ID_CLOUD_CLIENT = "ID_CLOUD_CLIENT";
    private static final String COLUMN_ID_LOG = "ID_LOG";

    private static final String COLUMN_CURRENT_POINTS = "CURRENT_POINTS";
    private static final String COLUMN_REVERSAL = "REVERSAL";
    private static final String COLUMN_REVERSE = "REVERSE";
    private static final String COLUMN_NB_PRINT_J = "NB_PRINT_J";
    private static final String COLUMN_DISCOUNT = "DISCOUNT";
    private static final String COLUMN_TOTAL = "AMOUNT";
    private static final String COLUMN_IS_CARD = "IS_CARD";
    private static final String COLUMN_REFERENCE = "REFERENCE";
    public static final String COLUMN_R_TICKET = "R_TICKET";
    private static final String COLUMN_N_PARTS = "ID_EXTERN";
    private static final String COLUMN_DETAIL_RESUME = "DETAIL_RESUME";
    private static final String COLUMN_PAYMENT_RESUME = "PAYMENT_RESUME";

    private static final String COLUMN_N_NOTE = "N_NOTE";
    private static final String COLUMN_R_NOTE = "R_NOTE";
    private static final String COLUMN_CLOUD_ID = "ID";
    private static final String COLUMN_SOFTWARE_VERSION = "SOFTWARE_VERSION";
    private static final String COLUMN_CODE_DEVICE = "CODE_DEVICE";

    private static final String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_NB_PRINT_N = "NB_PRINT_N";
    private static final String COLUMN_NB_PRINT_T = "NB_PRINT_T";
    private static final String COLUMN_NB_PRINT_F = "NB_PRINT_F";

    private static final String COLUMN_SOCIETY = "SOCIETY";
    private static final String COLUMN_ADDRESS = "ADDRESS";
    private static final String COLUMN_POSTAL_CODE = "POSTAL_CODE";
    private static final String COLUMN_CITY = "CITY";
    private static final String COLUMN_COUNTRY = "COUNTRY";
    private static final String COLUMN_TYPE_DOCUMENT = "TYPE_DOCUMENT";
    private static final String COLUMN_N_INVOICE = "N_INVOICE";
    private static final String COLUMN_R_INVOICE = "R_INVOICE";
    private static final String COLUMN_POINT_VALUE = "POINT_VALUE";
    private static final String COLUMN_TOTAL_HT = "TOTAL_HT";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE";
    private static final String COLUMN_N_PEOPLE = "N_PEOPLE";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_ID_ORDER = "ID_ORDER";
    private static final String COLUMN_CURRENT_FIDELITY_POINTS = "CURRENT_FIDELITY_POINTS";
    private static final String COLUMN_NB_PRINT_G = "NB_PRINT_G";
    private static final String COLUMN_N_TABLE = "N_TABLE";
    private static final String COLUMN_JSON = "JSON";
    private static final String COLUMN_N_LINES = "N_LINES";

    /**
     * generate reads the cursor by position, so each index here must match the getX(index) calls
     * there. Repeated names still take up a slot, and inserting or removing any entry shifts every
     * later index. getAll appends nci.N_DOCUMENT after the last entry and reads that column back
     * by name.
     */
    public static final String[] COLUMNS = { COLUMN_ID, // 0 index
            COLUMN_ID_SALE_METHOD, // 1 index
            COLUMN_DATE, // 2 index
            COLUMN_LEVEL, // 3 index
            COLUMN_COMMENT, // 4 index
            COLUMN_ID_SERVICE, // 5 index
            COLUMN_N_TICKET, // 6 index
            COLUMN_ID_CLOUD_CLIENT, // 7 index
            COLUMN_ID_LOG, // 8 index
            COLUMN_CURRENT_POINTS, // 9 index
            COLUMN_REVERSAL, // 10 index
            COLUMN_REVERSE, // 11 index
            COLUMN_NB_PRINT_J, // 12 index
            COLUMN_DISCOUNT, // 13 index
            COLUMN_TOTAL, // 14 index
            COLUMN_IS_CARD, // 15 index
            COLUMN_REFERENCE, // 16 index
            COLUMN_REFERENCE,  // 17 index
            COLUMN_R_TICKET, //18 index
            COLUMN_N_PARTS, //19 index
            COLUMN_DETAIL_RESUME, //20 index
            COLUMN_N_NOTE,//21 index
            COLUMN_R_NOTE,//22 index
            COLUMN_CLOUD_ID, //23 index
            COLUMN_SOFTWARE_VERSION,//24 index
            COLUMN_CODE_DEVICE,//25 index
            COLUMN_TYPE_OPERATION,//26 index
            COLUMN_NB_PRINT_N,//27 index
            COLUMN_NB_PRINT_T,//28 index
            COLUMN_NB_PRINT_F,//29 index
            COLUMN_SOCIETY,//30 index
            COLUMN_ADDRESS, //31 index
            COLUMN_POSTAL_CODE,//32 index
            COLUMN_CITY,//33 index
            COLUMN_CITY,//34 index
            COLUMN_CITY,//35 index
            COLUMN_CITY,//36 index
            COLUMN_TYPE_DOCUMENT,//37 index
            COLUMN_N_INVOICE,//38 index
            COLUMN_R_INVOICE,//39 index
            COLUMN_POINT_VALUE,//40 index
            COLUMN_TOTAL_HT,//41 index
            COLUMN_SIGNATURE,//42 index
            COLUMN_FIRST_SIGNATURE,//43 index
            COLUMN_COUNTRY,//44 index
            COLUMN_N_PEOPLE,//45 index
            COLUMN_SERVICE_DATE,//46 index
            COLUMN_PAYMENT_RESUME,//47 index
            COLUMN_ID_ORDER,//48 index
            COLUMN_CURRENT_FIDELITY_POINTS,//49 index
            COLUMN_NB_PRINT_G,//50 index
            COLUMN_N_TABLE,//51 index
            COLUMN_JSON //52 index
    };

    public static final String TAG = "TicketHelper";

    /**
     * Connection owned by the _MainDatabaseHelper; this helper opens and closes only its own
     * cursors, never the database.
     */
    private final SQLiteDatabase myDataBase;
    /**
     * Gives access to the sibling helpers for lines, payments, taxes and clients, and to
     * myContext, which is used for strings and number formatting.
     */
    private final _MainDatabaseHelper activity;

    /**
     * Values of GetTicketsFilter.sortBy that getOrderBy recognises; any other value falls back to
     * newest date first.
     */
    public static final int SORT_BY_SERVICE_INVOICE = -1;
    public static final int SORT_BY_DATE = 1;
    public static final int SORT_BY_TICKET_DESC = 2;

    /**
     * Schema setup runs on every construction, so the table and its added columns exist before any
     * query. When the table already exists, each CREATE and ALTER throws; initialize catches and
     * logs those errors instead of passing them on.
     */
    public TicketHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        try {
            this.initialize();
        } catch (SQLException e) {
            Debug.e(TABLE, "SQLException", e);
        }
    }
    private void initialize() throws SQLException {
        // CLIENT, ID_VENDOR, N_LOG, N_VENDOR and N_LINES exist here but are not in COLUMNS, so
        // generate never reads them; getContentValues writes all of them except CLIENT.
        String request = " CREATE TABLE notes ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                " CLIENT INTEGER," +
                " LEVEL INTEGER," +
                " COMMENT TEXT, " +
                " DATE TEXT," +
                " SERVICE INTEGER, " +
                " ID_SALE_METHOD INTEGER, "+
                " POINT_VALUE REAL, " +
                " NB_PRINT_N INTEGER, "+
                " NB_PRINT_T INTEGER, "+
                " NB_PRINT_F INTEGER, "+
                " NB_PRINT_J INTEGER, "+
                " SIGNATURE TEXT, " +
                " FIRST_SIGNATURE TEXT, " +
                " TYPE_OPERATION TEXT, " +
                " TYPE_DOCUMENT TEXT, " +
                " N_LINES INTEGER, " +
                " N_PEOPLE INTEGER, " +
                " CODE_DEVICE INTEGER, "+
                " SOCIETY TEXT, "+
                " ADDRESS TEXT, "+
                " POSTAL_CODE TEXT, "+
                " CITY TEXT, "+
                " COUNTRY TEXT, "+
                " SERVICE_DATE TEXT, "+
                " TOTAL_HT REAL, " +
                " ID_VENDOR INTEGER, " +
                " N_LOG TEXT," +
                " N_VENDOR TEXT, "+
                " SOFTWARE_VERSION TEXT," +
                " ID INTEGER, " +
                " N_NOTE INTEGER, " +
                " R_NOTE TEXT, " +
                " N_TICKET INTEGER, " +
                " R_TICKET TEXT, " +
                " N_INVOICE INTEGER, " +
                " R_INVOICE TEXT, " +
                " DETAIL_RESUME TEXT, " +
                " N_TABLE INTEGER, " +
                " ID_EXTERN TEXT, " +
                " REFERENCE TEXT, " +
                " IS_CARD INTEGER, "+
                " AMOUNT REAL, " +
                " DISCOUNT REAL, " +
                " REVERSE INTEGER, " +
                " REVERSAL INTEGER," +
                " CURRENT_POINTS REAL," +
                " ID_LOG INTEGER)";

        try {
            myDataBase.execSQL(request);
        } catch (SQLException exception) {
            Debug.e(TAG, "SQLException", exception);
        }

        try {
            // Supports the date filtering and sorting done in getSelection and getOrderBy; on
            // later starts the index already exists, and the resulting error is only logged.
            this.myDataBase.execSQL(" CREATE INDEX index_by_date ON "+ TABLE +"("+COLUMN_DATE+")");
        } catch (SQLException exception) {
            Debug.e(TAG, "SQLException", exception);
        }

        // The CREATE TABLE above lacks JSON, ID_CLOUD_CLIENT, NB_PRINT_G, CURRENT_FIDELITY_POINTS,
        // ID_ORDER and PAYMENT_RESUME, so even a fresh table needs this block before any query
        // using COLUMNS can run. Each ALTER throws once its column exists; each has its own try,
        // so the others still run.
        try{
            myDataBase.execSQL(" ALTER TABLE "+ TABLE +" ADD COLUMN "+ COLUMN_JSON+" TEXT ");

        }catch (SQLException exp){
            Debug.e(TAG, "ALTER SQLException", exp);
        }
        try{
            Debug.d(TAG, "ALTER TABLE COLUMN_ID_CLOUD_CLIENT");
            myDataBase.execSQL("ALTER TABLE "+ TABLE +" ADD COLUMN "+ COLUMN_ID_CLOUD_CLIENT+" INTEGER");

            Debug.d(TAG, "UPDATE TABLE ID_CLIENT");
            // Fills the new column from the clients table by matching the local CLIENT key to
            // clients._id. It shares the try with the ALTER, so it runs only on the start where
            // the column is actually added, not on every start.
            myDataBase.execSQL(" UPDATE "+ TABLE +" SET "+ COLUMN_ID_CLOUD_CLIENT+" = (SELECT c.ID from clients c WHERE c._id = CLIENT)");
        }catch (SQLException exp){
            Debug.e(TAG, "ALTER SQLException", exp);
        }
        try{
            Debug.d(TAG, "ALTER TABLE COLUMN_NB_PRINT_G");
            myDataBase.execSQL("ALTER TABLE "+ TABLE +" ADD COLUMN "+ COLUMN_NB_PRINT_G+" INTEGER");

        }catch (SQLException exp){
            Debug.e(TAG, "ALTER SQLException", exp);
        }
        try{
            Debug.d(TAG, "ALTER TABLE COLUMN_CURRENT_FIDELITY_POINTS");
            myDataBase.execSQL("ALTER TABLE "+ TABLE +" ADD COLUMN "+ COLUMN_CURRENT_FIDELITY_POINTS+" REAL");
        }catch (SQLException exp){
            Debug.e(TAG, "ALTER SQLException", exp);
        }
        try{
            Debug.d(TAG, "ALTER TABLE COLUMN_ID_ORDER");
            myDataBase.execSQL("ALTER TABLE "+ TABLE +" ADD COLUMN "+ COLUMN_ID_ORDER+" TEXT");
        }catch (SQLException exp){
            Debug.e(TAG, "ALTER SQLException", exp);
        }
        try{
            Debug.d(TAG, "ALTER TABLE COLUMN_PAYMENT_RESUME");
            myDataBase.execSQL("ALTER TABLE "+ TABLE +" ADD COLUMN "+ COLUMN_PAYMENT_RESUME+" TEXT");
        }catch (SQLException exp){
            Debug.e(TAG, "ALTER SQLException", exp);
        }

    }

    /**
     * Builds a NoteTicket from the current cursor row, which must follow the COLUMNS layout.
     * withDetails controls the costlier lookups: order lines, card receipts, tax lines, hotel
     * booking and order links load only when it is true. Client, payments, credit history,
     * attributes, fiscal law, log, service, sale method and print counters load in both cases.
     */
    private NoteTicket generate(Cursor cursor, boolean withDetails){
        Debug.d(TAG, "generate() is called");
        long idTicket = cursor.getLong(0);

        // POINT_VALUE falls back to 1 when NULL and is passed to noteDetailHelper to price the
        // loaded lines; getContentValues writes 1 for this column.
        float pointVal = 1;
        if (!cursor.isNull(40)){
            pointVal = cursor.getFloat(40);
        }

        ArrayList<OrderDetail> details = new ArrayList<>();
        if (withDetails){
            details = this.activity.noteDetailHelper.get(idTicket, 0L, pointVal);
        }

        JsonObject invoicingTerms = new JsonObject();
        Gson gson = new Gson();

        // JSON holds a serialized array that becomes the transmitter entry of invoicingTerms,
        // matching what getContentValues stores. A NULL column or unparsable text leaves
        // invoicingTerms empty; the exception is logged and the ticket still loads.
        try {
            if(!cursor.isNull(52)){
                invoicingTerms.add("transmitter", gson.fromJson(cursor.getString(52), JsonArray.class));

            }
        }catch (Exception e){
            Debug.d(TAG, "Exception "+e);
        }

        Debug.d(TAG, "invoicingTerms = "+invoicingTerms.toString());

        // When a log id no longer resolves, a placeholder UserLog carrying only the id is used, so
        // NoteTicket receives a non-null log.
        UserLog logServer = MyApplication.getInstance().getDatabase().logHelper.get(cursor.getLong(8));
        if(logServer == null){
            logServer = new UserLog(cursor.getLong(8));
        }

        // The constructor arguments come from these indexes: 25 device code, 37 document type, 26
        // operation type, 24 software version, 2 date, 4 comment, 3 level, 21 and 22 note number
        // and reference, 6 and 18 ticket number and reference, and 30 to 33 plus 44 for society,
        // address, postal code, city and country. A NULL R_NOTE becomes an empty string.
        NoteTicket note = new NoteTicket(this.activity.myContext, this.activity.sharedNoteHelper.getByIdTicket(idTicket),
                idTicket,
                cursor.getInt(25),
                cursor.getString(37),
                cursor.getString(26),
                cursor.getString(24),
                this.activity.saleMethodHelper.get(cursor.getLong(1)),
                cursor.getString(2),
                details,
                cursor.getString(4),
                this.activity.serviceHelper.get(cursor.getLong(5)),
                cursor.getLong(3),
                cursor.getInt(21),
                cursor.getString(22) != null ? cursor.getString(22) : "",
                cursor.getInt(6),
                cursor.getString(18),
                this.activity.paymentHelper.get(idTicket,false),
                cursor.getString(30),
                cursor.getString(31),
                cursor.getString(32),
                cursor.getString(33),
                cursor.getString(44),
                logServer,
                invoicingTerms);

        note.setnParts(cursor.getInt(19));
        note.setrServiceNote(this.activity.sharedNoteHelper.getServiceRNoteByIdTicket(idTicket));
        note.setFiscalLaw(this.activity.fiscalLawHelper.getForTicket(idTicket));
        if (withDetails) {
            note.setCbReceipts(MyApplication.getInstance().getDatabase().cbReceiptHelper.get(note.idNote, -1));
            note.taxes = this.activity.noteTvaHelper.get(note.idTicket);
            note.pmsBooking = MyApplication.getInstance().getDatabase().waitingNotePmsBookingsHelper.getHotelInvoice(note.idNote);
            note.setIdOrders(this.activity.documentHierarchyHelper.getOrderIdsFrom(DocumentHierarchyHelper.TYPE_HIERARCHY_TICKET, idTicket));
        }
        note.creditHistory = this.activity.accountClientHistoryHelper.get(note.idTicket);
        note.cloudId = cursor.getInt(23);

        note.nbPrintJ = cursor.getInt(12);
        note.nbPrintN = cursor.getInt(27);
        note.setNbPrintT(cursor.getInt(28));
        note.setNbPrintF(cursor.getInt(29));
        note.setNbPrintG(cursor.getInt(50));
        note.setAttributes(this.activity.ticketAttributeHelper.get(note.idTicket));

        // Index 7 is ID_CLOUD_CLIENT, and only a positive id attaches a client. When no local
        // client has that cloud id, a placeholder Client built from the id alone is attached so
        // the link is kept.
        if(cursor.getLong(7) > 0){
            Client client = this.activity.clientHelper.getByCloudID(cursor.getLong(7));
            if(client == null){
                client = new Client(cursor.getLong(7), 0, Client.CATEGORY_ENTITY, true, "", "", "", "", "", "", "", "", "", "", null, "", "");
            }
            note.setClient(this.activity.myContext, client, false);
        }

        note.currentFidelityPoints = cursor.getFloat(49);
        note.setHasPreviousSignature(cursor.getString(43));

        note.signature = cursor.getString(42);

        // Index 10 is REVERSAL, which setReversal writes on both tickets of a cancellation; index
        // 11 is REVERSE, read as true only when it holds exactly 1.
        note.reversalInvoiceId = cursor.getLong(10);

        note.setReverse((cursor.getInt(11) == 1));

        note.setTotalTTC(cursor.getFloat(14));
        note.totalHT = cursor.getFloat(41);

        note.setNPeople(cursor.getInt(45));

        note.setNTable(cursor.getInt(51));

        note.serviceDate = cursor.getString(46);
        note.detailResume = cursor.getString(20);
        note.paymentResume = cursor.getString(47);

        return note;
    }

    /**
     * Counts the rows whose SERVICE_DATE equals the argument exactly, whatever their level or
     * type. It fetches only _id and takes the cursor size.
     */
    public int count(final String serviceDate){
        String[] columns = {COLUMN_ID};
        Cursor cursor = this.myDataBase.query(TABLE, columns,
                COLUMN_SERVICE_DATE+" = ?", new String[] { serviceDate }, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        Debug.d(TAG, "count() is called / count = "+count);
        return count;
    }

    /**
     * A reference containing an uppercase T anywhere is matched against R_TICKET, and any other
     * reference against R_INVOICE; a null reference throws. Only the first matching row is loaded,
     * with full details, and null is returned when no row matches.
     */
    public NoteTicket get(String reference) {
        NoteTicket note = null;
        Cursor cursor;
        if(reference.contains("T")){
            cursor = this.myDataBase.query(TABLE, COLUMNS,
                    COLUMN_R_TICKET + " = ?", new String[] { reference }, null, null, null);
        }else{
            cursor = this.myDataBase.query(TABLE, COLUMNS,
                    COLUMN_R_INVOICE + " = ?", new String[] { reference }, null, null, null);
        }

        if (cursor.moveToFirst()) {
            note = this.generate(cursor, true);
        }
        cursor.close();
        return note;
    }

    /**
     * Looks up a row by local _id and loads it with full details; returns null when the row is
     * absent.
     */
    public NoteTicket get(long id) {
        NoteTicket note = null;
        Cursor cursor;
        cursor = this.myDataBase.query(TABLE, COLUMNS,
                COLUMN_ID + " = ?", new String[] {String.valueOf(id) }, null, null, null);

        if (cursor.moveToFirst()) {
            note = this.generate(cursor, true);
        }
        cursor.close();
        return note;
    }

    /**
     * Returns the row with the highest _id for the service, which is the most recently inserted
     * one because _id is AUTOINCREMENT. A null service returns null before any query runs.
     */
    public NoteTicket getLast(Service service) {
        NoteTicket note = null;
        if(service == null){
            return null;
        }
        Cursor cursor = this.myDataBase.query(TABLE, COLUMNS,
                COLUMN_ID_SERVICE + " = ? ",
                new String[] {String.valueOf(service.getId()) },
                null, null, " " + COLUMN_ID + " DESC ", " 1 ");

        if (cursor.moveToFirst()) {
            note = this.generate(cursor, true);
        }
        cursor.close();
        return note;
    }

    /**
     * Builds WHERE fragments that expect notes under the alias n and, for invoice or ticket
     * filtering, notes_clients_informations under the alias nci; getAll provides both aliases and
     * joins the fragments with AND. Filter values are concatenated straight into the SQL, so
     * activatedTypes must contain its own operator and operand after LEVEL.
     */
    public static ArrayList<String> getSelection(GetTicketsFilter getTicketsFilter){
        ArrayList<String> selection = new ArrayList<>();

        String date = getTicketsFilter.date;
        String serviceDate = getTicketsFilter.serviceDate;
        int hour = getTicketsFilter.hour;
        String activatedTypes = getTicketsFilter.activatedTypes;
        long saleMethod = getTicketsFilter.saleMethod;
        long paymentMean = getTicketsFilter.paymentMean;
        long userLog = getTicketsFilter.operator;
        CustomSearch customSearch = getTicketsFilter.customSearch;
        int service = getTicketsFilter.serviceNumber;
        int typeDocument = getTicketsFilter.typeDocument;

        // A set date takes precedence, and serviceDate is used only when date is null. Both
        // comparisons apply date() first, so a row from any time of day on that day matches.
        if(date != null){
            selection.add(" date(n."+ COLUMN_DATE+") = '"+date+"' ");
        }
        else if(serviceDate != null){
            selection.add("  date(n."+ COLUMN_SERVICE_DATE+") = '"+serviceDate+"' ");
        }

        // A negative hour disables this filter. The hour is zero-padded to match strftime('%H'): 7
        // becomes '07' and 14 stays '14'.
        if(hour >= 0){
            selection.add("  strftime('%H', n."+ COLUMN_DATE+") LIKE '"+(hour < 10 ? "0"+hour : ""+hour)+"'");
        }
        if(activatedTypes != null){
            selection.add("  n."+ COLUMN_LEVEL+" "+ activatedTypes);
        }
        if(saleMethod > 0){
            selection.add("  n."+ COLUMN_ID_SALE_METHOD+" = "+saleMethod);
        }
        if(service > 0){
            selection.add("  n."+ COLUMN_ID_SERVICE+" IN (SELECT _id FROM services WHERE NUMBER = "+service+") ");
        }
        // Keeps tickets with at least one nf_payments row for the given payment mean and/or
        // operator. The base condition 1 lets each optional clause start with AND; when both are
        // set, a single payment row must satisfy both.
        if(paymentMean != 0 || userLog != 0){
            String where = " n."+ COLUMN_ID+" in (select ID_NOTE from nf_payments where 1 ";
            if(paymentMean != 0){
                where += " AND ID_PAYMENT_MEAN = "+paymentMean;
            }
            if(userLog != 0){
                where += " AND "+COLUMN_ID_LOG +" = "+userLog;
            }
            where += "  )";
            selection.add(where);
        }

        if (customSearch != null){
            // search types: 2 amount, 0 ticket number, 1 invoice number, 4 table number, 3 client name
            if(customSearch.getType() == 2){
                // toNumericLiteral turns the typed text into a number or NULL, and the total is
                // rounded to 2 decimals before comparing. Typing 12.5 matches a stored 12.499,
                // while 12,50 becomes NULL and matches no row.
                selection.add(" ROUND(n."+ COLUMN_TOTAL+",2) = "+toNumericLiteral(customSearch.getQuery()));
            }
            else if(customSearch.getType() == 0){
                selection.add(" n."+ COLUMN_N_TICKET +" = "+toNumericLiteral(customSearch.getQuery()));
            }
            else if(customSearch.getType() == 1){
                // Searching by invoice number also switches the caller's filter object to
                // TYPE_INVOICE, so the nci conditions below apply. getAll reads typeDocument only
                // after calling this method, which is how it sees the change. The pattern has only
                // a leading %, so it matches document numbers that end with the text; single
                // quotes are doubled to keep the text inside the literal.
                getTicketsFilter.typeDocument = GetTicketsFilter.TYPE_INVOICE;
                typeDocument = GetTicketsFilter.TYPE_INVOICE;
                selection.add(" nci.N_DOCUMENT LIKE '%"+customSearch.getQuery().replace("'", "''")+"' ");
            }
            else if(customSearch.getType() == 4){
                selection.add("  n."+ COLUMN_N_TABLE +" = "+toNumericLiteral(customSearch.getQuery()));
            }
            else if(customSearch.getType() == 3){
                // For a client-name search the text is split on whitespace, and every word must
                // appear somewhere in FULLNAME, in any order. Each word becomes a double-quoted
                // %word% pattern with inner double quotes doubled, and both sides pass through
                // getReplaceAccentString. For example, 'jean mar' gives FULLNAME LIKE %jean% AND
                // FULLNAME LIKE %mar% inside one subquery.
                SQLQuery sqlQueryTools = new SQLQuery();
                String[] words = customSearch.getQuery().split("\\s+");
                if(words.length > 1){
                    words[0] = "\"%"+words[0].replace("\"", "\"\"")+"%\"";
                    String queryDeliveryName = " n."+ COLUMN_ID +" IN (select ID_NOTE from notes_clients_informations where "+sqlQueryTools.getReplaceAccentString("notes_clients_informations.FULLNAME")+" LIKE "+sqlQueryTools.getReplaceAccentString(words[0]);
                    for(int i = 1; i < words.length;i++){
                        words[i] = "\"%"+words[i].replace("\"", "\"\"")+"%\"";
                        queryDeliveryName += " AND "+sqlQueryTools.getReplaceAccentString("notes_clients_informations.FULLNAME")+" LIKE "+sqlQueryTools.getReplaceAccentString(words[i]);
                    }
                    queryDeliveryName += " )";
                    selection.add(queryDeliveryName);
                }
                else{
                    String query = "\"%"+customSearch.getQuery().replace("\"", "\"\"")+"%\"";
                    selection.add("  n."+ COLUMN_ID +" IN (select ID_NOTE from notes_clients_informations where "+sqlQueryTools.getReplaceAccentString("notes_clients_informations.FULLNAME")+" LIKE "+sqlQueryTools.getReplaceAccentString(query)+")");
                }
            }
        }

        // An invoice needs a notes_clients_informations row with a document number. The ID_NOTE
        // condition is added here because getAll lists nci as a plain second FROM table for this
        // type. A ticket is a row whose left-joined nci has no document number, which includes
        // notes with no nci row at all.
        if(typeDocument == GetTicketsFilter.TYPE_INVOICE){
            selection.add("  nci.N_DOCUMENT IS NOT NULL ");
            selection.add("  nci.ID_NOTE = n."+COLUMN_ID+" ");
        }
        else if(typeDocument == GetTicketsFilter.TYPE_TICKET){
            selection.add("  nci.N_DOCUMENT IS NULL ");
        }
        return selection;
    }

    /**
     * Converts user text into a SQL numeric literal after trimming it. A whole number stays an
     * integer ('42' gives 42), and a decimal goes through Double ('7.5' gives 7.5, '1e2' gives
     * 100.0). Null, empty, NaN, infinite or non-numeric input becomes NULL, and an equality test
     * against NULL matches no row.
     */
    private static String toNumericLiteral(String value) {
        String trimmed = value == null ? "" : value.trim();
        try {
            return String.valueOf(Long.parseLong(trimmed));
        } catch (NumberFormatException e) {
            try {
                double number = Double.parseDouble(trimmed);
                if (Double.isNaN(number) || Double.isInfinite(number)) {
                    return "NULL";
                }
                return String.valueOf(number);
            } catch (NumberFormatException ex) {
                return "NULL";
            }
        }
    }

    /**
     * Maps sortBy to an ORDER BY clause on alias n. SORT_BY_DATE sorts by date ascending,
     * SORT_BY_TICKET_DESC by ticket number descending, and SORT_BY_SERVICE_INVOICE by service and
     * then ticket number.
     */
    public static String getOrderBy(GetTicketsFilter getTicketsFilter ){
        int sortBy = getTicketsFilter.sortBy;
        String orderBy = "n."+ COLUMN_DATE+" DESC";

        switch(sortBy){
            case SORT_BY_DATE:
                orderBy = "n."+ COLUMN_DATE;
                break;
            case SORT_BY_TICKET_DESC:
                orderBy = "n."+ COLUMN_N_TICKET+" DESC";
                break;
            case SORT_BY_SERVICE_INVOICE:
                orderBy = "n."+ COLUMN_ID_SERVICE+", n."+ COLUMN_N_TICKET;
                break;
        }

        return orderBy;
    }

    /**
     * Runs the filtered list query as one raw SELECT. For the invoice type, nci is a second FROM
     * table that the ID_NOTE condition from getSelection ties to each note. Other types above
     * TYPE_ALL get a LEFT JOIN, so notes without client information still appear. The filter's
     * getAll flag decides whether generate loads full details for each row.
     */
    public ArrayList<NoteTicket> getAll( GetTicketsFilter getTicketsFilter) {
        Debug.d(TAG, "getAll() is called");

        ArrayList<String> selection = getSelection(getTicketsFilter);
        int typeDocument = getTicketsFilter.typeDocument;

        ArrayList<String> columns = new ArrayList<>();
        for(int i=0; i < COLUMNS.length; i++){
            columns.add("n."+COLUMNS[i]);
        }
        if(typeDocument == GetTicketsFilter.TYPE_INVOICE){
            columns.add("nci.N_DOCUMENT");
        }

        ArrayList<String> tables = new ArrayList<>();
        tables.add(" "+TABLE+" n ");

        boolean withDetails = getTicketsFilter.getAll;
        int[] arrayLimit = getTicketsFilter.arrayLimit;

        ArrayList<NoteTicket> notes = new ArrayList<>();

        String orderBy = getOrderBy(getTicketsFilter);
        String limit = null;
        // Paging applies only with a positive item count and a non-negative offset. SQLite reads
        // LIMIT a , b as offset a and count b, so arrayLimit {20, 40} gives LIMIT 40 , 20, which
        // returns rows 41 to 60.
        if(arrayLimit[0] > 0 && arrayLimit[1] >= 0){
            limit = arrayLimit[1] + " , " + arrayLimit[0]; // ordre : offset , nb items
        }

        String join = "";

        if(typeDocument == GetTicketsFilter.TYPE_INVOICE){
            tables.add(" notes_clients_informations nci ");
        }
        else if(typeDocument > GetTicketsFilter.TYPE_ALL){
            join = " LEFT JOIN notes_clients_informations nci ON nci.ID_NOTE = n."+COLUMN_ID+" ";
        }

        String query = " SELECT "+ Tools.implode(", ", columns)+" FROM "+ Tools.implode(", ", tables)+" "+join;
        // With no fragments there is no WHERE clause at all, so every row of notes is returned,
        // subject only to LIMIT.
        if(!selection.isEmpty()){
            query += " WHERE "+Tools.implode(" AND ", selection);
        }
        query += " ORDER BY "+orderBy;
        if(limit != null){
            query += " LIMIT "+limit;
        }

        Debug.d(TAG, "query = "+query);

        Cursor cursor = this.myDataBase.rawQuery(query,null);

        if (cursor.moveToFirst()) {
            do {
                NoteTicket note = this.generate(cursor, withDetails);
                // For invoices, the displayed reference becomes the nci document number, replacing
                // the R_TICKET value that generate loaded.
                if(typeDocument == GetTicketsFilter.TYPE_INVOICE){
                    note.setTicketReference(cursor.getString(cursor.getColumnIndex("N_DOCUMENT")));
                }
                notes.add(note);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return notes;
    }


    /**
     * Writes only NB_PRINT_J, exactly as the note holds it, so the caller changes nbPrintJ before
     * calling.
     */
    public void updateNbPrintJ(NoteTicket note) {
        String strFilter = COLUMN_ID + " = ?";
        String[] args = { String.valueOf(note.idTicket) };
        ContentValues values = new ContentValues();
        values.put(COLUMN_NB_PRINT_J, note.nbPrintJ);
        this.myDataBase.update(TABLE, values, strFilter, args);

    }

    /**
     * Writes only NB_PRINT_G from the note's current counter, in the same way as updateNbPrintJ.
     */
    public void updateNbPrintG(NoteTicket note) {
        String strFilter = COLUMN_ID + " = ?";
        String[] args = { String.valueOf(note.idTicket) };
        ContentValues values = new ContentValues();
        values.put(COLUMN_NB_PRINT_G, note.getNbPrintG());
        this.myDataBase.update(TABLE, values, strFilter, args);
    }

    /**
     * Méthode implémentée pour MultiPos Server et MultiPos Client,
     * comme ce n'est pas le même objet, la mise à jour se fait en fonction d'un paramètre
     */
    public void updateNbPrintT(NoteTicket note) {
        Debug.d(TAG, "updateNbPrintT() is called");

        // On an active MultiPos client the counter is not written locally. Instead, a duplicate
        // task with code 1 and the note id, not the ticket id, is sent through the client service.
        // Otherwise NB_PRINT_T is overwritten with the note's current value.
        if(MultiPosClientService.isMultiposClientActive(activity.myContext) && MyApplication.getInstance().getMultiposClientservice() != null){
            MyApplication.getInstance().getMultiposClientservice().send(activity.myContext, new MyWebSocketRequest().getDuplicataTask(1, note.idNote));
        }else{
            String strFilter = COLUMN_ID + " = ?";
            String[] args = { String.valueOf(note.idTicket) };
            ContentValues values = new ContentValues();
            values.put(COLUMN_NB_PRINT_T, note.getNbPrintT());
            this.myDataBase.update(TABLE, values, strFilter, args);
        }
    }

    /**
     * Méthode implémentée pour MultiPos Server et MultiPos Client,
     * comme ce n'est pas le même objet, la mise à jour se fait en fonction d'un paramètre
     *
     */
    public void updateNbPrintF(NoteTicket note) {
        Debug.d(TAG, "updateNbPrintF() is called");

        // Follows the same split as updateNbPrintT, with task code 2 and the NB_PRINT_F column.
        if(MultiPosClientService.isMultiposClientActive(activity.myContext) && MyApplication.getInstance().getMultiposClientservice() != null){
            MyApplication.getInstance().getMultiposClientservice().send(activity.myContext, new MyWebSocketRequest().getDuplicataTask(2, note.idNote));
        }else{
            Debug.d(TAG, "updateNbPrintF() note.getNbPrintF = "+note.getNbPrintF());
            String strFilter = COLUMN_ID + " = ?";
            String[] args = { String.valueOf(note.idTicket) };
            ContentValues values = new ContentValues();
            values.put(COLUMN_NB_PRINT_F, note.getNbPrintF());
            this.myDataBase.update(TABLE, values, strFilter, args);
        }
    }

    /**
     * Links a cancellation to the ticket it cancels with two row updates. id is the cancelling
     * row: it gets idReverseTicket in REVERSAL, the comment, and the localized reverse label as
     * TYPE_OPERATION. idTicketBeReverse is the original: it gets id in REVERSAL, REVERSE = 1 and
     * the same comment.
     */
    public void setReversal(Context context, long id, long idReverseTicket, long idTicketBeReverse, String comment) {
        Debug.d(TAG, "setReversal() is called");
        Debug.d(TAG, "idReverse = "+id);
        Debug.d(TAG, "originalTicketToCancel = "+idTicketBeReverse);
        Debug.d(TAG, "comment = "+comment);


        // on modifie le ticket d'annulation
        String strFilter = COLUMN_ID + " = ?";
        String[] args = { String.valueOf(id) };
        ContentValues values = new ContentValues();
        values.put(COLUMN_REVERSAL, idReverseTicket);
        values.put(COLUMN_COMMENT, comment);
        values.put(COLUMN_TYPE_OPERATION, context.getString(R.string.reverse));
        this.myDataBase.update(TABLE, values, strFilter, args);

        // on modifie le ticket d'origine (le ticket que l'on veut annuler)
        String strFilter2 = COLUMN_ID + " = ?";
        String[] args2 = { String.valueOf(idTicketBeReverse) };
        ContentValues values2 = new ContentValues();
        values2.put(COLUMN_REVERSAL, id);
        values2.put(COLUMN_REVERSE, 1);
        values2.put(COLUMN_COMMENT, comment);
        this.myDataBase.update(TABLE, values2, strFilter2, args2);
    }

    /**
     * Stores the client's cloud id and closes the row in one update; the note must have a client,
     * because its id is read directly.
     */
    public void updateClient(NoteTicket note) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_CLOUD_CLIENT, note.getClient().getId());
        values.put(COLUMN_LEVEL, NoteTicket.CLOSED);
        this.myDataBase.update(TABLE, values, COLUMN_ID + " = " + note.idTicket, null);
    }

    /**
     * Inserts the invoice through invoiceHelper first, then updates the ticket row. The invoice
     * client's address, postal code, city and country are set from location. The ticket row gets
     * only TYPE_DOCUMENT and the CLOSED level; its stored address columns are not changed.
     */
    public void transformToInvoice(String reference, NoteTicket note, Addresse location, JsonObject invoicingTerms) {
        Debug.d(TAG, "transformToInvoice() is called");

        ContentValues values = new ContentValues();
        values.put(COLUMN_TYPE_DOCUMENT, note.typeDocument);
        //on cloture le ticket
        values.put(COLUMN_LEVEL, NoteTicket.CLOSED);

        // on créee la facture :
        MyInvoice myInvoice = MyInvoice.Companion.convertFromNoteTicket(activity.myContext,reference, note, invoicingTerms);
        Debug.d(TAG, "myInvoice = "+myInvoice.idTicket);
        myInvoice.getClient().setAddress(location.getAddress());
        myInvoice.getClient().setPostalCode(location.getPostal());
        myInvoice.getClient().setCity(location.getCity());
        myInvoice.getClient().setCountry(location.getCountry());
        myInvoice.invoicingTerms = invoicingTerms;
        this.activity.invoiceHelper.insert(myInvoice);

        this.myDataBase.update(TABLE, values, COLUMN_ID + " = " + note.idTicket, null);
    }

    /**
     * Saves the editable header fields of an existing ticket. A SYNCHRONIZED level goes back to
     * CLOSED, and any other level is left as it is. Table and people counts are written only when
     * positive, so passing 0 keeps the stored value instead of clearing it. Attributes are
     * inserted before the row update.
     */
    public void updateNoteInformations(NoteTicket note) {
        Debug.d(TAG, "updateNoteInformations() is called");
        Debug.d(TAG, "ticket = "+note.getTicketReference());
        Debug.d(TAG, "nPeople = "+note.getNPeople());
        Debug.d(TAG, "nTable = "+note.getNTable());
        ContentValues values = new ContentValues();
        if(note.level == NoteTicket.SYNCHRONIZED){
            values.put(COLUMN_LEVEL, NoteTicket.CLOSED);
        }

        values.put(COLUMN_COMMENT, note.getComment());

        if(note.getNTable() > 0){
            values.put(COLUMN_N_TABLE, note.getNTable());
        }

        if(note.getNPeople() > 0){
            values.put(COLUMN_N_PEOPLE, note.getNPeople());
        }

        this.activity.ticketAttributeHelper.insert(note.idTicket, note.getAttributes());

        this.myDataBase.update(TABLE, values, COLUMN_ID + " = " + note.idTicket, null);
    }

    /**
     * Sets LEVEL for one row by local id; an unknown id changes no row.
     */
    public void updateLevel(long id, long level) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_LEVEL, level);
        this.myDataBase.update(TABLE, values, COLUMN_ID + " = ?", new String[] { String.valueOf(id) });
    }

    /**
     * Stores the server-side id in column ID, which generate reads back as cloudId.
     */
    public void updateCloudId(long ticketId, long cloudId){
        ContentValues values = new ContentValues();
        values.put(COLUMN_CLOUD_ID, cloudId);
        this.myDataBase.update(TABLE, values, COLUMN_ID + " = ?", new String[] { String.valueOf(ticketId) });
    }

    /**
     * Returns the stored cloud id, or 0 when no row has that local id.
     */
    public long getCloudId(long ticketId){
        String[] columns = { COLUMN_CLOUD_ID };
        String selection = COLUMN_ID + " = "+ticketId;
        Cursor cursor = this.myDataBase.query(TABLE, columns, selection, null, null, null, COLUMN_ID);
        long ret = 0;
        if (cursor.moveToFirst()) {
            ret = cursor.getLong(0);
        }
        cursor.close();
        return ret;
    }

    /**
     * Builds a one-line summary for a service date: the sum of N_PEOPLE and, if withAverage is
     * set, the total amount and the amount per person. Rows with N_PEOPLE 0 are excluded, and
     * serviceNumber and logID narrow the rows only when positive. For example, 8 people with a
     * total of 120 give an average of 120 / 8 = 15, rounded to 2 decimals.
     */
    public String getNoteInformationStatistic(Context context, String date, boolean withAverage, int serviceNumber, long logID) {
        String request;
        String selectionArgs[] = new String[]{};

        request =  " SELECT "
                + " \tCOUNT("+ COLUMN_ID+"), "
                + " \tROUND(SUM("+ COLUMN_TOTAL+"), 2), "
                + " \tSUM("+ COLUMN_N_PEOPLE+") "
                + " FROM "+ TABLE+" "
                + "WHERE (CAST("+ COLUMN_N_PEOPLE+" AS INTEGER) != 0) "
                + "AND "+ COLUMN_SERVICE_DATE+" = '"+date+"' ";

        if(serviceNumber > 0){
            request += " AND "+TABLE+"."+ COLUMN_ID_SERVICE+" IN (SELECT _id FROM services WHERE NUMBER = "+serviceNumber+") ";
        }

        if(logID > 0){
            request += " AND "+TABLE+"."+ COLUMN_ID_LOG+" = "+logID;
        }

        Cursor cursor = this.myDataBase.rawQuery(request, selectionArgs);
        String information = "";
        InfoNote infoNote;
        // The label is the name of the InfoNote that the merchant account designates as its people
        // attribute. The result stays an empty string when that InfoNote is missing or the summed
        // total is 0. The COUNT in column 0 is not used.
        if(cursor.moveToFirst() && (infoNote = this.activity.infoNoteHelper.getInByID(MerchantAccount.Companion.getInstance().getID_PeopleAttribute())) != null){
            if(cursor.getFloat(1) != 0){
                information = cursor.getInt(2)+" "+infoNote.getName();
                if(withAverage){
                    information += " : "+Tools.roundDecimals(context, cursor.getFloat(1))+ MerchantAccount.Companion.getInstance().currency.getSymbol() + " ("+context.getString(R.string.average_s)+" : "+Tools.roundDecimals(context, Tools.round(cursor.getFloat(1)/cursor.getInt(2), 2))+ MerchantAccount.Companion.getInstance().currency.getSymbol() +")";
                }
            }
        }
        cursor.close();
        return information;
    }

    /**
     * Maps a note to row values. With update false it also writes the fields fixed at creation:
     * date, service, operator, numbering, reference, address, signatures and transmitter JSON.
     * With update true those columns keep their stored values, because update touches only the
     * columns present in the ContentValues.
     */
    private ContentValues getContentValues(NoteTicket note, boolean update){
        Debug.d(TAG, "getContentValues() is called");
        Debug.d(TAG, "isUpdating / "+update);

        ContentValues values = new ContentValues();

        if(!update){
            values.put(COLUMN_DATE, note.getDate());
            values.put(COLUMN_ID_SERVICE, note.getService().getId());
            values.put(COLUMN_SERVICE_DATE, note.getService().getDate());
            values.put(COLUMN_ID_LOG, note.getLog().getId());
            values.put("ID_VENDOR", note.getLog().getFullName());
            values.put("N_LOG", note.getLog().getId());
            values.put("N_VENDOR", note.getLog().getFullName());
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
            values.put(COLUMN_N_TICKET, note.getTicketNumber());
            values.put(COLUMN_R_TICKET, note.getTicketReference());
            values.put(COLUMN_SIGNATURE, note.signature);
            values.put(COLUMN_FIRST_SIGNATURE, note.getHasPreviousSignature());
            // Only the transmitter array is stored. generate rebuilds invoicingTerms from it
            // alone, so other keys of invoicingTerms are lost when the ticket is reloaded.
            if(note.invoicingTerms.has("transmitter")){
                values.put(COLUMN_JSON, note.invoicingTerms.getAsJsonArray("transmitter").toString());
            }
        }

        values.put(COLUMN_REVERSAL, note.reversalInvoiceId);


        // POINT_VALUE is written as 1 and IS_CARD as 0 on both insert and update.
        values.put(COLUMN_POINT_VALUE, 1);

        values.put(COLUMN_LEVEL, note.level);
        values.put(COLUMN_COMMENT, note.getComment());
        values.put(COLUMN_DETAIL_RESUME, note.getDynamicDetailResume());
        values.put(COLUMN_PAYMENT_RESUME, note.getDetailPayments());

        values.put(COLUMN_NB_PRINT_G, note.getNbPrintG());
        values.put(COLUMN_NB_PRINT_J, note.nbPrintJ);
        values.put(COLUMN_NB_PRINT_N, note.nbPrintN);
        values.put(COLUMN_NB_PRINT_T, note.getNbPrintT());
        values.put(COLUMN_NB_PRINT_F, note.getNbPrintF());
        values.put(COLUMN_TOTAL, note.getTotalTTC());
        values.put(COLUMN_TOTAL_HT, note.totalHT);
        values.put(COLUMN_N_PARTS, note.getnParts());

        values.put(COLUMN_IS_CARD, 0);

        // N_TABLE is written only when the note has location information, so an update without it
        // keeps the stored table number. N_PEOPLE instead falls back to 0.
        InfoNote infoNote = note.getLocations();
        if(infoNote != null){
            values.put(COLUMN_N_TABLE, infoNote.getFirstIntValue());
        }

        infoNote = note.getPeopleInformation(this.activity.myContext);
        if(infoNote != null){
            values.put(COLUMN_N_PEOPLE, infoNote.getFirstValue());
        }else{
            values.put(COLUMN_N_PEOPLE, 0);
        }

        values.put(COLUMN_N_LINES, note.getNLines());

        values.put(COLUMN_TYPE_DOCUMENT, note.typeDocument);
        values.put(COLUMN_TYPE_OPERATION, note.typeOperation);


        values.put(COLUMN_CURRENT_FIDELITY_POINTS, note.currentFidelityPoints);

        // Building these values also credits fidelity points to the client as a side effect. Only
        // the insert path applies note.getTotalPoints(), so an update does not credit them again.
        if(note.getClient() != null){
            // The insert path may credit fidelity points here, and it does so only when the note
            // has a client and a non-zero getTotalPoints.
            values.put(COLUMN_ID_CLOUD_CLIENT, note.getClient().getId());

            float points = note.getTotalPoints();
            if(points != 0 && !update){

                this.activity.clientHelper.updateFidelityPoints(note.getClient().getId(), points);
            }
        }
        else{
            values.put(COLUMN_ID_CLOUD_CLIENT, Client.UNDEFINED_ID);
        }

        return values;
    }

    /**
     * Merges plain order lines in memory. A line with no attributes and a decimal quantity of
     * exactly 1 is folded into the first kept line with the same orderable id, unit TTC price and
     * tax code id, whose quantity grows by the folded line's quantity. For example, three single
     * coffees at the same price become one line with quantity 3. Lines with attributes or another
     * quantity are kept separate. The method writes nothing to the database.
     */
    @Deprecated
    public void groupDetails(NoteTicket ticket){
        Debug.d(TAG, "groupDetails() is called");
        ArrayList<OrderDetail> newDetails = new ArrayList<>();

        for(OrderDetail d1 : ticket.getDetails()){
            if(d1.getAttributes().isEmpty() && d1.getQuantityDecimal() == 1){
                boolean add = true;

                for (OrderDetail d2 : newDetails){
                    if(d2.getOrderable().getId() == d1.getOrderable().getId() && d2.getDynamicUnitTTC() == d1.getDynamicUnitTTC() && d2.getOrderable().getTvaCode().getId() == d1.getOrderable().getTvaCode().getId()  ){
                        Debug.d(TAG, "cumul "+d1.getOrderable().getShortName()+" / + "+d1.getQuantity());
                        d2.setRQuantity(d2.getQuantity()+d1.getQuantity());
                        add = false;
                        break;
                    }
                }

                if(add){
                    Debug.d(TAG, "add "+d1.getOrderable().getShortName());
                    newDetails.add(d1);
                }
            }
            else{
                Debug.d(TAG, "add "+d1.getOrderable().getShortName());
                newDetails.add(d1);
            }
        }

        ticket.setDetails(newDetails);
    }

    /**
     * Runs insertDB inside a transaction. Any exception rolls back the writes made on myDataBase,
     * is logged, and makes the method return 0. note.idTicket is set to the new id only after
     * insertDB returns successfully, and insertDB depends on this because it checks idTicket twice
     * to tell a new ticket from an existing one. The ticket counter kept in preferences is outside
     * the transaction and keeps its increment after a rollback.
     */
    public long insert(Context context, NoteTicket note, boolean insertCBTransaction){
        Debug.d(TAG, "insert() is called");

        long ret = 0;

        this.myDataBase.beginTransaction();

        try {
            ret = insertDB(context, note, insertCBTransaction);
            Debug.d(TAG, "insertDB = "+ret);

            this.myDataBase.setTransactionSuccessful();
            note.idTicket = ret;
        } catch (Exception exception) {
            Debug.e(TAG, exception.getMessage());
        } finally {
            Debug.e(TAG, "myDataBase.endTransaction");
            this.myDataBase.endTransaction();
        }
        return ret;
    }

    private long insertDB(Context context, NoteTicket note, boolean insertCBTransaction) throws Exception{
        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "getTicketNumber = "+note.getTicketNumber());
        Debug.d(TAG, "getIdTicket = "+note.idTicket);
        Debug.d(TAG, "getIdNote = "+note.idNote);

        // Set on every call, including updates, so TYPE_DOCUMENT follows the current country
        // settings each time the row is written.
        note.typeDocument = CountrySpecification.getFiscalTicketTerm(context);


            // An idTicket of 0 or less marks a new ticket. Numbering reads the last number from
            // preferences and saves the next one before the row exists: with 41 stored, this
            // ticket gets 42 and 42 is saved. The reference is then generated from that number.
            if(note.idTicket <= 0){

                note.setDate(Tools.now());

                int lastTicketNumber = LocalPreferenceManager.getInstance(this.activity.myContext).getInteger(LocalPreferenceConstant.nTicket, 0);
                int curentTicketNumber = lastTicketNumber+1;
                LocalPreferenceManager.getInstance(this.activity.myContext).putInt(LocalPreferenceConstant.nTicket, curentTicketNumber);
                note.setTicketNumber(curentTicketNumber);
                note.setTicketReference(NoteTicket.generateRTicket(context, curentTicketNumber));

                // Tax processing runs before the signature, and the signature comes after the
                // date, number and reference are set, so the note passed to the generator already
                // carries all of them. getLastSignature supplies the previous value, and the flag
                // records 'N' when none was found and 'O' otherwise.
                new TaxeManager().process(context,note);

                String lastSignature = getLastSignature();
                note.setHasPreviousSignature(lastSignature.isEmpty() ? "N" : "O");
                // la signature chaîne avec celle du ticket precedent
                note.signature = RSASignatureGenerator.ticket(context, note, lastSignature);

            }


            long idTicket;

            // For an existing ticket, only the mutable columns are rewritten (getContentValues
            // with update true). Of the steps below, only the card receipts and payments run.
            if(note.idTicket > 0){
                idTicket = note.idTicket;
                String strFilter = COLUMN_ID + " = ? ";
                String[] args = { String.valueOf(idTicket) };
                if(this.myDataBase.update(TABLE, getContentValues(note, true), strFilter, args) < 0){
                    throw new Exception("update error");
                }
            }
            else{
                // For a new ticket, values are built with update false, which can also credit
                // fidelity points. Any nf_payments rows already carrying the new id are deleted
                // before paymentHelper writes this note's payments. Linked order ids are then
                // recorded in the document hierarchy.
                idTicket = this.myDataBase.insert(TABLE, null, getContentValues(note,false));
                if(idTicket < 0){
                    throw new Exception("insert error");
                }
                // supression des payments pour sécurité
                if(this.myDataBase.delete("nf_payments", "ID_NOTE = ?", new String[]{ String.valueOf(idTicket) }) < 0){
                    throw new Exception("delete error");
                }

                if(!note.getIdsOrder().isEmpty()){
                    if(!this.activity.documentHierarchyHelper.insertFromOrder(note.getIdsOrder(), DocumentHierarchyHelper.TYPE_HIERARCHY_TICKET, idTicket)){
                        throw new Exception("documentHierarchyHelper error");
                    }
                }

            }

            // This is still the new-ticket test, because note.idTicket is assigned only by insert
            // after this method returns. These steps write the tax lines, add the total to the
            // grand total, and store attributes, order lines, fiscal data and the shared-note
            // link. Each returns false on failure, which is turned into an exception so that
            // insert rolls everything back.
            if(note.idTicket <= 0){

                if(!this.activity.noteTvaHelper.insertAll(idTicket, note.taxes)){
                    throw new Exception("noteTvaHelper error");
                }

                if(!this.activity.totalPeriodHelper.updateGrandTotal(note.getTotalTTC())){
                    throw new Exception("updateGrandTotal error");
                }

                if(!this.activity.ticketAttributeHelper.insert(idTicket, note.getAttributes())){
                    throw new Exception("ticketAttributeHelper error");
                }

                if(!this.activity.noteDetailHelper.insert(idTicket, note, insertCBTransaction)){
                    throw new Exception("noteDetailHelper error");
                }

                if(!this.activity.fiscalLawHelper.insert(idTicket)){
                    throw new Exception("fiscalLawHelper error");
                }

                // insertion dans l'historique du compte client
                float usedAccount = note.getAccountClientUsed();
                float usedAccountFidelity = note.getAccountFidelityClientUsed();
                // Account and fidelity credit spent on this ticket are recorded as one negative
                // history entry and subtracted from the client's balances. For example, 5 from the
                // account and 2 from fidelity give a history amount of -7 and credit changes of -5
                // and -2. This path reads the client's id, so the note must have a client.
                if(usedAccount != 0 || usedAccountFidelity != 0){
                    if(!this.activity.accountClientHistoryHelper.insert(-(usedAccount + usedAccountFidelity), idTicket, note)){
                        throw new Exception("accountClientHistoryHelper error");
                    }
                    if(!this.activity.clientHelper.updateCredit(note.getClient().getId(), -usedAccount, -usedAccountFidelity)){
                        throw new Exception("updateCredit error");
                    }
                }

                if(!this.activity.sharedNoteHelper.setTicketID(note.idNote, idTicket)){
                    throw new Exception("setTicketID error");
                }

            }

            // Runs for new and existing tickets alike, after the row exists, so the payments are
            // written against idTicket.
            this.activity.cbReceiptHelper.insertAll(note.getCbReceipts());
            if(!this.activity.paymentHelper.insert(context, idTicket, note)){
                throw new Exception("paymentHelper error");
            }

            return idTicket;
    }


    /**
     * Returns the SIGNATURE of the newest row, by _id, whose LEVEL is above PAYABLE. It returns an
     * empty string when no such row exists or its signature is NULL, and insertDB then flags the
     * ticket as having no previous signature.
     */
    private String getLastSignature() {
        Cursor cursor = this.myDataBase.rawQuery(" SELECT "+COLUMN_SIGNATURE+" FROM "+TABLE+" WHERE "+ COLUMN_LEVEL+" > "+NoteTicket.PAYABLE+" ORDER BY "+COLUMN_ID+" DESC LIMIT 1 ", null);
        String last_signature = "";

        if (cursor.moveToFirst()) {
            if (cursor.getString(0) != null) {
                last_signature = cursor.getString(0);
            }
        }
        cursor.close();
        return last_signature;
    }

    /**
     * Totals TTC per sale method for one service date, optionally for one operator. A second query
     * then fills each total with its tax breakdown. That query matches the method by the
     * N_SALE_METHOD value returned by the first one, and the args array is reused with only slot 1
     * changed in each pass.
     */
    public List<TotalPointOfSale> getTotalSaleMethod(String serviceDate, long id_logMP){
        List<TotalPointOfSale> totalPointOfSaleList = new ArrayList<>();

        final String[] values =  new String[] { serviceDate};

        String cursor = (id_logMP > 0 ? 
                        "select sale_methods.N_SALE_METHOD as method, round(sum(notes."+ COLUMN_TOTAL+"),2) as total from notes, sale_methods " +
                        "where notes.SERVICE_DATE = ? and notes.ID_SALE_METHOD = sale_methods.ID " +
                        "AND "+TABLE+"."+ COLUMN_ID_LOG+" = "+id_logMP :
                        "select sale_methods.N_SALE_METHOD as method, round(sum(notes."+ COLUMN_TOTAL+"),2) as total from notes, sale_methods " +
                        "where notes.SERVICE_DATE = ? and notes.ID_SALE_METHOD = sale_methods.ID");
        cursor += " group by sale_methods.ID";

        final Cursor result = this.myDataBase.rawQuery(cursor, values);
        if (result.moveToFirst()) {
            do {
                totalPointOfSaleList.add(new TotalPointOfSale(result.getString(0),result.getDouble(1)));
            } while (result.moveToNext());
        }
        result.close();

        final String[] value =  new String[] { serviceDate, ""};
        for(TotalPointOfSale totalSaleMethod : totalPointOfSaleList){
            value[1] = totalSaleMethod.name;

            cursor = "select nf_notes_tva.N_TVA , nf_notes_tva.RATE " +
                    ",sum(nf_notes_tva.TOTAL_TVA)  as total_tva, sum(nf_notes_tva.TOTAL_TTC) as total_ttc, sum(nf_notes_tva.TOTAL_HT) as total_ht from nf_notes_tva, notes, sale_methods where nf_notes_tva.ID_NOTE = notes._id and notes.SERVICE_DATE = ? and notes.ID_SALE_METHOD = sale_methods.ID and sale_methods.N_SALE_METHOD = ? " +
                    "group by nf_notes_tva.ID_TVA ";

            final Cursor result1 = this.myDataBase.rawQuery(cursor, value);
            if (result1.moveToFirst()) {
                do {
                    totalSaleMethod.addTvaOfPointOfSale(new Tva(result1.getString(0),result1.getFloat(1),result1.getDouble(2),result1.getDouble(3),result1.getDouble(4)));
                } while (result1.moveToNext());
            }
            result1.close();
        }


        return totalPointOfSaleList;
    }

    /**
     * Sums tax lines per ID_TVA over all tickets of the service date, optionally for one operator.
     * The inner join on sale_methods keeps only tickets whose sale method exists in that table.
     */
    public List<Tva> getListTVA(String serviceDate, long id_logMP) {
        List<Tva> tvaArrayList = new ArrayList<>();

        final String[] value = new String[]{serviceDate};

        String cursor = (id_logMP > 0 ? "select nf_notes_tva.N_TVA , nf_notes_tva.RATE " +
                ",sum(nf_notes_tva.TOTAL_TVA)  as total_tva, sum(nf_notes_tva.TOTAL_TTC) as total_ttc, sum(nf_notes_tva.TOTAL_HT) as total_ht from nf_notes_tva, notes, sale_methods where nf_notes_tva.ID_NOTE = notes._id and notes.SERVICE_DATE = ? and notes.ID_SALE_METHOD = sale_methods.ID " +
                "AND " + TABLE + "." + COLUMN_ID_LOG + " = " + id_logMP :
                "select nf_notes_tva.N_TVA , nf_notes_tva.RATE " +
                        ",sum(nf_notes_tva.TOTAL_TVA)  as total_tva, sum(nf_notes_tva.TOTAL_TTC) as total_ttc, sum(nf_notes_tva.TOTAL_HT) as total_ht from nf_notes_tva, notes, sale_methods where nf_notes_tva.ID_NOTE = notes._id and notes.SERVICE_DATE = ? and notes.ID_SALE_METHOD = sale_methods.ID");
        cursor += " " +
                "group by nf_notes_tva.ID_TVA";

        final Cursor result1 = this.myDataBase.rawQuery(cursor, value);
        if (result1.moveToFirst()) {
            do {
                tvaArrayList.add(new Tva(result1.getString(0), result1.getFloat(1), result1.getDouble(2), result1.getDouble(3), result1.getDouble(4)));
            } while (result1.moveToNext());
        }
        result1.close();

        return tvaArrayList;
    }


    /**
     * Builds per-operator payment totals. The query returns one row per operator and payment mean,
     * with amount times quantity rounded to 2 decimals, and the CASE folds two payment mean ids
     * into a third so their sums share a row. Grouping is by logs.ID, which the left join leaves
     * NULL for payments whose log is not found.
     */
    public List<TotalPerSellers> getTotalPerSellers(String serviceDate, long id_logMP){
        List<TotalPerSellers> totalPerSellersList = new ArrayList<>();

        String[] args = new String[]{serviceDate};

        String cursor = (id_logMP > 0 ?
                " select logs.ID , logs.FIRSTNAME, logs.LASTNAME, round(sum(nf_payments.AMOUNT_EURO * nf_payments.QUANTITY),2) as total_notes , nf_payments.NAME,  (CASE nf_payments.ID_PAYMENT_MEAN WHEN -10 THEN -9 WHEN -46 THEN -9 ELSE nf_payments.ID_PAYMENT_MEAN END) id_pm " +
                " from nf_payments, notes " +
                " left join logs on logs.ID = nf_payments.ID_LOG " +
                " where " +
                " nf_payments.ID_NOTE = notes._id AND notes.SERVICE_DATE = ? "+
                " AND nf_payments.ID_LOG = "+id_logMP :
                " select logs.ID , logs.FIRSTNAME, logs.LASTNAME, round(sum(nf_payments.AMOUNT_EURO * nf_payments.QUANTITY),2) as total_notes , nf_payments.NAME,  (CASE nf_payments.ID_PAYMENT_MEAN WHEN -10 THEN -9 WHEN -46 THEN -9 ELSE nf_payments.ID_PAYMENT_MEAN END) id_pm " +
                " from nf_payments, notes " +
                " left join logs on logs.ID = nf_payments.ID_LOG " +
                " where " +
                " nf_payments.ID_NOTE = notes._id AND notes.SERVICE_DATE = ? ") +
                " group by logs.ID , id_pm ";
        final Cursor result = this.myDataBase.rawQuery(cursor, args);
        if (result.moveToFirst()) {
            int previousSeller = 0;
            TotalPerSellers totalPerSellers = null;
            do {
                int idSeller = result.getInt( 0);

                long idPaymentMean = result.getLong(5);

                String firstnameSellers = result.getString( 1);
                String lastnameSellers = result.getString( 2);
                float totalPaymentMean = result.getFloat( 3);
                String paymentMeanName = result.getString(4);

                // Cash rows take the localized cash label instead of the stored payment name.
                if(idPaymentMean == MovementConstant.CONSTANT_CASH){
                    // on regroupe automatiquement les ventes pour la banque, et on rajoute une mention pour que le client comprenne fasilement
                    paymentMeanName = activity.myContext.getString(R.string.payment_mean_cash);
                }

                // A new seller group starts whenever the ID differs from the previous row, so one
                // seller's rows must arrive consecutively. previousSeller starts at 0. Rows whose ID reads
                // as 0 before any seller has started are therefore dropped, because
                // totalPerSellers is still null.
                if(previousSeller != idSeller){
                    // On change de vendeur
                    previousSeller = idSeller;
                    totalPerSellers = new TotalPerSellers(idSeller, firstnameSellers, lastnameSellers);
                    totalPerSellersList.add(totalPerSellers);
                }
                if(totalPerSellers != null){
                    totalPerSellers.addPaymentMeanTotal(paymentMeanName,totalPaymentMean);
                }
            } while (result.moveToNext());

        }
        result.close();

        return totalPerSellersList;
    }

    /**
     * @return List of Total per payment mean
     */
    public List<TotalPerPaymentMean> getTotalsPerPaymentMean(String serviceDate, long id_logMP){

        // Totals per payment mean for a service date, optionally for one operator: summed
        // quantity, AMOUNT_EURO times quantity rounded to 2 decimals, and the conversion from the
        // matching payment_means row. Grouping by id and name keeps payments with the same id but
        // different names apart, and results come highest id first.
        List<TotalPerPaymentMean> totalPerPaymentMeanList = new ArrayList<>();

        String[] args = new String[]{serviceDate};

        String cursor = (id_logMP > 0 ? "select nf_payments.ID_PAYMENT_MEAN"
                + ","
                +"sum(nf_payments.QUANTITY),"
                + " nf_payments.NAME "
                + ", round(sum(nf_payments.AMOUNT_EURO * nf_payments.QUANTITY),2) as total_payment_mean, payment_means.CONVERSION "
                + " from "+TABLE+", nf_payments "
                +" left join payment_means on payment_means.ID = nf_payments.ID_PAYMENT_MEAN "
                + " where nf_payments.ID_NOTE = "+TABLE+"."+COLUMN_ID
                +" AND "+TABLE+"."+ COLUMN_SERVICE_DATE+" = ? "
                +" AND "+TABLE+"."+ COLUMN_ID_LOG+" = "+id_logMP
                :

                "select nf_payments.ID_PAYMENT_MEAN"
                + ","
                +"sum(nf_payments.QUANTITY),"
                + " nf_payments.NAME "
                + ", round(sum(nf_payments.AMOUNT_EURO * nf_payments.QUANTITY),2) as total_payment_mean, payment_means.CONVERSION "
                + " from "+TABLE+", nf_payments "
                +" left join payment_means on payment_means.ID = nf_payments.ID_PAYMENT_MEAN "
                + " where nf_payments.ID_NOTE = "+TABLE+"."+COLUMN_ID
                +" AND "+TABLE+"."+ COLUMN_SERVICE_DATE+" = ? ");

        cursor += " group by nf_payments.ID_PAYMENT_MEAN, nf_payments.NAME order by nf_payments.ID_PAYMENT_MEAN desc";

        final Cursor result = this.myDataBase.rawQuery(cursor, args);
        if (result.moveToFirst()) {
            do {

                String nameP = result.getString(2);
                totalPerPaymentMeanList.add(new TotalPerPaymentMean(result.getInt(0),nameP,result.getFloat(3), result.getInt(1), result.getFloat(4)));

            } while (result.moveToNext());
        }
        result.close();
        return totalPerPaymentMeanList;
    }

    /**
     * Return list of Total per Payment Mean per Date. Use only on service type
     * @param indexService the number of the service
     * @param date the date, or the service time, for calculate
     * @return List of Total per Payment Mean per Date
     */

    public List<TotalPerPaymentMean> getTotalPerPaymentMeanPerService(int indexService, String date, long id_logMP){
        // Has the same shape as getTotalsPerPaymentMean, but it is limited to the service found by
        // NUMBER and DATE, sums AMOUNT instead of AMOUNT_EURO, and groups by id only. The args
        // order, service number then date, matches the two placeholders.
        List<TotalPerPaymentMean> totalPerPaymentMeanList = new ArrayList<>();

        String[] args = new String[]{String.valueOf(indexService),date};

        String cursor = (id_logMP > 0 ? "select nf_payments.ID_PAYMENT_MEAN, sum(nf_payments.QUANTITY), nf_payments.NAME , "
                +"round(sum(nf_payments.AMOUNT * nf_payments.QUANTITY),2) as total_payment_mean, payment_means.CONVERSION "
                + " from nf_payments, services, "+TABLE+" "
                + " left join payment_means on payment_means.ID = nf_payments.ID_PAYMENT_MEAN "
                + " where nf_payments.ID_NOTE = "+TABLE+"."+COLUMN_ID+" "
                + " AND services.NUMBER = ? and services.DATE = ?"
                + " AND "+TABLE+"."+ COLUMN_ID_SERVICE+" = services._id "
                + " AND "+TABLE+"."+ COLUMN_ID_LOG+" = "+ id_logMP
                :
                "select nf_payments.ID_PAYMENT_MEAN, sum(nf_payments.QUANTITY), nf_payments.NAME , "
                        +"round(sum(nf_payments.AMOUNT * nf_payments.QUANTITY),2) as total_payment_mean, payment_means.CONVERSION "
                        + " from nf_payments, services, "+TABLE+" "
                        + " left join payment_means on payment_means.ID = nf_payments.ID_PAYMENT_MEAN "
                        + " where nf_payments.ID_NOTE = "+TABLE+"."+COLUMN_ID+" "
                        + " AND services.NUMBER = ? and services.DATE = ?"
                        + " AND "+TABLE+"."+ COLUMN_ID_SERVICE+" = services._id "

                );

        cursor += " group by nf_payments.ID_PAYMENT_MEAN order by nf_payments.ID_PAYMENT_MEAN desc";

        final Cursor result = this.myDataBase.rawQuery(cursor, args);
        if (result.moveToFirst()) {
            do {
                totalPerPaymentMeanList.add(new TotalPerPaymentMean(result.getInt(0), result.getString(2),result.getFloat(3), result.getInt(1),result.getFloat(4)));
            } while (result.moveToNext());
        }
        result.close();
        return totalPerPaymentMeanList;
    }


    /**
     * Tells whether the current time is not earlier than the day of the most recently inserted
     * ticket. The newest row's DATE is parsed with the default pattern, and its hour and minute
     * are set to 0. false comes back only when now is earlier than that point, for example when
     * the device clock is a day behind the last ticket. An empty table, a NULL date and an
     * unparsable date all give true.
     */
    public boolean isAfterLastTicket() {
        Debug.d(TAG, "isAfterLastTicket() is called");

        final Calendar currentDay = Calendar.getInstance();

        SimpleDateFormat formatter = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());

        Cursor cursor = this.myDataBase.rawQuery(" SELECT " + COLUMN_DATE + " FROM " + TABLE + " ORDER BY " + COLUMN_ID + " DESC LIMIT 1 ", null);
        if (cursor.moveToFirst()) {
            try {

                String date = cursor.getString(0);
                Debug.d(TAG, "date = "+date);

                final Calendar lastTicketDay = Calendar.getInstance();
                //ici le resultat pourrait etre une date vide
                lastTicketDay.setTime(formatter.parse(date));
                lastTicketDay.set(Calendar.HOUR_OF_DAY, 0);
                lastTicketDay.set(Calendar.MINUTE, 0);

                if (currentDay.before(lastTicketDay)) {

                    Debug.d(TAG, "isAfterLastTicket return false");
                    cursor.close();
                    return false;
                }
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException : " + e.getMessage());
            }
            catch (NullPointerException ex){
                Debug.e(TAG, "NullPointerException : " + ex.getMessage());
            }
        }
        cursor.close();

        Debug.d(TAG, "isAfterLastTicket return true");
        return true;
    }

    /**
     * Non-static so that the formatting getter can reach activity.myContext. The constructor is
     * private, so only TicketHelper creates instances.
     */
    public class TotalPerPaymentMean {
        private final int idPaymentMean;
        private final String namePayementMean;
        private final float totalPaymentMean;
        private final int nbPaymentMean;
        private final float conversion;

        private TotalPerPaymentMean (int idPaymentMean, String namePayementMean, float totalPaymentMean, int nbPaymentMean, float conversion) {
            this.idPaymentMean = idPaymentMean;
            this.namePayementMean = namePayementMean;
            this.totalPaymentMean = totalPaymentMean;
            this.nbPaymentMean = nbPaymentMean;
            this.conversion = conversion;
        }

        public int getIdPaymentMean() {
            return idPaymentMean;
        }

        public float getConversion() {
            return conversion;
        }

        public String getNamePaymentMean() {
            return namePayementMean;
        }

        public int getNbPaymentMean() {
            return nbPaymentMean;
        }

        /**
         * method for getting result as a string
         * @return String for display result
         */
        public String getTotalPaymentMeanString() {
            // Formats the total through Tools.roundDecimals for display; getTotalPaymentMeanFloat
            // gives the raw value for arithmetic.
            return Tools.roundDecimals(activity.myContext,totalPaymentMean);
        }

        /**
         * method for getting result as a number / float
         * @return float for do other operation
         */
        public float getTotalPaymentMeanFloat(){
            return totalPaymentMean;
        }
    }

    /**
     * Holds one tax rate's summed amounts. Every getter except getName returns a formatted string:
     * the double sums are narrowed to float before formatting, and the rate gets a % suffix.
     */
    public class Tva{
        private final String name;
        private final float rate;
        private final double totalTVA;
        private final double totalTTC;
        private final double totalHT;

        private Tva(String name, float rate, double totalTVA, double totalTTC, double totalHT) {
            this.name = name;
            this.rate = rate;
            this.totalTVA = totalTVA;
            this.totalTTC = totalTTC;
            this.totalHT = totalHT;
        }

        public String getRate() {
            return Tools.roundDecimals(activity.myContext, rate) + "%";
        }

        public String getName() {
            return name;
        }

        public String getTotalTTC() {
            return Tools.roundDecimals(activity.myContext,(float)totalTTC);
        }

        public String getTotalHT() {
            return Tools.roundDecimals(activity.myContext,(float)totalHT);
        }

        public String getTotalTVA() {
            return Tools.roundDecimals(activity.myContext,(float)totalTVA);
        }
    }

    /**
     * Holds a sale method total and its tax breakdown. Only getTotalSaleMethod fills the list, and
     * getListTvaOfPointOfSale hands out that same list object.
     */
    public class TotalPointOfSale{
        private final String name;
        private final double total;
        private final List<Tva> listTvaOfPointOfSale;

        private TotalPointOfSale(String name, double total) {
            this.name = name;
            this.total = total;
            this.listTvaOfPointOfSale = new ArrayList<>();
        }

        private void addTvaOfPointOfSale(Tva tva){
            this.listTvaOfPointOfSale.add(tva);
        }

        public List<Tva> getListTvaOfPointOfSale(){
            return this.listTvaOfPointOfSale;
        }

        public String getName() {
            return name;
        }

        public String getTotal() {
            return Tools.roundDecimals(activity.myContext,(float) total);
        }


    }

    /**
     * Accumulates one operator's payment totals while getTotalPerSellers walks its rows;
     * totalSells starts at 0.
     */
    public class TotalPerSellers {
        private final int ID;
        private final String firstnameSellers;
        private final String lastnameSellers;
        private float totalSells;
        private final Map<String,Float> listTotalPerPaymentMean;

        private TotalPerSellers(int id_seller, String firstname, String lastname) {
            this.ID = id_seller;
            this.firstnameSellers = firstname;
            this.lastnameSellers = lastname;
            this.listTotalPerPaymentMean = new HashMap<>();
        }

        public int getID(){
            return this.ID;
        }

        public String getLastnameSellers(){
            return this.lastnameSellers;
        }

        public String getFirstnameSellers() {
            return this.firstnameSellers;
        }

        public String getTotalSellers(){
            return Tools.roundDecimals(activity.myContext,this.totalSells);
        }

        public String getNameSellers(){
            return this.firstnameSellers+" "+this.lastnameSellers;
        }

        /**
         * Adds to the running total on every call, while the map keeps one value per payment name,
         * the one given last.
         */
        public void addPaymentMeanTotal(String paymentMeanName, float totalPaymentMean){
            this.totalSells += totalPaymentMean;
            this.listTotalPerPaymentMean.put(paymentMeanName,totalPaymentMean);
        }

        public Map<String,Float> getListTotalPerPaymentMean(){
            return this.listTotalPerPaymentMean;
        }
    }

}
