/*
 * Immutable holder for a result code plus server data and KSN byte arrays. The fields are final,
 * but the arrays are stored and returned by reference, so callers can change their contents.
 * toString prints each array's identity string, not its bytes.
 */
package com.solralio.payment_sdk;

final public class SdiAuthStep1Response {
    
    /*package*/ final SdiResultCode mResult;

    /*package*/ final byte[] mServerData;

    /*package*/ final byte[] mKsn;

    public SdiAuthStep1Response(SdiResultCode result,
                                byte[] server_data,
                                byte[] ksn) {
        this.mResult = result;
        this.mServerData = server_data;
        this.mKsn = ksn;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public byte[] getServerData() {
        return mServerData;
    }

    public byte[] getKsn() {
        return mKsn;
    }

    @Override
    public String toString() {
        return "SdiAuthStep1Response{" +
                "mResult=" + mResult +
                ",mServerData=" + mServerData +
                ",mKsn=" + mKsn +
        "}";
    }

}
