package com.solvovex.glory;

import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Helpers of the cash machine module.
 */
public class Tools {

    private static final String TAG = "CoinAcceptor";

    private static volatile boolean writeToLog = false;

    /**
     * Turns the cash machine's log on or off (the app's activateLogs setting).
     */
    public static void setWriteToLog(boolean write) {
        writeToLog = write;
    }

    public static void writeLogCoinAcceptor(String text) {
        if (writeToLog) {
            Log.i(TAG, text);
        }
    }

    /**
     * The IPv4 address of this device on its network, where the machine sends its events; the
     * loopback address when the device has no other.
     */
    public static String getIpAddreessLocal() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Log.e(TAG, "no network interface: " + e.getMessage());
        }
        return "127.0.0.1";
    }
}
