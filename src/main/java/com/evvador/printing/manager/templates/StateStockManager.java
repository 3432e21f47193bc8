/*
 * Prints a stock state slip. A centred medium-size title and the current time come first, then one
 * bold line per product from the JSON array, with the name on the left and the stock right-aligned
 * to the printer width, then the end feed and a cut.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StateStockManager extends PrinterManager {
    public static final String TAG = "StateStockManager";

    public StateStockManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        Debug.e(TAG, "StateStockManager is called");
    }

    public void print(JSONArray array) {

        header(null);

        int width = myPrinter.getWidth();

        // Impression du titre et de la date
        mediumSize();
        alignCenter();
        text(ctx.getString(R.string.state_stock));
        lineFeed();
        text(Tools.now());
        lineFeed();
        horizontalLine();

        boldOn();

        // A product missing n_product or stock is logged and skipped, and the remaining products
        // still print.
        for(int i = 0 ; i < array.length() ; i++){
            try {
                JSONObject product = array.getJSONObject(i);
                String name = product.getString("n_product");
                String quantity = product.getString("stock");

                alignLeft();
                // A name that would touch the stock is cut to leave one blank column. With width
                // 32 and stock "12", 29 name characters are kept and padded to 30, so the stock
                // fills the last two columns.
                text(Tools.padRight((name.length() >= width - quantity.length() ? name.substring(0, width - quantity.length() - 1) : name), width - quantity.length()) + quantity);
                lineFeed();

            } catch (JSONException e) {
                Debug.e(TAG, "JSONException = " + e.getMessage());
            }
        }

        boldOff();

        endLineFeed();
        cut();
    }
}
