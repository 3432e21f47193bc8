/*
 * Loads stock rows and reports them as a JSONArray through the abstract onTaskSuccess or onError.
 * The source is chosen in order: the remote API when the merchant account has the stock option,
 * the multipos server over the websocket when this device is a client, otherwise the local stock
 * table on a background call. Rows from the websocket and the local table arrive as string arrays
 * and are turned into the same JSON shape by convertToJson. getAll is fixed to false by the only
 * constructor.
 */
package com.evvador.asynctask.multipos;

import android.app.Activity;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GetStockTask {
    private static final String TAG = "GetStockTask";
    private ProgressDialog progressDialog;
    private final boolean getAll;
    private final boolean onlyMinimum;
    private final long idProduct;
    private final boolean showProgress;

    /**
     * The progress dialog is only created later when showProgress is true, so it can stay null.
     */
    protected GetStockTask(boolean onlyMinimum, long idProduct, boolean showProgress){
        this.onlyMinimum = onlyMinimum;
        this.idProduct = idProduct;
        this.showProgress = showProgress;
        getAll = false;
    }

    /**
     * Websocket request body with the operator name, the minimum filter and the product id.
     */
    private JsonObject getStock(){
        JsonObject jsonObject = new JsonObject();
        try {
            jsonObject.addProperty("action", "get");
            jsonObject.addProperty("type", "stock");
            jsonObject.addProperty("n_log", MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            jsonObject.addProperty("only_minimum", onlyMinimum);
            jsonObject.addProperty("id_product", idProduct);
        } catch(Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return jsonObject;
    }

    public void launch(Activity ctx){
        if(MerchantAccount.Companion.getInstance().hasStockOption()) {
            Debug.d(TAG, "hasStockOption");
            if (showProgress) {
                // When showProgress is false, progressDialog stays null and null is what gets
                // passed to executeRoutine.
                progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
                progressDialog.show();
            }

            new ApiFulleAppsAsyncTask(ctx){

                @Override
                public void onSuccess(JSONObject jsonObject) {
                    try {
                        // Only for a minimum-only query with idProduct -99 is the local stock
                        // table cleared and refilled from the response before the result is
                        // reported.
                        if(onlyMinimum && idProduct == -99) {
                            MyApplication.getInstance().getDatabase().stockModelHelper.deleteCurrent();
                            MyApplication.getInstance().getDatabase().stockModelHelper.insert(jsonObject.getJSONArray("list"));
                        }

                        // A missing "list" or an API failure is reported through the abstract
                        // onError.
                        onTaskSuccess(jsonObject.getJSONArray("list"));
                    } catch (JSONException ignored){
                        GetStockTask.this.onError();
                    }
                }

                @Override
                public void onError() {
                    GetStockTask.this.onError();
                }

            }.executeRoutine(new ApiFulleApps(ctx).getStocks(MyApplication.getPointOfSaleInfos().getId(), idProduct, getAll, onlyMinimum), progressDialog);
        } else if(MultiPosClientService.isMultiposClientActive(ctx)) {
            Debug.d(TAG, "isMultiposClientActive");
            WebSocketTask webSocketTask = new WebSocketTask(getStock()) {
                @Override
                public void onResponseCallback(JsonObject jsonObject) {
                    ctx.runOnUiThread(() -> {
                        try {
                            Gson gsonBuilder = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

                            // The server's "response.list" is read as a list of string arrays, the
                            // same row shape as the local table, and any parsing error goes to
                            // onError.
                            ArrayList<String[]> response = gsonBuilder.fromJson(jsonObject.getAsJsonObject("response").getAsJsonArray("list").toString(), new TypeToken<ArrayList<String[]>>(){}.getType());
                            onTaskSuccess(convertToJson(response));
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception " + e.getMessage());
                            onError();
                        }
                    });
                }
            };

            // Without a client service nothing is sent, and onError runs.
            if (MyApplication.getInstance().getMultiposClientservice() != null) {
                MyApplication.getInstance().getMultiposClientservice().sendTask(ctx.getApplicationContext(), webSocketTask);
            } else {
                onError();
            }
        } else {
            Debug.d(TAG, "doInBackgroundStock");
            // A null result from the local query ends without calling either callback.
            Observable.Companion.fromCallable(this::doInBackgroundStock, arrayList -> {
                if(arrayList != null) {
                    onTaskSuccess(convertToJson(arrayList));
                }
                return null;
            });
        }
    }

    /**
     * Maps each row by position: index 0 to n_product, 1 to stock, 7 to minimum_stock, 8 to date,
     * with id_product and archive fixed at 0. For example, a row with "3.5" at index 1 and "2" at
     * index 7 gives stock 3.5 and minimum_stock 2.0.
     */
    public static JSONArray convertToJson(ArrayList<String[]> arrayList){
        JSONArray array = new JSONArray();
        for(int i = 0; i < arrayList.size(); i++){
            String[] row = arrayList.get(i);
            JSONObject jsonObject = new JSONObject();
            // A JSONException drops only this row; a row shorter than nine entries, or with
            // non-numeric text at index 1 or 7, throws an unchecked exception that leaves the
            // method.
            try {
                jsonObject.put("n_product", row[0]);
                jsonObject.put("id_product", 0);
                jsonObject.put("date", row[8]);
                jsonObject.put("minimum_stock", Float.valueOf(row[7]));
                jsonObject.put("stock", Float.valueOf(row[1]));
                jsonObject.put("archive", 0);
                array.put(jsonObject);
            } catch(JSONException e){
                Debug.e(TAG, e.getMessage());
            }
        }
        return array;
    }

    private ArrayList<String[]> doInBackgroundStock(){
        // Reads the current local stock with the onlyMinimum filter; the id is always passed as
        // -99 and the flag as false, whatever idProduct holds.
        return MyApplication.getInstance().getDatabase().stockModelHelper.getCurrent(onlyMinimum, -99, false);
    }

    public abstract void onTaskSuccess(JSONArray array);
    public abstract void onError();
}
