/*
 * Holds an attribute definition with its list of possible values and serialises the whole into one
 * JSON object. The list is owned here and refilled by resetValues then insertValues; getValues
 * hands out that same list, so changes made through it show in toJSON. setClientAttribute changes
 * the kind and name while keeping the id and values.
 */
package com.evvador.datas.clients;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * An attribute the merchant keeps on his clients (/client_attributes): either a free text
 * (freeValue 1) or one value out of a list. id -99 marks one not yet created.
 */
public class ClientAttributes {
    /**
     * Only 1 means free text; 0 or any other number means the list applies.
     */
    private int freeValue;
    private long id;
    private String name;
    private final ArrayList<ClientAttributesValues> values = new ArrayList<>();

    public ClientAttributes(int freeValue, long id, String name) {
        this.freeValue = freeValue;
        this.id = id;
        this.name = name;
    }

    public void insertValues(long id, String value) {
        // Appends without checking for an existing id, so the same value can appear twice unless
        // the list is reset first.
        values.add(new ClientAttributesValues(id, value));
    }

    public void resetValues() {
        values.clear();
    }

    public void setClientAttribute(int freeValue, String name) {
        this.freeValue = freeValue;
        this.name = name;
    }

    /** {"id", "name", "free_value", "values": [{"id", "value"}]}, as /client_attributes takes it. */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id);
            json.put("name", name);
            json.put("free_value", freeValue);
            JSONArray array = new JSONArray();
            for (ClientAttributesValues value : values) {
                array.put(new JSONObject().put("id", value.getId()).put("value", value.getValue()));
            }
            json.put("values", array);
        } catch (JSONException e) {
            // Turns the checked exception into an unchecked one so callers need no try block.
            throw new IllegalStateException(e);
        }
        return json;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public boolean isFreeValue() {
        return freeValue == 1;
    }

    public List<ClientAttributesValues> getValues() {
        return values;
    }

    /** One value of the list of an attribute. */
    public static class ClientAttributesValues {
        private final long id;
        /**
         * Mutable so that editing the text keeps the value's id; toString returns it for display.
         */
        private String value;

        public ClientAttributesValues(long id, String value) {
            this.id = id;
            this.value = value;
        }

        public long getId() {
            return id;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return value;
        }
    }
}
