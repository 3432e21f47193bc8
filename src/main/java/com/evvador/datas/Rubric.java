package com.evvador.datas;

import android.graphics.Color;

import com.evvador.datas.taxes.TaxGrouping;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A rubric (category) of products (table rubrics): its VAT code, which a sale method may replace
 * (table rubrics_tax_groupings), the decimals of its quantities, its colour and its child
 * rubrics. Negative ids are the pseudo rubrics of the lists ("view all", favourites...).
 */
public class Rubric {
    private final long id;
    private final String name;
    private final String abbreviation;
    private final TaxGrouping defaultTaxGrouping;
    private final HashMap<Long, TaxGrouping> taxGroupingsPerSaleMethod = new HashMap<>();
    private List<Long> childs = new ArrayList<>();
    private String hexadecimal;
    private int decimals;
    private boolean excluded;
    private boolean favorite;
    /** Chosen in a printer's filter, and how (NoteDetailPrepare.TYPE_*). */
    public boolean checked;
    public int checkedType;

    public Rubric(long id, String name, String abbreviation, TaxGrouping defaultTaxGrouping) {
        this.id = id;
        this.name = name;
        this.abbreviation = abbreviation;
        this.defaultTaxGrouping = defaultTaxGrouping;
    }

    /** The VAT code of the rubric for a sale method, else its own. */
    public TaxGrouping getTaxGroupingForSaleMethod(long idSaleMethod) {
        TaxGrouping taxGrouping = taxGroupingsPerSaleMethod.get(idSaleMethod);
        return taxGrouping != null ? taxGrouping : defaultTaxGrouping;
    }

    public void setTaxGroupingForSaleMethod(long idSaleMethod, TaxGrouping taxGrouping) {
        taxGroupingsPerSaleMethod.put(idSaleMethod, taxGrouping);
    }

    /** The colour of the rubric, a dark grey when it has none or an unreadable one. */
    public int getColorInt() {
        try {
            return Color.parseColor(hexadecimal);
        } catch (RuntimeException e) {
            return Color.DKGRAY;
        }
    }

    public void setHexadecimal(String hexadecimal) {
        this.hexadecimal = hexadecimal;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public TaxGrouping getDefaultTaxGrouping() {
        return defaultTaxGrouping;
    }

    public List<Long> getChilds() {
        return childs;
    }

    public void setChilds(List<Long> childs) {
        this.childs = childs;
    }

    public int getDecimals() {
        return decimals;
    }

    public void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public String toString() {
        return name;
    }
}
