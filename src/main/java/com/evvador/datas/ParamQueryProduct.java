package com.evvador.datas;

/**
 * The filters of a product list query (ProductHelper.getProducts). A filter at -1 is off; the
 * limit is {offset, count}, a negative count being no limit.
 */
public class ParamQueryProduct {
    private long rubric = -1;
    private long productArchived = -1;
    private long saleMethod = -1;
    private int typeProductOption = -1;
    private boolean productFavorite = false;
    private String search;
    private int[] arrayLimit;

    public long getRubric() {
        return rubric;
    }

    public void setRubric(long rubric) {
        this.rubric = rubric;
    }

    public long getProductArchived() {
        return productArchived;
    }

    public void setProductArchived(long productArchived) {
        this.productArchived = productArchived;
    }

    public long getSaleMethod() {
        return saleMethod;
    }

    public int getTypeProductOption() {
        return typeProductOption;
    }

    public boolean isProductFavorite() {
        return productFavorite;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public int[] getArrayLimit() {
        return arrayLimit;
    }

    /** The first count rows. */
    public void setLimitRequest(int count) {
        this.arrayLimit = new int[]{0, count};
    }
}
