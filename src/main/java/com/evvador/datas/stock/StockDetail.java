package com.evvador.datas.stock;

/**
 * The stock of a product: what is left of it, or the quantity a stock model sets for it.
 */
public class StockDetail {
    private final long idProduct;
    private final long idRubric;
    private final float quantity;

    public StockDetail(long idProduct, long idRubric, float quantity) {
        this.idProduct = idProduct;
        this.idRubric = idRubric;
        this.quantity = quantity;
    }

    public float getQuantity() {
        return quantity;
    }
}
