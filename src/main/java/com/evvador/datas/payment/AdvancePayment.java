/*
 * Models a client's deposit as a list of Movement payments plus the account balance before and
 * after it. The JSON constructor turns each entry of "payments" into a Movement, and toJSON writes
 * each one back through Movement.toJSON. The amount is not stored: getAmount recomputes it from
 * the payments on every call, so anything added to the list from getPayments changes it. The two
 * credit figures are only filled when the advance is read from JSON.
 */
package com.evvador.datas.payment;

import android.content.Context;

import com.evvador.tools.Tools;
import com.evvador.utility.PaymentArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

/**
 * A client's advance payment (deposit on his account), sent to POST /advance_payments and listed
 * by GET /advance_payments. Its amount is the sum of its payments.
 */
public class AdvancePayment {
    private final long id;
    private final String uuid;
    private final long idClient;
    private final String serviceDate;
    private final String date;
    private final PaymentArrayList payments;
    /**
     * The credit fields stay 0 for an advance built with the public constructor, since only the
     * JSON constructor assigns them.
     */
    private float oldCredit;
    private float newCredit;

    public AdvancePayment(long id, long idClient, String serviceDate, String date, PaymentArrayList payments) {
        // Each new advance gets a fresh random UUID, while the id is used exactly as passed.
        this(id, UUID.randomUUID().toString(), idClient, serviceDate, date, payments);
    }

    private AdvancePayment(long id, String uuid, long idClient, String serviceDate, String date, PaymentArrayList payments) {
        this.id = id;
        this.uuid = uuid;
        this.idClient = idClient;
        this.serviceDate = serviceDate;
        this.date = date;
        this.payments = payments;
    }

    /** As the server sends it back: what toJSON writes, with the account balance around it. */
    public AdvancePayment(JSONObject json) throws JSONException {
        // The list starts empty and is filled below, because the payments must be parsed one by
        // one into Movement objects.
        this(json.getLong("id"), json.getString("uuid"), json.getLong("id_client"), json.optString("service_date"),
                json.getString("date"), new PaymentArrayList());
        JSONArray array = json.optJSONArray("payments");
        // A missing or non-array "payments" leaves the list empty, so the amount is 0.
        for (int i = 0; array != null && i < array.length(); i++) {
            payments.add(new Movement(array.getJSONObject(i)));
        }
        oldCredit = (float) json.optDouble("old_credit", 0);
        // This must run after the payments are loaded, because the default is computed from
        // getAmount. For example, old_credit 10 with payments of 5 and 2.5 and no new_credit gives
        // 17.5.
        newCredit = (float) json.optDouble("new_credit", oldCredit + getAmount());
    }

    /** reverseMode sends the payments back with the opposite sign, to cancel the advance. */
    public JSONObject toJSON(Context context, boolean reverseMode) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("uuid", uuid);
        json.put("id_client", idClient);
        json.put("service_date", serviceDate);
        json.put("date", date);
        // In reverse mode the amount is negated (20 is sent as -20) and the reverse flag is 1.
        json.put("amount", reverseMode ? -getAmount() : getAmount());
        json.put("reverse", reverseMode ? 1 : 0);
        JSONArray array = new JSONArray();
        for (Movement payment : payments) {
            JSONObject p = payment.toJSON();
            if (reverseMode) {
                // Only the JSON copy gets the negated quantity. The Movement in the list keeps its
                // sign, so reversing twice is not needed to restore it.
                p.put("quantity", -payment.getQuantity());
            }
            array.put(p);
        }
        json.put("payments", array);
        return json;
    }

    public float getAmount() {
        float amount = 0;
        for (Movement payment : payments) {
            amount += payment.getSum();
        }
        // Each payment's sum is already rounded to cents. The float total is passed to Tools.round
        // with 2 so that float addition drift does not leak into the amount.
        return Tools.round(amount, 2);
    }

    public long getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public long getIdClient() {
        return idClient;
    }

    public String getDate() {
        return date;
    }

    public PaymentArrayList getPayments() {
        return payments;
    }

    public float getOldCredit() {
        return oldCredit;
    }

    public float getNewCredit() {
        return newCredit;
    }
}
