/*
 * Provides one lazily created shared instance whose getUrlFromCompte picks the NepWebUrl for the
 * merchant account held by MerchantAccount.
 */
package com.pax;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.evvador.database.AccountHelper;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.interfaces.Connections;
import com.evvador.tools.nfc.MyNfcUtility;
import com.evvador.utility.Debug;

public class PaxDeviceManager {
    public static final String TAG = "PaxDeviceManager";

    private static PaxDeviceManager mInstance = null;

    public static PaxDeviceManager getInstance() {
        if (mInstance == null) {
            mInstance = new PaxDeviceManager();
        }
        return mInstance;
    }

    public void startNFC(Activity thisActivity, MyNfcUtility.ResponseToMainDialog responseToMainDialog) {


    }

    public void cancelNFC() {


    }

    public boolean startPrint(Bitmap bitmap) {

        return false;
    }

    public Object getManagerPaxE600(Context ctx, Connections connections) {
        Debug.d(TAG, "getManagerPaxE600() is called");
        return null;
    }


    public void initPrinter(Context ctx) {}

    private void connectPaxE600(Context ctx, Connections connections) {
        Debug.d(TAG, "connectPaxE600() is called");



    }

    public void openCashDrawer(Context ctx) {

    }

    public void destroyPaxE600() {

    }

    /**
     * The checks run in order, and the first match wins. An internal account gets INTERNE even if
     * its reseller or agency would also match. The money30 reseller is checked before the Smile
     * and Pay agency, and PROD is the fallback.
     */
    public NepWebUrl getUrlFromCompte(){
        Debug.d(TAG, "getUrlFromCompte() is called");

        if(MerchantAccount.Companion.getInstance().isInternal()){
            Debug.d(TAG, NepWebUrl.INTERNE.getNepWebUrl());
            return NepWebUrl.INTERNE;
        }

        if(MerchantAccount.Companion.getInstance().getResaler().getId() == AccountHelper.RESALER_MONEY30){
            Debug.d(TAG, NepWebUrl.PRODMONEY30.getNepWebUrl());
            return NepWebUrl.PRODMONEY30;
        }

        if(MerchantAccount.Companion.getInstance().getIdAgency() == AccountHelper.AGENCY_SMILE_AND_PAY){
            Debug.d(TAG, NepWebUrl.PRODSMILEANDPAY.getNepWebUrl());
            return NepWebUrl.PRODSMILEANDPAY;
        }


        Debug.d(TAG, NepWebUrl.PROD.getNepWebUrl());

        return NepWebUrl.PROD;
    }
    public void sendDataToScreen(String data) { }
}
