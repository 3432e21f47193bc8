package com.evvador.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.datas.clients.HistoryFidelity;

import java.util.List;

/**
 * A client's fidelity point history: what was bought or which rule applied, and how the points
 * moved on which ticket.
 */
public class HistoryFidelityAdapter extends RecyclerView.Adapter<TwoLinesViewHolder> {

    private final List<HistoryFidelity> items;

    public HistoryFidelityAdapter(Context context, List<HistoryFidelity> items) {
        this.items = items;
    }

    @Override
    public TwoLinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoLinesViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(TwoLinesViewHolder holder, int position) {
        HistoryFidelity item = items.get(position);
        // The quantity is empty when a rule, not a line, moved the points.
        holder.title.setText((item.getQuantity().isEmpty() ? "" : item.getQuantity() + " x ") + item.getName());
        holder.subtitle.setText(item.getDate() + " - " + item.getrTicket() + " : " + item.getOldValue() + " -> " + item.getNewValue() + " (" + item.getValue() + ")");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
