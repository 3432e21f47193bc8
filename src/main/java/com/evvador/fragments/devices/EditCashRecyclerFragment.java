/*
 * Shows a vertical list of the cash machine models the app supports. Each entry pairs a
 * string-resource title with its model name or names as the description. The list is a
 * RecyclerView created in code rather than inflated from a layout. CashRecyclerAdapter receives
 * this fragment together with the items.
 */
package com.evvador.fragments.devices;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.CashRecyclerAdapter;
import com.solvovex.utility.CoinAcceptorModel;

import java.util.ArrayList;

/**
 * The cash machines the app drives, for a shop that has none yet: each offers to ask for it.
 */
public class EditCashRecyclerFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ArrayList<CashRecyclerItem> items = new ArrayList<>();
        // This entry covers two models, so its description joins both names with " / ".
        items.add(new CashRecyclerItem(getString(R.string.glory_coin_acceptor), CoinAcceptorModel.GLORY_CI10 + " / " + CoinAcceptorModel.GLORY_CI5));
        items.add(new CashRecyclerItem(getString(R.string.renvovex_coin_acceptor), CoinAcceptorModel.RENVOVEX_1F.toString()));
        items.add(new CashRecyclerItem(getString(R.string.cashkeeper_title), CoinAcceptorModel.CashKeeper_CK900.toString()));
        items.add(new CashRecyclerItem(getString(R.string.cashspeed_title), CoinAcceptorModel.Cashspeed.toString()));
        // Built from the inflater's context instead of a layout, so the list is the fragment's
        // whole view.
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(new CashRecyclerAdapter(this, items));
        return list;
    }

    /**
     * A cash machine of the list.
     */
    public static class CashRecyclerItem {

        public final String name;
        public final String description;
        /**
         * Every item gets the same icon and reports having settings; only the name and description
         * differ.
         */
        public final int icon = R.drawable.ic_action_money;
        public final boolean hasSettings = true;

        public CashRecyclerItem(String name, String description) {
            this.name = name;
            this.description = description;
        }
    }
}
