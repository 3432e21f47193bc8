/*
 * Shows one card per cash Stacker from a list the caller supplies, with its denomination, fill
 * level, fill percentage and an error marker. A tap on a card sends that Stacker back through the
 * callback.
 */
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
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.google.android.material.card.MaterialCardView;
import com.solvovex.utility.cash.Stacker;

import java.util.List;

public class DenominationRecyclerAdapter extends RecyclerView.Adapter<DenominationRecyclerAdapter.ViewHolder> {
    public static String TAG = "CreditRecyclerAdapter";

    private final Activity activity;
    /**
     * The list passed to the constructor is kept by reference, so the caller's later changes
     * appear after a notify call.
     */
    protected List<Stacker> list;
    private final int layout;
    /**
     * Receives the Stacker of a tapped card. It is called from ViewHolder.onClick, so it must be
     * set before the first click.
     */
    protected DenominationRecyclerAdapter.CallbackDenominationRecyclerAdapterClicked callback;

    public interface CallbackDenominationRecyclerAdapterClicked {
        void getDenominationClicked(Stacker stacker);
    }

    public DenominationRecyclerAdapter(Activity activity, List<Stacker> list, DenominationRecyclerAdapter.CallbackDenominationRecyclerAdapterClicked callback) {
        this.list = list;
        this.activity = activity;
        layout = R.layout.adapter_debug_solvovex;
        this.callback = callback;
    }

    @NonNull
    @Override
    public DenominationRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);
        return new DenominationRecyclerAdapter.ViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final DenominationRecyclerAdapter.ViewHolder viewHolder, int i) {
        // Access the current view position and obtain an object
        // from the array of objects that the customer will
        // provide and paint on the screen
        Stacker stacker = this.list.get(viewHolder.getAbsoluteAdapterPosition());

        viewHolder.ImageView.setImageResource(stacker.getStatusRessources());
        viewHolder.TextViewName.setText(Tools.roundDecimals(activity, stacker.getDenomination().getValue())+stacker.getDenomination().getCurrencySymbol());
        // Shows the current count over the maximum, for example 37/50.
        viewHolder.TextViewQty.setText(stacker.getQuantityDenomination() + "/"+stacker.getQuantityDenominationMax());
        // The quantity is multiplied by 100 before dividing by the maximum, so 37 of 50 gives 3700
        // / 50 = 74%.
        viewHolder.TextViewPercent.setText((stacker.getQuantityDenomination()*100)/stacker.getQuantityDenominationMax() +"%");

        // The warning glyph needs the FontAwesome typeface to draw. GONE removes the view's space
        // when there is no error.
        if(stacker.getHasErrorOccur()){
            viewHolder.TextViewErrorOccur.setTypeface(FontManager.getFontAwesome(activity));
            viewHolder.TextViewErrorOccur.setText(R.string.fa_exclamation_triangle);
            viewHolder.TextViewErrorOccur.setVisibility(View.VISIBLE);
        } else {
            viewHolder.TextViewErrorOccur.setVisibility(View.GONE);
        }
    }

    //create viewHolder
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MaterialCardView cardView;
        ImageView ImageView;
        TextView TextViewName;
        TextView TextViewQty;
        TextView TextViewPercent;
        TextView TextViewErrorOccur;

        ViewHolder(final View view){
            super(view);
            cardView = view.findViewById(R.id.cv);
            // The listener is set once per holder and reads the position when clicked, so recycled
            // cards report their current Stacker.
            cardView.setOnClickListener(this);

            ImageView = view.findViewById(R.id.ImageView);
            TextViewName = view.findViewById(R.id.TextViewName);
            TextViewQty = view.findViewById(R.id.TextViewQty);
            TextViewPercent = view.findViewById(R.id.TextViewPercent);
            TextViewErrorOccur = view.findViewById(R.id.TextViewErrorOccur);
        }

        /**
         * clic event on the adapter
         */
        @Override
        public void onClick(View v) {
            // Passes the Stacker at the holder's current absolute position to the callback.
            callback.getDenominationClicked(list.get(getAbsoluteAdapterPosition()));
        }
    }
}
