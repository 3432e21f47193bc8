/*
 * Carries one date plus an input list and an output list of payment movements. Gson serializes the
 * three fields under the short keys a, b and c.
 */
package com.evvador.datas;

import com.evvador.datas.payment.Movement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CashFlowEdit {

    @Expose
    @SerializedName("a")
    private final List<Movement> inputPayments;
    @Expose
    @SerializedName("b")
    private final List<Movement> outputPayments;
    @Expose
    @SerializedName("c")
    private String date;

    /**
     * Keeps the given list references as they are, so later changes to those lists show through
     * the getters.
     */
    public CashFlowEdit(String date, List<Movement> inputPayments, List<Movement> outputPayments) {
        this.date = date;
        this.inputPayments = inputPayments;
        this.outputPayments = outputPayments;
    }

    public List<Movement> getInputPayments() {
        return inputPayments;
    }

    public List<Movement> getOutputPayments() {
        return outputPayments;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
