/*
 * Immutable description of one additional card tag: a numeric tag, an SdiEmvType and a minimum and
 * maximum length. Lists of these are passed to SdiEmvCt.checkSupportedAID.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;

public final class SdiEmvCtAdditionalCardTag {
    
    /**
     * Held as a long, so tag values above the signed int range still fit.
     */
    final long mTag;
    
    final SdiEmvType mType;
    
    final short mMinLen;
    
    final short mMaxLen;
    
    public SdiEmvCtAdditionalCardTag(
            long tag,
            @NonNull SdiEmvType type,
            short minLen,
            short maxLen) {
        // The constructor does not check that minLen is at most maxLen. A pair such as 8 and 4 is
        // stored exactly as given.
        this.mTag = tag;
        this.mType = type;
        this.mMinLen = minLen;
        this.mMaxLen = maxLen;
    }
    
    public long getTag() {
        return mTag;
    }
    
    public @NonNull SdiEmvType getType() {
        return mType;
    }
    
    public short getMinLen() {
        return mMinLen;
    }
    
    public short getMaxLen() {
        return mMaxLen;
    }

    @Override
    public String toString() {
        return "SdiEmvCtAdditionalCardTag{" +
                "mTag=" + mTag +
                ",mType=" + mType +
                ",mMinLen=" + mMinLen +
                ",mMaxLen=" + mMaxLen +
                "}";
    }
    
}
