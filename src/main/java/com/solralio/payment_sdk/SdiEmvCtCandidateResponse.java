/*
 * Pairs an operation status with the SdiEmvCtCandidate list and the card status word, each stored
 * as given; getCandlist hands out the held ArrayList itself, so changes to it show through this
 * response.
 */
package com.solralio.payment_sdk;

public final class SdiEmvCtCandidateResponse {

    /**
     * Operation status
     **/
    final SdiResultCode mResult;

    /**
     * List of candidates
     **/
    final java.util.ArrayList<SdiEmvCtCandidate> mCandlist;

    /**
     * Status word SW1SW2
     **/
    final Integer mSw12;

    public SdiEmvCtCandidateResponse(
            final SdiResultCode result,
            final java.util.ArrayList<SdiEmvCtCandidate> candlist,
            final Integer sw12) {
        this.mResult = result;
        this.mCandlist = candlist;
        this.mSw12 = sw12;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public java.util.ArrayList<SdiEmvCtCandidate> getCandlist() {
        return mCandlist;
    }

    /**
     * mSw12 is a boxed Integer, so a null passed to the constructor comes back here as null, and
     * unboxing it into an int would throw NullPointerException.
     */
    public Integer getSw12() {
        return mSw12;
    }

    @Override
    public String toString() {
        return "SdiEmvCtCandidateResponse{" +
                "mResult=" + mResult +
                ",mCandlist=" + mCandlist +
                ",mSw12=" + mSw12 +
                "}";
    }
}
