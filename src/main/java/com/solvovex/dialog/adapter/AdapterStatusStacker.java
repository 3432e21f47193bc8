/*
 * Shows the caller's list of messages, one simple_list_item_1 row each. Its public static
 * ViewHolder is also used by AdapterDialogFillCoins for its own one-line rows.
 */
package com.solvovex.dialog.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * One line per message about the stackers.
 */
public class AdapterStatusStacker extends RecyclerView.Adapter<AdapterStatusStacker.ViewHolder> {

    private final Context ctx;
    /**
     * Not copied: new messages appear once the caller adds them and notifies the adapter.
     */
    private final List<String> messages;

    public AdapterStatusStacker(Context ctx, List<String> messages) {
        this.ctx = ctx;
        this.messages = messages;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself.
        return new ViewHolder(LayoutInflater.from(ctx).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.text.setText(messages.get(position));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // simple_list_item_1 holds a single TextView with id text1, which both adapters fill.
            text = itemView.findViewById(android.R.id.text1);
        }
    }
}
