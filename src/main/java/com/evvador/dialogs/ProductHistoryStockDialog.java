/*
 * Shows a product's stock history at the current point of sale as a full-screen table. Two API
 * calls run in a chain: the product's stock record first, then its stock history. Both results go
 * into a two-slot array and are passed to handleProduct, which builds the header and rows. If
 * notes still use the product, a row for that pending use comes first, followed by one row per
 * history line. A resulting stock at or below the product's minimum is drawn in dark red. The
 * dialog is shown only at the end of handleProduct, after both responses.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.evvador.R;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import ir.androidexception.datatable.DataTable;
import ir.androidexception.datatable.enums.Gravity;
import ir.androidexception.datatable.model.DataTableComplexRow;
import ir.androidexception.datatable.model.DataTableHeader;
import ir.androidexception.datatable.model.DataTableRow;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductHistoryStockDialog extends MyDialog {

    public static final String TAG = "ProductStateDialog";
    private final DataTable dataTable;
    private final Context ctx;
    private final long idPointOfSale;
    private final ProgressDialog progressDialog;

    public ProductHistoryStockDialog(Context ctx, long idProduct) {
        // All three buttons are labelled back; the positive button dismisses and the negative one
        // is hidden.
        super(ctx, View.inflate(ctx, R.layout.dialog_product_history_stock, null), R.string.back, R.string.back, R.string.back);
        this.ctx = ctx;
        // The point-of-sale id is read once here and used for both requests.
        idPointOfSale = MyApplication.getPointOfSaleInfos().getId();
        dataTable = (DataTable) findViewById(R.id.data_table);

        progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
        progressDialog.show();

        // The array lets both anonymous callbacks share their results. The history request starts
        // only from the stock request's success, so if either request errors, the empty onError
        // means handleProduct never runs and the dialog is never shown.
        final JSONObject response[] = new JSONObject[2];
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(JSONObject result) {
                response[0] = result;
                new ApiFulleAppsAsyncTask(ctx) {
                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSuccess(JSONObject result) {
                        response[1] = result;
                        handleProduct(response);
                    }
                }.executeRoutine(new ApiFulleApps(ctx).getStockHistory(idPointOfSale, idProduct), progressDialog);
            }
        }.executeRoutine(new ApiFulleApps(ctx).getStocks(idPointOfSale, idProduct, false, false), progressDialog);

        this.setPositiveListener(view -> dismiss());
        this.setNegativeVisibility(View.GONE);

        this.setFullScreen();
    }

    private void handleProduct(final JSONObject[] response) {
        try {
            // Only the first product in the stock response is used. An empty list throws, which
            // skips the whole table but still reaches the dismiss and show at the end.
            final JSONObject product_obj = response[0].getJSONArray("list").getJSONObject(0);
            final JSONArray lines = response[1].getJSONArray("list");

            setTitle(product_obj.getString("n_product"));
            setSubTitle(ctx.getString(R.string.history));

            // These cells form the header; the same variables are reused later for each history
            // row.
            DataTableComplexRow
                    date = new DataTableComplexRow(ctx.getString(R.string.date), Color.BLACK, 0, Gravity.LEFT),
                    type = new DataTableComplexRow(ctx.getString(R.string.type), Color.BLACK, 0, Gravity.LEFT),
                    comment = new DataTableComplexRow(ctx.getString(R.string.comment), Color.BLACK, 0, Gravity.LEFT),
                    diff = new DataTableComplexRow("", Color.BLACK, 0, Gravity.RIGHT),
                    new_quantity = new DataTableComplexRow(ctx.getString(R.string.n_stock), Color.BLACK, 0, Gravity.RIGHT);

            // The numbers are column weights: date, comment and difference get 2 each, and type
            // and new stock get 1.
            DataTableHeader header = new DataTableHeader.Builder()
                    .item(date, 2)
                    .item(type, 1)
                    .item(comment, 2)
                    .item(diff, 2)
                    .item(new_quantity, 1)
                    .build();

            dataTable.setHeaderBackgroundColor(ctx.getResources().getColor(R.color.light_grey));
            dataTable.setHeaderGravity(Gravity.LEFT);
            dataTable.setHeader(header);

            // Stock values arrive as strings; one that does not parse aborts the table through the
            // outer catch.
            final float minimumStock = Float.parseFloat(product_obj.getString("minimum_stock")),
                    stock = Float.parseFloat(product_obj.getString("stock"));

            ArrayList<DataTableRow> rows = new ArrayList<>();

            // A non-zero used_note adds a row dated now, with its quantity negated and the current
            // stock as the new quantity. For example, used_note 3 shows -3.0.
            if (Float.parseFloat(product_obj.getString("used_note")) != 0.0F) {
                int color_stock;

                if (stock <= minimumStock)
                    color_stock = ctx.getResources().getColor(R.color.dark_red);
                else
                    color_stock = Color.BLACK;

                rows.add(new DataTableRow.Builder()
                        .value(new DataTableComplexRow(Tools.now()))
                        .value(new DataTableComplexRow(ctx.getString(R.string.note)))
                        .value(new DataTableComplexRow(ctx.getString(R.string.notes_waiting_list)))
                        .value(new DataTableComplexRow(String.valueOf(-Float.parseFloat(product_obj.getString("used_note"))), Color.BLACK, 1, Gravity.RIGHT).setMediumFontSize())
                        .value(new DataTableComplexRow(product_obj.getString("stock"), color_stock, 1, Gravity.RIGHT))
                        .build());
            }

            for (int i = 0; i < lines.length(); i++) {
                // A malformed history line is logged and skipped; the other lines are still added.
                try {
                    JSONObject line = lines.getJSONObject(i);

                    int color_stock = Color.BLACK;

                    // The limit is inclusive: with a minimum of 5, a new quantity of 5 is drawn in
                    // red.
                    if (line.getDouble("new_quantity_decimal") <= minimumStock)
                        color_stock = ctx.getResources().getColor(R.color.dark_red);

                    date = new DataTableComplexRow(line.getString("date"));
                    // The type text names a string resource, which is looked up to get the
                    // displayed label.
                    type = new DataTableComplexRow(Tools.getStringResourceByName(ctx, line.getString("type_text")));
                    comment = new DataTableComplexRow(line.getString("comment"));
                    diff = new DataTableComplexRow(line.getString("quantity_decimal"), Color.BLACK, 1, Gravity.RIGHT).setMediumFontSize();
                    new_quantity = new DataTableComplexRow(line.getString("new_quantity_decimal"), color_stock, 1, Gravity.RIGHT);

                    rows.add(new DataTableRow.Builder()
                            .value(date)
                            .value(type)
                            .value(comment)
                            .value(diff)
                            .value(new_quantity)
                            .build());
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }

            dataTable.setRows(rows);
            dataTable.inflate(ctx);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        // The progress dialog is closed and this dialog shown whether or not the table was built.
        if (progressDialog != null) progressDialog.dismiss();
        show();
    }
}
