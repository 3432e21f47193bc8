package com.evvador.utility;

/**
 * Implemented by list adapters that reorder their items when one is dragged.
 */
public interface ItemTouchHelperAdapter {
    /**
     * Called when an item has been dragged far enough to trigger a move.
     *
     * @param fromPosition The start position of the moved item.
     * @param toPosition   The resolved position of the moved item.
     */
    void onItemMove(int fromPosition, int toPosition, boolean calculateNewPosition);
}
