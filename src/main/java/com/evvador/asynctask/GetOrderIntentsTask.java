/*
 * Loads the order intents stored locally for the current service and passes them to the subclass's
 * `onSuccess` with an empty reference. When there is no current service it passes an empty list.
 * `execute` queries the database directly on the calling thread, with no background step.
 */
package com.evvador.asynctask;

import android.content.Context;

import com.evvador.datas.Order;
import com.evvador.datas.Service;
import com.evvador.manager.ServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GetOrderIntentsTask {

    public static final String TAG = "GetOrderIntentsTask";

    private final WeakReference<Context> ctx;

    protected GetOrderIntentsTask(Context ctx) {
        Debug.d(TAG,"GetOrdersTask is called");
        this.ctx = new WeakReference<>(ctx);
    }

    public void execute() {

        Debug.d(TAG, "execute() is called");

        // Null when no service is current, which yields the empty-list branch.
        Service service = ServiceManager.getInstance().getCurrent();

        if(service != null) {
            ArrayList<Order> list = MyApplication.getInstance()
                    .getDatabase()
                    .orderIntentHelper
                    .get(service.getId());
            onSuccess(list, "");
        }
        else {
            onSuccess(new ArrayList<>(), "");
        }

    }

    /**
     * Parses a JSON reply that holds a request.search value and a list array into `Order` objects.
     */
    private void onPostExecute(JSONObject result) {

        Debug.d(TAG,"onPostExecute() is called");

        String reference = "";
        try {
            // A missing request or search key is logged and the reference stays "".
            reference = result.getJSONObject("request").getString("search");
        } catch (Exception e) {
            Debug.e(TAG,"Exception "+e.getMessage());
        }

        try {
            Debug.text(TAG,"result = "+result.toString());
            ArrayList<Order> orders = new ArrayList<>();
            // A missing list or a bad entry is only logged; `onSuccess` is not called in that
            // case.
            JSONArray jsonArray = result.getJSONArray("list");
            for(int i=0; i<jsonArray.length(); i++)
                orders.add(new Order(jsonArray.getJSONObject(i).toString()));

            onSuccess(orders, reference);

        } catch (Exception e) {
            Debug.e(TAG,"JSONException "+e.getMessage());
        }

    }

    abstract public void onSuccess(ArrayList<Order> orders, String reference);

    abstract public void onError();

}
