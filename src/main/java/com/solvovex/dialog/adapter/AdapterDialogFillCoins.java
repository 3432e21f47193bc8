/*
 * Holds the refill counts as a list of map entries so RecyclerView can index them, reusing
 * AdapterStatusStacker's one-line holder. The methods are synchronized so that clear, called from
 * another thread, and a bind never touch the list at the same time.
 */
package com.solvovex.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvovex.utility.cash.Denomination;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The pieces counted in during a refill: one line per denomination with its count.
 */
public class AdapterDialogFillCoins extends RecyclerView.Adapter<AdapterStatusStacker.ViewHolder> {

    private final Context ctx;
    private final List<Map.Entry<Denomination, Integer>> lines = new ArrayList<>();

    public AdapterDialogFillCoins(Context ctx, Map<Denomination, Integer> piecesAdded) {
        this.ctx = ctx;
        // Keeps the map's own entry objects, in the map's iteration order.
        lines.addAll(piecesAdded.entrySet());
    }

    /**
     * Shows these counts in place of the former ones; the caller notifies the change.
     */
    public synchronized void clear(Map<Denomination, Integer> piecesAdded) {
        lines.clear();
        for (Map.Entry<Denomination, Integer> entry : piecesAdded.entrySet()) {
            // Each entry is copied as a SimpleEntry, so the lines keep these counts even if the
            // caller's map changes later.
            lines.add(new AbstractMap.SimpleEntry<>(entry));
        }
    }

    @NonNull
    @Override
    public AdapterStatusStacker.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AdapterStatusStacker.ViewHolder(LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public synchronized void onBindViewHolder(@NonNull AdapterStatusStacker.ViewHolder holder, int position) {
        Map.Entry<Denomination, Integer> line = lines.get(position);
        // The line is the denomination's text, " x ", then the count.
        holder.text.setText(line.getKey() + " x " + line.getValue());
    }

    @Override
    public synchronized int getItemCount() {
        return lines.size();
    }
}
