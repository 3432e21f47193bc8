/*
 * Stores invoice documents in the notes_clients_informations table and rebuilds them as MyInvoice
 * objects. The constructor creates and upgrades the table, so the schema is in place once it
 * returns. insert copies the client, totals, vendor and current service date for a ticket, then
 * builds a new signature with RSASignatureGenerator, chained to the signature of the most recent
 * row, before writing. getCursor and getByIdTicket select rows and pass each one to generate.
 * generate joins the row to its notes row and to many other table helpers reached through the
 * shared _MainDatabaseHelper to assemble the full invoice.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.clients.Client;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.logs.UserLog;
import com.evvador.manager.ServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nf_525.NF525_Constants;
import com.nf_525.encryption.RSASignatureGenerator;

import java.util.ArrayList;

public class InvoiceHelper {
    /**
     * The same table name is also written literally in every SQL string of initialize, so a rename
     * must change those strings too.
     */
    public static final String TABLE = "notes_clients_informations";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_CLIENT = "ID_CLIENT";
    private static final String COLUMN_CLIENT_SOCIETY = "SOCIETY";
    private static final String COLUMN_CLIENT_NAME = "FULLNAME";
    private static final String COLUMN_CLIENT_ADDRESS = "ADDRESS";
    private static final String COLUMN_CLIENT_POSTAL_CODE = "POSTAL";
    private static final String COLUMN_CLIENT_CITY = "CITY";
    private static final String COLUMN_CLIENT_COUNTRY = "COUNTRY";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_SIGNATURE = "SIGNATURE";
    private static final String COLUMN_FIRST_SIGNATURE = "FIRST_SIGNATURE";
    private static final String COLUMN_ID_TICKET = "ID_NOTE";
    private static final String COLUMN_R_INVOICE = "N_DOCUMENT";
    private static final String COLUMN_JSON = "JSON";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_TYPE_DOCUMENT = "TYPE_DOCUMENT";
    private static final String COLUMN_SOFTWARE_VERSION = "SOFTWARE_VERSION";
    /**
     * These constants hold column names that really begin with COLUMN_, as the ALTER statements in
     * initialize create them.
     */
    private static final String COLUMN_N_VENDOR = "COLUMN_N_VENDOR";
    private static final String COLUMN_ID_VENDOR = "COLUMN_ID_VENDOR";
    private static final String COLUMN_TOTAL_TTC = "TOTAL_TTC";
    private static final String COLUMN_TOTAL_TAX = "COLUMN_TOTAL_TAX";
    private static final String COLUMN_TOTAL_DISCOUNT = "COLUMN_TOTAL_DISCOUNT";
    private static final String COLUMN_TRANS_SOCIETY = "TRANS_SOCIETY";
    private static final String COLUMN_TRANS_ADDRESS = "TRANS_ADDRESS";
    private static final String COLUMN_TRANS_POSTAL_CODE = "TRANS_POSTAL_CODE";
    private static final String COLUMN_TRANS_CITY = "TRANS_CITY";
    private static final String COLUMN_TRANS_COUNTRY = "TRANS_COUNTRY";
    public final static String TAG = "InvoiceHelper";
    /**
     * generate reads columns by position, so this order fixes every index it uses, including CITY
     * repeated at positions 9 and 10. Adding or removing an entry shifts ID_NOTE (13), JSON (15),
     * TOTAL_TTC (18) and the TRANS_ columns (24 to 28).
     */
    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_ID_CLIENT,
            COLUMN_CLIENT_SOCIETY,
            COLUMN_CLIENT_NAME,
            COLUMN_CLIENT_ADDRESS,
            COLUMN_CLIENT_POSTAL_CODE,
            COLUMN_CLIENT_CITY,
            COLUMN_CLIENT_COUNTRY,
            COLUMN_SERVICE_DATE,
            COLUMN_CLIENT_CITY,
            COLUMN_CLIENT_CITY,
            COLUMN_SIGNATURE,
            COLUMN_FIRST_SIGNATURE,
            COLUMN_ID_TICKET,
            COLUMN_R_INVOICE,
            COLUMN_JSON,
            COLUMN_DATE,
            COLUMN_TYPE_DOCUMENT,
            COLUMN_TOTAL_TTC,
            COLUMN_SOFTWARE_VERSION,
            COLUMN_N_VENDOR,
            COLUMN_ID_VENDOR,
            COLUMN_TOTAL_DISCOUNT,
            COLUMN_TOTAL_TAX,
            COLUMN_TRANS_SOCIETY,
            COLUMN_TRANS_ADDRESS,
            COLUMN_TRANS_POSTAL_CODE,
            COLUMN_TRANS_CITY,
            COLUMN_TRANS_COUNTRY
    };
    /**
     * Shared database helper that supplies the open database, the Android context and the other
     * table helpers that generate calls into.
     */
    private final _MainDatabaseHelper activity;
    private final SQLiteDatabase myDataBase;

    /**
     * Takes the database already opened by the helper, so myDataBase must be open before
     * construction; schema setup then runs on every construction.
     */
    public InvoiceHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    /**
     * Each statement that fails because its table, index or column already exists is caught and
     * logged. Repeated runs therefore leave existing parts as they are and add only what is
     * missing.
     */
    private void initialize() {
        try {
            // Without IF NOT EXISTS this throws once the table exists, and the catch logs it. On a
            // fresh database it creates only these twelve columns; every other column comes from
            // the ALTERs below.
            activity.myDataBase.execSQL(" CREATE TABLE notes_clients_informations ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    " SOCIETY TEXT," +
                    " ID_NOTE INTEGER," +
                    " ID_CLIENT INTEGER," +
                    " FULLNAME TEXT," +
                    " ADDRESS TEXT," +
                    " POSTAL TEXT," +
                    " CITY TEXT," +
                    " COUNTRY TEXT," +
                    " N_DOCUMENT TEXT," +
                    " SIGNATURE TEXT," +
                    " FIRST_SIGNATURE TEXT)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            // Backs the ID_NOTE lookup in getByIdTicket; like the CREATE TABLE, it throws and is
            // logged when the index already exists.
            this.myDataBase.execSQL(" CREATE INDEX index_note_c ON notes_clients_informations(ID_NOTE)");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        // Each ALTER has its own try, so one that throws (its column already exists) does not
        // stop the others. The ID_CLIENT update shares the first one's try, so it runs only on
        // the pass where TRANS_SOCIETY, and with it every later column, is still missing.
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN TRANS_SOCIETY TEXT ");
            Debug.d(TAG, "UPDATE TABLE ID_CLIENT");
            // Rewrites each ID_CLIENT from a clients._id to that client's ID column. A row with no
            // matching client gets NULL, because the scalar subquery yields no value.
            this.myDataBase.execSQL(" UPDATE notes_clients_informations SET ID_CLIENT = (SELECT c.ID from clients c WHERE c._id = ID_CLIENT) ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN TRANS_ADDRESS TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN TRANS_POSTAL_CODE TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN TRANS_CITY TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN TRANS_COUNTRY TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            // DEFAULT 0 gives rows that already exist a tax total of zero instead of NULL; the
            // discount column below works the same way.
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN COLUMN_TOTAL_TAX REAL DEFAULT 0 ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN COLUMN_TOTAL_DISCOUNT REAL DEFAULT 0 ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN COLUMN_N_VENDOR TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN COLUMN_ID_VENDOR INTEGER ");

        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN SOFTWARE_VERSION TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN TYPE_DOCUMENT TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN DATE TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN SERVICE_DATE TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN JSON TEXT ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            this.myDataBase.execSQL(" ALTER TABLE notes_clients_informations ADD COLUMN TOTAL_TTC REAL ");

        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Returns every invoice whose SERVICE_DATE equals serviceDate, which insert fills from the
     * current service, in no set order. The list is empty when nothing matches. It holds null for
     * any row whose notes row is gone, because generate returns null then.
     */
    public ArrayList<MyInvoice> getCursor(String serviceDate) {
        ArrayList<MyInvoice> list = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_SERVICE_DATE + " = ?", new String[]{serviceDate}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                list.add(generate(cursor));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }


    /**
     * Looks up the invoice by ID_NOTE. If several rows match, only the first one the query returns
     * is used. Null comes back when none match or when the matching row has no notes row.
     */
    public MyInvoice getByIdTicket(long ticketId) {
        Debug.d(TAG, "getByIdTicket() is called / idTicket  = " + ticketId);
        MyInvoice invoice = null;
        Cursor invoiceCursor = myDataBase.query(TABLE, COLUMNS, COLUMN_ID_TICKET + " = ?", new String[]{String.valueOf(ticketId)}, null, null, null);
        if (invoiceCursor.moveToFirst()) {
            Debug.d(TAG, "invoiceCursor.moveToFirst() OK");
            invoice = generate(invoiceCursor);
        }
        invoiceCursor.close();
        return invoice;
    }


    /**
     * Builds one MyInvoice from the current row of invoiceCursor, whose positions follow COLUMNS,
     * and from the notes row it points to, whose positions follow TicketHelper.COLUMNS.
     * invoiceCursor stays open for the caller; only c is opened and closed here.
     */
    private MyInvoice generate(Cursor invoiceCursor) {
        Debug.d(TAG, "generate() is called");
        // On utilise le Cursor de la NOTE
        Cursor c = myDataBase.query("notes", TicketHelper.COLUMNS, "_id = ?", new String[]{String.valueOf(invoiceCursor.getLong(13))}, null, null, null);
        // Without its notes row the invoice cannot be built, so c is closed and null is returned
        // before any helper is called.
        if (!c.moveToFirst()) {
            Debug.d(TAG, "ticketCursor.moveToFirst()");
            c.close();
            return null;
        }

        // cursorNoteId is the key passed below to noteDetailHelper, sharedNoteHelper,
        // paymentHelper and documentHierarchyHelper.
        long cursorNoteId = c.getLong(0);
        ArrayList<Integer> orderIds = new ArrayList<>();
        // A NULL at position 40 of the notes row becomes 1, and that value goes unchanged to
        // noteDetailHelper.get for the order lines.
        float discountPourcentage = c.isNull(40) ? 1 : c.getFloat(40);

        ArrayList<OrderDetail> orderDetails = activity.noteDetailHelper.get(cursorNoteId, 0L, discountPourcentage);

        MyInvoice invoice;

        JsonObject reverseInvoiceInformation = new JsonObject();
        String fullName, society, address, postalCode, city, country, signature, date, rTicket, typeDocument, softwareVersion;
        Float totalTTC;
        long idNote;

        // JSON holds the text that insert writes from invoicingTerms. When it is NULL the invoice
        // gets an empty JsonObject. Text that is not a JSON object makes getAsJsonObject throw.
        if (!invoiceCursor.isNull(15))
            reverseInvoiceInformation =
                    JsonParser.parseString(invoiceCursor.getString(15)).getAsJsonObject();

        // On récupère le nom du client à partir du cursor des informations de la facture
        fullName = !invoiceCursor.isNull(3) ? invoiceCursor.getString(3) : "";

        // Idem pour la société
        society = !invoiceCursor.isNull(2) ? invoiceCursor.getString(2) : "";

        // idNote takes the invoice row's own _id at position 0, not the notes id; that one is kept
        // in cursorNoteId.
        idNote = invoiceCursor.getLong(0);
        // The address fields get no null check, so they stay null wherever insert stored null.
        // fullName and society instead fall back to an empty string.
        address = invoiceCursor.getString(4);
        postalCode = invoiceCursor.getString(5);
        city = invoiceCursor.getString(6);
        country = invoiceCursor.getString(7);
        signature = invoiceCursor.getString(11);
        date = invoiceCursor.getString(16);
        rTicket = invoiceCursor.getString(14);
        typeDocument = invoiceCursor.getString(17);
        totalTTC = invoiceCursor.getFloat(18);
        softwareVersion = invoiceCursor.getString(19);

        // When the log helper has nothing for the id at notes position 8, a UserLog built from
        // that bare id is used, so the invoice never receives a null userLog.
        UserLog userLog = MyApplication.getInstance().getDatabase().logHelper.get(c.getLong(8));
        if(userLog == null){
            userLog = new UserLog(c.getLong(8));
        }

        // Arguments are matched by position. The invoice row supplies type, software version,
        // date, reference and the TRANS_ values at positions 24 to 28. The other values come from
        // the notes row and from helpers keyed by its columns.
        invoice = new MyInvoice(
                activity.myContext,
                idNote,
                activity.sharedNoteHelper.getByIdTicket(cursorNoteId),
                cursorNoteId,
                c.getInt(25), typeDocument,
                c.getString(26), softwareVersion,
                activity.saleMethodHelper.get(c.getLong(1)),
                date,
                orderDetails,
                c.getString(4),
                activity.serviceHelper.get(c.getLong(5)),
                c.getLong(3), c.getInt(21),
                c.getString(22) != null ? c.getString(22) : "",
                c.getInt(6),
                c.getString(18),
                rTicket,
                activity.paymentHelper.get(cursorNoteId, false),
                invoiceCursor.getString(24),
                invoiceCursor.getString(25),
                invoiceCursor.getString(26),
                invoiceCursor.getString(27),
                invoiceCursor.getString(28),
                userLog,
                reverseInvoiceInformation
                );
        // Passes the invoice row's FIRST_SIGNATURE flag. A second call further down passes notes
        // position 43, and that call runs after this one.
        invoice.setHasPreviousSignature(invoiceCursor.getString(12));
        invoice.signature = signature;
        invoice.setnParts(c.getInt(19));
        invoice.setrServiceNote(activity.sharedNoteHelper.getServiceRNoteByIdTicket(cursorNoteId));
        invoice.setCbReceipts(MyApplication.getInstance().getDatabase().cbReceiptHelper.get(invoice.idNote, -1));
        invoice.taxes = activity.noteTvaHelper.get(invoice.idTicket);
        invoice.pmsBooking = MyApplication.getInstance().getDatabase().waitingNotePmsBookingsHelper.getHotelInvoice(invoice.idNote);
        // 30 : type de document facture
        invoice.setIdOrders(activity.documentHierarchyHelper.getOrderIdsFrom(30, cursorNoteId));
        invoice.creditHistory = activity.accountClientHistoryHelper.get(invoice.idTicket);
        invoice.cloudId = c.getInt(23);
        invoice.nbPrintJ = c.getInt(12);
        invoice.nbPrintN = c.getInt(27);
        invoice.setNbPrintT(c.getInt(28));
        invoice.setNbPrintF(c.getInt(29));
        invoice.setNbPrintG(c.getInt(50));

        invoice.setAttributes(activity.ticketAttributeHelper.get(invoice.idTicket));

        //Si la facture possède un ID client depuis le cloud
        if (c.getLong(7) > 0) {
            // Only a positive id at notes position 7 attaches a client; zero or a negative id
            // leaves the client unset here.
            Client client = activity.clientHelper.getByCloudID(c.getLong(7));

            // Si le client n'est pas trouvé, il a été supprimé mais la facture doit être affichée
            if (client == null)
                client = new Client(c.getLong(7), 0, Client.CATEGORY_ENTITY, true, "", "", "", "", "", "", "", "", "", "", null, "", "");

            // On enregistre dans son instance les informations exactes de la facture
            client.setSociety(society);
            // The stored FULLNAME goes whole into the last name and the first name is emptied, so
            // the stored name is not split again.
            client.setFirstName("");
            client.setLastName(fullName);
            client.setAddress(address);
            client.setCity(city);
            client.setPostalCode(postalCode);
            client.setCountry(country);
            invoice.setClient(activity.myContext, client, false);
        }

        invoice.currentFidelityPoints = c.getFloat(49);

        // On enregistre le lien de signature de la dernière facture
        invoice.setHasPreviousSignature(c.getString(43));
        // Positions 10 and 11 of the notes row carry the reversal link and the reverse flag; only
        // the value 1 counts as reversed.
        invoice.reversalInvoiceId = c.getLong(10);

        // Enregistrement de tous les autres paramètres
        invoice.setReverse(c.getInt(11) == 1);
        invoice.setTotalTTC(c.getFloat(14));
        invoice.totalHT = c.getFloat(41);
        invoice.setNPeople(c.getInt(45));
        invoice.setNTable(c.getInt(51));
        invoice.serviceDate = c.getString(46);
        invoice.detailResume = c.getString(20);
        invoice.paymentResume = c.getString(47);

        // Notre cursor doit être fermé une fois tous les paramètres enregistrés
        c.close();

        return invoice;
    }


    /**
     * Permet d'inserer
     *
     * @param invoice la facture
     * @return l'index de l'enregistrement
     */
    public long insert(MyInvoice invoice) {
        Debug.d(TAG, "insert() is called");
        // Fills valuesI with the row and computes the signature last, after every other value is
        // set. It returns the new row id from SQLiteDatabase.insert, which is -1 when the insert
        // fails.
        ContentValues valuesI = new ContentValues();
        valuesI.put(InvoiceHelper.COLUMN_ID_TICKET, invoice.idTicket);
        // getClient() is dereferenced many times below, so the invoice must carry a client before
        // insert is called.
        valuesI.put(InvoiceHelper.COLUMN_ID_CLIENT, invoice.getClient().getId());

        // Only a person stores FULLNAME, which generate reads back as an empty name for any other
        // category. Both branches store the society.
        if (invoice.getClient().getCategory() == Client.CATEGORY_PERSON) {
            valuesI.put(InvoiceHelper.COLUMN_CLIENT_NAME,
                    invoice.getClient().getFullName());
            valuesI.put(InvoiceHelper.COLUMN_CLIENT_SOCIETY,
                    invoice.getClient().getSociety());
        } else {
            valuesI.put(InvoiceHelper.COLUMN_CLIENT_SOCIETY,
                    invoice.getClient().getSociety());
        }

        valuesI.put(InvoiceHelper.COLUMN_CLIENT_ADDRESS, invoice.getClient().getAddress());
        valuesI.put(InvoiceHelper.COLUMN_CLIENT_POSTAL_CODE, invoice.getClient().getPostalCode());
        valuesI.put(InvoiceHelper.COLUMN_CLIENT_CITY, invoice.getClient().getCity());
        valuesI.put(InvoiceHelper.COLUMN_CLIENT_COUNTRY, invoice.getClient().getCountry());
        valuesI.put(InvoiceHelper.COLUMN_R_INVOICE, invoice.getInvoiceReference());

        valuesI.put(InvoiceHelper.COLUMN_TOTAL_TTC, invoice.getTotalTTC());
        valuesI.put(InvoiceHelper.COLUMN_DATE, invoice.getDate());
        valuesI.put(InvoiceHelper.COLUMN_SOFTWARE_VERSION, invoice.getSoftwareVersion());
        valuesI.put(InvoiceHelper.COLUMN_TOTAL_TAX, invoice.getTaxAmount());
        valuesI.put(InvoiceHelper.COLUMN_TOTAL_DISCOUNT, invoice.getDiscountAmount());
        // Vendor id and name come from the operator logged in when insert runs, not from the
        // invoice.
        valuesI.put(InvoiceHelper.COLUMN_ID_VENDOR, MyApplication.getInstance().getUserLogManager().getLoggedOperator().getId());
        valuesI.put(InvoiceHelper.COLUMN_N_VENDOR, MyApplication.getInstance().getUserLogManager().getLoggedOperator().getFullName());
        valuesI.put(InvoiceHelper.COLUMN_TYPE_DOCUMENT, invoice.typeDocument);
        // The current service's date at insert time becomes the value that getCursor filters on.
        valuesI.put(InvoiceHelper.COLUMN_SERVICE_DATE, ServiceManager.getInstance().getCurrent().getDate());

        // The TRANS_ columns take their values from the invoice itself, separate from the client
        // copy above; generate passes them back from positions 24 to 28.
        valuesI.put(InvoiceHelper.COLUMN_TRANS_SOCIETY, invoice.getSociety());
        valuesI.put(InvoiceHelper.COLUMN_TRANS_ADDRESS, invoice.getAddress());
        valuesI.put(InvoiceHelper.COLUMN_TRANS_POSTAL_CODE, invoice.getPostalCode());
        valuesI.put(InvoiceHelper.COLUMN_TRANS_CITY, invoice.getCity());
        valuesI.put(InvoiceHelper.COLUMN_TRANS_COUNTRY, invoice.getCodeCountry());

        // Without invoicingTerms the JSON column stays NULL, and generate then builds an empty
        // JsonObject.
        if(invoice.invoicingTerms != null){
            valuesI.put(InvoiceHelper.COLUMN_JSON, invoice.invoicingTerms.toString());
        }


        // On récupère le lien de la dernière facture
        String hasPreviousSignature = getLastSignature();

        // Sans signature précédente, il s'agit de la première signature
        invoice.setHasPreviousSignature(hasPreviousSignature.isEmpty() ? NF525_Constants.Companion.getREPORT_SIGNATURE_YES() : NF525_Constants.Companion.getREPORT_SIGNATURE_NO());
        // Construction de la nouvelle signature
        invoice.signature = RSASignatureGenerator.facture(activity.myContext, invoice, hasPreviousSignature);
        // The flag is YES only when getLastSignature found no previous signature; otherwise it is
        // NO and the new signature is chained to that previous one. The flag is set on the invoice
        // before the invoice is handed to the generator.
        valuesI.put(InvoiceHelper.COLUMN_FIRST_SIGNATURE, invoice.getHasPreviousSignature());
        valuesI.put(InvoiceHelper.COLUMN_SIGNATURE, invoice.signature);

        // Rows must be inserted one at a time. The next insert treats this row's signature as its
        // predecessor because this row now has the highest _id.
        return myDataBase.insert(InvoiceHelper.TABLE, null, valuesI);
    }

    /**
     * Returns the SIGNATURE of the row with the highest _id, or an empty string when the table is
     * empty or that value is NULL. A NULL signature is therefore treated like no predecessor at
     * all. With LIMIT 1 the loop body runs at most once.
     */
    private String getLastSignature() {
        String hasPreviousSignature = "";
        String sql = "SELECT " + InvoiceHelper.COLUMN_SIGNATURE + " FROM " + InvoiceHelper.TABLE + " ORDER BY _id DESC LIMIT 1";
        Cursor dateCursor = myDataBase.rawQuery(sql, null);
        if (dateCursor.moveToFirst()) {
            do {
                hasPreviousSignature = dateCursor.isNull(0) ? "" : dateCursor.getString(0);
            } while (dateCursor.moveToNext());
        }
        dateCursor.close();
        return hasPreviousSignature;
    }
}
