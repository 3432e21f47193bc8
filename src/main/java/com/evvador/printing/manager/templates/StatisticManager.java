/*
 * Prints sales statistic reports from JSON objects. printTopProduct lists product sales per rubric
 * with rubric totals and a grand total. printOverview prints sales figures, payment means, sale
 * methods and tax totals from three objects. Each report starts with header(null) and ends with
 * endLineFeed and cut; a JSONException stops the remaining body, but the feed and cut still run.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatisticManager extends PrinterManager {
    public static final String TAG = "StatisticManager";

    public StatisticManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
    }

    /**
     * object must hold request.from_date and to_date, a rubrics array whose items have name,
     * quantity, percent, amount and products, plus total_ttc.
     */
    public void printTopProduct(JSONObject object) {

        header(null);

        try {

            boldOn();

            // Impression de l'entête avec les dates
            alignCenter();

            // Prints the period as "from / to", each date converted from DATE_PATTERN to the full
            // date pattern.
            text(Tools.datePatternToPattern(object.getJSONObject("request").getString("from_date"), Tools.DATE_PATTERN, Tools.STRING_FULL_DATE_PATTERN) +
                " / " +
                Tools.datePatternToPattern(object.getJSONObject("request").getString("to_date"), Tools.DATE_PATTERN, Tools.STRING_FULL_DATE_PATTERN));

            lineFeed();
            lineFeed();

            boldOff();

            alignLeft();

            JSONArray rubrics = object.getJSONArray("rubrics");
            for(int j = 0 ; j < rubrics.length() ; j++){
                JSONObject rubric = rubrics.getJSONObject(j);

                JSONArray products = rubric.getJSONArray("products");

                boldOn();

                alignLeft();
                text(rubric.getString("name"));
                standardSize();

                boldOff();

                lineFeed();
                horizontalLine();

                for(int i = 0 ; i < products.length() ; i++) {
                    JSONObject product = products.getJSONObject(i);
                    // Each product line pads quantity and name so the rounded amount ends at the
                    // right edge. With width 32 and amount "12.50", the left field is 27 columns.
                    String name = product.getString("quantity") + " " + product.getString("name");
                    String value = Tools.roundDecimals(ctx, Float.parseFloat(product.getString("amount")));
                    text(Tools.padRight(name, (myPrinter.getWidth() - value.length())) + value);
                    lineFeed();
                }

                boldOn();

                String quantity = rubric.getString("quantity");
                // The rubric total line shows its quantity on the left and "(percent%) amount"
                // right-aligned.
                String value = "(" + Tools.roundDecimals(ctx, Float.parseFloat(rubric.getString("percent"))) + "%) " + Tools.roundDecimals(ctx, Float.parseFloat(rubric.getString("amount")));
                text(Tools.padRight(quantity, (myPrinter.getWidth() - value.length())) + value);
                lineFeed();

                boldOff();

                lineFeed();
                lineFeed();

                alignLeft();
            }

            lineFeed();

            mediumSize();
            alignRight();
            // The grand total is shown in medium size, right-aligned, with the merchant's currency
            // code instead of the symbol.
            text(Tools.roundDecimals(ctx, Float.valueOf(object.getString("total_ttc")).floatValue()) + " " + MerchantAccount.Companion.getInstance().currency.getCode());

        } catch (JSONException e) {
            Debug.e(TAG, "JSONException", e);
        }

        endLineFeed();
        cut();
    }

    /**
     * Rounds the amount and appends the merchant currency symbol with no space, e.g. 12.5 becomes
     * the rounded text followed by the symbol.
     */
    private String formatAmount(float amount){
        return Tools.roundDecimals(ctx, amount) + MerchantAccount.Companion.getInstance().currency.getSymbol();
    }

    /**
     * Parses the JSON string first; a non-numeric string throws NumberFormatException, which the
     * JSONException handlers do not catch.
     */
    private String formatAmount(String amount) {
        return formatAmount(Float.parseFloat(amount));
    }

    /**
     * Expects a fixed order: index 0 is the sales overview, 1 the payment means and 2 the taxes. A
     * list with fewer than three items throws before anything is printed.
     */
    public void printOverview(ArrayList<JSONObject> salesOverviewStats) {

        JSONObject dssalesOverview  = salesOverviewStats.get(0);
        JSONObject dspaymentMeans  = salesOverviewStats.get(1);
        JSONObject dstax  = salesOverviewStats.get(2);

        header(null);

        try {

            boldOn();

            // Impression de l'entête avec les dates
            alignCenter();
            mediumSize();

            String curDate = dssalesOverview.getJSONObject("request").getString("from_date");
            String toDate = dssalesOverview.getJSONObject("request").getString("to_date");

            // A single-day range prints one date; otherwise the from and to dates go on separate
            // lines.
            if(curDate.equals(toDate)){
                text(Tools.datePatternToPattern(curDate, Tools.DATE_PATTERN, Tools.STRING_DATE_PATTERN));
            }else{
                text(Tools.datePatternToPattern(curDate, Tools.DATE_PATTERN, Tools.STRING_DATE_PATTERN));
                lineFeed();
                text(Tools.datePatternToPattern(toDate, Tools.DATE_PATTERN, Tools.STRING_DATE_PATTERN));
            }

            lineFeed();
            lineFeed();

            alignLeft();

            boldOff();

            /*
             * Impression des ventes
             */

            alignLeft();

            text(dssalesOverview.getString("n_tickets") + " " + ctx.getString(R.string.invoices));
            standardSize();
            boldOn();

            lineFeed();

            text(ctx.getString(R.string.total_ttc) + " " + formatAmount(dssalesOverview.getString("total_ttc")));
            lineFeed();

            text(ctx.getString(R.string.total_ht) + " " + formatAmount(dssalesOverview.getString("total_ht")));
            lineFeed();

            text(ctx.getString(R.string.average) + " : " + formatAmount(dssalesOverview.getString("average")) + " / " + ctx.getString(R.string.invoice));
            lineFeed();

            // Moyenne par personne
            // récupère le nom de la note attribut des personnes
            InfoNote infoNote = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(MerchantAccount.Companion.getInstance().getID_PeopleAttribute());
            // The people line needs the merchant's people attribute in the local database. It
            // appears only when n_people differs from n_tickets, e.g. 40 people over 25 tickets.
            if(infoNote != null) {
                // Si le nombre d'personnes correspond au tickets = pas besoin de l'afficher
                if(dssalesOverview.getInt("n_people") != dssalesOverview.getInt("n_tickets")) {
                    text(dssalesOverview.getString("n_people") + " " + infoNote.getName() + " / " + ctx.getString(R.string.average) + " : " + Tools.roundDecimals(ctx, Float.parseFloat(dssalesOverview.getString("n_people_average"))) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                    lineFeed();
                }
            }

            lineFeed();

            boldOff();

            /*
             * Impression des moyens de paiement
             */

            boldOn();
            text(ctx.getString(R.string.payment_means));
            standardSize();
            boldOff();
            lineFeed();

            // Les paiements par type de paiement
            JSONArray payments = dspaymentMeans.getJSONArray("payments");
            JSONArray credits = dspaymentMeans.getJSONArray("credit_payments");

            // Ajout des paiements cash
            text(getDetailLine(dspaymentMeans.getJSONObject("cash").getString("quantity") + " " + ctx.getString(R.string.payment_mean_cash).toUpperCase(), Tools.roundDecimals(ctx, Float.parseFloat(dspaymentMeans.getJSONObject("cash").getString("total"))) + currencySymbol));
            lineFeed();
            // Ajout du détail des paiements cash
            for(int i = 0 ; i < dspaymentMeans.getJSONObject("cash").getJSONArray("subs").length() ; i++){
                JSONObject os = dspaymentMeans.getJSONObject("cash").getJSONArray("subs").getJSONObject(i);
                text(getDetailLine("  " + ctx.getString(R.string.whose).toUpperCase() + " " + os.getString("name"), Tools.roundDecimals(ctx, Float.parseFloat(os.getString("total"))) + currencySymbol));
                lineFeed();
            }

            for(int i = 0 ; i < payments.length() ; i++) {
                JSONObject payment = payments.getJSONObject(i);
                text(getDetailLine(payment.getString("quantity") + " " + payment.getString("name"), Tools.roundDecimals(ctx, Float.parseFloat(payment.getString("total"))) + currencySymbol));
                lineFeed();
            }

            for(int i = 0 ; i < credits.length() ; i++) {
                JSONObject credit = credits.getJSONObject(i);
                text(getDetailLine(credit.getString("quantity") + " " + credit.getString("name"), Tools.roundDecimals(ctx, Float.parseFloat(credit.getString("total"))) + currencySymbol));
                lineFeed();
            }

            boldOn();
            mediumSize();
            alignRight();
            // The payment means total is printed large and right-aligned; the next lines restore
            // left alignment and standard size.
            text(Tools.roundDecimals(ctx, Float.parseFloat(dspaymentMeans.getString("total"))) + currencySymbol);
            lineFeed();

            alignLeft();
            standardSize();

            boldOff();

            /*
             * Impression des type-ventes
             */

            horizontalLine();

            boldOn();
            alignLeft();
            text(ctx.getString(R.string.sale_methods));
            standardSize();
            boldOff();
            lineFeed();

            JSONArray sale_methods = dssalesOverview.getJSONArray("sale_methods");

            // Each sale method shows its name and TTC total, followed by the overall total_ttc of
            // the sales overview.
            for(int i = 0 ; i < sale_methods.length() ; i++){
                JSONObject saleType = sale_methods.getJSONObject(i);
                text(getDetailLine(saleType.getString("name"), formatAmount(saleType.getString("total_ttc"))));
                lineFeed();
            }

            boldOn();
            mediumSize();
            alignRight();
            text(formatAmount(dssalesOverview.getString("total_ttc")));
            lineFeed();

            alignLeft();
            standardSize();

            boldOff();

            horizontalLine();

            /*
             * Impression du chiffre d'affaires par taxe
             */

            boldOn();
            alignLeft();
            // The heading takes the country's tax name from the point-of-sale data as the format
            // argument of tva_rates.
            text(ctx.getString(R.string.tva_rates, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()));
            standardSize();
            boldOff();
            lineFeed();

            JSONArray taxes = dstax.getJSONArray("taxes");
            // Each tax prints its name and tax amount in bold, then its HT and TTC bases on a
            // second line, all normalized for the printer.
            for(int i = 0 ; i < taxes.length() ; i++){
                JSONObject taxe = taxes.getJSONObject(i);
                boldOn();
                text(normalizeForPrinter(taxe.getString("tax_name") + " : " + Tools.roundDecimals(ctx, Float.valueOf( taxe.getString("total_tax")).floatValue()) + currencySymbol));
                boldOff();
                lineFeed();
                text(normalizeForPrinter(ctx.getString(R.string.ht) + " = " + Tools.roundDecimals(ctx, Float.valueOf( taxe.getString("total_ht")).floatValue()) + currencySymbol + " / " +ctx.getString(R.string.ttc) + " = " + Tools.roundDecimals(ctx, Float.valueOf( taxe.getString("total_ttc")).floatValue()) + currencySymbol));
                lineFeed();

            }

            lineFeed();

        } catch (JSONException e) {
            e.printStackTrace();
        }

        endLineFeed();
        cut();

    }

}
