/*
 * Builds the settings screen from R.xml.preferences, then removes categories and enables or
 * disables entries to match the merchant account's options, the licences, a device RAM check and
 * stored preferences. Change listeners keep dependent entries consistent: the cash-flow toggles
 * gate the report and daily entries, the multipos sync toggle locks every preference flagged for
 * multipos sync, and unchecking the client API entry starts a background client synchronisation
 * behind a progress dialog. While resumed the fragment listens to its SharedPreferences and sets
 * EDITED on any change; on destroy an edited session pushes settings through the multipos server
 * service and, on a client, through SyncSettingTask.
 */
package com.evvador.fragments;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.evvador.R;
import com.evvador.asynctask.multipos.SyncSettingTask;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._ClientSync;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import org.json.JSONObject;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set by onSharedPreferenceChanged and read only in onDestroy, where it decides whether
     * settings are pushed to other multipos devices.
     */
    protected boolean EDITED = false;
    protected Activity ctx;
    protected static String TAG = "SettingsFragment";
    protected ListPreference list;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        ctx = this.getActivity();
        // A fresh build starts unedited, so only changes made while this instance is resumed
        // trigger the sync in onDestroy.
        EDITED = false;
        // When the account has the stock option, both local stock entries are forced off;
        // handleLocalStockSection then also removes the local stock category for such accounts.
        if (MerchantAccount.Companion.getInstance().hasStockOption()){
            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.STOCK_GESTION, false);
            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.STOCK_GESTION_SERVICE, false);
        }

        // Every findPreference below depends on this inflation; a key absent from the XML gives
        // null, which is why most later steps check for null.
        addPreferencesFromResource(R.xml.preferences);
        PreferenceCategory stickers_category = findPreference("print_stickers");
        PreferenceCategory stock_cloud_category = findPreference("stock_cloud_category");
        PreferenceCategory cashless_category = findPreference("cashless_category");
        PreferenceCategory vfd = findPreference("customer_display");
        PreferenceCategory sharing = findPreference("sharing_connection");
        PreferenceCategory geho = findPreference("geho_connection");
        PreferenceCategory sharing_client = findPreference("sharing_client_connection");
        PreferenceCategory takeNote = findPreference("take_note");

        CheckBoxPreference manual_kitchen_level = findPreference(LocalPreferenceConstant.MANUAL_KITCHEN_LEVEL.getReference());
        CheckBoxPreference cash_flow = findPreference(LocalPreferenceConstant.CASHFLOW.getReference());
        CheckBoxPreference cash_flow_report = findPreference(LocalPreferenceConstant.CASHFLOW_REPORT.getReference());
        CheckBoxPreference stock_gestion = findPreference(LocalPreferenceConstant.STOCK_GESTION.getReference());
        CheckBoxPreference stock_gestion_service = findPreference(LocalPreferenceConstant.STOCK_GESTION_SERVICE.getReference());
        CheckBoxPreference scales_convert_euros = findPreference(LocalPreferenceConstant.SCALES_CONVERT_EUROS.getReference());
        CheckBoxPreference multipos_sync_settings = findPreference(LocalPreferenceConstant.PREFERENCE_MULTIPOS_SYNC_SETTINGS.getReference());
        EditTextPreference cash_flow_daily = (EditTextPreference) findPreference(LocalPreferenceConstant.CASHFLOW_DAILY.getReference());
        CheckBoxPreference get_client_api = (CheckBoxPreference) findPreference(LocalPreferenceConstant.GET_CLIENT_API.getReference());
        ProgressDialog progressDialog = new ProgressDialog(ctx, ctx.getResources().getString(R.string.synchronize_clients));

        // Only unchecking (newValue false) starts a sync; checking just stores the value. The
        // listener returns true either way, so the change is saved whatever the sync outcome.
        get_client_api.setOnPreferenceChangeListener((preference, newValue) -> {
            if (!(Boolean) newValue)
            {
                progressDialog.show();
                // The handler is bound to the main looper so the EditDataHandler callbacks, which
                // touch the dialog and show alerts, run on the UI thread although the sync posts
                // from a worker thread.
                Handler sHandler = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {
                    @Override
                    public void onAdded(JSONObject data) {
                    }

                    @Override
                    public void onDeleted(JSONObject data) {
                    }

                    @Override
                    public void onAddError(JSONObject errorType) {
                    }

                    @Override
                    public void onShowMessage(int id) {
                        progressDialog.setTitle(ctx.getString(id));
                    }

                    @Override
                    public void onSynchronizeError(JSONObject error) {
                        // Dismiss only while still showing, since the result can arrive after the
                        // dialog is gone.
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        AlertView.showAlert(getString(R.string.error), getString(R.string.error_synchronize), ctx, null);
                    }

                    @Override
                    public void onSynchronized(JSONObject error) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
                });
                if (progressDialog.isShowing()) {
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // The network sync runs off the UI thread; its results come back
                                // as messages to sHandler.
                                _ClientSync.execute(ctx, new MyHttpConnection(ctx), sHandler, true);
                            } catch (Exception e) {
                                // On any exception the handler still receives message 50 with no
                                // object, so the failure reaches the UI thread.
                                sHandler.sendMessage(sHandler.obtainMessage(50, null));
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
            }
            return true;
        });

        PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
        // The stickers category is removed on every build, whatever the account.
        if (preferenceScreen != null) preferenceScreen.removePreference(stickers_category);
        if(scales_convert_euros != null && !MerchantAccount.Companion.getInstance().currency.getCode().equals("EUR")){
            scales_convert_euros.setEnabled(false);
        }

        // With no stored customer display name (empty by default) the customer display category is
        // hidden.
        if (LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.VFDName, "").isEmpty()) {
            if (preferenceScreen != null) preferenceScreen.removePreference(vfd);
        }

        // Both stock entries follow the stock management licence; without it they stay visible but
        // disabled.
        if (stock_gestion != null) {
            stock_gestion.setEnabled(LicenceManager.hasStockMangement(this.getActivity()));
        }
        if (stock_gestion_service != null) {
            stock_gestion_service.setEnabled(LicenceManager.hasStockMangement(this.getActivity()));
        }
        handleLocalStockSection();
        // The cloud stock and cashless categories are kept only for accounts with those options.
        if (!MerchantAccount.Companion.getInstance().hasStockOption()) if (preferenceScreen != null) {
            preferenceScreen.removePreference(stock_cloud_category);
        }
        if (!MerchantAccount.Companion.getInstance().hasCashlessOption()) if (preferenceScreen != null) {
            preferenceScreen.removePreference(cashless_category);
        }
        if(!MyApplication.getInstance().getDatabase().saleMethodHelper.hasSmKitchLevel() && takeNote != null)takeNote.removePreference(manual_kitchen_level);

        // An active multipos client keeps only the client sharing category; any other device keeps
        // only the server sharing category.
        if(MultiPosClientService.isMultiposClientActive(ctx)) {
            if (preferenceScreen != null) preferenceScreen.removePreference(sharing);
        }else{
            if (preferenceScreen != null) {
                preferenceScreen.removePreference(sharing_client);
            }
        }

        // When the RAM check with threshold 1.4f fails, multipos mode is switched off and the
        // server sharing category is removed as well.
        if(!Tools.hasEnoughRAM(ctx, 1.4f)) {
            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.MULTIPOS_MODE, false);
            if (preferenceScreen != null) preferenceScreen.removePreference(sharing);
        }
        // The report and daily entries follow the stored cash-flow state, and the daily amount is
        // also disabled while the report option is on. Example: cash flow enabled with report true
        // gives report enabled and daily disabled.
        if(cash_flow_report != null) cash_flow_report.setEnabled(CashFundHelper.isEnable(ctx));
        if(cash_flow_daily != null) cash_flow_daily.setEnabled(CashFundHelper.isEnable(ctx) && !LocalPreferenceManager.getInstance(this.getActivity()).getBoolean(LocalPreferenceConstant.CASHFLOW_REPORT, false));
        if(multipos_sync_settings != null){
            multipos_sync_settings.setOnPreferenceChangeListener((preference, newValue) -> {
                Debug.d(TAG, "multiposSyncSettings");
                refreshMultiposSync((boolean) newValue);
                return true;
            });
        }
        if(cash_flow != null){
            @Nullable CheckBoxPreference final_cash_flow_report = cash_flow_report;
            @Nullable EditTextPreference final_cash_flow_daily = cash_flow_daily;
            cash_flow.setOnPreferenceChangeListener((preference, newValue) -> {
                // Without the cash-flow licence a dialog explains the restriction and returning
                // false rejects the change, so the checkbox keeps its old value.
                if(!LicenceManager.hasCashFlowManagement(this.getActivity())){
                    new LicenceRestrictedDialog(ctx, R.string.restricted_cashflow).show();
                    return false;
                }
                if(final_cash_flow_report != null) final_cash_flow_report.setEnabled((Boolean) newValue);
                // The daily amount becomes editable only when cash flow is turned on and the
                // stored report flag is false; turning cash flow off disables both entries.
                if(final_cash_flow_daily != null) final_cash_flow_daily.setEnabled((Boolean) newValue && !LocalPreferenceManager.getInstance(this.getActivity()).getBoolean(LocalPreferenceConstant.CASHFLOW_REPORT, false));
                return true;
            });
        }
        if(cash_flow_report != null) {
            @Nullable EditTextPreference final_cash_flow_daily = cash_flow_daily;
            cash_flow_report.setOnPreferenceChangeListener((preference, newValue) -> {
                // Turning the report on disables the daily amount; turning it off enables it.
                if(final_cash_flow_daily != null) final_cash_flow_daily.setEnabled(!(Boolean) newValue);
                return true;
            });
        }
        // Sets the initial lock state: sync-flagged entries start disabled only on an active
        // multipos client with sync settings on, the same state the listener above sets on later
        // toggles.
        refreshMultiposSync(MultiPosClientService.isMultiposClientActive(getContext()) && LocalPreferenceManager.getInstance(getContext()).getBoolean(LocalPreferenceConstant.PREFERENCE_MULTIPOS_SYNC_SETTINGS, false));
    }

    /**
     * Removes the local stock category when the account has the stock option, or when the
     * id_version resource is 1, 2 or 6 and local stock management is off; && binds tighter than
     * ||, so the version test counts only together with the preference. Example: id_version 2 with
     * STOCK_GESTION false removes it; id_version 3 without the stock option keeps it.
     */
    private void handleLocalStockSection(){
        PreferenceCategory stock_category = findPreference("stock_category");
        if(MerchantAccount.Companion.getInstance().hasStockOption()
                || (getResources().getInteger(R.integer.id_version) == 1
                        || getResources().getInteger(R.integer.id_version) == 2
                        || getResources().getInteger(R.integer.id_version) == 6) && !LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.STOCK_GESTION, false)){
                PreferenceScreen preferenceScreen = (PreferenceScreen) findPreference("preferenceScreen");
                if (preferenceScreen != null && stock_category != null) preferenceScreen.removePreference(stock_category);
        }
    }

    /**
     * Walks every LocalPreferenceConstant flagged isMultiposSync and disables its entry when
     * enable is true, enabling it otherwise. Keys not on this screen give null and are skipped,
     * and an exception from one lookup is only logged so the loop still reaches the rest.
     */
    private void refreshMultiposSync(boolean enable){
        for(LocalPreferenceConstant lpc : LocalPreferenceConstant.values()){
            if(lpc.isMultiposSync()){
                try {
                    Preference multiposPreference = findPreference(lpc.getReference());
                    if(multiposPreference != null) multiposPreference.setEnabled(!enable);
                } catch (Exception e){
                    Debug.d(TAG, "Exception "+e.getMessage());
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listening only between onResume and onPause means only changes made while the screen is
        // in the foreground set EDITED.
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is reset first so the sync runs once per edited session. A running multipos
        // server service dispatches the settings, and an active client sends its own through
        // SyncSettingTask; both run if both are active.
        if (EDITED) {
            EDITED = false;
            if (MyApplication.getInstance().getMultiposServerService() != null)
                MyApplication.getInstance().getMultiposServerService().dispatch_settings_sync();
            if (MultiPosClientService.isMultiposClientActive(this.getContext())) new SyncSettingTask().execute(ctx);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        Debug.d(TAG, "onSharedPreferenceChanged");
        // Any key counts, including values saved through the listeners above, such as the client
        // API toggle.
        EDITED = true;
    }
}
