/*
 * Turns the foreground-dispatch broadcast into a call on MyNfcUtility. It takes the tag id bytes,
 * converts them to hex with Tools.byteArrayToHexString, and passes a non-empty result to
 * ReceivedCarNFC.
 */
package com.evvador.tools.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.nfc.NfcAdapter;

import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

public class NfcBroadcastReceiver  extends BroadcastReceiver {

    private final String TAG = "NfcBroadcastReceiver";
    private final MyNfcUtility nfcFragment;

    public NfcBroadcastReceiver(MyNfcUtility nfcFragment) {
        this.nfcFragment = nfcFragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null action throws inside the try and is only logged. The scan then keeps waiting
        // until its timeout.
        try {
            String action = intent.getAction();
            Debug.d(TAG, "onNewIntent action / " + action);

            // Only handle the NFC tag broadcast sent by the foreground dispatch
            if (action.equals(MyNfcUtility.broadcastService)) {
                byte[] id = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
                String snfc = Tools.byteArrayToHexString(id);
                Debug.d(TAG, "NFC Tag " + snfc);
                if (!snfc.isEmpty()){
                    nfcFragment.ReceivedCarNFC(snfc);
                }
            }
        } catch (Exception e) {
            Debug.e(TAG, "onReceive Exception " + e.getMessage());
        }

    }
}
