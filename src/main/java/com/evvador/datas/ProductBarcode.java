package com.evvador.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A barcode of a product (/barcodes, the products' barcode_variations). A barcode may stand for a
 * variation of the product: one option chosen in each of its categories. The single-letter names
 * are the JSON keys between tills.
 */
public class ProductBarcode implements Serializable {
    @Expose
    @SerializedName("a")
    private final String reference;
    @Expose
    @SerializedName("b")
    private final long idProduct;
    @Expose
    @SerializedName("c")
    private final ArrayList<ProductBarcodeVariation> variations = new ArrayList<>();

    public ProductBarcode(String reference, long idProduct) {
        this.reference = reference;
        this.idProduct = idProduct;
    }

    /** A barcode of no product yet. */
    public ProductBarcode(String reference) {
        this(reference, 0);
    }

    /** {"reference", "id_product", "variations": [{"id_category", "id_option"}]} */
    public ProductBarcode(JSONObject json) throws JSONException {
        this(json.getString("reference"), json.getLong("id_product"));
        JSONArray array = json.optJSONArray("variations");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject variation = array.getJSONObject(i);
            variations.add(new ProductBarcodeVariation(variation.getLong("id_category"), variation.getLong("id_option")));
        }
    }

    public String getReference() {
        return reference;
    }

    public long getIdProduct() {
        return idProduct;
    }

    public List<ProductBarcodeVariation> getVariations() {
        return variations;
    }

    @Override
    public String toString() {
        return reference;
    }
}
