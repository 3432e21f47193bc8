package com.evvador.utility;

/**
 * Told by the note lists of the home tabs how many notes the tab at position holds.
 */
public interface TabUpdateNoteInterface {
    void onUpdateTab(int position, int count);
}
