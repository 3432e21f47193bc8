package com.evvador.datas.taxes;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A VAT code (table tva_codes): a product's price is shared between tva1 and tva2 by their
 * repartition percents (100 and 0 for a single rate), and an additional tax may be due on top of
 * the VAT. The single-letter names are the JSON keys between tills.
 */
public class TaxGrouping implements Serializable {
    @Expose
    @SerializedName("a")
    private long id;
    @Expose
    @SerializedName("b")
    private String name;
    @Expose
    @SerializedName("c")
    private Tax tva1;
    @Expose
    @SerializedName("d")
    private Tax tva2;
    @Expose
    @SerializedName("e")
    private Tax additionalTax;
    @Expose
    @SerializedName("f")
    private float percentTva1;
    @Expose
    @SerializedName("g")
    private float percentTva2;
    @Expose
    @SerializedName("h")
    private boolean archived;

    public TaxGrouping(long id, String name, Tax tva1, Tax tva2, Tax additionalTax, float percentTva1, float percentTva2, boolean archived) {
        this.id = id;
        this.name = name;
        this.tva1 = tva1;
        this.tva2 = tva2;
        this.additionalTax = additionalTax;
        this.percentTva1 = percentTva1;
        this.percentTva2 = percentTva2;
        this.archived = archived;
    }

    public TaxGrouping(long id, String name, Tax tva1, Tax tva2, float percentTva1, float percentTva2) {
        this(id, name, tva1, tva2, null, percentTva1, percentTva2, false);
    }

    /** An entry of a list that stands for no grouping. */
    public TaxGrouping(String name, Tax tva1, Tax tva2, float percentTva1, float percentTva2) {
        this(0, name, tva1, tva2, percentTva1, percentTva2);
    }

    /** Only the id, as a price row refers to its grouping. */
    public TaxGrouping(long id) {
        this(id, null, null, null, 100f, 0f);
    }

    /** The rates for a label, e.g. "TVA 20.0%" or "TVA 5.5% 60% / TVA 20.0% 40%". */
    public String getTaxValues() {
        StringBuilder s = new StringBuilder();
        if (tva1 != null) {
            s.append(tva1);
            if (percentTva2 != 0 && tva2 != null) {
                s.append(" ").append(percentTva1).append("% / ").append(tva2).append(" ").append(percentTva2).append("%");
            }
        }
        if (additionalTax != null && additionalTax.getPercent() != 0) {
            s.append(" + ").append(additionalTax);
        }
        return s.toString();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Tax getTva1() {
        return tva1;
    }

    public Tax getTva2() {
        return tva2;
    }

    public Tax getAdditionalTax() {
        return additionalTax;
    }

    public float getPercentTva1() {
        return percentTva1;
    }

    public float getPercentTva2() {
        return percentTva2;
    }

    @Override
    public String toString() {
        return name;
    }
}
