/*
 * Replaces the base text form with the payment mean form. An element's JSON is parsed into a
 * PaymentMean to fill the form. The edited values are written back into a JSON copy and passed to
 * the base save, which sends UPDATE when the copy has an id and ADD otherwise.
 */
package com.evvador.activities.datas;

import com.evvador.R;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.datas.PaymentMeanFormDialog;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The payment means (name, preset amounts, conversion, cash drawer), edited in their own form and
 * stored locally as they are listed.
 */
public class ItemPaymentMeanActivity extends ItemDataActivity {

    @Override
    protected int getTitleRes() {
        return R.string.payment_means;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_list_payment_mean;
    }

    @Override
    protected String getPath() {
        return "/payment_means";
    }

    @Override
    protected String getSyncType() {
        return Synchronization.PAYMENTMEANS;
    }

    @Override
    protected void edit(JSONObject item) {
        PaymentMean paymentMean = null;
        try {
            // If parsing fails, the form opens empty, but item is still used for the copy below,
            // so its id is kept.
            paymentMean = item == null ? null : new PaymentMean(item);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        new PaymentMeanFormDialog(this, paymentMean) {
            @Override
            public void handleEdit(PaymentMean pm) {
                try {
                    // Copying the element keeps its id and any server fields the form doesn't
                    // show. A new element starts empty, with no id.
                    JSONObject element = item != null ? new JSONObject(item.toString()) : new JSONObject();
                    element.put("name", pm.getName());
                    element.put("conversion", pm.getConversion());
                    // The cash drawer flag is sent as 1 or 0.
                    element.put("money", pm.canTriggerCashDrawer() ? 1 : 0);
                    JSONArray values = new JSONArray();
                    // Preset amounts are sent as a JSON array in the form's order.
                    for (float value : pm.getValues()) {
                        values.put(value);
                    }
                    element.put("values", values);
                    save(element);
                } catch (JSONException e) {
                    Debug.e(TAG, "JSONException " + e.getMessage());
                }
            }
        }.show();
    }
}
