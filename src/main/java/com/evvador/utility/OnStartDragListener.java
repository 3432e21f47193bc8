package com.evvador.utility;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts dragging a line of the note being taken (its handle was touched).
 */
public interface OnStartDragListener {
    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
