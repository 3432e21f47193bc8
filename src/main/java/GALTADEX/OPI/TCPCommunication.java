package GALTADEX.OPI;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The two OPI channels to the terminal. Channel 0: the workstation connects to the terminal's
 * port 0, sends its request and reads the final response there. Channel 1: the workstation listens
 * on port 1; the terminal connects to it with its device requests, each answered on the connection
 * it came on. Every message is framed by a 4-byte big-endian length.
 * <p>
 * WaitDataFromChannels waits one second for a message from either channel; the flows count these
 * waits as their timeouts.
 */
public class TCPCommunication {

    public enum TCPCommunicationStatus {
        Idle, ChannelsReady, Channel0RequestSent, Channel0ResponseReceived, Channel1RequestReceived,
        Channel1ResponseSent, Error
    }

    private static final int WAIT_MILLIS = 1000;
    private static final int CONNECT_MILLIS = 5000;

    /** A message received, with the connection it came on (null for channel 0). */
    private static final class Received {
        final byte[] data;
        final Socket channel1;

        Received(byte[] data, Socket channel1) {
            this.data = data;
            this.channel1 = channel1;
        }
    }

    private final String mIPAddress;
    private final int mPort0;
    private final int mPort1;
    private final EventPad mEP;
    private final BlockingQueue<Received> mReceived = new LinkedBlockingQueue<>();
    private volatile TCPCommunicationStatus mStatus = TCPCommunicationStatus.Idle;
    private final List<Closeable> mOpen = new CopyOnWriteArrayList<>();
    private Socket mChannel0;
    private Socket mChannel1;

    public TCPCommunication(String aIPAddress, int aPort0, int aPort1, EventPad aEP) {
        mIPAddress = aIPAddress;
        mPort0 = aPort0;
        mPort1 = aPort1;
        mEP = aEP;
    }

    public TCPCommunicationStatus getCommunicationStatus() {
        return mStatus;
    }

    /** Opens channel 1's listener, then connects channel 0; throws if either fails. */
    public void InitializeChannels() throws IOException {
        final ServerSocket listener = new ServerSocket();
        mOpen.add(listener);
        try {
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(mPort1));
            mChannel0 = new Socket();
            mOpen.add(mChannel0);
            mChannel0.connect(new InetSocketAddress(mIPAddress, mPort0), CONNECT_MILLIS);
        } catch (IOException e) {
            mStatus = TCPCommunicationStatus.Error;
            CloseChannels();
            throw e;
        }
        read(mChannel0, null);
        start(() -> {
            try {
                while (true) {
                    Socket socket = listener.accept();
                    mOpen.add(socket);
                    read(socket, socket);
                }
            } catch (IOException closed) {
                // the listener was closed with the channels
            }
        });
        mStatus = TCPCommunicationStatus.ChannelsReady;
        mEP.WriteEvent(EventPad.EventType.Info, "Channels ready " + mIPAddress + ":" + mPort0 + " / listening on " + mPort1, true, 0);
    }

    /** Reads the messages of one connection into the queue until it closes. */
    private void read(final Socket aSocket, final Socket aChannel1) {
        start(() -> {
            try {
                DataInputStream in = new DataInputStream(aSocket.getInputStream());
                while (true) {
                    byte[] data = new byte[in.readInt()];
                    in.readFully(data);
                    mReceived.add(new Received(data, aChannel1));
                }
            } catch (IOException closed) {
                // the peer or the workstation closed the connection
            }
            if (aChannel1 != null) {
                mOpen.remove(aChannel1);
                try {
                    aChannel1.close();
                } catch (IOException ignored) {
                    // already closed
                }
            }
        });
    }

    private static void start(Runnable aRunnable) {
        Thread thread = new Thread(aRunnable, "OPI channel");
        thread.setDaemon(true);
        thread.start();
    }

    public boolean SendDataToChannel0(byte[] aData) {
        return send(mChannel0, aData, TCPCommunicationStatus.Channel0RequestSent, "0");
    }

    /** Answers the device request received last. */
    public boolean SendDataToChannel1(byte[] aData) {
        return send(mChannel1, aData, TCPCommunicationStatus.Channel1ResponseSent, "1");
    }

    private boolean send(Socket aSocket, byte[] aData, TCPCommunicationStatus aSent, String aChannel) {
        try {
            if (aSocket == null)
                throw new IOException("channel " + aChannel + " is not open");
            DataOutputStream out = new DataOutputStream(aSocket.getOutputStream());
            out.writeInt(aData.length);
            out.write(aData);
            out.flush();
            mStatus = aSent;
            mEP.WriteEvent(EventPad.EventType.Info, "Sent on channel " + aChannel + ": " + new ByteArray(aData).getText(), true, 0);
            return true;
        } catch (IOException e) {
            mStatus = TCPCommunicationStatus.Error;
            mEP.WriteEvent(EventPad.EventType.Error, "Send on channel " + aChannel + " failed: " + e, true, 2);
            return false;
        }
    }

    /**
     * The next message from either channel, or an empty array when none came within the wait. The
     * status tells which channel it came on.
     */
    public byte[] WaitDataFromChannels() throws InterruptedException {
        Received received = mReceived.poll(WAIT_MILLIS, TimeUnit.MILLISECONDS);
        if (received == null)
            return new byte[0];
        if (received.channel1 == null) {
            mStatus = TCPCommunicationStatus.Channel0ResponseReceived;
        } else {
            mChannel1 = received.channel1;
            mStatus = TCPCommunicationStatus.Channel1RequestReceived;
        }
        mEP.WriteEvent(EventPad.EventType.Info, "Received: " + new ByteArray(received.data).getText(), true, 0);
        return received.data;
    }

    public void CloseChannels() throws IOException {
        IOException failure = null;
        for (Closeable closeable : mOpen) {
            try {
                closeable.close();
            } catch (IOException e) {
                failure = e;
            }
        }
        mOpen.clear();
        if (mStatus != TCPCommunicationStatus.Error)
            mStatus = TCPCommunicationStatus.Idle;
        if (failure != null)
            throw failure;
    }
}
