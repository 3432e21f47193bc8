package com.evvador.datas;

/**
 * A period in which products take other prices (happy hour...), from /price_periods.
 */
public class PricePeriod {
    private final long id;
    private final String name;

    public PricePeriod(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
