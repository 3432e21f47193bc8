/*
 * Holds raw byte sequences and a line-feed character that the printing code sends to the printer
 * exactly as given. Each array constant is shared and, being an array, could still be changed, so
 * writing into one would change it for every caller.
 */
package com.evvador.printing.utility;

public final class Command {

    /**
     * Line feed, the ASCII value 0x0a, kept as a single char rather than as a byte array.
     */
    public final static char LF = (char) 0x0a;

    public final static byte[] CODE_PAGE_858_EURO = new byte[] { (byte) 0x02, (byte) 0x30, (byte) 0x31, (byte) 0x30, (byte) 0x30, (byte) 0x31, (byte) 0x30, (byte) 0x30, (byte) 0x30 };

    public final static byte[] BOLD_ON = new byte[]{(byte) 0x1b, (byte) 0x45, (byte) 1};

    public final static byte[] BOLD_OFF = new byte[]{(byte) 0x1b, (byte) 0x45, (byte)0};

    public final static byte[] SET_LINE_SPACING_0 = new byte[]{(byte) 0x1b, (byte) 0x33, (byte)1};

    public final static byte[] SET_LINE_SPACING_24 = new byte[]{(byte) 0x1b, (byte) 0x33, (byte)24};

    public final static byte[] CASH_DRAWER = new byte[]{(byte) 0x1b, (byte) 0x70, (byte) 0x00, (byte) 0x19, (byte) 0x64};

    public final static byte[] BUZZER = new byte[]{(byte) 0x1b, (byte) 0x70, (byte)0, (byte)0xFF, (byte)0x64};

    /* Printer Setting */
    public static final byte[] INITIALIZATION = new byte[]{(byte) 0x1B, 0x40};

    public static final byte[] UNDERLINE_OFF = new byte[]{(byte) 0x1B, (byte)0x2D, (byte)0x30};

    public static final byte[] UNDERLINE_1DOT_THICK = new byte[]{(byte) 0x1B, (byte)0x2D, (byte)0x31};
}
