/*
 * Reads one contactless card UID through M1Management and hands it to the caller's callback. The
 * reader work runs only inside the bind callback that init registers. It opens the reader, detects
 * a card, reads the UID, then closes and unbinds before reporting. An empty UID goes to onFailed,
 * and any other UID goes to onSuccess. The companion creates one shared instance the first time it
 * is asked for.
 */
package com.fenlalio.appmanagmentsdk

import android.content.Context
import com.evvador.tools.nfc.MyNfcUtility
import com.evvador.utility.Debug
import com.fenlalio.smartsdk.M1Management

class MyPosNFC {

    val TAG = "MyPosNFC"

    companion object {
        var mInstance: MyPosNFC? = null
        val instance: MyPosNFC
            get() {
                if (mInstance == null) {
                    mInstance = MyPosNFC()
                }
                return mInstance!!
            }
    }

    fun init(ctx: Context, runnable: MyNfcUtility.ResponseToMainDialog) {
        Debug.d(TAG, "init() is called")
        // Once bound, read a card UID, release the reader and report the result
        M1Management.getInstance().bind(ctx) {
            Debug.d(TAG, "M1Management.getInstance().bind")
            open()
            val uid = listen()
            close(ctx)
            if (uid == "") {
                Debug.d(TAG, "onFailed")
                runnable.onFailed()
            } else {
                Debug.d(TAG, "onSuccess $uid")
                runnable.onSuccess(uid)
            }
        }
    }

    private fun open() {
        Debug.d(TAG, "open() is called")
        M1Management.getInstance().open(5000)
    }

    private fun listen(): String {
        Debug.d(TAG, "listen() is called")
        M1Management.getInstance().detect(5000)
        // If readUid returns null, this gives an empty string, so init reports it as a failure.
        return M1Management.getInstance().readUid(1000) ?: ""
    }

    fun close(ctx: Context) {
        Debug.d(TAG, "close() is called")
        // Exceptions are only logged here, so a failed close or unbind still lets init deliver its
        // result.
        try {
            M1Management.getInstance().close(5000)
            M1Management.getInstance().unbind(ctx)
        } catch (e : Exception) {
            Debug.d(TAG, "Exception : ${e.message}" )
        }
    }

}
