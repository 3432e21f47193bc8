package com.evvador.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.TakeOrderInterface;
import com.evvador.datas.Rubric;

import java.util.List;

/**
 * The rubric grid of the order screens. A tap selects the rubric and calls onSelected, which
 * loads its products; the focused rubric is drawn filled with its colour, the others outlined.
 * The entry of id -5 is the way back from a list of child rubrics.
 */
public abstract class RubricRecyclerAdapter extends RecyclerView.Adapter<RubricRecyclerAdapter.ViewHolder> {

    private final TakeOrderInterface activity;
    private final List<Rubric> rubrics;
    private final int layout;
    private int focused = -1;

    public RubricRecyclerAdapter(TakeOrderInterface activity, List<Rubric> rubrics, int layout) {
        this.activity = activity;
        this.rubrics = rubrics;
        this.layout = layout;
    }

    public abstract void onSelected(int clickedIndex, Rubric rubric);

    /** Highlights the rubric at this position without loading it. */
    public void setFocused(int position) {
        int old = focused;
        focused = position;
        if (old >= 0) notifyItemChanged(old);
        if (position >= 0) notifyItemChanged(position);
    }

    /** Highlights the rubric at this position and loads it, as a tap would. */
    public void setSelected(int position) {
        if (position < 0 || position >= rubrics.size()) return;
        setFocused(position);
        onSelected(position, rubrics.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Rubric rubric = rubrics.get(position);
        holder.name.setText(rubric.getId() == -5 ? "< " + activity.getContext().getString(R.string.back) : rubric.getName());
        int color = rubric.getId() == -5 ? Color.GRAY : rubric.getColorInt();
        if (position == focused) {
            holder.name.setBackgroundColor(color);
            holder.name.setTextColor(Color.WHITE);
        } else {
            holder.name.setBackgroundColor(Color.TRANSPARENT);
            holder.name.setTextColor(color);
        }
        holder.itemView.setOnClickListener(v -> setSelected(holder.getAbsoluteAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return rubrics.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View v) {
            super(v);
            name = v.findViewById(R.id.list_order_rubrics_adapter_layout_name);
        }
    }
}
