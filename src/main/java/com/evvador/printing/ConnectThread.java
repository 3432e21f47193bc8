/*
 * Opens a TCP connection to a printer's host and port on its own thread, keeping the name lookup
 * and the blocking connect off the caller. On success it clears the service's mConnectThread and
 * passes the socket to connected, both under the service's lock. Each failure reports a reason to
 * connectionFailed and ends the thread. cancel closes the socket from another thread, which aborts
 * a connect still in progress.
 */
package com.evvador.printing;

import com.evvador.utility.Debug;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.UnknownHostException;

class ConnectThread extends Thread {

    public static final String TAG = "ConnectThread";
    private final String mmHost;
    private final int mmPort;
    private final int mmTimeout;
    /**
     * Created unconnected in the constructor, so cancel can close it even before run starts.
     */
    private final Socket mmSocket;
    private final NetworkPrinterService service;

    /*
     *  int timeout
     *          the timeout value to be used in milliseconds. A timeout of zero is interpreted as an infinite timeout.
     *
     *   NetworkPrinterService service
     */
    ConnectThread(NetworkPrinterService service, String host, int port, int timeout) {
        this.service = service;
        mmHost = host;
        mmPort = port;
        mmTimeout = timeout;
        // Create a Unconnected socket
        mmSocket = new Socket();
    }

    @Override
    public void run() {
        setName("ConnectThread" + mmHost);
        try {
            // The host name lookup runs here, on this thread.
            SocketAddress socketAddress = new InetSocketAddress(InetAddress.getByName(mmHost), mmPort);
            mmSocket.connect(socketAddress, mmTimeout);
        } catch (UnknownHostException e) {
            service.connectionFailed("The address lookup fails");
            return;
        } catch (IOException e) {
            try {
                // Closes the socket so a failed attempt keeps no descriptor open.
                mmSocket.close();
            } catch (IOException e2) {
                Debug.e(TAG, "unable to close() " + mmSocket.getInetAddress() + " socket during connection failure");
            }
            service.connectionFailed("The socket is already connected or an error occurs while connecting");
            return;
        } catch (IllegalArgumentException e) {
            service.connectionFailed("The given SocketAddress is invalid or not supported or the timeout value is negative");
            return;
        }

        // Holding the service's lock means no block synchronized on the service sees the reset
        // without the hand-off.
        synchronized (service) {
            // Reset the ConnectThread because we're done
            service.mConnectThread = null;

            // Start the connected thread
            service.connected(mmSocket);
        }
    }

    void cancel() {
        try {
            // Shutdown is tried only on a connected socket; one still connecting is just closed,
            // which makes connect throw and sends run down its IOException branch.
            if (mmSocket != null && !mmSocket.isClosed()) {
                if (mmSocket.isConnected()) {
                    mmSocket.shutdownOutput();
                    mmSocket.shutdownInput();
                }
                mmSocket.close();
            }
        } catch (IOException e) {
            Debug.e(TAG, "close() of connect " + mmSocket.getInetAddress() + " socket failed");
        }
    }

}
