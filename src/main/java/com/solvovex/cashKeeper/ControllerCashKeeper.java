/*
 * Every network step runs on a thread of its own and reports only through the Handler. The
 * constructor opens and closes one probe connection to tell the listener CONNECTED or
 * NOT_CONNECTED. Each sendTransaction then opens its own socket and keeps it in transaction while
 * it waits for the single answer line, clearing it afterwards. Keeping it there is what lets
 * cancelTranasaction write on the same connection from another thread.
 */
package com.solvovex.cashKeeper;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.solvovex.HandlerCoinAcceptor;
import com.solvovex.payment.TransactionParameters;
import com.solvovex.utility.error.ErrorCoinAcceptor;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Drives a cash machine reached over TCP at the address of the settings, one connection per
 * transaction, with lines of text: it sends "PAY cents" (negative for a payout), and "CANCEL" to
 * stop; the machine answers "PAID insertedCents changeCents", "CANCELLED" or "ERROR text" once
 * done. Reports to the Handler with the codes of HandlerCoinAcceptor.
 */
public class ControllerCashKeeper {

    private static final int CONNECT_TIMEOUT = 5000;

    private final Context ctx;
    private final String ip;
    private final int port;
    private final Handler callback;
    /**
     * Volatile because the transaction thread sets and clears it while cancelTranasaction reads it
     * from the caller's thread; it is null when no transaction is waiting.
     */
    private volatile Socket transaction;

    /**
     * @param listener gets the messages on the thread building this controller
     */
    public ControllerCashKeeper(Context ctx, String ip, int port, Handler.Callback listener) {
        this.ctx = ctx;
        this.ip = ip;
        this.port = port;
        this.callback = new Handler(listener);
        new Thread(() -> {
            // The probe socket is closed as soon as it connects; it only proves the address
            // answers within CONNECT_TIMEOUT.
            try (Socket socket = connect()) {
                callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CONNECTED, ""));
            } catch (IOException e) {
                sendError(ErrorCoinAcceptor.NOT_CONNECTED);
            }
        }, "ControllerCashKeeper").start();
    }

    private Socket connect() throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
        return socket;
    }

    private void sendError(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("TypeError", type);
        bundle.putString("TypeErrorMessage", new ErrorCoinAcceptor(ctx).getString(type));
        callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.ERROR, bundle));
    }

    public void sendTransaction(TransactionParameters parameters) {
        new Thread(() -> {
            try (Socket socket = connect()) {
                transaction = socket;
                // Amounts go in whole cents: 12.50 becomes "PAY 1250", and a payout of -5.00
                // becomes "PAY -500".
                write(socket, "PAY " + Math.round(parameters.getAmount() * 100));
                String answer = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII)).readLine();
                // A stream closed with no line counts as an error answer, so it ends in
                // EXCLUSIVE_ERROR rather than NOT_CONNECTED.
                String[] words = answer == null ? new String[]{"ERROR"} : answer.trim().split(" ");
                if (words[0].equals("PAID")) {
                    Bundle bundle = new Bundle();
                    // "PAID 2000 500" gives coinInserted 20.0 and overPm 5.0; a PAID line without
                    // both numbers throws, and the catch reports it as NOT_CONNECTED.
                    bundle.putFloat("coinInserted", Integer.parseInt(words[1]) / 100f);
                    bundle.putFloat("overPm", Integer.parseInt(words[2]) / 100f);
                    bundle.putString("msg", "");
                    callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.PAID, bundle));
                } else if (words[0].equals("CANCELLED")) {
                    callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CANCELLED, new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.CANCEL)));
                } else {
                    sendError(ErrorCoinAcceptor.EXCLUSIVE_ERROR);
                }
            } catch (IOException | RuntimeException e) {
                sendError(ErrorCoinAcceptor.NOT_CONNECTED);
            } finally {
                // Cleared in every outcome, so a later cancel finds no socket and sends nothing.
                transaction = null;
            }
        }, "ControllerCashKeeper transaction").start();
    }

    /**
     * Asks the machine to stop the transaction running; it answers it with CANCELLED.
     */
    public void cancelTranasaction() {
        // Read once into a local so the thread writes to the socket seen now, even if the field is
        // cleared meanwhile.
        Socket socket = transaction;
        if (socket != null) {
            new Thread(() -> {
                try {
                    write(socket, "CANCEL");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }).start();
        }
    }

    private static void write(Socket socket, String line) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write((line + "\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
    }
}
