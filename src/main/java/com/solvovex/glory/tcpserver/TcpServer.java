/*
 * Runs a TCP listener on the local IP at port 9999 and turns a connected client's byte stream into
 * events for a ServiceCallback. The constructor builds a 25-second watchdog and a SpeakServer,
 * then starts the SpeakServer thread. SpeakServer accepts a client, starts the watchdog, splits
 * incoming bytes into frames at each 0x00 byte and passes every frame to CheckRecvComand.
 * CheckRecvComand parses the frame as XML and hands it to an event class. A watchdog timeout
 * reaches serviceCallback.isDeconnected through this class. stop() shuts down the watchdog first
 * and then closes the sockets.
 */
package com.solvovex.glory.tcpserver;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import com.evvador.utility.Debug;
import com.solvovex.glory.Tools;
import com.solvovex.glory.event.EventStatusResponse;
import com.solvovex.glory.event.GloryCashierEvent;
import com.solvovex.glory.event.IncompleteTransaction;
import com.solvovex.glory.event.InventoryResponse;
import com.solvovex.glory.event.StatusChangeEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.IllegalBlockingModeException;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TcpServer implements CounterTimeServerSocket.InterfaceIsDeconnected {
    private final String TAG = "GloryTcpServer";

    private Context ctx;

    private ServiceCallback serviceCallback;

    private final int port = 9999;
    private SpeakServer speakServer;

    private Thread thread;

    private CounterTimeServerSocket counterTimeServerSocket;

    public TcpServer(Context _ctx, ServiceCallback _serviceCallback) {
        super();
        try {
            ctx = _ctx;
            serviceCallback = _serviceCallback;

            // Must be created before SpeakServer, whose constructor wraps this object in its
            // thread.
            counterTimeServerSocket = new CounterTimeServerSocket(25000,this);

            speakServer = new SpeakServer(InetAddress.getByName(Tools.getIpAddreessLocal()));
            thread = new Thread(speakServer);

            thread.start();

        } catch (UnknownHostException e) {
            Debug.traceLog(_ctx, TAG, "UnknownHostException = " + e.getMessage());
            // Left null so stop() does nothing when the local address cannot be resolved.
            speakServer = null;
        }
    }

    public void stop() {
        Debug.d(TAG, "stop() is called");
        if(speakServer!=null) {
            speakServer.stopServer();
        }
    }

    /**
     * Called from the watchdog thread, not the socket thread, when no data arrived for a full
     * period.
     */
    @Override
    public void isDeconnected() {
        serviceCallback.isDeconnected();
    }

    public int getPort(){
        return port;
    }

    public class SpeakServer implements Runnable {

        /**
         * Cleared by stopServer and tested only after a read that returned data.
         */
        private boolean bRun = true;
        private ServerSocket serverSocket;
        /**
         * Volatile so stopServer, running on another thread, sees the socket accepted in run.
         */
        private volatile Socket clientSocket;
        private Thread threadCounterTimeServerSocket;


        public SpeakServer(InetAddress inetAddress) {
            Debug.d(TAG, "SpeakServer");
            threadCounterTimeServerSocket = new Thread(counterTimeServerSocket);
            try {
                // A backlog of 0 lets ServerSocket use its default queue length.
                serverSocket = new ServerSocket(port, 0, inetAddress);

            } catch (IOException e) {
                Debug.traceLog(ctx, TAG, "IOException " + e.getMessage());
            }
        }

        public void run() {
            InputStream inputStream;
            try {
                Debug.d(TAG, "serverSocket.accept()");
                // Blocks until one client connects, and each run serves only this one connection.
                Socket socket = serverSocket.accept();
                clientSocket = socket;
                Debug.d(TAG, "serverSocket.accept() OK");

                // The watchdog starts only once a client is connected, so its periods measure gaps
                // between reads.
                threadCounterTimeServerSocket.start();
                Debug.d(TAG,"counterTimeServerSocket is running");

                inputStream = socket.getInputStream();
                // frame data carried over between reads until a 0x00 terminator arrives
                String sRecv = "";
                do {
                    byte[] recvdata = new byte[socket.getReceiveBufferSize()];
                    int size = 0;
                    try {
                        // Blocks until data arrives, and closing the socket in stopServer makes it
                        // throw, which ends the loop.
                        size = inputStream.read(recvdata, 0, socket.getReceiveBufferSize());
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }

                    // A return of -1 means the client closed the stream.
                    if (size <= 0) {
                        Log.e(TAG, "size is 0");
                        break;
                    }
                    ///protection pour le counterSendAlive
                    counterTimeServerSocket.setAlive();

                    String sTramseDecouper;
                    int currentBise= 0;
                    // Example: the 7 bytes "<A/>", 0, "<B". At i=4 the frame "<A/>" is parsed and
                    // currentBise becomes 5. At i=6, the last index, "<B" is kept in sRecv and
                    // joined with the next read. When the last byte is 0, nothing is carried over.
                    for (int i = 0; i < size; i++) {
                        // protection pour si nous ne recevons pas pas de 0H a la fin
                        if (recvdata[i] == 0) {
                            sTramseDecouper = new String(recvdata, currentBise, i - currentBise, Charset.forName("US-ASCII"));
                            sRecv += sTramseDecouper;

                            // sRecv is reset after each frame so the next frame starts empty.
                            CheckRecvComand(sRecv, 0L);
                            sRecv = "";

                            currentBise=i+1;
                        } else if (i ==  size -1) {
                            sTramseDecouper = new String(recvdata, currentBise, i - currentBise + 1,Charset.forName("US-ASCII"));
                            sRecv += sTramseDecouper;
                        }
                    }
                } while(bRun);



                // Reached only after a break or once bRun is false.
                inputStream.close();
                socket.close();


            } catch (SocketTimeoutException e) {
                Debug.traceLog(ctx, TAG, "GloryTcpServer is dead SocketTimeoutException = " + e.getMessage());
            } catch (SecurityException e) {
                Debug.traceLog(ctx, TAG, "GloryTcpServer is dead SecurityException = " + e.getMessage());
            } catch (IllegalBlockingModeException e) {
                Debug.traceLog(ctx, TAG, "GloryTcpServer is dead IllegalBlockingModeException = " + e.getMessage());
            } catch (IOException e) {
                Debug.traceLog(ctx, TAG, "GloryTcpServer is dead IOException = " + e.getMessage());
            } catch (Exception e) {
                Debug.traceLog(ctx, TAG, "GloryTcpServer is dead Exception = " + e.getMessage());
            }
        }

        public void stopServer() {
            // The watchdog is marked stopped before its interrupt so it exits without reporting a
            // disconnect. Closing both sockets afterwards unblocks a pending accept or read in
            // run.
            bRun = false;
            if (serverSocket != null) {
                Debug.traceLog(ctx, TAG, "Socket Closed");
                try {
                    counterTimeServerSocket.setStopped();

                    threadCounterTimeServerSocket.interrupt();
                    threadCounterTimeServerSocket= null;

                    serverSocket.close();
                    if (clientSocket != null) {
                        clientSocket.close();
                    }
                } catch (IOException e) {
                    Debug.traceLog(ctx, TAG, "IOException " + e.getMessage());
                }

            }
        }

        /**
         * Walks the parser events only until the first recognised start tag. The matching event
         * class receives the parser positioned on that tag, together with serviceCallback, and the
         * walk then stops. Unknown tags are skipped, and malformed XML is only logged.
         */
        private void CheckRecvComand(String recv, long byte_count) {
            try {
                XmlPullParser xPP = Xml.newPullParser();
                // With namespaces off, getName returns the raw tag name, which is what the string
                // comparisons below expect.
                xPP.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
                xPP.setInput(new StringReader(recv));

                int eventType = xPP.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG) {
                        if (xPP.getName().equals("StatusChangeEvent")) {
                            // The parser moves to the first child start tag before
                            // StatusChangeEvent receives it, unlike the other cases.
                            xPP.nextTag();
                            StatusChangeEvent tl = new StatusChangeEvent(xPP, serviceCallback);
                            break;
                        } else if (xPP.getName().equals("GlyCashierEvent")) {
                            GloryCashierEvent gloryCashierEvent = new GloryCashierEvent(xPP, serviceCallback);
                            break;
                        } else if (xPP.getName().equals("InventoryResponse")) {
                            InventoryResponse getInventoryResponse = new InventoryResponse(xPP, serviceCallback);
                            // InventoryResponse needs this extra getEvent call after construction.
                            getInventoryResponse.getEvent();
                            break;
                        } else if (xPP.getName().equals("IncompleteTransaction")) {
                            IncompleteTransaction incompleteTransaction = new IncompleteTransaction(xPP, serviceCallback);
                            break;
                        } else if (xPP.getName().equals("StatusResponse")) {
                            EventStatusResponse event = new EventStatusResponse(xPP, serviceCallback);
                            break;
                        }
                    } else if (eventType == XmlPullParser.END_TAG) {
                        if (xPP.getName().equals("InventoryResponse")) {
                        }
                    }
                    eventType = xPP.next();
                }

            } catch (XmlPullParserException e) {
                Debug.traceLog(ctx, TAG, "XmlPullParserException = " + e.getMessage());
            } catch (IOException e) {
                Debug.traceLog(ctx, TAG, "IOException = " + e.getMessage());
            }
        }
    }
}
