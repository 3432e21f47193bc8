/*
 * Watchdog run on its own thread: each cycle clears isAlive and sleeps counter milliseconds, and
 * only a setAlive call during that sleep keeps the loop going. When a full period passes with no
 * setAlive, the loop ends and, unless setStopped was called, the owner's isDeconnected callback
 * fires.
 */
package com.solvovex.glory.tcpserver;

import android.util.Log;

public class CounterTimeServerSocket implements Runnable {
    private final String TAG = "CounterTimeServerSocket";

    private volatile boolean isAlive;
    private volatile boolean stopped;
    /**
     * The default of 25000 ms is always replaced by the constructor argument.
     */
    private int counter= 25000;


    private final InterfaceIsDeconnected tcpServer;

    CounterTimeServerSocket(int _counter, InterfaceIsDeconnected _tcpServer) {
        isAlive=true;
        stopped= false;
        counter = _counter;
        tcpServer= _tcpServer;
    }

    @Override
    public void run() {
        Log.e(TAG, "CounterTimeServerSocket in run method");

        while (isAlive) {

            try {

                // Cleared before sleeping so a signal from an earlier cycle cannot count for this
                // one.
                isAlive=false;
                Log.e(TAG, "isAlive  = " + isAlive);

                Thread.sleep(counter);

                ///Attente de 25 sec ou plus pour voir si une nouvelle trame arrive
                if (stopped) {
                    isAlive=false;
                    break;
                }

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        // After an interrupt from setStopped, the flag is already true, so no disconnect is
        // reported.
        if (!stopped) {
            Log.e(TAG, "CounterTimeServerSocket in run method after the while ");
            tcpServer.isDeconnected();
        }
    }



    public void setStopped()
    {
        stopped = true;
    }

    public void setAlive()
    {
        Log.e(TAG,"I send a signal that is alive");
        isAlive = true;
    }

    public  interface InterfaceIsDeconnected
    {
        void isDeconnected();
    }
}
