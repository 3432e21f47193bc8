/*
 * Attaches one support object per RecyclerView and turns row clicks into callbacks that carry the
 * row's adapter position. The constructor stores the object in the view's tag, so addTo returns
 * the same object on later calls. Rows attached afterwards get the shared click wrappers from the
 * attach-state listener, while the setters wire the rows already on screen. Both wrappers look up
 * the position when the click happens, not when the row is bound.
 */
package com.evvador.utility;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;

/**
 * Click and long-click listeners on the rows of a RecyclerView, given the row's position.
 * addTo attaches one support per list (kept in the list's item_click_support tag).
 */
public class ItemClickSupport {

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClicked(RecyclerView recyclerView, int position, View v);
    }

    private final RecyclerView recyclerView;
    private OnItemClickListener onItemClickListener;
    private OnItemLongClickListener onItemLongClickListener;

    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Because the lookup happens at click time, a row that has moved since it was bound
            // reports its current position. NO_POSITION, for example for a row whose removal is
            // pending, is ignored.
            int position = recyclerView.getChildAdapterPosition(v);
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION)
                onItemClickListener.onItemClicked(recyclerView, position, v);
        }
    };

    private final View.OnLongClickListener onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = recyclerView.getChildAdapterPosition(v);
            // Returns false when there is no listener or no position, so the long press is not
            // reported as consumed.
            return onItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && onItemLongClickListener.onItemLongClicked(recyclerView, position, v);
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        // The tag is set before the listener is added, so addTo finds this object and a second
        // call never adds a second attach listener.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                if (onItemClickListener != null)
                    view.setOnClickListener(onClickListener);
                if (onItemLongClickListener != null)
                    view.setOnLongClickListener(onLongClickListener);
            }

            // A detached row keeps its listeners, and they are set again if the row is reattached.
            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView recyclerView) {
        ItemClickSupport support = (ItemClickSupport) recyclerView.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(recyclerView);
    }

    public ItemClickSupport setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            recyclerView.getChildAt(i).setOnClickListener(onClickListener);
        return this;
    }

    public ItemClickSupport setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
        for (int i = 0; i < recyclerView.getChildCount(); i++)
            recyclerView.getChildAt(i).setOnLongClickListener(onLongClickListener);
        return this;
    }
}
