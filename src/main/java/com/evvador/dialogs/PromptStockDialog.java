/*
 * Builds a stock-entry dialog for one orderable that collects quantity, unit price, parts and a
 * comment, then passes the parsed values to the subclass through onOkClicked. Which optional rows
 * the code reveals depends on the merchant's stock option and on the stockIn mode. When a client
 * is given, GetLastStockTask runs first, the fields are pre-filled from the first returned record,
 * and the dialog shows itself afterwards. The constructor always ends by showing the dialog or
 * scheduling it to be shown, so callers only construct it.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvador.R;
import com.evvador.asynctask.stocks.GetLastStockTask;
import com.evvador.datas.Orderable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class PromptStockDialog extends MyDialog {

    public static final String TAG = "PromptStockDialog";

    private final EditText editTextPU;
    private final EditText editTextParts;
    private final EditText editTextQty;
    private final EditText editTextComment;

    public PromptStockDialog(Context ctx, int stockIn, Orderable orderable, Client client) {
        super(ctx, View.inflate(ctx, R.layout.prompt_stock_dialog, null));

        setTitle(orderable.getShortName());

        LinearLayout linearLayoutPU = getView().findViewById(R.id.linearLayoutPU);
        LinearLayout linearLayoutComment = getView().findViewById(R.id.linearLayoutComment);
        LinearLayout linearLayoutParts = getView().findViewById(R.id.linearLayoutParts);

        editTextQty = getView().findViewById(R.id.editText1);
        editTextPU = getView().findViewById(R.id.editText2);
        editTextParts = getView().findViewById(R.id.editText3);
        // Parts starts at 1, which matches the fallback used when the parts field cannot be
        // parsed.
        editTextParts.setText("1");
        editTextComment = getView().findViewById(R.id.editText4);

        setPositiveListener(view -> {
            float qty, pu;
            // Quantity is the only required value: if it is empty or not a number, the error is
            // logged and the listener returns, so onOkClicked is not called and the dialog stays
            // open.
            try {
                qty = Float.parseFloat(editTextQty.getText().toString());
            }catch (NumberFormatException e){
                Debug.e(TAG, "NumberFormatException "+e.getMessage());
                return;
            }
            try {
                // Any failure to read the unit price, such as an empty field, gives a price of 0
                // rather than blocking the entry.
                pu = Float.parseFloat(editTextPU.getText().toString());
            }catch (Exception e){
                Debug.e(TAG, "Exception is called"+e.getMessage());
                pu = 0;
            }

            int parts;
            try {
                // A parts value that cannot be parsed, such as an empty field or "2.5", falls back
                // to 1.
                parts = Integer.parseInt(editTextParts.getText().toString());
            }catch (Exception e){
                Debug.e(TAG, "Exception is called"+e.getMessage());
                parts = 1;
            }
            String comment = editTextComment.getText().toString();
            Debug.d(TAG, "qty = "+qty);
            Debug.d(TAG, "price = "+pu);
            Debug.d(TAG, "parts = "+parts);
            Debug.d(TAG, "comment = "+comment);
            // The subclass decides whether to close: a false return keeps the dialog open with the
            // user's input intact.
            if(onOkClicked(qty, pu, parts, comment))
                dismiss();
        });
        setNegativeListener(view -> dismiss());

        // Without the stock option, this code reveals none of the price, parts or comment rows, so
        // they keep their layout visibility.
        if(MerchantAccount.Companion.getInstance().hasStockOption()){
            // 1: stock in, 2: stock out (ingredients)
            if(stockIn == 1) {
                linearLayoutPU.setVisibility(View.VISIBLE);
                // The parts row also requires the separate STOCK_PARTS_GESTION option, on top of
                // stock-in mode.
                if(MerchantAccount.Companion.getInstance().hasOption("STOCK_PARTS_GESTION"))
                    linearLayoutParts.setVisibility(View.VISIBLE);
            } else if(stockIn == 2){
                linearLayoutComment.setVisibility(View.VISIBLE);
            }

        }


        // With a client, show() is called once the last-stock request completes, after the fields
        // are pre-filled on success.
        // Without a client, the dialog is shown at once.
        if(client != null) {
            new GetLastStockTask(ctx, orderable.getId(), client.getId()) {
                @Override
                public void onSuccess(JSONArray apiResponse) {
                    // Only the first element of the response is read, and an empty array keeps the
                    // defaults. If a key is missing, the JSONException stops at that key, so
                    // fields already set stay filled: parts is set before quantity, and quantity
                    // before price.
                    if (apiResponse.length() > 0) {
                        try {
                            editTextParts.setText(apiResponse.getJSONObject(0).getString("parts"));
                            editTextQty.setText(apiResponse.getJSONObject(0).getString("quantity_decimal"));
                            editTextPU.setText(apiResponse.getJSONObject(0).getString("unit_ht"));
                        } catch (JSONException e) {
                            Debug.e("GetSuppliersTask", "JSONException " + e.getMessage());
                        }
                    }
                    PromptStockDialog.this.show();
                }

                @Override
                public void onError() {
                    // A failed lookup still shows the dialog, with the default field values.
                    PromptStockDialog.this.show();
                }
            }.execute();
        }else
            show();
    }

    /**
     *
     * @param qty : stock qty
     * @param pu  : optional if stock in,
     * @param parts : optional if stock in,
     * @param comment : optional if stock in && ingredients,
     */
    public abstract boolean onOkClicked(float qty, float pu, int parts, String comment);


}
