/*
 * Prints a ticket for one cash movement held in a CashFlowReport. It shows the direction, the
 * sequence id, the POS code, the service day and time, the balance before, the movement line, its
 * client and comment, and the balance after. The movement line is right-aligned to the printer
 * width with the same padding scheme as the cash flow statement. Operator name and id, then the
 * app name with the installed version, close the ticket before the end feed and cut.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.evvador.R;
import com.evvador.datas.CashFlowReport;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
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

public class CashFlowReportManager extends PrinterManager {
    public static final String TAG = "TicketManager";

    public CashFlowReportManager(Context c, PrintingTask asynchronous) {
        super(c, asynchronous);
    }

    public void print(CashFlowReport cashFlow){

        header(null);

        lineFeed();

        boldOn();
        mediumSize();
        // The title follows isOutput(): output when true, input otherwise. The sequence id printed
        // next has no line feed of its own; the one after boldOn ends it.
        text(cashFlow.isOutput() ? ctx.getString(R.string.cashflow_output) : ctx.getString(R.string.cashflow_input));
        lineFeed();
        boldOff();
        text(cashFlow.getSequenceID());

        standardSize();
        boldOn();
        lineFeed();
        text(ctx.getString(R.string.cashflow_following));
        lineFeed();
        text(ctx.getString(R.string.code_pos) + " : " + LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1) );
        lineFeed();
        lineFeed();
        boldOff();

        try {
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // The day comes from the payment's service date (date only), while the time below
            // comes from its recorded date, a different field.
            Date parsedDate = date.parse(cashFlow.getPayment().getServiceDate());
            text(""  + normalizeForPrinter(new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).format(parsedDate)));
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        try {
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date parsedDate = date.parse(cashFlow.getPayment().getDate());
            text(""  + normalizeForPrinter(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(parsedDate)));
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        lineFeed();
        text(normalizeForPrinter(ctx.getString(R.string.cashflow_old) + " : " + Tools.roundDecimals(ctx, cashFlow.getOldValue()) + MerchantAccount.Companion.getInstance().currency.getCode()));
        lineFeed();
        lineFeed();


        // The sum prints unsigned, with the direction given by the title. The left part is padded
        // to the printer width minus the amount's length, so the amount ends on the last column.
        String rightTxt = normalizeForPrinter(Tools.roundDecimals(ctx, Math.abs(cashFlow.getPayment().getSum())) + MerchantAccount.Companion.getInstance().currency.getCode());
        String leftTxt = Tools.padRight(String.format("%s", cashFlow.getPayment().getQuantity()), 3) + normalizeForPrinter(cashFlow.getPayment().getPaymentMean().getName());
        text(Tools.padRight(leftTxt, myPrinter.getWidth() - rightTxt.length()) + rightTxt);
        lineFeed();


        boldOn();
        // A client id of 0 or below skips the lookup. A positive id not found locally also prints
        // no client line.
        if(cashFlow.getPayment().getClient() > 0){
            Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(cashFlow.getPayment().getClient());
            if(client!=null) {
                text("   " + client.toString());
                lineFeed();
            }
        }
        // The comment line prints even when the comment is empty, leaving a blank indented line.
        text("   " + cashFlow.getPayment().getComment());
        lineFeed();
        boldOff();

        lineFeed();
        lineFeed();

        text(normalizeForPrinter(ctx.getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(ctx, cashFlow.getNewValue()) + MerchantAccount.Companion.getInstance().currency.getCode()));
        lineFeed();
        lineFeed();


        horizontalLine();
        alignCenter();
        fontA();
        text(ctx.getString(R.string.name_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
        lineFeed();
        text(ctx.getString(R.string.code_operator) + " : " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
        lineFeed();
        lineFeed();

        try {
            // If the package cannot be found, the printed-by line is left out and the ticket is
            // still fed and cut.
            PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            String version = pInfo.versionName;
            standardSize();
            text(String.format(ctx.getString(R.string.printed_by), ctx.getString(R.string.app_name) + " " + version));
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException" ,e);
        }

        endLineFeed();
        cut();
    }
}
