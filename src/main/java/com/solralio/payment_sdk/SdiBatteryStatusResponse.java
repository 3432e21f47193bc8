/*
 * Immutable value pairing a result code with charge level and charge status, each stored as a Java
 * byte, which is signed. A raw value of 200 therefore reads back as -56, and masking with 0xFF
 * recovers 200. Values from 0 to 127 read unchanged, and toString prints the signed numbers.
 */
package com.solralio.payment_sdk;

final public class SdiBatteryStatusResponse {
    
    /*package*/ final SdiResultCode mResult;

    /*package*/ final byte mChargeLevel;

    /*package*/ final byte mChargeStatus;

    public SdiBatteryStatusResponse(SdiResultCode result,
                                    byte charge_level,
                                    byte charge_status) {
        this.mResult = result;
        this.mChargeLevel = charge_level;
        this.mChargeStatus = charge_status;
    }

    public SdiResultCode getResult() {
        return mResult;
    }

    public byte getChargeLevel() {
        return mChargeLevel;
    }

    public byte getChargeStatus() {
        return mChargeStatus;
    }

    @Override
    public String toString() {
        return "SdiBatteryStatusResponse{" +
                "mResult=" + mResult +
                ",mChargeLevel=" + mChargeLevel +
                ",mChargeStatus=" + mChargeStatus +
        "}";
    }

}
