/*
 * Camera scanner fragment that plugs ZXing decoding into CameraScannerFragment: it installs a
 * ZxingBarcodeProcessor once the activity is created and makes the aimer view visible on every
 * session callback.
 */
package com.solralio.payment_sdk.scanner.barcode.zxing

import android.os.Bundle
import android.view.View

import com.solralio.payment_sdk.R
import com.solralio.payment_sdk.scanner.Aimer
import com.solralio.payment_sdk.scanner.SessionData
import com.solralio.payment_sdk.scanner.barcode.CameraScannerFragment
import com.solralio.platform.LogLevel
import com.solralio.platform.logger.Logger

class ZxingScannerFragment : CameraScannerFragment() {
    companion object {
        private val TAG = "ZxingScannerFragment"

        @JvmStatic
        fun newInstance(): ZxingScannerFragment {
            return ZxingScannerFragment()
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Logger.log(LogLevel.LOG_DEBUG, "${TAG}onActivityCreated")
        // The processor is assigned after the superclass call, so it does not exist yet while the
        // superclass's own onActivityCreated runs.
        this.barcodeProcessor = ZxingBarcodeProcessor()
    }

    override fun onSessionCallback(sessionState: SessionData.SessionState) {
        super.onSessionCallback(sessionState)
        // view!! throws if the callback arrives while the fragment has no view, and the cast
        // requires the layout's aimer element to be an Aimer.
        val aimer = view!!.findViewById<View>(R.id.aimer) as Aimer
        aimer.visibility = View.VISIBLE
    }
}
