/*
 * Shows baseItem's attributes list, read live on every call, so the adapter keeps no copy of it. A
 * tap changes that list itself, reports the change to MenuSelectionInterface with onUpdate or
 * onDelete, then redraws every row. The RecyclerView kept at attachment lets cNotifyDataSetChanged
 * scroll to a row.
 */
package com.evvador.adapter.productoptions;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.OrderDetail;
import com.evvador.dialogs.productoptions.MenuSelectionInterface;
import com.evvador.tools.Tools;

import java.util.ArrayList;

/**
 * The products already chosen in a menu: the attributes of the menu line (baseItem). A tap takes
 * one unit off a chosen product, and the last unit removes it from the menu.
 */
public class SelectedMenuProductAdapter extends RecyclerView.Adapter<SelectedMenuProductAdapter.ViewHolder> {

    private final OrderDetail baseItem;
    private final MenuSelectionInterface menuSelectionInterface;
    /**
     * Stays null until the adapter is attached; until then cNotifyDataSetChanged only refreshes.
     */
    private RecyclerView recyclerView;

    public SelectedMenuProductAdapter(OrderDetail baseItem, MenuSelectionInterface menuSelectionInterface) {
        this.baseItem = baseItem;
        this.menuSelectionInterface = menuSelectionInterface;
    }

    public OrderDetail getBaseItem() {
        return baseItem;
    }

    public ArrayList<OrderDetail> getItems() {
        return baseItem.getAttributes();
    }

    /** Refreshes the list and scrolls to the row that changed. */
    public void cNotifyDataSetChanged(int position) {
        notifyDataSetChanged();
        // Scrolls only to an existing row; -1, or a position past the end, just refreshes.
        if (recyclerView != null && position >= 0 && position < getItemCount())
            recyclerView.scrollToPosition(position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_selected_categorie, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OrderDetail item = getItems().get(position);
        holder.name.setText(item.getQuantity() + " x " + item.getShortName());
        // Base price times quantity: 1.5 × 2 gives 3, shown after a plus sign. A zero total shows
        // nothing.
        float supplement = item.getOrderable().getBasePrice() * item.getQuantity();
        holder.supplement.setText(supplement != 0 ? "+" + Tools.roundDecimals(holder.itemView.getContext(), supplement) : "");
        holder.layout.setOnClickListener(v -> {
            // The position is read at click time, so it matches the list after earlier taps
            // removed rows. An index outside the list, such as -1, is ignored.
            int index = holder.getAbsoluteAdapterPosition();
            if (index < 0 || index >= getItems().size()) return;
            OrderDetail selected = getItems().get(index);
            // A product at quantity 3 drops to 2 and stays. At quantity 1 it is removed from
            // baseItem's attributes before onDelete is called.
            if (selected.getQuantity() > 1) {
                selected.setRQuantity(selected.getQuantity() - 1);
                menuSelectionInterface.onUpdate(selected);
            } else {
                getItems().remove(index);
                menuSelectionInterface.onDelete(selected);
            }
            // A full refresh is needed because a removal shifts every row after it.
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final LinearLayout layout;
        final TextView name, supplement;

        ViewHolder(View v) {
            super(v);
            layout = v.findViewById(R.id.lineatLayoutProductSelected);
            name = v.findViewById(R.id.name);
            supplement = v.findViewById(R.id.supplement);
        }
    }
}
