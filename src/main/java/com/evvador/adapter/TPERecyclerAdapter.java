/*
 * Shows one row per payment terminal entry, with a name, a description, a round icon loaded
 * through Glide, an on/off switch and a settings button. The switch appears only on rows whose
 * terminal is in use, and every such switch reads and writes the same activatePaymentTerminal
 * preference, so toggling one row changes the shared flag. The settings button passes the row's
 * terminal type to setOnClickListener, which opens that type's configuration dialog. Most of those
 * dialogs save their values to LocalPreferenceManager when confirmed, and some then start a login.
 */
package com.evvador.adapter;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.evvador.manager.RequestCodeManager;
import com.torterio.dialog.DialogParameters;
import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.dialogs.FullePaybridgeDialog;
import com.evvador.dialogs.ImageViewDialog;
import com.evvador.dialogs.MyPosSlaveDialog;
import com.evvador.dialogs.PromptDoubleDialog;
import com.evvador.dialogs.SumUpDialog;
import com.evvador.fragments.devices.EditPaymentTerminalFragment;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.TPE;
import com.velrelin.ccvterminal.UnAttendedTerminalActivity;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.zalsavel.dialog.DialogZalsaVelParameters;
import com.pax.NeptingAndroidPaymentManager;
import com.pax.PaxDeviceManager;
import com.pax.SmileAndPayPaymentManager;
import com.lornerex.dialog.DialogParametersInterface;
import com.lornerex.utility.PreferencesManager;

import java.util.ArrayList;
import java.util.Locale;

public class TPERecyclerAdapter extends RecyclerView.Adapter<TPERecyclerAdapter.ViewHolder> {

    public static String TAG = "PrinterRecyclerAdapter";
    /**
     * The list is kept by reference, so the caller's later changes to it show up here after a
     * notify call.
     */
    protected final ArrayList<TPE> tpes;
    /**
     * This is a fragment, not an activity. Its getActivity() gives the context for preferences,
     * toasts, Glide and dialogs, so rows should only be bound while the fragment is attached.
     */
    protected final EditPaymentTerminalFragment activity;
    public TPERecyclerAdapter(EditPaymentTerminalFragment activity, ArrayList<TPE> inventoryItems) {
        this.tpes = inventoryItems;
        this.activity = activity;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.tpe_adapter, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tpes.size();
    }
    /**
     * Fills a row from the terminal at position. onBindViewHolder calls it, and the switch
     * listener calls it again so the row redraws from the value just stored.
     */
    public void bindView(final ViewHolder holder, final int position) {
        TPE tpe = tpes.get(position);
        boolean autorisationTpe = tpe.isUsed();
        // The old listener is removed before setChecked. Without this, restoring the stored state
        // on a recycled row would fire the previous row's listener and write the preference again.
        holder.activateTpe.setOnCheckedChangeListener(null);
        if (autorisationTpe) {
            holder.activateTpe.setVisibility(View.VISIBLE);
            // If nothing is stored yet, the default true shows the switch as on.
            holder.activateTpe.setChecked(LocalPreferenceManager.getInstance(activity.getActivity()).getBoolean(LocalPreferenceConstant.activatePaymentTerminal, true));
        } else {
            holder.activateTpe.setVisibility(View.GONE);
        }
        holder.activateTpe.setOnCheckedChangeListener((buttonView, isChecked) -> {
            Debug.d(TAG, "onCheckedChanged() is called / isChecked = " + isChecked);
            LocalPreferenceManager.getInstance(activity.getActivity()).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, isChecked);
            // Binding again rereads the preference that was just written and puts the listener
            // back. The position used here is the one captured when the row was bound.
            bindView(holder, position);
            if (isChecked) {
                Toast.makeText(activity.getActivity(), activity.getString(R.string.terminal_link_activated), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity.getActivity(), activity.getString(R.string.terminal_link_stopped), Toast.LENGTH_SHORT).show();
            }
        });
        // Both name and description must be non-null, because they are uppercased with the
        // device's default locale.
        holder.tpeName.setText(( tpe.getName().toUpperCase(Locale.getDefault())));
        holder.TPEDescription.setText((tpe.getDescription().toUpperCase(Locale.getDefault())));

        Glide.with(activity.getActivity())
                .load(tpe.getIcon())
                .apply(RequestOptions.circleCropTransform())
                .format(DecodeFormat.PREFER_ARGB_8888)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.tpeIcon);
        // The settings button shows only for terminals that report settings. Its click sends this
        // row's terminal type to the dispatcher below.
        holder.tpeButton.setVisibility(tpe.hasSettings() ? View.VISIBLE : View.GONE);
        holder.tpeButton.setOnClickListener(v -> setOnClickListener(tpe.getId()));
        // When the card payment application is installed, the switch is disabled, so users can't
        // change the shared flag from this list.
        if (CreditCardPaymentManager.getInstance().isApplicationPaymentInstalled(activity.getActivity())) {
            holder.activateTpe.setEnabled(false);
        }
        // The row is tagged with its terminal so code that holds only the view can get the item
        // back.
        holder.itemView.setTag(tpe);
    }
    /**
     * Opens the configuration UI for one terminal type, and a type with no case does nothing. Some
     * cases cast the host context to AppCompatActivity or MyAppCompatActivity to get a fragment
     * manager, so the fragment must sit in such an activity.
     */
    public void setOnClickListener(CreditCardPaymentManager.CreditCardType tpeId) {
        switch (tpeId) {
            case PayBridge:
                new FullePaybridgeDialog(activity.getActivity()).show();
                break;
            case Sum_UP:
                new SumUpDialog(activity.getActivity()).show();
                break;
            case ZalsaVel:
                DialogZalsaVelParameters dialog = new DialogZalsaVelParameters(activity.getActivity());
                dialog.show(((AppCompatActivity) activity.getContext()).getSupportFragmentManager(), "ZalsaVel_DIALOG_PARAMETERS");
                break;
            case VIVA_WALLET:
                new ImageViewDialog(activity.getActivity()).show();
                break;
            case Ingenico_BT:
                // From API 31 on, BLUETOOTH_CONNECT is a runtime permission. If it isn't granted
                // yet, this call only asks for it with the Bluetooth request code and does not
                // open the dialog.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    if (ContextCompat.checkSelfPermission(activity.getActivity(), Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED) {
                        activity.getIngenicoTPEDialog().show();
                    } else {
                        ActivityCompat.requestPermissions(activity.getActivity(), new String[]{Manifest.permission.BLUETOOTH_CONNECT}, RequestCodeManager.MY_PERMISSIONS_REQUEST_BLUETOOTH);
                    }
                } else {
                    // Below API 31 there is no runtime grant for this permission, so the dialog
                    // opens at once.
                    activity.getIngenicoTPEDialog().show();
                }
                break;
            case MyPOSPaymentSlave:
                MyPosSlaveDialog dialogs = MyPosSlaveDialog.Companion.newInstance();
                dialogs.show(((MyAppCompatActivity)activity.getActivity()).getSupportFragmentManager(), "MyPosSlaveDialog");
                break;
            case Concert_Protocol:
                // When confirmed, the callback stores the address, port and model, then turns the
                // shared activation flag on.
                DialogParameters.CallbackDialogParameters callback = (ipAddress, port, modelTPE) -> {
                    LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.PROTOCOL_CONCERT_IP_ADDRESS, ipAddress);
                    LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.PROTOCOL_CONCERT_PORT, port);
                    LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.PROTOCOL_CONCERT_MODEL_TPE, modelTPE);
                    LocalPreferenceManager.getInstance(activity.getContext()).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, true);
                };
                DialogParameters ccvParameters = DialogParameters.newInstance(activity.getActivity(), callback);
                // The stored settings come back as an array read by index: 0 is the IP, 1 the port
                // and 2 the model. It must have at least three elements.
                String[] ipPort = MyApplication.getInstance().protcolConcertGetIpPort();
                String ip = ipPort[0];
                String port = ipPort[1];
                String modelTPEChoosed = ipPort[2];
                ccvParameters.setFieldIp(ip);
                ccvParameters.setFieldPort(port);
                ccvParameters.setModelTpeChoosed(modelTPEChoosed);
                ccvParameters.show(((MyAppCompatActivity)activity.getActivity()).getSupportFragmentManager(), "DialogParameters");
                break;
            case CCV_Protocol:
                String DIALOG_PARAMETERS = "CCV_DIALOG_PARAMETERS";
                // The saved settings string defaults to empty when nothing was stored, and it is
                // handed to the dialog through PreferencesManager.
                String PREFERENCES = LocalPreferenceManager.getInstance(activity.getActivity()).getString(LocalPreferenceConstant.PROTOCOL_CCV_PREFERENCES, "");
                PreferencesManager preferencesManager = new PreferencesManager(PREFERENCES);
                DialogParametersInterface dialogActionListener = new DialogParametersInterface() {
                    @Override
                    public void onValid(String preferences) {
                        // The activation flag follows whether the returned settings string is
                        // non-empty. For example, validating with "" turns the terminal flag off.
                        LocalPreferenceManager.getInstance(activity.getContext()).putBoolean(LocalPreferenceConstant.activatePaymentTerminal, !preferences.isEmpty());
                        LocalPreferenceManager.getInstance(activity.getActivity()).putString(LocalPreferenceConstant.PROTOCOL_CCV_PREFERENCES, preferences);
                    }

                    @Override
                    public void toPrint(String cbReceiptClient, String cbReceiptMerchant, String hostReceipt) {
                        // Each receipt that is non-null and non-empty gets its own print service
                        // start and CB receipt print. For example, a null merchant receipt is
                        // skipped while the client and host receipts still print.
                        if (cbReceiptClient != null && !cbReceiptClient.isEmpty()) {
                            PrintServiceManager.Companion.getInstance().startService(activity.getContext().getApplicationContext(), printService -> {
                                printService.launchCBReceipt(cbReceiptClient);
                            });
                        }
                        if (cbReceiptMerchant != null && !cbReceiptMerchant.isEmpty()) {
                            PrintServiceManager.Companion.getInstance().startService(activity.getContext().getApplicationContext(), printService -> {
                                printService.launchCBReceipt(cbReceiptMerchant);
                            });
                        }
                        if (hostReceipt != null && !hostReceipt.isEmpty()) {
                            PrintServiceManager.Companion.getInstance().startService(activity.getContext().getApplicationContext(), printService -> {
                                printService.launchCBReceipt(hostReceipt);
                            });
                        }
                    }
                };
                com.lornerex.dialog.DialogParameters dialog1 = new com.lornerex.dialog.DialogParameters(activity.getActivity(), preferencesManager, dialogActionListener);
                dialog1.show(((AppCompatActivity) activity.getContext()).getSupportFragmentManager(), DIALOG_PARAMETERS);
                break;
            case Nepting_Payment:
                String NEPTING_MERCHANT_CODE_OLD = LocalPreferenceManager.getInstance(activity.getContext()).getString(LocalPreferenceConstant.NEPTING_MERCHANT_CODE, "");
                String NEPTING_WEB_SERVICE_URL_OLD = LocalPreferenceManager.getInstance(activity.getContext()).getString(LocalPreferenceConstant.NEPTING_WEB_SERVICE_URL, "");
                // A stored web service URL takes priority. Only when it is empty does the field
                // start with the URL taken from the account.
                String newNeptingWebServiceUrl = NEPTING_WEB_SERVICE_URL_OLD.isEmpty() ? PaxDeviceManager.getInstance().getUrlFromCompte().getNepWebUrl() : NEPTING_WEB_SERVICE_URL_OLD;
                PromptDoubleDialog neptingAndroidPayment = new PromptDoubleDialog(activity.getContext(), activity.getString(R.string.nepting_application),
                        "Merchant Code",
                        "Web Service URL",
                        NEPTING_MERCHANT_CODE_OLD,
                        newNeptingWebServiceUrl,
                        1,
                        1) {
                    @Override
                    public boolean onOkClicked(String firstInput, String secondInput) {
                        // Both fields are saved before the login call, so the login reads the
                        // values just entered.
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.NEPTING_MERCHANT_CODE, firstInput);
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.NEPTING_WEB_SERVICE_URL, secondInput);
                        NeptingAndroidPaymentManager.Companion.getInstance().login(activity.requireActivity());
                        return true;
                    }
                };
                neptingAndroidPayment.show();
                break;
            case CCV_Terminal:
                // For this type, the settings button builds and initializes a new terminal object
                // instead of opening a dialog.
                new UnAttendedTerminalActivity(this.activity.getActivity()).initialize();
                break;
            case Smile_And_Payment:
                String SMILE_AND_PAY_STORE_ID_OLD = LocalPreferenceManager.getInstance(activity.getContext()).getString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, "");
                String SMILE_AND_PAY_CASHIER_ID_OLD = LocalPreferenceManager.getInstance(activity.getContext()).getString(LocalPreferenceConstant.SMILE_AND_PAY_CASHIER_ID, "");
                PromptDoubleDialog dialogSmileAndPay = new PromptDoubleDialog(activity.getContext(), null,
                        "Identifiant Ilot",
                        "Opérateur",
                        SMILE_AND_PAY_STORE_ID_OLD,
                        SMILE_AND_PAY_CASHIER_ID_OLD,
                        1,
                        1) {
                    @Override
                    public boolean onOkClicked(String firstInput, String secondInput) {
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.SMILE_AND_PAY_STORE_ID, firstInput);
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.SMILE_AND_PAY_CASHIER_ID, secondInput);
                        // The saved token is emptied whenever the identifiers are saved, so no
                        // token from the earlier store and cashier pair stays in preferences
                        // before the login runs.
                        LocalPreferenceManager.getInstance(activity.getContext()).putString(LocalPreferenceConstant.SMILE_AND_PAY_TOKEN, "");
                        SmileAndPayPaymentManager.Companion.getInstance().login(activity.requireActivity());
                        return true;
                    }
                };
                dialogSmileAndPay.setPositiveButton(R.string.connect, null);
                dialogSmileAndPay.setButtonsVertical();
                dialogSmileAndPay.show();
                break;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int i) {
        // This hands off to bindView so that the switch listener can rebind the row the same way.
        bindView(holder, i);
    }

    /**
     * Looks up the row's child views once per inflated layout, so binding does not search the view
     * tree each time.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        MaterialSwitch activateTpe;
        TextView tpeName, TPEDescription;
        ImageView tpeIcon;
        MaterialButton tpeButton;

        ViewHolder(View view) {
            super(view);

            activateTpe = view.findViewById(R.id.activate_device);
            tpeName = view.findViewById(R.id.TPEName);
            TPEDescription = view.findViewById(R.id.TPEDescription);
            tpeIcon = view.findViewById(R.id.TPEIcon);
            tpeButton = view.findViewById(R.id.TPEButton);
        }
    }
}
