/*
 * Wraps the app's default SharedPreferences with typed getters and putters that commit at once,
 * each keyed either by a string or by a LocalPreferenceConstant whose toString() is the stored
 * key. Batches of preferences come in as a JSON array through insert. They go out through getAll
 * and getMultipos, which serialize the constants flagged for each kind of sync. The put methods
 * and insert share one editor per instance, while remove and clear each open their own. The
 * helpers at the end read particular settings with fixed fallbacks.
 */
package com.evvador.preferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.evvador.R;
import com.evvador.utility.Debug;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;

public class LocalPreferenceManager {

    /**
     * Values stored under customerDisplayType; the three isCustomerDisplay methods compare the
     * stored text against them.
     */
    public static final String TYPE_DISPLAY_CLASSIC = "classic";
    public static final String TYPE_DISPLAY_CLONE = "clone";
    public static final String TYPE_DISPLAY_DISABLE = "disable";
    public static final String TYPE_STRING = "";
    public static final Boolean TYPE_BOOL = true;
    public static final Integer TYPE_INT = 0;
    public static final Long TYPE_LONG = 0L;
    public static final Float TYPE_FLOAT = 0f;
    public final static String TAG = "LocalPreferenceManager";
    private final Context ctx;
    private final SharedPreferences settings;
    /**
     * Created once per instance and reused; every put method commits it, which also writes
     * anything else still pending on this editor.
     */
    private final SharedPreferences.Editor editor;

    private LocalPreferenceManager(Context ctx) {
        this.settings = PreferenceManager.getDefaultSharedPreferences(ctx);
        this.editor = this.settings.edit();
        this.ctx = ctx;
    }

    /**
     * Each call builds a new manager over the same default preferences, so instances see the same
     * data but have separate editors.
     */
    public static LocalPreferenceManager getInstance(Context ctx) {
        return new LocalPreferenceManager(ctx);
    }

    public SharedPreferences getSettings() {
        return settings;
    }


    /**
     * Uses a fresh editor and commits synchronously; false means the removal was not written.
     */
    public boolean remove(final String key) {
        final SharedPreferences pref = this.settings;
        return pref.edit().remove(key).commit();
    }

    public boolean clear() {
        // Wipes every key in the default preferences file, not only those backed by constants.
        return settings.edit().clear().commit();
    }

    /**
     * Matches getReference() case-insensitively, so "ABC" finds a constant whose reference is
     * "abc"; returns null when none matches.
     */
    public LocalPreferenceConstant valueOfPreference(String pPreference) throws IllegalArgumentException {
        for (LocalPreferenceConstant preference : LocalPreferenceConstant.values()) {
            if (preference.getReference().equalsIgnoreCase(pPreference))
                return preference;
        }
        return null;
    }

    public void insert(String jsonArray) {
        Debug.d(TAG, "insert() is called");
        Debug.d(TAG, "jsonArray = " + jsonArray);
        // Malformed JSON or a top level that is not an array throws here, before the loop, and
        // leaves the method.
        JsonArray aPreference = JsonParser.parseString(jsonArray).getAsJsonArray();
        for (int i = 0; i < aPreference.size(); i++) {
            try {
                JsonObject aObjetCourant = aPreference.get(i).getAsJsonObject();
                String type = aObjetCourant.get("type").getAsString();
                // A missing type or key field throws, and the catch below logs it and skips only
                // this element.
                String key = aObjetCourant.get("key").getAsString();
                // Unknown preferences are skipped
                if (valueOfPreference(key) != null)
                    switch (type) {
                        // Type names match case-sensitively, and the key is stored exactly as
                        // received; any other type, such as "Float", stores nothing.
                        case "String":
                            editor.putString(key, aObjetCourant.get("value").getAsString());
                            break;
                        case "Boolean":
                            try {
                                // Numbers map 1 to true and anything else to false, so 1 gives
                                // true and 0 or 2 give false. Text such as "true" makes getAsInt
                                // throw NumberFormatException, and the catch compares the text:
                                // "true" or "false" are stored and any other text stores nothing.
                                editor.putBoolean(key, aObjetCourant.get("value").getAsInt() == 1);
                            } catch (Exception e) {
                                if (aObjetCourant.get("value").getAsString().equals("false"))
                                    editor.putBoolean(key, false);
                                else if (aObjetCourant.get("value").getAsString().equals("true"))
                                    editor.putBoolean(key, true);
                            }
                            break;
                        case "Integer":
                            editor.putInt(key, aObjetCourant.get("value").getAsInt());
                            break;
                        case "Long":
                            editor.putLong(key, aObjetCourant.get("value").getAsLong());
                            break;
                    }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
        // One commit writes every element accepted above; elements that failed are simply absent.
        if (!editor.commit())
            Debug.e(TAG, "insert : not written to persistent storage.");
    }

    public JSONArray getAll() {
        Debug.d(TAG, "getAll() is called");
        // Built with org.json, whereas getMultipos builds a Gson array.
        JSONArray aPreferenceList = new JSONArray();
        for (LocalPreferenceConstant preference : LocalPreferenceConstant.values())
            if (preference.isSynchronize())
                try {
                    // A constant whose toJSONObject throws is left out without any log.
                    aPreferenceList.put(preference.toJSONObject(ctx));
                } catch (Exception ignored) {
                }
        Debug.d(TAG, aPreferenceList.toString());
        return aPreferenceList;
    }

    public JsonArray getMultipos() {
        Debug.d(TAG, "getMultipos() is called");
        JsonArray aMultipos = new JsonArray();
        for (LocalPreferenceConstant reference : LocalPreferenceConstant.values())
            if (reference.isMultiposSync())
                try {
                    // Converts each org.json object to Gson by serializing it and parsing the text
                    // back.
                    aMultipos.add(JsonParser.parseString(reference.toJSONObject(ctx).toString()).getAsJsonObject());
                } catch (Exception ignored) {
                }
        Debug.d(TAG, "size = " + aMultipos.size());
        return aMultipos;
    }

    public long getLong(String key, long defaultValue) {
        return settings.getLong(key, defaultValue);
    }

    public long getLong(LocalPreferenceConstant key, long defaultValue) {
        // The constant's toString() is the stored key, here and in every constant overload below.
        return getLong(key.toString(), defaultValue);
    }

    public boolean putInt(String key, int value) {
        Debug.d(TAG, "putInt() is called");
        Debug.d(TAG, "key = " + key);
        Debug.d(TAG, "value = " + value);
        editor.putInt(key, value);
        // Commits synchronously on the shared editor; false means the write did not reach storage.
        return editor.commit();
    }

    public boolean putInt(LocalPreferenceConstant reference, int value) {
        return putInt(reference.toString(), value);
    }

    public boolean putLong(String reference, long value) {
        Debug.d(TAG, "putLong() is called");
        Debug.d(TAG, "key = " + reference);
        Debug.d(TAG, "value = " + value);
        editor.putLong(reference, value);
        return editor.commit();
    }

    public boolean putLong(LocalPreferenceConstant key, long value) {
        return putLong(key.toString(), value);
    }

    public boolean putFloat(String reference, float value) {
        Debug.d(TAG, "putFloat() is called");
        Debug.d(TAG, "key = " + reference);
        Debug.d(TAG, "value = " + value);
        editor.putFloat(reference, value);
        return editor.commit();
    }

    public boolean putFloat(LocalPreferenceConstant key, float value) {
        return putFloat(key.toString(), value);
    }

    public boolean putBoolean(String reference, boolean value) {
        Debug.d(TAG, "putBoolean() is called");
        Debug.d(TAG, "key = " + reference);
        Debug.d(TAG, "value = " + value);
        editor.putBoolean(reference, value);
        return editor.commit();
    }

    public boolean putBoolean(LocalPreferenceConstant key, boolean value) {
        return putBoolean(key.toString(), value);
    }

    public boolean putString(String reference, String value) {
        // Unlike the other putters, this one logs nothing.
        editor.putString(reference, value);
        return editor.commit();
    }

    public boolean putString(LocalPreferenceConstant reference, String value) {
        return putString(reference.toString(), value);
    }

    public int getInteger(String reference, int defaultValue) {
        return settings.getInt(reference, defaultValue);
    }

    public int getInteger(LocalPreferenceConstant reference, int defaultValue) {
        return getInteger(reference.toString(), defaultValue);
    }

    public boolean getBoolean(LocalPreferenceConstant preference, boolean defaultValue) {
        try {
            // SharedPreferences throws ClassCastException when the key holds a non-boolean value;
            // that and any other exception return false, not defaultValue.
            return settings.getBoolean(preference.toString(), defaultValue);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean getBoolean(String reference, boolean defaultValue) {
        try {
            return settings.getBoolean(reference, defaultValue);
        } catch (Exception e) {
            return false;
        }
    }

    public String getString(String reference, String defaultValue) {
        String value = settings.getString(reference, defaultValue);
        // A missing, null, empty or whitespace-only value gives defaultValue; a stored "  "
        // returns the default, while " a " comes back untrimmed.
        if (value != null && !value.trim().isEmpty())
            return value;
        else
            return defaultValue;
    }

    public float getFloat(String reference, float defaultValue) {
        return settings.getFloat(reference, defaultValue);
    }

    public float getFloat(LocalPreferenceConstant reference, float defaultValue) {
        // Reads settings directly rather than through getFloat(String), with the same result.
        return settings.getFloat(reference.toString(), defaultValue);
    }

    public String getString(LocalPreferenceConstant reference, String defaultValue) {
        return getString(reference.toString(), defaultValue);
    }


    // ------------------------------------------- Common methods ----------------------------------


    public String getTicketGiftTitle() {
        // Falls back to the ticket_no_price string resource when the stored title is missing or
        // blank.
        return getString(LocalPreferenceConstant.TICKET_GIFT_LIBELLE, ctx.getString(R.string.ticket_no_price));
    }

    public void putTicketGiftTitle(String title) {
        putString(LocalPreferenceConstant.TICKET_GIFT_LIBELLE, title);
    }

    public int getBalanceGestionType() {
        // Reads the value as text with default "1" and parses it; non-numeric text makes
        // Integer.parseInt throw NumberFormatException to the caller.
        int balanceGestionType = Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.balanceGestionType, "1"));
        Debug.d(TAG, "getBalanceGestionType() is called = " + balanceGestionType);
        return balanceGestionType;
    }

    public boolean isCustomerDisplayClassic() {
        // An unset or blank type falls back to classic, so in that case this returns true and the
        // other two return false.
        return LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.customerDisplayType, LocalPreferenceManager.TYPE_DISPLAY_CLASSIC).equals(LocalPreferenceManager.TYPE_DISPLAY_CLASSIC);
    }

    public boolean isCustomerDisplayClone() {
        // True only for the exact, case-sensitive value "clone".
        return LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.customerDisplayType, LocalPreferenceManager.TYPE_DISPLAY_CLASSIC).equals(LocalPreferenceManager.TYPE_DISPLAY_CLONE);
    }

    public boolean isCustomerDisplayDisabled() {
        // True only for the exact value "disable".
        return LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.customerDisplayType, LocalPreferenceManager.TYPE_DISPLAY_CLASSIC).equals(LocalPreferenceManager.TYPE_DISPLAY_DISABLE);
    }
}
