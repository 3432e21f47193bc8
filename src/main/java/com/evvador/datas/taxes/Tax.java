/*
 * An immutable tax rate that serialises two ways: through Gson with single-letter keys, and
 * through toJSON with the keys id, name and percent. toString gives the label that
 * TaxGrouping.getTaxValues appends.
 */
package com.evvador.datas.taxes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tax rate (VAT 20 %, 5.5 %...). The single-letter names are the JSON keys between tills.
 */
public class Tax implements Serializable {
    @Expose
    @SerializedName("a")
    private final long id;
    @Expose
    @SerializedName("b")
    private final String name;
    @Expose
    @SerializedName("c")
    private final float percent;

    public Tax(long id, String name, float percent) {
        this.id = id;
        this.name = name;
        this.percent = percent;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("percent", percent);
        return json;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getPercent() {
        return percent;
    }

    @Override
    public String toString() {
        // percent is a float, so a rate of 20 prints as "20.0" and a name "TVA" gives "TVA 20.0%".
        return name + " " + percent + "%";
    }
}
