/*
 * Stores and reloads the lines of saved notes in one SQLite table, as a tree of rows linked by
 * ID_LINE. The constructor creates the table and adds later columns. insertDetails marks a note's
 * active rows as archived and then writes the ticket's details depth-first, with each child
 * pointing at its parent's row id. getDetails follows the same links recursively, rebuilding
 * OrderDetail objects from the stored values and from the product, rubric, tax and kitchen-level
 * helpers of the shared _MainDatabaseHelper. The remaining methods read or update the SENDED state
 * used for kitchen preparation, matching rows by UUID or by note.
 */
package com.evvador.database.shared_notes;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.Rubric;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.UUID;

public class SharedNoteDetailHelper {

    public static final String TAG = "SharedNoteDetailHelper";
    /**
     * Connection shared with the owning _MainDatabaseHelper; every query and update here goes
     * through it.
     */
    private final SQLiteDatabase myDataBase;
    /**
     * Owning helper, used for its database connection, its lookup helpers (products, rubrics, tax
     * codes, kitchen levels) and its context for string resources.
     */
    private final _MainDatabaseHelper activity;

    public static final String DETAILS_TABLE = "waiting_notes_details_v5";
    private static final String COLUMN_DETAIL_ID = "_id";
    private static final String COLUMN_DETAIL_ID_NOTE = "ID_NOTE";
    private static final String COLUMN_DETAIL_ID_LINE = "ID_LINE";
    private static final String COLUMN_DETAIL_ID_CATEGORY = "ID_CATEGORY";
    private static final String COLUMN_DETAIL_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_DETAIL_ID_LOG = "ID_LOG";
    private static final String COLUMN_DETAIL_ID_VENDOR = "ID_VENDOR";
    private static final String COLUMN_DETAIL_ID_TVA_CODE = "ID_TVA_CODE";
    private static final String COLUMN_DETAIL_QUANTITY = "QUANTITY";
    private static final String COLUMN_DETAIL_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_DETAIL_FREE = "FREE";
    private static final String COLUMN_DETAIL_N_LINE = "N_LINE";
    private static final String COLUMN_DETAIL_EXCLUDED = "EXCLUDED";
    private static final String COLUMN_DETAIL_QUANTITY_DECIMAL = "QUANTITY_DECIMAL";
    private static final String COLUMN_DETAIL_BASE_PRICE = "BASE_PRICE";
    private static final String COLUMN_DETAIL_NAME = "NAME";
    private static final String COLUMN_DETAIL_ORIGIN = "ORIGIN";
    private static final String COLUMN_DETAIL_COMMENT = "COMMENT";
    private static final String COLUMN_DETAIL_CODE_OPERATION = "CODE_OPERATION";
    private static final String COLUMN_DETAIL_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_DETAIL_PROFIT_CENTER = "PROFIT_CENTER";
    private static final String COLUMN_DETAIL_N_DOCUMENT = "N_DOCUMENT";
    private static final String COLUMN_DETAIL_DATE = "DATE";
    private static final String COLUMN_DETAIL_SENDED = "SENDED";
    private static final String COLUMN_DISCOUNT = "DISCOUNT";
    private static final String COLUMN_DETAIL_UUID = "UUID";
    private static final String COLUMN_DETAIL_TOTAL_HT = "TOTAL_HT";
    private static final String COLUMN_DETAIL_ID_KITCHEN_LEVEL = "ID_KITCHEN_LEVEL";
    private static final String COLUMN_DETAIL_TOTAL_TTC = "TOTAL_TTC";

    private static final String COLUMN_DETAIL_DISCOUNT_ID = "ID_DISCOUNT";
    private static final String COLUMN_DETAIL_ARCHIVE = "ARCHIVE";// 0 = actif (en attente), 2 = date de mise en attente et devient inactif
    private static final String COLUMN_DETAIL_BARCODE = "BARCODE";
    /**
     * These six constants hold the same column names as their COLUMN_DETAIL_ counterparts
     * (COMMENT, ID_LOG, DATE, TYPE_OPERATION, CODE_DEVICE, ID_VENDOR), so either name reaches the
     * same column.
     */
    private static final String COLUMN_COMMENT = "COMMENT";
    private static final String COLUMN_ID_LOG = "ID_LOG";
    private static final String COLUMN_DATE = "DATE";
    private static final String COLUMN_TYPE_OPERATION = "TYPE_OPERATION";
    private static final String COLUMN_CODE_DEVICE = "CODE_DEVICE";
    private static final String COLUMN_ID_VENDOR = "ID_VENDOR";
    private static final String COLUMN_USE_FIDELITY = "USE_FIDELITY_POINTS";
    private static final String COLUMN_POINTS = "POINTS";
    /**
     * Same column name as COLUMN_DISCOUNT; the CREATE statement uses this one, and getDetails
     * reads the column through COLUMN_DISCOUNT.
     */
    private static final String COLUMN_DETAIL_DISCOUNT = "DISCOUNT";

    /**
     * Projection for getDetails, which reads each value by the index noted beside it, so inserting
     * or reordering an entry shifts every later read. ARCHIVE, TOTAL_HT and TOTAL_TTC are not part
     * of it and are never read back.
     */
    String[] COLUMN_DETAILS = {
            COLUMN_DETAIL_ID, //0
            COLUMN_DETAIL_ID_NOTE, //1
            COLUMN_DETAIL_ID_LINE, //2
            COLUMN_DETAIL_ID_CATEGORY, //3
            COLUMN_DETAIL_ID_PRODUCT, //4
            COLUMN_DETAIL_ID_LOG, //5
            COLUMN_DETAIL_ID_VENDOR, //6
            COLUMN_DETAIL_ID_TVA_CODE, //7
            COLUMN_DETAIL_QUANTITY, //8
            COLUMN_DETAIL_CODE_DEVICE, //9
            COLUMN_DETAIL_FREE, //10
            COLUMN_DETAIL_N_LINE, //11
            COLUMN_DETAIL_EXCLUDED, //12
            COLUMN_DETAIL_QUANTITY_DECIMAL, //13
            COLUMN_DETAIL_BASE_PRICE, //14
            COLUMN_DETAIL_NAME, //15
            COLUMN_DETAIL_ORIGIN, //16
            COLUMN_DETAIL_COMMENT, //17
            COLUMN_DETAIL_CODE_OPERATION, //18
            COLUMN_DETAIL_TYPE_OPERATION, //19
            COLUMN_DETAIL_PROFIT_CENTER, //20
            COLUMN_DETAIL_N_DOCUMENT, //21
            COLUMN_DETAIL_DATE, //22
            COLUMN_DETAIL_SENDED, //23
            COLUMN_DISCOUNT, //24
            COLUMN_DETAIL_UUID, //25
            COLUMN_DETAIL_ID_KITCHEN_LEVEL, //26
            COLUMN_POINTS, //27
            COLUMN_USE_FIDELITY, //28
            COLUMN_DETAIL_BARCODE, //29
            COLUMN_DETAIL_DISCOUNT_ID //30
    };

    /**
     * Building the helper also makes sure the table and its added columns exist; SQL errors are
     * logged rather than thrown, so construction completes even when those statements fail.
     */
    public SharedNoteDetailHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        try {
            this.initialize();
        } catch (SQLException sqle) {
            Debug.e(TAG, "SQLException", sqle);
        }
    }

    /**
     * The CREATE statement has no IF NOT EXISTS, so once the table exists it throws on every later
     * run; that error is logged and the method goes on to the ALTER statements.
     */
    private void initialize() throws SQLException {
        try {
            this.myDataBase.execSQL(" CREATE TABLE " + DETAILS_TABLE
                    + " ("
                    + COLUMN_DETAIL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_COMMENT + " TEXT, "
                    + COLUMN_DETAIL_ID_LINE + " INTEGER, "
                    + COLUMN_DETAIL_ID_NOTE + " INTEGER, "
                    + COLUMN_DETAIL_NAME + " TEXT, "
                    + COLUMN_DETAIL_ID_PRODUCT + " INTEGER, "
                    + COLUMN_DETAIL_QUANTITY + " INTEGER, "
                    + COLUMN_DETAIL_FREE + " INTEGER, "
                    + COLUMN_DETAIL_BASE_PRICE + " REAL, "
                    + COLUMN_DETAIL_ID_TVA_CODE + " INTEGER, "
                    + COLUMN_DETAIL_EXCLUDED + " INTEGER, "
                    + COLUMN_DETAIL_DATE + " TEXT, "
                    + COLUMN_DETAIL_ID_CATEGORY + " INTEGER, "
                    + COLUMN_DETAIL_ID_LOG + " INTEGER, "
                    + COLUMN_DETAIL_ID_VENDOR + " INTEGER, "
                    + COLUMN_DETAIL_PROFIT_CENTER + " TEXT, "
                    + COLUMN_DETAIL_N_DOCUMENT + " TEXT, "
                    + COLUMN_DETAIL_N_LINE + " INTEGER, "
                    + COLUMN_DETAIL_CODE_DEVICE + " INTEGER, "
                    + COLUMN_DETAIL_SENDED + " INTEGER, "
                    + COLUMN_DETAIL_DISCOUNT + " REAL, "
                    + COLUMN_DETAIL_UUID + " TEXT, "
                    + COLUMN_DETAIL_TYPE_OPERATION + " TEXT, "
                    + COLUMN_DETAIL_CODE_OPERATION + " TEXT, "
                    + COLUMN_DETAIL_ORIGIN + " TEXT, "
                    + COLUMN_DETAIL_QUANTITY_DECIMAL + " REAL)");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        // The ALTER statements run in order, each on its own. One that fails, for example
        // because its column already exists, is logged and the statements after it still run.
        addColumn(COLUMN_DETAIL_ARCHIVE + " INTEGER DEFAULT 0");
        // Declared INTEGER, but SQLite's integer affinity keeps a REAL value as REAL when
        // converting it would lose a fraction, so an HT total such as 12.5 is stored as given.
        addColumn(COLUMN_DETAIL_TOTAL_HT + " INTEGER DEFAULT NULL");
        addColumn(COLUMN_DETAIL_DISCOUNT_ID + " INTEGER");
        addColumn(COLUMN_DETAIL_BARCODE + " TEXT ");
        addColumn(COLUMN_DETAIL_TOTAL_TTC + " REAL");
        addColumn(COLUMN_USE_FIDELITY + " INTEGER");
        addColumn(COLUMN_POINTS + " REAL");
        addColumn(COLUMN_DETAIL_ID_KITCHEN_LEVEL + " INTEGER");
    }

    /**
     * Appends one column definition to the table. Errors are logged under the
     * "_MainDatabaseHelper" tag rather than TAG.
     */
    private void addColumn(String definition) {
        try {
            this.myDataBase.execSQL("ALTER TABLE " + DETAILS_TABLE + " ADD COLUMN " + definition);
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
    }

    /**
     * Returns the active (ARCHIVE 0) rows of a note, chosen by idLine, each rebuilt as an
     * OrderDetail that carries its child rows as attributes. When no row matches, the result is an
     * empty list.
     */
    public ArrayList<OrderDetail> getDetails(long idNote, long idLine) {
        boolean fidelity = MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION");

        Debug.d(TAG, "getDetails() is called");
        // idNote and idLine are longs, so concatenating them into the clause yields plain numeric
        // SQL.
        String clause = COLUMN_DETAIL_ID_NOTE + " = " + idNote
                + " AND " + COLUMN_DETAIL_ARCHIVE + " = 0 ";
        // idLine > 0 selects the children of that row. -99 keeps every active row of the note,
        // parents and children alike, so child rows then appear both in the list and nested under
        // their parent. 0 or any other value selects top-level rows, which insertDetails writes
        // without ID_LINE.
        if (idLine > 0) {
            clause += " AND " + COLUMN_DETAIL_ID_LINE + " = " + idLine;
        } else if (idLine != -99) {// -99 correspond à toutes les lignes (même les lignes parent)
            clause += " AND " + COLUMN_DETAIL_ID_LINE + " IS NULL ";
        }

        Cursor curMaster = myDataBase.query(DETAILS_TABLE,
                COLUMN_DETAILS, clause, null, null, null, null);
        ArrayList<OrderDetail> details = new ArrayList<>();
        if (curMaster.moveToFirst()) {
            do {
                long idCloudDetail = curMaster.getLong(0);//id
                long idRubric = curMaster.getLong(3);//ID_CATEGORY
                long idProduct = curMaster.getLong(4);//ID_PRODUCT
                long idLog = curMaster.getLong(5);
                long idTva = curMaster.getLong(7);
                int quantity = curMaster.getInt(8);//QUANTITY
                int codeDevice = curMaster.getInt(9);//CODE_DEVICE
                int free = curMaster.getInt(10);//FREE
                int nLine = curMaster.getInt(11);//N_LINE
                int excluded = curMaster.getInt(12);//EXCLUDED
                float quantityDecimal = curMaster.getFloat(13);//QUANTITY_DECIMAL
                float basePrice = curMaster.getFloat(14);//BASE_PRICE
                String nameOrderable = curMaster.getString(15);//NAME
                String uuid = curMaster.getString(25);//UUID
                String origin = curMaster.getString(16);//ORIGIN
                String comment = curMaster.getString(17);
                String date = curMaster.getString(22);//date
                int sended = curMaster.getInt(23);//sended
                float discount = curMaster.getFloat(24);//discount
                // Kitchen level id; insertDetails writes 0 when the orderable has none.
                long idPreparation = curMaster.getLong(26);
                int fidelityPoints = curMaster.getInt(28);
                String productBarCode = curMaster.getString(29);
                long discountGroutId = curMaster.getLong(30);

                // When the product is no longer in the catalogue, a minimal Product is built from
                // the stored id and name so the row can still be shown.
                Product pproduct = activity.productHelper.get(idProduct, false);
                if (pproduct == null) {
                    pproduct = new Product(idProduct, nameOrderable, nameOrderable, nameOrderable,
                            -99, new ArrayList<>(), false, false, false, new ArrayList<>(),
                            0, 1, 0, "", 0, false, false);
                }
                // May be null for an unknown rubric; the Orderable then gets 0 decimals.
                Rubric pprubric = activity.rubricHelper.get(pproduct.getRubric());
                // The name stored with the row replaces the catalogue name, so the line keeps the
                // name it had when it was saved.
                pproduct.setName(nameOrderable);

                // A missing tax group is only logged; the Orderable is then built with a null
                // group.
                TaxGrouping vatGroup = activity.tvaCodeHelper.get(idTva);
                if (vatGroup == null) {
                    Debug.e(TAG, "vatGroup == null");
                }
                Orderable orderable;
                orderable = new Orderable(pproduct.getId(), pproduct.getRubric(), pproduct.getName(), pproduct.getShortName(),
                        vatGroup, Tools.round(basePrice, 2), pprubric == null ? 0 : pprubric.getDecimals(),
                        false, excluded == 1, pproduct.getMinimumStock(), pproduct.getExternalID(),
                        pproduct.getType(), false, pproduct.isBlocked());
                orderable.setKitchenSuffix(pproduct.getKitchenSuffix());
                orderable.setPrestationQuantity(pproduct.getPrestationQuantity());
                orderable.setPrestationDisplay(pproduct.getPrestationDisplay());
                orderable.setUnitMeasure(pproduct.getUnitMeasure());
                orderable.setUnitMeasureValue(pproduct.getUnitMeasureValue());
                //fidelity
                if (fidelity) {
                    // Fidelity values come from the current product, not from the stored POINTS
                    // column, and are copied only when the merchant has the FIDELITY_GESTION
                    // option.
                    orderable.setFidelityPoints(pproduct.getFidelityPoints());
                    orderable.setPoints(pproduct.getPoints());
                }
                orderable.setKitchenLevel(activity.kitchenLevelHelper.get(idPreparation));
                // insertDetails stores an empty string when there is no barcode, and always for
                // child rows, so this lookup runs only for top-level rows that were saved with
                // one.
                if(productBarCode != null && !productBarCode.isEmpty()) {
                    orderable.setProductBarcode(MyApplication.getInstance().getDatabase().barCodeHelper.getProduct(productBarCode));
                }
                // Overrides the product's rubric with the stored ID_CATEGORY; only child rows are
                // written with that column, by the private insertDetails.
                orderable.setCategory(idRubric);
                OrderDetail detail = new OrderDetail(idCloudDetail, codeDevice, idLog, nLine,
                        date, orderable, quantity, discount, origin, uuid);
                // Recursion loads the rows whose ID_LINE is this row's id and stops at rows with
                // no children, so the depth follows whatever insertDetails stored.
                detail.setAttributes(getDetails(idNote, idCloudDetail));
                detail.setComment(comment);
                detail.setQuantityDecimal(quantityDecimal);
                detail.setSended(sended);
                detail.setFree(free);
                // 1 is written only when the ticket had a client and the detail used fidelity
                // points.
                if (fidelityPoints == 1) {
                    detail.setUsedFidelityPoints(true);
                }
                // The stored discount is given twice: once to the constructor and once here,
                // together with the discount group id.
                detail.setAutomaticDiscount(discount, discountGroutId);
                detail.setBasePrice(basePrice);
                // Sets the idLine argument of this call, not the row's stored ID_LINE. Children
                // get their parent's id, top-level rows get whatever value the caller passed, and
                // with -99 every row gets -99.
                detail.setIdLine(idLine);
                // Totals are recomputed after price, quantity, discount and attributes are set, so
                // they reflect the loaded values rather than the stored TOTAL_TTC.
                detail.setTotalTTC(detail.getDynamicTotalTTC(false));
                detail.setUnitTTC(detail.getDynamicUnitTTC());
                details.add(detail);
            } while (curMaster.moveToNext());
        }
        // The cursor is closed only after the loop, so it stays open while the recursive calls
        // open and close their own cursors.
        curMaster.close();
        return details;
    }

    /**
     * Get the current kitchen preparation level sended.
     *
     * @param idNote note
     * @return level
     */
    public long getCurrentLevelSended(long idNote) {
        // Returned when no claimed active row exists, the same value insertDetails writes for "no
        // kitchen level".
        long level = 0;
        // The LIMIT is appended to the orderBy argument, so the query returns just the highest
        // level: claimed rows at levels 1, 3 and 2 give 3. Only active rows whose SENDED equals
        // OrderDetail.CLAIMED count.
        Cursor cur = myDataBase.query(DETAILS_TABLE, new String[]{COLUMN_DETAIL_ID_KITCHEN_LEVEL},
                COLUMN_DETAIL_ID_NOTE + " = ? AND " + COLUMN_DETAIL_SENDED + " = ? AND " + COLUMN_DETAIL_ARCHIVE + " = 0 ",
                new String[]{String.valueOf(idNote), String.valueOf(OrderDetail.CLAIMED)}, null, null,
                COLUMN_DETAIL_ID_KITCHEN_LEVEL + " DESC LIMIT 1 ");
        if (cur.moveToFirst()) {
            level = cur.getLong(0);
        }
        cur.close();

        return level;
    }

    /**
     * Set kitchen preparation detail to claimed.
     *
     * @param detail preparation
     */
    public void setDetailClaimed(OrderDetail detail) {
        // The in-memory detail is updated first, then the stored rows.
        detail.setSended(OrderDetail.CLAIMED);
        Debug.d(TAG, "setDetailSended() is called");
        Debug.d(TAG, "getShortName = " + detail.getOrderable().getShortName());
        Debug.d(TAG, "uuid = " + detail.getUuid());
        String[] args = new String[]{detail.getUuid()};
        ContentValues values = new ContentValues();
        values.put(SharedNoteDetailHelper.COLUMN_DETAIL_SENDED, OrderDetail.CLAIMED);
        // Matches by UUID alone, with no ARCHIVE filter; since insertDetails reuses a detail's
        // UUID, archived rows written from the same detail carry it too and are updated as well.
        myDataBase.update(SharedNoteDetailHelper.DETAILS_TABLE, values, SharedNoteDetailHelper.COLUMN_DETAIL_UUID + " = ?", args);
    }

    /**
     * Set kitchen preparation detail to sended.
     *
     * @param detail preparation
     */
    public void setDetailSended(OrderDetail detail) {
        // Same flow as setDetailClaimed but with OrderDetail.SENDED; it likewise updates every row
        // carrying the UUID, archived or not.
        detail.setSended(OrderDetail.SENDED);
        Debug.d(TAG, "setDetailSended() is called");
        Debug.d(TAG, "getShortName = " + detail.getOrderable().getShortName());
        Debug.d(TAG, "uuid = " + detail.getUuid());
        String[] args = new String[]{detail.getUuid()};
        ContentValues values = new ContentValues();
        values.put(SharedNoteDetailHelper.COLUMN_DETAIL_SENDED, OrderDetail.SENDED);
        myDataBase.update(SharedNoteDetailHelper.DETAILS_TABLE, values, SharedNoteDetailHelper.COLUMN_DETAIL_UUID + " = ?", args);
    }

    /**
     * Replaces the active content of a note with the ticket's details and returns false as soon as
     * an insert fails. No transaction wraps the steps, so after a failure the archive update and
     * any rows already inserted remain.
     */
    public boolean insertDetails(long idNote, NoteTicket ticket) {
        ContentValues values = new ContentValues();
        // Before writing, every active row of this note is set to ARCHIVE 2 with DATE set to now.
        // The new rows become the only active (ARCHIVE 0) set, and the older ones stay in the
        // table as inactive history.
        values.put(COLUMN_DETAIL_ARCHIVE, 2);// 2 = date de mise en attente et devient inactif
        // DATE on the archived rows is overwritten with the archive time.
        values.put(COLUMN_DATE, Tools.now());
        long id = myDataBase.update(DETAILS_TABLE, values, COLUMN_DETAIL_ID_NOTE + " = ? AND " + COLUMN_DETAIL_ARCHIVE + " = 0",
                new String[]{String.valueOf(idNote)});
        if (id < 0) return false;
        // An empty ticket still archives the previous rows, which leaves the note with no active
        // rows.
        if (ticket.getDetails().isEmpty()) return true;

        // Start incrementing
        DetailIncrementLine incrementor = new DetailIncrementLine();

        for (OrderDetail d : ticket.getDetails()) {
            // values for table
            ContentValues initialValues2 = new ContentValues();
            // Top-level row: ID_LINE is left unset, so it reads back as a parent row. Without a
            // tax code, ID_TVA_CODE is left unset.
            initialValues2.put(COLUMN_DETAIL_ID_NOTE, idNote);
            initialValues2.put(COLUMN_DETAIL_N_DOCUMENT, ticket.getIdentification());
            initialValues2.put(COLUMN_DETAIL_N_LINE, incrementor.line);
            incrementor.line++;
            initialValues2.put(COLUMN_DETAIL_ID_PRODUCT, d.getOrderable().getId());
            initialValues2.put(COLUMN_DETAIL_ORIGIN, d.getOrigin());
            initialValues2.put(COLUMN_DETAIL_NAME, d.getOrderable().getName());
            initialValues2.put(COLUMN_DETAIL_QUANTITY, d.getQuantity());
            if (d.getOrderable().getTvaCode() != null) {
                initialValues2.put(COLUMN_DETAIL_ID_TVA_CODE, d.getOrderable().getTvaCode().getId());
            }
            initialValues2.put(COLUMN_DETAIL_BASE_PRICE, d.getOrderable().getBasePrice());

            // The detail's base price is set before its totals are computed, so TOTAL_TTC and
            // TOTAL_HT use the orderable's current base price.
            d.setBasePrice(d.getOrderable().getBasePrice());
            d.setTotalTTC(d.getDynamicTotalTTC(false));
            initialValues2.put(COLUMN_DETAIL_TOTAL_TTC, d.getDynamicTotalTTC(false));
            d.setTotalTTC(d.getDynamicTotalTTC(false));
            initialValues2.put(COLUMN_DETAIL_TOTAL_HT, d.getDynamicTotalHT(false));

            // Details without their own discount take the ticket's discount for them
            if (ticket.hasDiscount() && d.getDiscount() <= 0) {
                initialValues2.put(COLUMN_DISCOUNT, ticket.getDiscountForObject(d.getOrderable().getId(), d.getOrderable().getRubric()));
            } else {
                initialValues2.put(COLUMN_DISCOUNT, d.getDiscount());
            }

            initialValues2.put(COLUMN_DETAIL_QUANTITY_DECIMAL, d.getQuantityDecimal());
            // TYPE_OPERATION receives the detail's operation code, while CODE_OPERATION receives
            // the localized "sale" string.
            initialValues2.put(COLUMN_DETAIL_TYPE_OPERATION, d.getCodeOperation());
            initialValues2.put(COLUMN_DETAIL_ID_LOG, d.getLog());
            initialValues2.put(COLUMN_DETAIL_DATE, d.getDate());
            // An empty string is stored when no point-of-sale information is available.
            initialValues2.put(COLUMN_DETAIL_PROFIT_CENTER,
                    (MyApplication.getPointOfSaleInfos() != null ? MyApplication.getPointOfSaleInfos().getName() : ""));
            initialValues2.put(COLUMN_DETAIL_CODE_DEVICE, d.getCodeDevice());
            // ID_VENDOR receives the same log value as ID_LOG.
            initialValues2.put(COLUMN_DETAIL_ID_VENDOR, d.getLog());
            initialValues2.put(COLUMN_DETAIL_CODE_OPERATION, activity.myContext.getString(R.string.sale));

            initialValues2.put(COLUMN_DETAIL_FREE, d.getFree());
            initialValues2.put(COLUMN_DETAIL_EXCLUDED, d.getOrderable().isExcluded() ? 1 : 0);
            initialValues2.put(COLUMN_DETAIL_COMMENT, d.getComment());
            if(d.getOrderable().getProductBarcode() != null) {
                initialValues2.put(COLUMN_DETAIL_BARCODE, d.getOrderable().getProductBarcode().getReference());
            } else {
                initialValues2.put(COLUMN_DETAIL_BARCODE, "");
            }
            initialValues2.put(COLUMN_POINTS, d.getTotalPoints());
            // getDetails reads this value back as the used-points flag.
            initialValues2.put(COLUMN_USE_FIDELITY, (ticket.getClient() != null && d.getUsedFidelityPoints() ? 1 : 0));
            initialValues2.put(COLUMN_DETAIL_DISCOUNT_ID, d.getDiscountGroupId());
            // Keeping an existing UUID ties the new row to the same line in earlier, archived
            // rows; a random one is generated when the detail has none.
            if (d.getUuid() != null) {
                initialValues2.put(COLUMN_DETAIL_UUID, d.getUuid());
            } else {
                initialValues2.put(COLUMN_DETAIL_UUID, UUID.randomUUID().toString());
            }
            // 0 stands for "no kitchen level", both here and as getCurrentLevelSended's default.
            if (d.getOrderable().getKitchenLevel() != null) {
                initialValues2.put(COLUMN_DETAIL_ID_KITCHEN_LEVEL, d.getOrderable().getKitchenLevel().getId());
            } else {
                initialValues2.put(COLUMN_DETAIL_ID_KITCHEN_LEVEL, 0);
            }
            initialValues2.put(COLUMN_DETAIL_SENDED, d.getSended());

            // insert returns -1 on failure, which the check below treats as an error.
            long idLine = myDataBase.insert(DETAILS_TABLE, null, initialValues2);

            if (idLine > 0) {
                // Children get this row's id as their parent and this row's values as the template
                // they copy.
                if (!insertDetails(idLine, incrementor, initialValues2, d.getAttributes())) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the attribute rows of one parent and, recursively, their own attributes. Each child
     * starts from a copy of its parent's values, so any column not set below (note id, document,
     * origin, discount, log, device, date, free, excluded, TOTAL_HT, points and more) is
     * inherited. A child without a tax code keeps its parent's ID_TVA_CODE.
     */
    private boolean insertDetails(long idline, DetailIncrementLine incrementor, ContentValues iv, ArrayList<OrderDetail> details) {
        for (OrderDetail detail : details) {
            // Copying leaves the caller's values untouched for its next child.
            ContentValues initialValues2 = new ContentValues(iv);
            initialValues2.put(COLUMN_DETAIL_ID_LINE, idline);
            initialValues2.put(COLUMN_DETAIL_N_LINE, incrementor.line);
            incrementor.line++;
            initialValues2.put(COLUMN_DETAIL_ID_PRODUCT, detail.getOrderable().getId());
            initialValues2.put(COLUMN_DETAIL_NAME, detail.getOrderable().getName());
            if (detail.getUuid() != null) {
                initialValues2.put(COLUMN_DETAIL_UUID, detail.getUuid());
            } else {
                initialValues2.put(COLUMN_DETAIL_UUID, UUID.randomUUID().toString());
            }
            initialValues2.put(COLUMN_DETAIL_QUANTITY, detail.getQuantity());
            // QUANTITY_DECIMAL is replaced only for orderable id -5; every other child keeps the
            // parent's value.
            if(detail.getOrderable().getId() == -5) {
                initialValues2.put(COLUMN_DETAIL_QUANTITY_DECIMAL, detail.getQuantityDecimal());
            }
            // Child rows never store a barcode, so getDetails skips the barcode lookup for them.
            initialValues2.put(COLUMN_DETAIL_BARCODE, "");
            // Only child rows get ID_CATEGORY, which getDetails later sets as the orderable's
            // category.
            initialValues2.put(COLUMN_DETAIL_ID_CATEGORY, detail.getOrderable().getCategory());
            initialValues2.put(COLUMN_DETAIL_BASE_PRICE, detail.getOrderable().getBasePrice());
            detail.setBasePrice(detail.getOrderable().getBasePrice());
            if (detail.getOrderable().getTvaCode() != null) {
                initialValues2.put(COLUMN_DETAIL_ID_TVA_CODE, detail.getOrderable().getTvaCode().getId());
            }
            initialValues2.put(COLUMN_COMMENT, detail.getComment());
            initialValues2.put(COLUMN_DETAIL_SENDED, detail.getSended());
            detail.setTotalTTC(detail.getDynamicTotalTTC(false));
            initialValues2.put(COLUMN_DETAIL_TOTAL_TTC, detail.getDynamicTotalTTC(false));
            if (detail.getOrderable().getKitchenLevel() != null) {
                initialValues2.put(COLUMN_DETAIL_ID_KITCHEN_LEVEL, detail.getOrderable().getKitchenLevel().getId());
            } else {
                initialValues2.put(COLUMN_DETAIL_ID_KITCHEN_LEVEL, 0);
            }
            long id = myDataBase.insert(DETAILS_TABLE, null, initialValues2);

            // Grandchildren copy these values, so their ID_LINE points at this child row and they
            // inherit its columns.
            if (id > 0) {
                if (!insertDetails(id, incrementor, initialValues2, detail.getAttributes())) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Mutable holder, so every recursive call advances one shared line number; each call of the
     * public insertDetails starts it at 1.
     */
    class DetailIncrementLine {
        int line = 1;
    }
}
