package com.evvador.printing;

import com.evvador.utility.Debug;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Wraps a connected socket's output stream. write() runs on the calling thread.
 */
class ConnectedThread extends Thread {
    private static final String TAG = "ConnectedThread";

    private final Socket mmSocket;
    private final OutputStream mmOutStream;
    private final NetworkPrinterService service;

    /*
     *
     * Socket socket
     *    The NetworkPrinterService socket that has been connected
     *
     * NetworkPrinterService service
     *
     */
    ConnectedThread(NetworkPrinterService service, Socket socket) {

        Debug.d(TAG, "ConnectedThread is called");
        this.service = service;
        this.mmSocket = socket;
        OutputStream tempOut = null;

        // Get the socket output stream
        try {
            tempOut = socket.getOutputStream();
        } catch (IOException e) {
            Debug.e("WiFiService", "temp sockets not created", e);
        }

        // Stays null if getOutputStream failed. A later write then throws NullPointerException,
        // which the generic catch logs, and the write returns false.
        mmOutStream = tempOut;
    }

    /**
     * Write to the connected OutStream.
     *
     * @param buffer The bytes to write
     * @return false when the write fails
     */
    boolean write(byte[] buffer) {
        try {
            mmOutStream.write(buffer);
            // After a successful write, a finalized job reports MESSAGE_PRINT_COMPLETE, which
            // makes NetworkPrinter disconnect. Otherwise it reports MESSAGE_WRITE. A failed write
            // sends no message: it returns false, and the printer reports the failure and
            // disconnects.
            if (service.mHandler.isFinalize())
                service.mHandler.handle(NetworkPrinter.MESSAGE_PRINT_COMPLETE, -1);
            else
                service.mHandler.handle(NetworkPrinter.MESSAGE_WRITE, -1);
            return true;
        } catch (IOException e) {
            Debug.e(TAG, "IOException during write", e);
        } catch (Exception e) {
            Debug.e(TAG, "Exception during write", e);
        }
        return false;
    }

    void cancel() {
        try {
            // Flushes first so buffered bytes are sent before the socket shuts down.
            mmOutStream.flush();
            mmSocket.shutdownInput();
            mmSocket.shutdownOutput();
        } catch (IOException e) {
            Debug.e(TAG, "close() of connect socket failed", e);
        } finally {
            try {
                mmSocket.close();
            } catch (IOException e) {
                Debug.e(TAG, "close() of connect socket failed", e);
            }
        }
    }

}
