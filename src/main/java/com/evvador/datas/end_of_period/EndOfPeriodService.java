/*
 * Holds the figures of one numbered service within a period recap. The constructor loads from the
 * database the per-payment-mean totals, deleted-item counts and statistic text for that service.
 * EndOfPeriod then adds invoices through getInvoices and calls setUp, which derives counts, TTC/HT
 * amounts, cash sums, tips and the average from those invoices. The getters return those cached
 * values.
 */
package com.evvador.datas.end_of_period;

import android.content.Context;

import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class EndOfPeriodService {
    public int number;
    public float cashFlowBegin;
    public float cashFlowEnd;
    /**
     * Filled from outside through getInvoices; setUp reads it, so invoices must be added before
     * setUp is called.
     */
    private final ArrayList<EndOfPeriodInvoice> invoices;

    private float cashTotal = 0;
    private float cashNet = 0;
    private float cashMoney = 0;
    private float cashCashback = 0;
    private float tips = 0;

    /**
     * Derived fields are meaningful only after setUp; until then they keep their 0 defaults.
     */
    private int sizeReversed = 0;
    private int sizeTickets = 0;
    private float amountHT = 0;
    private float amountTTC = 0;
    private float amountAbsoluteTTC = 0;
    private float averageTTC = 0;
    /**
     * The deleted counts stay 0 whenever the recap is restricted to an operator.
     */
    private int nDeletedLines = 0;
    private int nDeletedOrders = 0;
    private int nDeletedNotes = 0;
    public String infosNote;

    public List<TicketHelper.TotalPerPaymentMean> payments;

    public EndOfPeriodService(Context ctx, int number, float cashFlowBegin, float cashFlowEnd, String date, long idOperator) {
        this.number = number;
        this.cashFlowBegin = cashFlowBegin;
        this.cashFlowEnd = cashFlowEnd;
        this.invoices = new ArrayList<>();

        this.payments = MyApplication.getInstance().getDatabase().noteHelper.getTotalPerPaymentMeanPerService(this.number, date, idOperator);
        // Deleted lines, notes and orders are only queried for the unrestricted recap, idOperator
        // 0.
        if (idOperator == 0) {
            this.nDeletedLines = MyApplication.getInstance().getDatabase().serviceHelper.getNDeletedLinesFromServiceNumber(number, date);
            this.nDeletedNotes = MyApplication.getInstance().getDatabase().serviceHelper.getNDeletedNotesFromServiceNumber(number, date);
            this.nDeletedOrders = MyApplication.getInstance().getDatabase().serviceHelper.getNDeletedOrdersFromServiceNumber(number, date);
        }
        this.infosNote = MyApplication.getInstance().getDatabase().noteHelper.getNoteInformationStatistic(ctx, date, true, number, idOperator);
    }

    /**
     * This resets the counts, amounts, cash totals, average and tips, then recomputes them from the invoices.
     */
    public void setUp() {
        // Because every derived field is reset first, calling setUp again after adding more
        // invoices gives fresh totals instead of doubled ones.
        this.sizeTickets = 0;
        this.sizeReversed = 0;
        this.amountTTC = 0;
        this.amountHT = 0;
        this.amountAbsoluteTTC = 0;
        this.averageTTC = 0;
        this.tips = 0;
        this.cashTotal = 0;
        this.cashMoney = 0;
        this.cashCashback = 0;
        for (EndOfPeriodInvoice invoice : this.invoices) {
            // Each invoice counts in exactly one of the two counters; amounts below include both
            // kinds.
            if (invoice.reversed)
                sizeReversed++;
            if (!invoice.reversed)
                sizeTickets++;
            this.amountTTC += invoice.totalTTC;
            this.amountHT += invoice.totalHT;
            // Example: invoices of 30 and -10 give amountTTC 20 and amountAbsoluteTTC 40.
            this.amountAbsoluteTTC += Math.abs(invoice.totalTTC);

            for (Movement movement : invoice.payments) {
                if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASH) {
                    this.cashTotal += movement.getSum();
                } else if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY) {
                    this.cashMoney += movement.getSum();
                } else if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                    this.cashCashback += movement.getSum();
                }

                // Tips add up over all payment means, like the day-wide sum in EndOfPeriod.
                tips += movement.getSumForTips();
            }
        }

        this.cashNet = this.cashTotal + this.cashMoney + this.cashCashback;

        // With no non-reversed invoice the average stays 0, which avoids a division by zero;
        // reversed amounts still count in the numerator.
        if (this.sizeTickets != 0)
            this.averageTTC = this.amountTTC / this.sizeTickets;
    }

    public ArrayList<EndOfPeriodInvoice> getInvoices() {
        return this.invoices;
    }
    public int getnDeletedLines() {
        return nDeletedLines;
    }
    public int getnDeletedOrders() {
        return nDeletedOrders;
    }
    public int getnDeletedNotes() {
        return nDeletedNotes;
    }

    public float getAmountTTC() {
        return this.amountTTC;
    }
    public float getAmountHT() {
        return this.amountHT;
    }
    public float getAmountAbsoluteTTC() {
        return this.amountAbsoluteTTC;
    }
    public float getAverageTTC() {
        return this.averageTTC;
    }
    /**
     * Counts every invoice, including reversed ones, unlike sizeTickets.
     */
    public int size() {
        return this.invoices.size();
    }
    public int sizeTickets() {
        return this.sizeTickets;
    }
    public int sizeReversed() {
        return this.sizeReversed;
    }
    public float getCashNet() {
        return cashNet;
    }
    public float getCashTotal() {
        return cashTotal;
    }
    public float getCashMoney() {
        return cashMoney;
    }
    public float getCashCashback() {
        return cashCashback;
    }
    public float getTips() {
        return this.tips;
    }
}
