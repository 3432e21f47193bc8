/*
 * Rows are built in code and bound to the caller's list without copying. The count field writes
 * each edit straight into the bound NumberDenominationToKeep. The delete button hands that same
 * object to the callback, since the adapter removes nothing itself.
 */
package com.solvovex.dialog.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.solvovex.dialog.DialogParametersCollect.NumberDenominationToKeep;

import java.util.List;

/**
 * The denominations chosen for a collection: each with the number of its pieces to keep in the
 * machine, which the user edits, and a button to take it off the list.
 */
public class AdapterListDenominationCollect extends RecyclerView.Adapter<AdapterListDenominationCollect.ViewHolder> {

    public interface CallbackDeleteDenominationToCollect {
        void onDelete(NumberDenominationToKeep denomination);
    }

    private final Context ctx;
    /**
     * This is the caller's list, not a copy; getItemCount and binding follow whatever the caller
     * changes in it once notified.
     */
    private final List<NumberDenominationToKeep> list;
    private final CallbackDeleteDenominationToCollect callback;

    public AdapterListDenominationCollect(Context ctx, List<NumberDenominationToKeep> list, CallbackDeleteDenominationToCollect callback) {
        this.ctx = ctx;
        this.list = list;
        this.callback = callback;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(ctx);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // item is set before setText because setText fires the watcher, which then writes the
        // bound row's own count back, not into the object the recycled holder showed before.
        holder.item = list.get(position);
        holder.name.setText(holder.item.getDenomination().toString());
        // Shows the count the object already holds, so the watcher firing here stores the same
        // value again.
        holder.count.setText(String.valueOf(holder.item.getNbToKeep()));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        final TextView name;
        final EditText count;
        /**
         * Null until the first bind; the watcher and delete button act on whatever object is bound
         * at the time.
         */
        NumberDenominationToKeep item;

        ViewHolder(LinearLayout row) {
            super(row);
            name = new TextView(ctx);
            count = new EditText(ctx);
            // Asks for a number keyboard; the watcher still guards the parse.
            count.setInputType(InputType.TYPE_CLASS_NUMBER);
            ImageButton delete = new ImageButton(ctx);
            delete.setImageResource(android.R.drawable.ic_delete);
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(count, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            row.addView(delete);
            count.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Skips edits made before any bind, when no object is attached yet.
                    if (item != null) {
                        try {
                            // An emptied field stores 0, so clearing the text means keeping none
                            // of that denomination.
                            item.setNbToKeep(s.length() == 0 ? 0 : Integer.parseInt(s.toString()));
                        } catch (NumberFormatException e) {
                            // A count too large for an int leaves the previous value in place.
                        }
                    }
                }
            });
            // Reads item at click time, so the callback gets the object bound now, not the one
            // bound at creation.
            delete.setOnClickListener(v -> callback.onDelete(item));
        }
    }
}
