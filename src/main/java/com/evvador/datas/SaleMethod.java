/*
 * Holds the settings of one sale method: kitchen mode, note and order switches, online ordering,
 * delivery and shipping flags, order-slot limits and a display colour. It is built either from
 * explicit values, from a short id-and-name form that fills in defaults, or from a JSON object
 * whose flags are integers. toJSON writes the flags back as 1 or 0, so they read back through the
 * JSON constructor's equals-1 test. Only the fields marked @Expose carry one-letter serialized
 * names for Gson.
 */
package com.evvador.datas;

import android.graphics.Color;

import com.evvador.utility.Debug;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SaleMethod implements Serializable {

    public static final String TAG = "SaleMethod";
    public static final long ID_DEFAULT_ONLINE_SALE = -987654;
    /**
     * Values for kitchenLevel; the two-argument constructor picks STANDARD_KITCHEN, and nothing in
     * this class checks that a stored level is one of these three.
     */
    public static final int DISABLE_KITCHEN = 0;
    public static final int STANDARD_KITCHEN = 1;
    public static final int LEVEL_KITCHEN = 2;
    /**
     * Fallback that getColorInt parses when the stored color string cannot be parsed.
     */
    public static final String DEFAULT_COLOR = "#2980b9";

    @Expose
    @SerializedName("a")
    private long id;
    @Expose
    @SerializedName("c")
    private String name;
    private boolean archived;
    @Expose
    @SerializedName("e")
    private boolean autoOpen;
    /**
     * Set only by a constructor and never changed; there is no setter.
     */
    private final long keyboardInfo;
    private boolean enableNote;

    @Expose
    @SerializedName("r")
    private int kitchenLevel;
    private boolean enableOrderOnline;
    /**
     * Like enableShippingCost and enableClosingDay, this is fixed at construction and can only be
     * read afterwards.
     */
    private final boolean enableDelivery;
    private final boolean enableShippingCost;
    /**
     * These three limits are kept as the raw strings read from JSON; nothing here parses them as
     * numbers.
     */
    private String minimumOrder;
    private String limitOrderSlot;
    private String limitOrderGap;
    private int orderSlot;
    /**
     * Read from and written to the JSON key "ticket_delivery", not a key named after the field.
     */
    @Expose
    @SerializedName("f")
    private boolean waitingWhenCash;

    public SaleMethod(long id, String name) {
        // Defaults, in order: not archived, no auto-open, no waiting when cash, keyboardInfo -99,
        // notes on, orders and closing day off, standard kitchen, online, delivery and shipping
        // off, null limits, order slot 15, colour "#111111" rather than DEFAULT_COLOR.
        this(id, name, false, false, false, -99, true, false, false, STANDARD_KITCHEN, false, false, false, null, null, null, 15, "#111111");
    }
    private String color;
    /**
     * Public, mutable and true for every new instance; it is neither read from nor written to
     * JSON.
     */
    public boolean checked = true;
    private boolean enableOrder;
    private final boolean enableClosingDay;

    /**
     * Stores every argument as given, with no range or null checks; a null color is only handled
     * later by getColorInt.
     */
    public SaleMethod(long id, String name, boolean archived, boolean autoOpen, boolean waitingWhenCash, long keyboardInfo, boolean enableNote, boolean enableOrder, boolean enableClosingDay, int kitchenLevel, boolean enableOrderOnline, boolean enableDelivery, boolean enableShippingCost, String minimumOrder, String limitOrderSlot, String limitOrderGap, int orderSlot, String color){
        this.id = id;
        this.name = name;
        this.archived = archived;
        this.autoOpen = autoOpen;
        this.keyboardInfo = keyboardInfo;
        this.enableNote = enableNote;
        this.enableOrder = enableOrder;
        this.waitingWhenCash = waitingWhenCash;
        this.kitchenLevel = kitchenLevel;

        this.enableClosingDay = enableClosingDay;
        this.enableOrderOnline = enableOrderOnline;
        this.enableDelivery = enableDelivery;
        this.enableShippingCost = enableShippingCost;
        this.minimumOrder = minimumOrder;
        this.limitOrderSlot = limitOrderSlot;
        this.orderSlot = orderSlot;
        this.limitOrderGap = limitOrderGap;
        this.color = color;
    }

    public SaleMethod(JSONObject jsonObject) throws JSONException {
        // A missing key throws JSONException out of the constructor. Each flag is true only when
        // its integer is exactly 1, so 2 or -1 both read as false.
        this(jsonObject.getLong("id"), jsonObject.getString("name"), jsonObject.getInt("archive") == 1, jsonObject.getInt("auto_open") == 1, jsonObject.getInt("ticket_delivery") == 1, jsonObject.getLong("keyboard_info"), jsonObject.getInt("enable_note")==1, jsonObject.getInt("enable_order")==1, jsonObject.getInt("enable_closing_day")==1, jsonObject.getInt("kitchen_level"), jsonObject.getInt("enable_online_order")==1, jsonObject.getInt("enable_delivery")==1, jsonObject.getInt("enable_shipping_cost")==1, jsonObject.getString("minimum_order"), jsonObject.getString("limit_order_slot"), jsonObject.getString("limit_order_gap"), jsonObject.getInt("order_slot"), jsonObject.getString("color"));
    }

    /**
     * Returns a JSON object holding only the id, or null if building it fails, so callers must
     * handle null.
     */
    public JSONObject toJSONID(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            return jsonObject;
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException "+e.getMessage());
            return null;
        }
    }
    /**
     * Writes neither archive, keyboard_info nor enable_closing_day. With JSONObject.put, a null
     * limit string removes that key instead of storing a value. Like toJSONID, it returns null on
     * JSONException.
     */
    public JSONObject toJSON(){
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", id);
            jsonObject.put("name", name);
            jsonObject.put("auto_open", (autoOpen) ? 1:0);
            jsonObject.put("ticket_delivery", (waitingWhenCash) ? 1:0);
            jsonObject.put("kitchen_level", kitchenLevel);
            jsonObject.put("enable_note", (enableNote) ? 1:0);
            jsonObject.put("enable_order", (enableOrder) ? 1:0);
            jsonObject.put("enable_online_order", (enableOrderOnline) ? 1:0);
            jsonObject.put("enable_delivery", (enableDelivery) ? 1:0);
            jsonObject.put("enable_shipping_cost", (enableShippingCost) ? 1:0);
            jsonObject.put("minimum_order", minimumOrder);
            jsonObject.put("limit_order_slot", limitOrderSlot);
            jsonObject.put("limit_order_gap", limitOrderGap);
            jsonObject.put("order_slot", orderSlot);
            jsonObject.put("color", color);
            return jsonObject;
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException "+e.getMessage());
            return null;
        }
    }

    public String getColor() {
        return color;
    }

    /**
     * Color.parseColor throws on a null or unrecognised string, for example "abc". The catch then
     * returns DEFAULT_COLOR's value, so callers always get a usable colour int. Every call is
     * logged.
     */
    public int getColorInt() {
        try {
            Debug.d(TAG, "getColorInt() is called : "+color);
            return Color.parseColor(color);
        } catch (Exception e) {
            Debug.e(TAG, "Exception "+e.getMessage());
            return Color.parseColor(DEFAULT_COLOR);
        }
    }

    public void setColor(String color) {
        this.color = color;
    }

    public boolean isEnableClosingDay() {
        return enableClosingDay;
    }

    public int getKitchenLevel() {
        return kitchenLevel;
    }

    public void setKitchenLevel(int kitchenLevel) {
        this.kitchenLevel = kitchenLevel;
    }

    public void setEnableNote(boolean enableNote) {
        this.enableNote = enableNote;
    }

    public void setOrderSlot(int orderSlot) {
        this.orderSlot = orderSlot;
    }

    public int getOrderSlot() {
        return orderSlot;
    }

    public void setEnableOrderOnline(boolean enableOrderOnline) {
        this.enableOrderOnline = enableOrderOnline;
    }

    public boolean isEnableOrderOnline() {
        return enableOrderOnline;
    }

    public boolean isEnableDelivery() {
        return enableDelivery;
    }

    public boolean isEnableShippingCost() {
        return enableShippingCost;
    }

    public void setMinimumOrder(String minimumOrder) {
        this.minimumOrder = minimumOrder;
    }

    public String getMinimumOrder() {
        return minimumOrder;
    }

    public void setLimitOrderSlot(String limitOrderSlot) {
        this.limitOrderSlot = limitOrderSlot;
    }

    public String getLimitOrderSlot() {
        return limitOrderSlot;
    }

    public void setLimitOrderGap(String limitOrderGap) {
        this.limitOrderGap = limitOrderGap;
    }

    public String getLimitOrderGap() {
        return limitOrderGap;
    }

    public boolean isEnableNote() {
        return enableNote;
    }

    public void setEnableOrder(boolean enableOrder) {
        this.enableOrder = enableOrder;
    }

    public boolean isEnableOrder() {
        return enableOrder;
    }

    public boolean isWaitingWhenCash() {
        return waitingWhenCash;
    }

    public void setWaitingWhenCash(boolean waitingWhenCash) {
        this.waitingWhenCash = waitingWhenCash;
    }

    public long getKeyboardInfo() {
        return keyboardInfo;
    }

    public boolean isAutoOpen() {
        return autoOpen;
    }

    public void setAutoOpen(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public boolean isArchived() {
        return archived;
    }

    public void setArchived(boolean archived) {
        this.archived = archived;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns just the name, so anything that shows this object through toString displays the
     * name, or "null" if none was set.
     */
    @Override
    public String toString() {
        return name;
    }
}
