/*
 * Lays out an account-balance receipt from one JSON object, using the formatting calls inherited
 * from PrinterManager. print writes a header, a bold title, the POS code from local preferences
 * and the reference date, then branches on args.id_client. A positive id prints one client's name
 * and address, then printDetail's invoice, partial-invoice and order sections; any other id prints
 * every entry of list with a grand total. A JSONException ends the layout wherever it is thrown,
 * but the final feed and cut still run, so a partial receipt is still cut.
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

public class AccountBalanceManager extends PrinterManager {

    public static final String TAG = "AccountBalanceManager";

    public AccountBalanceManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
    }

    /**
     * Keys read: args.id_client and reference_date always; client.fullname/address/postal/city
     * plus the detail arrays and their debit/credit fields for one client; list and value
     * otherwise. Any missing key throws and is only logged.
     */
    public void print(JSONObject dataObj) {

        header(null);
        lineFeed();

        boldOn();
        mediumSize();
        text(ctx.getString(R.string.accounts_credits));
        lineFeed();
        try {
            // Zero or negative id_client means "all clients"; the same test below picks the list
            // layout, so both conditions must stay in step.
            if (dataObj.getJSONObject("args").getLong("id_client") <= 0) {
                text(ctx.getString(R.string.all_clients));
                lineFeed();
            }

            lineFeed();
            standardSize();
            // The POS code comes from local preferences, not from dataObj, so the same JSON prints
            // a different code on another terminal.
            text(ctx.getString(R.string.code_pos) + " : " + LocalPreferenceManager.getInstance(ctx)
                    .getInteger(LocalPreferenceConstant.prefix, 1));
            lineFeed();
            text(ctx.getString(R.string.reference_date) + " : " + dataObj.getString("reference_date"));
            lineFeed();

            // Bold, switched on before the title, covers the title, the optional "all clients"
            // line, the POS code and the date until here.
            boldOff();
            horizontalLine();
            lineFeed();

            if (dataObj.getJSONObject("args").getLong("id_client") > 0) {
                //NAME and ADDRESS
                mediumSize();
                text(dataObj.getJSONObject("client").getString("fullname"));
                lineFeed();
                standardSize();
                // Address line is joined as "address, postal city", e.g. "3 Main St, 75001 Paris".
                text(dataObj.getJSONObject("client").getString("address") + ", " +
                        dataObj.getJSONObject("client").getString("postal") + " " +
                        dataObj.getJSONObject("client").getString("city"));
                lineFeed();
                lineFeed();

                // Called inside the try, so a JSONException in any detail section also skips the
                // rest of that section and the ones after it.
                printDetail(dataObj);

            } else {

                // List values are printed as the raw JSON strings; unlike printDetail, no rounding
                // or currency symbol is applied here.
                JSONArray array = dataObj.getJSONArray("list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject accountBalanceObject = array.getJSONObject(i);
                    //CLIENT
                    boldOn();
                    // An empty client name prints "N/A"; a missing "client" key instead throws and
                    // ends the list.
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
                    // A separator follows every entry, including the last one before the total.
                    horizontalLine();
                }

                //TOTAL
                mediumSize();
                alignRight();
                // The grand total is the top-level "value" string printed as-is, not a sum of the
                // list entries.
                text(ctx.getString(R.string.a_total) + " " + dataObj.getString("value"));
                lineFeed();
                alignLeft();

            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }

        // Runs after a caught JSONException too, so the paper is always fed before the cut.
        endLineFeed();

        cut();
    }

    /**
     * Prints up to three sections, each skipped when its array is empty; the keys themselves must
     * exist, because getJSONArray throws on a missing key and aborts every later section.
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
                // The sign of total is flipped before rounding, so a stored -25.5 prints as a
                // positive 25.5 amount and a stored 25.5 prints negative.
                String total = Tools.roundDecimals(ctx, -orderObject.getDouble("total")) + currencySymbol;
                text(ctx.getString(R.string.amount) + " : " + total);
                lineFeed();
                boldOff();
                // Tax-inclusive and tax-exclusive totals share one line, e.g. "TTC : 30.00€ / HT :
                // 25.00€" when the currency symbol is "€".
                String ttc = Tools.roundDecimals(ctx, orderObject.getDouble("total_ttc")) + currencySymbol;
                String ht = Tools.roundDecimals(ctx, orderObject.getDouble("total_ht")) + currencySymbol;
                text(ctx.getString(R.string.total_ttc) + " : " + ttc + " / " + ctx.getString(R.string.total_ht) + " : " + ht);
                lineFeed();
                lineFeed();
            }
            //TOTAL
            mediumSize();
            alignRight();
            // The section total is the top-level debit minus credit, not a sum of the printed
            // lines: invoices_debit 120 and invoices_credit 80 print 40.
            double aTotal = dataObj.getDouble("invoices_debit") - dataObj.getDouble("invoices_credit");
            text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, aTotal) + currencySymbol);
            lineFeed();
            alignLeft();
            standardSize();
            lineFeed();
        }

        // Partial invoices use the same entry layout as full invoices, with their own debit/credit
        // pair for the total.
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
            // partial_invoices_debit 50 and partial_invoices_credit 65 give -15, printed
            // right-aligned in medium size.
            double aTotal = dataObj.getDouble("partial_invoices_debit") - dataObj.getDouble("partial_invoices_credit");
            text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, aTotal) + currencySymbol);
            lineFeed();
            alignLeft();
            standardSize();
        }

        // Orders carry no type_document and no HT amount, so each entry shows only date, number,
        // amount and TTC.
        JSONArray orders = dataObj.getJSONArray("orders");
        if (orders.length() > 0) {

            text(ctx.getString(R.string.audit_add_advance_payment));
            lineFeed();
            lineFeed();

            for (int i = 0; i < orders.length(); i++) {
                JSONObject orderObject = orders.getJSONObject(i);
                //ID and DATE
                boldOn();
                text(orderObject.getString("date_text") + " / " + orderObject.getString("n_document"));
                lineFeed();
                String total = Tools.roundDecimals(ctx, -orderObject.getDouble("total")) + currencySymbol;
                text(ctx.getString(R.string.amount) + " : " + total);
                lineFeed();
                boldOff();
                String ttc = Tools.roundDecimals(ctx, orderObject.getDouble("total_ttc")) + currencySymbol;
                text(ctx.getString(R.string.total_ttc) + " : " + ttc);
                lineFeed();
                lineFeed();
            }
            //TOTAL
            mediumSize();
            alignRight();
            // Computed the same way as the other sections: orders_debit minus orders_credit.
            double aTotal = dataObj.getDouble("orders_debit") - dataObj.getDouble("orders_credit");
            text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, aTotal) + currencySymbol);
            lineFeed();
            alignLeft();
            standardSize();
        }
    }
}
