package com.evvador.datas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A value of an option section being edited ("XL", "no onions"...) with its supplement price.
 */
public class ProductOption {
    private final String name;
    private final float price;

    public ProductOption(String name, float price) {
        this.name = name;
        this.price = price;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("name", name);
        json.put("price", price);
        return json;
    }

    public String getName() {
        return name;
    }

    public float getPrice() {
        return price;
    }
}
