/*
 * Builds a scrollable, read-only end-of-day report for one date from an EndOfPeriod and offers to
 * print it. The constructor fills a vertical list by calling line() in a fixed order: the day's
 * total, detail and reversal rows, then a bold heading and one row per entry for payment means,
 * sale methods and taxes. Print hands the same EndOfPeriod to the print service's flash info job,
 * while back only closes the dialog.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;

/**
 * The end of day document of a date (Z): total, tickets and reversals, then the totals per
 * payment mean, per sale method and per tax. Print sends it to the ticket printers (flash info).
 */
public class ScEndOfDayDialog extends MyDialog {

    /**
     * The vertical container inside the ScrollView. line() appends every row here, so it must
     * exist before the first line() call.
     */
    private final LinearLayout lines;

    public ScEndOfDayDialog(Activity ctx, String selectedDate, EndOfPeriod endOfDay) {
        super(ctx, new ScrollView(ctx), R.string.print, R.string.back, R.string.action_cancel);
        lines = new LinearLayout(ctx);
        lines.setOrientation(LinearLayout.VERTICAL);
        ((ScrollView) getView()).addView(lines);
        // selectedDate is parsed with Tools.DATE_PATTERN and shown in the full date pattern as the
        // title.
        setTitle(Tools.datePatternToPattern(selectedDate, Tools.DATE_PATTERN, Tools.STRING_FULL_DATE_PATTERN));

        line(endOfDay.getTotalDay(), true);
        line(endOfDay.getDetailDay(), false);
        line(endOfDay.getReversedDay(), false);
        line(ctx.getString(R.string.payment_means), true);
        for (TicketHelper.TotalPerPaymentMean total : endOfDay.getTotalPerPaymentMeanList()) {
            // A row reads count, name, then the amount with the money sign, for example "3 Cash :
            // 45.00" followed by that sign.
            line(total.getNbPaymentMean() + " " + total.getNamePaymentMean() + " : " + total.getTotalPaymentMeanString() + endOfDay.MONEY_CHAR, false);
        }
        line(ctx.getString(R.string.sale_methods), true);
        for (TicketHelper.TotalPointOfSale total : endOfDay.getListTotalSaleMethod()) {
            line(total.getName() + " : " + total.getTotal() + endOfDay.MONEY_CHAR, false);
        }
        // The tax heading string takes one format argument, which is given empty here.
        line(ctx.getString(R.string.tva_rates, ""), true);
        for (TicketHelper.Tva tva : endOfDay.getListTva()) {
            // A row shows the tax's name and rate, then the HT total and the TTC total separated
            // by a slash, with the money sign only after the second amount.
            line(tva.getName() + " (" + tva.getRate() + ") : " + tva.getTotalHT() + " / " + tva.getTotalTTC() + endOfDay.MONEY_CHAR, false);
        }

        setNegativeListener(v -> dismiss());
        // Print does not dismiss the dialog. The print service manager gets the application
        // context, not the activity.
        setPositiveListener(v -> PrintServiceManager.Companion.getInstance().startService(ctx.getApplicationContext(), service -> service.launchFlashInfo(endOfDay)));
    }

    /**
     * Title rows are bold and get 16 pixels of top padding to set each section apart. Plain rows
     * get no extra styling.
     */
    private void line(String text, boolean title) {
        TextView view = new TextView(getContext());
        view.setText(text);
        if (title) {
            view.setTypeface(view.getTypeface(), android.graphics.Typeface.BOLD);
            view.setPadding(0, 16, 0, 0);
        }
        view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
        lines.addView(view);
    }
}
