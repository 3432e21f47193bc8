/*
 * Stores payment and cash movement rows in the SQLite table nf_payments and reads them back as
 * Movement objects: single rows through generate, and per-day totals through grouped raw queries.
 * The constructor creates or extends the table, so every query assumes the columns added there.
 * insert(Context, long, NoteTicket) replaces a note's payments in four steps: it reads the rows
 * linked to the cash fund, deletes all rows of the note, reverses those amounts in the cash fund,
 * and then inserts each new payment through the single-movement insert. That insert can also book
 * into the cash fund and write a tracing event. Rows written here start with SYNCHRONIZED 0; sync
 * posts operation-code-2 movements to the remote API and flags each accepted one with setSync.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.MovementType;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.http.MyHttpConnection;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CashFlowHelper {
    /**
     * Handle taken from dbManager at construction; every statement in this class runs on it.
     */
    private final SQLiteDatabase database;

    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_AMOUNT_EURO = "AMOUNT_EURO";
    private static final String COLUMN_RATE_CURRENCY = "RATE_CURRENCY";
    private static final String COLUMN_SERVICE_DATE = "SERVICE_DATE";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_ID_CASH_FUND = "ID_CASH_FUND";
    private static final String COLUMN_QUANTITY = "QUANTITY";
    private static final String COLUMN_ID_PAYMENT_MEAN = "ID_PAYMENT_MEAN";
    private static final String COLUMN_AMOUNT = "AMOUNT";
    private static final String COLUMN_COMMENT = "COMMENT";
    private static final String COLUMN_CODE_OPERATION = "CODE_OPERATION";
    private static final String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_TYPE = "TYPE";
    private static final String COLUMN_ID_CURRENCY = "ID_CURRENCY";
    private static final String COLUMN_N_CURRENCY = "N_CURRENCY";
    private static final String COLUMN_ID_BANK = "ID_BANK";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_TYPE_TEXT = "TYPE_TEXT";
    private static final String COLUMN_PROFIT_CENTER = "PROFIT_CENTER";
    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_SYNCHRONIZED = "SYNCHRONIZED";
    private static final String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_TIPS = "TIPS";
    private static final String COLUMN_ID_CLIENT = "ID_CLIENT";
    private static final String COLUMN_N_PAYER = "N_PAYER";
    private static final String COLUMN_ID_VENDOR = "ID_VENDOR";
    public static final String TABLE = "nf_payments";
    public static final String TAG = "CashFlowHelper";
    private static final String COLUMN_ID_ORDER = "ID_ORDER";

    /**
     * generate reads cursors by position, so this order is a contract: 0 QUANTITY, 1
     * ID_PAYMENT_MEAN, 2 NAME, 3 AMOUNT, 9 _id, 15 RATE_CURRENCY, 24 N_PAYER, 25 TIPS. Inserting
     * or moving a name here shifts every index generate uses. SYNCHRONIZED, ID_VENDOR and
     * ID_CASH_FUND are not listed, so Movements built from these queries never carry those values.
     */
    private static final String[] COLUMNS = {
            COLUMN_QUANTITY,
            COLUMN_ID_PAYMENT_MEAN,
            COLUMN_NAME,
            COLUMN_AMOUNT,
            COLUMN_CODE_OPERATION,
            COLUMN_DATE,
            COLUMN_SERVICE_DATE,
            COLUMN_COMMENT,
            COLUMN_ID_LOG,
            COLUMN_ID,
            COLUMN_TYPE,
            COLUMN_ID_CURRENCY,
            COLUMN_N_CURRENCY,
            COLUMN_ID_BANK,
            COLUMN_AMOUNT_EURO,
            COLUMN_RATE_CURRENCY,
            COLUMN_N_DOCUMENT,
            COLUMN_CODE_DEVICE,
            COLUMN_TYPE_TEXT,
            COLUMN_PROFIT_CENTER,
            COLUMN_ID_NOTE,
            COLUMN_TYPE_OPERATION,
            COLUMN_ID_CLIENT,
            COLUMN_ID_ORDER,
            COLUMN_N_PAYER,
            COLUMN_TIPS
    };

    /**
     * Supplies both the database and myContext, which generate and sync pass on to other helpers.
     */
    private final _MainDatabaseHelper dbManager;

    /**
     * Runs initialize every time it is built; on an existing table each failing statement is
     * caught, so construction does not stop.
     */
    CashFlowHelper(_MainDatabaseHelper dbManager)
    {
        this.dbManager = dbManager;
        this.database = dbManager.myDataBase;
        initialize();
    }

    private void initialize() {
        try {
            // On a database that already has the table, CREATE TABLE throws and the catch only
            // logs it, so existing rows are untouched. The statement omits TIPS, N_PAYER,
            // ID_CASH_FUND, ID_ORDER and ID_CLIENT; on a fresh table the ALTERs below add them.
            database.execSQL(
                    " CREATE TABLE " + TABLE + " ( "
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
                            +")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        // These columns were added after the table was first created. On a table that already has
        // a column, SQLite rejects the ALTER. Each ALTER has its own catch, so the statements
        // after it still run.
        try {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TIPS + " REAL");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
        try {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_N_PAYER + " INTEGER");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
        try {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_CASH_FUND + " INTEGER");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
        try {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_ORDER + " INTEGER");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
        try {
            database.execSQL("ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_CLIENT + " INTEGER");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException " + e.getMessage());
        }
    }

    /**
     * Builds a Movement from a cursor laid out as COLUMNS; only the three get methods that query
     * with COLUMNS call it, because the grouped queries select a different layout.
     */
    private Movement generate(Cursor cursor)
    {
        PaymentMean paymentMean;
        // A positive id is a stored payment mean built from the row's id and name; a zero or
        // negative id is looked up in MovementConstant's static means.
        if(cursor.getLong(1) > 0)
        {
            paymentMean = new PaymentMean(cursor.getLong(1), cursor.getString(2));
        }
        else
        {
            paymentMean = MovementConstant.getStaticPaymentMean(this.dbManager.myContext, cursor.getLong(1));
        }
        // RATE_CURRENCY is set as the conversion before clone() is called on the mean passed to
        // the Movement.
        paymentMean.setConversion(cursor.getFloat(15));
        // By the positions used here, the arguments come from CODE_OPERATION, QUANTITY, the
        // payment mean, AMOUNT, DATE, SERVICE_DATE, COMMENT and ID_LOG.
        Movement movement = new Movement(cursor.getInt(4), cursor.getInt(0), paymentMean.clone(), cursor.getFloat(3), cursor.getString(5), cursor.getString(6), cursor.getString(7), cursor.getLong(8), null);
        // The stored NAME replaces whatever name the static lookup gave, so a row keeps the name
        // it was written with.
        movement.getPaymentMean().setName(cursor.getString(2));
        movement.setId(cursor.getLong(9));
        movement.setType(cursor.getInt(10));
        movement.setIdCurrency(cursor.getInt(11));
        movement.setnCurrency(cursor.getString(12));
        movement.setBank(cursor.getInt(13));
        movement.setDocument(cursor.getString(16));
        movement.setCodeDevice(cursor.getInt(17));
        movement.setProfitCenter(cursor.getString(19));
        movement.setCodeOperation(cursor.getString(21));
        movement.setClient(cursor.getInt(22));
        movement.setIdOrder(cursor.getLong(23));
        movement.setTips(cursor.getFloat(25));
        // insert leaves N_PAYER NULL unless it was positive, so only a positive stored value is
        // copied; otherwise the Movement keeps its own default.
        if(!cursor.isNull(24) && cursor.getInt(24) > 0)
        {
            movement.setnPayer(cursor.getInt(24));
        }
        return movement;
    }

    /**
     * Flags one row by _id as sent; returns false when no row has that id, for example after a
     * note rewrite deleted it.
     */
    public boolean setSync(long _id)
    {
        ContentValues args = new ContentValues();
        args.put(COLUMN_SYNCHRONIZED, 1);
        return database.update(
                TABLE,
                args,
                COLUMN_ID + " = ?",
                new String[]{String.valueOf(_id)}
        ) > 0;
    }

    /**
     * Sums quantity × amount for one payment mean on one service date, skipping rows commented
     * REGUL_SERVICE. SERVICE_DATE must equal serviceDate exactly, unlike the other date queries,
     * which compare DATE(SERVICE_DATE).
     */
    public float getAmount(long paymentId, String serviceDate) {
        Debug.d(TAG, "getAmount is called = " + serviceDate);
        // For CONSTANT_CASH the rows of means -10 and -46 are counted with it; any other id
        // matches only itself. paymentId is a long and is written into the SQL text, while the
        // date is bound as a parameter.
        String selection = paymentId == MovementConstant.CONSTANT_CASH ? "(" + COLUMN_ID_PAYMENT_MEAN + " = " + paymentId + " OR " + COLUMN_ID_PAYMENT_MEAN + " = -10 OR " + COLUMN_ID_PAYMENT_MEAN + " = -46) AND SERVICE_DATE = ?" : COLUMN_ID_PAYMENT_MEAN + " = " + paymentId + " AND SERVICE_DATE = ?";
        // In SQL, NULL != 'REGUL_SERVICE' is not true, so rows with a NULL COMMENT are matched
        // explicitly.
        selection += " AND (" + COLUMN_COMMENT + " IS NULL OR " + COLUMN_COMMENT + " != 'REGUL_SERVICE') ";
        Cursor cursor = database.query(
                TABLE,
                new String[] {COLUMN_AMOUNT, COLUMN_QUANTITY},
                selection,
                new String[]{serviceDate},
                null,
                null,
                null
        );

        float amount = 0;
        if(cursor.moveToFirst()) {
            do {
                 // Each row's product passes through Tools.round with 2 before it is added, so
                 // rounding happens per row: rows (12.5, 2) and (-3.25, 1) give 25.0 + -3.25 =
                 // 21.75.
                 amount += Tools.round(cursor.getFloat(0) * cursor.getInt(1), 2);
            } while (cursor.moveToNext());

        }
        cursor.close();
        return amount;
    }

    /**
     * Returns the rows of one operation code that still have SYNCHRONIZED 0; a NULL in that column
     * would not match, but insert always writes 0.
     */
    public ArrayList<Movement> get(int codeOperation) {
        ArrayList<Movement> movements = new ArrayList<>();
        Cursor cursor = database.query(
                TABLE,
                COLUMNS,
                COLUMN_CODE_OPERATION + " = ? AND "+ COLUMN_SYNCHRONIZED +" = 0",
                new String[]{String.valueOf(codeOperation)},
                null,
                null,
                null
        );

        if (cursor.moveToFirst()) {
            do {
                Movement movement = generate(cursor);
                movements.add(movement);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return movements;
    }

    /**
     * Splits one day's rows of an operation code into incoming and outgoing lists, in _id order.
     * date is compared with DATE(SERVICE_DATE), which yields SQLite's YYYY-MM-DD form, so date
     * must use that form even when SERVICE_DATE carries a time.
     */
    public CashFlowEdit get(int codeOperation, String date) {
        List<Movement> inMovements = new ArrayList<>();
        List<Movement> outMovements = new ArrayList<>();

        Cursor cursor = database.query(
                TABLE,
                COLUMNS,
                COLUMN_CODE_OPERATION + " = ? AND DATE("+ COLUMN_SERVICE_DATE +") = ?",
                new String[]{String.valueOf(codeOperation), date},
                null,
                null,
                COLUMN_ID
        );

        if (cursor.moveToFirst()) {
            do {
                Movement movement = generate(cursor);
                // A sum of exactly zero goes to the incoming list; only strictly negative sums
                // count as outgoing.
                if(movement.getSum() < 0) {
                    outMovements.add(movement);
                } else {
                    inMovements.add(movement);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return new CashFlowEdit(date, inMovements, outMovements);
    }

    /**
     * Totals one day's order payments per payment mean, taking rows with ID_ORDER above 0 and no
     * note. The SQL sums quantity × amount per row, so 2 × 5.0 and 1 × 3.0 on one mean give 13.0.
     */
    public ArrayList<Movement> getOrderPayments(String date) {
        ArrayList<Movement> movements = new ArrayList<>();
        // Only ID_PAYMENT_MEAN is grouped; SQLite takes the other plain columns (QUANTITY, NAME,
        // DATE, SERVICE_DATE) from one row of each group. Because this layout differs from
        // COLUMNS, indices 0 to 5 are read directly instead of calling generate.
        String query = " SELECT p." + COLUMN_QUANTITY + ", p." + COLUMN_ID_PAYMENT_MEAN + ", p." + COLUMN_NAME + ", p." + COLUMN_DATE + ", SUM(p." + COLUMN_QUANTITY + " * p." + COLUMN_AMOUNT + "), p." + COLUMN_SERVICE_DATE + "  FROM " + TABLE + " p  WHERE p." + COLUMN_ID_NOTE + " IS NULL AND p." + COLUMN_ID_ORDER + " > 0 AND DATE(p.SERVICE_DATE) = ?  GROUP BY p." + COLUMN_ID_PAYMENT_MEAN + " ";
        Cursor cursor = database.rawQuery(query, new String[]{date});
        if (cursor.moveToFirst()) {
            do {
                PaymentMean paymentMean = new PaymentMean(cursor.getLong(1), cursor.getString(2), false);
                // In the positions generate fills from CODE_OPERATION and QUANTITY this passes 1
                // and 1, the SQL total goes where AMOUNT goes, the comment is empty, and -99 takes
                // the ID_LOG position.
                Movement movement = new Movement(1, 1, paymentMean, cursor.getFloat(4), cursor.getString(3), cursor.getString(5), "", -99L, null);
                movements.add(movement);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return movements;
    }

    /**
     * Same grouping and Movement shape as getOrderPayments, restricted to rows with a client, no
     * order, no note and TYPE -99.
     */
    public ArrayList<Movement> getCreditPayments(String date) {
        ArrayList<Movement> movements = new ArrayList<>();
        String query = " SELECT p." + COLUMN_QUANTITY + ", p." + COLUMN_ID_PAYMENT_MEAN + ", p." + COLUMN_NAME + ", p." + COLUMN_DATE + ", SUM(p." + COLUMN_QUANTITY + " * p." + COLUMN_AMOUNT + "), p." + COLUMN_SERVICE_DATE + "  FROM " + TABLE + " p  WHERE p." + COLUMN_ID_NOTE + " IS NULL AND p." + COLUMN_ID_CLIENT + " > 0 AND p." + COLUMN_ID_ORDER + " IS NULL AND TYPE = -99 AND DATE(p.SERVICE_DATE) = ?  GROUP BY p." + COLUMN_ID_PAYMENT_MEAN + " ";
        Cursor cursor = database.rawQuery(query, new String[]{date});
        if (cursor.moveToFirst()) {
            do {
                PaymentMean paymentMean = new PaymentMean(cursor.getLong(1), cursor.getString(2), false);
                Movement movement = new Movement(1, 1, paymentMean, cursor.getFloat(4), cursor.getString(3), cursor.getString(5), "", -99L, null);
                movements.add(movement);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return movements;
    }

    /**
     * Totals one day's MOVEMENT_CHECK_CARD rows per payment mean, whether or not they belong to a
     * note. The TYPE (index 6) and CODE_OPERATION (index 7) values come from one row of each
     * group.
     */
    public ArrayList<Movement> getGiftChecks(String date) {
        Debug.d(TAG, "getGiftChecks() is called");
        ArrayList<Movement> movements = new ArrayList<>();
        String query = " SELECT p." + COLUMN_QUANTITY + ", p." + COLUMN_ID_PAYMENT_MEAN + ", p." + COLUMN_NAME + ", p." + COLUMN_DATE + ", SUM(p." + COLUMN_QUANTITY + " * p." + COLUMN_AMOUNT + "), p." + COLUMN_SERVICE_DATE + ", p." + COLUMN_TYPE + ", p." + COLUMN_CODE_OPERATION + "  FROM " + TABLE + " p  WHERE p." + COLUMN_TYPE + " = " + MovementType.MOVEMENT_CHECK_CARD + " AND DATE(p.SERVICE_DATE) = ?  GROUP BY p." + COLUMN_ID_PAYMENT_MEAN + " ";
        Cursor cursor = database.rawQuery(query, new String[]{date});
        if (cursor.moveToFirst()) {
            do {
                PaymentMean paymentMean = new PaymentMean(cursor.getLong(1), cursor.getString(2), false);
                Movement movement = new Movement(cursor.getInt(7), 1, paymentMean, cursor.getFloat(4), cursor.getString(3), cursor.getString(5), "", -99L, null);
                movement.setType(cursor.getInt(6));
                movements.add(movement);
            } while (cursor.moveToNext());
        }
        cursor.close();

        Debug.d(TAG, "size = " + movements.size());

        return movements;
    }

    /**
     * Returns a note's rows in insertion order. With isClose, only rows that insert linked to a
     * cash fund entry are returned; the NoteTicket insert uses this to know which amounts to
     * reverse.
     */
    public PaymentArrayList get(long idNote, boolean isClose) {
        String selection = isClose ? COLUMN_ID_NOTE + " = ? AND " + COLUMN_ID_CASH_FUND + " IS NOT NULL" : COLUMN_ID_NOTE + " = ?";
        Cursor cursor = database.query(
                TABLE,
                COLUMNS,
                selection,
                new String[]{String.valueOf(idNote)},
                null,
                null,
                COLUMN_ID + " ASC"
        );
        PaymentArrayList list = new PaymentArrayList();
        if (cursor.moveToFirst()) {
            do {
                list.add(generate(cursor));

            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Writes one movement row and returns its row id, or the negative value from
     * SQLiteDatabase.insert on failure. With isCloseCashFund, the movement is first booked in the
     * cash fund, and the returned entry id links the row to that entry.
     */
    public long insert(Context context, long idNote, Movement movement, boolean isCloseCashFund) {
        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "payment = " + movement.getQuantity() + " " + movement.getPaymentMean().getName());
        Debug.d(TAG, "getSum = " + movement.getSum());
        ContentValues values = new ContentValues();
        // ID_ORDER and ID_NOTE stay NULL unless positive; getOrderPayments and getCreditPayments
        // select on ID_NOTE IS NULL and on ID_ORDER, so this decides which daily total a row falls
        // into.
        if(movement.getIdOrder() > 0) {
            values.put(COLUMN_ID_ORDER, movement.getIdOrder());
        }
        if(idNote > 0) {
            values.put(COLUMN_ID_NOTE, idNote);
        }
        values.put(COLUMN_N_DOCUMENT, movement.getDocument());
        values.put(COLUMN_TYPE, movement.getType());
        values.put(COLUMN_TYPE_TEXT, movement.getTypeText());
        values.put(COLUMN_ID_PAYMENT_MEAN, movement.getPaymentMean().getId());
        values.put(COLUMN_NAME, movement.getPaymentMean().getName());
        // AMOUNT_EURO and AMOUNT both receive getAmount; the currency id and symbol come from the
        // merchant account at write time, not from the movement.
        values.put(COLUMN_AMOUNT_EURO, movement.getAmount());
        values.put(COLUMN_QUANTITY, movement.getQuantity());
        values.put(COLUMN_ID_CLIENT, movement.getClient());
        values.put(COLUMN_ID_CURRENCY, MerchantAccount.Companion.getInstance().getCurrency().getId());
        values.put(COLUMN_RATE_CURRENCY, movement.getPaymentMean().getConversion());
        values.put(COLUMN_N_CURRENCY, MerchantAccount.Companion.getInstance().getCurrency().getSymbol());
        values.put(COLUMN_AMOUNT, movement.getAmount());
        // Action 2 is labelled as a cash movement and any other action as a collection; the same
        // test chooses the cash fund label below and whether a tracing event is written.
        values.put(COLUMN_TYPE_OPERATION, movement.getAction() == 2 ? "Mouvement de caisse" : "Encaissement");
        values.put(COLUMN_ID_LOG, movement.getLog());
        values.put(COLUMN_DATE, movement.getDate());
        values.put(COLUMN_SERVICE_DATE, movement.getServiceDate());
        values.put(COLUMN_PROFIT_CENTER, "");
        values.put(COLUMN_CODE_DEVICE, movement.getCodeDevice());
        values.put(COLUMN_ID_VENDOR, movement.getLog());
        values.put(COLUMN_CODE_OPERATION, movement.getAction());
        values.put(COLUMN_COMMENT, movement.getComment());
        // New rows start unsynchronized, so get(int) keeps returning them until setSync flags
        // them.
        values.put(COLUMN_SYNCHRONIZED, 0);
        values.put(COLUMN_ID_BANK, movement.getBank());
        values.put(COLUMN_TIPS, movement.getTips());
        if(movement.getnPayer() > 0) {
            values.put(COLUMN_N_PAYER, movement.getnPayer());
        }
        // -99 means no cash fund entry; ID_CASH_FUND is written only for a positive id, so rows
        // outside a closing keep it NULL and get(long, true) skips them.
        long idCashFundRegister = -99;
        if(isCloseCashFund) {
            // For means -9, -10 and -46 the comment may be null. With "solvovex" the amount is
            // booked under -55.
            if((movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASH ||
                    movement.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY ||
                    movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK ) &&
                    "solvovex".equals(movement.getComment())) {
                // Recycler case: the sum is booked under CONSTANT_CASH_RECYCLER, with a label
                // built from getCashRecycler.
                idCashFundRegister = MyApplication.getInstance().getDatabase().cashFundHelper.update(
                        context,
                        MovementConstant.CONSTANT_CASH_RECYCLER,
                        (movement.getAction() == 2 ?  "Mouvement de caisse" : "Encaissement") + " " + MovementConstant.getCashRecycler(context),
                        movement.getSum()
                );
            }
            else {
                // Every other movement, including cash without the solvovex comment, is booked
                // under its own mean id, with its name in the label.
                idCashFundRegister = MyApplication.getInstance().getDatabase().cashFundHelper.update(
                        context,
                        movement.getPaymentMean().getId(),
                        (movement.getAction() == 2 ?  "Mouvement de caisse" : "Encaissement") + " " + movement.getPaymentMean().getName(),
                        movement.getSum()
                );
            }
        }
        if(idCashFundRegister > 0) {
            values.put(COLUMN_ID_CASH_FUND, idCashFundRegister);
        }
        long index = database.insert(
                TABLE,
                null,
                values
        );
        // A failed insert returns its negative value at once, and no tracing event is written.
        if(index < 0)
            return index;

        // Only action 2 is traced. data_4 is read after the cash fund update above, so it holds
        // the fund value after this movement; String.valueOf turns a null comment into the text
        // null.
        if(movement.getAction() == 2) {
            HashMap<String, String> data = new HashMap<>();
            data.put("data_1", String.valueOf(movement.getSum()));
            data.put("data_2", String.valueOf(movement.getPaymentMean().getName()));
            data.put("data_3", String.valueOf(movement.getComment()));
            data.put("data_4", String.valueOf(MyApplication.getInstance().getDatabase().cashFundHelper.get(movement.getPaymentMean().getId())));

            MyApplication.getInstance().getTracing().addCustomOperation(
                    context,
                    CustomEvents.CASH_OVERFLOW_MOVEMENT,
                    TracingDatabaseManager.getJsonLine(
                            context,
                            CustomEvents.CASH_OVERFLOW_MOVEMENT,
                            data
                    ).toString()
            );
        }
        return index;
    }

    /**
     * Replaces every payment of a note and returns true when all steps succeed. The rows linked to
     * the cash fund must be read before the delete, because afterwards they are gone. Their
     * amounts are then reversed, and the note's current payments are inserted; they are booked
     * into the cash fund only when the note level is at least CLOSED.
     */
    public boolean insert(Context context, long idNote, NoteTicket note) {

        PaymentArrayList paymentsToDelete = get(idNote, true);
        // Delete old payments
        long index = database.delete(
                TABLE,
                COLUMN_ID_NOTE + " = ?",
                new String[] {String.valueOf(idNote)}
        );
        if(index < 0) {
            return false;
        }
        // update cash fund
        for(Movement movement : paymentsToDelete) {
            // The amount is negated before getSum is read, so the value sent to the cash fund
            // comes from the reversed amount; update's return value is not used here.
            movement.setAmount(-movement.getAmount());
            // Same recycler test as in insert; recycler rows are reversed under -55, the id the
            // comment in insert names.
            boolean isCashRecycler = (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASH ||
                    movement.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY ||
                    movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK ) &&
                    "solvovex".equals(movement.getComment());
            MyApplication.getInstance().getDatabase().cashFundHelper.update(
                    context,
                    isCashRecycler ? -55L : movement.getPaymentMean().getId(),
                    "Supp_Encaissement " + movement.getPaymentMean().getName(),
                    movement.getSum()
            );
        }

        for(Movement movement : note.getPayments()) {
            // Each payment gets the note's identification as its document number before it is
            // written.
            movement.setDocument(note.getIdentification());
            index = insert(context, idNote, movement, note.level >= NoteTicket.CLOSED);
            // Returns false at the first failed insert; the delete, the reversals and earlier
            // inserts stay as they are.
            if(index < 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Posts the operation-code-2 movements fetched through paymentHelper to /movements one at a
     * time, and flags each one the API accepts.
     */
    public void sync(MyHttpConnection connection) {
        Debug.d(TAG, "sync() is called");
        ArrayList<Movement> movements = MyApplication.getInstance().getDatabase().paymentHelper.get(2);
        for(Movement movement : movements) {
            JSONObject result = connection.apiFulleApps(dbManager.myContext, "POST", "/movements", movement.toMovementJson());
            // A missing response ends the whole pass; the remaining rows keep SYNCHRONIZED 0 and
            // are sent again on the next call.
            if(result == null) {
                return;
            }
            try {
                Debug.d(TAG, result.toString());
                // A positive code counts as accepted, and the id returned in request.id is
                // flagged; any other code ends the pass, leaving later movements for the next
                // call.
                if(result.getInt("code") > 0) {
                    MyApplication.getInstance().getDatabase().paymentHelper.setSync(result.getJSONObject("request").getLong("id"));
                }
                else {
                    return;
                }
            } catch (JSONException e) {
                // A malformed response is logged and the loop moves on to the next movement
                // without flagging this one.
                Debug.e(TAG, "JSONException " + e.getMessage());
            } catch (NullPointerException e) {
                Debug.e(TAG, "NullPointerException " + e.getMessage());
            }
        }
    }
}
