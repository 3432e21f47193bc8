/*
 * Holds one stock template's id, name and date, with a list of per-product quantities that starts
 * empty; getDetails returns the live list, so callers fill it in place.
 */
package com.evvador.datas.stock;

import java.util.ArrayList;

/**
 * A saved stock template (table stock_model_v1) and its product quantities.
 */
public class StockModel {
    private final long id;
    private final String name;
    private final String date;
    private final ArrayList<StockDetail> details = new ArrayList<>();

    public StockModel(long id, String name, String date) {
        this.id = id;
        this.name = name;
        this.date = date;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ArrayList<StockDetail> getDetails() {
        return details;
    }
}
