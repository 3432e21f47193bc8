package com.evvador.datas;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A sale method where a note attribute (info note) is asked, and whether it must be filled.
 */
public class SaleMethodInfoNote {
    private final boolean enabled;
    private final SaleMethod saleMethod;
    private final boolean compulsory;

    public SaleMethodInfoNote(boolean enabled, SaleMethod saleMethod, boolean compulsory) {
        this.enabled = enabled;
        this.saleMethod = saleMethod;
        this.compulsory = compulsory;
    }

    /** An entry of the "sale_methods" of an info note: {"id", "name", "compulsory": 1|0}. */
    public SaleMethodInfoNote(JSONObject json) throws JSONException {
        this(true, new SaleMethod(json.getLong("id"), json.optString("name", null)),
                json.optString("compulsory").matches("1|true"));
    }

    public SaleMethod getSaleMethod() {
        return saleMethod;
    }

    public boolean isCompulsory() {
        return compulsory;
    }
}
