/*
 * Holds an immutable client address and converts it to and from JSON: fromJSON and fromArrayJSON
 * read server objects, while toJSON and toJsonObject write the same seven keys, with org.json and
 * with Gson. getFullAddress builds the one-line text that toString also returns.
 */
package com.evvador.datas.clients;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address of a client (/client_addresses, an order's destination_address), named ("home",
 * "office") and with directions for the delivery.
 */
public class Addresse {
    private final long id;
    private final String name;
    private final String address;
    private final String postal;
    private final String city;
    private final String country;
    private final String comment;

    public Addresse(long id, String name, String address, String postal, String city, String country, String comment) {
        this.id = id;
        this.name = name;
        this.address = address;
        this.postal = postal;
        this.city = city;
        this.country = country;
        this.comment = comment;
    }

    public static Addresse fromJSON(JSONObject json) throws JSONException {
        // Every key is optional: a missing id gives 0 and a missing text an empty string, so a
        // partial object still yields an address.
        return new Addresse(json.optLong("id"), json.optString("name"), json.optString("address"), json.optString("postal"),
                json.optString("city"), json.optString("country"), json.optString("comment"));
    }

    public static ArrayList<Addresse> fromArrayJSON(JSONArray array) throws JSONException {
        ArrayList<Addresse> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws JSONException when an element is not an object, which aborts
            // the whole list.
            list.add(fromJSON(array.getJSONObject(i)));
        }
        return list;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("name", name);
        json.put("address", address);
        json.put("postal", postal);
        json.put("city", city);
        json.put("country", country);
        json.put("comment", comment);
        return json;
    }

    public JsonObject toJsonObject() {
        // The Gson counterpart of toJSON, with the same keys and values.
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", name);
        json.addProperty("address", address);
        json.addProperty("postal", postal);
        json.addProperty("city", city);
        json.addProperty("country", country);
        json.addProperty("comment", comment);
        return json;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public String getAddress() {
        return address;
    }

    public String getPostal() {
        return postal;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    /** "12 rue des Lilas, 75011 Paris" */
    public String getFullAddress() {
        // Name, country and comment are left out; with an empty postal code, address "A" and city
        // "C" give "A,  C" with two spaces.
        return address + ", " + postal + " " + city;
    }

    @Override
    public String toString() {
        // Wherever the object is shown as text, it reads as its full address.
        return getFullAddress();
    }
}
