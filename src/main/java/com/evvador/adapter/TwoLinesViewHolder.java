package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;

/**
 * Row of adapter_datas_2_lines, a title over a subtitle, shared by the plain list adapters.
 */
public class TwoLinesViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final TextView subtitle;

    public TwoLinesViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_datas_2_lines, parent, false));
        title = itemView.findViewById(R.id.adapter_datas_title);
        subtitle = itemView.findViewById(R.id.adapter_datas_subtitle);
    }
}
