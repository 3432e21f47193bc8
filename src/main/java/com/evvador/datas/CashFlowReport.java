/*
 * Records one change to a payment movement: a numeric id, the value before and after, and a flag
 * for the output direction. Gson serializes the five fields under the keys a to e.
 */
package com.evvador.datas;

import com.evvador.datas.payment.Movement;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CashFlowReport {

    @Expose
    @SerializedName("a")
    private long id;
    @Expose
    @SerializedName("b")
    private float oldValue;
    @Expose
    @SerializedName("c")
    private float newValue;
    @Expose
    @SerializedName("d")
    private Movement payment;
    @Expose
    @SerializedName("e")
    private boolean output;

    public CashFlowReport(long id, float oldValue, float newValue, boolean output, Movement payment) {
        this.oldValue = oldValue;
        this.id = id;
        this.newValue = newValue;
        this.output = output;
        this.payment = payment;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Prefixes "P" to the id zero-padded to six digits, so id 42 gives "P000042". Ids above 999999
     * are not cut and simply give longer strings.
     */
    public String getSequenceID() {
        return "P" + String.format("%06d", id);
    }

    public boolean isOutput() {
        return output;
    }

    public void setOutput(boolean output) {
        this.output = output;
    }

    public float getNewValue() {
        return newValue;
    }

    public void setNewValue(float newValue) {
        this.newValue = newValue;
    }

    public Movement getPayment() {
        return payment;
    }

    public void setPayment(Movement payment) {
        this.payment = payment;
    }

    public float getOldValue() {
        return oldValue;
    }

    public void setOldValue(float oldValue) {
        this.oldValue = oldValue;
    }
}
