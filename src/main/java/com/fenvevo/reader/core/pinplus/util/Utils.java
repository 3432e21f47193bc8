package com.fenvevo.reader.core.pinplus.util;

public final class Utils {

    private Utils() {
    }

    /** The byte read as unsigned: 0xFF gives 255. */
    public static int unsignedByte(byte b) {
        return b & 0xFF;
    }
}
