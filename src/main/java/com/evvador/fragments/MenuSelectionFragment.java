package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.adapter.productoptions.SelectedMenuProductAdapter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.dialogs.productoptions.MenuSelectionInterface;

/**
 * Right pane (or second tab) of the menu composer: the products chosen so far.
 */
public class MenuSelectionFragment extends Fragment {

    public SelectedMenuProductAdapter selectedMenuProductAdapter;

    public void init(NoteTicket noteTicket, OrderDetail item, MenuSelectionInterface menuSelectionInterface) {
        // Built at once, so the composer can read the selection even before this pane is shown.
        selectedMenuProductAdapter = new SelectedMenuProductAdapter(item, menuSelectionInterface);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        RecyclerView recyclerView = new RecyclerView(requireContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setAdapter(selectedMenuProductAdapter);
        return recyclerView;
    }
}
