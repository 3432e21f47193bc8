/*
 * Lays out two receipt tickets on a PrinterManager: one for an Asset (check card, gift card or
 * asset) and one for an AdvancePayment credited to a client account. Each method writes the ticket
 * from top to bottom through the inherited header, text, size, alignment and line-feed commands,
 * then the footer, the end feed and the cut. Dates stored as text are parsed and reformatted for
 * display. A date that fails to parse is logged and its line is skipped, while the rest of the
 * ticket still prints. Amounts go through Tools.roundDecimals and are followed by the merchant
 * currency code.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.Asset;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.AdvancePayment;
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

/**
 * Ticket template whose constructor passes the context and printing task to PrinterManager, which
 * provides ctx, currencySymbol and the printer commands used below.
 */
public class AdvancePaymentManager extends PrinterManager {
    public static final String TAG = "AdvancePaymentManager";

    public AdvancePaymentManager(Context c, PrintingTask asynchronous) {
        super(c, asynchronous);
    }

    /**
     * Prints an Asset ticket: a large centered title chosen by type, the name for gift cards, the
     * date, the reference, the current amount, the initial amount when it differs, the expiration
     * and the funding payments. Any exception is logged and ends the layout where it occurred, so
     * the final cut is then not reached.
     */
    public void printGiftCheck(Asset asset){

        try {
            header(null);

            alignCenter();
            bigSize();
            // A type other than these three prints no title, only the line feed below.
            if(asset.getType() == Asset.TYPE_CHECK) {
                text(ctx.getString(R.string.check_card));
            }
            else if(asset.getType() == Asset.TYPE_GIFT_CARD) {
                text(ctx.getString(R.string.gift_card));
            }
            else if(asset.getType() == Asset.TYPE_ASSET){
                text(ctx.getString(R.string.asset));
            }
            lineFeed();

            standardSize();
            // Only gift cards print a name; checks and assets go straight to the date.
            if(asset.getType() == Asset.TYPE_GIFT_CARD) {
                text(asset.getName());
                lineFeed();
            }
            try {
                // The stored date has the form yyyy-MM-dd HH:mm:ss and is reprinted day first
                // (dd-MM-yyyy) with the time kept.
                SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date parsedDate = date.parse(asset.getDate());
                if(parsedDate!=null) {
                    text(normalizeForPrinter(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(parsedDate)));
                    lineFeed();
                }
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException" ,e);
            }

            text(asset.getReference());
            lineFeed();
            lineFeed();

            mediumSize();
            text(ctx.getString(R.string.amount)); // somme
            lineFeed();
            text(normalizeForPrinter(Tools.roundDecimals(ctx, asset.getAmount()) + MerchantAccount.Companion.getInstance().currency.getCode())); // somme
            lineFeed();
            lineFeed();

            // The initial amount prints only when it differs from the current amount. For example,
            // current 30 and initial 50 prints both figures, while equal values print the amount
            // alone.
            if(asset.getAmount() != asset.getInitialAmount()){
                standardSize();
                text(ctx.getString(R.string.initial_amount)); // somme
                lineFeed();
                text(normalizeForPrinter(Tools.roundDecimals(ctx, asset.getInitialAmount()) + MerchantAccount.Companion.getInstance().currency.getCode())); // somme
                lineFeed();
                lineFeed();
            }

            mediumSize();
            text(ctx.getString(R.string.expiration_date));
            lineFeed();
            Date expirationDate;
            try {
                // Input and output forms come from Tools.DATE_PATTERN and
                // Tools.STRING_FULL_DATE_PATTERN. An unparseable expiration leaves the heading
                // printed with nothing under it.
                SimpleDateFormat date = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault());
                expirationDate = date.parse(asset.getExpiration());
                if (expirationDate != null) {
                    date = new SimpleDateFormat(Tools.STRING_FULL_DATE_PATTERN, Locale.getDefault());
                    text(normalizeForPrinter(date.format(expirationDate)));
                    lineFeed();
                    lineFeed();
                }
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException", e);
            }

            if(!asset.getPayments().isEmpty()){
                horizontalLine();
                boldOn();
                text(ctx.getString(R.string.payment_means));
                lineFeed();
                boldOff();

                // Each line shows quantity, payment mean name and rounded sum, followed by the
                // inherited currencySymbol rather than the merchant currency code used for the
                // amounts above.
                for(Movement payment:asset.getPayments()){
                    String currency = currencySymbol;
                    text(normalizeForPrinter(payment.getQuantity() + "   " + payment.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, payment.getSum()) + currency)); // somme
                    lineFeed();
                }
            }

            horizontalLine();
            footer(null, "", MyApplication.getInstance().getAppName(), false);

            endLineFeed();
            cut();
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }


    /**
     * A client missing from the local database leaves the client name out of the ticket; the rest
     * is printed as usual.
     */
    public void print(AdvancePayment advancePayment){
        // No catch-all wraps this method, so any exception other than a date ParseException
        // reaches the caller partway through the ticket.
        Debug.d(TAG, "print() is called");
        Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(advancePayment.getIdClient());
        Debug.d(TAG, "getIdClient " + advancePayment.getIdClient());
        Debug.d(TAG, "getByCloudID " + String.valueOf(client));

        header(null);
        lineFeed();

        boldOn();
        mediumSize();
        text(ctx.getString(R.string.client_account));
        lineFeed();
        boldOff();
        // No line feed follows the name; the one after standardSize below ends its line.
        if (client != null) text(client.toString());

        standardSize();
        boldOn();
        lineFeed();
        // The POS code is the integer stored under the prefix preference, with 1 passed as the
        // fallback.
        text(ctx.getString(R.string.code_pos) + " : " + LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1) );
        lineFeed();
        lineFeed();
        boldOff();

        try {
            // The same stored date is parsed twice, once here for the spelled-out weekday, day,
            // month and year in the device locale and once below for the time. Each parse failure
            // drops only its own line.
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date parsedDate = date.parse(advancePayment.getDate());
            text(""  + normalizeForPrinter(new SimpleDateFormat("EEEE d MMMM yyyy", Locale.getDefault()).format(parsedDate)));
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        try {
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date parsedDate = date.parse(advancePayment.getDate());
            text(""  + normalizeForPrinter(new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(parsedDate)));
            lineFeed();
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        lineFeed();

        // Old credit, then each payment, then new credit show how the balance changed. Payment
        // lines use each movement's getnCurrency while both balances use the merchant code.
        text(normalizeForPrinter(ctx.getString(R.string.cashflow_old) + " : " + Tools.roundDecimals(ctx, advancePayment.getOldCredit()) + MerchantAccount.Companion.getInstance().currency.getCode())); // somme
        lineFeed();
        lineFeed();

        for(Movement payment:advancePayment.getPayments()){
            text(normalizeForPrinter(payment.getQuantity() + "   " + payment.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, payment.getSum()) + payment.getnCurrency())); // somme
            lineFeed();
        }
        lineFeed();

        text(normalizeForPrinter(ctx.getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(ctx, advancePayment.getNewCredit()) + MerchantAccount.Companion.getInstance().currency.getCode())); // somme
        lineFeed();
        lineFeed();

        horizontalLine();
        alignCenter();
        fontA();
        // The advance payment's uuid is printed centered in font A under the rule.
        text(advancePayment.getUuid());
        lineFeed();

        footer(null,"", MyApplication.getInstance().getAppName(), false);
        endLineFeed();
        cut();
    }
}
