/*
 * Bundles a top-up of a client account and builds its request body. The body holds the client's
 * id, the amount, the settled line ids as a JSON array of strings and each payment through
 * Movement.toJSON.
 */
package com.evvador.datas.payment;

import com.evvador.datas.clients.Client;
import com.evvador.utility.PaymentArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A top-up of a client's account (POST /account_balance): the amount, the ids of the account
 * lines it settles and the payments that bring it in.
 */
public class CreditTransaction {
    private final Client client;
    private final float amount;
    private final String[] lines;
    private final PaymentArrayList payments;

    public CreditTransaction(Client client, float amount, String[] lines, PaymentArrayList payments) {
        this.client = client;
        this.amount = amount;
        this.lines = lines;
        this.payments = payments;
    }

    public JSONObject writeJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id_client", client.getId());
            json.put("amount", amount);
            // The type is always 1 in this body.
            json.put("type", 1);
            JSONArray ids = new JSONArray();
            // lines must not be null, or the loop throws NullPointerException; an empty array
            // sends an empty "lines".
            for (String line : lines) {
                ids.put(line);
            }
            json.put("lines", ids);
            JSONArray array = new JSONArray();
            for (Movement payment : payments) {
                array.put(payment.toJSON());
            }
            json.put("payments", array);
        } catch (JSONException e) {
            // The checked exception is rethrown unchecked, so callers of writeJSON need no try
            // block.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public Client getClient() {
        return client;
    }

    public float getAmount() {
        return amount;
    }

    public String[] getLines() {
        return lines;
    }

    public PaymentArrayList getPayments() {
        return payments;
    }
}
