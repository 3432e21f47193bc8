package com.evvador.printing;

import com.evvador.printing.tasks.PrintingTask;
import com.evvador.utility.Debug;

import java.net.Socket;

/**
 * Runs one connect-then-transmit cycle for a network printer. Every state change is passed to
 * mHandler as action 1 with the new state, and only one connect thread and one connected thread
 * exist at a time.
 */
public final class NetworkPrinterService {

    private static final String TAG = "NetworkPrinterService";
    /**
     * Constant that indicates the current connection state.
     */
    public static final int
            STATE_NONE = 0, // we're doing nothing
            STATE_CONNECTING = 1, // now initiating an outgoing connection
            STATE_CONNECTED = 2;  // now connected to a remote device
    /**
     * The thread for connecting with a device.
     */
    public ConnectThread mConnectThread;
    /**
     * The thread managing an established connection.
     */
    private ConnectedThread mConnectedThread;
    private int mState;
    public final PrinterHandler mHandler;
    private final Runnable callable;
    private final PrintingTask printingTask;
    private final PrintingListener printingListener;

    /**
     * State starts at STATE_NONE. printingListener and printingTask may be null because every use
     * is guarded. printerHandler is used unguarded, so it must be non-null.
     */
    NetworkPrinterService(
            final PrintingListener printingListener,
            final PrintingTask printingTask,
            final Runnable callable,
            final PrinterHandler printerHandler
    ) {
        mState = STATE_NONE;
        mHandler = printerHandler;
        this.printingTask = printingTask;
        this.callable = callable;
        this.printingListener = printingListener;
    }

    /**
     * Cancels any running thread and resets the state.
     */
    @SuppressWarnings("all")
    public synchronized void initialize() {

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        // Cancel any thread currently running a connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Connects to a remote device
     *
     */
    public synchronized void connect(String address, int port, int timeout) {

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        // Cancel any thread currently running a connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        mConnectThread = new ConnectThread(this, address, port, timeout);
        mConnectThread.start();

        if (printingListener != null)
            printingListener.onConnecting();

        setState(STATE_CONNECTING);
    }

    /**
     * Set the current state of the connection
     *
     */
    private synchronized void setState(int state) {

        mState = state;
        mHandler.handle(1, state);

    }

    /**
     * Get the current state of the connection
     *
     * @return current connection state
     */
    synchronized int getState() {
        return mState;
    }

    /**
     * Start the ConnectedThread to begin managing the connection
     *
     */
    synchronized void connected(Socket socket) {
        Debug.d(TAG, "connected() is called");

        // Cancel the thread that completed the connection
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }

        // Cancel any thread currently running a connection
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }

        mHandler.handle(4, -1);

        // Start the thread to manage the connection and perform transmissions
        mConnectedThread = new ConnectedThread(this, socket);
        mConnectedThread.start();

        setState(STATE_CONNECTED);


        // The callable runs on the caller's thread while the monitor is held, so connect, stop and
        // initialize from other threads block until it returns. Its exceptions, including a null
        // callable, are only logged, so onConnected still fires.
        try {
            Debug.d(TAG, "WiFiService.STATE_CONNECTED");
            callable.run();
        } catch (NullPointerException nullPointerException) {
            Debug.e(TAG, "NullPointerException " + nullPointerException.getMessage());
        } catch (Exception exception) {
            Debug.e(TAG, "Exception " + exception.getMessage());
        }

        if (printingListener != null)
            printingListener.onConnected();
    }

    /**
     * Stop all threads
     */
    synchronized void stop() {
        Debug.d(TAG, "stop() is called");
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
        setState(STATE_NONE);
        if (printingTask != null)
            printingTask.getCallbackPrintingTask().onDisconnected();
    }

    /**
     * Indicate that the connection attempt failed and notify the listener.
     */
    void connectionFailed(String details) {
        mHandler.handle(5, -1);
        // Reset the service
        initialize();

        if (printingListener != null)
            printingListener.onConnectFailed(printingTask, details);

        if (printingTask != null)
            printingTask.getCallbackPrintingTask().onDisconnected();
    }

    /**
     * Returns the connected thread.
     *
     */
    ConnectedThread getmConnectedThread() {
        return mConnectedThread;
    }

}
