package com.evvador.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.TwoLinesAdapter;
import com.evvador.adapter.TwoLinesViewHolder;
import com.evvador.asynctask.multipos.GetStockTask;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.google.android.material.appbar.MaterialToolbar;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The state of the stock: every product with its stock and minimum, read through GetStockTask
 * (the back office, the multipos server or the local stock). A product at or under its minimum is
 * shown in red. The menu prints the list.
 */
public class StateStockActivity extends MyAppCompatActivity {

    private JSONArray stock = new JSONArray();
    private final ArrayList<JSONObject> lines = new ArrayList<>();
    private TwoLinesAdapter<JSONObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_item_detail_v7);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.state_stock);
        }
        findViewById(R.id.btnItemAdd).setVisibility(View.GONE);

        RecyclerView recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TwoLinesAdapter<JSONObject>(lines) {
            @Override
            protected void bind(TwoLinesViewHolder holder, JSONObject line) {
                double quantity = line.optDouble("stock");
                double minimum = line.optDouble("minimum_stock");
                holder.title.setText(line.optString("n_product"));
                holder.subtitle.setText(getString(R.string.stock_line, Tools.roundDecimals(StateStockActivity.this, quantity), Tools.roundDecimals(StateStockActivity.this, minimum), line.optString("date")));
                holder.subtitle.setTextColor(quantity <= minimum ? ContextCompat.getColor(StateStockActivity.this, R.color.dark_red) : Color.GRAY);
            }
        };
        recyclerView.setAdapter(adapter);
        load();
    }

    private void load() {
        new GetStockTask(false, -99L, true) {
            @Override
            public void onTaskSuccess(JSONArray array) {
                stock = array;
                lines.clear();
                for (int i = 0; i < array.length(); i++) {
                    lines.add(array.optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError() {
            }
        }.launch(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_print, Menu.NONE, R.string.print).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        if (item.getItemId() == R.id.action_print) {
            PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), service -> service.launchStateStock(stock));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
