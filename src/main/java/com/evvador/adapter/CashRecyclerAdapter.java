package com.evvador.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.fragments.devices.EditCashRecyclerFragment;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;
import java.util.Locale;

public class CashRecyclerAdapter extends RecyclerView.Adapter<CashRecyclerAdapter.ViewHolder> {

    public static String TAG = "PrinterRecyclerAdapter";
    private final ArrayList<EditCashRecyclerFragment.CashRecyclerItem> cashRecyclerItems;
    /**
     * Despite its name, this field holds the fragment. The host activity is looked up from it only
     * when the button is tapped.
     */
    private final EditCashRecyclerFragment activity;

    public CashRecyclerAdapter(EditCashRecyclerFragment activity, ArrayList<EditCashRecyclerFragment.CashRecyclerItem> cashRecyclerItems) {
        this.cashRecyclerItems = cashRecyclerItems;
        this.activity = activity;
    }

    @NonNull
    @Override
    public CashRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view =
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.tpe_adapter, parent, false);

        return new CashRecyclerAdapter.ViewHolder(view, activity);
    }

    @Override
    public int getItemCount() {
        return cashRecyclerItems.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CashRecyclerAdapter.ViewHolder holder, int position) {

        final EditCashRecyclerFragment.CashRecyclerItem item = this.cashRecyclerItems.get(position);

        // Upper-casing uses the device locale, so letter mapping can differ between locales.
        holder.tpeName.setText(item.name.toUpperCase(Locale.getDefault()));

        holder.TPEDescription.setText(item.description.toUpperCase(Locale.getDefault()));

        holder.tpeIcon.setImageResource(item.icon);

        // The button is hidden for items without settings, so only those with settings get a
        // visible button.
        holder.tpeButton.setVisibility(item.hasSettings ? View.VISIBLE : View.GONE);
        holder.tpeButton.setText(R.string.im_interested);
        holder.tpeButton.setOnClickListener(v -> {
            FragmentActivity ctx = this.activity.getActivity();
            // Each resource string is used as a format pattern, with the item name passed as its
            // argument.
            String title = String.format(this.activity.getString(R.string.interested_coin_acceptor_title), item.name);
            String content = String.format(this.activity.getString(R.string.interested_coin_acceptor), item.name);
            new AskSupportDialog(ctx, 2, title, content).show();
        });

        holder.itemView.setTag(item);
    }

    /**
     * The class is static and keeps only view references. The fragment passed to its constructor
     * is not stored.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tpeName;
        TextView TPEDescription;
        ImageView tpeIcon;
        MaterialButton tpeButton;

        ViewHolder(@NonNull final View itemView, EditCashRecyclerFragment activity) {
            super(itemView);

            tpeName = itemView.findViewById(R.id.TPEName);
            TPEDescription = itemView.findViewById(R.id.TPEDescription);
            tpeIcon = itemView.findViewById(R.id.TPEIcon);
            tpeButton = itemView.findViewById(R.id.TPEButton);
        }
    }
}
