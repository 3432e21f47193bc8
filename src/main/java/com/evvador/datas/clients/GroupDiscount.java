package com.evvador.datas.clients;

/**
 * The discount percent a client group gets on the products of one rubric.
 */
public class GroupDiscount implements java.io.Serializable {
    private final long rubric;
    private final float discount;

    public GroupDiscount(long rubric, float discount) {
        this.rubric = rubric;
        this.discount = discount;
    }

    public long getRubric() {
        return rubric;
    }

    public float getDiscount() {
        return discount;
    }
}
