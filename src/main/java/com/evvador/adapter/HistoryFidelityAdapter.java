package com.evvador.adapter;

import android.content.Context;

import com.evvador.datas.clients.HistoryFidelity;

import java.util.List;

/**
 * A client's fidelity point history: what was bought or which rule applied, and how the points
 * moved on which ticket.
 */
public class HistoryFidelityAdapter extends TwoLinesAdapter<HistoryFidelity> {

    public HistoryFidelityAdapter(Context context, List<HistoryFidelity> items) {
        super(items);
    }

    @Override
    protected void bind(TwoLinesViewHolder holder, HistoryFidelity item) {
        // The quantity is empty when a rule, not a line, moved the points.
        holder.title.setText((item.getQuantity().isEmpty() ? "" : item.getQuantity() + " x ") + item.getName());
        holder.subtitle.setText(item.getDate() + " - " + item.getrTicket() + " : " + item.getOldValue() + " -> " + item.getNewValue() + " (" + item.getValue() + ")");
    }
}
