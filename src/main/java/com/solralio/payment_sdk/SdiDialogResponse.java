/*
 * Immutable holder pairing a result code with a string-to-string map of values, both stored as
 * passed and returned by the getters.
 */
package com.solralio.payment_sdk;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class SdiDialogResponse {
    
    final SdiResultCode mResult;
    
    final HashMap<String, String> mValueMap;
    
    public SdiDialogResponse(
            @NonNull SdiResultCode result,
            @NonNull HashMap<String, String> valueMap) {
        this.mResult = result;
        // The reference is kept, not copied, so changes the caller makes to this map later show up
        // through getValueMap.
        this.mValueMap = valueMap;
    }
    
    public @NonNull SdiResultCode getResult() {
        return mResult;
    }
    
    public @NonNull HashMap<String, String> getValueMap() {
        return mValueMap;
    }

    @Override
    public String toString() {
        return "SdiDialogResponse{" +
                "mResult=" + mResult +
                ",mValueMap=" + mValueMap +
                "}";
    }
    
}
