/*
 * Handles operator login on a screen: an optional button that shows the current operator, the
 * dialogs that choose and authenticate an operator, and what follows a login. logIn chooses
 * between two flows. With the switch-vendor preference on and a call from the order screen,
 * ChooseLogNoteDialog picks an operator and a note, and initNoteForUserLog inserts a note and
 * restarts TakeNoteActivity. Otherwise the current operator is logged out and ChooseLogDialog or
 * the password LogDialog sets a new one. A successful login sets the operator, refreshes the
 * button, calls the subclass's onLogged and updates the coin acceptor; the current field tracks
 * the open login dialog so that it can be closed before another opens.
 */
package com.evvador.manager;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.logs.UserLog;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ChooseLogDialog;
import com.evvador.dialogs.ChooseLogNoteDialog;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.LogDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.callbacks.CallbackChooseLogNoteDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.JsonObject;
import com.solvovex.utility.preference.PreferenceFieldConstant;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LogManager {

    public static final String TAG = "LogManager";

    /**
     * Kept so the password path can dismiss it; reset to null once the inserted note is about to
     * open.
     */
    protected ChooseLogNoteDialog chooseLogNoteDialog = null;
    /**
     * The note open before switching operator, set only through setLastTicketForSwitchVendor; its
     * owner's permission is checked and it is passed to InsertNoteTask.
     */
    protected NoteTicket lastTicketForSwitchVendor = null;
    /**
     * Filled by the ChooseLogNoteDialog callback; initNoteForUserLog reopens it when its idNote is
     * above 0, and otherwise opens a new note.
     */
    protected NoteTicket noteTicketToOpenWithNewLog = null;
    /**
     * Remembered so that LogDialog.onValid, which runs later, knows whether to continue into the
     * note flow.
     */
    protected boolean fromOrderActivity = false;
    protected boolean showQuitBtn;

    protected final AppCompatActivity activity;
    private final Button logBtn;
    /**
     * Holds the ChooseLogDialog or LogDialog last shown; isLogging and closeLogDialog read only
     * this field, so ChooseLogNoteDialog is not tracked here.
     */
    private Dialog current;

    public LogManager(AppCompatActivity activity, Button logBtn, boolean showQuitBtn) {
        this.activity = activity;
        this.logBtn = logBtn;
        this.showQuitBtn = showQuitBtn;
        // Called from the constructor, so the button's visibility and click handler are set as
        // soon as the manager exists.
        initBtn();

    }

    public void initBtn(){

        if(this.logBtn != null){
            this.logBtn.setVisibility(View.VISIBLE);
            // Hidden when at most one operator log exists: a list of 0 or 1 hides it, 2 or more
            // shows it.
            if(MyApplication.getInstance().getDatabase().logHelper.get().size() <= 1) {
                this.logBtn.setVisibility(View.GONE);
            }
            // A click from TakeNoteActivity starts the flow in order-screen mode.
            this.logBtn.setOnClickListener(view -> logIn(this.activity instanceof TakeNoteActivity));
        }
    }

    public boolean isLogging(){
        return (current != null) && current.isShowing();
    }

    private void closeLogDialog(){
        if(current != null && current.isShowing())
            current.dismiss();
    }

    public void logIn(boolean fromOrderActivity) {
        // Click sur le texte afficher sur la boutton : se Connecter ou nom de l'utilisateur
        Debug.d(TAG, "logIn() is called");
        Debug.d(TAG, "fromOrderActivity = " + fromOrderActivity);
        // The previous login dialog is closed first so two are never stacked.
        closeLogDialog();

        this.fromOrderActivity = fromOrderActivity;

        if (LocalPreferenceManager.getInstance(this.activity).getBoolean(LocalPreferenceConstant.OPEN_NOTE_SWITCH_VENDOR, false) && fromOrderActivity) {
            // When a different operator than the owner of the open note is chosen, the owner needs
            // permission 8, otherwise a toast shows and the activity finishes; with permission, a
            // verified or password-free login opens the note directly and a password profile goes
            // to LogDialog. When the same operator is chosen or no note is open, a password
            // profile dismisses the chooser and asks for the password, and any other profile opens
            // the note directly.
            CallbackChooseLogNoteDialog callbackChooseLogNoteDialog = (choosenLog, noteTicketToOpenWithNewLog, offlinePassword) -> {
                Debug.e(TAG, "onLogged()");
                this.noteTicketToOpenWithNewLog = noteTicketToOpenWithNewLog;
                if (lastTicketForSwitchVendor != null && lastTicketForSwitchVendor.getLog().getId() != choosenLog.getId()) { // je me connecte à un nouveau utilisateur pour prendre une commande sur une autre note
                    if (lastTicketForSwitchVendor.getLog().hasPermission(8)) {// vérifier la permission de l'utilisateur de la note ouverte
                        if (offlinePassword || !choosenLog.getProfile().isAskPassword()) {// mot de passe vérifier ou pas de mot de passe pour ce profil
                            initNoteForUserLog(choosenLog);
                        } else {// demander le mot de passe
                            displayLog();
                        }
                    } else {
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), R.string.error_authorization_log, Toast.LENGTH_LONG).show();
                        activity.finish();
                    }
                } else {
                    if (choosenLog.getProfile().isAskPassword()) { // le profile nécessite des mot de passe
                        if (chooseLogNoteDialog != null) {
                            chooseLogNoteDialog.dismiss();
                        }
                        displayLog();
                    } else { //pas besoin de mot de passe
                        initNoteForUserLog(choosenLog);
                    }
                }
            };
            chooseLogNoteDialog = new ChooseLogNoteDialog(activity, callbackChooseLogNoteDialog);
            chooseLogNoteDialog.setNoteTicketActuallyOpen(lastTicketForSwitchVendor);
            // This cast requires the activity to be a MyAppCompatActivity in this mode.
            chooseLogNoteDialog.show(((MyAppCompatActivity) this.activity).getSupportFragmentManager(), "CHOOSE_LOG_NOTE_DIALOG");
        } else {//comportement normal de déconnection et connection
            MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, null);// on deconnect tout utilisateur si l'option : "ouvrir la note à la deconnection" n'est pas activé
            // After the logout above, the button falls back to the "log in" text.
            updateLogButton();
            // The chooser is shown only when some profile needs no password; when every profile
            // needs one, the password dialog opens directly.
            if (MyApplication.getInstance().getDatabase().profileHelper.hasProfilesWithoutPassword()) {
                current = new ChooseLogDialog(activity) {
                    @Override
                    public void onSelect(UserLog log, boolean offlinePassword) {
                        if (offlinePassword || !log.getProfile().isAskPassword()) {// mot de passe vérifier ou pas de mot de passe pour ce profil
                            MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, log);
                            updateLogButton();
                            // onLogged runs only for a non-null log, but the coin acceptor is
                            // updated either way, with an empty user reference when log is null.
                            if (log != null) {
                                onLogged();
                            }
                            initialisationCoinAcceptor(log);
                        } else {// demander le mot de passe
                            displayLog();
                        }
                    }
                };
                current.show();
            } else {
                displayLog();
            }
        }
    }

    /**
     * Starts the login flow only when no operator is logged in; otherwise just refreshes the
     * button text.
     */
    public void initialize(){
        Debug.d(TAG, "initialize() is called");
        if(MyApplication.getInstance().getUserLogManager().getLoggedOperator() == null) {
            logIn(false);
        }else{
            updateLogButton();
        }
    }

    /**
     * When an operator is set, shows their short name and closes any open login dialog, so a login
     * completed elsewhere also closes it.
     */
    public void updateLogButton() {
        if(logBtn != null) {
            if (MyApplication.getInstance().getUserLogManager().getLoggedOperator() != null) {
                logBtn.setText(MyApplication.getInstance().getUserLogManager().getLoggedOperator().getShortName());
                closeLogDialog();
            } else {
                logBtn.setText(this.activity.getString(R.string.log_in));
            }
        }
    }

    /**
     * Replaces current with the password dialog; onValid sets the operator, and only in
     * switch-vendor mode from the order screen does it also show the operator's name and open a
     * note.
     */
    protected void displayLog(){
        current = new LogDialog(activity, activity.getString(R.string.log_in), showQuitBtn){

            public void onValid(UserLog userLog){
                MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, userLog);
                updateLogButton();
                if(userLog != null) {
                    onLogged();
                    if (LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.OPEN_NOTE_SWITCH_VENDOR, false) && fromOrderActivity){
                        Toast.makeText(MyApplication.getInstance().getApplicationContext(), userLog.getFullName(), Toast.LENGTH_LONG).show();
                        initNoteForUserLog(userLog);
                    }
                }


                initialisationCoinAcceptor(userLog);

            }

            @Override
            public void onCancel() {
                // Cancelling does something only on HomeActivity: a confirmation offers to close
                // the application, and accepting it dismisses the login dialog, kills the services
                // and finishes the activity.
                if(activity instanceof HomeActivity){
                    Debug.d("LogDialog", "activity instanceof HomeActivity");
                    ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.back, activity.getString(R.string.close_application), activity.getString(R.string.close_application_description), activity) {
                        @Override
                        public void onValid() {
                            current.dismiss();
                            ((HomeActivity) activity).killServices();
                            ((HomeActivity) activity).finish();
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    confirmDialog.show();
                }
            }
        };
        current.show();
    }

    /**
     * Runs only when the merchant has one of the four recycler options checked below.
     */
    private void initialisationCoinAcceptor(UserLog userLog){
        if(MerchantAccount.Companion.getInstance().hasOption("RENVOVEX_RECYCLER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("GLORY_RECYCLER_GESTION")|| MerchantAccount.Companion.getInstance().hasOption("CASHKEEPER_RECYCLER_GESTION")||MerchantAccount.Companion.getInstance().hasOption("CASHSPEED_RECYCLER_GESTION")) {
            // A full reconnect happens when no acceptor exists or the force-reconnect preference
            // is set; otherwise the existing acceptor only gets the new user reference.
            if(MyApplication.getInstance().getCoinAcceptor(activity) == null || LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.COIN_ACCEPTOR_FORCE_RECONNECT, false)) {


                JsonObject paramCoinAcceptor = Tools.readCryptedJSONFile(activity, "coin_acceptor.json");
                // A missing or empty configuration file skips the reconnect and leaves the force
                // flag set, so the next login tries again.
                if (paramCoinAcceptor != null && paramCoinAcceptor.size() > 0) {
                    try {
                        JSONObject paramCoinAcceptorLocal = new JSONObject(paramCoinAcceptor.toString());

                        // The stored configuration is extended with the connected user's reference
                        // (empty when none) and this terminal's device name before the controller
                        // is created.
                        paramCoinAcceptorLocal.put(PreferenceFieldConstant.USERCONNECTED.toString(), userLog != null ? userLog.getReference() : "");

                        String deviceName = LocalPreferenceManager.getInstance(activity).getString(LocalPreferenceConstant.DEVICE_NAME, "");

                        paramCoinAcceptorLocal.put(PreferenceFieldConstant.TERMINALNAME.toString(), deviceName);

                        MyApplication.getInstance().initControllerCoinAcceptor(activity, paramCoinAcceptorLocal, null);
                        // The force flag is cleared only after the controller was initialised; a
                        // JSONException leaves it set.
                        LocalPreferenceManager.getInstance(activity).putBoolean(LocalPreferenceConstant.COIN_ACCEPTOR_FORCE_RECONNECT, false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }else{
                if(userLog != null) {
                    MyApplication.getInstance().getCoinAcceptor(activity).setUserConnected(userLog.getReference());
                }else{
                    MyApplication.getInstance().getCoinAcceptor(activity).setUserConnected("");
                }
            }
        }
    }

    /**
     * Inserts a note for the chosen operator, based on lastTicketForSwitchVendor, then restarts
     * TakeNoteActivity on it; on error only an alert shows and the operator is not set.
     */
    protected void initNoteForUserLog(UserLog userLog) {
        ProgressDialog progressDialog = new ProgressDialog(activity, activity.getResources().getString(R.string.insert_note));

        InsertNoteTask insertNoteTask = new InsertNoteTask(progressDialog, true, false) {
            @Override
            public void onSuccess(NoteTicket newNote) {
                Debug.d(TAG, "InsertNoteTask onSuccess");

                Intent intent = new Intent(activity, TakeNoteActivity.class);

                if (noteTicketToOpenWithNewLog != null && noteTicketToOpenWithNewLog.idNote > 0) {

                    // A sale method with a negative id on the reopened note is replaced by the
                    // inserted note's sale method before its id goes into the intent.
                    if (noteTicketToOpenWithNewLog.getSaleMethod().getId() < 0) {
                        noteTicketToOpenWithNewLog.setSaleMethod(newNote.getSaleMethod());
                    }
                    intent.putExtra("SALE_METHOD", noteTicketToOpenWithNewLog.getSaleMethod().getId());
                    intent.putExtra("NOTE", noteTicketToOpenWithNewLog.idNote);
                } else {
                    // Without a note to reopen, the intent carries the inserted note's sale method
                    // and -99 as the note extra.
                    intent.putExtra("SALE_METHOD", newNote.getSaleMethod().getId());
                    intent.putExtra("NOTE", -99);
                }//create new
                // The operator is set before the screen changes; finish and startActivity are
                // posted to the UI thread in that order, so the new screen replaces the current
                // one.
                MyApplication.getInstance().getUserLogManager().setLoggedOperator(activity, userLog);
                activity.runOnUiThread(() -> {
                    chooseLogNoteDialog = null;
                    Debug.d(TAG, "activity.finish");
                    activity.finish();
                    Debug.d(TAG, "activity.startActivity");
                    activity.startActivity(intent);
                });
            }

            @Override
            public void onError() {
                Debug.d(TAG, "InsertNoteTask onError");
                AlertView.showError(R.string.error_retry, activity);
            }
        };
        insertNoteTask.launch(activity, lastTicketForSwitchVendor);
    }

    public void setLastTicketForSwitchVendor(NoteTicket lastTicketForSwitchVendor) {
        this.lastTicketForSwitchVendor = lastTicketForSwitchVendor;
    }

    /**
     * Called after a non-null operator is set through ChooseLogDialog or LogDialog; the
     * initNoteForUserLog path does not call it.
     */
    public abstract void onLogged();


}
