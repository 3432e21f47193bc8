package com.evvador.activities;

/**
 * Screens that take a barcode read by a scanner, the camera or the keyboard wedge.
 */
public interface BarcodeHandlerInterface {
    void _handleBarCode(String contents);
}
