package GALTADEX.OPI;

import GALTADEX.OPI.Message.DeviceRequest;
import GALTADEX.OPI.Message.DeviceResponseInputType;

import java.math.BigDecimal;
import java.util.EventObject;

/**
 * What the terminal asked of one device, handed to that device's listeners. A listener answers by
 * setting the outcome on it (success, busy, input value, delivered amount); the flow builds the
 * device response from it once the listeners have returned.
 */
public class FlowManagerEventArgs extends EventObject {
    private final String mXMLData;
    private final DeviceRequest mDeviceRequest;
    private BigDecimal mDeliveredAmount;
    private boolean mSuccess;
    private boolean mBusy = false;
    private DeviceResponseInputType mDeviceResponseInputType;
    private final int mDeviceResponseInNumber;
    private String mDeviceResponseInString;
    private boolean mDeviceResponseInBoolean;

    /** The flows give no delivered amount (null), which reads as 0 until a listener sets one. */
    public FlowManagerEventArgs(Object aSource, String aXMLData, BigDecimal aDeliveredAmount, String aDeliveredCurrency,
            DeviceRequest aDeviceRequest, boolean aSuccess, DeviceResponseInputType aDeviceResponseInputType,
            int aDeviceResponseInNumber, String aDeviceResponseInString, boolean aDeviceResponseInBoolean) {
        super(aSource);
        mXMLData = aXMLData;
        mDeliveredAmount = aDeliveredAmount;
        mDeviceRequest = aDeviceRequest;
        mSuccess = aSuccess;
        mDeviceResponseInputType = aDeviceResponseInputType;
        mDeviceResponseInNumber = aDeviceResponseInNumber;
        mDeviceResponseInString = aDeviceResponseInString;
        mDeviceResponseInBoolean = aDeviceResponseInBoolean;
    }

    /** The device request as received. */
    public String getXMLData() {
        return mXMLData;
    }

    public DeviceRequest getDeviceRequest() {
        return mDeviceRequest;
    }

    public boolean getSuccess() {
        return mSuccess;
    }

    public void setSuccess(boolean aSuccess) {
        mSuccess = aSuccess;
    }

    public boolean getBusy() {
        return mBusy;
    }

    public BigDecimal getDeliveredAmount() {
        return mDeliveredAmount == null ? BigDecimal.ZERO : mDeliveredAmount;
    }

    public double getDeliveredAmount_double() {
        return getDeliveredAmount().doubleValue();
    }

    public DeviceResponseInputType getDeviceResponseInputType() {
        return mDeviceResponseInputType;
    }

    public int getDeviceResponseInNumber() {
        return mDeviceResponseInNumber;
    }

    public String getDeviceResponseInString() {
        return mDeviceResponseInString;
    }

    public boolean getDeviceResponseInBoolean() {
        return mDeviceResponseInBoolean;
    }

    /** Answers a cashier's confirmation: the input is sent as a boolean. */
    public void setDeviceResponseInBoolean(boolean aAnswer) {
        mDeviceResponseInputType = DeviceResponseInputType.Boolean;
        mDeviceResponseInBoolean = aAnswer;
    }
}
