package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.solvovex.utility.cash.StackerCollect;

import java.util.List;
import java.util.Locale;

/**
 * One card per collection unit of the cash machine: its name, the pieces and the amount counted
 * into it.
 */
public class DenominationCassetteCollectionRecylclerAdapter extends RecyclerView.Adapter<DenominationCassetteCollectionRecylclerAdapter.ViewHolder> {

    private final Activity activity;
    private final List<StackerCollect> list;

    public DenominationCassetteCollectionRecylclerAdapter(Activity activity, List<StackerCollect> list) {
        this.activity = activity;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.adapter_debug_solvovex, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        StackerCollect collect = list.get(position);
        int pieces = 0;
        for (StackerCollect.DenominationInStacker piece : collect.getPieceForDenomination()) {
            pieces += piece.getNbPiece();
        }
        holder.image.setImageResource(R.drawable.ic_action_money);
        holder.name.setText(collect.getName());
        holder.quantity.setText(String.valueOf(pieces));
        holder.total.setText(String.format(Locale.getDefault(), "%.2f", collect.getTotalInStackerCollect()));
        holder.error.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView name;
        final TextView quantity;
        final TextView total;
        final TextView error;

        ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.ImageView);
            name = view.findViewById(R.id.TextViewName);
            quantity = view.findViewById(R.id.TextViewQty);
            total = view.findViewById(R.id.TextViewPercent);
            error = view.findViewById(R.id.TextViewErrorOccur);
        }
    }
}
