package com.evvador.datas;

/**
 * What was given away over a period: the catalogue amount of the free lines and their quantity.
 */
public class CumulFree {
    public float amount;
    public int quantity;

    public CumulFree(float amount, int quantity) {
        this.amount = amount;
        this.quantity = quantity;
    }
}
