package com.evvador.activities.datas;

import android.os.Bundle;
import android.text.InputType;

import com.evvador.R;
import com.evvador.http.Synchronization;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

/**
 * The tax rates (name and rate in percent), stored locally as they are listed. The title names the
 * tax of the point of sale's country.
 */
public class ItemTvaRateActivity extends ItemDataActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(getString(R.string.tva_rates, MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName()));
        }
    }

    @Override
    protected int getTitleRes() {
        return R.string.tva_codes;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_list_tva_rate;
    }

    @Override
    protected String getPath() {
        return "/taxes";
    }

    @Override
    protected String getSyncType() {
        return Synchronization.TVARATES;
    }

    @Override
    protected String[] getFields() {
        return new String[]{"name", "rate"};
    }

    @Override
    protected int[] getFieldLabels() {
        return new int[]{R.string.name, R.string.rate};
    }

    @Override
    protected int getInputType(String field) {
        return field.equals("rate") ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL : super.getInputType(field);
    }

    @Override
    protected String getSubtitle(JSONObject item) {
        return item.optString("rate") + " %";
    }
}
