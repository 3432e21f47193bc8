package com.evvador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.FormulaProduct;
import com.evvador.tools.Tools;

import java.util.List;

/**
 * The products that a section of a menu may offer, when a menu is edited: a ticked product
 * (quantity 1) belongs to the section, with the supplement it adds.
 */
public class ChooseMenuProductAdapter extends RecyclerView.Adapter<ChooseMenuProductAdapter.ViewHolder> {

    private final Context ctx;
    private final List<FormulaProduct> products;

    public ChooseMenuProductAdapter(Context ctx, List<FormulaProduct> products) {
        this.ctx = ctx;
        this.products = products;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.list_checkbox_adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        FormulaProduct product = products.get(position);
        holder.selected.setOnCheckedChangeListener(null);
        holder.selected.setChecked(product.getQuantity() > 0);
        String text = product.getProduct().getName();
        if (product.getPoints() != 0) text += " (+" + Tools.roundDecimals(ctx, product.getPoints()) + ")";
        holder.text.setText(text);
        holder.selected.setOnCheckedChangeListener((button, checked) -> product.setQuantity(checked ? 1 : 0));
        holder.itemView.setOnClickListener(v -> holder.selected.toggle());
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckBox selected;
        final TextView text;

        ViewHolder(View v) {
            super(v);
            selected = v.findViewById(R.id.selected);
            text = v.findViewById(R.id.text_object);
        }
    }
}
