package com.evvador.datas;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The option of one category that a barcode picks (a size, a colour...).
 */
public class ProductBarcodeVariation implements Serializable {
    @Expose
    @SerializedName("a")
    private final long idCategory;
    @Expose
    @SerializedName("b")
    private final long idOption;

    public ProductBarcodeVariation(long idCategory, long idOption) {
        this.idCategory = idCategory;
        this.idOption = idOption;
    }

    public long getIdCategory() {
        return idCategory;
    }

    public long getIdOption() {
        return idOption;
    }
}
