/*
 * Asks for an optional SMS phone number and receipt email, then starts a terminal payment through
 * Controller and shows an in-progress layout. The private constructor checks the connection
 * settings, rounds the amount and wraps this dialog in a CallbackForTransaction that Controller
 * receives as its Result. setRefund, setGestionSms and setGestionMail must be called before the
 * view is created, since onViewCreated and onValid read those flags. When both the SMS and mail
 * fields are turned off, the request is sent as soon as the view exists, without waiting for a
 * click.
 */
package com.torterio.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;

import com.evvador.R;
import com.torterio.Controller;
import com.torterio.RequestParameters;
import com.torterio.Result;
import com.torterio.utility.ConcertModel;
import com.evvador.dialogs.MyDialogFragment;
import com.branono.devicerecognizer.POSDevices;

public class DialogTransaction extends MyDialogFragment {

    private final String TAG = "DialogTransaction";
    private EditText emailEditText;
    private EditText phoneNumberEditText;
    private LinearLayout phoneField;
    private LinearLayout mailField;
    private Switch isWantToSendSmsSwitch;
    /**
     * Holds the absolute amount rounded to an integer: -12.6f gives 13, 12.4f gives 12.
     */
    private int amountInInteger = 0;
    private boolean refund = false;
    /**
     * Each flag shows or hides its input field; with both false nothing is asked and the request
     * goes out immediately.
     */
    private boolean gestionSms = true;
    private boolean gestionMail = true;

    private final String ipAddress;
    private final String portAddress;
    private final String currency;
    private final Activity activity;
    private final ConcertModel modelTpe;
    private final String email;
    private final String phoneNumber;
    /**
     * A new Controller is created for each sent request.
     */
    private Controller controller;
    private final CallbackDialogTransaction callbackDialogTransaction;
    /**
     * Passed on as private data only when the model is VIVAWALLET.
     */
    private final String jsonVivaWalletParams;

    /**
     * Given to Controller as the Result that receives the terminal's answer.
     */
    private final Result callback;

    public interface CallbackDialogTransaction {
        void payment(float amount, String transactionId, String date);
        void cancel();
        void error(int errorCode, String errorMessage);
    }

    /**
     * The long currency code is kept as a string, e.g. 978 becomes "978"; bad connection settings
     * make the constructor throw.
     */
    public static DialogTransaction newInstance(Activity activity, String ipAddress, String port, String phoneNumber, String mail, ConcertModel modelTpe, float amount, long currency, final String jsonVivaWalletParams, CallbackDialogTransaction callback) {
        DialogTransaction dialogTransaction = new DialogTransaction(activity, ipAddress, port, phoneNumber, mail, modelTpe, amount, currency, jsonVivaWalletParams, callback);
        Bundle args = new Bundle();
        args.putInt("layout", R.layout.dialog_transaction_parameters);
        args.putInt("gravity", Gravity.TOP);
        dialogTransaction.setArguments(args);
        return dialogTransaction;
    }

    /**
     * Used only when the system rebuilds the dialog, which then closes (see onViewCreated): the
     * caller's callback is not kept.
     */
    public DialogTransaction() {
        // The chained assignment sets all six strings to null.
        ipAddress = portAddress = currency = email = phoneNumber = jsonVivaWalletParams = null;
        activity = null;
        modelTpe = null;
        callbackDialogTransaction = null;
        callback = null;
    }

    private DialogTransaction(Activity activity, String ipAddress, String port, final String phoneNumber, final String mail, final ConcertModel modelTpe, float amount, long currency, final String jsonVivaWalletParams, final CallbackDialogTransaction callback) throws NullPointerException{
        // NullPointerException is thrown for empty strings and for a currency of zero or less too,
        // not only for null values.
        if(ipAddress == null || ipAddress.isEmpty() ||
                port == null || port.isEmpty() ||
                modelTpe == null ||
                currency <= 0) {
            throw new NullPointerException();
        }

        this.callbackDialogTransaction = callback;
        this.jsonVivaWalletParams = jsonVivaWalletParams;
        this.ipAddress = ipAddress;
        this.portAddress = port;
        this.modelTpe = modelTpe;
        this.currency = String.valueOf(currency);
        this.phoneNumber = phoneNumber;
        this.email = mail;
        this.amountInInteger = Math.round(Math.abs(amount));
        this.activity = activity;

        this.callback = new CallbackForTransaction(DialogTransaction.this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt by the system, it has no callback to report to: it closes as the cancel button
        // does, before anything is sent.
        if (callbackDialogTransaction == null) {
            dismiss();
            return;
        }
        setTitle(R.string.concert_protocol);
        setNeutralVisibility(View.GONE);
        // Back and outside touches do not close it; while the form is shown only the cancel button
        // does.
        setCancelable(false);

        phoneField = view.findViewById(R.id.phone_field);
        mailField = view.findViewById(R.id.mail_field);

        phoneNumberEditText = view.findViewById(R.id.phone_number);
        isWantToSendSmsSwitch = view.findViewById(R.id.is_want_to_send_sms);
        // Each tap on the switch enables or disables the phone field to match its checked state.
        isWantToSendSmsSwitch.setOnClickListener(DialogTransaction.this::setShowAskPhone);
        emailEditText = view.findViewById(R.id.email);

        // A null or empty prefill leaves the field blank.
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            phoneNumberEditText.setText(phoneNumber);
        } else {
            phoneNumberEditText.setText("");
        }
        if (email != null && !email.isEmpty()) {
            emailEditText.setText(email);
        } else {
            emailEditText.setText("");
        }

        setNegativeVisibility(View.VISIBLE);
        setNegativeButton(R.string.action_cancel);
        // Closing here does not call callbackDialogTransaction.
        setNegativeListener(view1 -> DialogTransaction.this.dismiss());

        setPositiveVisibility(View.VISIBLE);
        setPositiveButton(R.string.valid);
        setPositiveListener(DialogTransaction.this::onValid);

        if(gestionSms) {
            phoneField.setVisibility(View.VISIBLE);
        } else {
            phoneField.setVisibility(View.GONE);
        }

        if(gestionMail) {
            mailField.setVisibility(View.VISIBLE);
        } else {
            mailField.setVisibility(View.GONE);
        }

        if(!gestionSms && !gestionMail) {
            // The null view is ignored by onValid, which only reads fields.
            onValid(null);
        }
    }

    private void setShowAskPhone(final View view) {
        if (getIsWantToSendSms()) {
            phoneNumberEditText.setEnabled(true);
        } else {
            phoneNumberEditText.setEnabled(false);
        }
    }

    private void onValid(final View view) {
        final RequestParameters requestParameters = new RequestParameters();
        requestParameters.setIpAddress(ipAddress);
        requestParameters.setPort(portAddress);
        requestParameters.setModelTpe(modelTpe);

        // The email is sent only if its field is visible and not empty; the phone number also
        // needs the SMS switch checked.
        requestParameters.setEmail(getEmailString());
        requestParameters.setPhoneNumber(getPhoneNumberString());
        requestParameters.setAmount(amountInInteger);
        requestParameters.setRefund(refund);
        requestParameters.setCurrency(currency);
        if(modelTpe.equals(ConcertModel.VIVAWALLET)) {
            requestParameters.setPrivateData(jsonVivaWalletParams);
        }
        controller = new Controller(this.activity, requestParameters, this.callback);
        // The request is sent before the layout changes, and its outcome arrives through the
        // CallbackForTransaction held in callback.
        controller.sendRequest();

        // Swapping in the in-progress layout and hiding both buttons stops a second click from
        // sending the request again.
        super.setLayout(View.inflate(activity, R.layout.dialog_in_transaction, null));
        super.setNegativeVisibility(View.GONE);
        super.setPositiveVisibility(View.GONE);
        if (POSDevices.INSTANCE.isSolralioT650()) {
            // getLaunchIntentForPackage returns null when that package has no launchable activity,
            // in which case nothing is started.
            Intent intent = activity.getPackageManager().getLaunchIntentForPackage("com.solralio.fr.am");
            if (intent != null) {
                activity.startActivity(intent);
            }
        }
    }

    private boolean getIsWantToSendSms() {
        return isWantToSendSmsSwitch.isChecked();
    }

    private String getEmailString() {
        // The emptiness test uses the untrimmed text, so "  " passes it and then returns "" after
        // trimming.
        if (mailField != null && mailField.getVisibility() == View.VISIBLE && emailEditText.getText().toString() != null && !emailEditText.getText().toString().isEmpty()) {
            return emailEditText.getText().toString().trim();
        } else {
            return "";
        }
    }

    private String getPhoneNumberString() {
        // The switch is read even while the field is visible, so a typed number is dropped when
        // SMS is not wanted.
        if (phoneField != null && phoneField.getVisibility() == View.VISIBLE && getIsWantToSendSms() && phoneNumberEditText.getText().toString() != null && !phoneNumberEditText.getText().toString().isEmpty()) {
            return phoneNumberEditText.getText().toString().trim();
        } else {
            return "";
        }
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException.
     */
    public void setRefund(Boolean b) {
        this.refund = b;
    }

    public boolean isRefund() {
        return refund;
    }

    /**
     * Has an effect only if called before onViewCreated runs.
     */
    public void setGestionSms(boolean gestionSms) {
        this.gestionSms = gestionSms;
    }

    public void setGestionMail(boolean gestionMail) {
        this.gestionMail = gestionMail;
    }

    /**
     * Null when the system rebuilt the dialog with the no-argument constructor.
     */
    public CallbackDialogTransaction getCallbackDialogTransaction() {
        return callbackDialogTransaction;
    }
}
