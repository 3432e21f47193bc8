package com.lornerex;

import com.lornerex.utility.PreferencesManager;

import GALTADEX.OPI.Message.JournalPrinterStatus;
import GALTADEX.OPI.Message.PrinterStatus;

/**
 * What a transaction with the terminal needs: its address from the settings and the amount. The
 * receipts are printed by the till, so the terminal is told that its printers are available.
 */
public class TransactionParameters {
    private final PreferencesManager preferences;
    private float totalAmount;

    public TransactionParameters(PreferencesManager preferences, float totalAmount) {
        this.preferences = preferences;
        this.totalAmount = totalAmount;
    }

    public String getIp() {
        return preferences.getIp();
    }

    public String getPortString() {
        return preferences.getPort();
    }

    /** The port, 0 when none is set. */
    public int getPortInteger() {
        try {
            return Integer.parseInt(preferences.getPort());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public PrinterStatus getPrinterStatus() {
        return PrinterStatus.Available;
    }

    public JournalPrinterStatus getJournalPrinterStatus() {
        return JournalPrinterStatus.Available;
    }

    public float getTotalAmountFloat() {
        return totalAmount;
    }

    public String getTotalAmountString() {
        return Float.toString(totalAmount);
    }

    public void setTotalAmount(float totalAmount) {
        this.totalAmount = totalAmount;
    }
}
