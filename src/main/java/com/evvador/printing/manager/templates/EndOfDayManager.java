package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.end_of_period.EndOfPeriodService;
import com.evvador.datas.payment.Movement;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;

import java.util.List;
import java.util.Map;

/**
 * Prints the end of day (Z report) of a date, for all operators or for one: the day's totals, the
 * totals per payment mean, VAT rate, sale method, rubric and user, then each service with its cash
 * fund, tickets and payments, and the day's cash, tips, free items and other receipts.
 */
public class EndOfDayManager extends PrinterManager {
    public static final String TAG = "EndOfDayManager";

    public EndOfDayManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
    }

    public void print(EndOfPeriod endOfPeriod) {

        header(null);

        lineFeed();

        alignCenter();
        boldOn();
        bigSize();
        // A report of one operator is titled as a vendor's end of day.
        text(ctx.getString(endOfPeriod.idOperator > 0 ? R.string.end_of_day_vendor : R.string.end_of_day));
        lineFeed();
        standardSize();
        text(Tools.datePatternToPattern(endOfPeriod.date, Tools.DATE_PATTERN, Tools.STRING_FULL_DATE_PATTERN));
        lineFeed();
        if (endOfPeriod.idOperator > 0) {
            text(ctx.getString(R.string.name_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            lineFeed();
        }
        boldOff();
        lineFeed();

        mediumSize();
        text(endOfPeriod.getTotalDay());
        lineFeed();
        standardSize();
        amountLine(ctx.getString(R.string.total_ht), endOfPeriod.getAmountHT());
        text(endOfPeriod.getDetailDay());
        lineFeed();
        text(endOfPeriod.getReversedDay());
        lineFeed();

        heading(ctx.getString(R.string.payment_means));
        for (TicketHelper.TotalPerPaymentMean total : endOfPeriod.getTotalPerPaymentMeanList()) {
            line(total.getNbPaymentMean() + " " + total.getNamePaymentMean(), total.getTotalPaymentMeanString());
        }

        heading(ctx.getString(R.string.tva_codes));
        for (TicketHelper.Tva tva : endOfPeriod.getListTva()) {
            line(tva.getName() + " " + tva.getRate(), tva.getTotalTVA());
            text("  " + ctx.getString(R.string.ht) + " = " + tva.getTotalHT() + " / " + ctx.getString(R.string.ttc) + " = " + tva.getTotalTTC());
            lineFeed();
        }

        heading(ctx.getString(R.string.sale_methods));
        for (TicketHelper.TotalPointOfSale saleMethod : endOfPeriod.getListTotalSaleMethod()) {
            line(saleMethod.getName(), saleMethod.getTotal());
        }

        heading(ctx.getString(R.string.rubrics));
        for (NoteDetailHelper.RubricTotalAndPrice rubric : endOfPeriod.getListRubricTotalAndPrice()) {
            line(rubric.toString(), rubric.getTotalPrice());
        }

        heading(ctx.getString(R.string.users));
        for (NoteDetailHelper.TotalPerSellers seller : endOfPeriod.getListTotalPerSellers()) {
            line(seller.toString(), seller.getTotal());
        }
        // The payments taken by each user, per payment mean.
        for (TicketHelper.TotalPerSellers seller : endOfPeriod.getListSellers()) {
            boldOn();
            line(seller.getNameSellers(), seller.getTotalSellers());
            boldOff();
            for (Map.Entry<String, Float> paymentMean : seller.getListTotalPerPaymentMean().entrySet()) {
                line("  " + paymentMean.getKey(), Tools.roundDecimals(ctx, paymentMean.getValue()));
            }
        }

        for (EndOfPeriodService service : endOfPeriod.getServices()) {
            heading(ctx.getString(R.string.service) + " " + service.number);
            line(ctx.getString(R.string.cashflow), Tools.roundDecimals(ctx, service.cashFlowBegin) + " / " + Tools.roundDecimals(ctx, service.cashFlowEnd) + currencySymbol);
            line(service.sizeTickets() + " " + ctx.getString(service.sizeTickets() > 1 ? R.string.tickets : R.string.ticket), Tools.roundDecimals(ctx, service.getAmountTTC()) + currencySymbol);
            if (service.sizeReversed() > 0) {
                text(service.sizeReversed() + " " + ctx.getString(R.string.reversals));
                lineFeed();
            }
            line(ctx.getString(R.string.average_s), Tools.roundDecimals(ctx, service.getAverageTTC()) + currencySymbol);
            if (service.getnDeletedNotes() > 0) {
                line(ctx.getString(R.string.n_deleted_notes), String.valueOf(service.getnDeletedNotes()));
            }
            for (TicketHelper.TotalPerPaymentMean payment : service.payments) {
                line("  " + payment.getNbPaymentMean() + " " + payment.getNamePaymentMean(), payment.getTotalPaymentMeanString());
            }
            if (!service.infosNote.isEmpty()) {
                textTruncate(service.infosNote, 0);
                lineFeed();
            }
        }

        horizontalLine();
        boldOn();
        amountLine(ctx.getString(R.string.payment_mean_cash), endOfPeriod.cashTotal);
        amountLine(ctx.getString(R.string.cashback), endOfPeriod.cashMoney + endOfPeriod.cashCashback);
        amountLine(ctx.getString(R.string.total_s), endOfPeriod.cashNet);
        boldOff();
        if (endOfPeriod.cashRecyclerCash != 0) {
            amountLine(ctx.getString(R.string.cash_recycler), endOfPeriod.cashRecyclerCash);
        }
        if (endOfPeriod.getTips() != 0) {
            amountLine(ctx.getString(R.string.total_tips), endOfPeriod.getTips());
        }
        if (endOfPeriod.frees.quantity > 0) {
            amountLine(endOfPeriod.frees.quantity + " " + ctx.getString(R.string.free), endOfPeriod.frees.amount);
        }

        // Receipts of the day that are not tickets; only read for a report of all operators.
        movements(ctx.getString(R.string.deposit), endOfPeriod.advancePayments);
        movements(ctx.getString(R.string.gift_cards), endOfPeriod.giftChecks);
        movements(ctx.getString(R.string.orders), endOfPeriod.orderPayments);
        movements(ctx.getString(R.string.account_credits), endOfPeriod.creditPayments);

        if (!endOfPeriod.infosNote.isEmpty()) {
            heading(ctx.getString(R.string.informations_note));
            textTruncate(endOfPeriod.infosNote, 0);
            lineFeed();
        }

        horizontalLine();
        alignCenter();
        text(ctx.getString(R.string.name_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorName()
                + " (" + MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() + ")");
        lineFeed();

        endLineFeed();
        cut();
    }

    private void heading(String title) {
        horizontalLine();
        boldOn();
        text(title);
        boldOff();
        lineFeed();
    }

    /** The label on the left, the value against the right edge. */
    private void line(String label, String value) {
        text(getDetailLine(normalizeForPrinter(label), normalizeForPrinter(value)));
        lineFeed();
    }

    private void amountLine(String label, float amount) {
        line(label, Tools.roundDecimals(ctx, amount) + currencySymbol);
    }

    /** One line per kind of receipt: how many and their total; none when the list is empty. */
    private void movements(String label, List<Movement> movements) {
        if (movements == null || movements.isEmpty()) {
            return;
        }
        float total = 0;
        for (Movement movement : movements) {
            total += movement.getSum();
        }
        amountLine(movements.size() + " " + label, total);
    }
}
