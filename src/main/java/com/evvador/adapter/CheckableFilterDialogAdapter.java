package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.dialogs.FilterSelectionInterface;
import com.evvador.utility.Debug;

import java.util.ArrayList;

public class CheckableFilterDialogAdapter extends RecyclerView.Adapter<CheckableFilterDialogAdapter.OrderLevelFilterViewHolder> {

    public static final String TAG = "CheckableFilterDialogAdapter";

    private final ArrayList<InnerItem> list;
    private final FilterSelectionInterface filterSelectionInterface;

    public CheckableFilterDialogAdapter(ArrayList<InnerItem> list, FilterSelectionInterface filterSelectionInterface) {
        this.list = list;
        this.filterSelectionInterface = filterSelectionInterface;
    }

    @NonNull
    @Override
    public OrderLevelFilterViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new OrderLevelFilterViewHolder(
                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dialog_filter_tracing_adapter, viewGroup,false));
    }

    @Override
    public void onBindViewHolder(@NonNull OrderLevelFilterViewHolder holder, int position) {
        // The item is looked up by the holder's current binding position rather than the position
        // argument.
        final InnerItem item = list.get(holder.getBindingAdapterPosition());
        holder.textView.setText(item.title.toUpperCase());
        // Old listeners are cleared before setChecked. This stops a recycled holder from firing
        // the previous item's listener while the new item's state is applied.
        holder.checkBox.setOnCheckedChangeListener(null);
        holder.itemView.setOnClickListener(null);
        holder.checkBox.setChecked(item.isChecked);
        holder.checkBox.setEnabled(item.isEnabled);
        if (item.isEnabled) {

            // A row tap flips the checkbox, which fires the checkbox listener below. That listener
            // toggles the item, so onFilterSelected is reached twice per row tap, once from each
            // listener.
            holder.itemView.setOnClickListener(v -> {
                Debug.d(TAG, "setOnClickListener() is called");
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                if (filterSelectionInterface != null) {
                    filterSelectionInterface.onFilterSelected();
                }
            });

            // Because it is attached after the state was applied, this listener runs only for user
            // changes.
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                Debug.d(TAG, "setOnCheckedChangeListener() is called");
                // The flag is flipped rather than copied from isChecked. setChecked is then called
                // with the value the box already holds, which fires no further change event.
                item.isChecked = !item.isChecked;
                holder.checkBox.setChecked(item.isChecked);
                if (filterSelectionInterface != null) {
                    filterSelectionInterface.onFilterSelected();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class OrderLevelFilterViewHolder extends RecyclerView.ViewHolder {

        private final CheckBox checkBox;
        private final TextView textView;

        OrderLevelFilterViewHolder(@NonNull View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.checkBoxOperation);
            textView = itemView.findViewById(R.id.nameOperation);
        }
    }

    /**
     * This is a mutable holder for one entry. Only the title is displayed, and isChecked is
     * updated in place by the listeners.
     */
    public static class InnerItem {
        public long id;
        public String title;
        public String subtitle;
        public boolean isChecked;
        public boolean isEnabled;

        public InnerItem(long id, String title, String subtitle, boolean isChecked) {
            this.id = id;
            this.title = title;
            this.subtitle = subtitle;
            this.isChecked = isChecked;
            // New items start enabled. Callers set isEnabled to false to lock an entry.
            isEnabled = true;
        }
    }


}
