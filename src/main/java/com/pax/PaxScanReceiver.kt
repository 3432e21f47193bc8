/*
 * Logs the action of each received broadcast together with its BARCODE and CODE_FORMAT string
 * extras, and does nothing else with them.
 */
package com.pax

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.evvador.utility.Debug

class PaxScanReceiver: BroadcastReceiver(){
    val TAG: String = "PaxScanReceiver"
    override fun onReceive(context: Context?, intent: Intent) {
        Debug.d(TAG, intent.action + " " + intent.getStringExtra("BARCODE") + " " + intent.getStringExtra("CODE_FORMAT"))
    }
}
