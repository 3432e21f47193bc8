package com.evvador.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.AskInformationsDialog;
import com.evvador.dialogs.LicenceExpiredDialog;
import com.evvador.dialogs.PointOfSaleDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.fragments.LoginFragment;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher. Logged in, it shows the splash, which synchronises and opens HomeActivity; else the
 * login form. A login signs the account in on the back office, refuses an expired licence, lets
 * the user choose the point of sale (and complete the merchant's details when they are missing),
 * registers this device, stores the account's key and the device number, then hands over to the
 * splash.
 */
public class LoginActivity extends MyAppCompatActivity {
    public static final String TAG = "LoginActivity";

    /**
     * Key, in the preferences file "LAST_CONNECTION", of the logged account's key: "-99" when no
     * account is logged in.
     */
    public static final String ID = "ID";
    /**
     * Key of the result code in the server's answers (success when above 0).
     */
    public static final String CODE = "code";

    private static final String LAST_CONNECTION = "LAST_CONNECTION";
    private static final String NOT_LOGGED = "-99";

    /**
     * Shown by the login form before doLogin; doLogin dismisses it.
     */
    public ProgressDialog progressDialog;
    private SplashFragment splashFragment;

    public static boolean isLogged(Context ctx) {
        return !ctx.getSharedPreferences(LAST_CONNECTION, MODE_PRIVATE).getString(ID, NOT_LOGGED).equals(NOT_LOGGED);
    }

    /**
     * Forgets the logged account and closes its database. True once the change is written.
     */
    public static boolean logout(Context ctx) {
        MyApplication.getInstance().clearDatabase();
        return ctx.getSharedPreferences(LAST_CONNECTION, MODE_PRIVATE).edit().remove(ID).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this, null);

        Fragment shown = getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (shown instanceof SplashFragment) {
            splashFragment = (SplashFragment) shown;
        } else if (shown == null) {
            // Not logged, the form: the splash's own "not logged" branch would open HomeActivity,
            // which sends back here.
            if (isLogged(this))
                showSplash();
            else
                getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new LoginFragment(), LoginFragment.TAG).commit();
        }
    }

    private void showSplash() {
        splashFragment = SplashFragment.newInstance();
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, splashFragment, SplashFragment.TAG).commitAllowingStateLoss();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Granted or not, the splash goes on: a refused permission only disables its device.
        if (requestCode == 666 && splashFragment != null)
            splashFragment.initialize();
    }

    /**
     * 9301: the login code read by the camera (debug builds): the account's key, signed in without
     * the password.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9301 && resultCode == RESULT_OK && data != null && data.getStringExtra("SCAN_RESULT") != null) {
            progressDialog.setTitle(getString(R.string.connecting));
            progressDialog.show();
            checkLicence(data.getStringExtra("SCAN_RESULT").trim());
        }
    }

    /**
     * Signs the account in with its e-mail and password; the back office answers the account's
     * key.
     */
    public void doLogin(String email, String password) {
        Debug.d(TAG, "doLogin() is called");
        Observable.Companion.fromCallable(() -> {
            JSONObject credentials = new JSONObject();
            try {
                credentials.put("mail", email);
                credentials.put("password", password);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
            return new MyHttpConnection(this).apiFulleAppsNOSECURE("", "POST", "/login", credentials);
        }, response -> {
            if (accepted(response))
                checkLicence(response.optString("user_key"));
            return null;
        });
    }

    /**
     * An expired licence ends the login in the expired licence dialog (subscription, support, or
     * the free licence for a trial); else the point of sale is chosen.
     */
    private void checkLicence(String userKey) {
        Observable.Companion.fromCallable(() -> new MyHttpConnection(this).apiFulleAppsNOSECURE(userKey, "GET", "/account", new JSONObject()), response -> {
            if (!accepted(response))
                return null;
            JSONObject account = response.optJSONObject("object");
            if (account == null) {
                refuse(getString(R.string.error_retry));
            } else if (Tools.isExpired(account.optString("expiration"))) {
                progressDialog.dismiss();
                JSONObject resaler = account.optJSONObject("resaler") != null ? account.optJSONObject("resaler") : new JSONObject();
                new LicenceExpiredDialog(this, userKey, resaler.optString("support"), resaler.optString("support_phone"), account.optBoolean("is_trial")) {
                    @Override
                    public void onValid() {
                        dismiss();
                    }
                }.show();
            } else {
                choosePointOfSale(userKey, account);
            }
            return null;
        });
    }

    private void choosePointOfSale(String userKey, JSONObject account) {
        Observable.Companion.fromCallable(() -> new MyHttpConnection(this).apiFulleAppsNOSECURE(userKey, "GET", "/points_of_sale", new JSONObject()), response -> {
            if (!accepted(response))
                return null;
            progressDialog.dismiss();
            PointOfSaleDialog dialog = new PointOfSaleDialog(this, response) {
                @Override
                public void onSelected() {
                    askInformations(userKey, account, pointOfSale(response, PointOfSaleDialog.selected.id));
                }
            };
            if (dialog.getSinglePos())
                dialog.onSelected();
            else
                dialog.show();
            return null;
        });
    }

    private static JSONObject pointOfSale(JSONObject response, long id) {
        JSONArray list = response.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            if (list.optJSONObject(i).optLong("id") == id)
                return list.optJSONObject(i);
        }
        return new JSONObject();
    }

    /**
     * The merchant's activity and the point of sale's address are asked for when the back office
     * lacks them.
     */
    private void askInformations(String userKey, JSONObject account, JSONObject pointOfSale) {
        int idActivity = account.optInt("id_activity");
        if (idActivity > 0 && !pointOfSale.optString("address").isEmpty() && !pointOfSale.optString("postal").isEmpty() && !pointOfSale.optString("city").isEmpty()) {
            register(userKey, pointOfSale.optLong("id"));
            return;
        }
        try {
            new AskInformationsDialog(this, idActivity, pointOfSale, userKey) {
                @Override
                public void onValid() {
                    register(userKey, pointOfSale.optLong("id"));
                }
            }.show();
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
            refuse(getString(R.string.error_retry));
        }
    }

    /**
     * Registers this device on the point of sale; its id is the device number (pref prefix) that
     * the tickets and the secure calls carry. Then the account is logged in and the splash runs the
     * first synchronisation.
     */
    private void register(String userKey, long idPointOfSale) {
        progressDialog.setTitle(getString(R.string.connecting));
        progressDialog.show();
        Observable.Companion.fromCallable(() -> {
            JSONObject device = new JSONObject();
            try {
                device.put("id_point_of_sale", idPointOfSale);
                device.put("name", Build.MODEL);
                device.put("sn", Tools.getSerialNumber());
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
            return new MyHttpConnection(this).apiFulleAppsNOSECURE(userKey, "POST", "/devices", device);
        }, response -> {
            if (!accepted(response))
                return null;
            LocalPreferenceManager.getInstance(this).putInt(LocalPreferenceConstant.prefix, response.optInt("id", 1));
            getSharedPreferences(LAST_CONNECTION, MODE_PRIVATE).edit().putString(ID, userKey).commit();
            progressDialog.dismiss();
            showSplash();
            return null;
        });
    }

    /**
     * True for an answer, unless its code is 0 or below; else the login stops on the reason.
     */
    private boolean accepted(JSONObject response) {
        if (response == null) {
            refuse(getString(R.string.error_synchronize));
            return false;
        }
        if (response.optInt(CODE, 1) <= 0) {
            refuse(MyHttpConnectionError.getErrorAPI(this, response.optString("message")));
            return false;
        }
        return true;
    }

    private void refuse(String reason) {
        progressDialog.dismiss();
        AlertView.showAlert(getString(R.string.error), reason, this, null);
    }
}
