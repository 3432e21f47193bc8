package com.evvador.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.datas.clients.FidelityRules;

import java.util.List;

/**
 * A client's fidelity offers: the rule and how far he has come, as value reached over value
 * needed and percent.
 */
public class HistoryFidelityOffersAdapter extends RecyclerView.Adapter<TwoLinesViewHolder> {

    private final List<FidelityRules> items;

    public HistoryFidelityOffersAdapter(Context context, List<FidelityRules> items) {
        this.items = items;
    }

    @Override
    public TwoLinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoLinesViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(TwoLinesViewHolder holder, int position) {
        FidelityRules rule = items.get(position);
        holder.title.setText(rule.getName());
        holder.subtitle.setText(rule.getOngoingValue() + " / " + rule.getInputValue() + " (" + rule.getPercent() + "%)");
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
