/*
 * Immutable response holding an int result, an int carrying the SW1,SW2 pair and a data byte
 * array. The constructor sets all three once.
 */
package com.solralio.payment_sdk;

/**
 * response command structure
 *
 * Defines received message
 */
public final class SdiReceivedMessage {

    final int mResult;

    final int mSw1sw2;

    final byte[] mData;

    public SdiReceivedMessage(
            int result,
            int sw1sw2,
            byte[] data) {
        this.mResult = result;
        this.mSw1sw2 = sw1sw2;
        // data is stored by reference, so getData returns the caller's own array.
        this.mData = data;
    }

    /**
     * Result
     * 
     */
    public int getResult() {
        return mResult;
    }

    /**
     * SW1,SW2
     * 
     */
    public int getSw1sw2() {
        return mSw1sw2;
    }

    /**
     * Data string
     * 
     */
    public byte[] getData() {
        return mData;
    }

    @Override
    public String toString() {
        // The array prints as its type and identity hash, not its contents.
        return "SdiReceivedMessage{" +
                "mResult=" + mResult +
                ",mSw1sw2=" + mSw1sw2 +
                ",mData=" + mData +
        "}";
    }

}
