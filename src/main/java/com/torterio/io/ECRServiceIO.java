/*
 * Performs one request and reply exchange with a terminal over TCP. The constructor frames the
 * request, adding a hex length prefix for VIVAWALLET. run then connects with the timeout, writes
 * through ECROutputStreamNIO, reads with ECRInputStream.readResult and closes everything, after
 * which getResultFrame returns the reply. A failed connect surfaces as ConnectionException, and an
 * I/O failure during the exchange surfaces as TransactionException.
 */
package com.torterio.io;

import android.util.Log;

import com.torterio.utility.ConcertModel;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * ECR Service
 */

public class ECRServiceIO
{
    public static final String LOG_TAG = "ECRServiceIO";
    private final String ipAddress;
    private final int timeout;
    private final String port;
    private String request = null;
    private String resultFrame = null;
    private Socket sock;
    private ECRInputStream inputStream;
    private ECROutputStreamNIO outputStream;
    private final ConcertModel model;

    public ECRServiceIO(final String ip,
                        final String port,
                        final String messageRequest,
                        final int timeout,
                        final ConcertModel pModel) {
        this.request = messageRequest;

        if(pModel.equals(ConcertModel.VIVAWALLET)){
            int lengthRequest = request.length();
            Log.d(LOG_TAG, "request " + request);
            Log.d(LOG_TAG, "request length " + lengthRequest);

            // Prefix the hex length, which counts the prefix itself
            if(lengthRequest <= 0xFD) {
                lengthRequest = lengthRequest + 2;
                // Example: a 20-character request totals 22 and gets "16" in front. At 0xFD (253)
                // the total 255 is "FF", while a 254-character request totals 257 and gets the
                // three characters "101".
                request = Integer.toString(lengthRequest, 16).toUpperCase() + request;
            }
            else {
                lengthRequest = lengthRequest + 3;
                request = Integer.toString(lengthRequest, 16).toUpperCase() + request;
            }
        }


        this.ipAddress = ip;
        this.port = port;
        this.timeout = timeout;
        this.model = pModel;

    }

    public void run()throws Exception
    {
        if (port == null || ipAddress == null) {
            throw new NullPointerException("IP/Port are null");
        }

        if (this.request == null) {
            throw new NullPointerException("Request is null");
        }

        Log.i(LOG_TAG, "Connecting to : " + ipAddress + " : " + port + " timeout : " + timeout);
        Log.d(LOG_TAG, "Send : " + this.request);

        try {
            this.sock = new Socket();
            // The timeout bounds only the connect; no read timeout is set here, so readResult
            // waits for as long as the terminal takes.
            this.sock.connect(new InetSocketAddress(ipAddress, Integer.parseInt(port)), this.timeout);

            try {
                Log.i(LOG_TAG, "Sending : " + request);

                this.outputStream = new ECROutputStreamNIO(this.sock.getOutputStream(), this.model);
                this.inputStream = new ECRInputStream(this.sock.getInputStream(), this.model);

                this.outputStream.writeProtocolUTF8(this.request);

                Log.i(LOG_TAG, "Waiting for POS " + this.request);

                resultFrame = this.inputStream.readResult();
                Log.i(LOG_TAG, "POS successfully answer : " + resultFrame);
                // Closing after the reply means each run opens and releases its own socket.
                this.close();

            } catch (IOException e) {
                Log.e(LOG_TAG, e.getMessage(), e);
                this.close();
                // Failures after the socket is connected become TransactionException, keeping them
                // apart from the ConnectionException raised below for connect failures.
                throw new TransactionException(e.getMessage());
            } catch (Throwable throwable){
                Log.e(LOG_TAG, "Throwable " + throwable.getMessage());
                this.close();
                // The streams and socket are closed before rethrowing, so an unexpected error does
                // not leave them open.
                throw throwable;
            }

        } catch (IOException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
            throw new ConnectionException(e.getMessage());
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }

    public String getRequest()
    {
        return request;
    }

    public String getResultFrame()
    {
        return resultFrame;
    }

    /**
     * Failures while closing are logged, not thrown, and the fields are then nulled, so a second
     * close only logs that the socket is already closed.
     */
    public void close()
    {
        Log.e(LOG_TAG, "Close socket");
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }

            if (this.outputStream != null) {
                this.outputStream.close();
            }

            if (this.sock != null) {
                Log.i(LOG_TAG, "Closing socket");
                this.sock.close();
            } else {
                Log.i(LOG_TAG, "Socket already closed");
            }

        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }

        this.inputStream = null;
        this.outputStream = null;
        this.sock = null;
    }

    public String getDescription()
    {
        return ipAddress + ":" + port;
    }

}
