/*
 * Stores one price of a product for a sale method and a price period, with its tax grouping and a
 * for-sale flag. It is built directly or from a server JSON object, and toJSON writes the same
 * keys back. On the way out, the NO_PRICE sentinel and a negative tax grouping id become absent
 * keys.
 */
package com.evvador.datas;

import com.evvador.datas.taxes.TaxGrouping;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

public class Price implements Cloneable {
    public static final String TAG = "Price";
    protected float price;
    protected long saleMethod;
    protected long idPricePeriod;
    protected TaxGrouping tvaCode;
    protected boolean forSale;

    public Price(float price, long saleMethod, long idPricePeriod, TaxGrouping tvaCode, boolean forSale) {
        this.price = price;
        this.saleMethod = saleMethod;
        this.idPricePeriod = idPricePeriod;
        this.tvaCode = tvaCode;
        this.forSale = forSale;
    }

    public Price(float price) {
        this(price, 0, 0, null, false);
    }

    /**
     * Reads price as a string and parses it. A null price period or tax grouping id becomes 0, and
     * the tax grouping is always a new TaxGrouping. for_sale counts as true only when it equals 1.
     */
    public Price(final JSONObject json) throws JSONException {
        this(Float.valueOf(json.getString("price")).floatValue(), json.getLong("id_sale_method"),
                json.isNull("id_price_period") ? 0 : json.getLong("id_price_period"), new TaxGrouping(json.isNull("id_tax_grouping") ? 0 : json.getLong("id_tax_grouping")), json.getInt("for_sale") == 1);
    }

    // constante du prix si inexistant
    public static int NO_PRICE = -999999;

    public boolean displayHeader = true;

    public boolean isForSale() {
        return forSale;
    }

    public void setForSale(boolean forSale) {
        this.forSale = forSale;
    }

    /**
     * Putting null into an org.json object removes the key, so a price equal to NO_PRICE or a tax
     * grouping id below 0 is omitted rather than written. On JSONException this returns null
     * instead of throwing.
     */
    public JSONObject toJSON() {
        try {
            JSONObject json = new JSONObject();
            json.put("id_sale_method", saleMethod);
            json.put("id_price_period", idPricePeriod);
            json.put("id_tax_grouping", tvaCode.getId() < 0 ? null : tvaCode.getId());
            json.put("price", price == NO_PRICE ? null : price);
            json.put("for_sale", this.forSale ? 1 : 0);
            Debug.d(TAG, "toJSON = " + json.toString());

            return json;
        } catch (JSONException json) {
            return null;
        }
    }

    /**
     * Shallow copy: the tvaCode object is shared with the original, so prices copied by
     * Product.clone still point to the same tax groupings.
     */
    public Price clone() throws CloneNotSupportedException {
        return (Price) super.clone();
    }

    public long getIdPricePeriod() {
        return idPricePeriod;
    }

    public void setIdPricePeriod(long idPricePeriod) {
        this.idPricePeriod = idPricePeriod;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(final float price) {
        this.price = price;
    }

    public void setTvaCode(TaxGrouping taxGrouping) {
        this.tvaCode = taxGrouping;
    }

    public long getSaleMethod() {
        return saleMethod;
    }

    public TaxGrouping getTvaCode() {
        return tvaCode;
    }
}
