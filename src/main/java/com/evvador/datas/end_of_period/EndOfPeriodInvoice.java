package com.evvador.datas.end_of_period;

import com.evvador.datas.payment.Movement;

import java.util.ArrayList;

/**
 * A ticket as the end-of-period report lists it: its number, hour, totals, articles, payments
 * and the informations (comment, note attributes) written on it.
 */
public class EndOfPeriodInvoice {
    public String name;
    public String hour;
    public boolean reversed;
    public float totalHT;
    public float totalTTC;
    public final ArrayList<EndOfPeriodDetail> details = new ArrayList<>();
    public final ArrayList<Movement> payments = new ArrayList<>();
    public final ArrayList<String> informations = new ArrayList<>();
}
