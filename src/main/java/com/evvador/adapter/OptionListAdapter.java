/*
 * Binds each MyListDialog.MyListOption, by position, to an inflated list_item_icon_text row. Each
 * bind first resets the icon to gone and unfiltered. It then applies the option's own image or
 * colour dot, text weight and opacity, in that order, because the colour step depends on whether
 * an image was set.
 */
package com.evvador.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.dialogs.MyListDialog;

import java.util.List;

/**
 * Rows of a MyListDialog: icon, name and subtitle of each option, in the option's colour, bold or
 * greyed when disabled. Clicks are read by the dialog through ItemClickSupport.
 */
public class OptionListAdapter extends RecyclerView.Adapter<OptionListAdapter.ViewHolder> {

    private final Context ctx;
    private final List<MyListDialog.MyListOption> options;

    public OptionListAdapter(Context ctx, List<MyListDialog.MyListOption> options) {
        this.ctx = ctx;
        this.options = options;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(ctx).inflate(R.layout.list_item_icon_text, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        MyListDialog.MyListOption option = options.get(position);
        String text = option.name;
        // The subtitle goes on a second line only when it is non-empty. So "Table 4" with "2
        // covers" shows as two lines, and an empty subtitle adds no blank line.
        if (option.subtitle != null && !option.subtitle.isEmpty())
            text += "\n" + option.subtitle;
        holder.text.setText(text);
        holder.text.setTypeface(null, option.bold ? Typeface.BOLD : Typeface.NORMAL);
        // Without this reset, a recycled row could keep a previous option's icon or tint.
        holder.image.setVisibility(View.GONE);
        holder.image.clearColorFilter();
        // The icon is shown only when applyTo returns true; otherwise it stays gone, which the
        // colour check below relies on.
        if (option.imageHolder != null && option.imageHolder.applyTo(holder.image))
            holder.image.setVisibility(View.VISIBLE);
        if (option.color != null && !option.color.isEmpty()) {
            // A colour without an icon is shown as a coloured dot (kitchen levels, for example).
            if (holder.image.getVisibility() == View.GONE) {
                holder.image.setImageResource(R.drawable.circle);
                holder.image.setVisibility(View.VISIBLE);
            }
            // The tint covers a real icon as well as the dot. Color.parseColor accepts forms such
            // as "#RRGGBB" and throws on text it cannot parse.
            holder.image.setColorFilter(Color.parseColor(option.color));
        }
        // Disabled options are only faded to 40% opacity; nothing here stops them from being
        // clicked.
        holder.itemView.setAlpha(option.disabled ? 0.4f : 1f);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView text;

        ViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.imageView1);
            text = v.findViewById(android.R.id.text2);
        }
    }
}
