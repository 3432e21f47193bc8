// Stand-in for the payment terminal SDK's terminal description (com.fenlalio.smartsdk), not served.
package com.fenlalio.smartsdk;

public class POSInfo {
    private String tid;
    private String currencyName;
    private String currencyCode;
    private final MerchantData merchantData = new MerchantData();

    public String getTID() {
        return tid;
    }

    public String getCurrencyName() {
        return currencyName;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public MerchantData getMerchantData() {
        return merchantData;
    }

    public static class MerchantData {
        public String merchantID;
        public String merchantName;
        public String addressLine1;
        public String addressLine2;
        public String billingDescriptor;
        public String receiptFooterType;
        public String customReceiptRow1;
        public String customReceiptRow2;
    }

    public interface OnPOSInfoListener {
        void onReceive(POSInfo posInfo);
    }
}
