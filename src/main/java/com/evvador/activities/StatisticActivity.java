package com.evvador.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.TwoLinesAdapter;
import com.evvador.adapter.TwoLinesViewHolder;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.TimeRangeDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Sales statistics of a period, today first, from the back office: the sales overview
 * (GET /general/statistics: tickets, totals, average, sale methods) and the payments
 * (GET /payments/statistics). The button chooses the period, the menu prints the overview.
 */
public class StatisticActivity extends MyAppCompatActivity {

    private static final String TAG = "StatisticActivity";

    private final ArrayList<String[]> lines = new ArrayList<>();
    private TwoLinesAdapter<String[]> adapter;
    private JSONObject general;
    private JSONObject payments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_item_detail_v7);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.statistics);
        }
        RecyclerView recyclerView = findViewById(android.R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new TwoLinesAdapter<String[]>(lines) {
            @Override
            protected void bind(TwoLinesViewHolder holder, String[] line) {
                holder.title.setText(line[0]);
                holder.subtitle.setText(line[1]);
            }
        };
        recyclerView.setAdapter(adapter);

        FloatingActionButton periodButton = findViewById(R.id.btnItemAdd);
        periodButton.setImageResource(R.drawable.ic_action_calendar);
        periodButton.setOnClickListener(v -> new TimeRangeDialog(this, getString(R.string.select_period)) {
            @Override
            public void onValid(Date start, Date end) {
                load(start, end);
            }
        }.show());

        Date today = Calendar.getInstance().getTime();
        load(today, today);
    }

    private void load(Date start, Date end) {
        JSONObject params = new JSONObject();
        try {
            params.put("from_date", Tools.secondsToString(start.getTime(), Tools.DATE_PATTERN));
            params.put("to_date", Tools.secondsToString(end.getTime(), Tools.DATE_PATTERN));
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setSubtitle(params.optString("from_date") + " - " + params.optString("to_date"));
        }
        new ApiFulleAppsAsyncTask(this) {
            @Override
            public void onSuccess(JSONObject result) {
                general = result;
                new ApiFulleAppsAsyncTask(StatisticActivity.this) {
                    @Override
                    public void onSuccess(JSONObject result) {
                        payments = result;
                        display();
                    }

                    @Override
                    public void onError() {
                        payments = null;
                        display();
                    }
                }.executeRoutine(new ApiFulleApps(StatisticActivity.this).getStatisticPayments(params), getProgressDialog());
            }

            @Override
            public void onError() {
                general = null;
                payments = null;
                display();
            }
        }.executeRoutine(new ApiFulleApps(this).getStatisticGeneral(params), getProgressDialog());
    }

    private String amount(JSONObject object, String key) {
        return Tools.roundDecimals(this, object.optDouble(key, 0)) + MerchantAccount.Companion.getInstance().currency.getSymbol();
    }

    /**
     * Overview figures, then one line per sale method and per payment mean.
     */
    private void display() {
        lines.clear();
        if (general != null) {
            lines.add(new String[]{getString(R.string.invoices), general.optString("n_tickets")});
            lines.add(new String[]{getString(R.string.total_ttc), amount(general, "total_ttc")});
            lines.add(new String[]{getString(R.string.total_ht), amount(general, "total_ht")});
            lines.add(new String[]{getString(R.string.average), amount(general, "average")});
            addLines(general.optJSONArray("sale_methods"), "total_ttc");
        }
        if (payments != null) {
            lines.add(new String[]{getString(R.string.payment_means), amount(payments, "total")});
            // Cash stands apart, with the detail of its means, as the printed report shows it.
            JSONObject cash = payments.optJSONObject("cash");
            if (cash != null) {
                lines.add(new String[]{cash.optString("quantity") + " " + getString(R.string.payment_mean_cash).toUpperCase(), amount(cash, "total")});
                JSONArray subs = cash.optJSONArray("subs");
                for (int i = 0; subs != null && i < subs.length(); i++)
                    lines.add(new String[]{"  " + getString(R.string.whose).toUpperCase() + " " + subs.optJSONObject(i).optString("name"), amount(subs.optJSONObject(i), "total")});
            }
            addLines(payments.optJSONArray("payments"), "total");
            addLines(payments.optJSONArray("credit_payments"), "total");
        }
        adapter.notifyDataSetChanged();
    }

    private void addLines(JSONArray list, String amountKey) {
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject line = list.optJSONObject(i);
            String quantity = line.optString("quantity");
            lines.add(new String[]{(quantity.isEmpty() ? "" : quantity + " ") + line.optString("name"), amount(line, amountKey)});
        }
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
        if (item.getItemId() == R.id.action_print && general != null && payments != null) {
            // The overview report reads the sales, the payment means, then the taxes of the sales.
            PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), service -> service.statistic(general, payments, general));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
