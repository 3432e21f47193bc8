/*
 * Immutable record that adds a language string, a kernel ID and two short velocity values to the
 * AID and application-name pair. Every field is set once in the constructor and exposed through a
 * getter.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;

public final class SdiEmvCandidateExt {
    
    final byte[] mAid;
    
    final String mAppName;
    
    final String mLanguage;
    
    /**
     * Held as a long, so an ID above the signed int limit of 2147483647 is stored without
     * wrapping.
     */
    final long mKernelID;
    
    final short mVelocityOrigIdx;
    
    final short mVelocityProcResult;
    
    public SdiEmvCandidateExt(
            @NonNull byte[] aid,
            @NonNull String appName,
            @NonNull String language,
            long kernelID,
            short velocityOrigIdx,
            short velocityProcResult) {
        // The array reference is kept, not copied. Later writes to the caller's array therefore
        // change this object's AID.
        this.mAid = aid;
        this.mAppName = appName;
        this.mLanguage = language;
        this.mKernelID = kernelID;
        this.mVelocityOrigIdx = velocityOrigIdx;
        this.mVelocityProcResult = velocityProcResult;
    }
    
    public @NonNull byte[] getAid() {
        // Returns the same array it stores, so modifying it alters this record.
        return mAid;
    }
    
    public @NonNull String getAppName() {
        return mAppName;
    }
    
    public @NonNull String getLanguage() {
        return mLanguage;
    }
    
    public long getKernelID() {
        return mKernelID;
    }
    
    public short getVelocityOrigIdx() {
        return mVelocityOrigIdx;
    }
    
    public short getVelocityProcResult() {
        return mVelocityProcResult;
    }

    @Override
    public String toString() {
        return "SdiEmvCandidateExt{" +
                "mAid=" + mAid +
                ",mAppName=" + mAppName +
                ",mLanguage=" + mLanguage +
                ",mKernelID=" + mKernelID +
                ",mVelocityOrigIdx=" + mVelocityOrigIdx +
                ",mVelocityProcResult=" + mVelocityProcResult +
                "}";
    }
    
}
