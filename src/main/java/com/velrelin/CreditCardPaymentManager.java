/*
 * Routes a card or CONSTANT_TWINT payment to whichever terminal integration is set up on the
 * device, and sends the outcome back through one RunnableArg callback. execute picks a
 * CreditCardType with getType from the payment mean id, local preferences and device eligibility
 * checks. It stores the PaymentParams and callback in the shared singleton, then starts that
 * integration's flow. The PayBridge and Ingenico_BT flows finish through background Observable
 * callbacks inside execute. Flows that launch another activity depend on the host activity passing
 * its result to handleActivityResult, which reads the stored params and callback, so each execute
 * must come before its matching result. getTpeConnected and isApplicationPaymentInstalled run
 * their own independent sequences of configuration checks.
 */
package com.velrelin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.AccountHelper;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.SumUpManager;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.SumUpDialog;
import com.evvador.manager.RequestCodeManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DeviceType;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.ccv.CCVManager;
import com.velrelin.mypos.MyPosGlassPayment;
import com.velrelin.mypos.MyPosPayment;
import com.velrelin.touchpoint.TouchPaymentManager;
import com.velrelin.worldline.WordlinePaymentActivity;
import com.velrelin.torlatro.TorlatroManager;
import com.branono.devicerecognizer.POSDevices;
import com.gallavio.GallaVioManager;
import com.fenlalio.MyPosSlaveManager;
import com.pax.NeptingAndroidPaymentManager;
import com.pax.PaxAndroidPaymentManager;
import com.pax.PaxDeviceManager;
import com.pax.SmileAndPayPaymentManager;
import com.fenvevo.merchant.reader.models.TransactionInfo;
import com.beltelin.VivaWalletActivity;
import com.alrotro.AlrotroManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton coordinator with mutable state. The fields written by execute are read later by
 * handleActivityResult, so a second execute before the first result arrives replaces the params
 * and callback that result will use.
 */
public class CreditCardPaymentManager {
    private static final String TAG = "CreditCardPaymentM";
    /**
     * Created lazily on the first getInstance call and reused after that, so every caller shares
     * the same progressDialog, runnable and paymentParams.
     */
    private static CreditCardPaymentManager mInstance;

    /**
     * Set by the PayBridge, Ingenico_BT and MyPOSPaymentSlave branches of execute. If it is still
     * showing when an activity result arrives, handleActivityResult only dismisses it and skips
     * every request-code branch for that call.
     */
    private ProgressDialog progressDialog;

    /**
     * Callback from the most recent execute that got past the terminal-enabled check.
     * handleActivityResult passes it to the integration handlers or calls success, failed or
     * cancelled on it directly.
     */
    private RunnableArg runnable;
    /**
     * Params from that same execute. Result handlers use them to build Movement and CBReceipt
     * records, for example the note id, document, service date and operator id.
     */
    private PaymentParams paymentParams;

    /**
     * Private so that getInstance is the only way to create the object. The three fields start as
     * null until execute or a dialog branch sets them.
     */
    private CreditCardPaymentManager() {
        runnable = null;
        paymentParams = null;
        progressDialog = null;
    }

    /**
     * Creates the instance on first use and returns the same object on every later call.
     */
    public static CreditCardPaymentManager getInstance() {
        if (mInstance == null) {
            mInstance = new CreditCardPaymentManager();
        }
        return mInstance;
    }

    /**
     * The checks short-circuit in order: Alrotro app, Nepting eligibility, Pax eligibility, and
     * last the viva wallet flag. The result is true as soon as one passes and otherwise equals the
     * viva wallet flag, so it is never null even though the return type is boxed.
     */
    public Boolean isApplicationPaymentInstalled(Context context) {
        if (AlrotroManager.isAlrotroAppInstalled(context)) {
            return true;
        } else if (NeptingAndroidPaymentManager.isEligible(context)) {
            return true;
        } else if (PaxAndroidPaymentManager.isEligible(context)) {
            return true;
        } else return MyApplication.getInstance().isVivaWalletActivated();
    }

    /**
     * Reports the configured terminal without looking at any payment mean, so its order differs
     * from getType. GallaVio eligibility is checked first here but comes after the MyPOS, Nepting
     * and other checks in getType. The MyPOS, touch point and Worldline integrations are not
     * checked here at all. It returns null when none of the checks pass.
     */
    public CreditCardType getTpeConnected(Context context) {
        if (GallaVioManager.Companion.getInstance().isEligible()) {
            return CreditCardType.Ingenico_Axium;
        }
        if (AlrotroManager.isAlrotroAppInstalled(context)) {
            return CreditCardType.Alrotro;
        }
        if (NeptingAndroidPaymentManager.isEligible(context)) {
            // A Nepting-eligible device whose merchant belongs to AGENCY_SMILE_AND_PAY reports
            // Smile_And_Payment. Any other agency reports Nepting_Payment.
            if (MerchantAccount.Companion.getInstance().getIdAgency() == AccountHelper.AGENCY_SMILE_AND_PAY) {
                return CreditCardType.Smile_And_Payment;
            } else {
                return CreditCardType.Nepting_Payment;
            }
        }
        if (PaxAndroidPaymentManager.isEligible(context)) {
            return CreditCardType.Pax_Payment;
        }
        if (MyApplication.getInstance().isVivaWalletActivated()) {
            return CreditCardType.VIVA_WALLET;
        }
        // Here the SUM_UP_GESTION preference alone is enough to report Sum_UP. getType also
        // requires the payment mean id to be CONSTANT_SUMUP.
        if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false)) {
            return CreditCardType.Sum_UP;
        } else if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ingenico)) {
            return CreditCardType.Ingenico_BT;
        } else if (!LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, "").isEmpty()) {
            return CreditCardType.PayBridge;
        } else if (MyApplication.getInstance().isProtocolConcertActivated()) {
            return CreditCardType.Concert_Protocol;
        } else if (CCVManager.getInstance().isProtocolCCVActivated(context)) {
            return CreditCardType.CCV_Protocol;
        } else {
            // ZalsaVel is the final fallback and needs the application to report it as
            // initialised. Otherwise control falls through to return null.
            if (MyApplication.getInstance().isZalsaVelInitialised()) {
                return CreditCardType.ZalsaVel;
            }
        }
        return null;
    }

    /**
     * Splits on the payment mean id into three groups: the SumUp id, the CONSTANT_TWINT id, and
     * the ids accepted by isCreditCardPayment. Within a group the first check that passes wins. If
     * the SumUp id comes in with SUM_UP_GESTION off, it is tested against the later groups. A null
     * result makes execute return false.
     */
    private CreditCardType getType(Context context, long idPaymentMean) {
        if (idPaymentMean == MovementConstant.CONSTANT_SUMUP && LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false)) {
            return CreditCardType.Sum_UP;
        } else if (idPaymentMean == MovementConstant.CONSTANT_TWINT) {
            if (!LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, "").isEmpty()) {
                return CreditCardType.PayBridge;
            } else if (MyPosPayment.Companion.isEligible(context)) {
                return CreditCardType.MyPOSPaymentTwint;
            }
        } else if (isCreditCardPayment(idPaymentMean)) {
            // The MYPOS_SLAVE_ACTIVATE preference outranks every other integration for card
            // payments. If it is on, the slave flow is used even when a PayBridge IP address is
            // stored or an Alrotro app is installed.
            if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.MYPOS_SLAVE_ACTIVATE, false)) {
                return CreditCardType.MyPOSPaymentSlave;
            } else if (!LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, "").isEmpty()) {
                return CreditCardType.PayBridge;
            } else if (TouchPaymentManager.Companion.isEligible(context)) {
                return CreditCardType.Touch_Point_Payment;
            } else if (WordlinePaymentActivity.Companion.isEligible(context)) {
                return CreditCardType.Worldline_Tap_Mobile;
            } else if (AlrotroManager.isAlrotroAppInstalled(context)) {
                return CreditCardType.Alrotro;
            } else if (MyPosPayment.Companion.isEligible(context)) {
                return CreditCardType.MyPOSPayment;
            } else if (MyPosGlassPayment.Companion.isEligible(context)) {
                return CreditCardType.MyPOSPaymentGlass;
            } else if (NeptingAndroidPaymentManager.isEligible(context)) {
                // Same agency split as in getTpeConnected: AGENCY_SMILE_AND_PAY merchants get
                // Smile_And_Payment, and all others get Nepting_Payment.
                if (MerchantAccount.Companion.getInstance().getIdAgency() == AccountHelper.AGENCY_SMILE_AND_PAY) {
                    return CreditCardType.Smile_And_Payment;
                } else {
                    return CreditCardType.Nepting_Payment;
                }
            } else if (GallaVioManager.Companion.getInstance().isEligible()) {
                return CreditCardType.Ingenico_Axium;
            } else if (PaxAndroidPaymentManager.isEligible(context)) {
                return CreditCardType.Pax_Payment;
            } else if (MyApplication.getInstance().isVivaWalletActivated()) {
                return CreditCardType.VIVA_WALLET;
            } else if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ingenico)) {
                return CreditCardType.Ingenico_BT;
            } else if (MyApplication.getInstance().isProtocolConcertActivated()) {
                return CreditCardType.Concert_Protocol;
            } else if (CCVManager.getInstance().isProtocolCCVActivated(context)) {
                return CreditCardType.CCV_Protocol;
            } else {
                if (MyApplication.getInstance().isZalsaVelInitialised()) {
                    return CreditCardType.ZalsaVel;
                }
            }
        }
        return null;
    }

    /**
     * Always false while Debug.debug is set. Otherwise it is true only when the Alrotro app is
     * installed or the CCV protocol is activated.
     */
    public static boolean isHandleTips(Activity activity) {
        Debug.d(TAG, "isHandleTips() is called");
        if (Debug.debug) {
            return false;
        } else {
            if (AlrotroManager.isAlrotroAppInstalled(activity)) {
                Debug.d(TAG, "isAlrotroAppInstalled is true");
                return true;
            }
            if (CCVManager.getInstance().isProtocolCCVActivated(activity)) {
                Debug.d(TAG, "isProtocolCCVActivated is true");
                return true;
            }
            return false;
        }
    }

    /**
     * Dispatches an activity result by request code to the integration that started it, using the
     * stored runnable and paymentParams. It returns true only for the MyPOS Glass, MyPOS pay,
     * TWINT and refund, Smile&Pay login and Nepting login branches. Every other path returns
     * false, including branches that did handle the result and report to the callback.
     */
    public boolean handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {

        // The request and result codes are logged only when Debug.debug is set.
        if (Debug.debug) {
            Debug.d(TAG, "handleActivityResult is called");
            Debug.d(TAG, "requestCode = " + requestCode);
            Debug.d(TAG, "resultCode = " + resultCode);
        }

        // A showing progress dialog takes priority over the request code: this call dismisses it
        // and does nothing else, and then falls through to return false.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        } else if (requestCode == RequestCodeManager.PAY_WITH_WORDLINE_INTENT_CODE) {
            // Worldline
            WordlinePaymentActivity.Companion.getInstance().handleResult(activity, data, runnable);
        } else if (requestCode == RequestCodeManager.REFUND_WITH_WORDLINE_INTENT_CODE) {
            // Refund and reversal results go to the same Worldline handleResult as payments, with
            // the same stored runnable. The handler receives the intent data but not the request
            // code.
            WordlinePaymentActivity.Companion.getInstance().handleResult(activity, data, runnable);
        } else if (requestCode == RequestCodeManager.REVERSAL_WITH_WORDLINE_INTENT_CODE) {
            WordlinePaymentActivity.Companion.getInstance().handleResult(activity, data, runnable);
        } else if (requestCode == RequestCodeManager.PAY_WITH_MYPOS_SLAVE_INTENT_CODE) {
            // MyPOS slave
            MyPosSlaveManager.getInstance().handleResult(activity, resultCode, data, runnable);
        } else if (requestCode == RequestCodeManager.REFUND_WITH_MYPOS_SLAVE_INTENT_CODE) {
            // Pay and refund results for the MyPOS slave both go to the same handleResult, which
            // also receives resultCode.
            MyPosSlaveManager.getInstance().handleResult(activity, resultCode, data, runnable);
        } else if (requestCode == RequestCodeManager.LOGIN_WITH_ALROTRO_INTENT_CODE) {
            // Logs every extra of the returned intent
            Bundle b = data.getExtras();
            // Login results are only logged key by key, with each value's class name. The stored
            // runnable is not called on this path.
            for (String key : b.keySet()) {
                Object value = b.get(key);
                Debug.d(TAG, String.format("%s %s (%s)", key, value.toString(), value.getClass().getName()));
            }
        } else if (requestCode == RequestCodeManager.PAY_WITH_ALROTRO_INTENT_CODE) {
            // Alrotro
            AlrotroManager.getInstance().handleNewAlrotroResult(data, paymentParams, runnable, activity);
        } else if (requestCode == RequestCodeManager.PAY_WITH_MYPOS_GLASS_INTENT_CODE) {
            // MyPOS Glass
            new MyPosGlassPayment(activity).handleResult(data, resultCode, paymentParams, runnable, activity);
            return true;
        } else if (requestCode == RequestCodeManager.PAY_WITH_MYPOS_INTENT_CODE) {
            // MyPOS payment
            new MyPosPayment(activity).handleResult(data, resultCode, paymentParams, runnable, activity, false, false);
            // The two trailing booleans passed to MyPosPayment.handleResult tell the result types
            // apart. A payment passes false,false, the TWINT branch passes false,true, and the
            // refund branch passes true,false.
            return true;
        } else if (requestCode == RequestCodeManager.PAY_WITH_MYPOS_TWINT_INTENT_CODE) {
            // MyPOS Twint
            new MyPosPayment(activity).handleResult(data, resultCode, paymentParams, runnable, activity, false, true);
            return true;
        } else if (requestCode == RequestCodeManager.REFUND_WITH_MYPOS_INTENT_CODE) {
            // MyPOS refund
            new MyPosPayment(activity).handleResult(data, resultCode, paymentParams, runnable, activity, true, false);
            return true;
        } else if (requestCode == RequestCodeManager.LOGIN_WITH_SMILE_AND_PAY_INTENT_CODE) {
            // Smile&Pay login
            SmileAndPayPaymentManager.Companion.getInstance().loginResult(activity, resultCode, data);
            return true;
        } else if (requestCode == RequestCodeManager.LOGIN_WITH_NEPTING_INTENT_CODE) {
            // Nepting login
            NeptingAndroidPaymentManager.Companion.getInstance().loginResult(activity, resultCode, data);
            return true;
        } else if (requestCode == RequestCodeManager.PAY_WITH_NEPTING_INTENT_CODE) {
            // Nepting payment
            try {
                // payResult turns the result intent into a Movement. A null movement is reported
                // as failed(null).
                Movement movement = NeptingAndroidPaymentManager.getInstance().payResult(activity, resultCode, paymentParams, data);
                if (movement != null) {
                    // After a successful Nepting payment on a Pax or LePhone device, the printer
                    // is initialised again before success is reported to the callback.
                    if (POSDevices.INSTANCE.isPax() || (POSDevices.INSTANCE.isLePhone())) {
                        PaxDeviceManager.getInstance().initPrinter(activity);
                    }
                    // Each successful terminal result is wrapped in a PaymentResult holding
                    // exactly one movement.
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);
                } else {
                    runnable.failed(null);
                }
            } catch (Exception e) {
                // Any exception while reading the result is logged and turned into failed(null),
                // so the callback still gets an outcome.
                Debug.e(TAG, "Exception " + e.getMessage());
                runnable.failed(null);
            }
        } else if (requestCode == RequestCodeManager.PAY_WITH_PAX_INTENT_CODE) {
            // Pax payment
            try {
                // Same pattern as the Nepting payment branch but without the printer step: a
                // non-null movement means success, and null or an exception means failed(null).
                Movement movement = PaxAndroidPaymentManager.getInstance().payResult(activity, resultCode, paymentParams, data);
                if (movement != null) {
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);
                } else {
                    runnable.failed(null);
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
                runnable.failed(null);
            }
        } else if (requestCode == RequestCodeManager.REFUND_WITH_NEPTING_INTENT_CODE) {
            // Nepting refund
            try {
                // Nepting refunds use refundResult rather than payResult. The single-movement
                // success and failure handling is otherwise the same.
                Movement movement = NeptingAndroidPaymentManager.getInstance().refundResult(activity, resultCode, paymentParams, data);
                if (movement != null) {
                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                    paymentResult.getMovements().add(movement);
                    runnable.success(paymentResult);
                } else {
                    runnable.failed(null);
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
                runnable.failed(null);
            }
        } else if (requestCode == RequestCodeManager.PAY_WITH_SUMUP_INTENT_CODE) {
            // SumUp
            try {
                // The outcome is read from the "smp-result-code" extra. The value 1 means success,
                // 2 shows transaction_ko, and any other value shows the connection error message.
                int resultCodeSumUp = data.getExtras().getInt("smp-result-code");
                Debug.d(TAG, "resultCodeSumUp = " + resultCodeSumUp);
                if (resultCodeSumUp == 1) {

                    TransactionInfo transactionInfo = data.getExtras().getParcelable("tx-info");
                    float amount = transactionInfo.getAmount().floatValue();
                    float tips = transactionInfo.getTipAmount().floatValue();
                    // The terminal amount includes the tip, so the tip is taken off to get the
                    // movement sum. For example, an amount of 25.00 with a tip of 2.00 records a
                    // sum of 23.00, and the 2.00 is stored separately through setTips.
                    float sum = amount - tips;
                    JSONObject resultObject = new SumUpManager(activity).toJSON(transactionInfo);
                    Movement movement = new Movement(1, 1, MovementConstant.getSumUp(activity), sum, Tools.now(), paymentParams.getServiceDate(), resultObject.toString(), paymentParams.getIdOperator(), null);
                    movement.setTips(tips);
                    // A SUMUP_SUCCESS receipt is stored with the same sum, tips and JSON before
                    // success is reported to the callback.
                    MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                        new CBReceipt(paymentParams.getIdNote(), paymentParams.getDocument(), sum, "", "",
                            resultObject.toString(), CBReceiptType.SUMUP_SUCCESS, tips, ""), false
                    );
                    PaymentResult result = new PaymentResult(new ArrayList<>());
                    result.getMovements().add(movement);
                    runnable.success(result);

                } else {
                    // failed(null) is called before the toast, so the callback runs whichever
                    // message is then shown.
                    runnable.failed(null);
                    if (resultCodeSumUp == 2) {
                        Toast.makeText(activity.getApplicationContext(), R.string.transaction_ko, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(activity.getApplicationContext(), R.string.error_try_connecting_sum_up, Toast.LENGTH_LONG).show();
                    }
                }
            } catch (Exception e) {
                // An exception here, such as a missing extras bundle or tx-info, is reported as
                // failed(null) and an error_retry alert is shown.
                runnable.failed(null);
                AlertView.showError(R.string.error_retry, activity);
            }
        } else if (requestCode == 9505) {
            // Torlatro payment
            if (data != null) {
                // Handled only when data is non-null. With null data the stored runnable is not
                // called by this method.
                TorlatroManager.getInstance().handlePayment(activity, data, runnable);
            }
        } else if (requestCode == 9506) {
            // Torlatro refund
            if (data != null) {
                // Same null guard as the payment code just above it, but the handler is
                // handleRefund.
                TorlatroManager.getInstance().handleRefund(activity, data, runnable);
            }
        }
        // Every branch that does not return earlier ends here, including those that already
        // reported to the callback.
        return false;
    }

    /**
     * Starts a payment or refund for paymentParams and returns whether an integration took the
     * request. A positive amount is treated as a payment. A zero or negative amount selects a
     * refund in the branches that have one. It returns false when the terminal is disabled, when
     * getType returns null, for Sum_UP with a non-positive amount, and for Smile_And_Payment with
     * a non-positive amount.
     */
    public boolean execute(final Activity activity, final PaymentParams paymentParams, final RunnableArg runnableArg) {

        Debug.d(TAG, "execute() is called");
        Debug.d(TAG, "paymentParams getAmount = " + paymentParams.getAmount());
        Debug.d(TAG, "paymentParams getPaymentMean = " + paymentParams.getPaymentMean().getId());
        Debug.d(TAG, "paymentParams getServiceDate = " + paymentParams.getServiceDate());
        Debug.d(TAG, "paymentParams getDocument = " + paymentParams.getDocument());

        // The activatePaymentTerminal preference defaults to true. When it is off, the method
        // returns before the stored runnable and params are changed, so an earlier pending result
        // still uses the earlier callback.
        boolean activatePaymentTerminal = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
        if (!activatePaymentTerminal) {
            Debug.d(TAG, "activatePaymentTerminal is false");
            return false;
        }

        CreditCardType type = getType(activity, paymentParams.getPaymentMean().getId());
        // The callback and params are stored before any branch runs. They are replaced even when
        // the type is null and the method returns false.
        this.runnable = runnableArg;

        this.paymentParams = paymentParams;

        if (type != null) {

            Debug.d(TAG, "getType = " + type);

            if (type.equals(CreditCardType.Ingenico_Axium)) {

                // GallaVio gets the callback directly and reports through it.
                GallaVioManager.Companion.getInstance().transaction(activity, paymentParams, runnableArg);
                return true;

            } else if (type.equals(CreditCardType.PayBridge)) {

                // The progress dialog is stored in the field so that both Observable callbacks,
                // and handleActivityResult, can dismiss it.
                progressDialog = new ProgressDialog(activity, activity.getString(R.string.transaction_in_process));
                progressDialog.withIcon(R.drawable.ic_pm_ingenico);
                progressDialog.show();
                PayBridgeManager payBridgeManager = new PayBridgeManager(activity);
                // bridgePay runs in fromCallable. The second lambda receives its JSON result and
                // the third receives any Throwable. Each of them dismisses the dialog first.
                Observable.Companion.fromCallable(
                        ()-> payBridgeManager.bridgePay(paymentParams),
                        (resultBridgePaye)-> {
                            try {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                if (Debug.debug) {
                                    Debug.d(TAG, resultBridgePaye.toString());
                                }
                                int code = resultBridgePaye.getInt("code");
                                // A negative "code" counts as a failed transaction. It shows
                                // transaction_ko and stores a PAYBRIGE_ERROR receipt holding the
                                // requested amount, the tips and the raw JSON.
                                if (code < 0) {
                                    Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.transaction_ko), Toast.LENGTH_LONG).show();
                                    MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                                        new CBReceipt(paymentParams.getIdNote(), paymentParams.getDocument(),
                                            paymentParams.getAmount(), "", "",
                                            resultBridgePaye.toString(), CBReceiptType.PAYBRIGE_ERROR,
                                            paymentParams.getTips(), ""), false
                                    );
                                } else {
                                    // The movement direction comes from response.type and defaults
                                    // to 1 when that field is missing or not an integer. A type of
                                    // 1 gives direction 1, and any other value, for example 2,
                                    // gives -1.
                                    int paymentMeanType = 1;
                                    try {
                                        paymentMeanType = Integer.parseInt(resultBridgePaye.getJSONObject("response").getString("type"));
                                    } catch (Exception e) {
                                        Debug.e(TAG, "Exception = " + e.getMessage());
                                    }
                                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                                    // Each entry in the payments array produces one Movement and
                                    // one PAYBRIGE_SUCCESS receipt, so a split payment returns
                                    // several movements in a single PaymentResult.
                                    JSONArray payments = resultBridgePaye.getJSONObject("response").getJSONArray("payments");
                                    for (int i = 0; i < payments.length(); i++) {
                                        float sum = Float.parseFloat(payments.getJSONObject(i).getString("amount"));
                                        // Amounts arrive in minor units and are scaled by ten to
                                        // the power of the app's decimals, then rounded to 2
                                        // places. For example, "1250" with 2 decimals becomes
                                        // 12.50.
                                        sum = Tools.round(sum / Math.pow(10, MyApplication.getDecimals()), 2);
                                        // The tip stays 0 when the entry has no tip_amount. When
                                        // present it is scaled like the amount.
                                        float tip = 0;
                                        if (payments.getJSONObject(i).has("tip_amount")) {
                                            tip = Float.parseFloat(payments.getJSONObject(i).getString("tip_amount"));
                                            tip = Tools.round(tip / Math.pow(10, MyApplication.getDecimals()), 2);
                                        }
                                        Movement movement = new Movement(
                                            1,
                                            (paymentMeanType == 1) ? 1 : -1,
                                            paymentParams.getPaymentMean(),
                                            sum,
                                            Tools.now(),
                                            paymentParams.getServiceDate(),
                                            "PayBridge",
                                            paymentParams.getIdOperator(), null);
                                        movement.setTips(tip);
                                        paymentResult.getMovements().add(movement);
                                        // Missing ticket fields are stored as empty strings rather
                                        // than left out.
                                        String customerTicket = "";
                                        String merchantTicket = "";
                                        if (payments.getJSONObject(i).has("customer_ticket")) {
                                            customerTicket = payments.getJSONObject(i).getString("customer_ticket");
                                        }
                                        if (payments.getJSONObject(i).has("merchant_ticket")) {
                                            merchantTicket = payments.getJSONObject(i).getString("merchant_ticket");
                                        }
                                        if (payments.getJSONObject(i).has("tip_amount")) {
                                            float tips = Float.parseFloat(payments.getJSONObject(i).getString("tip_amount"));
                                            tips = Tools.round(tips / Math.pow(10, MyApplication.getDecimals()), 2);
                                            movement.setTips(tips);
                                        }
                                        // The receipt takes the movement's sum and tips. Unlike
                                        // the other receipt inserts in this file, this one passes
                                        // true as the last argument.
                                        MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                                            new CBReceipt(paymentParams.getIdNote(), paymentParams.getDocument(),
                                                movement.getSum(), customerTicket, merchantTicket,
                                                resultBridgePaye.toString(), CBReceiptType.PAYBRIGE_SUCCESS,
                                                movement.getTips(), ""), true
                                        );
                                    }
                                    // success is called once, after every entry is processed. A
                                    // JSONException partway through goes to failed(null), and the
                                    // receipts already inserted for earlier entries stay in the
                                    // database.
                                    runnableArg.success(paymentResult);
                                }

                            } catch (JSONException e) {
                                Debug.e(TAG, "JSONException " + e.getMessage());
                                runnableArg.failed(null);
                            }
                            // A malformed response lands in the JSONException handler, which logs
                            // it and reports failure through the callback.
                            return null;
                        },
                        (throwable)-> {
                            if (progressDialog != null && progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.transaction_ko), Toast.LENGTH_LONG).show();
                            Debug.e(TAG, "Throwable " + throwable.getMessage());
                            return null;
                        }
                );

                return true;
            } else if (type.equals(CreditCardType.Sum_UP) && paymentParams.getAmount() > 0) {

                if (paymentParams.getAmount() > 0) {
                    // execute returns true as soon as the dialog is opened, before any payment
                    // outcome exists.
                    new SumUpDialog(activity).toPay(
                            paymentParams.getAmount(),
                            paymentParams.getMail(),
                            paymentParams.getPhone(),
                            paymentParams.getTips()
                    );
                } else {
                    Toast.makeText(activity.getApplicationContext(), R.string.impossible_operation, Toast.LENGTH_LONG).show();
                }
                return true;

            } else if (type.equals(CreditCardType.Ingenico_BT)) {

                Debug.d(TAG, "Ingenico_BT");
                Debug.d(TAG, paymentParams.getPaymentMean().getName());

                progressDialog = new ProgressDialog(activity, activity.getString(R.string.transaction_in_process));
                progressDialog.withIcon(R.drawable.ic_pm_ingenico);
                progressDialog.show();

                // For a positive amount the tips are added to the amount sent to the terminal. For
                // example, 20.00 with tips of 2.00 sends 22.00. A zero or negative amount is sent
                // unchanged, without tips.
                final float amount = (paymentParams.getAmount() > 0) ? paymentParams.getAmount() + paymentParams.getTips() : paymentParams.getAmount();

                Observable.Companion.fromCallable(
                    ()-> MyApplication.getInstance().getIngenicoManager().transaction(amount),
                    (result)-> {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The terminal's amount string is in minor units. It is scaled and
                        // rounded, then the tips are subtracted. For example, "2200" with 2
                        // decimals and tips of 2.00 gives a movement sum of 20.00.
                        float sum = Tools.round(Float.parseFloat(result.getAmount()) / Math.pow(10, MyApplication.getDecimals()), 2) - paymentParams.getTips();
                        // The INGENICO_PCL_SUCCESS receipt is written before the callback is told
                        // about the success.
                        MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                            new CBReceipt(paymentParams.getIdNote(), paymentParams.getDocument(), sum, "", "", "",
                                CBReceiptType.INGENICO_PCL_SUCCESS, paymentParams.getTips(), ""), false
                        );
                        Movement movement = new Movement(
                            1,
                            1,
                            paymentParams.getPaymentMean(),
                            sum,
                            Tools.now(),
                            paymentParams.getServiceDate(),
                            "INGENICO_TRANSACTION",
                            paymentParams.getIdOperator(), null);

                        movement.setTips(paymentParams.getTips());

                        PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                        paymentResult.getMovements().add(movement);
                        runnableArg.success(paymentResult);
                        return null;
                    },
                    (throwable)-> {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.transaction_ko), Toast.LENGTH_LONG).show();
                        Debug.e(TAG, "Throwable " + throwable.getMessage());
                        return null;
                    }
                );

                return true;

            } else if (type.equals(CreditCardType.Touch_Point_Payment)) {
                new TouchPaymentManager().pay(activity, paymentParams, runnableArg);
                return true;
            } else if (type.equals(CreditCardType.Alrotro)) {
                // The sign of the amount chooses the Alrotro call: positive pays and anything else
                // refunds. No callback is passed here; the PAY_WITH_ALROTRO_INTENT_CODE branch of
                // handleActivityResult uses the stored runnable.
                if (paymentParams.getAmount() > 0) {
                    AlrotroManager.getInstance().pay(activity, paymentParams);
                } else {
                    AlrotroManager.getInstance().refund(activity, paymentParams);
                }
                return true;
            } else if (type.equals(CreditCardType.MyPOSPayment)) {
                Debug.d(TAG, "getType = " + CreditCardType.MyPOSPayment);
                if (paymentParams.getAmount() > 0) {
                    new MyPosPayment(activity).pay(paymentParams);
                } else {
                    new MyPosPayment(activity).refund(paymentParams);
                }
                Debug.d(TAG, "return true");
                return true;
            } else if (type.equals(CreditCardType.MyPOSPaymentTwint)) {
                // Only positive amounts start a TWINT payment. A non-positive amount starts
                // nothing, yet the method still returns true.
                if (paymentParams.getAmount() > 0) {
                    new MyPosPayment(activity).payTwint(paymentParams);
                }
                return true;
            } else if (type.equals(CreditCardType.MyPOSPaymentGlass)) {
                // Like the TWINT branch, a non-positive amount starts no Glass operation but still
                // returns true.
                if (paymentParams.getAmount() > 0) {
                    new MyPosGlassPayment(activity).pay(paymentParams);
                }
                return true;
            } else if (type.equals(CreditCardType.Worldline_Tap_Mobile)) {
                if (paymentParams.getAmount() > 0) {
                    WordlinePaymentActivity.Companion.getInstance().pay(activity, paymentParams);
                } else {
                    // Worldline refunds also pass paymentParams.getComment() as a separate
                    // argument.
                    WordlinePaymentActivity.Companion.getInstance().refund(activity, paymentParams, paymentParams.getComment());
                }
                return true;
            } else if (type.equals(CreditCardType.MyPOSPaymentSlave)) {
                // The dialog is built here but not shown. The slave manager receives it, and
                // because it is also stored in the field, handleActivityResult dismisses it if it
                // is showing when a result arrives.
                progressDialog = new ProgressDialog(activity, activity.getString(R.string.transaction_in_process));
                progressDialog.withIcon(R.drawable.ic_pm_ingenico);
                if (paymentParams.getAmount() > 0) {
                    MyPosSlaveManager.getInstance().pay(activity, paymentParams, progressDialog);
                } else {
                    MyPosSlaveManager.getInstance().refund(activity, paymentParams, progressDialog);
                }
                return true;
            } else if (type.equals(CreditCardType.ZalsaVel)) {
                TorlatroManager.getInstance().transaction(activity, runnableArg, paymentParams);
                return true;
            } else if (type.equals(CreditCardType.Nepting_Payment)) {
                if (paymentParams.getAmount() > 0) {
                    // Nepting payments pass the document, amount and tips as separate values
                    // instead of the whole params object.
                    NeptingAndroidPaymentManager.getInstance().pay(activity, paymentParams.getDocument(), paymentParams.getAmount(), paymentParams.getTips());
                } else {
                    // Refunds pass a positive value, the absolute amount plus tips. For example,
                    // an amount of -15.00 with tips of 1.00 sends 16.00.
                    NeptingAndroidPaymentManager.getInstance().confirmRefund(activity, Math.abs(paymentParams.getAmount()) + paymentParams.getTips());
                }
                return true;
            } else if (type.equals(CreditCardType.Pax_Payment)) {
                // Pax gets the whole params object for every amount, with no sign check in this
                // method.
                PaxAndroidPaymentManager.getInstance().prepareTransaction(activity, paymentParams);
                return true;
            } else if (type.equals(CreditCardType.Smile_And_Payment)) {
                if (paymentParams.getAmount() > 0) {
                    SmileAndPayPaymentManager.Companion.getInstance().pay(activity, paymentParams.getDocument(), paymentParams.getAmount(), paymentParams.getTips());
                    return true;
                }
                // A non-positive amount is not handled by Smile_And_Payment, so execute reports
                // false for it.
                return false;
            } else if (type.equals(CreditCardType.Concert_Protocol)) {
                new ConcertPaymentManager().execute(activity, paymentParams, runnableArg);
                return true;
            } else if (type.equals(CreditCardType.VIVA_WALLET)) {
                // The note id is saved in local preferences under VIVAWALLET_NOTEID before the
                // wallet activity starts.
                LocalPreferenceManager.getInstance(activity).putLong(LocalPreferenceConstant.VIVAWALLET_NOTEID, paymentParams.getIdNote());

                // The callback and params are set on the VivaWalletActivity companion before
                // startActivity, because the launch uses startActivity rather than
                // startActivityForResult. The outcome therefore arrives through this callback and
                // not through handleActivityResult.
                VivaWalletActivity.Companion.setCallback(
                        new VivaWalletActivity.Companion.CallbackToEvvador() {
                            @Override
                            public void onRefund(Movement movement) {
                                // A refund reports success with one movement but stores no
                                // receipt.
                                if (runnableArg != null) {
                                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                                    paymentResult.getMovements().add(movement);
                                    runnableArg.success(paymentResult);
                                }
                            }

                            @Override
                            public void onSuccess(Movement movement) {
                                if (runnableArg != null) {
                                    PaymentResult paymentResult = new PaymentResult(new ArrayList<>());
                                    paymentResult.getMovements().add(movement);
                                    runnableArg.success(paymentResult);
                                }
                                // A successful payment stores a VIVA_WALLET_SUCCESS receipt with
                                // tips of 0 after the callback has been told.
                                MyApplication.getInstance().getDatabase().cbReceiptHelper.insert(
                                    new CBReceipt(paymentParams.getIdNote(), paymentParams.getDocument(), movement.getSum(),
                                        "", "", "",
                                        CBReceiptType.VIVA_WALLET_SUCCESS, 0, ""), false
                                );
                            }

                            @Override
                            public void onCancel() {
                                Toast.makeText(activity.getApplicationContext(), R.string.action_cancel, Toast.LENGTH_LONG).show();
                                runnableArg.cancelled(null);
                            }

                            @Override
                            public void onFailed(String msg) {
                                Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
                                runnableArg.failed(null);
                            }
                        }
                );
                VivaWalletActivity.Companion.setPaymentParams(paymentParams);
                activity.startActivity(new Intent(activity, VivaWalletActivity.class));
                return true;
            } else if (type.equals(CreditCardType.CCV_Protocol)) {
                Debug.d(TAG, "CCV_Protocol");
                CCVManager.getInstance().transaction(activity, runnableArg, paymentParams);
                return true;
            }

        } else {
            // A null type leaves the stored runnable and params already replaced, and execute
            // returns false.
            Debug.d(TAG, "getType is null");
        }

        // Also reached by a Sum_UP type with a non-positive amount, because that branch's
        // condition fails and none of the later branches match Sum_UP.
        return false;
    }

    /**
     * Exactly five payment-mean ids count as card payments. getType uses this test to choose its
     * longest chain of terminal checks.
     */
    public static boolean isCreditCardPayment(long id) {
        return (id == MovementConstant.CONSTANT_CREDIT_CARD || id == MovementConstant.CONSTANT_CARTE_RESTAURANT || id == MovementConstant.CONSTANT_CARTE_DEJEUNER_CALEDONIEN || id == MovementConstant.CONSTANT_AMERICAN_EXPRESS || id == MovementConstant.CONSTANT_DINERS_CLUB);
    }

    /**
     * The terminal integrations this class routes to. getType and getTpeConnected return one of
     * these or null, and execute branches on the value with equals.
     */
    public enum CreditCardType {
        Pax_Payment,
        Nepting_Payment,
        Sum_UP,
        Ingenico_BT,
        Concert_Protocol,
        Alrotro,
        CCV_Protocol,
        CCV_Terminal,
        PayBridge,
        ZalsaVel,
        VIVA_WALLET,
        Smile_And_Payment,
        Ingenico_Axium,
        MyPOSPaymentGlass,
        MyPOSPayment,
        MyPOSPaymentTwint,
        MyPOSPaymentSlave,
        Worldline_Tap_Mobile,
        Touch_Point_Payment
    }

    /**
     * Status tags stored with CBReceipt records. In this class, only the SumUp result handler and
     * the PayBridge, Ingenico_BT and VIVA_WALLET branches of execute write receipts, using
     * SUMUP_SUCCESS, PAYBRIGE_SUCCESS, PAYBRIGE_ERROR, INGENICO_PCL_SUCCESS and
     * VIVA_WALLET_SUCCESS.
     */
    public enum CBReceiptType {
        INGENICO_PCL_SUCCESS,
        SUMUP_SUCCESS,
        CCV_SUCCESS,
        PAYBRIGE_SUCCESS,
        PAYBRIGE_ERROR,
        ALROTRO_ERROR,
        ALROTRO_SUCCESS,
        NEPTING_SUCCESS,
        NEPTING_ERROR,
        TOUCH_POINT_ERROR,
        TOUCH_POINT_SUCCESS,
        PAX_PAYMENT_SUCCESS,
        PAX_PAYMENT_ERROR,
        CONCERT_SUCCESS,
        TAP_TO_PHONE_SUCCESS,
        ZALSAVEL_SUCCESS,
        VIVA_WALLET_SUCCESS,
        MYPOS_SUCCESS,
        MYPOS_ERROR,
        MYPOS_GLASS_SUCCESS,
        MYPOS_SLAVE_SUCCESS,
        WORLDLINE_SUCCESS,
    }
}
