/*
 * Identifies a user through three inputs that all end in validate. A PIN typed on
 * NumericKeyboardView is checked by UserLog.logIn. Badge characters from a hardware scanner are
 * gathered key by key in ScannerManager and looked up by reference on Enter or Tab. An NFC card
 * read through NfcManager is looked up the same way. validate accepts the user only if the
 * permission rule holds, then closes the dialog, traces a forced login when a permission was
 * required, and calls onValid; otherwise it clears the input and shows an error.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.R;
import com.evvador.datas.logs.UserLog;
import com.evvador.manager.ScannerManager;
import com.evvador.tools.nfc.NfcCallback;
import com.evvador.tools.nfc.NfcManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumericKeyboardView;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;

public abstract class LogDialog extends MyDialog{
    /**
     * Input of this many characters or more is validated automatically, without the positive
     * button.
     */
    public static final int MAX_LENGTH = 4;

    public static final String TAG = "LogDialog";

    private final AppCompatActivity context;
    private final NumericKeyboardView myKeyboardView;
    /**
     * -99 accepts any found user and a positive value requires user.hasPermission; any other
     * value, such as 0, rejects every user.
     */
    private final int permission;
    private boolean superAdminMode;

    private int superAdminTouch;
    private final ScannerManager scanner;

    public LogDialog(Activity context, String title, boolean canAnnul) {
        this(context, title, -99, canAnnul);
    }

    public LogDialog(Activity context, String title, int permission, boolean canAnnul) {
        super(context,
                View.inflate(context, R.layout.dialog_log, null),
                    R.string.valid,
                        permission>0?R.string.back:R.string.quit,
                            R.string.nfc_title_dialog,
                                Gravity.CENTER);

        this.context = (AppCompatActivity) context;
        this.permission = permission;

        superAdminMode = false;
        superAdminTouch = 3;
        scanner = new ScannerManager();

        TextView tip = getView().findViewById(R.id.textView2);
        TextView titre = getView().findViewById(R.id.textView);

        ImageView btn_lock = getView().findViewById(R.id.imageView);

        titre.setText(title);

        myKeyboardView = getView().findViewById(R.id.myKeyboardView);
        myKeyboardView.setmPasswordField();
        myKeyboardView.getmPasswordField().setFocusable(false);
        myKeyboardView.getmPasswordField().setEnabled(false);

        myKeyboardView.setListener(() -> {
            Debug.d(TAG, "setListener");
            // Runs on each keyboard change. For example, typing 1234 reaches MAX_LENGTH on the
            // fourth digit and validates at once.
            if(myKeyboardView.getInputText().length() >= MAX_LENGTH) {
                tValidate();
            }
        });
        
        btn_lock.setOnClickListener(v -> {
            // The counter goes 3, 2, 1, 0, so only the third tap turns the mode on and shows the
            // toast; later taps go negative and change nothing. The mode is only passed to
            // UserLog.logIn, so it affects PIN login alone.
            superAdminTouch--;
            if(superAdminTouch==0) {
                superAdminMode = true;
                Toast.makeText(context.getApplicationContext(), "SUPER_ADMIN", Toast.LENGTH_SHORT).show();
            }
        });

        if(canAnnul) {
            setNegativeVisibility(View.VISIBLE);
            setNegativeListener(v -> onCancel());
        }
        else {
            setNegativeVisibility(View.GONE);
        }

        setPositiveListener(v -> tValidate());

        setNeutralVisibility(View.GONE);
        if(NfcManager.isNFCAvailable(context)) {
            setNeutralVisibility(View.VISIBLE);
            setNeutralListener(view -> launchNFC());
        }

        // The hint asks for a badge only when some stored user has a reference to match against.
        if (!MyApplication.getInstance().getDatabase().logHelper.hasUserWithReference()) {
            tip.setText(R.string.log_default);
        } else {
            tip.setText(R.string.scan_your_badge);
        }

        setWrapContent();
    }

    private void launchNFC() {
        Debug.d(TAG, "launchNFC() is called");
        if(NfcManager.isNFCAvailable(context)) {
            // The card value is looked up as a user reference; a failed read leaves the dialog
            // open with no message.
            NfcCallback nfcCallback = new NfcCallback() {
                @Override
                public void onSuccess(String cardRead) {
                    Debug.d(TAG, "cardRead = " + cardRead);
                    validate(MyApplication.getInstance().getDatabase().logHelper.getByReference(cardRead));
                }

                @Override
                public void onFailed() {

                }
            };
            NfcManager.execute(context, nfcCallback);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Debug.d(TAG, "onKeyDown / keyCode = " + keyCode);
        // Consumes every key except Back and Menu, so scanner keystrokes get no default dialog
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyDown(keyCode, event);
            case KeyEvent.KEYCODE_MENU:
                return super.onKeyDown(keyCode, event);
            default:
                return true;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Debug.d(TAG, "dispatchKeyEvent / KeyEvent = " + event.getKeyCode());
        // Enter and Tab end a scan. Returning before super.dispatchKeyEvent keeps them from
        // reaching onKeyUp, so the sequence is validated here instead. Space is swallowed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_ENTER" );
            validateLog();
            return false;
        }
        if(event.getKeyCode() == KeyEvent.KEYCODE_TAB) {
            Debug.d(TAG, "dispatchKeyEvent / KeyEvent = KEYCODE_TAB");
            validateLog();
            return false;
        }
        if(event.getKeyCode() == KeyEvent.KEYCODE_SPACE) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void validateLog() {
        // The sequence is read and reset before the lookup, so the next scan starts empty even if
        // the lookup throws.
        String id = scanner.getSequence().toString();
        scanner.reset();
        try {
            Debug.d(TAG, "validateLog =" + id);
            UserLog logged = MyApplication.getInstance().getDatabase().logHelper.getByReference(id);
            validate(logged);
        } catch (ClassCastException e) {
            Debug.e(TAG, "ClassCastException " + e.getMessage());
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        try {
            Debug.d(TAG, "keyCode = " + keyCode);
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    return super.onKeyUp(keyCode, event);
                case KeyEvent.KEYCODE_MENU:
                    return super.onKeyUp(keyCode, event);
                default:
                    // Any other key with a printable character is appended to the scanner
                    // sequence; keys whose unicode char is 0 are dropped. Errors are logged, and
                    // the key is still reported as handled.
                    if (keyCode == ScannerManager.H_TAB || keyCode == ScannerManager.ENTER) {
                        validateLog();
                    } else if (event.getUnicodeChar() != 0) {
                        scanner.getSequence().append((char) event.getUnicodeChar());
                    }
                    break;
            }
        } catch (Exception e) {
            Debug.e(TAG, "Exception : " + e.getMessage());
        }
        return true;
    }

    public abstract void onValid(UserLog user);

    private void validate(UserLog user) {
        if (user != null && (permission == -99 || (permission > 0 && user.hasPermission(permission)))) {
            dismiss();
            Toast.makeText(MyApplication.getInstance().getApplicationContext(), String.format(context.getString(R.string.logged), user.getFullName()), Toast.LENGTH_SHORT).show();
            // Only logins that needed a permission are traced, with the full name as data_1 and
            // the id as data_2.
            if (permission > 0) {
                HashMap<String, String> map = new HashMap<String, String>();
                map.put("data_1", user.getFullName());
                map.put("data_2", String.valueOf(user.getId()));
                MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.LOGIN_OPERATOR_FORCE, TracingDatabaseManager.getJsonLine(context, CustomEvents.LOGIN_OPERATOR_FORCE, map).toString());
            }
            onValid(user);
            return;
        }
        // A failed attempt clears the typed PIN, so the next try starts from empty.
        myKeyboardView.setInputText("");
        myKeyboardView.setErrorText(context.getString(R.string.incorrect_password));
    }
    
    private void tValidate() {
        // Null or empty input is ignored, so pressing valid with nothing typed shows no error.
        if(myKeyboardView.getInputText() == null) {
            return;
        }
        if(myKeyboardView.getInputText().isEmpty()) {
            return;
        }
        Debug.d(TAG, "tValidate() is called");

        UserLog logged = UserLog.logIn(context, myKeyboardView.getInputText(), superAdminMode);
        validate(logged);
    }

    /**
     * Called by the negative button, which exists only when canAnnul is true.
     */
    public abstract void onCancel();
}
