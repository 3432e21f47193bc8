/*
 * Lays out a lettering receipt from a JSON payload using the inherited printer primitives. The
 * layout runs top to bottom: a type title, document number, date and client, then optional
 * sections for tickets, orders and payments, then the grand total and a footer. Amounts come as
 * strings, are parsed to float, are rounded by Tools.roundDecimals and get the inherited
 * currencySymbol. The final feed and cut always run, even when a JSON error stops the layout
 * partway.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

public class LetteringManager extends PrinterManager {

    // region Constructor
    public LetteringManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        Debug.d("PrinterManager", "TicketManager is called");
    }
    // endregion

    /**
     * Lettering a print
     */
    public void print(JSONObject jsonObject) {
        // The whole receipt is built from the fields total, n_document, date, client.fullname and
        // the tickets, orders and payments arrays. A missing key throws JSONException, which ends
        // the layout at that point.
        header(null);

        try {
            // Type
            mediumSize();
            alignCenter();
            // The sign of total picks the title. For example, -12.5 prints the refund label, while
            // 0 and any positive value print the cash label.
            if(jsonObject.getDouble("total")<0) {
                text(ctx.getString(R.string.lettering_refund));
            } else {
                text(ctx.getString(R.string.lettering_cash));
            }
            lineFeed();
            text(jsonObject.getString("n_document"));
            lineFeed();
            standardSize();
            text(jsonObject.getString("date"));
            lineFeed();
            text(ctx.getString(R.string.client) + " : " +jsonObject.getJSONObject("client").getString("fullname"));
            lineFeed();
            lineFeed();
            alignLeft();

            // Each section header is printed only when its array has entries. An absent array key
            // still throws and skips everything after it.
            if(jsonObject.getJSONArray("tickets").length()>0) {
                boldOn();
                text(ctx.getString(R.string.tickets));
                boldOff();
                lineFeed();
                for (int i = 0; i < jsonObject.getJSONArray("tickets").length(); i++) {
                    JSONObject ticket = jsonObject.getJSONArray("tickets").getJSONObject(i);
                    // Each ticket entry nests the ticket under "object". Its own "total" is the
                    // amount credited to the client, which differs from the ticket's TTC and HT
                    // totals.
                    text(ticket.getJSONObject("object").getString("r_ticket"));
                    lineFeed();
                    // Float.parseFloat throws NumberFormatException on a non-numeric string. That
                    // exception is not a JSONException, so the catch below does not stop it.
                    text(ctx.getString(R.string.ttc) + " : " + Tools.roundDecimals(ctx, Float.parseFloat(ticket.getJSONObject("object").getString("total_ttc"))) + currencySymbol + " / " + ctx.getString(R.string.ht) + " : " + Tools.roundDecimals(ctx, Float.parseFloat(ticket.getJSONObject("object").getString("total_ht"))) + currencySymbol);
                    lineFeed();
                    text(ctx.getString(R.string.client_credit) + " : " + Tools.roundDecimals(ctx, Float.parseFloat(ticket.getString("total"))) + currencySymbol);
                    lineFeed();
                }
                lineFeed();
            }

            if(jsonObject.getJSONArray("orders").length()>0) {
                boldOn();
                text(ctx.getString(R.string.orders));
                boldOff();
                lineFeed();
                for (int i = 0; i < jsonObject.getJSONArray("orders").length(); i++) {
                    JSONObject order = jsonObject.getJSONArray("orders").getJSONObject(i);
                    // Order entries follow the same shape as tickets: reference and total live
                    // under "object", and the entry's own total is the client credit.
                    text(order.getJSONObject("object").getString("reference"));
                    lineFeed();
                    text(ctx.getString(R.string.a_total) + Tools.roundDecimals(ctx, Float.parseFloat(order.getJSONObject("object").getString("total"))) + currencySymbol);
                    lineFeed();
                    text(ctx.getString(R.string.client_credit) + " : " + Tools.roundDecimals(ctx, Float.parseFloat(order.getString("total"))) + currencySymbol);
                    lineFeed();
                }
                lineFeed();
            }

            if(jsonObject.getJSONArray("payments").length()>0) {
                boldOn();
                text(ctx.getString(R.string.payment_means));
                boldOff();
                lineFeed();
                for (int i = 0; i < jsonObject.getJSONArray("payments").length(); i++) {
                    JSONObject payment = jsonObject.getJSONArray("payments").getJSONObject(i);
                    // Each payment line pairs the payment_mean name with that payment's total.
                    text(payment.getJSONObject("payment_mean").getString("name") + " : " + Tools.roundDecimals(ctx, Float.parseFloat(payment.getString("total"))) + currencySymbol);
                    lineFeed();
                }
                lineFeed();
            }
            horizontalLine();
            mediumSize();
            alignRight();
            // The grand total is read again as a string and parsed here, although the title above
            // used getDouble on the same key.
            text(ctx.getString(R.string.a_total) + Tools.roundDecimals(ctx, Float.parseFloat(jsonObject.getString("total"))) + currencySymbol);
            lineFeed();
            standardSize();
            horizontalLine();
            lineFeed();
            // The footer goes inside the try, so a JSON error anywhere above also drops the
            // footer.
            footer(null, "", MyApplication.getInstance().getAppName(), false);
        } catch (JSONException e) {
            Debug.e("PrinterManager", "JSONException " + e.getMessage());
        }
        // The feed and cut sit outside the try, so a receipt that failed partway is still fed out
        // and cut from the roll.
        endLineFeed();
        cut();
    }

}
