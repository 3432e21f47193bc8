/*
 * Produces a signature string for a request by hashing its ISO-8859-1 bytes with SHA-256 and
 * returning the Base64 text of the digest. If SHA-256 is unavailable, the error is logged and an
 * empty string is returned.
 */
package com.velrelin;

import android.util.Base64;
import android.util.Log;

import com.evvador.utility.Debug;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Nepsign {

    private static String bytesToHex(byte[] aInput) {
        StringBuilder builder = new StringBuilder();
        for (byte b : aInput) {
            builder.append(String.format("%02X", b));
        }
        return builder.toString();
    }

    public String sign(String request) {
        Debug.d("Nepsign", request);
        MessageDigest digest;
        String key = "";
        try {
            digest = MessageDigest.getInstance("SHA-256");
            digest.update(request.getBytes(StandardCharsets.ISO_8859_1));
            byte[] hash = digest.digest();
            // Base64.DEFAULT wraps lines, so the returned text ends with a line break.
            byte[] data = Base64.encode(hash, Base64.DEFAULT);
            key = new String(data, StandardCharsets.ISO_8859_1);
        } catch (NoSuchAlgorithmException e) {
            Log.e("AppName", "Failed to hash SIGN1 key: " + e);
        }
        return key;
    }
}
