package com.solvovex.cashspeed;

import com.solvovex.utility.preference.ReadWritePreference;

import org.json.JSONObject;

/**
 * Settings of the Cashspeed machine: those of every machine.
 */
public class PreferenceManagerCashspeed extends ReadWritePreference {

    public PreferenceManagerCashspeed(JSONObject preferences) {
        super(preferences);
    }

    @Override
    public void getAllPreferences() {
    }
}
