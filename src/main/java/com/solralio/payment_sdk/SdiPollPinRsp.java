package com.solralio.payment_sdk;

/**
 * pollPin() response
 */
public final class SdiPollPinRsp {

    /**
     * The result code and the pin state are set independently. A given result says nothing about
     * which SdiPinStatus comes with it, so callers check both.
     */
    final SdiResultCode mResult;

    final SdiPinStatus mPin;

    final int mDigits;

    final int mStatus;

    public SdiPollPinRsp(
            SdiResultCode result,
            SdiPinStatus pin,
            int digits,
            int status) {
        this.mResult = result;
        this.mPin = pin;
        this.mDigits = digits;
        this.mStatus = status;
    }

    /**
     * return code
     */
    public SdiResultCode getResult() {
        return mResult;
    }

    /**
     * SDI_PIN_COLLECTING ....if the PIN (digits) have not yet been entered
              SDI_PIN_OK ............if the valid PIN was entered
              SDI_PIN_BYPASS ........if the BYPASS key was pressed
              SDI_PIN_CANCELLED .....if the input was terminated by the operator
              SDI_PIN_ERROR .........if the incorrect number of digits were entered
     */
    public SdiPinStatus getPin() {
        return mPin;
    }

    /**
     * This parameter is valid only when the PIN status is SDI_PIN_COLLECTING.
     */
    public int getDigits() {
        return mDigits;
    }

    /**
     * internal PIN block status (diagnostic)
     */
    public int getStatus() {
        return mStatus;
    }

    @Override
    public String toString() {
        // mDigits is printed whatever the pin state, including states where it carries no meaning.
        return "SdiPollPinRsp{" +
                "mResult=" + mResult +
                ",mPin=" + mPin +
                ",mDigits=" + mDigits +
                ",mStatus=" + mStatus +
        "}";
    }

}
