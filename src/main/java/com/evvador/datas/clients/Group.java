package com.evvador.datas.clients;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of clients (/client_groups): a discount on everything, or else discounts per rubric,
 * and the credit its members may go beyond their account (creditExcess).
 */
public class Group implements Serializable {
    private final long id;
    private final String name;
    private final float discount;
    private final float creditExcess;
    private final ArrayList<GroupDiscount> discounts = new ArrayList<>();

    public Group(long id, String name, float discount, float creditExcess) {
        this.id = id;
        this.name = name;
        this.discount = discount;
        this.creditExcess = creditExcess;
    }

    public Group(long id, String name) {
        this(id, name, 0f, 0f);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getDiscount() {
        return discount;
    }

    public float getCreditExcess() {
        return creditExcess;
    }

    public ArrayList<GroupDiscount> getDiscounts() {
        return discounts;
    }

    @Override
    public String toString() {
        return name;
    }
}
