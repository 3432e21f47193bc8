/*
 * Lets an operator pick a user log either by tapping it in a list or by typing or scanning its
 * reference, which logHelper looks up. Key input builds the reference: printable characters seen
 * in onKeyUp are appended to ScannerManager's sequence. Enter or Tab sends the accumulated string
 * to validate, after the scanner has been reset. Both paths end in onSelect, whose autoAdd flag is
 * false for a list tap and true for a matched reference.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.adapter.ChooseLogAdapter;
import com.evvador.datas.logs.UserLog;
import com.evvador.manager.ScannerManager;
import com.evvador.tools.nfc.MyNfcUtility;
import com.evvador.tools.nfc.NfcManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

public abstract class ChooseLogDialog extends MyDialog {

    public static final String TAG = "ChooseLogDialog";
    private final ScannerManager scanner = new ScannerManager();
    private final ArrayList<UserLog> logs;
    private final Activity context;
    private MyNfcUtility myNfcUtility;

    public ChooseLogDialog(Activity context) {
        super(context, View.inflate(context, R.layout.dialog_chooose_log, null), R.string.valid, R.string.back, R.string.valid, Gravity.CENTER);

        this.context = context;
        ListView logListView = getView().findViewById(R.id.logListView);

        setTitle(context.getString(R.string.log_in));

        // initializing log list
        logs = MyApplication.getInstance().getDatabase().logHelper.get();
        ChooseLogAdapter chooseLogAdapter = new ChooseLogAdapter(context, logs);
        logListView.setAdapter(chooseLogAdapter);
        // A tap closes the dialog before reporting the choice, whereas a matched reference calls
        // onSelect without dismissing.
        logListView.setOnItemClickListener((adapterView, view, i, l) -> {
            dismiss();
            onSelect(logs.get(i), false);
        });

        // All three buttons are hidden, which leaves the list and key input as the only ways to
        // choose.
        setPositiveVisibility(View.GONE);
        setNegativeVisibility(View.GONE);
        setNeutralVisibility(View.GONE);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent k) {
        Debug.d(TAG, "dispatchKeyEvent / KeyEvent = " + k.getKeyCode());
        // Enter and Tab validate only on key release and return false without calling super, so
        // neither press nor release goes through the dialog's default handling; Space is swallowed
        // entirely.
        if(k.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_ENTER");
            if (k.getAction() == KeyEvent.ACTION_UP) validateLog();
            return false;
        } else if(k.getKeyCode() == KeyEvent.KEYCODE_TAB) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_TAB");
            if (k.getAction() == KeyEvent.ACTION_UP) validateLog();
            return false;
        } else if(k.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
            return true;
        }

        return super.dispatchKeyEvent(k);
    }


    @Override
    public void dismiss() {
        // Cancels any pending NFC read before the window closes.
        if (myNfcUtility != null) {
            myNfcUtility.onCancelButton(null);
        }
        super.dismiss();
    }



    private void validateLog() {
        // The sequence is read and reset before the lookup, so a failed reference does not carry
        // over into the next attempt.
        final String reference = scanner.getSequence().toString();
        scanner.reset();
        validate(reference);
    }

    private void validate(final String reference) {

        Debug.d(TAG, "validate = " + reference);

        // verifie le mot de passe
        try {

            final UserLog log = MyApplication.getInstance().getDatabase().logHelper.getByReference(reference);

            // Si le log est retrouvé
            if (log != null) {
                onSelect(log, true);
            } else {
                // For an unknown reference the dialog stays open for another try.
                Toast.makeText(getContext().getApplicationContext(), getContext().getString(R.string.incorrect_password), Toast.LENGTH_SHORT).show();
            }
        } catch (ClassCastException e) {
            Debug.e(TAG, "ClassCastException " + e.getMessage());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            Debug.d(TAG, "keyCode = " + keyCode);
            // Back and Menu keep their default behaviour. Any other key with a Unicode character
            // is added to the reference, and keys without one are ignored. Every path returns
            // true, and exceptions are logged rather than thrown.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return super.onKeyUp(keyCode, event);
            } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                return super.onKeyUp(keyCode, event);
            } else if (keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER) {
                validateLog();
            } else if (event.getUnicodeChar() != 0) {
                final char xx = (char) event.getUnicodeChar();
                scanner.getSequence().append(xx);
            }

        } catch (Exception e) {
            Debug.e(TAG, "Exception : " + e.getMessage());
        }
        return true;
    }

    @Override
    public void show() {
        super.show();
        NfcManager.isNFCAvailable(context);
    }

    public abstract void onSelect(final UserLog log, boolean autoAdd);
}
