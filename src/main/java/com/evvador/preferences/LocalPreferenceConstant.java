package com.evvador.preferences;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every key of the local preferences read and written through LocalPreferenceManager. Each
 * constant carries its key (getReference(), also toString()), the default its readers pass, which
 * also gives its type, and two flags: isSynchronize() for the preferences saved to and restored
 * from the back office (/devices_preferences), isMultiposSync() for the settings a multipos server
 * shares with its clients.
 */
public enum LocalPreferenceConstant {

    // Settings of the till, saved to the back office
    AUTOMATIC_LOGOUT("0", true, true),
    CASHFLOW(false, true, false),
    CASHFLOW_DAILY("-99", true, false),
    CASHFLOW_REPORT(false, true, false),
    CHANGE_ON_FAST_CASH(false, true, true),
    CLOUD_PRINT_MEDIA_SIZE(4, true, false),
    ENABLE_KITCHEN_HISTORY(false, true, true),
    ENABLE_SHARED_NOTE(false, true, false),
    FORCE_CHECK_CLIENT_ACCOUNT(false, true, true),
    GET_CLIENT_API(false, true, false),
    GRID_PRODUCT_SIZE("", true, false),
    HANDLE_CB_MAIL(false, true, true),
    HANDLE_CB_SMS(false, true, true),
    JUSTIFICATIF_LIBELLE("", true, true),
    LOGO_LAYOUT("1", true, true),
    MANUAL_KITCHEN_LEVEL(false, true, true),
    MULTIPOS_MODE(false, true, false),
    NB_PRINT_PREPARE("1", true, true),
    NB_PRINT_TICKET("1", true, true),
    NOTE_DISPLAY_BY("0", true, true),
    NOTE_SORT_BY("0", true, true),
    OPEN_NOTE_SWITCH_VENDOR(false, true, true),
    PREFERENCE_CASHLESS_LIST_CLIENTS(false, true, true),
    PREFERENCE_ENABLE_CASHBACK(false, true, true),
    PREFERENCE_ENABLE_TIPS(false, true, true),
    PREFERENCE_LIMIT_CLOSE_THE_DAY("0", true, false),
    PREFERENCE_MULTIPOS_SYNC_SETTINGS(false, true, false),
    PREFERENCE_PRINT_NOTE_AUTOMATIC(false, true, true),
    PREFERENCE_PRINT_ORDERS_TYPE("0", true, true),
    PREFERENCE_PRINT_PREPARE_AUTOMATIC(false, true, true),
    PREFERENCE_PRINT_TICKET_AUTOMATIC(false, true, true),
    PRINT_ANNONCE_MEMO(false, true, true),
    PRINT_AUTO_BARCODE(false, true, true),
    PRINT_AVERAGE_PEOPLE(false, true, true),
    PRINT_CB_RECEIPT_CLIENT(true, true, true),
    PRINT_CB_RECEIPT_MERCHANT(true, true, true),
    PRINT_CLIENT_DESCRIPTION(false, true, true),
    PRINT_COMMENTS(false, true, true),
    PRINT_SENDED_PRODUCTS(false, true, true),
    PRINT_TICKET_OPERATOR(false, true, true),
    PRINT_TICKET_QRCODE(false, true, true),
    PRINT_ZERO_PRODUCTS(false, true, true),
    SCALES_CONVERT_EUROS(false, true, false),
    SCAN_MODE(false, true, false),
    STOCK_GESTION(false, true, false),
    STOCK_GESTION_SERVICE(false, true, false),
    TICKET_GIFT_LIBELLE("", true, true),
    VFDMessage("", true, false),
    VFDName("", true, false),
    ZALSAVEL_ENABLE_INSTALLMENTS(false, true, false),
    ZALSAVEL_ENABLE_LOGIN(false, true, false),
    ZALSAVEL_ENABLE_TIPPING(false, true, false),
    activateLogs(false, true, false),
    activatePaymentTerminal(true, true, false),
    activatePing(false, true, false),
    autoCashDrawer(false, true, false),
    autoCumulOrder(true, true, true),
    autoCumulPrepare(true, true, true),
    balanceGestionType("1", true, false),
    customerDisplayType(LocalPreferenceManager.TYPE_DISPLAY_CLASSIC, true, false),
    enableCashDrawer(false, true, false),
    orderIntentAutoOpenNote(false, true, true),
    printCstmMsg("", true, true),
    printPromoMsg("", true, true),
    selectedIDFree(1L, true, true),

    // State of this device, kept locally only
    BARCODE_TEMPLATE_ID(0),
    COIN_ACCEPTOR_FORCE_RECONNECT(false),
    CURRENT_EXERCICE(""),
    CURRENT_LOGGED_VENDOR(-99L),
    CURRENT_POINT_OF_SALE(""),
    CURRENT_POINT_OF_SALE_SIREN("Init_Software"),
    CURRENT_SELECT_KITCHEN_LEVEL(0),
    CURRENT_VERSION(""),
    DEVICE_NAME(""),
    ENABLE_SHARED_NOTE_IP(""),
    // Not a preference: the name of the encrypted file holding the coin acceptor settings, written
    // by MyApplication and read back under this name.
    FILE_COIN_ACCEPTOR("coin_acceptor.json", ""),
    FIREBASE_TOKEN(""),
    HAS_CB_RECEIPT(false),
    IS_COIN_ACCEPTOR_ONLINE(false),
    LAST_CHECK_CATEGORIES(""),
    LAST_SYNC_PREFERENCES(""),
    LIST_COUNTRY(""),
    MYPOS_SLAVE_ACTIVATE(false),
    MY_DEVICE_IP(""),
    NEPTING_MERCHANT_CODE(""),
    NEPTING_TOKEN(""),
    NEPTING_TOKEN_DATE(""),
    NEPTING_WEB_SERVICE_URL(""),
    PROTOCOL_CCV_IN_TRANSACTION(false),
    PROTOCOL_CCV_IN_TRANSACTION_AMOUNT(""),
    PROTOCOL_CCV_IN_TRANSACTION_NOTES(0L),
    PROTOCOL_CCV_PREFERENCES(""),
    PROTOCOL_CONCERT_IP_ADDRESS(""),
    PROTOCOL_CONCERT_MODEL_TPE(""),
    PROTOCOL_CONCERT_PORT(""),
    PROTOCOL_PAYBRIDGE_IP_ADDRESS(""),
    PROTOCOL_PAYBRIDGE_PORT("7070"),
    PROTOCOL_PAYBRIDGE_PRINT(false),
    PUSHY_TOKEN(""),
    ROOM_GESTION(false),
    // Prefix of the keys ROOM_PLAN_TYPE_SM_<type>: the sale method of each kind of room element
    ROOM_PLAN_TYPE_SM_(0L),
    SCREEN_KITCHEN_DISABLE(""),
    SMILE_AND_PAY_CASHIER_ID(""),
    SMILE_AND_PAY_STORE_ID(""),
    SMILE_AND_PAY_TOKEN(""),
    STAR_MPOP_CONNECTION(""),
    STAR_MPOP_DEVICE(""),
    STOCK_CLOUD_CHECK_NOTE(true),
    SUM_UP_GESTION(false),
    SUM_UP_PASSWORD(""),
    SUM_UP_REFRESH_TOKEN(""),
    SUM_UP_USERNAME(""),
    // Also the key of the fee in the /tax_groupings answer
    TAX_GROUPING_PROCESSING_FEES(0L),
    VIVAWALLET_JSONRESULT(""),
    VIVAWALLET_NOTEID(0L),
    VIVAWALLET_TIPS_ENABLE(false),
    ZALSAVEL_CONNECTED(false),
    // Prefix of the keys ZOOM_ROOM_PLAN_<room id>
    ZOOM_ROOM_PLAN(1f),
    lastSynchronization(""),
    lastSynchronizationPointOfSale(""),
    lastSynchronizationProducts(""),
    lastSynchronizationRoomPlans(""),
    nNote(0),
    nTicket(0),
    prefix(1);

    private final String reference;
    private final Object defaultValue;
    private final boolean synchronize;
    private final boolean multiposSync;

    LocalPreferenceConstant(String reference, Object defaultValue, boolean synchronize, boolean multiposSync) {
        this.reference = reference == null ? name() : reference;
        this.defaultValue = defaultValue;
        this.synchronize = synchronize;
        this.multiposSync = multiposSync;
    }

    LocalPreferenceConstant(Object defaultValue, boolean synchronize, boolean multiposSync) {
        this(null, defaultValue, synchronize, multiposSync);
    }

    LocalPreferenceConstant(String reference, Object defaultValue) {
        this(reference, defaultValue, false, false);
    }

    LocalPreferenceConstant(Object defaultValue) {
        this(null, defaultValue, false, false);
    }

    public String getReference() {
        return reference;
    }

    public boolean isSynchronize() {
        return synchronize;
    }

    public boolean isMultiposSync() {
        return multiposSync;
    }

    public boolean getBooleanDefaultValue() {
        return (Boolean) defaultValue;
    }

    /**
     * The current value in the form LocalPreferenceManager.insert() takes: {type, key, value},
     * the type being the class of the default (String, Boolean, Integer, Long or Float).
     */
    public JSONObject toJSONObject(Context ctx) throws JSONException {
        LocalPreferenceManager preferences = LocalPreferenceManager.getInstance(ctx);
        Object value;
        if (defaultValue instanceof Boolean)
            value = preferences.getBoolean(this, (Boolean) defaultValue);
        else if (defaultValue instanceof Integer)
            value = preferences.getInteger(this, (Integer) defaultValue);
        else if (defaultValue instanceof Long)
            value = preferences.getLong(this, (Long) defaultValue);
        else if (defaultValue instanceof Float)
            value = preferences.getFloat(this, (Float) defaultValue);
        else
            value = preferences.getString(this, (String) defaultValue);
        JSONObject object = new JSONObject();
        object.put("type", defaultValue.getClass().getSimpleName());
        object.put("key", reference);
        object.put("value", value);
        return object;
    }

    @Override
    public String toString() {
        return reference;
    }
}
