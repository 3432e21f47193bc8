package com.evvador.activities;

import com.evvador.R;
import com.evvador.activities.datas.ItemDataActivity;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;

/**
 * The settings of the orders: the levels an order goes through (name and colour), edited on the
 * server; the list read from it replaces the levels the orders screen uses.
 */
public class OrderConfigurationActivity extends ItemDataActivity {

    @Override
    protected int getTitleRes() {
        return R.string.order_state;
    }

    @Override
    protected int getIcon() {
        return R.drawable.ic_action_tune;
    }

    @Override
    protected String getPath() {
        return "/order_levels";
    }

    @Override
    protected String getSyncType() {
        return "order_levels";
    }

    @Override
    protected boolean isColored() {
        return true;
    }

    @Override
    protected void onListed(JSONArray list) {
        MyApplication.getInstance().getDatabase().orderLevelHelper.insert(list);
    }
}
