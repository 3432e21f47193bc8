/*
 * Immutable result of a magstripe read: result code, PAN bytes, name, service string and track 2
 * text. All are fixed in the constructor and exposed by getters.
 */
package com.solralio.payment_sdk;

/**
 * Class definition for a magstripe read response
 */
public final class SdiMsrReadResponse {
    
    /*package*/ final SdiResultCode mResult;
    /*package*/ final byte[] mPan;
    /*package*/ final String mName;
    /*package*/ final String mService;
    /*package*/ final String mTrack2;

    public SdiMsrReadResponse(
            SdiResultCode result,
            byte[] pan,
            String name,
            String service,
            String track2) {
        this.mResult = result;
        // pan is stored as the given array reference, not copied, so getPan returns the caller's
        // own array.
        this.mPan = pan;
        this.mName = name;
        this.mService = service;
        this.mTrack2 = track2;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public byte[] getPan() {
        return mPan;
    }

    public String getName() {
        return mName;
    }

    public String getService() {
        return mService;
    }

    public String getTrack2() {
        return mTrack2;
    }

    @Override
    public String toString() {
        // String fields print as their text, or as null when absent; for example, a null mName
        // gives ,mName=null.
        return "SdiMsrReadResponse{" +
                "mResult=" + mResult +
                ",mPan=" + mPan +
                ",mName=" + mName +
                ",mService=" + mService +
                ",mTrack2=" + mTrack2 +
                "}";
    }
}
