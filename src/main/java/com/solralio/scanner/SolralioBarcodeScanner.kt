/*
 * Passes barcode events from the payment SDK's scanner to subclasses. Construction creates a
 * PaymentSdk and registers a listener in init. When the status reports a detected barcode, its
 * text goes through onReceiveData to the subclass's onScan, while the format and every other
 * status are only logged.
 */
package com.solralio.scanner

import android.content.Context

import com.evvador.utility.Debug
import com.solralio.payment_sdk.PaymentSdk
import com.solralio.payment_sdk.ScannerListener

abstract class SolralioBarcodeScanner(val ctx: Context) {
    /**
     * If this is null, the safe call below skips registering the listener, so onScan is never
     * reached.
     */
    var mPsdk: PaymentSdk? = PaymentSdk.create(ctx)

   init {
       val listener = ScannerListener { status, data ->
           if ( status == "com.solralio.peripherals.STATUS_BARCODE_DETECTED" ) {
               var barcode: String? = ""
               var format: String? = ""
               // An event without the barcode attribute, or with a null value, is logged but never
               // reaches onScan.
               if (data.containsKey("com.solralio.peripherals.ATTRIBUTE_BARCODE")) {
                    barcode = data["com.solralio.peripherals.ATTRIBUTE_BARCODE"]
                    barcode?.let {
                        onReceiveData(it)
                    }
               }
               if (data.containsKey("com.solralio.peripherals.ATTRIBUTE_BARCODE_FORMAT")) {
                   format = data["com.solralio.peripherals.ATTRIBUTE_BARCODE_FORMAT"]
               }
               Debug.d(TAG, "Scanner status:" +status+barcode+"-"+format)
           } else {
               Debug.d(TAG, "Scanner status:" +status)
           }
       }
        mPsdk?.initScanListener(listener)
    }

    fun onReceiveData(str: String) {
        Debug.d(TAG, "onReceiveData() is called / str = $str")
        onScan(str)
    }

    abstract fun onScan(str: String);

    companion object {
        val TAG = "BarcodeScanner"
    }

}
