/*
 * Decides whether a card reference looks like a MIFARE UID: the text is stripped of spaces and
 * upper-cased, then it must be either 14 or 8 hexadecimal characters. The two private checks use
 * the same character test and differ only in the length they require.
 */
package com.drabenia

import com.evvador.utility.Debug
import java.util.Locale

object CashlessManager {

    internal var TAG = "CashlessManager"

    // ------------------------------------------------------------------ //
    //  IS MIFARE
    // ------------------------------------------------------------------ //
    @JvmStatic
    fun isMifare(ref: String): Boolean {
        Debug.d(TAG, "isMifare is called = $ref")
        val mifareId = formatMifareReference(ref)
        // For example, "04 a2 3b 1c 5d 6e 80" becomes "04A23B1C5D6E80", which has 14 characters
        // and passes the first check, while "1a2b 3c4d" becomes "1A2B3C4D", which has 8 and passes
        // the second.
        return isMifareUltralightUID(mifareId) || isMifareClassicUID(mifareId)
    }

    @JvmStatic
    private fun isMifareUltralightUID(uid: String): Boolean {
        Debug.d(TAG, "isMifareUltralight is called = $uid")
        // 14 hex characters are 7 bytes; any other length is rejected before the characters are
        // scanned.
        if (uid.length != 14) {
            return false
        } else {
            // Every character must be a hex digit, so one stray character such as "-" makes the
            // result false.
            for (i in 0 until uid.length) {
                if (uid[i] in '0'..'9' || uid[i] in 'A'..'F' || uid[i] in 'a'..'f')
                    continue
                else
                    return false
            }
            return true
        }
    }

    @JvmStatic
    private fun isMifareClassicUID(uid: String): Boolean {
        Debug.d(TAG, "isMifareClassicUID is called = $uid")

        // 8 hex characters are 4 bytes; an empty or 14-character string fails here.
        if (uid.length != 8) {
            return false
        } else {
            for (i in 0 until uid.length) {
                if (uid[i] in '0'..'9' || uid[i] in 'A'..'F' || uid[i] in 'a'..'f')
                    continue
                else
                    return false
            }
            return true
        }
    }

    // ------------------------------------------------------------------ //
    //  FORMAT MIFARE REFERENCE
    // ------------------------------------------------------------------ //
    private fun formatMifareReference(sequence: String): String =
        sequence.replace(" ", "").uppercase(Locale.getDefault())

}
