package GALTADEX.OPI;

import java.nio.charset.StandardCharsets;

/**
 * The bytes of one OPI message and their text. Messages travel UTF-8 encoded; a null buffer is
 * taken as empty.
 */
public class ByteArray {
    private final byte[] mValue;

    public ByteArray(byte[] aValue) {
        mValue = aValue == null ? new byte[0] : aValue;
    }

    public ByteArray(String aText) {
        this(aText == null ? null : aText.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] getValue() {
        return mValue;
    }

    public String getText() {
        return new String(mValue, StandardCharsets.UTF_8);
    }

    public int getLength() {
        return mValue.length;
    }
}
