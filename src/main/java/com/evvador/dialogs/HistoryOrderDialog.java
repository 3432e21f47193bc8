/*
 * Shows a read-only list: the positive button is hidden and the negative one closes the dialog.
 * The constructor binds an adapter to the history list and then starts an asynchronous GET; on
 * success the entries of the reply's "list" array are appended and the adapter is refreshed.
 * Subclasses pass their own path and the key under which each entry holds its level, as the
 * booking history does with booking_level.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.TwoLinesAdapter;
import com.evvador.adapter.TwoLinesViewHolder;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The levels an order went through (GET /orders/level/{id}, the path its levels are posted to):
 * the level, then its date, operator and comment.
 */
public class HistoryOrderDialog extends MyDialog {

    /**
     * Shared by the adapter and the request callback; it must stay the same instance, or
     * notifyDataSetChanged would not show the rows added in onSuccess.
     */
    private final ArrayList<JSONObject> history = new ArrayList<>();

    public HistoryOrderDialog(Context ctx, long idOrder) {
        this(ctx, "/orders/level/" + idOrder, "order_level");
    }

    protected HistoryOrderDialog(Context ctx, String path, String levelKey) {
        super(ctx, new RecyclerView(ctx));
        setTitle(R.string.history);
        setPositiveVisibility(View.GONE);
        setNegativeListener(v -> dismiss());
        RecyclerView recyclerView = (RecyclerView) getView();
        recyclerView.setLayoutManager(new LinearLayoutManager(ctx));
        TwoLinesAdapter<JSONObject> adapter = new TwoLinesAdapter<JSONObject>(history) {
            @Override
            protected void bind(TwoLinesViewHolder holder, JSONObject line) {
                // When an entry has no object under levelKey, the title falls back to the entry's
                // own name.
                JSONObject level = line.optJSONObject(levelKey);
                holder.title.setText(level != null ? level.optString("name") : line.optString("name"));
                // optString gives "" for missing keys, so an entry without a comment still shows
                // its date and operator.
                holder.subtitle.setText(line.optString("date") + " " + line.optString("n_log") + " " + line.optString("comment"));
            }
        };
        recyclerView.setAdapter(adapter);
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject result) {
                JSONArray list = result.optJSONArray("list");
                // A missing or non-array "list" leaves history empty, and the dialog shows no
                // rows.
                for (int i = 0; list != null && i < list.length(); i++) {
                    history.add(list.optJSONObject(i));
                }
                adapter.notifyDataSetChanged();
            }

            // On failure nothing is shown and the list stays empty.
            @Override
            public void onError() {
            }
        }.executeRoutine(new ApiFulleAppsRequest("GET", path, new JSONObject()), null);
    }
}
