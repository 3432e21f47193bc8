package com.evvador.tools.nfc;

/**
 * Result of a card read: its identifier, or a failure.
 */
public interface NfcCallback {
    void onSuccess(String cardRead);

    void onFailed();
}
