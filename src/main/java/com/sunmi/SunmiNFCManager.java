/*
 * Wraps the pay SDK's read-card interface to look for MIFARE cards. The constructor starts an
 * asynchronous SDK bind. readCardOptV2 stays null until the connect callback fills it, and it goes
 * back to null on disconnect. checkCard and cancelCheckCard catch every exception and only print
 * it, so a call made before the connection gives no result and no error to the caller. Results
 * reach the caller only through the callback it passes in.
 */
package com.sunmi;

import android.content.Context;
import android.text.TextUtils;
import android.widget.EditText;

import com.evvador.utility.Debug;
import com.sunmi.pay.hardware.aidl.AidlConstants;
import com.sunmi.pay.hardware.aidlv2.readcard.CheckCardCallbackV2;
import com.sunmi.pay.hardware.aidlv2.readcard.ReadCardOptV2;

import java.util.Locale;

import sunmi.paylib.SunmiPayKernel;

public class SunmiNFCManager {

    public final String TAG = "SunmiNFCManager";
    /**
     * Written only by the connect and disconnect callbacks in bindPaySDKService.
     */
    public ReadCardOptV2 readCardOptV2;
    public Context context;
    private EditText edtBlockNo;
    private EditText edtKey;
    private EditText edtBlockData;

    public SunmiNFCManager(Context context) {

        this.context = context;
        bindPaySDKService();

    }

    public void checkCard(CheckCardCallbackV2 checkCardCallbackV2) {

        try {

            // Asks for MIFARE cards only. Detection is reported later on the given callback, not
            // through a return value.
            readCardOptV2.checkCard(AidlConstants.CardType.MIFARE.getValue(), checkCardCallbackV2, 10);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void cancelCheckCard() {

        try {

            readCardOptV2.cancelCheckCard();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false and focuses the block field when it is empty or outside 0 to 40 inclusive.
     * Non-numeric text makes parseInt throw NumberFormatException.
     */
    private boolean checkInputData(boolean checkDataLength) {
        String strBlockNo = edtBlockNo.getText().toString();
        if (TextUtils.isEmpty(strBlockNo)) {
            Debug.d(TAG, "Block number should not be empty!");
            edtBlockNo.requestFocus();
            return false;
        }

        int blockNo = Integer.parseInt(strBlockNo);
        if (blockNo < 0 || blockNo > 40) {
            Debug.d(TAG, "Block number should in [4,40]");
            edtBlockNo.requestFocus();
            return false;
        }

        if(checkDataLength) {
            edtBlockData.getText().toString();
        }

        return true;
    }

    private byte[] convertKey(byte[] key) {
        int len = key.length;

        return key;
    }

    /**
     * Uses the device's default locale, so numbers follow local digit and separator rules.
     */
    private String formatStr(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    private void initView() {
    }

    public void onReadClick() {
    }

    /**
     * initPaySDK returns before the connection exists. Until onConnectPaySDK runs, readCardOptV2
     * is still null.
     */
    public void bindPaySDKService() {
        final SunmiPayKernel payKernel = SunmiPayKernel.getInstance();
        payKernel.initPaySDK(context, new SunmiPayKernel.ConnectCallback() {
            @Override
            public void onConnectPaySDK() {
                Debug.d(TAG, "onConnectPaySDK...");
                readCardOptV2 = payKernel.mReadCardOptV2;
                Debug.d(TAG, "readCardOptV2 = " + readCardOptV2.toString());
            }

            @Override
            public void onDisconnectPaySDK() {
                Debug.d(TAG, "onDisconnectPaySDK...");
                readCardOptV2 = null;
            }
        });
    }

}
