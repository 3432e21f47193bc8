package com.evvador.asynctask;

import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.taxes.TaxeManager;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Saves the order being edited on the screen: a new order, or the one it was loaded from. onSaved
 * gets the server's answer (its id, reference and link).
 */
public abstract class EditOrderTask {

    public static final String TAG = "EditOrderTask";
    private final MyAppCompatActivity activity;
    private final long idPointOfSale;

    public EditOrderTask(MyAppCompatActivity activity, long idPointOfSale) {
        this.activity = activity;
        this.idPointOfSale = idPointOfSale;
    }

    public void execute() {
        NoteTicket order = activity.getTicketToEdit();
        String path = order.idTicket > 0 ? "/orders/" + order.idTicket : "/orders";
        // The lines carry their prices and the order its totals, as the screen shows them.
        setBasePrices(order.getDetails());
        new TaxeManager().process(activity, order);
        new ApiFulleAppsAsyncTask(activity) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    if (result.getInt("code") > 0) {
                        onSaved(result);
                        return;
                    }
                    Toast.makeText(activity, MyHttpConnectionError.getErrorAPI(activity, result.optString("message")), Toast.LENGTH_LONG).show();
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
                EditOrderTask.this.onError();
            }

            @Override
            public void onError() {
                Toast.makeText(activity, R.string.error_synchronize, Toast.LENGTH_LONG).show();
                EditOrderTask.this.onError();
            }
        }.executeRoutine(new ApiFulleAppsRequest("POST", path, order.writeNEWOrderJSON(idPointOfSale)), null);
    }

    /** Each line and each of its options takes its product's price, as a saved note's lines do. */
    private static void setBasePrices(List<OrderDetail> details) {
        for (OrderDetail detail : details) {
            detail.setBasePrice(detail.getOrderable().getBasePrice());
            setBasePrices(detail.getAttributes());
        }
    }

    public abstract void onSaved(JSONObject jsonObject) throws JSONException;

    public abstract void onError();
}
