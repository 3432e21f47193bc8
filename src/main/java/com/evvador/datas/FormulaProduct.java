package com.evvador.datas;

import com.evvador.datas.taxes.TaxGrouping;

/**
 * A product offered in a category (section) of a menu or of options: the supplement it adds to
 * the price, the VAT code of that supplement (by id) and whether it is chosen (quantity above 0).
 */
public class FormulaProduct implements Cloneable {
    private final long id;
    private final Product product;
    private float price;
    private int quantity;
    private final long idCategory;
    private TaxGrouping vatGroup;

    public FormulaProduct(long id, Product product, float price, int quantity, long idCategory, long idTaxGrouping) {
        this.id = id;
        this.product = product;
        this.price = price;
        this.quantity = quantity;
        this.idCategory = idCategory;
        this.vatGroup = new TaxGrouping(idTaxGrouping);
    }

    @Override
    public FormulaProduct clone() throws CloneNotSupportedException {
        return (FormulaProduct) super.clone();
    }

    public Product getProduct() {
        return product;
    }

    /** The supplement, as the section counts it. */
    public float getPoints() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public TaxGrouping getVatGroup() {
        return vatGroup;
    }

    public void setVatGroup(TaxGrouping vatGroup) {
        this.vatGroup = vatGroup;
    }
}
