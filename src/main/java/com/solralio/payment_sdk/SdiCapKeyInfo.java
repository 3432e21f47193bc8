/*
 * Immutable description of one key entry: RID bytes, an index and a key length held as shorts. The
 * rid array is shared by reference, and toString prints its identity rather than its bytes. Lists
 * of these are returned inside SdiCapKeyInfoResponse.
 */
package com.solralio.payment_sdk;

final public class SdiCapKeyInfo {
    
    /*package*/ final byte[] mRid;

    /*package*/ final short mIndex;

    /*package*/ final short mKeyLength;

    public SdiCapKeyInfo(byte[] rid,
                         short in_index,
                         short key_length) {
        this.mRid = rid;
        this.mIndex = in_index;
        this.mKeyLength = key_length;
    }

    public byte[] getRid() {
        return mRid;
    }

    public short getIndex() {
        return mIndex;
    }

    public short getKeyLength() {
        return mKeyLength;
    }

    @Override
    public String toString() {
        return "SdiCapKeyInfo{" +
                "mRid=" + mRid +
                ",mIndex=" + mIndex +
                ",mKeyLength=" + mKeyLength +
        "}";
    }

}
