/*
 * Holds one client's answer to one attribute, read from and written to JSON under the same three
 * keys. The attribute id is fixed, while the chosen value id and the free text can both change, so
 * one object can be edited and sent back with toJson.
 */
package com.evvador.datas.clients;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The value a client has for one attribute: a value of its list (by id) or a free text.
 */
public class ClientAttributesClient {
    private final long idClientAttributes;
    private long idClientAttributesValues;
    private String value;

    public ClientAttributesClient(long idClientAttributes, long idClientAttributesValues, String value) {
        this.idClientAttributes = idClientAttributes;
        this.idClientAttributesValues = idClientAttributesValues;
        this.value = value;
    }

    /** The list of /clients/attributes/{idClient}: {"id_client_attribute", "id_client_attribute_value", "value"}. */
    public static ArrayList<ClientAttributesClient> fromArrayJSON(long idClient, JSONArray array) throws JSONException {
        ArrayList<ClientAttributesClient> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            // id_client_attribute is required and getLong throws when it is missing; a missing
            // value id reads as 0, and a JSON null value stays a Java null instead of becoming
            // text.
            list.add(new ClientAttributesClient(json.getLong("id_client_attribute"), json.optLong("id_client_attribute_value"),
                    json.isNull("value") ? null : json.optString("value")));
        }
        return list;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id_client_attribute", idClientAttributes);
            json.put("id_client_attribute_value", idClientAttributesValues);
            // A null text is written as JSON null so the key is always present, matching how
            // fromArrayJSON reads it back.
            json.put("value", value == null ? JSONObject.NULL : value);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public long getIdClientAttributes() {
        return idClientAttributes;
    }

    public long getIdClientAttributesValues() {
        return idClientAttributesValues;
    }

    public void setIdClientAttributesValues(long idClientAttributesValues) {
        this.idClientAttributesValues = idClientAttributesValues;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
