/*
 * Holds one journal line. Its identity and content fields are fixed by the constructor, while the
 * signature, previous signature, report flag and sync flag stay settable. getTitle and getSubtitle
 * parse the description again on each call and fall back to empty text when it cannot be read.
 * writeJSON flattens the line into one object, writing the timestamp with the shared date format.
 */
package com.nf_525.tracing;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

/**
 * One line of an event journal (the fiscal journal or the custom events table). Its description
 * is the JSON built by TracingDatabaseManager.getJsonLine: a "title" and a "datas" object.
 */
public class Event {

    /**
     * Shared by every instance. SimpleDateFormat keeps internal state while formatting, so calls
     * from different threads must not overlap. It also formats with the device's default locale.
     */
    public static final DateFormat signatureDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    private final long auditId;
    private final int code;
    private final int operation;
    private final String description;
    private final String periodDate;
    private final Date horodatage;
    private final String operateur;
    private final String terminal;
    /**
     * Settable after construction, unlike the content fields, so a line can be built before it is
     * signed.
     */
    private String signature;
    private String previousSignature;
    private String reportSignature;
    /**
     * Starts false and changes only through setSync. It is not written by writeJSON.
     */
    private boolean sync;

    public Event(long auditId, int code, int operation, String description, String periodDate, Date horodatage, String operateur, String terminal, String signature) {
        this.auditId = auditId;
        this.code = code;
        this.operation = operation;
        this.description = description;
        this.periodDate = periodDate;
        this.horodatage = horodatage;
        this.operateur = operateur;
        this.terminal = terminal;
        this.signature = signature;
    }

    public long getAuditId() {
        return auditId;
    }

    public int getCode() {
        return code;
    }

    public int getOperation() {
        return operation;
    }

    public String getDescription() {
        return description;
    }

    public String getPeriodDate() {
        return periodDate;
    }

    public Date getHorodatage() {
        return horodatage;
    }

    public String getOperateur() {
        return operateur;
    }

    public String getTerminal() {
        return terminal;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getPreviousSignature() {
        return previousSignature;
    }

    public void setPreviousSignature(String previousSignature) {
        this.previousSignature = previousSignature;
    }

    /**
     * "N" for the first line of a chain, "O" for a line that follows another.
     */
    public String hasReportSignature() {
        return reportSignature;
    }

    public void setHasReportSignature(String reportSignature) {
        this.reportSignature = reportSignature;
    }

    public boolean isSync() {
        return sync;
    }

    public void setSync(boolean sync) {
        this.sync = sync;
    }

    /**
     * Invalid JSON and a null description are both caught and give an empty object, so getTitle
     * and getSubtitle do not throw on an unreadable line.
     */
    private JSONObject getDescriptionJSON() {
        try {
            return new JSONObject(description);
        } catch (JSONException | NullPointerException e) {
            return new JSONObject();
        }
    }

    public String getTitle() {
        // optString returns "" when there is no "title".
        return getDescriptionJSON().optString("title");
    }

    /**
     * The values of "datas" in key order (data_1, data_2, ...), joined by " / ".
     */
    public String getSubtitle() {
        // A missing "datas", or one that is not an object, gives "".
        JSONObject datas = getDescriptionJSON().optJSONObject("datas");
        if (datas == null) return "";
        ArrayList<String> keys = new ArrayList<>();
        Iterator<String> it = datas.keys();
        while (it.hasNext()) keys.add(it.next());
        // Keys are sorted as strings, so data_1, data_2 and data_10 come out as data_1, data_10,
        // data_2.
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        for (String key : keys) {
            // The separator goes before every value except the first, so datas {data_1: "A",
            // data_2: "B"} gives "A / B".
            if (sb.length() > 0) sb.append(" / ");
            sb.append(datas.optString(key));
        }
        return sb.toString();
    }

    /**
     * JSONObject.put with a null value removes the key. An unset previousSignature or
     * reportSignature is therefore left out of the object instead of being written as null.
     */
    public JSONObject writeJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", auditId);
            json.put("code", code);
            json.put("operation", operation);
            json.put("description", description);
            // A null horodatage is not checked here. Only JSONException is caught, so any
            // exception from format leaves this method.
            json.put("date", signatureDateFormat.format(horodatage));
            json.put("period_date", periodDate);
            json.put("operator", operateur);
            json.put("terminal", terminal);
            json.put("signature", signature);
            json.put("previous_signature", previousSignature);
            json.put("report_signature", reportSignature);
        } catch (JSONException ignored) {
            // put only fails on a non-finite number, and no value here is one
        }
        return json;
    }
}
