/*
 * Decides whether this terminal can take NFC or cashless payments, and opens the NFC dialog.
 * isCashlessNFCAvailable first requires the merchant account's cashless option, then defers to
 * isNFCAvailable. That check tries a stored Paybridge address, then excluded Sunmi models, then
 * the system NFC adapter or a list of known terminal models. execute shows an NfcDialog bound to
 * the caller's callback.
 */
package com.evvador.tools.nfc;

import android.content.Context;
import android.nfc.NfcAdapter;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.datas.account.MerchantAccount;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.branono.devicerecognizer.POSDevices;
import com.gallavio.GallaVioManager;

public class NfcManager {
    private static final String TAG = "NfcManager";

    public static boolean isCashlessNFCAvailable(Context context){
        Debug.d(TAG, "isCashlessNFCAvailable() is called");
        if(MerchantAccount.Companion.getInstance().hasCashlessOption()){
            return isNFCAvailable(context);
        }
        return false;
    }

    public static boolean isNFCAvailable(Context context ){
        Debug.d(TAG, "isNFCAvailable() is called");
        // Order matters: a saved Paybridge address returns true even on a Sunmi T2 or D1, and
        // those two models return false before the adapter is ever queried.
        if(LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS,"").isEmpty() == false){
            // communication via Paybridge
            return true;

        }else if(POSDevices.INSTANCE.isSunmiT2() || POSDevices.INSTANCE.isSunmiD1()) {
            // Sunmi T2 and D1 devices
            return false;
        }

        // check for an NFC adapter or a known NFC-capable terminal
        try {
            android.nfc.NfcManager manager = (android.nfc.NfcManager) context.getSystemService(Context.NFC_SERVICE);
            NfcAdapter adapter = manager.getDefaultAdapter();
            Debug.d(TAG, "NfcAdapter != null /  " + (adapter != null));
            // The adapter and the model list are ORed, so listed terminals count as NFC-capable
            // even when getDefaultAdapter returns null.
            return  (adapter != null)
                    || POSDevices.INSTANCE.isPaxA80()
                    || POSDevices.INSTANCE.isPaxA920()
                    || POSDevices.INSTANCE.isSunmiP2()
                    || POSDevices.INSTANCE.isPaxA50()
                    || POSDevices.INSTANCE.isMyPos()
                    || POSDevices.INSTANCE.isPaxA77()
                    || POSDevices.INSTANCE.isSolralioT650()
                    || GallaVioManager.Companion.getInstance().isEligible()
                    ;
        }catch(Exception ex){
            Debug.e(TAG,"Exception " + ex.getMessage());
        }
        // Reached only when the lookup throws, for example a NullPointerException if
        // getSystemService returns null.
        return false;
    }

    public static void execute(AppCompatActivity context, NfcCallback nfcCallback) {
        Debug.d(TAG, "execute() is called");
        try {
            NfcDialog dialogFragment = new NfcDialog(context, nfcCallback);
            // Any failure to build or show the dialog is only logged, so the caller gets no signal
            // that it did not appear.
            dialogFragment.show(context.getSupportFragmentManager(), "NFC_DIALOG");
        }catch (ClassCastException ex){
            Debug.e(TAG,"ClassCastException " + ex.getMessage());
        }catch(Exception ex){
            Debug.e(TAG,"Exception " + ex.getMessage());
        }
    }
}
