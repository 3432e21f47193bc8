package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.evvador.dialogs.CashFundHistoryDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;

import java.util.ArrayList;

/**
 * The cash fund of each payment mean (what the drawer should hold): every change is a row with
 * the amount added and the balance after it, so the last row of a mean is its fund.
 */
public class CashFundHelper {

    private static final String TABLE = "cash_fund";
    private static final String COLUMN_ID_PAYMENT_MEAN = "ID_PAYMENT_MEAN";
    private static final String[] COLUMNS = {"_id", "VALUE", "ADD_VALUE", "COMMENT", "DATE"};
    /**
     * Cash, the mean ServiceDialog and the no-argument get() read.
     */
    private static final long CASH = -9L;

    private final SQLiteDatabase myDataBase;

    CashFundHelper(Context context, _MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * The "cash flow" setting: whether the till keeps a cash fund.
     */
    public static boolean isEnable(Context context) {
        return LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.CASHFLOW, false);
    }

    /**
     * Whether the cash check at service close moves the whole fund of this mean out to the bank.
     */
    public static void setAutomaticOutput(Context context, long idPaymentMean, boolean automatic) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("automatic_output_" + idPaymentMean, automatic).apply();
    }

    public boolean getAutomaticOutput(Context context, long idPaymentMean) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("automatic_output_" + idPaymentMean, false);
    }

    /**
     * The changes of one mean's fund, newest first or oldest first; lastOnly keeps the newest.
     */
    public ArrayList<CashFundHistoryDialog.CashFundHistory> getAll(long idPaymentMean, boolean newestFirst, boolean lastOnly) {
        ArrayList<CashFundHistoryDialog.CashFundHistory> list = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, COLUMN_ID_PAYMENT_MEAN + " = ?", new String[]{String.valueOf(idPaymentMean)},
                null, null, "_id " + (newestFirst ? "DESC" : "ASC"), lastOnly ? "1" : null);
        while (cursor.moveToNext()) {
            list.add(new CashFundHistoryDialog.CashFundHistory(cursor.getLong(0), cursor.getFloat(1), cursor.getFloat(2),
                    cursor.getString(3), cursor.getString(4), cursor.getString(3)));
        }
        cursor.close();
        return list;
    }

    /**
     * The fund of a payment mean, 0 before its first change.
     */
    public float get(long idPaymentMean) {
        ArrayList<CashFundHistoryDialog.CashFundHistory> last = getAll(idPaymentMean, true, true);
        return last.isEmpty() ? 0f : last.get(0).newValue;
    }

    public float get() {
        return get(CASH);
    }

    /**
     * What must be added to the fund to reach amount.
     */
    public float diff(Context context, long idPaymentMean, float amount) {
        return Tools.round(amount - get(idPaymentMean), 2);
    }

    /**
     * Adds value to the fund of a mean and returns the id of the change, or -1.
     */
    public long update(Context context, long idPaymentMean, String comment, float value) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_ID_PAYMENT_MEAN, idPaymentMean);
        values.put("COMMENT", comment);
        values.put("ADD_VALUE", value);
        values.put("VALUE", Tools.round(get(idPaymentMean) + value, 2));
        values.put("DATE", Tools.now());
        return myDataBase.insert(TABLE, null, values);
    }
}
