package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.payment.AdvancePayment;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;

import java.util.ArrayList;

/**
 * Advance payments taken at this till: one row per payment, pointing at its nf_payments row.
 */
public class AdvancePaymentHelper {

    private static final String TABLE = "advance_payments";

    private final SQLiteDatabase myDataBase;

    AdvancePaymentHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * The payments must already be stored (CashFlowHelper.insert), so that each carries its id.
     */
    public void insert(Context context, AdvancePayment advancePayment) {
        for (Movement movement : advancePayment.getPayments()) {
            ContentValues values = new ContentValues();
            values.put("ID_ADVANCE_PAYMENT", advancePayment.getId());
            values.put("UUID", advancePayment.getUuid());
            values.put("ID_CLIENT", advancePayment.getIdClient());
            values.put("AMOUNT", advancePayment.getAmount());
            values.put("DATE", advancePayment.getDate());
            values.put("ID_PAYMENT", movement.getId());
            myDataBase.insert(TABLE, null, values);
        }
    }

    /**
     * The advance payments of one service date, one line per payment mean with its total.
     */
    public ArrayList<Movement> get(String date) {
        ArrayList<Movement> movements = new ArrayList<>();
        Cursor cursor = myDataBase.rawQuery(" SELECT p.ID_PAYMENT_MEAN, p.NAME, p.DATE, SUM(p.QUANTITY * p.AMOUNT), p.SERVICE_DATE "
                + " FROM nf_payments p, " + TABLE + " a WHERE a.ID_PAYMENT = p._id AND DATE(p.SERVICE_DATE) = ? "
                + " GROUP BY p.ID_PAYMENT_MEAN ", new String[]{date});
        while (cursor.moveToNext()) {
            PaymentMean paymentMean = new PaymentMean(cursor.getLong(0), cursor.getString(1), false);
            movements.add(new Movement(1, 1, paymentMean, cursor.getFloat(3), cursor.getString(2), cursor.getString(4), "", -99L, null));
        }
        cursor.close();
        return movements;
    }
}
