/*
 * Converts strings to zlib-compressed bytes and back, using UTF-8 on both sides. compress deflates
 * the encoded string in one pass through a DeflaterOutputStream. decompressToString inflates
 * through the private decompress and then decodes the result. Failures are logged rather than
 * thrown. compress then returns an empty array, and decompress returns whatever was inflated
 * before the error.
 */
package com.evvador.multipos

import com.evvador.utility.Debug

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.StandardCharsets
import java.util.zip.DataFormatException
import java.util.zip.Deflater
import java.util.zip.DeflaterOutputStream
import java.util.zip.Inflater

object DataCompression {

    const val TAG = "DataCompression"

    fun compress(inputString: String): ByteArray {

        val inputBytes : ByteArray

        try {

            inputBytes = inputString.toByteArray(StandardCharsets.UTF_8)

            val outputStream = ByteArrayOutputStream()
            val deflater = Deflater()
            val deflaterOutputStream = DeflaterOutputStream(outputStream, deflater)

            deflaterOutputStream.write(inputBytes)
            // Closing finishes the deflater and writes the remaining compressed data into
            // outputStream, so its bytes are complete only after this call.
            deflaterOutputStream.close()

            // A stream given its own Deflater does not end it on close, so it is ended here to
            // release its native resources.
            deflater.end()

            val outputBytes = outputStream.toByteArray()

            Debug.d(TAG, "compress input " + inputBytes.size)
            Debug.d(TAG, "compress output " + outputBytes.size)

            return outputBytes

        } catch (e: UnsupportedEncodingException) {
            Debug.e(TAG, "UnsupportedEncodingException " + e.message)
            // An empty array is how callers see a failed compression.
            return ByteArray(0)
        } catch (e: IOException) {
            Debug.e(TAG, "IOException " + e.message)
            return ByteArray(0)
        }

    }

    private fun decompress(compressedBytes: ByteArray): ByteArray {

        val decompressor = Inflater()
        decompressor.setInput(compressedBytes)

        val outputStream = ByteArrayOutputStream()
        // Output is inflated in 4096-byte chunks until the stream's end marker is reached.
        val buffer = ByteArray(4096)
        try {
            while (!decompressor.finished()) {
                val count = decompressor.inflate(buffer)
                // Truncated or empty input: no more data can be produced
                if (count == 0 && (decompressor.needsInput() || decompressor.needsDictionary())) {
                    break
                }
                outputStream.write(buffer, 0, count)
            }
        } catch (e: DataFormatException) {
            // On malformed data the loop stops, and the bytes inflated so far are still returned.
            Debug.e(TAG, "Error unzipping bytes")
        } finally {
            // The inflater is ended on every path, including after an exception.
            decompressor.end()
            try {
                outputStream.close()
            } catch (e: IOException) {
                Debug.e(TAG, "Error unzipping bytes")
            }

        }

        // Reading after close is valid because closing a ByteArrayOutputStream does not discard
        // its contents.
        val decompressedBytes = outputStream.toByteArray()

        Debug.e(TAG, "decompress bytes = " + compressedBytes.size)
        Debug.e(TAG, "decompress bytes = " + decompressedBytes.size)

        return decompressedBytes

    }

    fun decompressToString(bytesToDecompress: ByteArray): String {
        val decompressedBytes = decompress(bytesToDecompress)
        // The bytes are decoded as UTF-8 to match compress, and invalid sequences become
        // replacement characters instead of raising errors.
        val outString = String(decompressedBytes, 0, decompressedBytes.size, StandardCharsets.UTF_8)
        Debug.d(TAG, "decompressToString " + outString)
        return outString
    }


}
