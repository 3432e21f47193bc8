package com.evvador.datas.clients;

import com.google.gson.JsonObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address of a client (/client_addresses, an order's destination_address).
 */
public class Addresse {
    private final long id;
    private final String address;
    private final String postal;
    private final String city;
    private final String country;

    public Addresse(long id, String address, String postal, String city, String country) {
        this.id = id;
        this.address = address;
        this.postal = postal;
        this.city = city;
        this.country = country;
    }

    public static Addresse fromJSON(JSONObject json) throws JSONException {
        return new Addresse(json.optLong("id"), json.optString("address"), json.optString("postal"),
                json.optString("city"), json.optString("country"));
    }

    public static ArrayList<Addresse> fromArrayJSON(JSONArray array) throws JSONException {
        ArrayList<Addresse> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(fromJSON(array.getJSONObject(i)));
        }
        return list;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("id", id);
        json.put("address", address);
        json.put("postal", postal);
        json.put("city", city);
        json.put("country", country);
        return json;
    }

    public JsonObject toJsonObject() {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("address", address);
        json.addProperty("postal", postal);
        json.addProperty("city", city);
        json.addProperty("country", country);
        return json;
    }

    public long getId() {
        return id;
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
    @Override
    public String toString() {
        return address + ", " + postal + " " + city;
    }
}
