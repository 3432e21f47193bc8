/*
 * Prints a cash flow statement for a CashFlowEdit: a title with the flow's date, the POS code and
 * the print time, then an output section and an input section listing each movement. Every
 * movement line puts quantity and payment mean on the left and the unsigned rounded sum with the
 * merchant currency on the right, padded to the printer width. The movement's time and any comment
 * follow on their own lines. The ticket closes with the logged operator's name and id and a
 * printed-by line built from the app name and installed version name.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evvador.R;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CashFlowEditManager extends PrinterManager {
    public static final String TAG = "TicketManager";

    public CashFlowEditManager(Context c, PrintingTask asynchronous) {
        super(c, asynchronous);
    }

    public void print(CashFlowEdit cashFlow){

        header(null);

        lineFeed();

        boldOn();
        mediumSize();
        text(ctx.getString(R.string.cashflow_following));
        lineFeed();
        boldOff();

        try {
            // The flow date is date only (yyyy-MM-dd), unlike the movement dates below, which
            // include the time.
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date parsedDate = date.parse(cashFlow.getDate());
            text(""  + normalizeForPrinter(new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).format(parsedDate)));
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        standardSize();
        boldOn();
        lineFeed();
        text(ctx.getString(R.string.code_pos) + " : " + LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1) );
        lineFeed();
        // Tools.now() supplies the moment of printing, separate from the flow date above.
        text(Tools.now());
        lineFeed();
        boldOff();
        lineFeed();

        mediumSize();
        text(ctx.getString(R.string.cashflow_output));
        standardSize();
        lineFeed();
        lineFeed();

        for(Movement payment : cashFlow.getOutputPayments()) {
            // Math.abs drops the sign because the section heading already gives the direction. The
            // quantity takes a 3-column field, and the left part is padded to the width left after
            // the amount. For example, width 32 and an 8-character amount pad the left part to 24,
            // so the amount ends on the last column.
            String rightTxt = normalizeForPrinter(Tools.roundDecimals(ctx, Math.abs(payment.getSum())) + MerchantAccount.Companion.getInstance().currency.getCode());
            String leftTxt = Tools.padRight(String.format("%s", payment.getQuantity()), 3) + normalizeForPrinter(payment.getPaymentMean().getName());
            text(Tools.padRight(leftTxt, myPrinter.getWidth() - rightTxt.length()) + rightTxt);
            lineFeed();

            try {
                // Only the HH:mm:ss part of the movement date is shown, indented under its line. A
                // parse failure omits just that line.
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date parsedDate = date.parse(payment.getDate());
                String dateTreated = normalizeForPrinter(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(parsedDate));
                text("   " + dateTreated);
                lineFeed();
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException", e);
            }

            if(!payment.getComment().isEmpty()) {
                boldOn();
                text("   " + payment.getComment());
                lineFeed();
                boldOff();
            }
            lineFeed();
        }

        mediumSize();
        text(ctx.getString(R.string.cashflow_input));
        standardSize();
        lineFeed();
        lineFeed();

        // Same layout as the output loop, so a format change in one section needs the same change
        // here to keep both sections aligned.
        for(Movement payment : cashFlow.getInputPayments()) {
            String rightTxt = normalizeForPrinter(Tools.roundDecimals(ctx, Math.abs(payment.getSum())) + MerchantAccount.Companion.getInstance().currency.getCode());
            String leftTxt = Tools.padRight(String.format("%s", payment.getQuantity()), 3) + normalizeForPrinter(payment.getPaymentMean().getName());
            text(Tools.padRight(leftTxt, myPrinter.getWidth() - rightTxt.length()) + rightTxt);
            lineFeed();

            try {
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date parsedDate = date.parse(payment.getDate());
                String dateTreated = normalizeForPrinter(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(parsedDate));
                text("   " + dateTreated);
                lineFeed();
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException", e);
            }

            if(!payment.getComment().isEmpty()) {
                boldOn();
                text("   " + payment.getComment());
                lineFeed();
                boldOff();
            }
            lineFeed();
        }
        
        horizontalLine();
        alignCenter();
        fontA();
        text(ctx.getString(R.string.name_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
        lineFeed();
        text(ctx.getString(R.string.code_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
        lineFeed();
        lineFeed();

        try {
            // The version is read from the installed package info. If the package cannot be found,
            // the printed-by line is skipped and the ticket is still fed and cut.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String version = pInfo.versionName;
            standardSize();
            text(String.format(ctx.getString(R.string.printed_by), ctx.getString(R.string.app_name) + " " + version));
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException", e);
        }

        endLineFeed();
        cut();
    }
}
