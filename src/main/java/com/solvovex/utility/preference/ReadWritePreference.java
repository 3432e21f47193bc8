/*
 * Wraps one JSONObject that every getter reads live and put writes into. Subclasses and callers of
 * getPreferences therefore all see the same object. createPreference builds a fresh object from
 * the connection fields. A subclass that caches its keys in getAllPreferences has to run it again
 * after writing them.
 */
package com.solvovex.utility.preference;

import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.cash.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The settings of a cash machine, read from and written to their JSON object. Each family reads
 * its own extra settings in getAllPreferences.
 */
public abstract class ReadWritePreference {

    protected final JSONObject preferences;

    public ReadWritePreference(JSONObject preferences) {
        // A null argument becomes an empty object, so getters return defaults instead of throwing.
        // Otherwise the given object is kept by reference, and writes reach the caller's object
        // too.
        this.preferences = preferences == null ? new JSONObject() : preferences;
    }

    public abstract void getAllPreferences();

    /**
     * The settings of a machine, in the order EditCashSpeedFragment gives them.
     */
    public static JSONObject createPreference(String ipAddress, String port, String userConnected, CoinAcceptorModel model, String currency, String terminalName) throws JSONException {
        JSONObject preferences = new JSONObject();
        // In org.json, a null value removes the key rather than storing it, so each null argument
        // leaves its key absent.
        preferences.put(PreferenceFieldConstant.IPSERVERADDRESS.toString(), ipAddress);
        preferences.put(PreferenceFieldConstant.PORTSERVERADDRESS.toString(), port);
        preferences.put(PreferenceFieldConstant.USERCONNECTED.toString(), userConnected);
        // String.valueOf stores the model's label through toString. For a null model it stores the
        // text null, which fromString later maps back to null.
        preferences.put(PreferenceFieldConstant.MODELCOINACCEPTOR.toString(), String.valueOf(model));
        preferences.put(PreferenceFieldConstant.CURRENCY.toString(), currency);
        preferences.put(PreferenceFieldConstant.TERMINALNAME.toString(), terminalName);
        return preferences;
    }

    public String getIpServerAddress() {
        return preferences.optString(PreferenceFieldConstant.IPSERVERADDRESS.toString());
    }

    public String getPortServerAddress() {
        return preferences.optString(PreferenceFieldConstant.PORTSERVERADDRESS.toString());
    }

    public CoinAcceptorModel getModelTypeCoinAcceptor() {
        // A missing key reads as an empty string, which matches no label or name and so gives
        // null.
        return CoinAcceptorModel.fromString(preferences.optString(PreferenceFieldConstant.MODELCOINACCEPTOR.toString()));
    }

    public Currency getCurrency() {
        // Builds a new Currency on each call, so two calls return separate instances.
        return new Currency(preferences.optString(PreferenceFieldConstant.CURRENCY.toString()));
    }

    public String getUserConnected() {
        return preferences.optString(PreferenceFieldConstant.USERCONNECTED.toString());
    }

    public String getTerminalName() {
        return preferences.optString(PreferenceFieldConstant.TERMINALNAME.toString());
    }

    public JSONObject getPreferences() {
        return preferences;
    }

    /**
     * Stores a value under its key; a value JSON can't take is left out.
     */
    protected void put(PreferenceFieldConstant field, Object value) {
        try {
            // org.json throws JSONException for non-finite numbers. The trace is printed and the
            // key is left as it was.
            preferences.put(field.toString(), value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
