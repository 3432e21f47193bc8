package com.evvador.utility;

/**
 * Told by the adapter of the note's lines when the lines have changed.
 */
public interface OrderNotifyAdapter {
    void onOrderChanged();
}
