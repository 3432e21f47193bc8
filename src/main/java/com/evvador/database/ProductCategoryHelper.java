/*
 * Stores product categories received as JSON in the local SQLite database and reads them back as
 * Category, Orderable and FormulaProduct objects. Three tables hold the data: category rows,
 * option rows (a product offered in a category, with its price and tax grouping id), and links
 * between a product and its categories. The constructor creates or extends these tables on the
 * database shared by _MainDatabaseHelper, and that helper also gives access to the product, tax
 * code and kitchen level helpers used while inserting and reading. Reads join these tables with
 * the products table and resolve tax grouping and kitchen level for each row.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database.datas.ProductHelper;
import com.evvador.datas.Category;
import com.evvador.datas.FormulaProduct;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.utility.Debug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCategoryHelper {

    // Debug Tag.
    public static String TAG = "ProductCategoryHelper";

    // table product category
    private static final String PRODUCT_CATEGORY = "product_category";

    /**
     * Category id as sent in the JSON, distinct from the local _id key; every read and delete
     * matches on this column.
     */
    private static final String COLUMN_CAT_ID = "ID";

    private static final String COLUMN_CAT_NAME = "NAME";

    /**
     * Filled from the JSON key max_quantity.
     */
    private static final String COLUMN_CAT_QUANTITY = "QUANTITY";

    private static final String COLUMN_CAT_MIN_QUANTITY = "MIN_QUANTITY";

    private static final String COLUMN_CAT_DISTINCT_SELECTION = "DISTINCT_SELECTION";

    /**
     * Type 1 marks variation categories: getOptions selects them, and insertOption replaces their
     * products in the products table.
     */
    private static final String COLUMN_CAT_TYPE = "TYPE";

    private static final String COLUMN_CAT_COMPULSORY = "COMPULSORY";

    private static final String COLUMN_CAT_AUTOMATIC = "AUTOMATIC";

    private static final String COLUMN_CAT_ID_KITCHEN_LEVEL = "ID_KITCHEN_LEVEL";

    /**
     * One row per product offered in a category, with the price charged for it there.
     */
    private static final String PRODUCT_CATEGORY_OPTIONS = "product_category_options";

    private static final String COLUMN_OPT_ID_CATEGORY = "ID_CATEGORY";

    private static final String COLUMN_OPT_ID_PRODUCT = "ID_PRODUCT";

    private static final String COLUMN_OPT_PRICE = "PRICE";

    /**
     * 0 when the JSON tax grouping is null; getProducts reads 1 as the product's own tax grouping
     * and any other positive value as a tax code id.
     */
    private static final String  COLUMN_OPT_ID_TVA_CODE = "ID_TVA_CODE";

    /**
     * Links a base product to its categories; getProducts and getCategories join through it.
     */
    public static final String PRODUCT_CATEGORY_PRODUCT = "product_category_product";

    private static final String COLUMN_PRO_ID_CATEGORY = "ID_CATEGORY";

    public static final String COLUMN_PRO_ID_PRODUCT = "ID_PRODUCT";

    private final SQLiteDatabase myDataBase;

    /**
     * Main helper, used to reach the sibling helpers during inserts and reads.
     */
    private final _MainDatabaseHelper activity;

    /**
     * Package-private; initialize runs here, so the tables exist before any other method is
     * called.
     */
    ProductCategoryHelper(_MainDatabaseHelper helper) {
        myDataBase = helper.myDataBase;
        this.activity = helper;
        initialize();
    }

    private void initialize() {
        try {
            // CREATE TABLE has no IF NOT EXISTS, so once the table exists each later run throws
            // SQLException here, which is logged and ignored.
            myDataBase.execSQL(
                    " CREATE TABLE " + PRODUCT_CATEGORY + " (_id INTEGER PRIMARY KEY" +
                    ", " + COLUMN_CAT_ID + " NUMERIC" +
                    ", " + COLUMN_CAT_NAME + " TEXT" +
                    ", " + COLUMN_CAT_QUANTITY + " NUMERIC" +
                    ", " + COLUMN_CAT_TYPE + " INTEGER" +
                    ", " + COLUMN_CAT_COMPULSORY + " INTEGER)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        // Each of the four ALTERs has its own try, so one whose column exists does not stop the
        // others. DEFAULT 0 gives older rows false flags and no kitchen level.
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCT_CATEGORY + " ADD COLUMN " + COLUMN_CAT_DISTINCT_SELECTION + " INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCT_CATEGORY + " ADD COLUMN " + COLUMN_CAT_MIN_QUANTITY + " INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCT_CATEGORY + " ADD COLUMN " + COLUMN_CAT_AUTOMATIC + " INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCT_CATEGORY + " ADD COLUMN " + COLUMN_CAT_ID_KITCHEN_LEVEL + " INTEGER DEFAULT 0");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        // Same pattern as above: creation fails and is logged once the options table exists, then
        // its ALTER runs in its own try.
        try {
            myDataBase.execSQL(
                    " CREATE TABLE " + PRODUCT_CATEGORY_OPTIONS + " (_id INTEGER PRIMARY KEY" +
                            ", " + COLUMN_OPT_ID_CATEGORY + " INTEGER" +
                            ", " + COLUMN_OPT_ID_PRODUCT + " INTEGER" +
                            ", " + COLUMN_OPT_PRICE + " REAL)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        try {
            myDataBase.execSQL("ALTER TABLE " + PRODUCT_CATEGORY_OPTIONS + " ADD COLUMN " + COLUMN_OPT_ID_TVA_CODE + " INTEGER");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        // Link table, created the same way; nothing in this class writes to it.
        try {
            myDataBase.execSQL(
                    " CREATE TABLE " + PRODUCT_CATEGORY_PRODUCT + " (_id INTEGER PRIMARY KEY" +
                            ", " + COLUMN_PRO_ID_CATEGORY + " INTEGER" +
                            ", " + COLUMN_PRO_ID_PRODUCT + " INTEGER)");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

    }

    /** INSERT **/
    public void insertCategory(JSONObject category) throws JSONException {

        // Every JSON getter below throws JSONException on a missing key, and all of them run
        // before any write, so a malformed category leaves the tables unchanged. Flags become 1
        // only when the JSON value is exactly 1; a value of 2 is stored as 0.
        Debug.d(TAG, "insertCategory() is called");
        Debug.d(TAG, category.toString());

        // Instantiation of a variable ContentValues
        ContentValues productContent = new ContentValues();

        // id
        productContent.put(COLUMN_CAT_ID, category.getLong("id"));
        // name
        productContent.put(COLUMN_CAT_NAME, category.getString("name"));
        // quantity
        productContent.put(COLUMN_CAT_QUANTITY, category.getInt("max_quantity"));
        // min quantity
        productContent.put(COLUMN_CAT_MIN_QUANTITY, category.getInt("min_quantity"));
        // distinct choice
        productContent.put(COLUMN_CAT_DISTINCT_SELECTION, category.getInt("distinct_selection") == 1 ? 1 : 0);
        // type category
        productContent.put(COLUMN_CAT_TYPE, category.getInt("type"));
        // compulsory
        productContent.put(COLUMN_CAT_COMPULSORY, category.getInt("compulsory") == 1 ? 1 : 0);
        // automatic
        productContent.put(COLUMN_CAT_AUTOMATIC, category.getInt("automatic") == 1 ? 1 : 0);
        // id kitchen level
        productContent.put(COLUMN_CAT_ID_KITCHEN_LEVEL, category.getInt("id_kitchen_level"));

        // insert options
        JSONArray options = category.getJSONArray("details");
        // Options are written before the category row. Each goes through insertOption, which
        // catches its own errors, so a bad option is skipped while the others and the category row
        // are still inserted.
        for (int i = 0; i < options.length(); i++) {
            insertOption(category.getLong("id"), category.getInt("type"), options.getJSONObject(i));
        }

        // insert category
        myDataBase.insert(PRODUCT_CATEGORY, null, productContent);
    }

    /**
     * Insert option
     **/
    private void insertOption(long id_category, int category_type, JSONObject option) {

        Debug.d(TAG, "insertOption() is called");
        Debug.d(TAG, option.toString());

        try {
            // Instantiation of a variable ContentValues
            ContentValues productContent = new ContentValues();
            // category
            productContent.put(COLUMN_OPT_ID_CATEGORY, id_category);
            // product
            productContent.put(COLUMN_OPT_ID_PRODUCT, option.getJSONObject("product").getLong("id"));
            // price
            productContent.put(COLUMN_OPT_PRICE, option.getDouble("price"));
            // tva code
            productContent.put(COLUMN_OPT_ID_TVA_CODE, option.isNull("id_tax_grouping") ? 0 : option.getLong("id_tax_grouping"));

            // if category type = variations => replace the product in the products table
            if (category_type == 1) {
                // For variation categories the product embedded in the option replaces any stored
                // product with that id: remove first, then insertFast with a one-element array.
                activity.productHelper.remove(option.getJSONObject("product").getLong("id"));
                JSONArray products = new JSONArray().put(option.getJSONObject("product"));
                activity.productHelper.insertFast(products);
            }
            // insert option
            myDataBase.insert(PRODUCT_CATEGORY_OPTIONS, null, productContent);
        } catch (Exception e) {
            // Any failure only logs and drops this option row; the caller goes on.
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /**
     * GET
     **/
    public Orderable getVariation(Orderable baseProduct, long id_category, long id_option) {

        // Filters on both category and option with no price context, then takes the first match,
        // or null when no row passed the tax grouping check.
        ArrayList<Orderable> products = getProducts(baseProduct, id_category, id_option, 0);
        if(products.isEmpty()) {
            return null;
        } else {
            return products.get(0);
        }

    }

    /**
     * Get all options of a product
     */
    public ArrayList<Orderable> getProducts(Orderable baseProduct, long id_for_products_price) {

        // Passing 0 disables the category and option filters, which are added only for ids above
        // 0.
        return getProducts(baseProduct, 0, 0, id_for_products_price);

    }

    /**
     * GET PRODUCTS / get options of product
     **/
    public ArrayList<Orderable> getProducts(Orderable baseProduct, long id_category, long id_option, long id_for_products_price) {

        Debug.d(TAG, "getProducts() is called");
        Debug.d(TAG, "baseProduct = " + baseProduct.getShortName());

        // init products array
        ArrayList<Orderable> products_list = new ArrayList<>();

        // The two placeholders take the base product id and archive flag 0. The query keeps
        // products with TYPE below 2 that are options of any category linked to the base product.
        // ORDER BY splices in the base product type: below 2 it sorts by category name then option
        // insertion order, otherwise by link row order then product order name.
        String[] paramsRequest = new String[]{String.valueOf(baseProduct.getId()), String.valueOf(0)};

        // request
        String query = " SELECT p.ID, p.N_PRODUCT, p.A_PRODUCT, mp.PRICE, p.ID, p.PRESTATION_QUANTITY, p.PRESTATION_DISPLAY, p.ID_RUBRIC, p." + ProductHelper.COLUMN_STOCK_MINIMUM + ", p." + ProductHelper.COLUMN_EXTERNAL_ID + ", p." + ProductHelper.COLUMN_ORDER_NAME + ", p.TYPE, pc.ID , mp.ID_TVA_CODE, pc.ID_KITCHEN_LEVEL, p."+ProductHelper.COLUMN_OPTIONAL_SELECTION+", p."+ProductHelper.COLUMN_BLOCKED+", p."+ProductHelper.COLUMN_STOCK_MINIMUM+", p."+ProductHelper.COLUMN_UNIT_MEASURE_VALUE+", p."+ProductHelper.COLUMN_UNIT_MEASURE+
                " FROM " + PRODUCT_CATEGORY_OPTIONS + " mp, " + PRODUCT_CATEGORY + " pc, "+PRODUCT_CATEGORY_PRODUCT+" pcp, products p " +
                " WHERE pc.ID = pcp.ID_CATEGORY AND pc.ID = mp.ID_CATEGORY AND pcp.ID_PRODUCT = ? AND p.TYPE < 2 AND p.ID = mp.ID_PRODUCT AND p.ARCHIVE = ? ";
        // add filters
        if (id_category > 0) {
            // Ids are appended as numbers into the SQL text rather than bound.
            query += " AND mp.ID_CATEGORY = " + id_category;
        }
        if (id_option > 0) {
            query += " AND mp.ID_PRODUCT = " + id_option;
        }

        // order by
        query += " ORDER BY " +
                "    (CASE WHEN (" + baseProduct.getType() + " < 2) THEN (pc.NAME) ELSE (pcp._id) END)," +
                "    (CASE WHEN (" + baseProduct.getType() + " < 2) THEN (mp._id) ELSE (p.ORDER_NAME) END) ";

        // get products
        Cursor cursor = myDataBase.rawQuery(query, paramsRequest);

        // Column 12 is pc.ID, 13 mp.ID_TVA_CODE and 14 pc.ID_KITCHEN_LEVEL, matching the SELECT
        // order.
        if (cursor.moveToFirst()) {
            do {
                // init vars to build product class
                TaxGrouping tax_grouping = null;
                KitchenLevel kitchenLevel = null;

                // Tax code 1 asks productHelper for the product's own grouping in the context of
                // id_for_products_price. Above 1 it is looked up as a tax code, and at 0 the base
                // product's grouping is used. For example, 7 gives tvaCodeHelper.get(7).
                if (cursor.getLong(13) == 1) {
                    // tax grouping of the product itself
                    try {
                        tax_grouping = activity.productHelper.getTaxGroupingForProduct(id_for_products_price, cursor.getLong(0));
                    } catch (Exception e) {
                        // On failure tax_grouping stays null, so this row is dropped below.
                        Debug.e(TAG, e.getMessage());
                    }

                } else {
                    if (cursor.getLong(13) > 0) {
                        tax_grouping = activity.tvaCodeHelper.get(cursor.getLong(13));
                    } else {
                        // set product tva
                        tax_grouping = baseProduct.getTvaCode();
                    }
                }

                // Rows without a tax grouping are skipped, so the list can be shorter than the row
                // count.
                if (tax_grouping != null) {

                    // A kitchen level id of 0, the column default, leaves kitchenLevel null.
                    if (cursor.getLong(14) > 0) {
                        kitchenLevel = activity.kitchenLevelHelper.get(cursor.getLong(14));
                    }

                    // build product
                    Orderable product;
                    // The price passed here is mp.PRICE from the option row, not a price from the
                    // products table.
                    product = new Orderable(cursor.getLong(0), cursor.getInt(7), cursor.getString(1), cursor.getString(2), tax_grouping, cursor.getFloat(3), 0, false, false, cursor.getInt(17), cursor.getString(9), cursor.getInt(11), cursor.getInt(15) == 1, cursor.getInt(16) == 1);
                    // Category is the pc.ID of the joined category row.
                    product.setCategory(cursor.getInt(12));
                    product.setKitchenLevel(kitchenLevel);
                    product.setUnitMeasureValue(cursor.getFloat(18));
                    product.setUnitMeasure(cursor.getInt(19));

                    // add product
                    products_list.add(product);
                }

            } while (cursor.moveToNext());
        }
        cursor.close();

        Debug.d(TAG, "products = " + products_list.size());

        return products_list;
    }

    /**
     * Get the products of a category as formula products
     */
    public ArrayList<FormulaProduct> getCategoryProducts(long id_category) {
        ArrayList<FormulaProduct> products = new ArrayList<>();

        // Binds the category id and archive flag 0. Because of the LEFT JOIN with product_gallery,
        // a product without an image gets a null image, and a product with several gallery rows
        // appears once per row.
        String[] paramsRequest = new String[]{String.valueOf(id_category), String.valueOf(0)};

        // query
        String query = " SELECT p.ID, p.N_PRODUCT, p.A_PRODUCT, mp.PRICE, pg.IMAGE_LINK, p.PRESTATION_QUANTITY, p.PRESTATION_DISPLAY, p.ID_RUBRIC, p." + ProductHelper.COLUMN_STOCK_MINIMUM + ", p." + ProductHelper.COLUMN_EXTERNAL_ID + ", p." + ProductHelper.COLUMN_ORDER_NAME + ", p.TYPE, mp.ID_TVA_CODE" +
                " FROM " + PRODUCT_CATEGORY_OPTIONS + " mp, products p " +
                " LEFT JOIN product_gallery  pg ON p.ID = pg.ID_PRODUCT " +
                " WHERE mp.ID_CATEGORY = ? AND p.ID = mp.ID_PRODUCT AND p.ARCHIVE = ? " +
                " ORDER BY p.ORDER_NAME ";

        // get produits
        Cursor cursor = myDataBase.rawQuery(query, paramsRequest);

        if (cursor.moveToFirst()) {
            // Product gets no tax grouping and an empty barcode list. The option's price and tax
            // grouping id (column 12) go to the FormulaProduct instead, with a fixed -99 as its
            // first argument.
            do {
                // get product
                Product product = new Product(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(10), cursor.getInt(7), null, false, false, false, new ArrayList<ProductBarcode>(), cursor.getInt(5), cursor.getInt(6), cursor.getInt(8), cursor.getString(9), cursor.getInt(11), false, false);
                // set product image link
                product.setImage(cursor.getString(4));
                // set category
                product.setCategory(id_category);

                // add product to array
                products.add(new FormulaProduct(-99, product, cursor.getFloat(3), 0, id_category, cursor.getLong(12)));
            } while (cursor.moveToNext());
        }

        cursor.close();

        return products;
    }

    /**
     * Get a category by its id, or null if not found
     */
    public Category getCategory(long id_category) {

        // Stays null when no row matches.
        Category category = null;

        // request
        String query = " SELECT pc." + COLUMN_CAT_ID + ", pc." + COLUMN_CAT_NAME + ", pc." + COLUMN_CAT_QUANTITY + ", "
                + " pc." + COLUMN_CAT_COMPULSORY + ", "
                + " pc." + COLUMN_CAT_ID_KITCHEN_LEVEL + ", "
                + " pc." + COLUMN_CAT_AUTOMATIC + ", "
                + " pc." + COLUMN_CAT_MIN_QUANTITY + ", "
                + " pc." + COLUMN_CAT_DISTINCT_SELECTION +
                " FROM " + PRODUCT_CATEGORY + " pc "
                + " WHERE pc." + COLUMN_CAT_ID + " = " + id_category;
        // get categories
        Cursor cursor = myDataBase.rawQuery(query, null);

        // Only the first row is used; ID is not unique, so inserting the same category twice
        // leaves two rows and this returns the first.
        if (cursor.moveToFirst()) {

            // Category is built from id, name, max quantity, distinct flag, automatic flag,
            // kitchen level id and min quantity, in that order.
            category = new Category(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(7) == 1, cursor.getInt(5) == 1, cursor.getLong(4), cursor.getInt(6));

        }

        cursor.close();

        return category;
    }

    /**
     * options = get categories with type = 1 (VARIATION)
     */
    public ArrayList<Category> getOptions(boolean loadProducts) {
        // Categories of type 1 only, in table order.
        ArrayList<Category> categories = new ArrayList<>();

        // request
        String query = " SELECT pc." + COLUMN_CAT_ID + ", pc." + COLUMN_CAT_NAME + ", pc." + COLUMN_CAT_QUANTITY + ", "
                + " pc." + COLUMN_CAT_COMPULSORY + ", "
                + " pc." + COLUMN_CAT_ID_KITCHEN_LEVEL + ", "
                + " pc." + COLUMN_CAT_AUTOMATIC + ", "
                + " pc." + COLUMN_CAT_MIN_QUANTITY + ", "
                + " pc." + COLUMN_CAT_DISTINCT_SELECTION +
                " FROM " + PRODUCT_CATEGORY + " pc "
                + " WHERE pc." + COLUMN_CAT_TYPE + " = 1 ";

        // get categories
        Cursor cursor = myDataBase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {
                // create category
                Category category = new Category(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(7) == 1, cursor.getInt(5) == 1, cursor.getLong(4), cursor.getInt(6));
                // load products
                if(loadProducts){
                    // When loadProducts is true this runs one extra query per category.
                    category.setProducts(activity.productCategoryHelper.getCategoryProducts(category.getId()));
                }
                // add category
                categories.add(category);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return categories;
    }

    /**
     * Get the categories linked to a product
     */
    public ArrayList<Category> getCategories(long id_product) {

        // Follows the link table, with no type filter; products are not loaded.
        ArrayList<Category> categories = new ArrayList<>();

        // request
        String query = " SELECT pc." + COLUMN_CAT_ID + ", pc." + COLUMN_CAT_NAME + ", pc." + COLUMN_CAT_QUANTITY + ", "
                + " pc." + COLUMN_CAT_COMPULSORY + ", "
                + " pc." + COLUMN_CAT_ID_KITCHEN_LEVEL + ", "
                + " pc." + COLUMN_CAT_AUTOMATIC + ", "
                + " pc." + COLUMN_CAT_MIN_QUANTITY + ", "
                + " pc." + COLUMN_CAT_DISTINCT_SELECTION +
                " FROM " + PRODUCT_CATEGORY + " pc, "+PRODUCT_CATEGORY_PRODUCT+" pcp "
                + " WHERE pc." + COLUMN_CAT_ID + " = pcp." + COLUMN_PRO_ID_CATEGORY + " AND pcp." + COLUMN_PRO_ID_PRODUCT + " = " + id_product;

        // get categories
        Cursor cursor = myDataBase.rawQuery(query, null);

        if (cursor.moveToFirst()) {
            do {

                // create category
                Category category = new Category(
                        cursor.getLong(0),
                        cursor.getString(1),
                        cursor.getInt(2),
                        cursor.getInt(7) == 1,
                        cursor.getInt(5) == 1,
                        cursor.getLong(4),
                        cursor.getInt(6));

                // add category
                categories.add(category);

            } while (cursor.moveToNext());
        }

        cursor.close();

        return categories;
    }

    /**
     * Deletes the category row with this id and its option rows.
     */
    public void remove(long id_category) {

        // Deletes every category row with this ID and its option rows; link rows and products
        // stay.
        Debug.d(TAG, "remove() is called / id = " + id_category);

        // delete selected category
        myDataBase.delete(PRODUCT_CATEGORY, COLUMN_CAT_ID + " = " + id_category, null);
        // delete its options
        myDataBase.delete(PRODUCT_CATEGORY_OPTIONS, COLUMN_OPT_ID_CATEGORY + " = " + id_category, null);

    }

    /**
     * remove all categories
     */
    public void remove() {

        Debug.d(TAG, "remove() is called");

        // delete all categories
        myDataBase.delete(PRODUCT_CATEGORY, null, null);
        // Empties the category and option tables; the link table is not cleared.
        myDataBase.delete(PRODUCT_CATEGORY_OPTIONS, null, null);

    }

}
