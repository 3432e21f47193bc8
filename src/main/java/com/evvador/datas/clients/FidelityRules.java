package com.evvador.datas.clients;

import android.content.Context;

/**
 * A fidelity offer of a client (/clients/fidelity/{id}): its rule, the points reached toward the
 * rule's input value and the discount percent it gives.
 */
public class FidelityRules {
    private final String name;
    private final int ongoingValue;
    private final int inputValue;
    private final int percent;
    private final long id;

    public FidelityRules(Context context, String name, int ongoingValue, int inputValue, int percent, long id) {
        this.name = name;
        this.ongoingValue = ongoingValue;
        this.inputValue = inputValue;
        this.percent = percent;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getOngoingValue() {
        return ongoingValue;
    }

    public int getInputValue() {
        return inputValue;
    }

    public int getPercent() {
        return percent;
    }

    public long getId() {
        return id;
    }
}
