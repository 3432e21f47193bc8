package com.nf_525.encryption;

import android.content.Context;
import android.util.Base64;

import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.Signature;

/**
 * Signs the text that RSASignatureGenerator builds with the private key that _MainTracingManager
 * loaded from the assets (SHA-256 with RSA, Base64 without line breaks).
 */
public class RSASignatureManager {

    private static final String TAG = "RSASignatureManager";
    public static final String ALGORITHM = "SHA256withRSA";

    /**
     * The context is not needed: the key comes from the application's tracing manager. Returns ""
     * when no key is loaded or signing fails.
     */
    public static String _getSignature(Context context, String text) {
        try {
            Signature signature = Signature.getInstance(ALGORITHM);
            signature.initSign(MyApplication.getInstance().getTracing().getPrivateKey());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | NullPointerException e) {
            Debug.e(TAG, "Exception " + e.getMessage());
            return "";
        }
    }
}
