package com.evvador.adapter;

import android.content.Context;

import com.evvador.datas.clients.FidelityRules;

import java.util.List;

/**
 * A client's fidelity offers: the rule and how far he has come, as value reached over value
 * needed and percent.
 */
public class HistoryFidelityOffersAdapter extends TwoLinesAdapter<FidelityRules> {

    public HistoryFidelityOffersAdapter(Context context, List<FidelityRules> items) {
        super(items);
    }

    @Override
    protected void bind(TwoLinesViewHolder holder, FidelityRules rule) {
        holder.title.setText(rule.getName());
        holder.subtitle.setText(rule.getOngoingValue() + " / " + rule.getInputValue() + " (" + rule.getPercent() + "%)");
    }
}
