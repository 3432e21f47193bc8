/*
 * Carries the HT, VAT, all-taxes-included and discount totals of one VAT rate on a note. Gson
 * exchanges it between tills under the single-letter keys, while toJSON exports it with readable
 * keys. toJSON takes the code through getCode, so an entry with a positive line always exports a
 * code even when none was stored. The totals have setters so an entry can be updated after it is
 * built, and clone gives a copy whose totals change apart from the original.
 */
package com.evvador.datas.taxes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A note's total for one VAT rate (table nf_notes_tva). line is its position among the note's
 * rates, from 1; the ticket links each article to it by its code, "A" for line 1, "B" for line
 * 2... The single-letter names are the JSON keys between tills.
 */
public class NoteTaxe implements Cloneable {
    @Expose
    @SerializedName("a")
    private long id;
    @Expose
    @SerializedName("b")
    private int line;
    @Expose
    @SerializedName("c")
    private String identification;
    @Expose
    @SerializedName("d")
    private String code;
    @Expose
    @SerializedName("e")
    private Tax tvaRate;
    @Expose
    @SerializedName("f")
    private float totalHT;
    @Expose
    @SerializedName("g")
    private float totalTVA;
    @Expose
    @SerializedName("h")
    private float totalTTC;
    @Expose
    @SerializedName("i")
    private float totalDiscount;

    public NoteTaxe(long id, int line, String identification, String code, Tax tvaRate, float totalHT, float totalTVA, float totalTTC, float totalDiscount) {
        this.id = id;
        this.line = line;
        this.identification = identification;
        this.code = code;
        this.tvaRate = tvaRate;
        this.totalHT = totalHT;
        this.totalTVA = totalTVA;
        this.totalTTC = totalTTC;
        this.totalDiscount = totalDiscount;
    }

    @Override
    public NoteTaxe clone() throws CloneNotSupportedException {
        // Object.clone copies the fields as they are, so the copy shares the same Tax instance
        // while its float totals stay separate.
        return (NoteTaxe) super.clone();
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("line", line);
        json.put("code", getCode());
        // The rate is exported as a nested object through Tax.toJSON, which expects tvaRate to be
        // set.
        json.put("tax", tvaRate.toJSON());
        json.put("total_ht", totalHT);
        json.put("total_tva", totalTVA);
        json.put("total_ttc", totalTTC);
        json.put("total_discount", totalDiscount);
        return json;
    }

    /** The code given, else the letter of the line. */
    public String getCode() {
        if ((code == null || code.isEmpty()) && line > 0) {
            return String.valueOf((char) ('A' + line - 1));
        }
        return code;
    }

    public long getId() {
        return id;
    }

    public int getLine() {
        return line;
    }

    public Tax getTvaRate() {
        return tvaRate;
    }

    public float getTotalHT() {
        return totalHT;
    }

    public void setTotalHT(float totalHT) {
        this.totalHT = totalHT;
    }

    public float getTotalTVA() {
        return totalTVA;
    }

    public void setTotalTVA(float totalTVA) {
        this.totalTVA = totalTVA;
    }

    public float getTotalTTC() {
        return totalTTC;
    }

    public void setTotalTTC(float totalTTC) {
        this.totalTTC = totalTTC;
    }

    public float getTotalDiscount() {
        return totalDiscount;
    }

    public void setTotalDiscount(float totalDiscount) {
        this.totalDiscount = totalDiscount;
    }
}
