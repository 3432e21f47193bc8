package com.evvador.datas.payment;

import com.evvador.R;
import com.evvador.utility.MyApplication;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One payer of a note split per person (table payer): numberPayer counts from 1 and the payer
 * takes numberPayerInCharge parts of the note, totalToPay in all. The single-letter names are the
 * JSON keys between tills.
 */
public class Payer {
    @Expose
    @SerializedName("a")
    private int id;
    @Expose
    @SerializedName("b")
    private int numberPayer;
    @Expose
    @SerializedName("c")
    private int numberPayerInCharge;
    @Expose
    @SerializedName("d")
    private float totalToPay;
    @Expose
    @SerializedName("e")
    private boolean hasPayed;

    public Payer(int numberPayer, int numberPayerInCharge) {
        this.numberPayer = numberPayer;
        this.numberPayerInCharge = numberPayerInCharge;
    }

    /** "Payer 2", as the tickets print it. */
    public String getName() {
        return MyApplication.getInstance().getString(R.string.payer) + " " + numberPayer;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getNumberPayer() {
        return numberPayer;
    }

    /** Renumbers the payer (when one before him leaves). */
    public void setnPayer(int numberPayer) {
        this.numberPayer = numberPayer;
    }

    public int getNumberPayerInCharge() {
        return numberPayerInCharge;
    }

    public void setNumberPayerInCharge(int numberPayerInCharge) {
        this.numberPayerInCharge = numberPayerInCharge;
    }

    public float getTotalToPay() {
        return totalToPay;
    }

    public void setTotalToPay(float totalToPay) {
        this.totalToPay = totalToPay;
    }

    public boolean hasPayed() {
        return hasPayed;
    }

    public void setHasPayed(boolean hasPayed) {
        this.hasPayed = hasPayed;
    }

    @Override
    public String toString() {
        return getName();
    }
}
