/*
 * Shows audit events in a list that loads more as the user scrolls. A scroll listener on the given
 * RecyclerView calls onLoadMore once the last item is visible, and only when the list holds at
 * least the threshold count of items. It then sets a loading flag that blocks further calls until
 * setLoading clears it, so callers should call setLoading after adding the next page. Each row
 * shows the event code and title, an optional subtitle, the operator, an id padded to eight digits
 * with an "s" prefix for synced events, and the timestamp.
 */
package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.nf_525.tracing.Event;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class TracingRecyclerAdapter extends RecyclerView.Adapter<TracingRecyclerAdapter.ViewHolder> {

    public static String TAG = "TracingRecyclerAdapter";
    private ArrayList<Event> audits;
    private LinearLayoutManager linearLayoutManager;
    private OnLoadMoreListener onLoadMoreListener;
    private boolean loading;
    private int visibleThreshold = 10;
    private int lastVisibleItem, totalItemCount;

    /**
     * The RecyclerView must already have a LinearLayoutManager before this runs, because it is
     * cast and used on every scroll.
     */
    public TracingRecyclerAdapter(ArrayList<Event> inventoryItems, RecyclerView recyclerView) {
        this.loading = false;
        this.audits = inventoryItems;
        linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                totalItemCount = linearLayoutManager.getItemCount();
                lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // This fires only when no load is pending, the last item is visible and at least
                // ten items exist. For example, with 25 items and the last visible position at 24,
                // 25 equals 25 and is at least 10, so it loads. With 8 items it never does.
                if (!loading && (lastVisibleItem + 1) == totalItemCount && (lastVisibleItem + 1) >= visibleThreshold) {
                    Debug.e("2", "OnScrolled");
                    if (onLoadMoreListener != null) {
                        Debug.e("3", "onLoadMoreListener.onLoadMore()");
                        onLoadMoreListener.onLoadMore();
                    }
                    // The flag is set even when no listener is registered, so scrolling stays
                    // blocked until setLoading is called.
                    loading = true;
                }
            }
        });
    }

    /**
     * This clears the pending-load flag so the next scroll to the end can ask for more. Call it
     * once new items have been added.
     */
    public void setLoading() {
        this.loading = false;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tracing_adapter, viewGroup, false);
        return new ViewHolder(view);
    }


    @Override
    public int getItemCount() {
        return audits.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        Event auditData = this.audits.get(i);
        holder.bindItem(auditData);
        holder.itemView.setTag(auditData);
    }

    public void setOnLoadMoreListener(OnLoadMoreListener mOnLoadMoreListener) {
        this.onLoadMoreListener = mOnLoadMoreListener;
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView auditOperation, auditDescription, auditId, auditDate, auditLog;

        public ViewHolder(View view) {
            super(view);

            auditOperation = view.findViewById(R.id.AuditOperation);
            auditDescription = view.findViewById(R.id.AuditDescription);
            auditId = view.findViewById(R.id.AuditId);
            auditDate = view.findViewById(R.id.AuditDate);
            auditLog = view.findViewById(R.id.AuditLog);
        }

        void bindItem(Event item) {
            auditOperation.setText(item.getCode() + " / " + item.getTitle());
            // The subtitle must be non-null. When it is empty, the description view is hidden so
            // the row doesn't keep an empty line.
            if (item.getSubtitle().isEmpty()) {
                auditDescription.setVisibility(View.GONE);
            } else {
                auditDescription.setVisibility(View.VISIBLE);
                auditDescription.setText(item.getSubtitle());
            }
            auditLog.setText(item.getOperateur() != null ? item.getOperateur() : "N/A");

            // The id is left-padded with zeros to eight digits, and a longer id stays as it is.
            // For example, synced event 42 shows "s#00000042".
            String auditIdText = (item.isSync() ? "s" : "") + "#" + StringUtils.leftPad(String.valueOf(item.getAuditId()), 8, '0');
            auditId.setText(auditIdText);

            // The date format is built on each bind with the app's default pattern and the device
            // locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
            auditDate.setText(simpleDateFormat.format(item.getHorodatage()));
        }
    }

}
