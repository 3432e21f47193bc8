/*
 * Immutable pair of a byte-array AID and an application name, stored as passed and returned by the
 * getters.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;

public final class SdiEmvCandidate {
    
    final byte[] mAid;
    
    final String mAppName;
    
    public SdiEmvCandidate(
            @NonNull byte[] aid,
            @NonNull String appName) {
        this.mAid = aid;
        this.mAppName = appName;
    }
    
    public @NonNull byte[] getAid() {
        // Returns the stored array itself, so a caller writing into it changes this candidate's
        // AID as well.
        return mAid;
    }
    
    public @NonNull String getAppName() {
        return mAppName;
    }

    @Override
    public String toString() {
        return "SdiEmvCandidate{" +
                "mAid=" + mAid +
                ",mAppName=" + mAppName +
                "}";
    }
    
}
