package com.evvador.adapter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.KitchenLevel;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.SaleMethod;
import com.evvador.tools.Tools;
import com.evvador.utility.OrderNotifyAdapter;
import com.evvador.utility.RecyclerViewItemClickInterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The lines of the note being taken. When the sale method sends each line to its own kitchen
 * level (kitchen level 2), a header row opens each run of lines of the same level. A tap on a line
 * goes to clickDelegate.onItemClicked, a long tap to onRowLongClicked, a tap on a header to
 * onHeaderClicked with the first line under it. Every refresh tells orderDelegate, which updates
 * the totals.
 */
public class NoteDetailAdapter extends RecyclerView.Adapter<NoteDetailAdapter.ViewHolder> {

    private static final int VIEW_TYPE_LINE = 0;
    private static final int VIEW_TYPE_HEADER = 1;

    private final Activity activity;
    private final NoteTicket ticket;
    /** Stock documents show quantities only. */
    private final boolean stockMode;
    /** Lines are shown without any click. */
    private final boolean readOnly;

    public RecyclerViewItemClickInterface clickDelegate;
    public OrderNotifyAdapter orderDelegate;

    private final List<Row> rows = new ArrayList<>();

    public NoteDetailAdapter(Activity activity, NoteTicket ticket, boolean stockMode, boolean readOnly) {
        this.activity = activity;
        this.ticket = ticket;
        this.stockMode = stockMode;
        this.readOnly = readOnly;
        buildRows();
    }

    private void buildRows() {
        rows.clear();
        boolean headers = !stockMode && ticket.getSaleMethod() != null && ticket.getSaleMethod().getKitchenLevel() == SaleMethod.LEVEL_KITCHEN;
        long lastLevel = Long.MIN_VALUE;
        for (OrderDetail detail : ticket.getDetails()) {
            if (headers) {
                KitchenLevel level = detail.getOrderable().getKitchenLevel();
                long levelId = level == null ? -99 : level.getId();
                if (levelId != lastLevel) {
                    rows.add(new Row(detail, true));
                    lastLevel = levelId;
                }
            }
            rows.add(new Row(detail, false));
        }
    }

    /** Rebuilds every row and tells orderDelegate. */
    public void notifyDataChanged() {
        buildRows();
        notifyDataSetChanged();
        if (orderDelegate != null) orderDelegate.onOrderChanged();
    }

    /**
     * Refreshes after the line at this index of the note's details changed or was added; any
     * other index (such as -99) refreshes the whole list.
     */
    public void notifyDataSetChanged(int detailIndex) {
        int before = rows.size();
        buildRows();
        if (detailIndex >= 0 && detailIndex < ticket.getDetails().size() && before == rows.size()) {
            notifyItemChanged(getItemPosition(ticket.getDetails().get(detailIndex).getUuid()));
        } else {
            notifyDataSetChanged();
        }
        if (orderDelegate != null) orderDelegate.onOrderChanged();
    }

    /** The row of the line of this uuid, or 0 when it is not shown. */
    public int getItemPosition(String uuid) {
        for (int i = 0; i < rows.size(); i++) {
            Row row = rows.get(i);
            if (!row.header && row.detail.getUuid() != null && row.detail.getUuid().equals(uuid))
                return i;
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).header ? VIEW_TYPE_HEADER : VIEW_TYPE_LINE;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_HEADER ? R.layout.header_grid_kitchen : R.layout.adapter_overview_order;
        return new ViewHolder(LayoutInflater.from(activity).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Row row = rows.get(position);
        OrderDetail detail = row.detail;
        if (row.header) {
            KitchenLevel level = detail.getOrderable().getKitchenLevel();
            holder.name.setText(level == null ? activity.getString(R.string.automatic_kitchen_level) : level.getName());
            if (level != null && level.getColor() != null) holder.name.setTextColor(Color.parseColor(level.getColor()));
            else holder.name.setTextColor(holder.nameColors);
            holder.itemView.setOnClickListener(readOnly || clickDelegate == null ? null : v -> clickDelegate.onHeaderClicked(detail));
            return;
        }
        holder.quantity.setText(stockMode && detail.getQuantityDecimal() != 1 ? detail.getQuantityDecimalText() : String.valueOf(detail.getQuantity()));
        holder.name.setText(detail.getShortName());
        // Lines already sent to the kitchen are shown in italics; they can no longer be changed
        // freely.
        holder.name.setTypeface(null, detail.isNotSended() ? Typeface.NORMAL : Typeface.ITALIC);

        StringBuilder content = new StringBuilder();
        for (OrderDetail attribute : detail.getAttributes()) {
            if (content.length() > 0) content.append('\n');
            content.append("+ ").append(attribute.getQuantity()).append(' ').append(attribute.getShortName());
        }
        if (detail.getComment() != null && !detail.getComment().isEmpty()) {
            if (content.length() > 0) content.append('\n');
            content.append(detail.getComment());
        }
        if (detail.isFree()) {
            if (content.length() > 0) content.append('\n');
            content.append(activity.getString(R.string.offer));
        }
        holder.content.setText(content);
        holder.content.setVisibility(content.length() > 0 ? View.VISIBLE : View.GONE);

        if (stockMode) {
            holder.price.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText(Tools.roundDecimals(activity, detail.getDynamicTotalTTC(true)));
        }

        if (readOnly || clickDelegate == null) {
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
        } else {
            holder.itemView.setOnClickListener(v -> clickDelegate.onItemClicked(detail));
            holder.itemView.setOnLongClickListener(v -> {
                clickDelegate.onRowLongClicked(detail);
                return true;
            });
        }
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }

    private static class Row {
        final OrderDetail detail;
        final boolean header;

        Row(OrderDetail detail, boolean header) {
            this.detail = detail;
            this.header = header;
        }
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView quantity, name, content, price;
        final ColorStateList nameColors;

        ViewHolder(View v) {
            super(v);
            quantity = v.findViewById(R.id.adapter_order_quantity);
            TextView headerText = v.findViewById(android.R.id.text1);
            name = headerText != null ? headerText : v.findViewById(R.id.adapter_order_name);
            content = v.findViewById(R.id.adapter_order_content);
            price = v.findViewById(R.id.adapter_order_price);
            nameColors = name.getTextColors();
        }
    }
}
