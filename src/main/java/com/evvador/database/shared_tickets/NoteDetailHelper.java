/*
 * Stores the lines of a sales ticket in the note_details table and reads them back as a tree,
 * where top-level lines have a NULL ID_LINE and each sub-line (service, attribute, participation)
 * holds its parent row's _id. insert walks that tree depth first through insertDetails, giving
 * N_LINE consecutive numbers, writing each row's tax breakdown through noteDetailTVAHelper and,
 * when asked, passing quantities to the stock helper. get reverses this: getCursor loads raw rows,
 * which are merged with product, rubric and tax-grouping data from the sibling helpers of the
 * shared _MainDatabaseHelper, and get recurses for each row's children. The remaining queries
 * build per-rubric and per-seller totals for a service date, sum negative quantities per uuid,
 * test whether a product appears on any line, and wipe the table.
 */
package com.evvador.database.shared_tickets;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.DetailTVACursor;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.Rubric;
import com.evvador.datas.taxes.Tax;
import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * Store the definition of a ticket line
 */
public class NoteDetailHelper {

    /** Database where queries are made. */
    private final SQLiteDatabase myDataBase;
    /**
     * Log tag used for every schema and query error logged by this helper.
     */
    private static final String TAG = "NoteDetailHelper";
    /**
     * Table name, public so other helpers and raw SQL joins can refer to it.
     */
    public static final String TABLE = "note_details";

    private static final String COLUMN_ID = "_id";
    public static final String COLUMN_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_ID_LINE = "ID_LINE";
    private static final String COLUMN_ID_CATEGORY = "ID_CATEGORY";
    public static final String COLUMN_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_ID_VENDOR = "ID_VENDOR";
    private static final String COLUMN_ID_TVA_CODE = "ID_TVA_CODE";
    public static final String COLUMN_QUANTITY = "QUANTITY";
    private static final String COLUMN_HT_UNIT_PRICE = "UNIT_HT";
    private static final String COLUMN_TTC_UNIT_PRICE = "UNIT_TTC";
    private static final String COLUMN_HT_TOTAL_PRICE = "TOTAL_HT";
    private static final String COLUMN_TTC_TOTAL_PRICE = "TOTAL_TTC";
    private static final String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_FREE = "FREE";
    private static final String COLUMN_N_LINE = "N_LINE";
    private static final String COLUMN_EXCLUDED = "EXCLUDED";
    private static final String COLUMN_QUANTITY_DECIMAL = "QUANTITY_DECIMAL";
    private static final String COLUMN_BASE_PRICE = "BASE_PRICE";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_ORIGIN = "ORIGIN";
    private static final String COLUMN_COMMENT = "COMMENT";
    private static final String COLUMN_CODE_OPERATION = "CODE_OPERATION";
    private static final String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    @Deprecated
    private static final String COLUMN_PROFIT_CENTER = "PROFIT_CENTER";
    private static final String COLUMN_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_SENDED = "SENDED";
    private static final String COLUMN_DISCOUNT = "DISCOUNT";
    private static final String COLUMN_POINTS = "POINTS";
    private static final String COLUMN_USE_FIDELITY = "USE_FIDELITY_POINTS";
    private static final String COLUMN_ID_DISCOUNT = "ID_DISCOUNT";
    private static final String COLUMN_UUID = "UUID";

    /**
     * Owner that supplies the database, the Android context and the sibling helpers (tax lines,
     * products, rubrics, tax codes) that this class calls.
     */
    private final _MainDatabaseHelper activity;

    /**
     * One raw note_details row, copied column by column from the cursor, plus the row's tax
     * breakdown loaded from noteDetailTVAHelper.
     */
    public static class TicketDetailRow {
        public long id;
        public long idNote;
        public long idLine;
        public long idVendor;
        public int codeDevice;
        public long idLog;
        public long idTvaCode;
        public float basePrice;
        public long idCategory;
        public long idProduct;
        public int quantity;
        public int nLine;
        public int excluded;
        public int free;
        public float discount;
        public String date;
        public String typeOperation;
        public String codeOperation;
        public String nDocument;
        public float quantityDecimal;
        public int useFidelity;
        public String name;
        public String origin;
        public String comment;
        public String uuid;
        public int sended;
        public float points;
        /**
         * Filled by a separate query per row in getCursor, keyed by the ticket id and this row's
         * _id.
         */
        public ArrayList<DetailTVACursor> taxes;
        public long idDiscount;
        public float ttcUnit;
        public float htUnit;
        public float ttcTotal;
        public float htTotal;
    }

    /**
     * Returns every line of the ticket, at any depth, because -99 adds no ID_LINE condition.
     */
    public ArrayList<TicketDetailRow> getCursor (long globalID){
        return getCursor(globalID, -99);
    }

    /**
     *
     * @param globalID ID of ticket ;
     * @param idParentLine ID of parent line; -99 means DO NOT ADD IT IN WHERE clause,
     *                     any other value that is not positive means a NULL parent line
     */
    public ArrayList<TicketDetailRow> getCursor (long globalID, long idParentLine){
        // The order of this array fixes the indexes read below, so a new column must be appended
        // here and read at its matching position.
        String[] projection = { COLUMN_ID, COLUMN_ID_NOTE, COLUMN_ID_LINE, COLUMN_ID_CATEGORY, COLUMN_ID_PRODUCT, COLUMN_ID_LOG,
                COLUMN_ID_VENDOR, COLUMN_ID_TVA_CODE, COLUMN_QUANTITY, COLUMN_CODE_DEVICE, COLUMN_FREE,
                COLUMN_N_LINE, COLUMN_EXCLUDED, COLUMN_QUANTITY_DECIMAL,
                COLUMN_BASE_PRICE, COLUMN_NAME, COLUMN_ORIGIN, COLUMN_COMMENT, COLUMN_CODE_OPERATION,
                COLUMN_TYPE_OPERATION, COLUMN_PROFIT_CENTER, COLUMN_N_DOCUMENT, COLUMN_DATE, COLUMN_SENDED, COLUMN_DISCOUNT,
                COLUMN_UUID, COLUMN_POINTS, COLUMN_USE_FIDELITY, COLUMN_ID_DISCOUNT,
                COLUMN_HT_UNIT_PRICE, COLUMN_TTC_UNIT_PRICE, COLUMN_HT_TOTAL_PRICE, COLUMN_TTC_TOTAL_PRICE
        };
        ArrayList<TicketDetailRow> retour = new ArrayList<>();
        // The ids are numbers concatenated into the SQL text, so no selection arguments are
        // passed; for example getCursor(12, 0) gives "ID_NOTE = 12 AND ID_LINE IS NULL", the
        // top-level lines only.
        String where =  COLUMN_ID_NOTE + " = " + globalID;
        if (idParentLine > 0) {
            where += " AND " + COLUMN_ID_LINE + " = " + idParentLine;
        } else if (idParentLine != -99) { // NULL = top level
            where += " AND " + COLUMN_ID_LINE + " IS NULL ";
        }
        // No ORDER BY is given, so rows come back in whatever order SQLite returns them, not
        // necessarily by N_LINE.
        Cursor c = myDataBase.query(TABLE,  projection,
                where, null, null, null, null);
        // An empty result skips the loop and returns an empty list.
        if (c.moveToFirst()) {
            do {
                TicketDetailRow row = new TicketDetailRow();
                row.id = c.getLong(0);
                row.idNote = c.getLong(1);
                row.idLine = c.getLong(2);
                row.idCategory = c.getLong(3);
                row.idProduct = c.getLong(4);
                row.idLog = c.getLong(5);
                row.idVendor = c.getLong(6);
                row.idTvaCode = c.getLong(7);
                row.quantity = c.getInt(8);
                row.codeDevice = c.getInt(9);
                row.free = c.getInt(10);
                row.nLine = c.getInt(11);
                row.excluded = c.getInt(12);
                row.quantityDecimal = c.getFloat(13);
                row.basePrice = c.getFloat(14);
                row.name = c.getString(15);
                row.origin = c.getString(16);
                row.comment = c.getString(17);
                row.codeOperation = c.getString(18);
                row.typeOperation = c.getString(19);
                row.nDocument = c.getString(21);
                row.date = c.getString(22);
                row.sended = c.getInt(23);
                row.discount = c.getFloat(24);
                row.uuid = c.getString(25);
                // Runs one more query for each row read, so a ticket with n lines costs n+1
                // queries here.
                row.taxes = activity.noteDetailTVAHelper.getCursor(row.idNote, row.id);
                row.points = c.getFloat(26);
                row.useFidelity = c.getInt(27);
                row.idDiscount = c.getLong(28);
                row.htUnit = c.getFloat(29);
                row.ttcUnit = c.getFloat(30);
                row.htTotal = c.getFloat(31);
                row.ttcTotal = c.getFloat(32);

                retour.add(row);
            } while (c.moveToNext());
        }
        // The cursor is closed only after every row is copied, since the rows keep no reference to
        // it.
        c.close();

        return retour;
    }

    /**
     * Runs the schema setup every time a helper is built, so initialize must tolerate an existing
     * table, columns and index.
     */
    public NoteDetailHelper(final _MainDatabaseHelper activity) {
        this.activity = activity;
        this.myDataBase = activity.myDataBase;
        try {
            this.initialize();
        } catch (SQLException e) {
            Debug.e("nf_payments", "SQLException", e);
        }
    }

    /**
     * Creates the table of ticket lines, its added columns and its index.
     */
    private void initialize() throws SQLException {
        // On an existing database CREATE TABLE throws; the error is logged and setup goes on to
        // the ALTER statements.
        try {
            myDataBase.execSQL(" CREATE TABLE "+ TABLE + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "+
                    COLUMN_COMMENT+" TEXT, "+
                    COLUMN_ID_LINE + " INTEGER, " +
                    COLUMN_ID_NOTE + " INTEGER, " +
                    COLUMN_NAME + " TEXT, " +
                    COLUMN_ID_PRODUCT + " INTEGER, "+
                    COLUMN_QUANTITY + " INTEGER, "+
                    COLUMN_FREE + " INTEGER, "+
                    COLUMN_BASE_PRICE + " REAL, " +
                    COLUMN_ID_TVA_CODE+" INTEGER, "+// ID of tva applied to that line
                    COLUMN_EXCLUDED + " INTEGER, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_ID_CATEGORY + " INTEGER, " +
                    COLUMN_ID_LOG + " INTEGER, "+
                    COLUMN_ID_VENDOR + " INTEGER, " +
                    COLUMN_PROFIT_CENTER + " TEXT, "+
                    COLUMN_N_DOCUMENT+ " TEXT, "+
                    COLUMN_N_LINE+ " INTEGER, "+
                    COLUMN_CODE_DEVICE+ " INTEGER, "+
                    COLUMN_SENDED+ " INTEGER, "+
                    COLUMN_DISCOUNT+ " REAL, "+
                    COLUMN_UUID+ " TEXT, "+
                    COLUMN_TYPE_OPERATION+ " TEXT, "+
                    COLUMN_CODE_OPERATION+ " TEXT, "+
                    COLUMN_ORIGIN+ " TEXT, "+
                    COLUMN_QUANTITY_DECIMAL + " REAL"+
                    ")");
        } catch (SQLException e) {
            // Logged, not rethrown, so an existing table does not stop the column upgrades below.
            Debug.e(TAG, "SQLException", e);
        }

        // Each ALTER throws once its column exists; that throw is logged on its own, so later
        // statements in this block still run. On a table just created above, all seven succeed in order.
        try {
            // Each new column is nullable REAL, so rows written before it existed read back as
            // NULL.
            try { myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_HT_TOTAL_PRICE + " REAL"); } catch (SQLException e) { Debug.e(TAG, "SQLException", e); }
            try { myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TTC_TOTAL_PRICE + " REAL"); } catch (SQLException e) { Debug.e(TAG, "SQLException", e); }
            try { myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_HT_UNIT_PRICE + " REAL"); } catch (SQLException e) { Debug.e(TAG, "SQLException", e); }
            try { myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_TTC_UNIT_PRICE + " REAL"); } catch (SQLException e) { Debug.e(TAG, "SQLException", e); }
            // Declared DEFAULT NULL so lines inserted without ID_DISCOUNT, see insert, keep no
            // discount id.
            try { myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_ID_DISCOUNT + " INTEGER DEFAULT NULL"); } catch (SQLException e) { Debug.e(TAG, "SQLException", e); }
            try { myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_USE_FIDELITY + " INTEGER"); } catch (SQLException e) { Debug.e(TAG, "SQLException", e); }
            try { myDataBase.execSQL(" ALTER TABLE " + TABLE + " ADD COLUMN " + COLUMN_POINTS + " REAL"); } catch (SQLException e) { Debug.e(TAG, "SQLException", e); }
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        // The index on ID_NOTE serves getCursor and the report joins, which all filter or join on
        // the ticket id.
        try {
            // A second run throws because the index name already exists; that error is logged and
            // ignored.
            myDataBase.execSQL(" CREATE INDEX index_note_d ON " + TABLE + "(" +COLUMN_ID_NOTE+")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
    }

    /**
     * True as soon as at least one ticket line, at any level, refers to the product's id.
     */
    public boolean isUsed(Product p) {
        String[] projection = { COLUMN_ID};
        Cursor c = myDataBase.query(TABLE,  projection,
                COLUMN_ID_PRODUCT + " = " + p.getId(), null, null, null, null);
        // Only the row count is used; the selected _id values are never read.
        int count = c.getCount();
        c.close();
        return count > 0;
    }

    /**
     * Builds OrderDetail objects for the lines of a ticket whose parent is idParentLine, following
     * the same -99 and non-positive rules as getCursor, and recurses so each detail carries its
     * sub-lines as attributes.
     */
    public ArrayList<OrderDetail> get(long idGlobal, long idParentLine, float coefTva) {

        // Goes through the owner's noteDetailHelper rather than this instance, so the rows come
        // from whichever helper the owner currently holds.
        ArrayList<TicketDetailRow> cursor = activity.noteDetailHelper.getCursor(idGlobal, idParentLine);
        ArrayList<OrderDetail> retour = new ArrayList<>();
        float htUnit;float ttcUnit, ttcTotal, htTotal;
        Product p;
        Orderable tmpO ;
        Rubric r;

        // Each iteration resets the four amounts, so values from one line never leak into the
        // next.
        for (TicketDetailRow line : cursor) {

            //PRODUCT:
            p = activity.productHelper.get(line.idProduct, false);

            // Unit and total prices :
            // sum of the line's tax amounts
            htUnit = 0;
            // Example: tax entries with htTotal 5.00 and 3.00 give htTotal 8.00 unless the line
            // stores its own non-zero TOTAL_HT.
            htTotal = 0;
            ttcUnit = 0;
            ttcTotal = 0;
            for (DetailTVACursor tax : line.taxes) {
                htUnit += tax.htUnit;
                htTotal += tax.htTotal;
                ttcUnit += tax.ttcUnit;
                ttcTotal += tax.ttcTotal;
            }
            // Stored amounts of the line take precedence when they are set.
            if (line.ttcUnit != 0) { ttcUnit = line.ttcUnit; }
            // A stored amount of exactly 0 cannot override the tax sum, so a line totalling zero
            // shows the summed tax amounts instead.
            if (line.ttcTotal != 0) { ttcTotal = line.ttcTotal; }
            if (line.htUnit != 0) { htUnit = line.htUnit; }
            if (line.htTotal != 0) { htTotal = line.htTotal; }

            // The product may have been erased: build one from the line.
            if (p == null) {
                // The stored line name fills all three name arguments, so a deleted product still
                // shows under the name saved on the ticket.
                p = new Product(line.idProduct, line.name, line.name, line.name, -99, null, false, false, false,
                        new ArrayList<ProductBarcode>(), 0, 0, 0, "", 0, false, false);
            }
            // Rubric of the product, not of the line
            r = activity.rubricHelper.get(p.getRubric());

            // The name saved on the line replaces the product's current name, so renaming a
            // product does not change past tickets.
            p.setName(line.name);

            // When the tax code no longer exists, a grouping is rebuilt from the line's first tax
            // entry so the Orderable still gets a tax.
            TaxGrouping taxGrouping = activity.tvaCodeHelper.get(line.idTvaCode);
            if (taxGrouping == null) { //should not happen
                // Reads index 0 of line.taxes, so this path depends on the line having at least
                // one tax row.
                Tax tva = new Tax(line.taxes.get(0).idTva, line.taxes.get(0).nTva, line.taxes.get(0).rate);
                taxGrouping = new TaxGrouping (line.idTvaCode, "Undefined_Tax_Grouping", tva, tva, null, 100f, 0f, false);
            }
            // Base price is divided by coefTva and rounded to 2 decimals; for example 12.00 with
            // coefTva 1.2 gives 10.00, and coefTva 0 gives 0 instead of a division by zero.
            tmpO = new Orderable(
                    p.getId(),
                    p.getRubric(),
                    p.getName(),
                    p.getShortName(),
                    taxGrouping,
                    Tools.round(coefTva != 0 ? line.basePrice /coefTva:0,2),
                    r == null ? 0 : r.getDecimals(),
                    false,
                    line.excluded == 1,
                    p.getMinimumStock(),
                    p.getExternalID(),
                    p.getType(),
                    false, p.isBlocked());
            // These settings come from the current product record, not from the ticket line, so
            // they follow later product changes.
            tmpO.setPrestationQuantity(p.getPrestationQuantity());
            tmpO.setPrestationDisplay(p.getPrestationDisplay());
            tmpO.setPoints(p.getPoints());
            tmpO.setFidelityPoints(p.getFidelityPoints());
            tmpO.setUnitMeasure(p.getUnitMeasure());
            tmpO.setUnitMeasureValue(p.getUnitMeasureValue());

            // Quantity, discount, origin and uuid come from the stored line, so they stay as they
            // were at sale time.
            OrderDetail detail = new OrderDetail(line.id, line.codeDevice, line.idLog, line.nLine, line.date, tmpO,
                line.quantity, line.discount, line.origin, line.uuid);
            detail.setIdDiscount(line.idDiscount);
            // Recursion with this line's _id as parent collects its sub-lines; it ends when a line
            // has no children.
            detail.setAttributes(get(idGlobal, line.id, coefTva));
            detail.setComment(line.comment);
            detail.setQuantityDecimal(line.quantityDecimal);
            // Reuses the list already loaded in getCursor, so no further tax query is made here.
            detail.setTaxes(line.taxes);
            detail.setSended(line.sended);
            detail.setFree(line.free);
            // Only a stored value of exactly 1 marks fidelity points as used; any other value
            // leaves the detail's own default.
            if (line.useFidelity == 1) {
                detail.setUsedFidelityPoints(true);
            }
            detail.setBasePrice(line.basePrice);
            detail.setIdLine(line.idLine);
            // These amounts are the stored values where non-zero, otherwise the sums of the tax
            // entries computed above.
            detail.setUnitHT(htUnit);
            detail.setTotalHT(htTotal);
            detail.setUnitTTC(ttcUnit);
            detail.setTotalTTC(ttcTotal);

            retour.add(detail);
        }
        return retour;
    }

    /**
     * Store the lines of a ticket
     * @param idNote to link line to ticket header
     * @param note : the full ticket (services are FK)
     * @param updateStock whether the stock is updated
     * @return false if an insert failed
     */
    public boolean insert(long idNote, NoteTicket note, boolean updateStock) {

        // A ticket with no details writes nothing and counts as success.
        if (note.getDetails().isEmpty()) {
            // We do not have any row to add
            return true;
        }

        MyApplication app = MyApplication.getInstance();
        // Starts at 0 and is increased before use, so the first top-level line gets N_LINE 1.
        int nLine = 0;
        // Product's row
        nLine++;
        long idLigne;
        for (OrderDetail orderDetail : note.getDetails()) {
            // A fresh ContentValues per top-level line, so no parent id or child field from a
            // previous line is carried over.
            ContentValues values = new ContentValues();

            // Remove qty from stock if automatic stock management is used
            if (StockUtility.isEnabledLocal(activity.myContext) && updateStock) {
                app.getDatabase().stockModelHelper.update(orderDetail.getOrderable().getId(), orderDetail.getQuantity()*orderDetail.getQuantityDecimal());
            }
            // Store the ticket's line
            values.put(COLUMN_ID_NOTE, idNote);
            values.put(COLUMN_N_DOCUMENT, note.getIdentification());
            // Stored before the increment, so nLine already holds the next free number when the
            // children are inserted.
            values.put(COLUMN_N_LINE, nLine);
            nLine++;
            values.put(COLUMN_ID_PRODUCT, orderDetail.getOrderable().getId());
            values.put(COLUMN_ORIGIN, orderDetail.getOrigin());
            values.put(COLUMN_NAME, orderDetail.getOrderable().getName());
            values.put(COLUMN_QUANTITY, orderDetail.getQuantity());
            values.put(COLUMN_ID_TVA_CODE, orderDetail.getOrderable().getTvaCode().getId());
            values.put(COLUMN_BASE_PRICE, orderDetail.getOrderable().getBasePrice());
            values.put(COLUMN_DISCOUNT, orderDetail.getDiscount());
            // The discount id is written only when both the id and the discount are positive;
            // otherwise the column keeps its NULL default.
            if (orderDetail.getIDDiscount() > 0
                    && orderDetail.getDiscount() > 0) {
                values.put(COLUMN_ID_DISCOUNT, orderDetail.getIDDiscount());
            }
            values.put(COLUMN_QUANTITY_DECIMAL, orderDetail.getQuantityDecimal());
            values.put(COLUMN_TYPE_OPERATION, orderDetail.getCodeOperation());
            values.put(COLUMN_ID_LOG, orderDetail.getLog());
            values.put(COLUMN_DATE, orderDetail.getDate());
            values.put(COLUMN_CODE_DEVICE, orderDetail.getCodeDevice());
            values.put(COLUMN_ID_VENDOR, orderDetail.getLog());
            values.put(COLUMN_CODE_OPERATION, activity.myContext.getString(R.string.sale));
            values.put(COLUMN_FREE, orderDetail.getFree());
            values.put(COLUMN_EXCLUDED, orderDetail.getOrderable().isExcluded() ? 1 : 0);
            values.put(COLUMN_COMMENT, orderDetail.getComment());
            values.put(COLUMN_UUID, orderDetail.getUuid());
            values.put(COLUMN_SENDED, orderDetail.getSended());
            values.put(COLUMN_POINTS, orderDetail.getTotalPoints());
            // Set to 1 only when the ticket has a client and the line used fidelity points, so
            // lines without a client never record point use.
            values.put(COLUMN_USE_FIDELITY, (note.getClient() != null && orderDetail.getUsedFidelityPoints()) ? 1 : 0);
            values.put(COLUMN_HT_UNIT_PRICE, orderDetail.getUnitHT());
            values.put(COLUMN_TTC_UNIT_PRICE, orderDetail.getUnitTTC());
            values.put(COLUMN_HT_TOTAL_PRICE, orderDetail.getTotalHT());
            values.put(COLUMN_TTC_TOTAL_PRICE, orderDetail.getTotalTTC());

            // SQLiteDatabase.insert returns -1 on failure, which the next check treats as an
            // error.
            idLigne = this.myDataBase.insert(TABLE, null, values);
            if (idLigne > 0) {// Product
                // Every tax entry of the line is stored against the new row id; the first failed
                // tax insert stops the whole ticket with false.
                for (DetailTVACursor tax : orderDetail.getTaxes()) {
                    if (!app.getDatabase().noteDetailTVAHelper.insert(idNote, idLigne, note.getNLog(),
                            tax.nTva, tax.repartition, tax.rate, tax.htUnit, tax.ttcUnit, tax.htTotal, tax.ttcTotal, tax.discountTotal, tax.idTva)) {
                        return false;
                    }
                }
                // Related services
                if (!insertDetails(idNote, note, idLigne, nLine, values, orderDetail.getAttributes(), updateStock)) {
                    return false;
                }
                nLine = values.getAsInteger(COLUMN_N_LINE) + 1;
            } else {
                // Stops at the first failed row; lines after it in the ticket are not written.
                return false;
            }
        }

        return true;

    }
    /**
     * Inserts the sub-lines of idParent depth first, reusing the parent's ContentValues and
     * numbering from nLine; returns false at the first failed row or tax insert.
     */
    private boolean insertDetails(long idNote, NoteTicket note, long idParent, int nLine,
                                  ContentValues values, ArrayList<OrderDetail> serviceItems, boolean updateStock) {
        long idLigne;
        for (OrderDetail orderDetail : serviceItems) {
            // A sub-line whose orderable id is -5 and for which hasSameParticipation reports a
            // match in the same list is not stored.
            if (orderDetail.getOrderable().getId() == -5 && orderDetail.hasSameParticipation(serviceItems, orderDetail.getUuid())) {
                Debug.d(TAG, "hasSameParticipation");
                continue; // skip a duplicate participation
            }

            // Remove qty from stock if automatic stock management is used
            if (StockUtility.isEnabledLocal(activity.myContext) && updateStock) {
                MyApplication.getInstance().getDatabase().stockModelHelper.update(
                        orderDetail.getOrderable().getId(), orderDetail.getQuantity()*orderDetail.getQuantityDecimal());
            }

            // Store the sub-line, linked to its parent line
            values.put(COLUMN_ID_LINE, idParent);
            values.put(COLUMN_N_LINE, nLine);
            nLine++;
            values.put(COLUMN_ID_PRODUCT, orderDetail.getOrderable().getId());
            values.put(COLUMN_NAME, orderDetail.getOrderable().getName());
            values.put(COLUMN_QUANTITY, orderDetail.getQuantity());
            // Sub-lines always store a decimal quantity of 1, whatever the detail holds.
            values.put(COLUMN_QUANTITY_DECIMAL, 1);
            // Once set, the category stays in the shared values for later siblings and children
            // that do not set it again.
            values.put(COLUMN_ID_CATEGORY, orderDetail.getOrderable().getCategory());
            values.put(COLUMN_BASE_PRICE, orderDetail.getOrderable().getBasePrice());
            values.put(COLUMN_ID_TVA_CODE, orderDetail.getOrderable().getTvaCode().getId());
            values.put(COLUMN_COMMENT, orderDetail.getComment());
            values.put(COLUMN_HT_UNIT_PRICE, orderDetail.getUnitHT());
            values.put(COLUMN_TTC_UNIT_PRICE, orderDetail.getUnitTTC());
            values.put(COLUMN_HT_TOTAL_PRICE, orderDetail.getTotalHT());
            values.put(COLUMN_TTC_TOTAL_PRICE, orderDetail.getTotalTTC());
            values.put(COLUMN_UUID, orderDetail.getUuid());
            // Fields not set above, such as discount, comment source or operation codes, keep the
            // value last written by the parent or a previous sibling.
            idLigne = this.myDataBase.insert(TABLE, null, values);

            if (idLigne > 0) {
                for (DetailTVACursor tax : orderDetail.getTaxes()) {
                    if (!MyApplication.getInstance().getDatabase().noteDetailTVAHelper.insert(idNote, idLigne, note.getNLog(),
                            tax.nTva, tax.repartition, tax.rate, tax.htUnit, tax.ttcUnit, tax.htTotal, tax.ttcTotal, tax.discountTotal, tax.idTva))
                        return false;
                }
                // insert items attached to the services items, e.g. participation
                if (!insertDetails(idNote, note, idLigne, nLine, values, orderDetail.getAttributes(), updateStock)) {
                    return false;
                }
                // Same renumbering as in insert: continues after the last number written by the
                // nested call.
                nLine = values.getAsInteger(COLUMN_N_LINE) + 1;
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Inner, non-static class so it can read the owner's context for formatting and for the
     * default rubric label.
     */
    public class RubricTotalAndPrice {
        private RubricTotalAndPrice(String rubricName, int totalRubric, double priceHT) {
            this.name = rubricName;
            this.totalRubric = totalRubric;
            this.totalPrice = priceHT;
        }

        private String name;
        private int totalRubric;
        private double totalPrice;
        public String getTotalPrice() {
            // The sum is narrowed to float before Tools.roundDecimals formats it with the
            // context's settings.
            return Tools.roundDecimals(activity.myContext, (float) totalPrice);
        }
        /**
         * Builds a label such as "3 Drinks : " from the count and name; a null or empty name, as
         * produced for products with no rubric, uses the default rubric string instead.
         */
        public String toString() {
            String rubricName = this.name;
            if (rubricName != null && !rubricName.isEmpty()) {
                rubricName = totalRubric + " " + rubricName + " : ";
            }else{
                rubricName = totalRubric + " " + activity.myContext.getResources().getString(R.string.default_rubric_value) + " : ";
            }
            return rubricName;
        }
    }

    /**
     * One seller's line in the per-seller report, also inner so it can use the owner's context.
     */
    public class TotalPerSellers{
        private final String firstname;
        private final String lastname;
        private final double total;

        private TotalPerSellers( String firstname,String lastname,double total) {
            this.firstname = firstname;
            this.lastname = lastname;
            this.total = total;
        }
        /**
         * Formats the seller's total the same way as the rubric totals, after narrowing to float.
         */
        public String getTotal() {
            return Tools.roundDecimals(activity.myContext, (float) total);
        }
        /**
         * Label only; a seller not found by the left join gives null names, which concatenate as
         * the text "null".
         */
        public String toString() {
            return firstname+" "+lastname+" : ";
        }

    }

    /**
     * Deletes every ticket line; the tax rows kept by noteDetailTVAHelper are not touched here.
     */
    public void reset (){
        myDataBase.delete(TABLE, null, null);
    }

    /**
     * Sums only negative quantities for lines sharing this uuid, e.g. rows of -1 and -2 give -3;
     * the uuid is passed as a bound argument.
     */
    public int getExchanged(String uuid) {
        String sql = " select sum(" + COLUMN_QUANTITY + ")" +
                " from "+ TABLE +
                " where "+COLUMN_UUID+" = ? " +
                " AND "+COLUMN_QUANTITY+" < 0 ";

        Cursor c = myDataBase.rawQuery(sql, new String[]{uuid});
        // Stays 0 if the cursor has no row to move to.
        int value = 0;
        if (c.moveToFirst()) {
            value = c.getInt(0);
        }
        c.close();
        return value;
    }
    /**
     * Per-rubric counts and tax-inclusive totals of all lines whose ticket has the given service
     * date, optionally limited to one log id.
     */
    public List<RubricTotalAndPrice> getTotalPerRubric(String currentDate, long log) {
        List<RubricTotalAndPrice> list = new ArrayList<>();

        // Count is SUM(quantity × decimal quantity) rounded to 3 places; the TTC total sums, for
        // each line, the TOTAL_TTC of its rows in nf525_note_detail_tvas, rounded to 2 places.
        String sql = "select rubrics.N_RUBRIC, ROUND(sum(" + TABLE + "." + COLUMN_QUANTITY + " * "+TABLE+"."+COLUMN_QUANTITY_DECIMAL+"), 3) as total , " +
                " ROUND(SUM((" +
                " select sum(nf525_note_detail_tvas.TOTAL_TTC) from nf525_note_detail_tvas where nf525_note_detail_tvas.ID_LINE = "+TABLE+"." + COLUMN_ID +
                " )), 2) as total_ttc"+
                " from "+ TABLE + ", products , notes" +
                " left join rubrics on rubrics.ID = products.ID_RUBRIC" +
                " where notes.SERVICE_DATE = ? " +
                " and " + TABLE + "." +COLUMN_ID_NOTE + " = notes._id" +
                " and products.ID = " + TABLE + "." + COLUMN_ID_PRODUCT + " ";

        // A non-positive log keeps every log id; a positive one is concatenated into the SQL text.
        if (log > 0) {
            sql += " AND "+TABLE+"."+COLUMN_ID_LOG+" = " + log;
        }

        sql += " group by rubrics.N_RUBRIC ";

        Cursor c = myDataBase.rawQuery(sql, new String[]{currentDate});
        if (c.moveToFirst()) {
            do {
                list.add(new RubricTotalAndPrice(
                        c.getString(0),
                        c.getInt(1),
                        c.getDouble(2)
                ));

            } while (c.moveToNext());
        }
        c.close();
        return list;
    }

    /**
     * Per-seller tax-inclusive totals for one service date, summing each line's rows in
     * nf525_note_detail_tvas and grouping on the joined log id.
     */
    public List<TotalPerSellers> getTotalPerSellers(String currentDate, long sellerId) {
        List<TotalPerSellers> resultList = new ArrayList<>();

        String complementSQL = " select logs.FIRSTNAME, logs.LASTNAME, round(sum(nf525_note_detail_tvas.TOTAL_TTC),2) as total_day "+
                " from "+NoteDetailHelper.TABLE +", notes, nf525_note_detail_tvas " +
                " left join logs on "+NoteDetailHelper.TABLE +"."+NoteDetailHelper.COLUMN_ID_LOG+" = logs.ID" +
                " where notes.SERVICE_DATE = ? " +
                " and notes._id = " + NoteDetailHelper.TABLE + "." +COLUMN_ID_NOTE +
                " and nf525_note_detail_tvas.ID_LINE = " + NoteDetailHelper.TABLE + "." + COLUMN_ID + " ";
        // A non-positive sellerId keeps all sellers; a positive one is concatenated into the SQL.
        if (sellerId > 0) {
            complementSQL += " AND "+NoteDetailHelper.TABLE+"."+NoteDetailHelper.COLUMN_ID_LOG+" = " + sellerId;
        }

        // Grouping is on logs.ID, so lines whose log is missing from logs fall into one group with
        // null names.
        String sql = complementSQL + " group by logs.ID ";
        Cursor c = myDataBase.rawQuery(sql, new String[]{currentDate});
        if (c.moveToFirst()) {
            do {
                resultList.add(new TotalPerSellers(
                        c.getString(0),
                        c.getString(1),
                        c.getDouble(2)
                ));

            } while (c.moveToNext());
        }
        c.close();
        return resultList;
    }
}
