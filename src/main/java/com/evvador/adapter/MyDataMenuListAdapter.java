package com.evvador.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.MyDataMenu;

import java.util.List;

/**
 * Grid of menu entries (the "my data" screen, the Glory maintenance actions): icon and title. The
 * caller handles the clicks by position, through ItemClickSupport.
 */
public class MyDataMenuListAdapter extends RecyclerView.Adapter<MyDataMenuListAdapter.ViewHolder> {

    private final Context context;
    private final List<MyDataMenu> items;

    public MyDataMenuListAdapter(Context context, List<MyDataMenu> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_icon_text, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        MyDataMenu item = items.get(position);
        holder.icon.setImageDrawable(item.getImg());
        holder.title.setText(item.getTitle());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView title;

        ViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.imageView1);
            title = view.findViewById(android.R.id.text2);
        }
    }
}
