/*
 * Configures and uses a SumUp card-reader account. The dialog collects an email and password,
 * exchanges them through SumUpManager for tokens, stores the credentials and flags in
 * LocalPreferenceManager, then logs the SDK in; when built with a Movement it instead uses the
 * typed credentials to refund that movement and run the callback. The constructor checks the SDK
 * login state and the device location mode before filling the view. If location is off it opens a
 * prompt and keeps it in askGps, after which show() does nothing. toPay() starts a payment only
 * when the SDK reports a login and location is on.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.DeviceActivity;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.SumUpManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.textfield.TextInputEditText;
import com.fenvevo.merchant.reader.api.SumUpAPI;

import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

public class SumUpDialog extends MyDialog {

    public static final String TAG = "SumUpDialog";

    final private Activity activity;

    private final TextInputEditText mail;
    private final TextInputEditText password;

    private String mailString;
    private String passwordString;

    /**
     * Filled by onValid from getTokenByEmail: index 0 is the token passed to loginSumUp and index
     * 1 is stored as the refresh token. Until then both slots are null.
     */
    protected String[] accessToken = new String[2];

    private final SumUpManager manager;

    /**
     * Non-null only in refund mode, where it switches the positive action from login to refund and
     * keeps the stored password out of the field.
     */
    private final Movement paymentToRefound;
    private final Callable<Void> callback;

    /**
     * Set only when location was found off; while it is non-null, show() never opens this dialog.
     */
    private ConfirmDialog askGps;
    /**
     * Set by requestGMSLocalisation during construction; toPay needs it true before it starts a
     * payment.
     */
    boolean isGps = false;
    /**
     * Forces the credential fields and positive button visible when the SDK login check throws,
     * and is reset once it has been used.
     */
    boolean firstlaunch = false;

    public SumUpDialog(Activity context) {
        this(context, null, null);
    }

    public SumUpDialog(Activity context, Movement payment, Callable<Void> callback) {
        super(context, View.inflate(context, R.layout.sumup_informations_dialog, null), R.string.enable, R.string.disable, R.string.back);
        setTitle(R.string.payment_sumup);

        this.activity = context;
        manager = new SumUpManager(activity);
        setSubTitle(LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.SUM_UP_USERNAME, ""));

        paymentToRefound = payment;
        this.callback = callback;

        // A throwing isLoggedIn marks a first launch; the location check runs in every case
        // through finally.
        try {
            if (SumUpAPI.isLoggedIn() && paymentToRefound == null) {
                firstlaunch = false;
            }
        } catch (Exception e) {
            firstlaunch = true;
        } finally {
            requestGMSLocalisation();
        }

        mailString = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.SUM_UP_USERNAME, "");
        // The password is kept Base64-encoded in preferences, written that way by onValid; an
        // empty value means none is stored.
        String encodePass = LocalPreferenceManager.getInstance(context).getString(LocalPreferenceConstant.SUM_UP_PASSWORD, "");
        if (!encodePass.isEmpty()) {
            byte[] data = Base64.decode(encodePass, Base64.DEFAULT);
            passwordString = new String(data);
        } else {
            passwordString = "";
        }

        mail = getView().findViewById(R.id.mail);
        mail.setText(mailString);
        password = getView().findViewById(R.id.password);
        // In refund mode the password must be typed again; only the email is prefilled.
        if (paymentToRefound == null) {
            password.setText(passwordString);
        }
        LinearLayout linearLayout = getView().findViewById(R.id.textField);

        setButtonsVertical();

        setNeutralVisibility(View.VISIBLE);
        setNeutralListener(view -> dismiss());
        // Disabling clears all stored SumUp settings and logs the SDK out. Any exception from the
        // SDK calls is ignored so the dialog still closes.
        setNegativeListener(view -> {
            Toast.makeText(context.getApplicationContext(), R.string.saved_configuration, Toast.LENGTH_SHORT).show();
            resetPreferenceSumUp();
            try {
                if (SumUpAPI.isLoggedIn()) {
                    SumUpAPI.logout();
                }
            } catch (Exception ignored) {
            }
            dismiss();
        });
        setPositiveListener(view -> {
            onValid();
            dismiss();
        });

        // Refund mode or a failed login check always shows the form. Otherwise the form and the
        // positive button are hidden once SUM_UP_GESTION is set, which onValid does after a
        // successful login.
        if (payment != null || firstlaunch) {
            linearLayout.setVisibility(View.VISIBLE);
            firstlaunch = false;
            setPositiveVisibility(View.VISIBLE);
        } else {
            linearLayout.setVisibility(LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false) ? View.GONE : View.VISIBLE);
            setPositiveVisibility(LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Clears the configured flag and the stored username, password and refresh token, so show() no
     * longer logs in on its own.
     */
    private void resetPreferenceSumUp() {
        LocalPreferenceManager.getInstance(this.activity).putBoolean(LocalPreferenceConstant.SUM_UP_GESTION, false);
        LocalPreferenceManager.getInstance(this.activity).putString(LocalPreferenceConstant.SUM_UP_USERNAME, "");
        LocalPreferenceManager.getInstance(this.activity).putString(LocalPreferenceConstant.SUM_UP_PASSWORD, "");
        LocalPreferenceManager.getInstance(this.activity).putString(LocalPreferenceConstant.SUM_UP_REFRESH_TOKEN, "");
    }

    /**
     * Sets isGps from the secure LOCATION_MODE setting: high accuracy, sensors only or battery
     * saving all count as on. If reading the setting throws, isGps keeps its current value. When
     * it is off, a confirm dialog opens whose valid action launches the system location settings,
     * with a toast if no activity handles that intent.
     */
    private void requestGMSLocalisation() {
        try {
            int locationMode = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.LOCATION_MODE);
            Debug.d(TAG, "locationMode = " + locationMode);
            if (locationMode == Settings.Secure.LOCATION_MODE_HIGH_ACCURACY ||
                    locationMode == Settings.Secure.LOCATION_MODE_SENSORS_ONLY ||
                    locationMode == Settings.Secure.LOCATION_MODE_BATTERY_SAVING) {
                isGps = true;
            } else {
                this.isGps = false;
            }
        } catch (Exception e) {

        }
        if (!this.isGps) {
            askGps = new ConfirmDialog(R.string.valid, R.string.action_cancel, activity.getResources().getString(R.string.payment_sumup), activity.getResources().getString(R.string.description_activate_localisation_sumup), activity) {
                @Override
                public void onValid() {
                    try {
                        SumUpDialog.this.activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(SumUpDialog.this.activity, R.string.unavailable_feature, Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            askGps.getTextView().setText(Tools.fromHtml(activity.getResources().getString(R.string.description_activate_localisation_sumup)));
            askGps.show();
        }
    }

    /**
     * Returns true as soon as the system reports at least one network; it does not check whether
     * that network is connected or has internet.
     */
    private boolean requestConnectivity() {
        ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network[] networks = connectivityManager.getAllNetworks();
        if (networks.length > 0) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Checks run in this order: a pending location prompt does nothing, no network gives a toast
     * and dismiss, and DeviceActivity always shows the form. Next, a stored refresh token outside
     * refund mode skips the form and logs in through onValid with the prefilled credentials. In
     * any other case the form is shown.
     */
    @Override
    public void show() {
        if (askGps == null) {
            if (!requestConnectivity()) {
                Toast.makeText(activity.getApplicationContext(), R.string.warning_internet_required, Toast.LENGTH_LONG).show();
                dismiss();
            } else {
                if (activity instanceof DeviceActivity) {
                    super.show();
                } else {
                    if (!LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.SUM_UP_REFRESH_TOKEN, "").isEmpty() && paymentToRefound == null) {
                        dismiss();
                        onValid();
                    } else {
                        super.show();
                    }
                }
            }
        }
    }

    /**
     * Pays only when the SDK reports a login and location is on; otherwise nothing happens. If the
     * SDK throws, the dialog is shown instead so the user can log in.
     */
    public void toPay(float amount, String transactionCode, String description, float tip) {
        try {
            if (SumUpAPI.isLoggedIn() && isGps) {
                manager.preparePayment();
                manager.payment(amount, transactionCode, description, tip);
            }
        } catch (Exception e) {
            show();
        }
    }

    /**
     * Passes accessToken[0], which is null until onValid has fetched a token.
     */
    public void loginSumUp() {
        manager.loginSumUp(accessToken[0]);
    }

    /**
     * Reads the fields, then requires a non-empty email and password and a valid email before it
     * either refunds or logs in. A refund uses the transaction_code inside the movement's JSON
     * comment; a malformed comment is only printed and no toast is shown. Every path that neither
     * refunds nor logs in ends on the generic error toast, so an invalid email shows two toasts.
     */
    private void onValid() {
        // Keeps the values loaded in the constructor if a field returns null text.
        if (mail.getText() != null && password.getText() != null) {
            mailString = mail.getText().toString();
            passwordString = password.getText().toString();
        }
        if (mailString != null && !mailString.isEmpty() && passwordString != null && !passwordString.isEmpty()) {
            if (
                    Tools.isValidEmail(mailString)
            ) {
                if (paymentToRefound != null) {
                    try {
                        manager.refund(mailString, passwordString, paymentToRefound.getAmount(), new JSONObject(paymentToRefound.getComment()).getString("transaction_code"), callback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // A null or empty access token falls through to the error toast without saving
                // anything.
                accessToken = manager.getTokenByEmail(mailString, passwordString);
                if (accessToken[0] != null && !accessToken[0].isEmpty()) {
                    LocalPreferenceManager
                            .getInstance(activity)
                            .putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
                    LocalPreferenceManager
                            .getInstance(activity)
                            .putBoolean(LocalPreferenceConstant.SUM_UP_GESTION, true);
                    LocalPreferenceManager
                            .getInstance(activity)
                            .putString(LocalPreferenceConstant.SUM_UP_USERNAME, mailString);
                    String encodePass = Base64.encodeToString(passwordString.getBytes(), Base64.DEFAULT);
                    LocalPreferenceManager
                            .getInstance(activity)
                            .putString(LocalPreferenceConstant.SUM_UP_PASSWORD, encodePass);
                    LocalPreferenceManager
                            .getInstance(activity)
                            .putString(LocalPreferenceConstant.SUM_UP_REFRESH_TOKEN, accessToken[1]);
                    // The flags, email, Base64 password and refresh token are all saved before the
                    // SDK login is attempted.
                    loginSumUp();
                    return;
                }

            } else {
                Toast.makeText(activity.getApplicationContext(), R.string.invalid_email, Toast.LENGTH_SHORT).show();
            }
        }

        Toast.makeText(activity.getApplicationContext(), R.string.error, Toast.LENGTH_LONG).show();
    }
}
