/*
 * Keeps the payments of shared notes in one SQLite table and turns its rows into Movement objects
 * and back. The constructor takes the open database from the main helper and creates or extends
 * the table before any query runs. get() reads a note's live rows (ARCHIVE = 0) through COLUMNS,
 * and generate() maps each cursor row to a Movement by column position. The public insert()
 * replaces a note's payments: it first archives every live row, then writes one row per payment of
 * the ticket.
 */
package com.evvador.database.shared_notes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.PaymentArrayList;

/**
 * Table des paiements des additions partagées
 */
public class SharedNotePaymentHelper {

    private static final String TAG = "SharedNotePaymentHelper";
    public static final String TABLE_NOTE_PAYMENTS = "waiting_notes_v1";


    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_ID_PAYMENT_MEAN = "ID_PAYMENT_MEAN";
    private static final String COLUMN_ID_BANK = "ID_BANK";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_ID_CURRENCY = "ID_CURRENCY";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_AMOUNT = "AMOUNT";
    private static final String COLUMN_AMOUNT_EURO = "AMOUNT_EURO";
    private static final String COLUMN_QUANTITY = "QUANTITY";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_COMMENT = "COMMENT";
    private static final String COLUMN_N_CURRENCY = "N_CURRENCY";
    private static final String COLUMN_CODE_OPERATION = "CODE_OPERATION";
    private static final String COLUMN_RATE_CURRENCY = "RATE_CURRENCY";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_TYPE_TEXT = "TYPE_TEXT";
    private static final String COLUMN_PROFIT_CENTER = "PROFIT_CENTER";
    private static final String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_ID_CLIENT = "ID_CLIENT";
    private static final String COLUMN_UUID = "UUID";
    private static final String COLUMN_TIPS = "TIPS";
    private static final String COLUMN_ID_PAYER = "ID_PAYER";
    private static final String COLUMN_ID_CASH_FUND = "ID_CASH_FUND";
    private static final String COLUMN_ID_VENDOR = "ID_VENDOR";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";
    private static final String COLUMN_ID_ORDER = "ID_ORDER";

    /**
     * The order of this array fixes the cursor indices read in generate(), e.g. index 1 is
     * ID_PAYMENT_MEAN, 15 is RATE_CURRENCY and 26 is UUID. Reordering or inserting an entry shifts
     * every later index, so generate() must change with it. SYNCHRONIZED, ID_VENDOR, ARCHIVE and
     * ID_CASH_FUND are not read back.
     */
    private static final String[] COLUMNS = {COLUMN_QUANTITY, COLUMN_ID_PAYMENT_MEAN, COLUMN_NAME, COLUMN_AMOUNT, COLUMN_CODE_OPERATION, COLUMN_DATE, COLUMN_SERVICE_DATE, COLUMN_COMMENT, COLUMN_ID_LOG, COLUMN_ID, COLUMN_TYPE, COLUMN_ID_CURRENCY, COLUMN_N_CURRENCY, COLUMN_ID_BANK, COLUMN_AMOUNT_EURO, COLUMN_RATE_CURRENCY, COLUMN_N_DOCUMENT, COLUMN_CODE_DEVICE, COLUMN_TYPE_TEXT, COLUMN_PROFIT_CENTER, COLUMN_ID_NOTE, COLUMN_TYPE_OPERATION, COLUMN_ID_CLIENT, COLUMN_ID_ORDER, COLUMN_ID_PAYER, COLUMN_TIPS, COLUMN_UUID};

    /**
     * Taken from the main helper when the object is built and used for every query, update and
     * insert here.
     */
    private final SQLiteDatabase database;

    /**
     * Kept to reach the helper's context when a payment mean is looked up in generate().
     */
    private final _MainDatabaseHelper dbManager;

    /**
     * initialize() runs on each construction, so the schema steps below must be harmless to
     * repeat.
     */
    public SharedNotePaymentHelper(_MainDatabaseHelper dbManager){
        this.dbManager = dbManager;
        database = dbManager.myDataBase;
        initialize();
    }

    /**
     * Creates TABLE_NOTE_PAYMENTS if missing, then adds the later columns
     */
    private void initialize(){
        // Plain CREATE TABLE, not IF NOT EXISTS. Once the table exists this throws a SQLException,
        // which is caught and logged, so construction goes on to the column additions.
        try{
            database.execSQL(" CREATE TABLE " + TABLE_NOTE_PAYMENTS + " ( "
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_ID_NOTE + " INTEGER, "
                    + COLUMN_ID_PAYMENT_MEAN + " INTEGER, "
                    + COLUMN_AMOUNT + " REAL, "
                    + COLUMN_QUANTITY + " INTEGER, "
                    + COLUMN_TYPE + " INTEGER, "
                    + COLUMN_ID_BANK + " INTEGER, "
                    + COLUMN_SYNCHRONIZED + " INTEGER, "
                    + COLUMN_ID_LOG + " INTEGER, "
                    + COLUMN_ID_CURRENCY + " INTEGER, "
                    + COLUMN_COMMENT + " TEXT, "
                    + COLUMN_SERVICE_DATE + " TEXT, "
                    + COLUMN_DATE + " TEXT, "
                    + COLUMN_N_CURRENCY + " TEXT, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_CODE_OPERATION + " TEXT, "
                    + COLUMN_TYPE_OPERATION + " TEXT, "
                    + COLUMN_ID_VENDOR + " INTEGER, "
                    + COLUMN_AMOUNT_EURO + " REAL, "
                    + COLUMN_RATE_CURRENCY + " REAL, "
                    + COLUMN_N_DOCUMENT + " TEXT, "
                    + COLUMN_CODE_DEVICE + " INTEGER, "
                    + COLUMN_TYPE_TEXT + " TEXT, "
                    + COLUMN_PROFIT_CENTER + " TEXT"
                    + ")");
        }catch (SQLException e){
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        // Each ALTER runs in its own try block, so a column that already exists does not stop the
        // others. New columns must be appended after the last ALTER.
        addColumn(COLUMN_ARCHIVE + " INTEGER DEFAULT 0 ");
        addColumn(COLUMN_UUID + " TEXT");
        addColumn(COLUMN_TIPS + " REAL");
        addColumn(COLUMN_ID_PAYER + " INTEGER");
        addColumn(COLUMN_ID_CASH_FUND + " INTEGER");
        addColumn(COLUMN_ID_ORDER + " INTEGER");
        addColumn(COLUMN_ID_CLIENT + " INTEGER");
    }

    /**
     * The SQLException thrown when the column already exists is only logged. This lets
     * initialize() call it on every start.
     */
    private void addColumn(String definition){
        try {
            database.execSQL("ALTER TABLE " + TABLE_NOTE_PAYMENTS + " ADD COLUMN " + definition);
        } catch (SQLException e){
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
    }

    public PaymentArrayList get(long id_note){
        // Only rows of this note with ARCHIVE = 0 are read, newest _id first.
        Cursor cursorNotePayments = database.query(
                TABLE_NOTE_PAYMENTS, COLUMNS, COLUMN_ID_NOTE + " = ? AND " + COLUMN_ARCHIVE +" = 0 ", new String[]{String.valueOf(id_note)}, null, null, COLUMN_ID + " DESC");
        PaymentArrayList pams = new PaymentArrayList();

        // moveToFirst() is false when no row matches, so the list comes back empty rather than
        // null.
        if (cursorNotePayments.moveToFirst()) {
            do {
                Movement payment = generate(cursorNotePayments);
                pams.add(payment);
            } while (cursorNotePayments.moveToNext());
        }

        cursorNotePayments.close();

        return pams;
    }

    /**
     * Reads the cursor by position, so it depends on the column order in COLUMNS. The cursor must
     * already be on a row.
     */
    private Movement generate(Cursor cursorNotePayments){
        PaymentMean paymentMean;
        // A positive stored id builds the mean from that id and the stored NAME. Zero or a
        // negative id is resolved through MovementConstant with the helper's context.
        if(cursorNotePayments.getLong(1) > 0){
            paymentMean = new PaymentMean(cursorNotePayments.getLong(1), cursorNotePayments.getString(2));
        }
        else{
            paymentMean = MovementConstant.getStaticPaymentMean(dbManager.myContext, cursorNotePayments.getLong(1));
        }

        // Arguments by COLUMNS index: 4 CODE_OPERATION read as an int, 0 QUANTITY, 3 AMOUNT, 5
        // DATE, 6 SERVICE_DATE, 7 COMMENT, 8 ID_LOG, 26 UUID. The mean is cloned first, so the
        // name and rate set below change only this payment's copy.
        Movement payment = new Movement(cursorNotePayments.getInt(4), cursorNotePayments.getInt(0), paymentMean.clone(), cursorNotePayments.getFloat(3),
                cursorNotePayments.getString(5), cursorNotePayments.getString(6), cursorNotePayments.getString(7), cursorNotePayments.getLong(8), cursorNotePayments.getString(26));
        // The stored NAME replaces whatever name the lookup above produced, also for static means.
        payment.getPaymentMean().setName(cursorNotePayments.getString(2));
        // A row whose RATE_CURRENCY is NULL gets a conversion rate of 1.
        payment.getPaymentMean().setConversion(cursorNotePayments.isNull(15) ? 1 : cursorNotePayments.getFloat(15));
        payment.setId(cursorNotePayments.getLong(9));
        payment.setType(cursorNotePayments.getInt(10));
        payment.setIdCurrency(cursorNotePayments.getInt(11));
        payment.setnCurrency(cursorNotePayments.getString(12));
        payment.setBank(cursorNotePayments.getInt(13));
        payment.setDocument(cursorNotePayments.getString(16));
        payment.setCodeDevice(cursorNotePayments.getInt(17));
        payment.setProfitCenter(cursorNotePayments.getString(19));
        payment.setCodeOperation(cursorNotePayments.getString(21));
        payment.setClient(cursorNotePayments.getInt(22));
        payment.setIdOrder(cursorNotePayments.getLong(23));
        payment.setTips(cursorNotePayments.getFloat(25));
        // Only a positive ID_PAYER is applied. Otherwise the Movement keeps its own payer value.
        int id_payer = cursorNotePayments.getInt(24);
        if(id_payer > 0){
            payment.setnPayer(id_payer);
        }
        return payment;
    }


    /**
     * Writes one payment row for the note and returns the new row id, or -1 when
     * SQLiteDatabase.insert fails. The row gets no ARCHIVE value, so the column default of 0 makes
     * it visible to get().
     */
    private long insert(long id_note, Movement payment){
        Debug.d(TAG, "insert() is called / id = "+payment.getPaymentMean().getName());
        ContentValues contentValues = new ContentValues();
        // ID_ORDER is written only when positive; otherwise the column stays NULL.
        if(payment.getIdOrder() > 0)contentValues.put(COLUMN_ID_ORDER, payment.getIdOrder());

        contentValues.put(COLUMN_ID_NOTE, id_note);
        contentValues.put(COLUMN_N_DOCUMENT, payment.getDocument());
        contentValues.put(COLUMN_TYPE, payment.getType());
        contentValues.put(COLUMN_TYPE_TEXT, payment.getTypeText());
        contentValues.put(COLUMN_ID_PAYMENT_MEAN, payment.getPaymentMean().getId());
        contentValues.put(COLUMN_RATE_CURRENCY, payment.getPaymentMean().getConversion());
        contentValues.put(COLUMN_NAME, payment.getPaymentMean().getName());
        // The same amount fills both AMOUNT_EURO and AMOUNT.
        contentValues.put(COLUMN_AMOUNT_EURO, payment.getAmount());
        contentValues.put(COLUMN_QUANTITY, payment.getQuantity());
        contentValues.put(COLUMN_ID_CLIENT, payment.getClient());
        // Currency id and symbol come from the merchant account instance, not from the payment, so
        // every row records the merchant's current currency.
        contentValues.put(COLUMN_ID_CURRENCY, MerchantAccount.Companion.getInstance().getCurrency().getId());
        contentValues.put(COLUMN_N_CURRENCY, MerchantAccount.Companion.getInstance().currency.getSymbol());
        contentValues.put(COLUMN_AMOUNT, payment.getAmount());
        contentValues.put(COLUMN_ID_LOG, payment.getLog());
        contentValues.put(COLUMN_DATE, payment.getDate());
        contentValues.put(COLUMN_UUID, payment.getUuid());
        contentValues.put(COLUMN_SERVICE_DATE, payment.getServiceDate());
        contentValues.put(COLUMN_CODE_DEVICE, payment.getCodeDevice());
        contentValues.put(COLUMN_ID_VENDOR, payment.getLog());
        contentValues.put(COLUMN_CODE_OPERATION, payment.getAction());
        contentValues.put(COLUMN_COMMENT, payment.getComment());
        contentValues.put(COLUMN_TIPS, payment.getTips());
        // ID_PAYER stays NULL unless the payment has a positive payer, which matches the positive
        // check in generate().
        if(payment.getnPayer()>0)
            contentValues.put(COLUMN_ID_PAYER, payment.getnPayer());

        return database.insert(TABLE_NOTE_PAYMENTS, null, contentValues);
    }

    /**
     * Returns true only when every payment of the ticket is inserted. An empty payment list still
     * archives the note's live rows and returns true.
     */
    public boolean insert(long id_note, NoteTicket noteTicket){
        Debug.d(TAG, "insert() is called / id = "+id_note);

        PaymentArrayList payments = get(id_note);
        // mise à jour de l'état
        ContentValues contentValues = new ContentValues();
        // ARCHIVE = 2 hides every live row of this note from get(), which only returns ARCHIVE
        // = 0. Rows are kept, not deleted, and rows archived earlier keep their date.
        contentValues.put(COLUMN_ARCHIVE, 2);
        // The archive timestamp overwrites DATE on the rows being archived, so it no longer holds
        // the payment's own date.
        contentValues.put(COLUMN_DATE, Tools.now());
        // The update must run before the inserts. Run after them, the ARCHIVE = 0 filter would
        // also archive the new rows.
        database.update(TABLE_NOTE_PAYMENTS, contentValues, COLUMN_ID_NOTE + " = ? AND " + COLUMN_ARCHIVE + " = 0 ", new String[]{String.valueOf(id_note)});
        // ajout des multiples règlements de l'addition
        for (Movement movement: noteTicket.getPayments()) {
            // Stops at the first failed insert. The rows archived above and the payments inserted
            // before the failure are not rolled back.
            if(insert(id_note, movement) < 0)
                return false;
        }
        return true;
    }


}
