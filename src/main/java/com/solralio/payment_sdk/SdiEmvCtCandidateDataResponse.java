/*
 * Pairs an operation status with the list of SdiEmvCtCandidateData it produced, both stored as
 * given. getCanData returns the same ArrayList instance, so a caller that modifies it changes what
 * this response holds.
 */
package com.solralio.payment_sdk;

public final class SdiEmvCtCandidateDataResponse {

    /**
     * Operation status
     **/
    final SdiResultCode mResult;

    /**
     * List of candidate data
     **/
    final java.util.ArrayList<SdiEmvCtCandidateData> mCanData;

    public SdiEmvCtCandidateDataResponse(
            final SdiResultCode result,
            final java.util.ArrayList<SdiEmvCtCandidateData> canData) {
        this.mResult = result;
        this.mCanData = canData;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public java.util.ArrayList<SdiEmvCtCandidateData> getCanData() {
        return mCanData;
    }

    @Override
    public String toString() {
        return "SdiEmvCtCandidateDataResponse{" +
                "mResult=" + mResult +
                ",mCanData=" + mCanData +
                "}";
    }
}
