package com.evvador.multipos

import android.content.Context
import android.util.Base64
import com.evvador.utility.Debug
import java.io.ByteArrayInputStream
import java.io.File
import java.security.KeyFactory
import java.security.KeyStore
import java.security.cert.Certificate
import java.security.cert.CertificateFactory
import java.security.spec.PKCS8EncodedKeySpec
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * The TLS context of the multipos server, from a certificate (such as a Let's Encrypt one) put in
 * the app's files as multipos/cert.pem (the chain) and multipos/privkey.pem (its PKCS#8 RSA key).
 * Without them the server stays plain WebSocket.
 */
object SSLServerLetsEncryptExample {

    private const val TAG = "SSLServerLetsEncrypt"

    fun getContext(ctx: Context): SSLContext? {
        val folder = File(ctx.filesDir, "multipos")
        val certFile = File(folder, "cert.pem")
        val keyFile = File(folder, "privkey.pem")
        if (!certFile.exists() || !keyFile.exists()) return null
        return try {
            val chain: Array<Certificate> = CertificateFactory.getInstance("X.509")
                .generateCertificates(ByteArrayInputStream(certFile.readBytes())).toTypedArray()
            val der = Base64.decode(keyFile.readText().replace(Regex("-----[^-]+-----|\\s"), ""), Base64.DEFAULT)
            val key = KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(der))
            val password = CharArray(0)
            val keyStore = KeyStore.getInstance(KeyStore.getDefaultType())
            keyStore.load(null, password)
            keyStore.setKeyEntry("multipos", key, password, chain)
            val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            keyManagers.init(keyStore, password)
            SSLContext.getInstance("TLS").apply { init(keyManagers.keyManagers, null, null) }
        } catch (e: Exception) {
            Debug.e(TAG, "Exception " + e.message)
            null
        }
    }
}
