/*
 * Tracks per-product stock in SQLite and stores saved stock models, which are named lists of
 * product quantities kept in a header table plus a detail table. The production table keeps, for
 * each product, INITIAL, INPUT, OUTPUT and a consumed QUANTITY. Available stock is derived as
 * initial + input − output − quantity, and quantities on waiting notes that have no ticket yet
 * also count against it. update(List) adds positive movements to INPUT and all others to OUTPUT,
 * and inserts a row when the product has none; update(long, float) adds to QUANTITY. The
 * constructor must run first, since it creates the tables that every other method queries.
 */
package com.evvador.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.evvador.database.datas.ProductHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.stock.StockDetail;
import com.evvador.datas.stock.StockModel;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StockModelHelper {

    // tables
    private static final String TABLE = "stock_model_v1";
    private static final String TABLE_DETAIL = "stock_model_detail_v1";
    private static final String TABLE_PRODUCTION = "stock_model_production_v2";
    private static final String TAG = "StockModelHelper";
    // columns stock model
    private static final String COLUMN_ID = "ID";
    private static final String COLUMN_NAME = "NAME";
    private static final String COLUMN_DATE = "DATE";
    // columns stock model detail
    private static final String COLUMN_DET_ID_STOCK_MODEL = "ID_STOCK_MODEL";
    private static final String COLUMN_DET_ID_PRODUCT = "ID_PRODUCT";
    private static final String COLUMN_DET_ID_RUBRIC = "ID_RUBRIC";
    private static final String COLUMN_DET_QUANTITY = "QUANTITY";
    //columns stock model production
    private static final String COLUMN_DET_INPUT = "INPUT";
    private static final String COLUMN_DET_OUTPUT = "OUTPUT";
    private static final String COLUMN_DET_INITIAL = "INITIAL";
    private static final String COLUMN_DET_DATE = "DATE";
    private static final String COLUMN_DET_LAST_UPDATE = "LAST_UPDATE";
    /**
     * Borrowed from _MainDatabaseHelper; this helper never opens or closes it.
     */
    private final SQLiteDatabase myDataBase;

    /**
     * Schema setup runs inside the constructor, so the tables exist before any method of the
     * instance is called.
     */
    public StockModelHelper(_MainDatabaseHelper _mainDatabaseHelper){
        this.myDataBase = _mainDatabaseHelper.myDataBase;

        initialize();
    }

    /**
     * CREATE TABLE without IF NOT EXISTS throws SQLException once a table exists, so each
     * statement is caught and logged and setup goes on with the next one.
     */
    private void initialize() {
        try {
            myDataBase.execSQL(" CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_ID + " INTEGER, " +
                    COLUMN_NAME + " TEXT, " +
                    COLUMN_DATE + " TEXT" + ")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }
        try {
            myDataBase.execSQL(" CREATE TABLE " + TABLE_DETAIL + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_DET_ID_STOCK_MODEL + " INTEGER, " +
                    COLUMN_DET_ID_PRODUCT + " INTEGER, " +
                    COLUMN_DET_ID_RUBRIC + " INTEGER, " +
                    COLUMN_DET_QUANTITY + " REAL" + ")");
        } catch (SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        try {
            myDataBase.execSQL( " CREATE TABLE " + TABLE_PRODUCTION + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    COLUMN_DET_ID_PRODUCT + " INTEGER, " +
                    COLUMN_DET_ID_RUBRIC + " INTEGER, " +
                    COLUMN_DET_QUANTITY + " REAL, " +
                    COLUMN_DET_INITIAL + " REAL, " +
                    COLUMN_DET_INPUT + " REAL, " +
                    COLUMN_DET_OUTPUT + " REAL" +
                    ")");
        }
        catch(SQLException e) {
            Debug.e("_MainDatabaseHelper", "SQLException", e);
        }

        // Each ALTER has its own try, so LAST_UPDATE is added even where DATE exists.
        try{
            // ADD COLUMN fails with a duplicate-column error on every run after the first. DEFAULT
            // NULL leaves older rows with a null DATE.
            myDataBase.execSQL(" ALTER TABLE "+TABLE_PRODUCTION+" ADD COLUMN "+COLUMN_DET_DATE+" TEXT DEFAULT NULL");
        }
        catch(SQLException e)
        {
            Debug.e(TAG, "SQLException", e);
        }
        try{
            myDataBase.execSQL(" ALTER TABLE "+TABLE_PRODUCTION+" ADD COLUMN "+COLUMN_DET_LAST_UPDATE+" TEXT DEFAULT NULL");
        }
        catch(SQLException e)
        {
            Debug.e(TAG, "SQLException", e);
        }
    }

    public StockDetail getStockForProduct(long idProduct, NoteTicket ticket, boolean currentNoteTicket) {
        Debug.d("StockModelHelper", "getStockForProduct : " + idProduct);

        // Index order matters below: 0 product, 1 rubric, 2 quantity, 3 input, 4 output, 5
        // initial.
        final String[] columns = new String[]{COLUMN_DET_ID_PRODUCT, COLUMN_DET_ID_RUBRIC, COLUMN_DET_QUANTITY, COLUMN_DET_INPUT, COLUMN_DET_OUTPUT, COLUMN_DET_INITIAL};
        final String where = COLUMN_DET_ID_PRODUCT + " = " + idProduct;
        final Cursor cursor = myDataBase.query(TABLE_PRODUCTION, columns, where, null, null, null, null);
        // Stays null when the product has no production row, and null is returned in that case.
        StockDetail detail = null;
        if (cursor.moveToFirst()) {
            final long id_rubric = cursor.getLong(1);
            // initial + input − output − consumed; for example 10 + 5 − 2 − 3 = 10. Only the first
            // row matching the product is read.
            float quantity = (cursor.getFloat((5)) + cursor.getFloat((3)) - cursor.getFloat((4)) - cursor.getFloat((2)));

            // When true, ticket must be non-null because its idNote and details are read. Other
            // open notes are subtracted first, with this ticket's own note excluded by _id, and
            // then this ticket's in-memory details are subtracted.
            if(currentNoteTicket){
                String request = " SELECT SUM(QUANTITY * QUANTITY_DECIMAL) " +
                        " FROM waiting_notes_details_v5 nd, waiting_notes_v5 n " +
                        " WHERE n.ID_TICKET IS NULL " +
                        " AND n.DELETED IS NULL " +
                        " AND n._id != " + ticket.idNote +
                        " AND n._id = nd.ID_NOTE" +
                        " AND nd.ARCHIVE = 0 " +
                        " AND nd.ID_PRODUCT = " + idProduct;
                Cursor cWaitingNotes = myDataBase.rawQuery(request, null);
                // SUM always yields one row, which holds NULL when no note line matches.
                if (cWaitingNotes.moveToFirst()) {
                    quantity -= cWaitingNotes.getFloat(0);
                }
                cWaitingNotes.close();
                // Example: 10 left, and the ticket holds this product with quantity 2 and decimal
                // 1.5, so the result is 10 − 3 = 7.
                quantity = handleDetailQuantity(quantity, idProduct, ticket.getDetails());
            }
            detail = new StockDetail(idProduct, id_rubric, quantity);
        }
        cursor.close();
        return detail;
    }

    /**
     * Subtracts quantity × decimal for every detail whose orderable id matches, at any depth of
     * the attribute tree.
     */
    private float handleDetailQuantity(float quantity, long idProduct, List<OrderDetail> details){
        for(OrderDetail detail : details){
            if(detail.getOrderable().getId() == idProduct)
                quantity -= detail.getQuantity() * detail.getQuantityDecimal();
            // Recursion runs for every detail, matched or not, so a matching attribute under a
            // non-matching parent is still counted.
            quantity = handleDetailQuantity(quantity, idProduct, detail.getAttributes());
        }

        return quantity;
    }

    /**
     * True as soon as the production table holds any row, whatever the product.
     */
    public boolean hasCurrent(){
        boolean result = false;
        final Cursor cursor = myDataBase.rawQuery(" SELECT * FROM " + TABLE_PRODUCTION+" tp", null);
        if(cursor.moveToFirst()){
            result = true;
        }
        cursor.close();
        return result;
    }

    /** Renvoie les informations de stock des produits; si id_product = 0 alors tous les produits **/
    public ArrayList<String[]> getCurrent(boolean lowStocks, long id_product, boolean checkInPreparation){

        // Builds one String[] per production row joined to its product, with the same stock
        // formula as getStockForProduct.
        Debug.d(TAG, "getCurrent() is called");

        ArrayList<String[]> results = new ArrayList<>();

        //requête pour récupérer les informations des produits
        String request = " SELECT p.A_PRODUCT, tpd."+COLUMN_DET_INITIAL+", tpd."+ COLUMN_DET_QUANTITY + ",  " +
                " tpd."+ COLUMN_DET_INPUT+",  tpd."+ COLUMN_DET_OUTPUT+", p.ID, " +
                " \t\tp."+ProductHelper.COLUMN_STOCK_MINIMUM+", tpd."+COLUMN_DET_LAST_UPDATE+" "+
                " FROM products p, "+TABLE_PRODUCTION+" tpd " +
                " WHERE tpd."+COLUMN_DET_ID_PRODUCT+" = p.ID " ;

        // Low-stock mode also drops products whose ARCHIVE is not 0.
        if(lowStocks)
            request+=" AND p.ARCHIVE = 0 ";
        // Any value of 0 or below leaves the product filter off.
        if(id_product > 0)
            request += " AND p.ID = "+id_product;
        final Cursor cursor = myDataBase.rawQuery(request ,null);

        if(cursor.moveToFirst()){

            do{
                final String product_name = cursor.getString(0);
                final float initial = cursor.getFloat(1);
                float stock = cursor.getFloat(2);
                final float output = cursor.getFloat(4);

                // The minimum is read as an int, so a fractional minimum is truncated before the
                // comparison.
                final int minimum = cursor.getInt(6);

                final long id_p = cursor.getLong(5);
                final float input = cursor.getFloat(3);
                final String last_update = cursor.getString(7);

                String requestWaitingNote = " SELECT SUM(QUANTITY * QUANTITY_DECIMAL) " +
                        " FROM waiting_notes_details_v5 nd, waiting_notes_v5 n " +
                        " WHERE n.ID_TICKET IS NULL " +
                        " AND n.DELETED IS NULL "  +
                        " AND n._id = nd.ID_NOTE" +
                        " AND nd.ARCHIVE = 0 " +
                        " AND nd.ID_PRODUCT = " + id_p;
                Cursor cWaitingNotes = myDataBase.rawQuery(requestWaitingNote, null);
                if (cWaitingNotes.moveToFirst()) {
                    // Waiting-note quantities are added to consumed here, rather than subtracted
                    // from the result as in getStockForProduct. No note is excluded, and attribute
                    // details are not walked.
                    stock += cWaitingNotes.getFloat(0);
                }
                cWaitingNotes.close();

                // Example: initial 20, input 5, output 3, consumed 2 plus waiting 4 gives 20 + 5 −
                // 3 − 6 = 16.
                float final_stock = initial + input - output - stock;
                // Array layout: name, final stock, initial, input, output, consumed including
                // waiting notes, product id, minimum, last update. Last update may be null for
                // rows written before that column was added.
                if(lowStocks){
                    // A stock exactly equal to the minimum counts as low.
                    if(final_stock <= minimum)
                        results.add(new String[] { product_name, String.valueOf(final_stock), String.valueOf(initial), String.valueOf(input), String.valueOf(output), String.valueOf(stock), String.valueOf(id_p), String.valueOf(minimum), last_update });

                }
                else{
                    results.add(new String[] { product_name, String.valueOf(final_stock), String.valueOf(initial), String.valueOf(input), String.valueOf(output), String.valueOf(stock), String.valueOf(id_p), String.valueOf(minimum), last_update });
                }
            }
            while(cursor.moveToNext());
        }

        cursor.close();
        Debug.d(TAG, "results.size() = "+results.size());
        return results;
    }

    /**
     * Matches the _id that insert(String, List) returns. Returns null when there is no such row,
     * and the model's details are not loaded here.
     */
    public StockModel get(long id){
        String request = " SELECT _id, "+COLUMN_NAME+", "+COLUMN_DATE+" " +
                " FROM "+TABLE+" WHERE _id = "+id;
        Cursor cursor = myDataBase.rawQuery(request, null);
        StockModel sm = null;
        if(cursor.moveToFirst()){
            sm = new StockModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2));
        }
        cursor.close();
        return sm;
    }

    /**
     * The inner join drops detail rows whose product is missing from products.
     */
    public ArrayList<OrderDetail> getDetail(final long id_stock_model){

        ArrayList<OrderDetail> results = new ArrayList<>();

        final String request = " SELECT sd."+COLUMN_DET_QUANTITY+", sd."+COLUMN_DET_ID_PRODUCT+", " +
                " p."+ProductHelper.COLUMN_N_PRODUCT+", p."+ProductHelper.COLUMN_A_PRODUCT+" " +
                " FROM "+TABLE_DETAIL+" sd, products p " +
                " WHERE p."+ProductHelper.COLUMN_ID+" = sd."+COLUMN_DET_ID_PRODUCT+" " +
                " AND sd."+COLUMN_DET_ID_STOCK_MODEL+" = "+id_stock_model;
        final Cursor cursor = myDataBase.rawQuery(request, null);
        if(cursor.moveToFirst()){
            do{
                // Quantity 1 with the stored amount as decimal makes quantity × decimal equal the
                // saved value, the same product that insert(String, List) stored.
                OrderDetail detail = new OrderDetail(new Orderable(cursor.getLong(1), cursor.getString(2), cursor.getString(3)), 1);
                detail.setQuantityDecimal(cursor.getFloat(0));
                detail.getOrderable().setPoints(1.f);
                results.add(detail);
            }while(cursor.moveToNext());
        }

        cursor.close();
        return results;
    }

    //get all
    public ArrayList<StockModel> get(){
        // Loads every model, running one extra detail query per model.
        ArrayList<StockModel> results = new ArrayList<>();
        String request = " SELECT _id, "+COLUMN_NAME+", "+COLUMN_DATE+" " +
                " FROM "+TABLE+" ";
        Cursor cursor = myDataBase.rawQuery(request, null);
        StockModel sm;
        if(cursor.moveToFirst()){
            do{
                sm = new StockModel(cursor.getLong(0), cursor.getString(1), cursor.getString(2));

                // Reassigning request does not affect the outer cursor, whose query has already
                // run.
                request = " SELECT "+COLUMN_DET_QUANTITY+", "+COLUMN_DET_ID_PRODUCT+" " +
                        " FROM "+TABLE_DETAIL+" WHERE "+COLUMN_DET_ID_STOCK_MODEL+" = "+cursor.getLong(0);
                Cursor cDetail = myDataBase.rawQuery(request, null);
                if(cDetail.moveToFirst()){
                    do{
                        // The rubric is passed as -99 because this query does not select
                        // ID_RUBRIC.
                        sm.getDetails().add(new StockDetail(cDetail.getLong(1), -99, cDetail.getFloat(0)));
                    }while(cDetail.moveToNext());
                }
                cDetail.close();
                results.add(sm);
            }while(cursor.moveToNext());
        }

        cursor.close();
        return results;
    }


    /**
     * The sign of quantity × decimal chooses the column: −2 × 1 adds 2 to OUTPUT, and 3 × 1 adds 3
     * to INPUT. Zero takes the output path, adding 0 but still touching LAST_UPDATE or inserting a
     * row.
     */
    public void update(final List<OrderDetail> details){

        for(OrderDetail detail : details){

            String request = " SELECT _id FROM "+TABLE_PRODUCTION+" WHERE "+COLUMN_DET_ID_PRODUCT+" = "+detail.getOrderable().getId();
            Cursor c = myDataBase.rawQuery(request, null);
            // Decides between UPDATE and INSERT; an UPDATE on a product with no row would change
            // nothing.
            boolean alreadyExists = c.moveToFirst();
            c.close();

            if(detail.getQuantity() * detail.getQuantityDecimal() > 0)
                setInput(detail.getOrderable().getId(), detail.getQuantity() * detail.getQuantityDecimal(), alreadyExists);
            else
                setOutput(detail.getOrderable().getId(), detail.getQuantity() * detail.getQuantityDecimal(), alreadyExists);
        }
    }

    /**
     * quantity is stored as its absolute value. UPDATE increments INPUT from the row's current
     * value; INSERT starts a row with every other amount at zero and both dates set to now.
     */
    private void setInput(long id, float quantity, boolean alreadyExists){
        String request;
        if(alreadyExists){
            RequestManager requestManager = new RequestManager("UPDATE");
            requestManager.addTable(TABLE_PRODUCTION);
            requestManager.addColumn(COLUMN_DET_INPUT);
            requestManager.addFunctionValue(COLUMN_DET_INPUT+" + "+Math.abs(quantity));
            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());

            requestManager.addWhere(COLUMN_DET_ID_PRODUCT + " = " + id);
            request = requestManager.buildQuery();
        }
        else{
            RequestManager requestManager = new RequestManager("INSERT");
            requestManager.addTable(TABLE_PRODUCTION);
            requestManager.addColumn(COLUMN_DET_ID_PRODUCT);
            requestManager.addValue(id);
            requestManager.addColumn(COLUMN_DET_QUANTITY);
            requestManager.addValue(0.f);
            requestManager.addColumn(COLUMN_DET_INITIAL);
            requestManager.addValue(0.f);

            requestManager.addColumn(COLUMN_DET_INPUT);
            requestManager.addValue(Math.abs(quantity));

            requestManager.addColumn(COLUMN_DET_OUTPUT);
            requestManager.addValue(0.f);

            requestManager.addColumn(COLUMN_DET_DATE);
            requestManager.addValue(Tools.now());

            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());

            request = requestManager.buildQuery();
        }
        myDataBase.execSQL(request);
    }

    /**
     * Mirror of setInput for OUTPUT, so callers may pass the negative amount unchanged.
     */
    private void setOutput(long id, float quantity, boolean alreadyExists){
        String request;
        if(alreadyExists){
            RequestManager requestManager = new RequestManager("UPDATE");
            requestManager.addTable(TABLE_PRODUCTION);
            requestManager.addColumn(COLUMN_DET_OUTPUT);
            requestManager.addFunctionValue(COLUMN_DET_OUTPUT+" + "+Math.abs(quantity));

            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());

            requestManager.addWhere(COLUMN_DET_ID_PRODUCT + " = " + id);
            request = requestManager.buildQuery();
        }
        else{
            RequestManager requestManager = new RequestManager("INSERT");
            requestManager.addTable(TABLE_PRODUCTION);
            requestManager.addColumn(COLUMN_DET_ID_PRODUCT);
            requestManager.addValue(id);
            requestManager.addColumn(COLUMN_DET_QUANTITY);
            requestManager.addValue(0.f);
            requestManager.addColumn(COLUMN_DET_INITIAL);
            requestManager.addValue(0.f);

            requestManager.addColumn(COLUMN_DET_INPUT);
            requestManager.addValue(0.f);

            requestManager.addColumn(COLUMN_DET_OUTPUT);
            requestManager.addValue(Math.abs(quantity));

            requestManager.addColumn(COLUMN_DET_DATE);
            requestManager.addValue(Tools.now());

            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());

            request = requestManager.buildQuery();
        }
        myDataBase.execSQL(request);
    }

    /**
     * Adds the signed quantity to consumed without abs. A positive value lowers available stock
     * and a negative one raises it. Nothing changes when the product has no row.
     */
    public void update(long id_product, float quantity){
        Debug.e("StockModelHelper", "update "+quantity);

        RequestManager requestManager = new RequestManager("UPDATE");
        requestManager.addTable(TABLE_PRODUCTION);
        requestManager.addColumn(COLUMN_DET_QUANTITY);
        requestManager.addFunctionValue(COLUMN_DET_QUANTITY+" + "+quantity);

        requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
        requestManager.addValue(Tools.now());

        requestManager.addWhere(COLUMN_DET_ID_PRODUCT + " = " + id_product);
        String request = requestManager.buildQuery();

        myDataBase.execSQL(request);
    }

    /**
     * Header first: the new row's _id becomes ID_STOCK_MODEL for each detail row, and each stored
     * quantity is quantity × decimal.
     */
    public void insert(String name, final List<OrderDetail> details){

        ContentValues values = new ContentValues();
        values.put(COLUMN_NAME, name);
        values.put(COLUMN_DATE, Tools.now());
        long id = myDataBase.insert(TABLE, null, values);
        for(OrderDetail detail : details){
            String request = " INSERT INTO " + TABLE_DETAIL + " (" + COLUMN_DET_ID_STOCK_MODEL + ", " + COLUMN_DET_ID_PRODUCT + ", " + COLUMN_DET_QUANTITY +") "+
                    " VALUES(" + id + "," + detail.getOrderable().getId() + ", " + (detail.getQuantity() * detail.getQuantityDecimal()) + ") ";
            myDataBase.execSQL(request);
        }
    }

    /**
     * A null array does nothing. Each element always inserts a new row; unlike update(List), it
     * does not check for an existing row for the product.
     */
    public void insert(JSONArray array){

        if(array == null)
            return;

        Debug.d("StockModelHelper", "insert() is called");
        Debug.d("StockModelHelper", "response = "+array.toString());

        for(int index = 0; index < array.length(); index ++){

            try {
                JSONObject jsonProduct = array.getJSONObject(index);

                RequestManager requestManager = new RequestManager("INSERT");
                requestManager.addTable(TABLE_PRODUCTION);
                requestManager.addColumn(COLUMN_DET_ID_PRODUCT);
                requestManager.addValue(jsonProduct.getLong("id_product"));
                requestManager.addColumn(COLUMN_DET_QUANTITY);
                requestManager.addValue(0.f);
                requestManager.addColumn(COLUMN_DET_INITIAL);
                // A "stock" string that does not parse throws NumberFormatException out of the
                // method, which is not caught below, and rows inserted earlier stay.
                requestManager.addValue(Float.parseFloat(jsonProduct.getString("stock")));

                requestManager.addColumn(COLUMN_DET_INPUT);
                requestManager.addValue(0.f);

                requestManager.addColumn(COLUMN_DET_OUTPUT);
                requestManager.addValue(0.f);

                requestManager.addColumn(COLUMN_DET_DATE);
                requestManager.addValue(Tools.now());

                requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
                requestManager.addValue(Tools.now());

                String request = requestManager.buildQuery();
                myDataBase.execSQL(request);

            } catch (JSONException e) {
                // A JSONException skips only this element; the loop continues with the next one.
                Debug.d("StockModelHelper", "JSONException : "+e.getMessage());
            }

        }

    }

    /**
     * Same unconditional insert, with INITIAL set to quantity × decimal for each detail.
     */
    public void insert(final List<OrderDetail> details){

        for(OrderDetail detail : details){
            RequestManager requestManager = new RequestManager("INSERT");
            requestManager.addTable(TABLE_PRODUCTION);
            requestManager.addColumn(COLUMN_DET_ID_PRODUCT);
            requestManager.addValue(detail.getOrderable().getId());
            requestManager.addColumn(COLUMN_DET_QUANTITY);
            requestManager.addValue(0.f);
            requestManager.addColumn(COLUMN_DET_INITIAL);
            requestManager.addValue(detail.getQuantity() * detail.getQuantityDecimal());
            requestManager.addColumn(COLUMN_DET_INPUT);
            requestManager.addValue(0.f);
            requestManager.addColumn(COLUMN_DET_OUTPUT);
            requestManager.addValue(0.f);
            requestManager.addColumn(COLUMN_DET_DATE);
            requestManager.addValue(Tools.now());
            requestManager.addColumn(COLUMN_DET_LAST_UPDATE);
            requestManager.addValue(Tools.now());

            String request = requestManager.buildQuery();
            myDataBase.execSQL(request);
        }
    }

    public void delete(long key) {
        myDataBase.delete(TABLE, "_id = " + key, null);
    }

    /**
     * Empties the production table, after which hasCurrent is false and getStockForProduct returns
     * null.
     */
    public void deleteCurrent(){
        myDataBase.delete(TABLE_PRODUCTION, null, null);
    }
}
