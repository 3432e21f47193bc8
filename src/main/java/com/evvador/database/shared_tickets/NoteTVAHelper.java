/*
 * Keeps the VAT lines of closed tickets in nf_notes_tva, one row per NoteTaxe, tied to the ticket
 * through ID_NOTE. insertAll writes the lines. get and getCursor read them back through the same
 * query, in N_LINE order, as NoteTaxe objects or as flat TaxeCursor records. Both readers pick
 * values by the column positions fixed in COLUMNS, so a change there must be mirrored in both.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.datas.taxes.Tax;

import java.util.ArrayList;

/**
 * The VAT lines of each closed ticket: one per rate, with its HT, VAT, TTC and discount totals.
 */
public class NoteTVAHelper {

    private static final String TABLE = "nf_notes_tva";
    /**
     * The leading and trailing spaces let the string sit between "SELECT" and "FROM" without
     * gluing words together; index 10, R_TICKET, comes from the joined notes row.
     */
    private static final String COLUMNS = " t._id, t.N_LINE, t.CODE, t.ID_TVA, t.N_TVA, t.RATE, t.TOTAL_HT, t.TOTAL_TVA, t.TOTAL_TTC, t.TOTAL_DISCOUNT, n.R_TICKET ";

    private final SQLiteDatabase myDataBase;

    public NoteTVAHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
    }

    /**
     * A VAT line as the fiscal archive writes it.
     */
    public static class TaxeCursor {
        public long id;
        /**
         * Holds the joined note's R_TICKET, not a column of this table, and is null when no note
         * matches.
         */
        public String nDocument;
        public int nLine;
        public long idTva;
        public String nTva;
        public float rate;
        public float totalHT;
        public float totalTVA;
        public float totalTTC;
        public float totalDiscount;
    }

    /**
     * Inserts one row per line and stops at the first insert that fails, returning false; no
     * transaction is opened here, so rows written before the failure remain. An empty list writes
     * nothing and returns true.
     */
    public boolean insertAll(long idTicket, ArrayList<NoteTaxe> taxes) {
        for (NoteTaxe taxe : taxes) {
            ContentValues values = new ContentValues();
            values.put("ID_NOTE", idTicket);
            values.put("N_LINE", taxe.getLine());
            values.put("CODE", taxe.getCode());
            // The rate's id, name and percent are copied into the row itself, and get rebuilds the
            // Tax from these copies rather than from tva_rates.
            values.put("ID_TVA", taxe.getTvaRate().getId());
            values.put("N_TVA", taxe.getTvaRate().getName());
            values.put("RATE", taxe.getTvaRate().getPercent());
            values.put("TOTAL_HT", taxe.getTotalHT());
            values.put("TOTAL_TVA", taxe.getTotalTVA());
            values.put("TOTAL_TTC", taxe.getTotalTTC());
            values.put("TOTAL_DISCOUNT", taxe.getTotalDiscount());
            if (myDataBase.insert(TABLE, null, values) < 0) {
                return false;
            }
        }
        return true;
    }

    private Cursor query(long idTicket) {
        // The LEFT JOIN keeps a VAT line even when its note row is absent, with R_TICKET then
        // null.
        return myDataBase.rawQuery("SELECT" + COLUMNS + "FROM " + TABLE + " t LEFT JOIN notes n ON n._id = t.ID_NOTE WHERE t.ID_NOTE = ? ORDER BY t.N_LINE",
                new String[]{String.valueOf(idTicket)});
    }

    public ArrayList<NoteTaxe> get(long idTicket) {
        ArrayList<NoteTaxe> taxes = new ArrayList<>();
        Cursor cursor = query(idTicket);
        while (cursor.moveToNext()) {
            // Arguments follow NoteTaxe's constructor order, not the column order: R_TICKET at
            // index 10 comes before CODE at index 2.
            taxes.add(new NoteTaxe(cursor.getLong(0), cursor.getInt(1), cursor.getString(10), cursor.getString(2),
                    new Tax(cursor.getLong(3), cursor.getString(4), cursor.getFloat(5)),
                    cursor.getFloat(6), cursor.getFloat(7), cursor.getFloat(8), cursor.getFloat(9)));
        }
        cursor.close();
        return taxes;
    }

    /**
     * Returns an empty list when the ticket has no VAT lines; the cursor is closed once every row
     * is copied.
     */
    public ArrayList<TaxeCursor> getCursor(long idTicket) {
        ArrayList<TaxeCursor> taxes = new ArrayList<>();
        Cursor cursor = query(idTicket);
        while (cursor.moveToNext()) {
            TaxeCursor taxe = new TaxeCursor();
            taxe.id = cursor.getLong(0);
            taxe.nLine = cursor.getInt(1);
            taxe.idTva = cursor.getLong(3);
            taxe.nTva = cursor.getString(4);
            taxe.rate = cursor.getFloat(5);
            taxe.totalHT = cursor.getFloat(6);
            taxe.totalTVA = cursor.getFloat(7);
            taxe.totalTTC = cursor.getFloat(8);
            taxe.totalDiscount = cursor.getFloat(9);
            taxe.nDocument = cursor.getString(10);
            taxes.add(taxe);
        }
        cursor.close();
        return taxes;
    }
}
