package com.evvador.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list shown as rows of a title over a subtitle; bind fills a row from its item.
 */
public abstract class TwoLinesAdapter<T> extends RecyclerView.Adapter<TwoLinesViewHolder> {

    protected final List<T> items;

    public TwoLinesAdapter(List<T> items) {
        this.items = items;
    }

    protected abstract void bind(TwoLinesViewHolder holder, T item);

    @Override
    public TwoLinesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TwoLinesViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(TwoLinesViewHolder holder, int position) {
        bind(holder, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
