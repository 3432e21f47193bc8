/*
 * Keeps the fiscal totals: the perpetual grand total in grand_totals, and the signed daily,
 * monthly and yearly periods in total_periods. updateGrandTotal adds each ticket to the newest
 * grand-total row, and resetGrandTotal opens a new row for a new SIREN. The insertDaily,
 * insertMonthly and insertYearly methods set the period's date and pass it to the private insert.
 * That insert copies the current grand totals into the period, links it to the last signature of
 * the same CODE_EVENT, signs it and stores it. The reads rebuild TotalPeriod objects through
 * generate, and setSync and updateWithArchive update rows already stored.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.datas.TotalPeriod;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.datas.taxes.Tax;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.nf_525.NF525_Constants;
import com.nf_525.encryption.RSASignatureGenerator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * The signed totals of the fiscal law: daily (at the end of day), monthly and yearly (at the first
 * service of a new month or exercise). Each kind of period is a chain: a period is signed over
 * its totals, the perpetual grand total and the signature of the period before it. The grand
 * total grows with every ticket and starts again from zero for a new SIREN.
 */
public class TotalPeriodHelper {

    public static final String TAG = "TotalPeriodHelper";
    private static final String TABLE = "total_periods";
    private static final String TABLE_GRAND_TOTALS = "grand_totals";
    /**
     * generate reads by index in this order, so an added or moved column changes every cursor.getX
     * index there.
     */
    private static final String[] COLUMNS = {"_id", "CODE_EVENT", "DATE", "PERIOD", "COUNT", "TOTAL", "TOTAL_HT",
            "TOTAL_ABSOLUTE", "TAXES", "DATE_PERIOD", "SIGNATURE", "LAST_SIGNATURE", "FIRST_SIGNATURE", "ID_ARCHIVE",
            "CUMUL_TOTAL", "CUMUL_TOTAL_PERPETUAL"};

    private final Context myContext;
    private final SQLiteDatabase myDataBase;

    TotalPeriodHelper(_MainDatabaseHelper helper) {
        myContext = helper.myContext;
        myDataBase = helper.myDataBase;
    }

    /**
     * The perpetual grand total and its absolute value (each ticket counted positive), as text.
     */
    public String[] getTotals() {
        // Without any grand-total row, both totals are "0.0", which insert parses back to 0.
        String[] totals = {"0.0", "0.0"};
        Cursor cursor = myDataBase.query(TABLE_GRAND_TOTALS, new String[]{"TOTAL", "TOTAL_ABSOLUTE"}, null, null, null, null, "_id DESC", "1");
        if (cursor.moveToFirst()) {
            totals = new String[]{String.valueOf(cursor.getDouble(0)), String.valueOf(cursor.getDouble(1))};
        }
        cursor.close();
        return totals;
    }

    /**
     * Adds a closed ticket's total to the grand total of the current SIREN.
     */
    public boolean updateGrandTotal(float totalTTC) {
        // Only checks whether any row exists. The first ticket ever creates a row carrying only
        // DATE, with no SIREN.
        Cursor cursor = myDataBase.query(TABLE_GRAND_TOTALS, new String[]{"_id"}, null, null, null, null, "_id DESC", "1");
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if (!exists) {
            ContentValues values = new ContentValues();
            values.put("DATE", Tools.now());
            if (myDataBase.insert(TABLE_GRAND_TOTALS, null, values) < 0) {
                return false;
            }
        }
        // Changes only the row with the highest _id. After resetGrandTotal inserts a row, later
        // tickets go to that one and earlier rows stay frozen. TOTAL gets the signed amount and
        // TOTAL_ABSOLUTE its absolute value: a ticket of -12.5 adds -12.5 and 12.5.
        myDataBase.execSQL("UPDATE " + TABLE_GRAND_TOTALS + " SET TOTAL = ROUND(TOTAL + ?, 2), TOTAL_ABSOLUTE = ROUND(TOTAL_ABSOLUTE + ?, 2)"
                + " WHERE _id = (SELECT MAX(_id) FROM " + TABLE_GRAND_TOTALS + ")", new Object[]{totalTTC, Math.abs(totalTTC)});
        return true;
    }

    /**
     * A new SIREN (a new taxpayer) starts a new grand total at zero; the old one is kept.
     */
    public void resetGrandTotal(String oldSiren, String newSiren) {
        // Rows are never deleted here, so the grand totals of every earlier SIREN stay in the
        // table.
        Debug.d(TAG, "resetGrandTotal " + oldSiren + " -> " + newSiren);
        ContentValues values = new ContentValues();
        values.put("SIREN", newSiren);
        values.put("DATE", Tools.now());
        myDataBase.insert(TABLE_GRAND_TOTALS, null, values);
    }

    public long insertDaily(TotalPeriod totalPeriod) {
        return insert(totalPeriod);
    }

    /**
     * The period is "M-yyyy-MM"; its date is the first day of that month.
     */
    public long insertMonthly(TotalPeriod totalPeriod) {
        // substring(2) drops the "M-" prefix: "M-yyyy-MM" becomes "yyyy-MM", and "-01" is added to
        // make "yyyy-MM-01".
        totalPeriod.setDatePeriod(totalPeriod.getPeriod().substring(2) + "-01");
        return insert(totalPeriod);
    }

    /**
     * The period is "Y-&lt;first day&gt;_&lt;closing day&gt;"; its date is the first day.
     */
    public long insertYearly(TotalPeriod totalPeriod) {
        // Takes the text between "Y-" and "_". The period must contain '_', or indexOf gives -1
        // and substring throws.
        totalPeriod.setDatePeriod(totalPeriod.getPeriod().substring(2, totalPeriod.getPeriod().indexOf('_')));
        return insert(totalPeriod);
    }

    /**
     * Signs the period after the last one of its kind and stores it; returns its id, or -1.
     */
    private long insert(TotalPeriod totalPeriod) {
        // The grand totals are copied into the period before signing, so the signature covers
        // them.
        String[] totals = getTotals();
        totalPeriod.setCumulTotal(Double.parseDouble(totals[0]));
        totalPeriod.setCumulTotalPerpetual(Double.parseDouble(totals[1]));

        String lastSignature = "";
        // Only rows with the same CODE_EVENT are read, so daily, monthly and yearly periods each
        // form their own chain of signatures.
        Cursor cursor = myDataBase.query(TABLE, new String[]{"SIGNATURE"}, "CODE_EVENT = ?", new String[]{String.valueOf(totalPeriod.getCodeEvent())},
                null, null, "_id DESC", "1");
        if (cursor.moveToFirst() && !cursor.isNull(0)) {
            lastSignature = cursor.getString(0);
        }
        cursor.close();
        totalPeriod.setLastSignature(lastSignature);
        // The first period of a kind, with no earlier signature, gets the "NO" marker and an empty
        // LAST_SIGNATURE. Every later one gets "YES".
        totalPeriod.setFirstSignature(lastSignature.isEmpty() ? NF525_Constants.Companion.getREPORT_SIGNATURE_NO() : NF525_Constants.Companion.getREPORT_SIGNATURE_YES());
        // The signer gets the period with its totals, grand totals, last signature and
        // first-signature marker already set, so these setters must run first.
        totalPeriod.setSignature(RSASignatureGenerator.total_period(myContext, totalPeriod));

        // If a put fails halfway, the taxes written so far are kept and the period is still stored
        // with them.
        JSONArray taxes = new JSONArray();
        try {
            for (NoteTaxe taxe : totalPeriod.getTaxes()) {
                taxes.put(new JSONObject()
                        .put("id", taxe.getTvaRate().getId())
                        .put("name", taxe.getTvaRate().getName())
                        .put("rate", taxe.getTvaRate().getPercent())
                        .put("total_ht", taxe.getTotalHT())
                        .put("total_tva", taxe.getTotalTVA())
                        .put("total_ttc", taxe.getTotalTTC())
                        .put("total_discount", taxe.getTotalDiscount()));
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        // Every field stored here was fixed before signing, so the stored row matches what was
        // signed. SYNCHRONIZED and ID_ARCHIVE are left to the column defaults and to setSync and
        // updateWithArchive.
        ContentValues values = new ContentValues();
        values.put("CODE_EVENT", totalPeriod.getCodeEvent());
        values.put("PERIOD", totalPeriod.getPeriod());
        values.put("DATE", totalPeriod.getDate());
        values.put("DATE_PERIOD", totalPeriod.getDatePeriod());
        values.put("COUNT", totalPeriod.getCount());
        values.put("TOTAL", totalPeriod.getTotalTTC());
        values.put("TOTAL_HT", totalPeriod.getTotalHT());
        values.put("TOTAL_ABSOLUTE", totalPeriod.getTotalAbsolute());
        values.put("CUMUL_TOTAL", totalPeriod.getCumulTotal());
        values.put("CUMUL_TOTAL_PERPETUAL", totalPeriod.getCumulTotalPerpetual());
        values.put("TAXES", taxes.toString());
        values.put("SIGNATURE", totalPeriod.getSignature());
        values.put("LAST_SIGNATURE", totalPeriod.getLastSignature());
        values.put("FIRST_SIGNATURE", totalPeriod.getFirstSignature());
        return myDataBase.insert(TABLE, null, values);
    }

    /**
     * The date is parsed with TotalPeriod.dateFormat. If DATE is NULL or does not parse, the error
     * is logged and the calendar keeps the current time.
     */
    private TotalPeriod generate(Cursor cursor) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        try {
            calendar.setTime(TotalPeriod.dateFormat.parse(cursor.getString(2)));
        } catch (ParseException | NullPointerException e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        ArrayList<NoteTaxe> taxes = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(cursor.getString(8));
            for (int i = 0; i < array.length(); i++) {
                JSONObject taxe = array.getJSONObject(i);
                // Each tax is numbered from 1 in its array order and tagged with the row's PERIOD.
                taxes.add(new NoteTaxe(-99, i + 1, cursor.getString(3), "",
                        new Tax(taxe.getLong("id"), taxe.getString("name"), (float) taxe.getDouble("rate")),
                        (float) taxe.getDouble("total_ht"), (float) taxe.getDouble("total_tva"),
                        (float) taxe.getDouble("total_ttc"), (float) taxe.getDouble("total_discount")));
            }
        } catch (JSONException | NullPointerException e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        // A taxes JSON that is NULL or broken leaves the taxes read so far, possibly none, and the
        // period is still returned.
        TotalPeriod totalPeriod = new TotalPeriod(cursor.getLong(0), cursor.getInt(1), calendar, cursor.getString(3), cursor.getInt(4),
                cursor.getFloat(5), cursor.getFloat(6), cursor.getFloat(7), taxes);
        totalPeriod.setDatePeriod(cursor.getString(9));
        totalPeriod.setSignature(cursor.getString(10));
        totalPeriod.setLastSignature(cursor.getString(11));
        totalPeriod.setFirstSignature(cursor.getString(12));
        totalPeriod.setIdArchive(cursor.getLong(13));
        totalPeriod.setCumulTotal(cursor.getDouble(14));
        totalPeriod.setCumulTotalPerpetual(cursor.getDouble(15));
        return totalPeriod;
    }

    private ArrayList<TotalPeriod> get(String selection, String[] args) {
        ArrayList<TotalPeriod> list = new ArrayList<>();
        Cursor cursor = myDataBase.query(TABLE, COLUMNS, selection, args, null, null, "_id");
        while (cursor.moveToNext()) {
            list.add(generate(cursor));
        }
        cursor.close();
        return list;
    }

    /**
     * The daily period of a service date, or null when that day was not closed.
     */
    public TotalPeriod get(String date) {
        // DATE_PERIOD must be set for daily periods for this match to work. insertDaily stores
        // whatever the caller set.
        ArrayList<TotalPeriod> list = get("CODE_EVENT = " + TotalPeriod.TYPE_DAILY + " AND DATE_PERIOD = ?", new String[]{date});
        // If a day was stored more than once, the last one stored is returned, since get sorts by
        // _id.
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    /**
     * With a month ("yyyy-MM"): its daily periods; with an exercise (first day, closing day): its
     * monthly periods. all = false keeps only the periods not sent yet.
     */
    public ArrayList<TotalPeriod> get(boolean all, String month, String[] exercice) {
        ArrayList<String> where = new ArrayList<>();
        ArrayList<String> args = new ArrayList<>();
        // Each condition is added to a list, and the list is joined with " AND ". With all = true
        // and neither month nor exercise, the selection is null and every row of every kind is
        // returned.
        if (!all) {
            where.add("SYNCHRONIZED = 0");
        }
        if (month != null) {
            where.add("CODE_EVENT = " + TotalPeriod.TYPE_DAILY + " AND DATE_PERIOD LIKE ?");
            // With month "yyyy-MM", the pattern "yyyy-MM-%" matches every daily DATE_PERIOD of
            // that month.
            args.add(month + "-%");
        }
        if (exercice != null) {
            where.add("CODE_EVENT = " + TotalPeriod.TYPE_MONTHLY + " AND DATE_PERIOD >= ? AND DATE_PERIOD < ?");
            args.add(exercice[0]);
            args.add(exercice[1]);
        }
        // The arguments were added in the same order as their "?" placeholders, which this relies
        // on.
        return get(where.isEmpty() ? null : Tools.implode(" AND ", where), args.toArray(new String[0]));
    }

    /**
     * Marks one period as sent, so get(false, ...) no longer returns it.
     */
    public void setSync(long id) {
        ContentValues values = new ContentValues();
        values.put("SYNCHRONIZED", 1);
        myDataBase.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Links a stored period to an archive id. The signature is not recomputed, because ID_ARCHIVE
     * is not part of what insert signs.
     */
    public void updateWithArchive(long idTotalPeriod, long idArchive) {
        ContentValues values = new ContentValues();
        values.put("ID_ARCHIVE", idArchive);
        myDataBase.update(TABLE, values, "_id = ?", new String[]{String.valueOf(idTotalPeriod)});
    }
}
