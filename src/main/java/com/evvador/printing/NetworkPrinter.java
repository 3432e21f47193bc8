package com.evvador.printing;

import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.Debug;

/**
 * Holds at most one printer connection. A new connect() stops the previous service first.
 */
public class NetworkPrinter {

    public static final String TAG = "NetworkPrinter";

    // Message types sent from the WiFiService Handler
    static final int MESSAGE_STATE_CHANGE = 1;
    static final int MESSAGE_READ = 2;
    static final int MESSAGE_WRITE = 3;
    static final int MESSAGE_DEVICE_NAME = 4;
    static final int MESSAGE_TOAST = 5;
    static final int MESSAGE_PRINT_COMPLETE = 8;

    // Type of connectivity
    private enum Connectivity {
        CONNECT_NONE, CONNECT_WLAN
    }

    // Member object for the WiFi services
    private NetworkPrinterService mWifiService = null;
    /**
     * MESSAGE_TOAST and MESSAGE_PRINT_COMPLETE both disconnect. State changes are only logged.
     */
    private final PrinterHandler mPrinterHandler = new PrinterHandler() {

        @Override
        void handle(int pMode, int pCode) {
            Debug.d(TAG, "handleMessage() is called");
            Debug.d(TAG, "msg.what = " + pMode);
            switch (pMode) {
                case MESSAGE_STATE_CHANGE:
                    // Connection states: 2 connected, 1 connecting, 0 none
                    switch (pCode) {
                        // Codes follow the comment above. 2 is also the state write() requires
                        // before sending.
                        case 2:
                            try {
                                Debug.d(TAG, "WiFiService.STATE_CONNECTED");
                            } catch (NullPointerException e) {
                                Debug.e(TAG, "NullPointerException " + e.getMessage());
                            } catch (Exception e) {
                                Debug.e(TAG, "Exception " + e.getMessage());
                            }
                            break;
                        case 1:
                            Debug.d(TAG, "WiFiService.STATE_CONNECTING");
                            break;
                        case 0:
                            Debug.d(TAG, "WiFiService.STATE_NONE");
                            break;
                    }
                    break;
                case MESSAGE_TOAST:
                    NetworkPrinter.this.disconnect();
                    break;
                case MESSAGE_PRINT_COMPLETE:
                    Debug.d(TAG, "handleMessage() MESSAGE_PRINT_COMPLETE");
                    NetworkPrinter.this.disconnect();
                    break;
            }
        }
    };

    public String host = "";
    private Connectivity mConnectivity = Connectivity.CONNECT_NONE;

    NetworkPrinter() {
    }

    /**
     * Returns before the socket is open, because the connection happens on a background thread.
     * The finalize flag is reset so a flag left over from an earlier job cannot close the new
     * connection after its first write.
     */
    public void connect(final String pHost, final int pPort, int timeout, Runnable pConnectionFailed, PrintingTask pPAxPrinting, PrintingListener pPrintingFinished) {
        Debug.d(TAG, "connect() is called");
        Debug.d(TAG, "host = " + pHost);
        Debug.d(TAG, "port = " + pPort);
        host = pHost;
        mConnectivity = Connectivity.CONNECT_NONE;
        mPrinterHandler.setFinalize(false);
        if (mWifiService != null) {
            mWifiService.stop();
            mWifiService = null;
        }
        mWifiService = new NetworkPrinterService(pPrintingFinished, pPAxPrinting, pConnectionFailed, mPrinterHandler);
        mConnectivity = Connectivity.CONNECT_WLAN;
        // Attempt to connect to the device
        mWifiService.connect(host, pPort, timeout);
    }

    void disconnect() {
        Debug.d(TAG, "disconnect() is called");
        if (mWifiService != null) {
            mWifiService.stop();
            mWifiService = null;
        }
        mConnectivity = Connectivity.CONNECT_NONE;
    }

    /**
     * Null bytes are dropped and give true. When not connected, when the service state is not 2, or
     * when the write fails, the bytes are not sent and this gives false.
     */
    private boolean write(byte[] bytes) {
        if (bytes == null)
            return true;
        // Check that we're actually connected before trying anything
        switch (mConnectivity) {
            case CONNECT_WLAN:
                ConnectedThread connectedThread;
                // Synchronize a copy of the ConnectedThread
                synchronized (mWifiService) {
                    if (mWifiService.getState() != 2) {
                        return false;
                    }
                    connectedThread = mWifiService.getmConnectedThread();
                }
                // Perform the write unsynchronized
                return connectedThread.write(bytes);
            case CONNECT_NONE:
                Debug.e(TAG, "case CONNECT_NONE");
                break;
        }
        return false;
    }

    /**
     * Pass pFinalise true for the last chunk, and the connection closes once it is written. The
     * flag is set before writing because ConnectedThread reads it after each write. Null or empty
     * input returns true without touching the flag. False means the bytes were not sent.
     */
    boolean executeDirectIo(byte[] bytes, boolean pFinalise) {
        if (bytes == null || bytes.length == 0)
            return true;

        mPrinterHandler.setFinalize(pFinalise);
        try {
            return write(bytes);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
        return false;
    }

}
