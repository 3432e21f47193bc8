/*
 * Lays out an account statement receipt for a date period from one JSON object, using
 * PrinterManager's formatting calls. The layout matches the account-balance receipt, but the title
 * differs and a period line built from request.from_date and request.to_date replaces the
 * reference date. For one client, printDetail prints only the invoice and partial-invoice
 * sections. JSON errors are logged, and the final feed and cut still run.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountStatementManager extends PrinterManager {

    public static final String TAG = "AccountBalanceManager";

    public AccountStatementManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
    }

    /**
     * Keys read: args.id_client and request.from_date/to_date always; client fields plus invoices
     * and partial_invoices with their debit/credit totals for one client; list and value
     * otherwise.
     */
    public void print(JSONObject dataObj) {

        header(null);
        lineFeed();

        boldOn();
        mediumSize();
        text(ctx.getString(R.string.account_credits));
        lineFeed();
        try {
            // Zero or negative id_client selects the all-clients layout; the branch below repeats
            // this test and must stay consistent with it.
            if (dataObj.getJSONObject("args").getLong("id_client") <= 0) {
                text(ctx.getString(R.string.all_clients));
                lineFeed();
            }

            lineFeed();
            standardSize();
            text(ctx.getString(R.string.code_pos) + " : " + LocalPreferenceManager.getInstance(ctx)
                    .getInteger(LocalPreferenceConstant.prefix, 1));
            lineFeed();
            // Both dates are printed as the raw JSON strings joined by " / ", with no parsing or
            // reformatting.
            text(ctx.getString(R.string.period) + " : " + dataObj.getJSONObject("request").getString("from_date")
                    + " / " + dataObj.getJSONObject("request").getString("to_date"));
            lineFeed();

            boldOff();
            horizontalLine();
            lineFeed();

            if (dataObj.getJSONObject("args").getLong("id_client") > 0) {
                //NAME and ADDRESS
                mediumSize();
                text(dataObj.getJSONObject("client").getString("fullname"));
                lineFeed();
                standardSize();
                text(dataObj.getJSONObject("client").getString("address") + ", " +
                        dataObj.getJSONObject("client").getString("postal") + " " +
                        dataObj.getJSONObject("client").getString("city"));
                lineFeed();
                lineFeed();

                // Any JSONException thrown in printDetail propagates to the catch below, skipping
                // the remaining detail output.
                printDetail(dataObj);

            } else {

                // Each entry's "value" string is printed unrounded, with no currency symbol
                // appended.
                JSONArray array = dataObj.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject accountBalanceObject = array.getJSONObject(i);
                    //CLIENT
                    boldOn();
                    // Empty client or address strings print "N/A"; missing keys throw and end the
                    // list.
                    text(accountBalanceObject.getString("client").isEmpty() ? "N/A" : accountBalanceObject.getString("client"));
                    lineFeed();
                    //ADDRESS
                    text(accountBalanceObject.getString("address").isEmpty() ? "N/A" : accountBalanceObject.getString("address"));
                    lineFeed();
                    //PRICE
                    text(ctx.getString(R.string.remaining) + " " + accountBalanceObject.getString("value"));
                    lineFeed();
                    //separator
                    boldOff();
                    horizontalLine();
                }

                //TOTAL
                mediumSize();
                alignRight();
                // The grand total is the top-level "value" string, not a sum of the entries.
                text(ctx.getString(R.string.a_total) + " " + dataObj.getString("value"));
                lineFeed();
                alignLeft();

            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }

        // Reached even after a caught JSONException, so a truncated statement is still fed and
        // cut.
        endLineFeed();

        cut();
    }

    /**
     * Two sections, each printed only when its array is non-empty; both keys must be present, or
     * getJSONArray throws before anything after it is printed.
     */
    private void printDetail(JSONObject dataObj) throws JSONException {

        JSONArray invoices = dataObj.getJSONArray("invoices");
        if (invoices.length() > 0) {
            text(ctx.getString(R.string.credit_invoices));
            lineFeed();
            lineFeed();
            for (int i = 0; i < invoices.length(); i++) {
                JSONObject orderObject = invoices.getJSONObject(i);
                //ID and DATE
                boldOn();
                text(orderObject.getString("date_text") + " / " + orderObject.getString("type_document") + " " + orderObject.getString("n_document"));
                lineFeed();
                // The amount is the negated total, so a stored -40 prints as 40 after rounding.
                String total = Tools.roundDecimals(ctx, -orderObject.getDouble("total")) + currencySymbol;
                text(ctx.getString(R.string.amount) + " : " + total);
                lineFeed();
                boldOff();
                String ttc = Tools.roundDecimals(ctx, orderObject.getDouble("total_ttc")) + currencySymbol;
                String ht = Tools.roundDecimals(ctx, orderObject.getDouble("total_ht")) + currencySymbol;
                text(ctx.getString(R.string.total_ttc) + " : " + ttc + " / " + ctx.getString(R.string.total_ht) + " : " + ht);
                lineFeed();
                lineFeed();
            }
            //TOTAL
            mediumSize();
            alignRight();
            // invoices_debit 200 minus invoices_credit 150 prints a total of 50 followed by the
            // currency symbol.
            double aTotal = dataObj.getDouble("invoices_debit") - dataObj.getDouble("invoices_credit");
            text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, aTotal) + currencySymbol);
            lineFeed();
            alignLeft();
            standardSize();
            lineFeed();
        }

        JSONArray partialInvoices = dataObj.getJSONArray("partial_invoices");
        if (partialInvoices.length() > 0) {
            text(ctx.getString(R.string.credit_partial_invoices));
            lineFeed();
            lineFeed();
            for (int i = 0; i < partialInvoices.length(); i++) {
                JSONObject orderObject = partialInvoices.getJSONObject(i);
                //ID and DATE
                boldOn();
                text(orderObject.getString("date_text") + " / " + orderObject.getString("type_document") + " " + orderObject.getString("n_document"));
                lineFeed();
                String total = Tools.roundDecimals(ctx, -orderObject.getDouble("total")) + currencySymbol;
                text(ctx.getString(R.string.amount) + " : " + total);
                lineFeed();
                boldOff();
                String ttc = Tools.roundDecimals(ctx, orderObject.getDouble("total_ttc")) + currencySymbol;
                String ht = Tools.roundDecimals(ctx, orderObject.getDouble("total_ht")) + currencySymbol;
                text(ctx.getString(R.string.total_ttc) + " : " + ttc + " / " + ctx.getString(R.string.total_ht) + " : " + ht);
                lineFeed();
                lineFeed();
            }
            //TOTAL
            mediumSize();
            alignRight();
            // Same debit-minus-credit rule using the partial_invoices_* fields; the standard size
            // is restored afterwards.
            double aTotal = dataObj.getDouble("partial_invoices_debit") - dataObj.getDouble("partial_invoices_credit");
            text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, aTotal) + currencySymbol);
            lineFeed();
            alignLeft();
            standardSize();
        }
    }
}
