package com.fenvevo.reader.core.pinplus.model;

/**
 * A message of the card reader's protocol, kept as the bytes it came in.
 */
public class BaseMessage {

    private final byte[] mBuffer;

    public BaseMessage(byte[] buf) {
        mBuffer = buf;
    }

    public byte[] getBuffer() {
        return mBuffer;
    }
}
