package com.torterio.io;

import com.torterio.utility.ConcertModel;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.Channels;
import java.nio.channels.WritableByteChannel;
import java.nio.charset.StandardCharsets;

/**
 * Writes request frames to the terminal in the framing of its model: SOLRALIO frames are preceded
 * by a two-byte big-endian length that counts itself (as ECRInputStream.readLV reads them); the
 * other models get the frame as it is.
 */
public class ECROutputStreamNIO
{
    private final WritableByteChannel channel;
    private final ConcertModel model;

    public ECROutputStreamNIO(final OutputStream out, final ConcertModel model)
    {
        this.channel = Channels.newChannel(out);
        this.model = model;
    }

    public void writeProtocolUTF8(final String frame) throws IOException
    {
        final byte[] payload = frame.getBytes(StandardCharsets.UTF_8);
        final ByteBuffer buffer;
        if (model.equals(ConcertModel.SOLRALIO)) {
            final int length = payload.length + 2;
            buffer = ByteBuffer.allocate(length);
            buffer.put((byte) (length >> 8)).put((byte) length);
        } else {
            buffer = ByteBuffer.allocate(payload.length);
        }
        buffer.put(payload).flip();
        while (buffer.hasRemaining()) {
            channel.write(buffer);
        }
    }

    public void close() throws IOException
    {
        channel.close();
    }
}
