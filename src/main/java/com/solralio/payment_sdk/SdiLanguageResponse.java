/*
 * Immutable pair of a result code and an SdiLanguage value, both fixed in the constructor.
 */
package com.solralio.payment_sdk;

/**
 * Class definition for a SdiLanguage response
 */
public final class SdiLanguageResponse {
    
    /*package*/ final SdiResultCode mResult;
    /*package*/ final SdiLanguage mLanguage;

    public SdiLanguageResponse(
            SdiResultCode result,
            SdiLanguage language) {
        this.mResult = result;
        // Nothing here rejects null, so either field may be null, and toString then prints the
        // word null for it.
        this.mLanguage = language;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public SdiLanguage getLanguage() {
        return mLanguage;
    }

    @Override
    public String toString() {
        return "SdiLanguageResponse{" +
                "mResult=" + mResult +
                ",mLanguage=" + mLanguage +
                "}";
    }
}
