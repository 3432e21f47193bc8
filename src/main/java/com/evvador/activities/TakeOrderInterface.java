package com.evvador.activities;

import android.widget.LinearLayout;

import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.datas.Orderable;

/**
 * Order-taking screens, as their product grid, loading tasks and dialogs use them.
 */
public interface TakeOrderInterface {
    MyAppCompatActivity getContext();

    LinearLayout getProgressBar();

    OrderableRecyclerView getRecyclerViewAdapterForProducts();

    void onItemClick(int position, Orderable orderable);

    void onItemLongClick(Orderable orderable);

    void addOrderable(Orderable orderable, boolean edit, int position, float quantity);
}
