/*
 * Keeps the payment means in the SQLite table "payment_means", refreshed from a JSON array and
 * read back as PaymentMean objects. ARCHIVE holds the sync state. insert first sets it to 2 on
 * every row, then writes each received entry with the archive value that entry carries. get keeps
 * only ARCHIVE below 2, so it drops entries the latest array left out. FAVORITE is local: insert
 * keeps the value a row already had, and only setFavoritePaymentMean changes it.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.payment.PaymentMeanTypeConstant;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentMeanHelper {

    public static final String PAYMENT_MEANS = "payment_means";
    public static final String TAG = "PaymentMeanHelper";

    public static final String COLUMN_ID = "ID";
    public static final String COLUMN_NAME = "N_PAYMENT_MEAN";
    private static final String COLUMN_FAVORITE = "FAVORITE";
    private static final String COLUMN_ARCHIVE = "ARCHIVE";
    private static final String COLUMN_TRIGGER_CASH_DRAWER = "MONEY";
    private static final String COLUMN_VALUES = "VALUES_LIST";
    private static final String COLUMN_CONVERSION = "CONVERSION";

    private static final String[] COLUMNS = {
            COLUMN_ID,
            COLUMN_NAME,
            COLUMN_FAVORITE,
            COLUMN_ARCHIVE,
            COLUMN_TRIGGER_CASH_DRAWER,
            COLUMN_VALUES,
            COLUMN_CONVERSION
    };

    private final SQLiteDatabase myDataBase;

    public PaymentMeanHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;

        initialize();
    }

    /**
     * CONVERSION is added by a separate ALTER TABLE in its own try, so it still runs when CREATE
     * fails because the table already exists. When the column already exists, that error is only
     * logged.
     */
    private void initialize() {
        try {
            myDataBase.execSQL(" CREATE TABLE " + PAYMENT_MEANS +
                    " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_TRIGGER_CASH_DRAWER + " NUMERIC, " +
                    COLUMN_ARCHIVE + " INTEGER, " +
                    COLUMN_FAVORITE + " INTEGER, " +
                    COLUMN_ID + " INTEGER, " +
                    COLUMN_NAME + " TEXT, " +
                    COLUMN_VALUES + " TEXT" +
                    ") ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL(" ALTER TABLE " + PAYMENT_MEANS +
                    " ADD COLUMN " + COLUMN_CONVERSION + " REAL ");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    public ArrayList<PaymentMean> get(boolean onlyFavorite) {
        ArrayList<PaymentMean> tmpList = new ArrayList<>();

        String selection;
        ArrayList<String> selectionArguments = new ArrayList<>();
        // With onlyFavorite set, the two conditions are joined into "ARCHIVE < 2 AND FAVORITE =
        // 1"; otherwise only the archive condition applies. Rows with ARCHIVE 0 or 1 both come
        // back, sorted by name.
        selectionArguments.add(COLUMN_ARCHIVE + " < 2");
        if (onlyFavorite)
            selectionArguments.add(COLUMN_FAVORITE + " = " + 1);

        selection = Tools.implode(" AND ", selectionArguments);

        Cursor c = myDataBase.query(PAYMENT_MEANS, COLUMNS, selection, null, null, null, COLUMN_NAME);

        if (c.moveToFirst()) {
            do {
                tmpList.add(generate(c));
            } while (c.moveToNext());
        }

        c.close();
        return tmpList;
    }

    private PaymentMean get(long id) {
        PaymentMean paymentMean = null;

        Cursor c = myDataBase.query(
                PAYMENT_MEANS,
                COLUMNS,
                COLUMN_ID + " = " + id, null, null, null, null);

        // The loop goes through every matching row and keeps the last one; null means no row has
        // this ID.
        if (c.moveToFirst()) {
            do {
                paymentMean = generate(c);
            } while (c.moveToNext());
        }
        c.close();
        return paymentMean;
    }

    /**
     * The cursor must come from a query with COLUMNS in their given order. VALUES_LIST text is
     * parsed into floats by Tools.explodeFloat, the archive flag passed on is true only for a
     * stored 1, and every object gets TYPE_CUSTOM.
     */
    private PaymentMean generate(Cursor c) {
        /*
         * COLUMN_ID = 0;
         * COLUMN_NAME = 1;
         * COLUMN_FAVORITE = 2;
         * COLUMN_ARCHIVE = 3;
         * COLUMN_TRIGGER_CASH_DRAWER = 4;
         * COLUMN_VALUES = 5;
         * COLUMN_CONVERSION = 6;
         */
        return new PaymentMean(
                c.getInt(0),
                c.getString(1),
                c.getInt(2) == 1,
                c.getInt(3) == 1,
                c.getInt(4) == 1,
                c.getFloat(6),
                Tools.explodeFloat(c.getString(5)),
                PaymentMeanTypeConstant.TYPE_CUSTOM);
    }

    /**
     * Returns true when at least one row with this ID was changed, and false when no row has it.
     */
    public boolean setFavoritePaymentMean(long id, boolean isFavorite) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_FAVORITE, isFavorite ? 1 : 0);
        String[] whereArgs = {String.valueOf(id )};
        return myDataBase.update(PAYMENT_MEANS, values, "ID = ?", whereArgs) > 0;
    }

    public boolean insert(final JSONArray answer) throws JSONException {
        Debug.d(TAG, "insert = " + answer.toString());
        ContentValues valuesArchived = new ContentValues();
        valuesArchived.put(COLUMN_ARCHIVE, 2);
        // Must run before the loop: each received entry overwrites ARCHIVE with its own value,
        // while rows absent from the array stay at 2.
        myDataBase.update(PAYMENT_MEANS, valuesArchived, null, null);

        for (int index = 0; index < answer.length(); index++) {
            JSONObject jsonObject = new JSONObject(answer.get(index).toString());
            PaymentMean paymentMean = new PaymentMean(jsonObject);

            // Read before the row is overwritten, so a favorite flag set on this device survives
            // the refresh; a new ID starts as not favorite.
            PaymentMean tmp_paymentMean = get(paymentMean.getId());

            ContentValues values = new ContentValues();
            values.put(COLUMN_ID, paymentMean.getId());
            values.put(COLUMN_NAME, paymentMean.getName());
            values.put(COLUMN_ARCHIVE, paymentMean.getArchived());
            values.put(COLUMN_CONVERSION, paymentMean.getConversion());
            values.put(COLUMN_TRIGGER_CASH_DRAWER, paymentMean.canTriggerCashDrawer() ? 1 : 0);
            values.put(COLUMN_VALUES, Tools.implodeFloat(";", paymentMean.getValues()));

            if (tmp_paymentMean != null)
                values.put(COLUMN_FAVORITE, tmp_paymentMean.isFavorite() ? 1 : 0);
            else
                values.put(COLUMN_FAVORITE, 0);


            // Updates rows with this ID and inserts only when none matched. A failed insert
            // returns false straight away, so later entries of the array keep ARCHIVE 2 and stay
            // hidden from get.
            if (myDataBase.update(PAYMENT_MEANS, values, COLUMN_ID + " = ?",
                    new String[]{String.valueOf(paymentMean.getId())}) == 0) {
                if (myDataBase.insert(PAYMENT_MEANS, null, values) == -1)
                    return false;
            }
        }
        return true;
    }
}
