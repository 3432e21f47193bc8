/*
 * Shows a non-cancelable card-scan dialog that runs a MyNfcUtility scan from onViewCreated and
 * reports to an NfcCallback. A read id closes the dialog and goes to onSuccess. A timeout, or a
 * cancel on the ANDROID or PAYBRIDGE path, closes it and calls onFailed; other failures only close
 * it. The block-card button stops the scan and opens a ClientNumberManagement dialog instead.
 * onDestroyView stops the native timer and manager.
 */
package com.evvador.tools.nfc;

import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.evvador.R;
import com.evvador.datas.clients.Client;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.interfaces.asknumberphone.CallbackForAskNumberPhone;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.Objects;

public class NfcDialog extends DialogFragment {
    private final String TAG = "NfcDialog";
    private AppCompatActivity context;
    private NfcCallback callback;
    private Button blockCard;
    private Button cancel;
    private MyNfcUtility myNfcUtility;

    /**
     * Needed so the framework can recreate the fragment; context and callback then stay null, and
     * the dialog closes (see onViewCreated).
     */
    public NfcDialog() {
        // Required empty public constructor
    }

    public NfcDialog(AppCompatActivity context, NfcCallback listener) throws ClassCastException {
        this.context = context;
        this.callback = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.ThemeOverlayAppMaterialAlertDialog);
        // The dialog closes only through a scan result or a button, not through back or an outside
        // touch.
        setCancelable(false);

        View v = inflater.inflate(R.layout.nfc_dialog, container, false);
        ((ImageView)v.findViewById(R.id.imageview_nfc)).setColorFilter(getResources().getColor(R.color.colorOnPrimaryContainer));
        cancel = v.findViewById(R.id.cancel_button);
        blockCard = v.findViewById(R.id.block_card);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // requireNonNull throws when the fragment has no dialog; the null check that follows
        // covers a dialog without a window.
        Window window = Objects.requireNonNull(getDialog()).getWindow();
        if (window == null) {
            return;
        }
        Point size = new Point();
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getSize(size);
        int newWidth = size.x;

        WindowManager.LayoutParams params = window.getAttributes();
        // The width is a percentage of the screen width taken from a resource. For example, 1080
        // px at 80 gives 864 px. The float cast keeps 80 / 100 from truncating to 0.
        params.width = (int) (newWidth * ((float)getResources().getInteger(com.evvador.R.integer.width_dialog_percent) / 100));
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        params.dimAmount=0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.y = 5;
        window.setAttributes(params);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt by the system, it has no caller to hand a card to: it closes before any scan.
        if (callback == null) {
            dismiss();
            return;
        }

        // Each method dismisses first. A timeout becomes callback.onFailed, while onFailed only
        // dismisses, so the caller is not told about a failed read.
        MyNfcUtility.ResponseToMainDialog responseToMainDialog = new MyNfcUtility.ResponseToMainDialog() {
            @Override
            public void onSuccess(String result) {
                dismiss();
                callback.onSuccess(result);
            }
            @Override
            public void onTimeout() {
                dismiss();
                callback.onFailed();
            }
            @Override
            public void onFailed() {
                dismiss();
            }
        };

        blockCard.setOnClickListener((View v) -> {
            Debug.d(TAG, "blockCard.setOnClickListener");
            askNumberBlockCard();
        });

        // On the ANDROID and PAYBRIDGE paths, onCancelButton already triggers onTimeout, which
        // dismisses and calls callback.onFailed before this dismiss runs. On the hardware paths
        // the caller is not notified.
        cancel.setOnClickListener((View v) -> {
            Debug.d(TAG, "cancel.setOnClickListener");
            myNfcUtility.onCancelButton(null);
            dismiss();
        });

        // Created after the buttons are wired; the click handlers read myNfcUtility only when
        // clicked, by which time it is set.
        myNfcUtility = new MyNfcUtility(context, responseToMainDialog);
        myNfcUtility.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The scan ends with the dialog, so its timeout cannot close a dialog that is gone (after a
        // rotation, for example).
        if (myNfcUtility != null) myNfcUtility.closeThreadAndStopManager();
    }

    /**
     * Stops the scan, opens ClientNumberManagement in BLOCK_CARD_WITH_NUMBER mode and closes this
     * dialog. Its callbacks use the activity held in context, which outlives this dismissed
     * dialog. Only onBlock and onDeblock act; each inserts the client into the database and shows
     * a toast with the outcome.
     */
    private void askNumberBlockCard() {
        Debug.d(TAG, "askNumberBlockCard() is called");
        myNfcUtility.onCancelButton(null);

        CallbackForAskNumberPhone callbackForAskNumberPhone = new CallbackForAskNumberPhone() {
            @Override
            public void onGetClient(Client theClient) {
                Debug.d(TAG, "onGetClient() is called");
            }

            @Override
            public void onCancel() {
                Debug.d(TAG, "onCancel() is called");
            }

            @Override
            public void onTransfer(Client oldClient, Client updateClient) {
                Debug.d(TAG, "onTransfer() is called");
            }

            @Override
            public void onUpdate(Client theClient) {
                Debug.d(TAG, "onUpdate() is called");
            }

            @Override
            public void onBlock(Client theClient) {
                Debug.d(TAG, "onBlock() is called");
                context.runOnUiThread(() -> {
                    Debug.d(TAG, "runOnUiThread() is called");
                    if (MyApplication.getInstance().getDatabase().clientHelper.insert(theClient)) {
                        Toast.makeText(context, R.string.block_client_with_phone, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.block_client_with_phone_error, Toast.LENGTH_LONG).show();
                    }
                });
            }

            @Override
            public void onDeblock(Client theClient) {
                Debug.d(TAG, "onDeblock() is called");
                context.runOnUiThread(() -> {
                    Debug.d(TAG, "runOnUiThread() is called");
                    if (MyApplication.getInstance().getDatabase().clientHelper.insert(theClient)) {
                        Toast.makeText(context, R.string.deblock_client_with_phone, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, R.string.deblock_client_with_phone_error, Toast.LENGTH_LONG).show();
                    }
                });
            }
        };

        ClientNumberManagement dialog = new ClientNumberManagement(context, ClientNumberManagement.STATE_DIALOG.BLOCK_CARD_WITH_NUMBER, null, callbackForAskNumberPhone);
        dialog.show(context.getSupportFragmentManager(), "AskPhoneNumber");

        // On the ANDROID and PAYBRIDGE paths this follows the dismiss already caused by
        // onCancelButton's onTimeout.
        dismiss();
    }

}
