package com.solralio.payment_sdk;

/**
 * Barcode symbologies reported by the terminal's scanner; the zxing formats map to these.
 */
public enum ScannerBarcodeFormatEnum {
    NONE,
    AZTEC,
    CODABAR,
    CODE39,
    CODE93,
    CODE128,
    DATA_MATRIX,
    EAN8,
    EAN13,
    I25,
    MAXICODE,
    PDF417,
    QRCODE,
    DATABAR,
    DATABAR_EXP,
    UPCA,
    UPCE
}
