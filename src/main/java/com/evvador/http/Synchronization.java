/*
 * Pulls a point-of-sale device's reference data from a remote API through
 * MyHttpConnection.apiFulleApps and writes it into the local database helpers and the
 * LocalPreferenceManager store. All members are static. The threaded entry points (operateNewAPI,
 * synchronize, synchronizeAll) do the network work on a new Thread and report to the caller's
 * Handler through the message "what" codes: 11 carries a string resource id for progress, 2, 3 or
 * 4 means success, and 47, 49 or 50 means failure. The lastSynchronizationProducts preference is
 * shared state: synchronizeTypeNewAPI sends it as last_check for every type, and postSyncProduct
 * replaces it. synchronizeAll fetches most endpoints first and stores most of their lists only in
 * a later second phase.
 */
package com.evvador.http;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.model.MyPrinter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Synchronization{

    // tag
    public static final String TAG = "Synchronization";

    // JSONOBJECT
    public static final String ACTION = "action";
    /**
     * Values for the JSON "action" field or the type argument; of these, PRODUCTS and DISCOUNT add
     * request parameters in synchronizeTypeNewAPI, and TVARATES, RUBRICS, KITCHENLEVELS,
     * PAYMENTMEANS, TVACODES and SALEMETHODS select a storage branch in synchronize.
     */
    public static final String ADD = "add";
    public static final String UPDATE = "update";
    public static final String PRODUCTS = "products";
    public static final String GET = "get";
    public static final String RUBRICS = "rubrics";
    public static final String KITCHENLEVELS = "kitchen_levels";
    public static final String DISCOUNT = "discount";
    public static final String DELETE = "delete";
    public static final String TVARATES = "tvarates";
    public static final String TVACODES = "tvacodes";
    public static final String PAYMENTMEANS = "paymentmeans";
    public static final String SALEMETHODS  = "salemethods";
    public static final String NOTES = "notes";
    public static final String ARCHIVE = "archive";

    // file postSync
    public static final String FILE_SYNC_SCREENS_HTML = "screens_html";

    public static final String TYPE = "type";
    public static final String ID = "id";

    /**
     * operateNewAPI treats a response "code" of 1 or more as success; for example, a code of 0 or
     * -1 produces message 49.
     */
    private static final int STATUS_OK = 1;

    /**
     * Format of the readable date that synchronizeAll saves as lastSynchronization: day without
     * zero padding, the full month name in the default locale, then a four-digit year.
     */
    public static final String SYNCHRONIZE_PATTERN = "d MMMM yyyy";

    public Synchronization() { }

    public static void KONetwork() { Debug.e(TAG, "KONetwork"); }

    /**
     * synchronise les préférences
     */
    public static void syncPreferences(Context context, MyHttpConnection connection) throws JSONException, NullPointerException{
        // Two-way exchange keyed by the stored server date. With a stored date, it first pulls
        // preferences changed since that date. Only when nothing was pulled does it push the local
        // preferences, printers and payment flags. On a first run the stored date is empty, so the
        // pull is skipped and the method goes straight to the push.
        String lastSync = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.LAST_SYNC_PREFERENCES, "");
        Debug.d(TAG, "lastSync = " + lastSync);
        String newPreference = null;
        if(!lastSync.isEmpty()) {
            // récupère les préférences côté serveur
            JSONObject object = new JSONObject();
            object.put("date", lastSync);
            Debug.d(TAG, "lastSync = " + lastSync);
            // A null response makes the getJSONArray call below throw NullPointerException, which
            // the JSONException catch does not stop, so it reaches the caller as the throws clause
            // allows.
            JSONObject responsePreferences = connection.apiFulleApps(context, "GET", "/devices_preferences", object);
            try {
                JSONArray preferences = responsePreferences.getJSONArray("preferences");
                LocalPreferenceManager.getInstance(context).insert(preferences.toString());
                Debug.d(TAG, "preferences.length = " + preferences.length());
                // An empty pull leaves newPreference null, so the push branch below still runs.
                if (preferences.length() > 0) {
                    newPreference = responsePreferences.getString("date");
                }
                // Read only for the log; if "printers" is missing, the JSONException comes after
                // newPreference is already set, so the push is still skipped.
                JSONArray printers = responsePreferences.getJSONArray("printers");
                Debug.d(TAG, "printers size = " + printers.length());
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
        // Reached on a first run, after an empty pull, or when parsing failed before the server
        // date was read.
        if(newPreference == null) {
            JSONObject object = new JSONObject();
            JSONArray printers = new JSONArray();
            ArrayList<MyPrinter> printerList = MyApplication.getInstance().getDatabase().printerHelper.get(false);
            for (int i = 0; i < printerList.size(); i++) {
                printers.put(printerList.get(i).getJSONObject());
            }
            JSONObject jsonpr = new JSONObject();
            jsonpr.put("devices", printers);
            // The printers go under a "devices" key, so the body holds
            // {"printers":{"devices":[...]}}.
            object.put("printers", jsonpr);

            object.put("preferences", LocalPreferenceManager.getInstance(context).getAll());
            JSONArray drawerPayments = new JSONArray();
            JSONArray favoritePayments = new JSONArray();
            JSONArray enablePayments = new JSONArray();
            // For each payment mean, three boolean preferences are built from its id: for id 7
            // they are "enable_payment_7", "favorite_payment_7" and "drawer_payment_7". Each id
            // whose flag is true goes into the matching array.
            ArrayList<PaymentMean> paymentMeans = MovementConstant.getStatic(context, true, false, false, true);
            for (int i = 0; i < paymentMeans.size(); i++) {
                String key = "enable_payment_" + paymentMeans.get(i).getId();
                if (LocalPreferenceManager.getInstance(context).getBoolean(key, false)) {
                    enablePayments.put(paymentMeans.get(i).getId());
                }
                key = "favorite_payment_" + paymentMeans.get(i).getId();
                if (LocalPreferenceManager.getInstance(context).getBoolean(key, false)) {
                    favoritePayments.put(paymentMeans.get(i).getId());
                }
                key = "drawer_payment_" + paymentMeans.get(i).getId();
                if (LocalPreferenceManager.getInstance(context).getBoolean(key, false)) {
                    drawerPayments.put(paymentMeans.get(i).getId());
                }
            }
            object.put("drawer_payment", drawerPayments);
            object.put("favorite_payment", favoritePayments);
            object.put("enable_payment", enablePayments);
            Debug.d(TAG, "drawer_payment : " + drawerPayments);
            Debug.d(TAG, "favorite_payment : " + favoritePayments);
            Debug.d(TAG, "enable_payment : " + enablePayments);

            // envoie les préférences côté client puis récupère la réponse du serveur
            JSONObject responsePreferences = connection.apiFulleApps(context, "POST", "/devices_preferences", object);
            // isNull is true for a missing key as well as a JSON null; in either case the stored
            // date stays as it was, so the next call starts from the same point.
            if(!responsePreferences.isNull("date")) {
                newPreference = responsePreferences.getString("date");
            }
        }

        // On sauvegarde le dernier timestamp un fois que les deux opérations ont réussis
        if(newPreference != null) {
            Debug.d(TAG, "newPreference = "+newPreference);
            LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.LAST_SYNC_PREFERENCES, newPreference);
        }
    }


    /**
     * Describes this device to the server and stores the point-of-sale configuration it sends
     * back. A JSONException or an unknown package while building the request is only logged, and
     * the request still goes out with the fields added so far.
     */
    public static void getAssociedPointOfSale(Context context, MyHttpConnection connection){
        JSONObject object = new JSONObject();
        try {
            object.put("os_version", "Android "+ Build.VERSION.RELEASE);
            object.put("ip_address", LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.MY_DEVICE_IP, ""));
            object.put("base64", "medium");
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = pInfo.versionName;
            object.put("app_version", version);
            String lastSync = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.lastSynchronizationPointOfSale, "");
            // last_check is sent only after an earlier successful call has stored a date; without
            // it the request carries no last_check.
            if(!lastSync.isEmpty()){
                object.put("last_check", lastSync);
            }
            object.put("sn", Tools.getSerialNumber());
            object.put("extra_data", Tools.getAdditionnalInformations());
        } catch (PackageManager.NameNotFoundException nnfe){
            Debug.e(TAG, "NameNotFoundException = "+nnfe.getMessage());
        } catch (JSONException je){
            Debug.e(TAG, "JSONException = "+je.getMessage());
        }

        JSONObject response = connection.apiFulleApps(context,"GET", "/points_of_sale", object);
        // A null response skips the file writes, the date update and setAssociedPointOfSale.
        if (response != null) {
            try {
                // The home screen HTML is written to its own file and then blanked inside the
                // response. The "points_of_sale" file and the database insert below therefore
                // receive an empty string in its place. A missing "device" object is logged and
                // skipped.
                if (!response.getJSONObject("device").getString("home_screen_html").isEmpty()) {
                    // creation JSONOBJECT
                    JSONObject file = new JSONObject();
                    file.put("date", response.getString("date"));
                    file.put("home_screen_html", response.getJSONObject("device").getString("home_screen_html"));
                    Tools.createJSONFile(context, file, FILE_SYNC_SCREENS_HTML);
                    response.getJSONObject("device").put("home_screen_html", "");
                }
            } catch (Exception e) {
                Debug.e(TAG, e.getMessage());
            }
            try {
                // The file is written before the date is read, so a response without "date" is
                // still saved to the file but leaves the stored date unchanged.
                Tools.createJSONFile(context, response, "points_of_sale");
                LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.lastSynchronizationPointOfSale, response.getString("date"));
            } catch (Exception e){
                Debug.e(TAG, e.getMessage());
            }
            // Runs whether or not the file and date steps above succeeded.
            setAssociedPointOfSale(context, response);
        }
    }

    /**
     * Stores the device name as a preference, passes the whole response to pointOfSaleHelper, then
     * calls MyApplication.setINFORMATIONS. If the name is missing, the error is logged and the
     * insert still runs.
     */
    public static void setAssociedPointOfSale(Context context, JSONObject jsonObject){
        if(Debug.debug){
            Debug.d(TAG, "setAssociedPointOfSale() is called");
            Debug.text(TAG, "jsonObject "+ jsonObject.toString());
        }
        try {
            LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.DEVICE_NAME, jsonObject.getJSONObject("device").getString("name"));
        } catch (JSONException je){
            Debug.e(TAG, "JSONException " +je.getMessage());
        }
        MyApplication.getInstance().getDatabase().pointOfSaleHelper.insert(jsonObject);
        MyApplication.setINFORMATIONS();
    }
    /**
     * Execute une requete
     * @param type le type de donnée ('products', 'discount' etc), ou null
     * @param connection L'objet connection
     * @param url le suplement de l'URL
     * @param method GET ou POST
     * @return la réponse de l'API
     */
    public static JSONObject synchronizeTypeNewAPI(Context context, String type, MyHttpConnection connection, String url, String method){
        // Builds the query parameters from the type. PRODUCTS asks for the full list for the
        // current point of sale without barcodes, and DISCOUNT asks only for active entries. A
        // null type or any other value adds only last_check.
        JSONObject parameters = new JSONObject();
        try {
            if(type != null) {
                if (type.equals(PRODUCTS)) {
                    parameters.put("all", "1");
                    // A null result from getPointOfSaleInfos would throw NullPointerException,
                    // which escapes the JSONException catch and reaches the caller.
                    parameters.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().getId());
                    parameters.put("with_barcode", 0);
                } else if (type.equals(DISCOUNT)) {
                    parameters.put("is_active", 1);
                }
            }
            // The products timestamp is sent as last_check for every type, not only PRODUCTS.
            String lastSync = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.lastSynchronizationProducts, "");
            if(!lastSync.isEmpty()){
                parameters.put("last_check", lastSync);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return connection.apiFulleApps(context, method, url, parameters);
    }

    /**
     * Sends one request on a new thread and reports the result to the handler. The Runnable, when
     * given, runs on that worker thread before the success message is sent, not on the handler's
     * thread.
     */
    public static void operateNewAPI(Context context, String action, String url, Handler handler, JSONObject data, Runnable run){
        Debug.e(TAG, "operateNewAPI() is called");
        Thread tCreate = new Thread(){
            public void run() {
                MyHttpConnection connection = new MyHttpConnection(context);
                JSONObject response = null;
                Message msg = null;
                try {
                    // The comparison is case-sensitive, so an action such as "get" takes the POST
                    // branch.
                    if(action.equals("GET")) {
                        response = connection.apiFulleApps(context, "GET", url, data);
                        msg = handler.obtainMessage(3, response);
                    } else {
                        // Writes into the caller's data object. Every action other than "GET" goes
                        // out as a POST that carries the action name, so "DELETE" is sent as a
                        // POST with action "DELETE".
                        data.put(ACTION, action);
                        response = connection.apiFulleApps(context, "POST", url, data);
                        if(response != null){
                            Debug.e(TAG, response.toString());
                        }
                        // A null response, or one without "code", throws here and ends in message
                        // 47.
                        if(response.getLong("code") >= STATUS_OK){
                            if(run != null){
                                run.run();
                            }
                            if(action.equals("DELETE")) {
                                msg = handler.obtainMessage(4, response);
                            } else {
                                msg = handler.obtainMessage(3, response);
                            }
                        } else {
                            // The server answered, but with a code below STATUS_OK.
                            msg = handler.obtainMessage(49, response);
                        }
                    }

                } catch (Exception e){
                    Debug.e(TAG, e.getMessage());
                    // response may still be null here, for example when the POST itself failed.
                    msg = handler.obtainMessage(47, response);
                }
                handler.sendMessage(msg);
            }
        };
        tCreate.start();
    }



    /**
     * Synchronise suivant le nouvel API ONLINE
     * @param type Le type : 'products', 'rubrics' etc
     * @param url l'URL de l'API
     * @param context Un Context
     * @param handler handler local
     */
    public static void synchronize(String type, String url, Context context, Handler handler){
        // Fetches one type on a new thread and stores its "list" in the matching helper. A null
        // response, a parse error or an insert error yields message 50, and anything else yields 2
        // with the response.
        Thread tSynchronize = new Thread(){
            @Override
            public void run(){
                MyHttpConnection connection = new MyHttpConnection(context);
                JSONObject response = Synchronization.synchronizeTypeNewAPI(context, type, connection, url, "GET");
                Message msg = null;
                if(response == null ){
                    msg = handler.obtainMessage(50, response);
                    handler.sendMessage(msg);
                    return;
                }
                try {
                    // A null type passes synchronizeTypeNewAPI but throws here, and the catch
                    // turns that into message 50.
                    if(type.equals(TVARATES)){
                        JSONArray list = response.getJSONArray("list");
                        MyApplication.getInstance().getDatabase().tvaRateHelper.insert(list);
                    }
                    if(type.equals(RUBRICS)){
                        MyApplication.getInstance().getDatabase().rubricHelper.insert(response.getJSONArray("list"));
                    }
                    if(type.equals(KITCHENLEVELS)){
                        MyApplication.getInstance().getDatabase().kitchenLevelHelper.insert(response.getJSONArray("list"));
                    }
                    if(type.equals(PAYMENTMEANS)){
                        MyApplication.getInstance().getDatabase().paymentMeanHelper.insert(response.getJSONArray("list"));
                    }
                    if(type.equals(TVACODES)){
                        syncTc(context, response);
                    }
                    if(type.equals(SALEMETHODS)){
                        MyApplication.getInstance().getDatabase().saleMethodHelper.insert(response.getJSONArray("list"));
                    }
                    // A type with no branch here, such as PRODUCTS or DISCOUNT, stores nothing yet
                    // still reports 2.
                    if(type.equals("attributes")){
                        syncInf(response.getJSONArray("list"));
                    }
                } catch (Exception e){
                    msg = handler.obtainMessage(50, response);
                    handler.sendMessage(msg);
                    return;
                }
                msg = handler.obtainMessage(2, response);
                handler.sendMessage(msg);
            }
        };
        tSynchronize.start();
    }

    /**
     * Stores the processing-fees flag under the same key name it is read from, then the tax
     * grouping list. A response without that key throws before the list is inserted.
     */
    private static void syncTc(Context context, JSONObject response) throws JSONException {
        LocalPreferenceManager.getInstance(context).putLong(
                LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES,
                response.getLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES.toString()));
        JSONArray list = response.getJSONArray("list");
        MyApplication.getInstance().getDatabase().tvaCodeHelper.insert(list);
    }

    /**
     * Replaces every stored barcode. remove() runs before "list" is read, so a response without
     * "list" leaves the table empty and throws.
     */
    private static void postSyncBarcodes(Context context, JSONObject result, Handler handler) throws JSONException {
        Debug.d(TAG, "postSyncBarcodes() is called");
        handler.sendMessage(handler.obtainMessage(11, R.string.finalize_barcodes));

        MyApplication.getInstance().getDatabase().barCodeHelper.remove();
        MyApplication.getInstance().getDatabase().barCodeHelper.insertAll(result.getJSONArray("list"));

    }

    /**
     * Saves the server date as the new last_check before replacing the products. A missing "date"
     * throws before anything changes. A missing "list" throws after the products are removed, with
     * the new date already saved.
     */
    public static void postSyncProduct(Context context, JSONObject result, Handler handler) throws JSONException {
        Debug.d(TAG, "postSyncProduct() is called");
        if(Debug.debug) {
            Debug.d(TAG, result.toString());
        }
        LocalPreferenceManager.getInstance(context).putString(LocalPreferenceConstant.lastSynchronizationProducts, result.getString("date"));
        handler.sendMessage(handler.obtainMessage(11, R.string.finalize_products));

        // Remove actual list of product && Recreate it
        MyApplication.getInstance().getDatabase().productHelper.remove();
        MyApplication.getInstance().getDatabase().productHelper.insertFast(result.getJSONArray("list"));
        handler.sendMessage(handler.obtainMessage(11, R.string.is_handling));
    }

    private static void syncInf(JSONArray array) throws JSONException {
        MyApplication.getInstance().getDatabase().infoNoteHelper.insert(array);
    }

    /**
     * A null result is skipped silently and leaves the stored discounts as they were.
     */
    private static void syncDiscount(JSONObject result) throws JSONException{
        Debug.d(TAG, "syncDiscount() is called");
        if(result != null) {
            Debug.d(TAG, result.toString());
            MyApplication.getInstance().getDatabase().discountsHelper.insert(result.getJSONArray("list"));
        }
    }

    /**
     * A null result is skipped silently, as in syncDiscount.
     */
    private static void syncPricePeriods(JSONObject result) throws JSONException{
        Debug.d(TAG, "syncPricePeriods() is called");
        if(result != null){
            MyApplication.getInstance().getDatabase().pricePeriodHelper.insert(result.getJSONArray("list"));
        }
    }


    /**
     * Synchronise TOUS les éléments de l'application puis sauvegarde en locale SqLite
     * @param ctx Le context de l'application
     * @param handler Le handler principal
     * @return Le thread
     */
    public static Thread synchronizeAll(Activity ctx, Handler handler){
        // This empty object is the payload of every final message (47, 50 or 2); the fetched data
        // is never put into it. The "please wait" message is sent from the calling thread before
        // the worker starts.
        JSONObject response = new JSONObject();
        handler.sendMessage(handler.obtainMessage(11, R.string.please_wait));
        Thread tSynchronize = new Thread(){
            @Override
            public void run() {
                MyHttpConnection connection = new MyHttpConnection(ctx);
                Message msg = handler.obtainMessage(11, R.string.synchronization_in_progress);
                handler.sendMessage(msg);

                // check instructions synchronisation
                handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_instructions));
                // When the instruction check fails, nothing else is fetched and the handler
                // receives 47.
                if(!_InstructionSync.get(ctx)){
                    msg = handler.obtainMessage(47, response);
                    handler.sendMessage(msg);
                    return;
                }
                // Assigned in the fetch block and read in the save block; both catches return, so
                // the save block runs only when every one of them was assigned.
                JSONObject paymentMeans;
                JSONObject kitchenLevels;
                JSONObject tvaCodes;
                JSONObject rubrics;
                JSONObject tvaRates;
                JSONObject products;
                JSONObject barcodes;
                JSONObject filters;
                JSONObject freeTypes;
                JSONObject attributes;
                JSONObject clientAttributes;
                // Only JSONException and NullPointerException are caught here; any other runtime
                // exception ends the thread without sending a final message.
                try {
                    // Current informations
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_informations));
                    // A null type adds no parameters, but the products last_check is still sent.
                    JSONObject account = Synchronization.synchronizeTypeNewAPI(ctx, null, connection, "/account", "GET");
                    msg = handler.obtainMessage(11, R.string.finalize_informations);
                    handler.sendMessage(msg);
                    // Unlike most lists, the account is stored at once, so it stays stored even if
                    // a later step fails.
                    MyApplication.getInstance().getDatabase().accountHelper.insert(account);
                    // Synchronize preferences
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_preferences));
                    syncPreferences(ctx, connection);
                    // Synchronize associeted point of sale
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_pos));
                    getAssociedPointOfSale(ctx, connection);
                    // Synchronize archives
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_archives));
                    _ArchiveSync.send(ctx, connection);
                    // Synchronize files
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_files));
                    _FileSync.send(ctx, connection);
                    // Synchronize total period
                    _TotalPeriodSync.send(ctx, connection, handler);
                    // Synchronize movement
                    _TicketSync.sendMovements(ctx, connection, handler);
                    // Synchronize invoices
                     _TicketSync.send(ctx, connection, handler);
                    // Synchronize rooms
                    new _RoomPlanSync(ctx).get();
                    // Paiement
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_payment_means));
                    // Called directly with empty parameters, so no last_check is sent, unlike the
                    // calls made through synchronizeTypeNewAPI.
                    paymentMeans = connection.apiFulleApps(ctx, "GET", "/payment_means", new JSONObject());

                    // kitchen levels
                    kitchenLevels = Synchronization.synchronizeTypeNewAPI(ctx, KITCHENLEVELS, connection, "/kitchen_levels", "GET");
                    // Tva
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_tva_codes));
                    tvaRates = Synchronization.synchronizeTypeNewAPI(ctx, TVARATES, connection, "/taxes", "GET");
                    tvaCodes = Synchronization.synchronizeTypeNewAPI(ctx, TVACODES, connection, "/tax_groupings", "GET");
                    // Rubrics
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_rubrics));
                    rubrics = Synchronization.synchronizeTypeNewAPI(ctx, RUBRICS, connection, "/rubrics", "GET");

                    // products
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_products));
                    // Same parameters as synchronizeTypeNewAPI builds for PRODUCTS, but any
                    // failure here is only logged, and the request still goes out with what was
                    // added.
                    JSONObject parameters = new JSONObject();
                    try {
                        parameters.put("all", "1");
                        parameters.put("id_point_of_sale", MyApplication.getPointOfSaleInfos().getId());
                        parameters.put("with_barcode", 0);
                        String lastSync = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.lastSynchronizationProducts, "");
                        if(!lastSync.isEmpty()){
                            parameters.put("last_check", lastSync);
                        }
                    }catch (Exception e)
                    {
                      Debug.d(TAG,"Exception / " + e.getMessage());
                    }
                    products = connection.apiFulleApps(ctx, "GET", "/products", parameters);

                    // barcodes
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_barcodes));
                    // "barcodes" matches no branch in synchronizeTypeNewAPI, so only last_check is
                    // sent.
                    barcodes = Synchronization.synchronizeTypeNewAPI(ctx, "barcodes", connection, "/barcodes", "GET");
                    // Pictures
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_pictures));
                    _ProductGallerySync.get(ctx, null);
                    // Category tree
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_menus));
                    _ProductCategorySync.get(ctx, connection, null);
                    // Free types
                    freeTypes = Synchronization.synchronizeTypeNewAPI(ctx, null, connection, "/free_type", "GET");
                    // Free types, banks, asset settings, price periods and discounts are stored
                    // during the fetch phase itself.
                    MyApplication.getInstance().getDatabase().freeTypeHelper.insert(freeTypes);
                    // Banks

                    JSONObject banks = Synchronization.synchronizeTypeNewAPI(ctx, null, connection, "/accountant/banks", "GET");
                    MyApplication.getInstance().getDatabase().accountantBankHelper.insert(banks);

                    // Asset settings
                    JSONObject assetSetting = connection.apiFulleApps(ctx, "GET", "/assets/settings", new JSONObject());
                    // A null response throws NullPointerException here and ends in message 47.
                    MyApplication.getInstance().getDatabase().assetSettingHelper.insert(assetSetting.getJSONObject("object"));

                    // Price periods
                    JSONObject pricePeriods = Synchronization.synchronizeTypeNewAPI(ctx, "/price_periods", connection, "/price_periods", "GET");
                    syncPricePeriods(pricePeriods);

                    filters = connection.apiFulleApps(ctx, "GET", "/custom_filters/settings/0", new JSONObject());

                    // informations note
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_note_informations));
                    attributes = connection.apiFulleApps(ctx, "GET", "/attributes", new JSONObject());
                    // discount
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_discount));
                    JSONObject discount = Synchronization.synchronizeTypeNewAPI(ctx, DISCOUNT, connection, "/discounts", "GET");
                    syncDiscount(discount);
                    _UserLogSync.get(ctx, connection, handler);
                    // sync clients
                    _ClientSync.execute(ctx, connection, handler, false);
                    // sync orders
                    if(MerchantAccount.Companion.getInstance().hasOption("ORDER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION")) {
                        _OrderSync.execute(ctx);
                    }
                    handler.sendMessage(handler.obtainMessage(11, R.string.synchronize_client_attribute));
                    clientAttributes = Synchronization.synchronizeTypeNewAPI(ctx, null, connection, "/client_attributes", "GET");
                } catch (JSONException je){
                    Debug.e(TAG, "JSONException"+je.getMessage());
                    msg = handler.obtainMessage(47, response);
                    handler.sendMessage(msg);
                    return;
                } catch (NullPointerException  ne){
                    Debug.e(TAG, "NullPointerException "+ne.getMessage());
                    msg = handler.obtainMessage(47, response);
                    handler.sendMessage(msg);
                    return;
                }

                // Save Data
                try {
                    msg = handler.obtainMessage(11, R.string.finalize_payment_means);
                    handler.sendMessage(msg);
                    MyApplication.getInstance().getDatabase().paymentMeanHelper.insert(paymentMeans.getJSONArray("list"));

                    msg = handler.obtainMessage(11, R.string.finalize_sale_methods);
                    handler.sendMessage(msg);
                    // Sale methods are taken from the "sale_methods" array of the products
                    // response; no separate request is made for them.
                    MyApplication.getInstance().getDatabase().saleMethodHelper.insert(products.getJSONArray("sale_methods"));

                    MyApplication.getInstance().getDatabase().kitchenLevelHelper.insert(kitchenLevels.getJSONArray("list"));

                    msg = handler.obtainMessage(11, R.string.finalize_tva_codes);
                    handler.sendMessage(msg);
                    MyApplication.getInstance().getDatabase().tvaRateHelper.insert(tvaRates.getJSONArray("list"));
                    syncTc(ctx, tvaCodes);

                    msg = handler.obtainMessage(11, R.string.finalize_rubrics);
                    handler.sendMessage(msg);
                    MyApplication.getInstance().getDatabase().rubricHelper.insert(rubrics.getJSONArray("list"));

                    msg = handler.obtainMessage(11, R.string.finalize_note_informations);
                    handler.sendMessage(msg);
                    syncInf(attributes.getJSONArray("list"));

                    // The products date is replaced only here, after every request of this run has
                    // already sent the old last_check.
                    postSyncProduct(ctx, products, handler);
                    postSyncBarcodes(ctx, barcodes, handler);

                    MyApplication.getInstance().getDatabase().productGalleryHelper.getDefault(ctx, false);

                    // The readable date in lastSynchronization is written next, before client
                    // attributes and filters are stored, so it is saved even if those two steps
                    // fail.
                    MyApplication.getInstance().loadOrderables();

                    // Save the date of the last synchronization
                    LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.lastSynchronization, new SimpleDateFormat(SYNCHRONIZE_PATTERN, Locale.getDefault()).format(Calendar.getInstance(Locale.getDefault()).getTime()));


                    msg = handler.obtainMessage(11, R.string.finalize_client_attribute);
                    handler.sendMessage(msg);
                    MyApplication.getInstance().getDatabase().clientAttributesHelper.insert(clientAttributes.getJSONArray("list"));

                    MyApplication.getInstance().getDatabase().customFilterHelper.insertAll(filters.getJSONArray("list"));

                } catch (Exception e) {
                    Debug.e(TAG, e.getMessage());
                    msg = handler.obtainMessage(50, response);
                    handler.sendMessage(msg);
                    return;
                }
                // Sent only after every fetch and save step has finished without an exception.
                msg = handler.obtainMessage(2, response);
                handler.sendMessage(msg);
            }
        };
        tSynchronize.start();
        // Returns the thread after starting it; progress and the result still arrive through the
        // handler.
        return tSynchronize;
    }
}
