/*
 * Reads a card identifier through one of several readers and reports it to a ResponseToMainDialog.
 * The reader is chosen once at construction by getNFCType; start() dispatches to it, and
 * onCancelButton later stops the same one. Only the fallback ANDROID path uses NFCNativeManager
 * and the timeout thread. On that path NfcBroadcastReceiver hands the tag to ReceivedCarNFC, which
 * stops both before reporting success. If no card arrives, the thread reports onTimeout after 5000
 * ms. The expected order is constructor, start(), then either a result callback or onCancelButton
 * / closeThreadAndStopManager.
 */
package com.evvador.tools.nfc;

import android.app.Activity;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.PayBridgeManager;
import com.branono.devicerecognizer.POSDevices;
import com.hardware.NewLandHardwareBridge;
import com.gallavio.GallaVioManager;
import com.fenlalio.appmanagmentsdk.MyPosNFC;
import com.pax.PaxDeviceManager;
import com.sunmi.CheckCardCallbackV2Wrapper;

import org.json.JSONException;

public class MyNfcUtility {

    /**
     * Outcome of a scan. onTimeout also covers a native adapter that is missing or switched off,
     * and a cancel on the ANDROID or PAYBRIDGE path.
     */
    public interface ResponseToMainDialog {
        void onSuccess(String result);
        void onTimeout();
        void onFailed();
    }

    /**
     * Action shared by the PendingIntent in NFCNativeManager and the receiver's IntentFilter and
     * action check; all three must use this same string.
     */
    public static final String broadcastService = "com.evvador.tools.nfc";

    private final String TAG = "NfcFragment";
    private final ResponseToMainDialog callback;
    private final Activity activity;
    private final int TIMEOUT_NFC = 5000; // 5 second to scan the NFC
    /**
     * Created only in start()'s fallback branch and null for every other reader type, which is why
     * closeThreadAndStopManager checks it.
     */
    private NFCNativeManager nfcManager;
    private Thread timeoutThread;
    private final NFCTypes nfcType;
    private NewLandHardwareBridge newLandHardwareBridge;



    public MyNfcUtility(Activity activity, ResponseToMainDialog callback) {

        this.activity = activity;
        this.callback = callback;
        // Built here but started only by start()'s fallback branch. An interrupt during the sleep
        // lands in the catch, so a card read or cancel before 5000 ms suppresses the timeout. A
        // Thread can be started only once, so an instance serves a single scan.
        timeoutThread = new Thread(() -> {
            try {
                Thread.sleep(TIMEOUT_NFC);
                nfcManager.WriteNFCModeOff();
                activity.runOnUiThread(callback::onTimeout);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        });
        // Fixed at construction, so start() and onCancelButton always switch on the same reader
        // even if the preference changes later.
        this.nfcType = getNFCType();
    }

    /**
     * get the NFC type depending on the device hardware capability
     * @return the NFC type
     */
    public NFCTypes getNFCType() {
        // The first match wins. A non-empty PAYBRIDGE IP preference overrides any detected
        // hardware, the device checks follow in a fixed order, and ANDROID is the fallback.
        // Reordering the branches changes the result for a device that matches more than one
        // check.
        Debug.d(TAG, "getNFCType() is called");
        NFCTypes result;
        if(!LocalPreferenceManager.getInstance(this.activity).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, "").isEmpty()) {
            Debug.d(TAG, "getNFCType() = PAYBRIDGE");
            result = NFCTypes.PAYBRIDGE;
        }
        else if(GallaVioManager.Companion.getInstance().isEligible()) {
            Debug.d(TAG, "getNFCType() = INGENICO_AXIUM");
            result = NFCTypes.INGENICO_AXIUM;
        }
        else if(POSDevices.INSTANCE.isNewLand()) {
            Debug.d(TAG, "getNFCType() = NEW_LAND");
            result = NFCTypes.NEW_LAND;
        }
        else if(POSDevices.INSTANCE.isSunmiP2()) {
            Debug.d(TAG, "getNFCType() = SUNMI_P2");
            result = NFCTypes.SUNMI_P2;
        }
        else if(POSDevices.INSTANCE.isMyPos()) {
            Debug.d(TAG, "getNFCType() = MYPOS");
            result = NFCTypes.MYPOS;
        }
        else if(POSDevices.INSTANCE.isPaxA920() || POSDevices.INSTANCE.isPaxA80() || POSDevices.INSTANCE.isPaxA50() || POSDevices.INSTANCE.isPaxA77() || POSDevices.INSTANCE.isPaxE()) {
            Debug.d(TAG, "getNFCType() = PAX");
            result = NFCTypes.PAX;
        }
        else {
            Debug.d(TAG, "getNFCType() = ANDROID");
            result = NFCTypes.ANDROID;
        }
        return result;
    }

    public void start() {

        Debug.d(TAG, "start() is called");
        Debug.d(TAG, "nfcType = " + this.nfcType.toString());
        // Every branch but the last hands the listener to an external SDK and relies on it for the
        // result; none of them start the timeout thread.
        if(this.nfcType == NFCTypes.PAYBRIDGE) {
            paybridgeScan();
        } else if(this.nfcType == NFCTypes.MYPOS) {
            new Thread(() -> MyPosNFC.Companion.getInstance().init(activity.getApplicationContext(), callback)).start();
        } else if(this.nfcType == NFCTypes.NEW_LAND) {
            newLandHardwareBridge = new NewLandHardwareBridge(activity);
            newLandHardwareBridge.testNFC(new NewLandHardwareBridge.NewLandNFCListener() {
                @Override
                public void onRead(String id) {
                    callback.onSuccess(id);
                }

                @Override
                public void onError() {
                    callback.onFailed();
                }
            });
        } else if(this.nfcType == NFCTypes.INGENICO_AXIUM) {
            GallaVioManager.Companion.getInstance().getNFCInterface(new GallaVioManager.AxiumNFCListener() {
                @Override
                public void onRead(String id) {
                    callback.onSuccess(id);
                }

                @Override
                public void onError() {
                    callback.onFailed();
                }
            });
        } else if(this.nfcType == NFCTypes.SUNMI_P2){
            // This local shadows the callback field, so the wrapper is what checkCard receives,
            // and the outer listener is reached as MyNfcUtility.this.callback.
            CheckCardCallbackV2Wrapper callback = new CheckCardCallbackV2Wrapper() {
                @Override
                public void findMagCard(Bundle bundle) throws RemoteException {
                    Debug.d(TAG, "checkCard()");
                    Debug.d(TAG, "findMagCard,bundle:" + bundle);
                    // A magnetic card only stops the scan; no result is passed to the
                    // callback.
                    MyApplication.getInstance().sunmiNFCManager.cancelCheckCard();
                }

                @Override
                public void findICCard(String atr) throws RemoteException {
                    Debug.d(TAG, "checkCard()");
                    Debug.d(TAG, "findICCard, atr:" + atr);

                    // Posted to the UI thread, where the listener dismisses the dialog. The card
                    // check is cancelled before the result is handed on.
                    MyNfcUtility.this.activity.runOnUiThread(() -> {
                        MyApplication.getInstance().sunmiNFCManager.cancelCheckCard();
                        MyNfcUtility.this.callback.onSuccess(atr);
                    });
                }

                @Override
                public void findRFCard(String uuid) throws RemoteException {
                    Debug.d(TAG, "checkCard()");
                    Debug.d(TAG, "findRFCard, uuid:" + uuid);

                    MyNfcUtility.this.activity.runOnUiThread(() -> {
                        MyApplication.getInstance().sunmiNFCManager.cancelCheckCard();
                        MyNfcUtility.this.callback.onSuccess(uuid);
                    });
                }

                @Override
                public void onError(int code, String message) throws RemoteException {
                    Debug.d(TAG, "checkCard()");
                    Debug.d(TAG, "check card error,code:" + code + "message:" + message);
                    MyNfcUtility.this.activity.runOnUiThread(() -> {
                        MyApplication.getInstance().sunmiNFCManager.cancelCheckCard();
                        MyNfcUtility.this.callback.onFailed();
                    });
                }
            };
            MyApplication.getInstance().sunmiNFCManager.checkCard(callback);
        } else if (this.nfcType == NFCTypes.PAX) {
            Debug.d(TAG, "PaxDeviceManager.getInstance().startNFC");
            PaxDeviceManager.getInstance().startNFC(activity, callback);
        } else {
            this.nfcManager = new NFCNativeManager(activity);
            // False means no adapter, NFC switched off, or an exception during setup. It is
            // reported as a timeout, and the timer is not started.
            if (!this.nfcManager.WriteNFCModeOn(this)) {
                this.callback.onTimeout();
            } else {
                this.timeoutThread.start();
            }
        }
    }

    /**
     * Runs bridgeNFC through Observable.fromCallable and reads its JSON result. A null result or a
     * negative code, e.g. -1, shows the card-error toast and reports failure. A code of 0 or more
     * passes the response string to onSuccess. A missing key throws JSONException, which is also
     * reported as failure. The error handler posts the toast and callback to the UI thread itself.
     */
    public void paybridgeScan() {

        PayBridgeManager payBridgeManager = new PayBridgeManager(this.activity);
        Observable.Companion.fromCallable(payBridgeManager::bridgeNFC, result -> {
            try {
                if (result == null || result.getInt("code") < 0) {
                    Toast.makeText(this.activity.getApplicationContext(),this.activity.getString(R.string.nfc_error_card), Toast.LENGTH_LONG).show();
                    callback.onFailed();
                } else {
                    String response_nfc = result.getString("response");
                    callback.onSuccess(response_nfc);
                }
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException");
                callback.onFailed();
            }
            return null;
        }, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            activity.runOnUiThread(() -> {
                Toast.makeText(this.activity.getApplicationContext(), activity.getString(R.string.nfc_error_card), Toast.LENGTH_LONG).show();
                callback.onFailed();
            });
            return null;
        });
    }


    /**
     * For the hardware types this only stops the reader, and no callback fires. The final branch
     * covers ANDROID and also PAYBRIDGE: it stops the timer and native manager, which does nothing
     * when they were never used, then reports onTimeout.
     */
    public void onCancelButton(View v) {
        if (this.nfcType == NFCTypes.NEW_LAND) {
            if(newLandHardwareBridge != null) {
                new NewLandHardwareBridge(activity).closeCardReader();
            }
        } else if (this.nfcType == NFCTypes.INGENICO_AXIUM) {
            GallaVioManager.Companion.getInstance().stopNfc();
        } else if (this.nfcType == NFCTypes.SUNMI_P2) {
            MyApplication.getInstance().sunmiNFCManager.cancelCheckCard();
        }
        else if (this.nfcType == NFCTypes.PAX) {
            PaxDeviceManager.getInstance().cancelNFC();
        }
        else if (this.nfcType == NFCTypes.MYPOS) {
            MyPosNFC.Companion.getInstance().close(this.activity);
        } else {
            closeThreadAndStopManager();
            this.callback.onTimeout();
        }
    }

    /**
     * Can run more than once: the field is null after the first call, and WriteNFCModeOff only
     * logs when the receiver is already gone. The interrupt cancels a pending timeout.
     */
    public void closeThreadAndStopManager() {
        if(timeoutThread != null) {
            timeoutThread.interrupt();
        }
        timeoutThread = null;
        if (nfcManager != null) {
            nfcManager.WriteNFCModeOff();
        }
    }

    /**
     * Entry point for NfcBroadcastReceiver. The timer is stopped before onSuccess so it cannot
     * also fire onTimeout for the same scan.
     */
    public void ReceivedCarNFC(String cardId) {
        Debug.e(TAG, " CARD NUMBER : " + cardId);
        closeThreadAndStopManager();
        callback.onSuccess(cardId);
    }

    /**
     * Reader backends. getNFCType picks one, and both start and onCancelButton switch on it, so a
     * new value needs a branch in all three.
     */
    enum NFCTypes {
        PAYBRIDGE,
        ANDROID,
        NEW_LAND,
        INGENICO_AXIUM,
        PAX,
        MYPOS,
        SUNMI_P2
    }

}
