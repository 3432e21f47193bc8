/*
 * Pairs a result code with a list of SdiCapKeyInfo entries. The ArrayList is stored and returned
 * by reference, so a caller's changes show through this object. toString lists each entry using
 * SdiCapKeyInfo.toString.
 */
package com.solralio.payment_sdk;

import java.util.ArrayList;

final public class SdiCapKeyInfoResponse {
    
    /*package*/ final SdiResultCode mResult;

    /*package*/ final ArrayList<SdiCapKeyInfo> mKeys;

    public SdiCapKeyInfoResponse(SdiResultCode result,
                                 ArrayList<SdiCapKeyInfo> keys) {
        this.mResult = result;
        this.mKeys = keys;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public ArrayList<SdiCapKeyInfo> getKeys() {
        return mKeys;
    }

    @Override
    public String toString() {
        return "SdiCapKeyInfoResponse{" +
                "mResult=" + mResult +
                ",mKeys=" + mKeys +
        "}";
    }

}
