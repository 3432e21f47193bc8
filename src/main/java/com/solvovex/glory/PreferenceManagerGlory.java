/*
 * Keeps the refused denominations in two places: in the settings JSON, as objects of cc and fv in
 * cents, and in a parsed list. Every write goes to the JSON first and then reloads the list from
 * it.
 */
package com.solvovex.glory;

import com.solvovex.utility.preference.PreferenceFieldConstant;
import com.solvovex.utility.preference.ReadWritePreference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Settings of the SOAP machine: those of every machine and the denominations it must refuse.
 */
public class PreferenceManagerGlory extends ReadWritePreference {

    private final ArrayList<DenominationGlory> listPieceToBan = new ArrayList<>();

    public PreferenceManagerGlory(JSONObject preferences) {
        super(preferences);
        // Fills the list at once, so getListPieceToBan is ready after construction.
        getAllPreferences();
    }

    @Override
    public void getAllPreferences() {
        listPieceToBan.clear();
        JSONArray banned = preferences.optJSONArray(PreferenceFieldConstant.LISTPIECETOBAN.toString());
        // When no array is stored, the list stays empty.
        for (int i = 0; banned != null && i < banned.length(); i++) {
            JSONObject piece = banned.optJSONObject(i);
            // fv is read as an int of cents: 2000 becomes a 20.00 denomination, the value
            // updatePreference wrote from getCents.
            listPieceToBan.add(new DenominationGlory(piece.optString("cc"), piece.optInt("fv")));
        }
    }

    /**
     * The live list of the denominations refused, as last stored.
     */
    public ArrayList<DenominationGlory> getListPieceToBan() {
        return listPieceToBan;
    }

    /**
     * Stores this list as the denominations to refuse.
     */
    public void updatePreference(List<DenominationGlory> listPieceToBan) {
        JSONArray banned = new JSONArray();
        try {
            for (DenominationGlory piece : listPieceToBan) {
                banned.put(new JSONObject().put("cc", piece.getDevise().getISO4217()).put("fv", piece.getCents()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        put(PreferenceFieldConstant.LISTPIECETOBAN, banned);
        // The JSON is built before this reload clears the list, so passing getListPieceToBan
        // itself stores its current contents.
        getAllPreferences();
    }
}
