package com.solralio.payment_sdk;

import java.util.Map;

/**
 * Receives the scanner's status changes, such as com.solralio.peripherals.STATUS_BARCODE_DETECTED,
 * with their attributes (ATTRIBUTE_BARCODE, ATTRIBUTE_BARCODE_FORMAT).
 */
public interface ScannerListener {
    void onStatus(String status, Map<String, String> data);
}
