package com.evvador.manager;

import android.view.KeyEvent;

/**
 * Buffer of a keyboard-wedge barcode scanner: the scanner types the code as key presses, which the
 * screen appends to the sequence, and ends it with Enter or Tab, when the screen reads the code
 * and resets the buffer.
 */
public class ScannerManager {
    /** Key codes that end a scanned sequence. */
    public static final int ENTER = KeyEvent.KEYCODE_ENTER;
    public static final int H_TAB = KeyEvent.KEYCODE_TAB;

    private final StringBuilder sequence = new StringBuilder();

    public StringBuilder getSequence() {
        return sequence;
    }

    public void reset() {
        sequence.setLength(0);
    }
}
