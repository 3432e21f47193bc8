/*
 * Builds one entry per row of stockModelHelper.getCurrent(false, 0, false), reading fixed columns
 * of each String[]: product id at 6, stock 1, initial 2, input 3, output 4, consumed 5, last
 * update 8. It posts them together to /stocks_production/{point of sale id}. The result is true
 * when there is nothing to send, otherwise whether the answer's code is positive.
 */
package com.evvador.http;

import android.content.Context;

import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sends the stock this till keeps itself (initial, input, output and consumed quantities of each
 * product) to the server, for the point of sale's stock.
 */
public class _StockProductionSync {

    public static String TAG = "_StockProductionSync";

    public static synchronized boolean send(Context context) {
        // With no database or local stock turned off, it reports success, as if nothing were
        // pending.
        if (MyApplication.getInstance().getDatabase() == null || !StockUtility.isEnabledLocal(context)) return true;
        try {
            JSONArray list = new JSONArray();
            for (String[] line : MyApplication.getInstance().getDatabase().stockModelHelper.getCurrent(false, 0, false)) {
                JSONObject stock = new JSONObject();
                // A non-numeric or null cell makes parseLong or parseFloat throw, caught below, so
                // the whole send fails.
                stock.put("id_product", Long.parseLong(line[6]));
                stock.put("stock", Float.parseFloat(line[1]));
                stock.put("initial", Float.parseFloat(line[2]));
                stock.put("input", Float.parseFloat(line[3]));
                stock.put("output", Float.parseFloat(line[4]));
                stock.put("consumed", Float.parseFloat(line[5]));
                stock.put("last_update", line[8]);
                list.put(stock);
            }
            if (list.length() == 0) return true;
            JSONObject response = new MyHttpConnection(context).apiFulleApps(context, "POST",
                    "/stocks_production/" + MyApplication.getPointOfSaleInfos().getId(), new JSONObject().put("list", list));
            // Nothing is marked locally, so every successful call sends the full current stock
            // again.
            return response != null && response.getInt("code") > 0;
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return false;
        }
    }
}
