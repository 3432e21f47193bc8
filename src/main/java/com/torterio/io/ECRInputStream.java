/*
 * Reads a terminal's reply from a socket stream in one of three framings, chosen by the
 * ConcertModel given at construction. SOLRALIO goes through readLV, which reads a two-byte
 * big-endian length and then the payload via readFully. INGENICO goes through readLVS, which reads
 * to end of stream. VIVAWALLET is parsed inline from a two-character hex length, and any other
 * model returns an empty string without reading.
 */
package com.torterio.io;

import android.util.Log;

import com.torterio.utility.ConcertModel;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Scanner;

/**
 * ECR Input stream
 */
public class ECRInputStream extends InputStream
{

    private static final int LV_HEADER_SIZE = 2;


    InputStream in;
    /**
     * Shared by every readLV call and zeroed before each read.
     */
    byte[] lengthHeader = new byte[LV_HEADER_SIZE];
    private ConcertModel model;

    public ECRInputStream(InputStream in, ConcertModel model)
    {
        this.in = new BufferedInputStream(in);
        this.model = model;
    }

    @Override
    public int read() throws IOException
    {
        return in.read();
    }

    public String readLVS()throws IOException
    {
        // The \\A delimiter makes the rest of the input one token, so this blocks until the peer
        // closes its side; an already ended stream gives an empty string.
        Scanner s = new Scanner(in).useDelimiter("\\A");
        return s.hasNext() ? s.next() : "";
    }

    /**
     * Reads the terminal's response in the format of the configured model.
     * @return the result String.
     * @throws IOException
     */
    public String readResult() throws IOException
    {
        if (model.equals(ConcertModel.SOLRALIO)) {
            Log.i("LOG_TAG", "SOLRALIO");
            return readLV();
        }
        else if (model.equals(ConcertModel.INGENICO)) {
            Log.i("LOG_TAG", "INGENICO");
            return readLVS();
        }
        else if (model.equals(ConcertModel.VIVAWALLET)){
            Log.i("LOG_TAG", "VIVAWALLET");

            StringBuilder strlen = new StringBuilder();
            StringBuilder response = new StringBuilder();

            int max = 2; // the first two characters are the hex length of the whole message; the loop bound is then set to it.

            for (int i = 0; i < max; i++) {
                int iLetter = in.read();
                if (iLetter == -1)
                    break;
                // Each byte becomes one char with no decoding, unlike the UTF-8 decoding in
                // readLV.
                char cLetter = (char) iLetter;
                if (i == 0){
                    strlen.append(cLetter);
                }
                else if (i == 1){
                    strlen.append(cLetter);
                    // Example: prefix "0A" gives 10, so the loop runs to i = 9 and collects 8
                    // payload characters, since the count includes the two prefix characters. A
                    // value of 0 leaves max at 2 and returns an empty string, and non-hex
                    // characters make parseInt throw.
                    int lengthResponse = Integer.parseInt(strlen.toString(), 16);
                    Log.d("LOG_TAG", "lengthResponse : " + lengthResponse);
                    if (lengthResponse != 0) {
                        max = lengthResponse;
                    }
                }
                else {
                    response.append(cLetter);
                }

                Log.d("LOG_TAG", "Character : " + cLetter);
            }

            Log.d("LOG_TAG", "response : " + response.toString());
            return response.toString();
        }

        return "";
    }

    public String readLV()throws IOException
    {
    // Read LV Header
        for(int i=0; i<LV_HEADER_SIZE; i++){
            lengthHeader[i] = 0x00;
        }
        readFully(lengthHeader, 0, LV_HEADER_SIZE);
        // Example: header bytes 0x00 0x0C give 12, minus the two header bytes, so 10 payload bytes
        // are read; a header value below 2 makes l negative and the array allocation throws.
        int l = (((lengthHeader[1] & 0xff) | ((lengthHeader[0] & 0xff)<<8)) - LV_HEADER_SIZE);
        Log.i("ECRInputStream", "Nb byte to read : "+l);

        final byte[] buffer = new byte[l];

    // Read payload
        readFully(buffer, 0, l);

        return new String(buffer, Charset.forName("UTF-8"));
    }

    private final void readFully(byte b[], int off, int len) throws IOException{
        if (len < 0){
            throw new IndexOutOfBoundsException();
        }
        int n = 0;
        // One read may return fewer bytes than asked, so this loops until len bytes arrive; if the
        // stream ends first, EOFException is raised.
        while (n < len) {
            int count = in.read(b, off + n, len - n);
            if (count < 0){
                throw new EOFException();
            }
            n += count;
        }
    }

    @Override
    public void close() throws IOException
    {
        super.close();
        in.close();
    }
}
