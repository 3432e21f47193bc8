package com.evvador.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.activities.LoginActivity;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

/**
 * The login form. Input is checked locally, and only a valid form is handed to
 * LoginActivity.doLogin.
 */
public class LoginFragment extends Fragment implements KeyEvent.Callback {
    private EditText mLoginEmailView;
    private EditText mLoginPasswordView;

    public final static String TAG = "LoginFragment";

    /**
     * Set in onCreateView. The host activity must be a LoginActivity, or the cast throws.
     */
    LoginActivity loginActivity;

    public LoginFragment() {} // Required empty public constructor

    @NonNull
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * Inflate the layout for this fragment
         */
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        // for callbacks
        loginActivity = ((LoginActivity) getActivity());


        // Set up the login form.
        mLoginEmailView = view.findViewById(R.id.email);
        mLoginPasswordView = view.findViewById(R.id.password);

        View mEmailSignInButton = view.findViewById(R.id.sign_in_button);
        mEmailSignInButton.setOnClickListener(button -> attemptLogin());

        // The QR scan button is shown and wired only when Debug.debug is set.
        if(Debug.debug) {
            View ImageButtonCameraScan = view.findViewById(R.id.ImageButtonCameraScan);
            ImageButtonCameraScan.setVisibility(View.VISIBLE);
            ImageButtonCameraScan.setOnClickListener(button -> qrCodeLogin());
        }

        mLoginPasswordView.setOnKeyListener((v, keyCode, event) -> {
            // Only ACTION_DOWN triggers a login, so one Enter press starts one attempt. Returning
            // true consumes the key.
            if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                Debug.e("OnKeyCodeEnter", event.getCharacters());
                attemptLogin();
                return true;
            } else
                return false;
        });

        return view;
    }

    public void qrCodeLogin() {
        Debug.d(TAG, "qrCodeLogin() is called");

        Tools.takePhoto(getActivity(), 9301);
    }

    /**
     * Attempts to sign in or register the account specified by the login form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    public void attemptLogin() {

        // Reset errors.
        mLoginEmailView.setError(null);
        mLoginPasswordView.setError(null);

        // Store values at the time of the login attempt.
        String email = mLoginEmailView.getText().toString();
        String password = mLoginPasswordView.getText().toString();

        // The email is checked after the password, so when both fail, focusView ends on the email
        // field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            mLoginPasswordView.setError(getString(R.string.error_field_required));
            focusView = mLoginPasswordView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mLoginEmailView.setError(getString(R.string.error_field_required));
            focusView = mLoginEmailView;
            cancel = true;
        } else if (!email.contains("@")) {
            // Only a missing "@" is rejected. Any other non-empty text passes.
            mLoginEmailView.setError(getString(R.string.invalid_email));
            focusView = mLoginEmailView;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The progress dialog is shown before doLogin starts. This fragment never dismisses
            // it.
            loginActivity.progressDialog.setTitle(getString(R.string.connecting));
            loginActivity.progressDialog.show();
            loginActivity.doLogin(email, password);
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debug.e("OnKeyDown", event.getCharacters());
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)){
            attemptLogin();
            return true;
        } else
            return false;
    }

    /**
     * Returning false leaves these events unconsumed.
     */
    public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
        return false;
    }

    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Debug.e("OnKeyUp", event.getCharacters());
        if ((event.getAction() == KeyEvent.ACTION_DOWN ) && (keyCode == KeyEvent.KEYCODE_ENTER)){
            attemptLogin();
            return true;
        } else
            return false;
    }
}
