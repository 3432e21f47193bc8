/*
 * Keeps products and their prices in the local SQLite database and turns them into Product and
 * Orderable objects for the rest of the app. The constructor creates the products and
 * products_prices tables and adds later columns, logging the error when a table or column already
 * exists. JSON product data is written by insertFast, or by insert for one product, which also
 * writes prices and category links. The no-argument remove() flags every product ARCHIVE = 2 and
 * drops all prices, and a later insertFast deletes the flagged rows it did not replace. Reads join
 * products with rubrics, favorites, prices and rubric tax groupings, and use the sibling helpers
 * on _MainDatabaseHelper to resolve tax groupings, kitchen levels, barcodes and categories.
 */
package com.evvador.database.datas;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.evvador.activities.TakeNoteActivity;
import com.evvador.database.ProductFavoriteHelper;
import com.evvador.database.RequestManager;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.Category;
import com.evvador.datas.Orderable;
import com.evvador.datas.ParamQueryProduct;
import com.evvador.datas.Price;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductHelper {

    public static String TAG = "ProductHelper";

    /**
     * Table holding one row per product, keyed for lookups by the ID column, which the unique
     * index made in initialize() keeps distinct.
     */
    public static final String PRODUCTS = "products";

    public static String COLUMN_ID = "ID";
    public static String COLUMN_FREE_PRICE = "FREE_PRICE";
    public static String COLUMN_DATE = "DATE";
    public static String COLUMN_N_PRODUCT = "N_PRODUCT";
    public static String COLUMN_A_PRODUCT = "A_PRODUCT";
    public static String COLUMN_FAVORITE = "FAVORITE";
    public static String COLUMN_ARCHIVE = "ARCHIVE";
    public static String COLUMN_ID_RUBRIC = "ID_RUBRIC";
    public static String COLUMN_HAS_BARCODE = "HAS_BARCODE";
    public static String COLUMN_PRESTATION_QUANTITY = "PRESTATION_QUANTITY";
    public static String COLUMN_PRESTATION_DISPLAY = "PRESTATION_DISPLAY";
    public static String COLUMN_TYPE = "TYPE";

    public static String COLUMN_POINTS = "POINTS";
    public static String COLUMN_FIDELITY_POINTS = "FIDELITY_POINTS";
    public static String COLUMN_EXPIRATION = "EXPIRATION";
    /**
     * The optional-selection flag is stored in a column named DISPLAY, so SQL that uses the
     * literal name DISPLAY refers to this flag.
     */
    public static String COLUMN_OPTIONAL_SELECTION = "DISPLAY";

    public static String COLUMN_STOCK_MINIMUM = "STOCK_MINIMUM";
    public static String COLUMN_EXTERNAL_ID = "EXTERNAL_ID";
    public static String COLUMN_ORDER_NAME = "ORDER_NAME";
    public static String COLUMN_DESCRIPTION = "DESCRIPTION";
    public static String COLUMN_ACCOUNT_ID = "ACCOUNT_ID";
    public static String COLUMN_BLOCKED = "BLOCKED";

    public static String COLUMN_ID_KITCHEN_LEVEL = "ID_KITCHEN_LEVEL";

    public static String COLUMN_SUFFIX_KITCHEN_LEVEL = "SUFFIX_KITCHEN_LEVEL";

    public static String COLUMN_UNIT_MEASURE = "UNIT_MEASURE";
    public static String COLUMN_UNIT_MEASURE_VALUE = "UNIT_MEASURE_VALUE";

    /**
     * Local autoincrement key of products_prices; the product link is ID_PRODUCT, not this column.
     */
    private static final String COLUMN_PRICE_ID = "_id";
    private static final String COLUMN_PRICE_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_PRICE_ID_SALE_METHOD = "ID_SALE_METHOD";
    private static final String COLUMN_PRICE_ID_TVA_CODE = "ID_TVA_CODE";
    private static final String COLUMN_PRICE_ID_PRICE_PERIOD = "ID_PRICE_PERIOD";
    /**
     * One row per product, sale method and price period, each with its own tax code, price and
     * for-sale flag.
     */
    public static final String PRODUCTS_PRICES = "products_prices";
    private static final String COLUMN_PRICE_FOR_SALE = "FOR_SALE";

    private static final String COLUMN_PRICE = "PRICE";

    /**
     * Shared connection taken from the main helper; every query and transaction in this class runs
     * on it.
     */
    private final SQLiteDatabase myDataBase;
    /**
     * Main database helper, used here to reach tvaCodeHelper, kitchenLevelHelper, barCodeHelper
     * and productCategoryHelper.
     */
    private final _MainDatabaseHelper activity;

    /**
     * The connection must already be open on the helper, because initialize() runs schema
     * statements on it at every construction.
     */
    public ProductHelper(_MainDatabaseHelper activity) {
        this.myDataBase = activity.myDataBase;
        this.activity = activity;
        initialize();
    }

    /**
     * CREATE TABLE has no IF NOT EXISTS, so after the first run it throws SQLException, which is
     * logged and ignored; the same holds for each ALTER and the index. Running this repeatedly
     * therefore leaves the schema as it is.
     */
    private void initialize() {

        try {
            // _id is the local row key; ID is the product id carried in the JSON data, and the
            // lookups, joins and deletes in this class all use ID.
            String sql = "CREATE TABLE " + PRODUCTS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID + " INTEGER, " +
                    COLUMN_FREE_PRICE + " INTEGER, " +
                    COLUMN_DATE + " TEXT, " +
                    COLUMN_N_PRODUCT + " TEXT, " +
                    COLUMN_A_PRODUCT + " TEXT, " +
                    COLUMN_FAVORITE + " INTEGER, " +
                    COLUMN_ARCHIVE + " INTEGER, " +
                    COLUMN_ID_RUBRIC + " INTEGER, " +
                    COLUMN_HAS_BARCODE + " INTEGER, " +
                    COLUMN_PRESTATION_QUANTITY + " INTEGER, " +
                    COLUMN_PRESTATION_DISPLAY + " INTEGER, " +
                    COLUMN_TYPE + " INTEGER)";
            myDataBase.execSQL(sql);
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        // Each ALTER has its own try, so one whose column already exists does not stop the
        // later ones.
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_UNIT_MEASURE_VALUE + " REAL");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_UNIT_MEASURE + " INTEGER");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_EXPIRATION + " INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_BLOCKED + " INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_OPTIONAL_SELECTION + " INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_POINTS + " TEXT");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_FIDELITY_POINTS + " TEXT");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_SUFFIX_KITCHEN_LEVEL + " TEXT");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_ID_KITCHEN_LEVEL + " INTEGER");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_DESCRIPTION + " TEXT");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_ORDER_NAME + " TEXT");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_EXTERNAL_ID + " TEXT");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_STOCK_MINIMUM + " REAL");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS + " ADD COLUMN " + COLUMN_ACCOUNT_ID + " INTEGER");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }


        // Prices table; FOR_SALE and ID_PRICE_PERIOD are added afterwards with defaults 1 and 0,
        // so rows already present get those values.
        try {
            myDataBase.execSQL("CREATE TABLE " + PRODUCTS_PRICES + " (" +
                    COLUMN_PRICE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_PRICE_ID_PRODUCT + " INTEGER, " +
                    COLUMN_PRICE_ID_SALE_METHOD + " INTEGER, " +
                    COLUMN_PRICE_ID_TVA_CODE + " INTEGER, " +
                    COLUMN_PRICE + " REAL" +
                    ")");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS_PRICES + " ADD COLUMN " + COLUMN_PRICE_FOR_SALE + " INTEGER DEFAULT 1 ");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCTS_PRICES + " ADD COLUMN " + COLUMN_PRICE_ID_PRICE_PERIOD + " INTEGER DEFAULT 0 ");
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

        // The unique index on ID is what makes INSERT OR REPLACE in insertFast replace an existing
        // product row instead of adding a second row with the same ID.
        try {
            String sql = " CREATE UNIQUE INDEX idx_id_product ON products (" + COLUMN_ID + "); ";
            myDataBase.execSQL(sql);
        } catch (SQLException e) {
            Debug.e(TAG, "SQLException", e);
        }

    }

    /**
     * Passing -99 for product id, account id and type disables those filters in the full
     * getPrices, since they apply only when rowId > 0, accountID >= 0 and productType > 0.
     */
    public ArrayList<Orderable> getPrices(long saleMethodID, boolean scanMode) {
        return getPrices(saleMethodID, -99, -99, -99, scanMode);
    }

    /**
     * Returns the first orderable of that account in the usual sort order, or null when the list
     * is empty, which shows up here as IndexOutOfBoundsException from get(0).
     */
    public Orderable getOrderableByAccountID(long accountID, long saleMethodID) {
        try {
            ArrayList<Orderable> orderables = getPrices(saleMethodID, -99, accountID, -99, false);
            return orderables.get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * With rowId > 0 the full getPrices adds no ORDER BY, so when the product has several for-sale
     * price rows in the method, the one returned is whichever the query yields first. Returns null
     * when none match.
     */
    public Orderable getOrderable(long saleMethodID, long productID) {
        try {
            ArrayList<Orderable> orderables = getPrices(saleMethodID, productID, -99, -99, false);
            return orderables.get(0);
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }

    /**
     * Builds one Orderable per non-archived product that has a rubric, for stock screens; price,
     * tax grouping and the flags are fixed placeholders, and only identity, rubric, decimals,
     * minimum stock, external id and type come from the data.
     */
    public ArrayList<Orderable> getStocks() {
        ArrayList<Orderable> orderables = new ArrayList<>();

        // Columns 4 and 6 are literal zeros, so the price read from index 4 is always 0. GROUP BY
        // p.ID keeps one row per product.
        String query = "" +
                " SELECT p.ID, p.N_PRODUCT, p.A_PRODUCT, p.ID_RUBRIC, 0, r.ID_TVA_CODE, 0, p.ID, p.FREE_PRICE, p.TYPE, " +
                "\tr.DECIMALS, r.HEXA_COLOR, p." + COLUMN_STOCK_MINIMUM + ", p." + COLUMN_EXTERNAL_ID +
                ", p.TYPE " +
                " FROM " +
                " rubrics r, products p " +
                " WHERE r.ID = ID_RUBRIC AND p.ARCHIVE = 0 GROUP BY p.ID " +
                " ORDER BY A_RUBRIC, ORDER_NAME ";

        Cursor c = this.myDataBase.rawQuery(query, null);

        if (c.moveToFirst()) {
            do {
                // Values are read by position, so the SELECT list and these indexes must change
                // together.
                Orderable or = new Orderable(c.getLong(0), //ID
                        c.getLong(3), //Category
                        c.getString(1), //Name
                        c.getString(2), //Short Name
                        null,
                        c.getFloat(4), //Price
                        c.getInt(10), //Decimals
                        false,  //Free price
                        false, //Excluded
                        c.getInt(12), //STOCK_MINIMUM
                        c.getString(13), //External_ID
                        c.getInt(14), //Type
                        false, //Optional selection
                        false);  //Blocked
                orderables.add(or);
            } while (c.moveToNext());
        }
        c.close();
        return orderables;
    }

    /**
     * Resolves the tax grouping for one product in one sale method, or returns null when no row
     * matches. The WHERE on pp.FOR_SALE drops rows where the price join found nothing, so a
     * product with no for-sale price in that method gives null.
     */
    public TaxGrouping getTaxGroupingForProduct(long id_sale_method, long id_product_archive) {
        RequestManager requestManager = new RequestManager("SELECT");
        requestManager.addColumn("pp.ID_TVA_CODE");
        requestManager.addColumn("r.ID_TVA_CODE");
        requestManager.addColumn("rtg.ID_TAX_GROUPING ");
        requestManager.addTable("products p");
        requestManager.addTable("rubrics r");
        requestManager.setLeftJoin(" LEFT JOIN  rubrics_tax_groupings rtg ON rtg.ID_RUBRIC = p.ID_RUBRIC AND rtg.ID_SALE_METHOD = " + id_sale_method);
        requestManager.setLeftJoin(" LEFT JOIN  products_prices pp ON p.ID = pp.ID_PRODUCT AND pp.ID_SALE_METHOD = " + id_sale_method);
        requestManager.addWhere("p.ID = " + id_product_archive);
        requestManager.addWhere("pp.FOR_SALE = " + 1);
        requestManager.addWhere("r.ID = p.ID_RUBRIC");

        Cursor c = this.myDataBase.rawQuery(requestManager.buildQuery(), null);
        TaxGrouping grouping = null;

        // Priority is price tax code, then the rubric's tax grouping for the method, then the
        // rubric default. Example: rubric 3, grouping 7, price 0 gives 7; price 9 gives 9.
        if (c.moveToFirst()) {
            long tax_default = c.getLong(1);
            if (c.getLong(2) > 0) {
                tax_default = c.getLong(2);
            }
            if (c.getLong(0) > 0) {
                tax_default = c.getLong(0);
            }
            grouping = this.activity.tvaCodeHelper.get(tax_default);
        }

        c.close();

        return grouping;
    }

    /**
     * Main orderable query. A sale method > 0 keeps only products with a for-sale price in it, one
     * row per price row; otherwise every price row is left-joined and grouped to one row per
     * product. rowId > 0, productType > 0 and accountID >= 0 add filters, and -99 turns each off.
     */
    public ArrayList<Orderable> getPrices(long currentSaleMethod, long rowId, long accountID, int productType, boolean scanMode) {

        // Read once per call; when the option is missing, points stay at Orderable's own values.
        boolean fideliosity_gestion = MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION");

        Debug.d(TAG, "getPrices() is called");
        Debug.d(TAG, "saleMethodID = " + currentSaleMethod);
        Debug.d(TAG, "productId = " + rowId);
        Debug.d(TAG, "accountId = " + accountID);
        Debug.d(TAG, "scanMode = " + scanMode);

        // The cursor is read by position (0 to 30), so every addColumn below fixes an index used
        // in the loop; adding or moving a column shifts all indexes after it.
        RequestManager requestManager = new RequestManager("SELECT");
        requestManager.addColumn("p.ID");
        requestManager.addColumn("p.N_PRODUCT");
        requestManager.addColumn("p.A_PRODUCT");
        requestManager.addColumn("p.ID_RUBRIC");
        requestManager.addColumn("pp.ID_SALE_METHOD");
        requestManager.addColumn("pp.ID_TVA_CODE");
        requestManager.addColumn("pp.PRICE");
        requestManager.addColumn("r.ID_TVA_CODE");
        requestManager.addColumn("pf." + ProductFavoriteHelper.COLUMN_FAVORITE);
        requestManager.addColumn("1");
        requestManager.addColumn("p.FREE_PRICE");

        requestManager.addColumn("p.TYPE");
        requestManager.addColumn("r.DECIMALS");
        requestManager.addColumn("r.HEXA_COLOR");
        requestManager.addColumn("p.PRESTATION_QUANTITY");
        requestManager.addColumn("p.PRESTATION_DISPLAY");
        requestManager.addColumn("r.EXCLUDED");
        requestManager.addColumn("p." + COLUMN_STOCK_MINIMUM);
        requestManager.addColumn("p." + COLUMN_EXTERNAL_ID);
        requestManager.addColumn("p.TYPE");
        requestManager.addColumn("p." + COLUMN_DESCRIPTION);
        // The product's own kitchen level wins unless it is 0, then the rubric's is used. Example:
        // product 0, rubric 4 gives 4; product 2 gives 2. A NULL product level fails the = 0 test
        // and stays NULL, which reads as 0.
        requestManager.addColumn(" (CASE WHEN p." + COLUMN_ID_KITCHEN_LEVEL + " = 0 THEN r." + COLUMN_ID_KITCHEN_LEVEL + " ELSE p." + COLUMN_ID_KITCHEN_LEVEL + " END) pid_kitchen_level ");
        requestManager.addColumn("p." + COLUMN_POINTS);
        requestManager.addColumn("p." + COLUMN_FIDELITY_POINTS);

        requestManager.addColumn("pp." + COLUMN_PRICE_ID_PRICE_PERIOD);

        requestManager.addColumn("p." + COLUMN_OPTIONAL_SELECTION);
        requestManager.addColumn("p." + COLUMN_BLOCKED);

        requestManager.addColumn("p." + COLUMN_ORDER_NAME);

        // Without a sale method rtg is not joined, so a literal 0 keeps index 28 in place for the
        // tax lookup.
        if (currentSaleMethod > 0) {
            requestManager.addColumn(" rtg.ID_TAX_GROUPING ");
        } else {
            requestManager.addColumn(" 0 ");
        }

        requestManager.addColumn("p." + COLUMN_UNIT_MEASURE_VALUE);
        requestManager.addColumn("p." + COLUMN_UNIT_MEASURE);

        // With a sale method, products_prices is an inner table tied by the WHERE conditions
        // below; without one it is a left join on all of the product's prices.
        if (currentSaleMethod > 0) {
            requestManager.addTable("products_prices pp");
            requestManager.setLeftJoin(" LEFT JOIN  rubrics_tax_groupings rtg ON rtg.ID_RUBRIC = p.ID_RUBRIC AND rtg.ID_SALE_METHOD = " + currentSaleMethod);
        } else {
            requestManager.setLeftJoin(" LEFT JOIN  products_prices pp ON p.ID = pp.ID_PRODUCT ");
        }
        requestManager.addTable("rubrics r");
        requestManager.addTable("products p");
        requestManager.setLeftJoin("LEFT JOIN  " + ProductFavoriteHelper.TABLE + " pf ON pf.ID = p.ID");

        requestManager.setLeftJoin("LEFT JOIN  kitchen_levels_v2 kl ON kl.ID = pid_kitchen_level");

        if (rowId > 0) {
            requestManager.addWhere("p.ID = " + rowId);
        }

        // The type filter and the kitchen level join are independent of the sale method; only the
        // pp and rtg parts change with it.
        if (productType > 0) {
            requestManager.addWhere("p.TYPE = " + productType);
        }

        if (currentSaleMethod > 0) {
            requestManager.addWhere("pp.ID_SALE_METHOD = " + currentSaleMethod);
            requestManager.addWhere("pp.FOR_SALE = 1");
            requestManager.addWhere("p.ID = pp.ID_PRODUCT");
        }
        requestManager.addWhere("r.ID = p.ID_RUBRIC");
        requestManager.addWhere("p.ARCHIVE = 0");
        requestManager.addWhere("r.ARCHIVE = 0");
        // accountID 0 is a real filter (ACCOUNT_ID = 0); only negative values disable it.
        if (accountID >= 0) {
            requestManager.addWhere("p.ACCOUNT_ID = " + accountID);
        }
        // Scan mode keeps only products whose HAS_BARCODE is 0.
        if (scanMode) {
            requestManager.addWhere("p.HAS_BARCODE = 0");
        }

        // Grouping is needed only in the left-join case, where a product with several price rows
        // would otherwise appear several times; the pp columns then come from one of its rows.
        if (currentSaleMethod <= 0) {
            requestManager.setGroupBy("p.ID");
        }

        // Sorts by rubric, favorites first within a rubric, then ORDER_NAME, then higher price
        // period first; a single-product query skips sorting.
        if (rowId <= 0) {
            requestManager.setOrderby("r.A_RUBRIC, pf." + ProductFavoriteHelper.COLUMN_FAVORITE + " DESC, p.ORDER_NAME, pp.ID_PRICE_PERIOD DESC ");
        }

        ArrayList<Orderable> orderables = new ArrayList<>();

        Debug.d(TAG, "buildQuery / " + requestManager.buildQuery());
        Cursor c = this.myDataBase.rawQuery(requestManager.buildQuery(), null);
        Debug.d(TAG, "c / " + c.getCount());
        if (c.moveToFirst()) {
            do {
                TaxGrouping taxGrouping = null;
                // Same priority as getTaxGroupingForProduct: price tax code over the rubric's
                // grouping for the method (index 28) over the rubric default (index 7). Example:
                // rubric 2, grouping 5, price 0 gives 5.
                long tax_default = c.getLong(7);
                if (c.getLong(28) > 0) {
                    tax_default = c.getLong(28);
                }
                if (c.getLong(5) > 0) {
                    tax_default = c.getLong(5);
                }

                taxGrouping = this.activity.tvaCodeHelper.get(tax_default);

                Orderable or = new Orderable(c.getLong(0), //ID
                        c.getLong(3), //Category
                        c.getString(1), //Name
                        c.getString(2), //Short Name
                        taxGrouping,
                        c.getFloat(6), //Price
                        c.getInt(12), //Decimals
                        c.getInt(10) == 1,  //Free price
                        c.getInt(16) == 1, //Excluded
                        c.getInt(17), //STOCK_MINIMUM
                        c.getString(18), //External_ID
                        c.getInt(19),  //TYPE
                        c.getInt(25) == 1, //Optional selection
                        c.getInt(26) == 1);  //Blocked
                or.setPrestationQuantity(c.getInt(14));
                or.setPrestationDisplay(c.getInt(15));
                or.setFavorite(c.getInt(8) == 1);
                or.setDescription(c.getString(20));
                or.setIdPricePeriod(c.getLong(24));
                or.setOrderName(c.getString(27));
                or.setUnitMeasureValue(c.getFloat(29));
                or.setUnitMeasure(c.getInt(30));

                if (fideliosity_gestion) {
                    or.setPoints(c.getFloat(22));
                    or.setFidelityPoints(c.getFloat(23));
                }

                // A level id of 0, including a NULL from the CASE column, leaves the orderable
                // without a kitchen level.
                if (c.getLong(21) > 0) {
                    or.setKitchenLevel(this.activity.kitchenLevelHelper.get(c.getLong(21)));
                } else {
                    or.setKitchenLevel(null);
                }

                // Sets a static flag on TakeNoteActivity when any read row is a favorite; nothing
                // here sets it back to false.
                if (c.getInt(8) == 1) {
                    TakeNoteActivity.HAS_FAVORITES = true;
                }
                // Orderables whose getTvaCode() is null are left out of the result.
                if (or.getTvaCode() != null) {
                    orderables.add(or);
                }
            } while (c.moveToNext());
        }
        c.close();

        Debug.d(TAG, "buildQuery end");
        return orderables;
    }

    /**
     * Lists products with filters from ParamQueryProduct; archived, rubric, sale method and type
     * apply only when > -1. ARCHIVE < 2 always hides rows flagged for deletion by remove().
     */
    public List<Product> getProducts(ParamQueryProduct paramQueryProduct) {

        List<Product> products = new ArrayList<>();

        // Column order: 0 ID, 1 name, 2 short name, 3 rubric, 4 archive, 5 favorite, 6 image, 7
        // free price, 8 type, 9-10 prestation, 11 minimum stock, 12 external id, 13 order name,
        // 14-15 points, 16 expiration. The scalar image subquery yields a single link per product.
        String query = " SELECT DISTINCT p.ID, p.N_PRODUCT, p.A_PRODUCT, p.ID_RUBRIC, p.ARCHIVE, pf.FAVORITE, " +
                " (SELECT pg.IMAGE_LINK FROM product_gallery pg where pg.ID_PRODUCT = p.ID), " +
                " \tp.FREE_PRICE, p.TYPE, p.PRESTATION_QUANTITY, p.PRESTATION_DISPLAY, p." + COLUMN_STOCK_MINIMUM + ", p." + COLUMN_EXTERNAL_ID +
                ", p." + COLUMN_ORDER_NAME + " ,p." + COLUMN_POINTS + " , p." + COLUMN_FIDELITY_POINTS + " , p." + COLUMN_EXPIRATION +
                " FROM rubrics r, products p ";
        // Favorites-only uses an inner join with the favorites table; otherwise a left join keeps
        // non-favorites with a NULL favorite. Both branches end in "AND " so the next condition
        // can follow directly.
        if (paramQueryProduct.isProductFavorite()) {
            query += " ," + ProductFavoriteHelper.TABLE + " pf WHERE pf.ID = p.ID AND ";
        } else {
            query += " LEFT JOIN  " + ProductFavoriteHelper.TABLE + " pf ON pf.ID = p.ID WHERE 1 AND ";
        }
        query += " r.ID = p.ID_RUBRIC AND p.ARCHIVE < 2 ";
        if (paramQueryProduct.getProductArchived() > -1) {
            query += " AND p.ARCHIVE = " + paramQueryProduct.getProductArchived();
        }
        if (paramQueryProduct.getRubric() > -1) {
            query += " AND p.ID_RUBRIC = " + paramQueryProduct.getRubric();
        }
        if (paramQueryProduct.getSaleMethod() > -1) {
            // Splices the price and sale method joins in front of the first WHERE. This relies on
            // no earlier part of the query containing that word in upper case. sm is joined only through
            // for-sale prices, so filtering on sm.ID keeps products for sale in that method.
            query = query.replaceFirst("WHERE", " LEFT join products_prices pp on pp.ID_PRODUCT = p.ID" +
                    " LEFT join sale_methods sm ON pp.FOR_SALE = 1 AND pp.ID_SALE_METHOD = sm.ID WHERE ");
            query += " AND sm.ID = " + paramQueryProduct.getSaleMethod();
        }
        if (paramQueryProduct.getTypeProductOption() > -1) {
            query += " AND p.TYPE = " + paramQueryProduct.getTypeProductOption();
        }
        String[] selectionArgs = null;
        // The search text is trimmed, wrapped in % and bound as a parameter, matching anywhere in
        // A_PRODUCT; blank or null text adds no filter.
        if (paramQueryProduct.getSearch() != null && !paramQueryProduct.getSearch().trim().isEmpty()) {
            query += " AND p.A_PRODUCT LIKE ? ";
            selectionArgs = new String[]{"%" + paramQueryProduct.getSearch().trim() + "%"};
        }
        query += " ORDER BY r.N_RUBRIC, p.ORDER_NAME";
        // LIMIT uses offset then count from arrayLimit, only when the count is >= 0. Example: {20,
        // 10} gives LIMIT 20 , 10, the 21st to 30th products.
        if (paramQueryProduct.getArrayLimit() != null && paramQueryProduct.getArrayLimit().length > 0) {
            if (paramQueryProduct.getArrayLimit()[1] >= 0) {
                query += " LIMIT " + paramQueryProduct.getArrayLimit()[0] + " , " + paramQueryProduct.getArrayLimit()[1];
            }
        }

        Debug.d(TAG, "buildQuery / " + query);

        Cursor c = this.myDataBase.rawQuery(query, selectionArgs);

        if (c.moveToFirst()) {
            do {
                // Each row also loads the product's full price list and its barcodes, so every
                // product costs two extra queries. Optional selection and blocked are always false
                // here.
                Product product = new Product(c.getLong(0), //ID
                        c.getString(1), //Name
                        c.getString(2),  //Short Name
                        c.getString(13), //Order name
                        c.getLong(3), // Rubric
                        this.getPrices(c.getLong(0)),
                        c.getInt(4) == 1, //ARCHIVED
                        c.getInt(5) == 1,  //Favorite
                        c.getInt(7) == 1, //FREE_PRICE
                        this.activity.barCodeHelper.get(c.getLong(0)), //bareCodes
                        c.getInt(9), // PRESTATION_QUANTITY
                        c.getInt(10), //  PRESTATION_DISPLAY
                        c.getInt(11), //  Minimum Stock
                        c.getString(12),       //External ID
                        c.getInt(8), //Type of product
                        false, //Optional selection
                        false);  //Blocked
                product.setImage(c.getString(6));
                product.setPoints(c.getFloat(14));
                product.setFidelityPoints(c.getFloat(15));
                product.setExpiration(c.getInt(16));
                products.add(product);
            } while (c.moveToNext());
        }

        c.close();

        return products;

    }

    /**
     * Returns every price row of the product, for sale or not, ordered by sale method. The tax
     * grouping holds only the id, with no lookup through tvaCodeHelper.
     */
    public ArrayList<Price> getPrices(long productId) {

        String[] selectionArgs = {String.valueOf(productId)};

        ArrayList<Price> prices = new ArrayList<>();

        // The join with products means prices are returned only while a product row with that ID
        // exists.
        String query = " SELECT pp.ID_SALE_METHOD, pp.ID_TVA_CODE, pp.PRICE, pp.ID_PRICE_PERIOD, pp.FOR_SALE "
                + " FROM products_prices pp, products p "
                + " WHERE  pp.ID_PRODUCT = ? AND p.ID = pp.ID_PRODUCT ORDER BY pp.ID_SALE_METHOD";

        Cursor c = this.myDataBase.rawQuery(query, selectionArgs);

        if (c.moveToFirst()) {
            do {
                Price price = new Price(c.getFloat(2), //price
                        c.getLong(0), //ID_SALE_METHOD
                        c.getLong(3), //ID PERIOD
                        new TaxGrouping(c.getLong(1)),
                        c.getInt(4) == 1 //FOR SALE
                );
                prices.add(price);
            } while (c.moveToNext());
        }

        c.close();

        return prices;
    }

    /**
     * Counts every product row in the rubric, archived and deletion-flagged ones included.
     */
    public int getProductCount(long rubricId) {

        String columns[] = {COLUMN_ID};
        String selection = COLUMN_ID_RUBRIC + " = ?";
        String selectionArgs[] = {String.valueOf(rubricId)};

        Cursor c = this.myDataBase.query(
                PRODUCTS, columns, selection, selectionArgs, null, null, null
        );

        int count = c.getCount();

        c.close();

        return count;
    }


    /**
     * Replaces one product. Its row and prices are removed first so the plain price INSERT in
     * insertFast does not duplicate them, then its barcodes are swapped for "barcode_variations".
     * Any exception rolls back every step and is only logged.
     */
    public void insert(JSONObject object) {
        // Android transactions nest: the insertFast and barcode calls run inside this one, and
        // nothing is committed until this outer transaction ends successfully.
        this.myDataBase.beginTransactionNonExclusive();
        try {

            MyApplication.getInstance().getDatabase().productHelper.remove(object.getLong("id"));

            // Wraps the single object in an array so the bulk insertFast path can be reused.
            JSONArray array = new JSONArray();
            array.put(object);

            MyApplication.getInstance().getDatabase().productHelper.insertFast(array);

            MyApplication.getInstance().getDatabase().barCodeHelper.remove(object.getLong("id"));

            MyApplication.getInstance().getDatabase().barCodeHelper.insertAll(object.getJSONArray("barcode_variations"));

            this.myDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        } finally {
            this.myDataBase.endTransaction();
        }
    }

    /**
     * Deletes the product row and all its prices; category links and barcodes are left alone here.
     */
    public void remove(long productId) {
        String[] selectionArgs = {String.valueOf(productId)};
        this.myDataBase.delete(PRODUCTS, COLUMN_ID + " = ?", selectionArgs);
        this.myDataBase.delete(PRODUCTS_PRICES, COLUMN_PRICE_ID_PRODUCT + " = ?", selectionArgs);
    }

    /**
     * ids is a comma-separated list put into IN (...) as given. Example: "3,5,8" deletes products
     * 3, 5 and 8 and their prices.
     */
    public void remove(String ids) {
        this.myDataBase.delete(PRODUCTS, COLUMN_ID + " IN (" + ids + ") ", null);
        this.myDataBase.delete(PRODUCTS_PRICES, COLUMN_PRICE_ID_PRODUCT + " IN (" + ids + ") ", null);
    }

    /**
     * Writes products from JSON in one transaction, reusing three compiled statements with
     * clearBindings after each execute. Per product: old category links deleted, prices inserted,
     * category links inserted, then the product row inserted or replaced. The prices insert is
     * plain, so callers must remove old prices first, as insert and remove() do.
     */
    public void insertFast(JSONArray products) {

        // The FAVORITE value is read from the existing row with the same ID, so a replace keeps
        // the local favorite flag and a new product gets 0.
        String sql = " INSERT OR REPLACE INTO products ( TYPE, FREE_PRICE, ID, N_PRODUCT, A_PRODUCT, ID_RUBRIC," +
                " ARCHIVE, FAVORITE, PRESTATION_QUANTITY,  PRESTATION_DISPLAY, HAS_BARCODE, ACCOUNT_ID, " +
                COLUMN_STOCK_MINIMUM + ", " + COLUMN_EXTERNAL_ID + ", " + COLUMN_ORDER_NAME + ", " + COLUMN_DESCRIPTION +
                ", " + COLUMN_ID_KITCHEN_LEVEL + ", " + COLUMN_SUFFIX_KITCHEN_LEVEL + ", " + COLUMN_POINTS +
                ", " + COLUMN_FIDELITY_POINTS + ", " + COLUMN_OPTIONAL_SELECTION + ", " + COLUMN_BLOCKED + ", " + COLUMN_EXPIRATION +
                ", " + COLUMN_UNIT_MEASURE + ", " + COLUMN_UNIT_MEASURE_VALUE +
                ")  VALUES (?,?,?,?,?,?,?,COALESCE((SELECT FAVORITE FROM products WHERE ID = ?),0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        this.myDataBase.beginTransactionNonExclusive();
        SQLiteStatement statement = this.myDataBase.compileStatement(sql);
        sql = " INSERT INTO products_prices (ID_PRODUCT, ID_SALE_METHOD, ID_TVA_CODE, ID_PRICE_PERIOD, PRICE" +
                ", FOR_SALE) VALUES (?,?,?,?,?,?)";

        SQLiteStatement statementPrice = this.myDataBase.compileStatement(sql);

        sql = " INSERT INTO product_category_product (ID_PRODUCT, ID_CATEGORY) VALUES (?,?)";

        SQLiteStatement statementProductCat = this.myDataBase.compileStatement(sql);

        try {
        for (int i = 0; i < products.length(); i++) {
            try {
                // Each element is parsed again from its string form before Product and Price read
                // their fields.
                JSONObject object = new JSONObject(products.get(i).toString());
                Product product = new Product(object);

                this.myDataBase.delete("product_category_product", "ID_PRODUCT = " + product.getId(), null);

                JSONArray prices = object.getJSONArray("prices");

                for (int k = 0; k < prices.length(); k++) {

                    JSONObject object1 = new JSONObject(prices.get(k).toString());
                    Price price = new Price(object1);

                    statementPrice.bindLong(1, product.getId());
                    statementPrice.bindLong(2, price.getSaleMethod());
                    statementPrice.bindLong(3, price.getTvaCode().getId());
                    statementPrice.bindLong(4, price.getIdPricePeriod());
                    statementPrice.bindDouble(5, price.getPrice());
                    // The flag is bound as 1.0 or 0.0; the INTEGER column stores it as 1 or 0,
                    // which the FOR_SALE = 1 filters match.
                    statementPrice.bindDouble(6, price.isForSale() ? 1 : 0);

                    statementPrice.execute();
                    statementPrice.clearBindings();
                }

                JSONArray categories = object.getJSONArray("categories");
                for (int k = 0; k < categories.length(); k++) {
                    statementProductCat.bindLong(1, product.getId());
                    statementProductCat.bindLong(2, categories.getJSONObject(k).getLong("id"));

                    statementProductCat.execute();
                    statementProductCat.clearBindings();
                }

                statement.bindLong(1, product.getType());
                statement.bindLong(2, product.isFreePrice() ? 1 : 0);
                statement.bindLong(3, product.getId());
                statement.bindString(4, product.getName());
                statement.bindString(5, product.getShortName());
                statement.bindLong(6, product.getRubric());

                statement.bindLong(7, product.getArchived());
                // Second binding of the product id, for the COALESCE subquery that keeps the
                // favorite flag.
                statement.bindLong(8, product.getId());
                statement.bindLong(9, product.getPrestationQuantity());
                statement.bindLong(10, product.getPrestationDisplay());
                // HAS_BARCODE is written as 0 for every product, and DESCRIPTION below as an empty
                // string.
                statement.bindLong(11, 0);
                statement.bindLong(12, product.getAccountId());
                statement.bindLong(13, product.getMinimumStock());
                statement.bindString(14, product.getExternalID());
                statement.bindString(15, product.getOrderName());
                statement.bindString(16, "");

                statement.bindLong(17, product.getId_kitchen_level());
                statement.bindString(18, product.getKitchenSuffix());
                // Points are stored as text from String.valueOf, e.g. 2.5f becomes "2.5"; getFloat
                // reads them back as numbers.
                statement.bindString(19, String.valueOf(product.getPoints()));
                statement.bindString(20, String.valueOf(product.getFidelityPoints()));
                statement.bindLong(21, product.isOptionalSelection() ? 1 : 0);
                statement.bindLong(22, product.isBlocked() ? 1 : 0);
                statement.bindLong(23, product.getExpiration());

                statement.bindLong(24, product.getUnitMeasure());
                statement.bindString(25, String.valueOf(product.getUnitMeasureValue()));

                statement.execute();
                statement.clearBindings();
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException", e);
            }

        }
            // Success is set even when some products failed to parse; any other exception skips
            // this and rolls back.
            this.myDataBase.setTransactionSuccessful();
        } finally {
            statement.close();
            statementPrice.close();
            statementProductCat.close();
            this.myDataBase.endTransaction();
        }

        // Runs after the commit and outside the transaction: deletes products still flagged
        // ARCHIVE = 2, i.e. rows flagged by remove() that this run did not replace.
        this.myDataBase.delete(PRODUCTS, COLUMN_ARCHIVE + " = 2 ", null);
    }

    /**
     * Prepares a full reload: every product is flagged ARCHIVE = 2 and all prices are deleted.
     * Flagged rows are hidden from getProducts and getPrices until insertFast replaces them or
     * deletes the ones left.
     */
    public void remove() {

        ContentValues contentValues = new ContentValues();
        contentValues.put(COLUMN_ARCHIVE, 2);
        this.myDataBase.update(PRODUCTS, contentValues, null, null);
        this.myDataBase.delete(PRODUCTS_PRICES, null, null);
    }

    public Product get(long productId, boolean full) {
        return getBySelection(COLUMN_ID + " = ?", new String[]{String.valueOf(productId)}, full);
    }

    /**
     * Finds the product through barCodeHelper; returns null when the barcode is unknown.
     */
    public Product get(String barcode, boolean full) {
        ProductBarcode productBarcode = this.activity.barCodeHelper.getProduct(barcode);
        if (productBarcode != null) {
            return getBySelection(" ID = " + productBarcode.getIdProduct(), null, full);
        } else {
            return null;
        }
    }

    /**
     * selection is a WHERE fragment, with or without ? parameters. Returns null when nothing
     * matches; archive values are not filtered, so flagged rows are found too.
     */
    private Product getBySelection(String selection, String[] selectionArgs, boolean full) {
        RequestManager manager = new RequestManager("SELECT");
        manager.addColumn("p.ID");
        manager.addColumn("p.N_PRODUCT");
        manager.addColumn("p.A_PRODUCT");
        manager.addColumn("p.ID_RUBRIC");
        manager.addColumn("p.ARCHIVE");
        manager.addColumn("p.FAVORITE");
        manager.addColumn("p.TYPE");
        manager.addColumn("pg.IMAGE_LINK");
        manager.addColumn("p.PRESTATION_QUANTITY");
        manager.addColumn("p.PRESTATION_DISPLAY");
        manager.addColumn("p.FREE_PRICE");
        manager.addColumn("p." + COLUMN_ACCOUNT_ID);
        manager.addColumn("p." + COLUMN_STOCK_MINIMUM);
        manager.addColumn("p." + COLUMN_EXTERNAL_ID);
        manager.addColumn("p." + COLUMN_ORDER_NAME);
        manager.addColumn("p." + COLUMN_SUFFIX_KITCHEN_LEVEL);
        manager.addColumn("p." + COLUMN_ID_KITCHEN_LEVEL);
        manager.addColumn("p." + COLUMN_POINTS);
        manager.addColumn("p." + COLUMN_FIDELITY_POINTS);
        manager.addColumn("p." + COLUMN_OPTIONAL_SELECTION);
        manager.addColumn("p." + COLUMN_BLOCKED);
        manager.addColumn("p." + COLUMN_EXPIRATION);
        manager.addColumn("p." + COLUMN_UNIT_MEASURE_VALUE);
        manager.addColumn("p." + COLUMN_UNIT_MEASURE);
        manager.addTable("products p");
        // A product with several gallery images gives several rows; only the first row is read.
        manager.setLeftJoin("LEFT JOIN  product_gallery pg ON p.ID = pg.ID_PRODUCT ");
        manager.addWhere(selection);

        Cursor c = this.myDataBase.rawQuery(manager.buildQuery(), selectionArgs);

        Product product = null;

        if (c.moveToFirst()) {
            // Favorite comes from the products table column, which insertFast preserves. Indexes
            // follow the addColumn order above (0 to 23).
            product = new Product(c.getLong(0), //ID
                    c.getString(1), //Name
                    c.getString(2), //Short Name
                    c.getString(14), //Order name
                    c.getLong(3), // Rubric
                    null,
                    c.getInt(4) == 1, //ARCHIVED
                    c.getInt(5) == 1, //Favorite
                    c.getInt(10) == 1, //Free Price
                    this.activity.barCodeHelper.get(c.getLong(0)), //bareCodes
                    c.getInt(8), // PRESTATION_QUANTITY
                    c.getInt(9), //  PRESTATION_DISPLAY
                    c.getInt(12), //  Minimum Stock
                    c.getString(13), //External ID
                    c.getInt(6), //Type of product
                    c.getInt(19) == 1, //Optional selection
                    c.getInt(20) == 1);  //Blocked
            product.setKitchenSuffix(c.getString(15));
            product.setId_kitchen_level(c.getLong(16));
            product.setImage(c.getString(7));
            product.setAccountId(c.getLong(11));
            product.setPoints(c.getFloat(17));
            product.setFidelityPoints(c.getFloat(18));
            product.setExpiration(c.getInt(21));
            product.setUnitMeasureValue(c.getFloat(22));
            product.setUnitMeasure(c.getInt(23));

            // A full load adds prices, categories and, for each category, its product list, one
            // extra query per category.
            if(full) {
                product.setPrices(getPrices(product.getId()));
                product.setCategories(this.activity.productCategoryHelper.getCategories(product.getId()));
                for(Category c1:product.getCategories()){
                    c1.setProducts(this.activity.productCategoryHelper.getCategoryProducts(c1.getId()));
                }
            }
        }
        c.close();
        return product;
    }
}
