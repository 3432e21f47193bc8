package com.evvador.datas;

/**
 * A bank account of the merchant (/accountant/banks), where cash is deposited.
 */
public class Bank {
    private final long id;
    private final String name;

    public Bank(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
