/*
 * Asks for a phone number and, depending on the STATE_DIALOG mode the caller picks, looks up or
 * creates a client, links a number to a client, changes a client's number, or blocks or unblocks a
 * card through the HTTP API, then reports the outcome through a CallbackForAskNumberPhone. For
 * DEBLOCK_CARD and BLOCK_CARD_WITHOUT_NUMBER, show starts the request at once and never displays
 * the dialog; the other modes display it with an AskNumberPhone fragment in the number slot. The
 * positive button stores the entered number in the shared country and phone fields and hands
 * control to updateClientPhone, which starts one of the background methods. Results come back
 * through onPostExecute or onPostExecuteBlockCard, and failures come back through errorInThread.
 * The outcome methods then dismiss the dialog and call the callback, while follow-up fragments
 * such as TransferCardFragment, AddCardToClient and BlockCardCode replace the number entry and
 * take over the positive button.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.clients.Client;
import com.evvador.fragments.askNumberPhone.AddCardToClient;
import com.evvador.fragments.askNumberPhone.AskNumberPhone;
import com.evvador.fragments.askNumberPhone.BlockCardCode;
import com.evvador.fragments.askNumberPhone.DeblockCard;
import com.evvador.fragments.askNumberPhone.TransferCardFragment;
import com.evvador.http.MyHttpConnection;
import com.evvador.interfaces.asknumberphone.CallbackForAskNumberPhone;
import com.evvador.manager.RequestCodeManager;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.Iterator;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The dialog keeps its mode in stateDialog, and doInBackground can switch that mode to
 * TRANSFER_CARD, so every later handler that switches on the mode follows the new value.
 */
public class ClientNumberManagement extends DialogFragment {

    private static final String TAG = "ClientNumberManagement";

    public static final String TAG_FRAGMENT = "AskPhoneNumber";
    /**
     * The host activity supplies resources, the HTTP connections, runOnUiThread and
     * startActivityForResult; only the four-argument constructor sets it.
     */
    private Activity ctx;
    /**
     * The caller sets the mode; the GET_NUMBER_FROM_CLIENT lookup path in doInBackground can
     * replace it with TRANSFER_CARD.
     */
    private STATE_DIALOG stateDialog;
    /**
     * This field may be null, which sends updateClientPhone straight to the lookup path;
     * BLOCK_CARD_WITH_NUMBER replaces it with the client the block request returns.
     */
    private Client client;
    private AskNumberPhone askNumberPhoneFragment;
    private CallbackForAskNumberPhone callback;
    private FrameLayout askNumberPhoneFrameLayout, fidelityFrameLayout;
    private ProgressDialog progressDialog;
    private Button positiveButton;
    private Button negativeButton;
    private Button neutralButton;
    /**
     * The positive listener fills this field and phone from the pair returned by getNumberPhone,
     * index 0 then index 1; both background methods read the two fields.
     */
    private String country;
    private String phone;
    private BlockCardCode blockCardCodeFragment;
    /**
     * MODIFY_CLIENT_NUMBER takes two entries: the first must equal the current mobile and sets
     * this flag, and the second is sent as the new number.
     */
    private boolean modifyNumber = false;

    /**
     * Used only when the system rebuilds the dialog, which then closes (see onViewCreated): the
     * caller's callback is not kept.
     */
    public ClientNumberManagement() {
    }

    /**
     * The number entry fragment and the progress dialog are built here rather than in
     * onCreateView, because show uses progressDialog in modes that never display this dialog.
     */
    public ClientNumberManagement(Activity ctx, STATE_DIALOG stateDialog, Client client, CallbackForAskNumberPhone callback) {
        this.ctx = ctx;
        this.stateDialog = stateDialog;
        this.client = client;
        this.callback = callback;
        this.askNumberPhoneFragment = new AskNumberPhone(ctx, client);
        this.progressDialog = new ProgressDialog(ctx, ctx.getResources().getString(R.string.is_handling));
    }
    public ProgressDialog getProgressDialog(){
        return progressDialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The back key and outside touches cannot close the dialog, so it closes only through the
        // buttons or the outcome methods.
        this.setCancelable(false);
        View view = inflater.inflate(R.layout.dialog_client_number_management, container, false);
        // Android only accepts a window feature request before the dialog's content is set, which
        // is why the title is removed here rather than in onViewCreated or onResume.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Rebuilt by the system, it has no callback to report to: it closes before anything is
        // asked or sent.
        if (callback == null) {
            dismiss();
            return;
        }
        askNumberPhoneFrameLayout = view.findViewById(R.id.ask_number_phone);
        positiveButton = view.findViewById(R.id.positive);
        positiveButton.setOnClickListener(this::setPositiveListener);

        negativeButton = view.findViewById(R.id.negative);
        negativeButton.setOnClickListener(this::setNegativeListener);

        // The neutral button is set up and labelled but hidden, so nothing in this class shows it
        // by default.
        neutralButton = view.findViewById(R.id.neutral);
        neutralButton.setText(R.string.clients);
        neutralButton.setOnClickListener(this::setNeutralListener);
        neutralButton.setVisibility(View.GONE);

        fidelityFrameLayout = view.findViewById(R.id.fidelity_fragment);
        FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
        // Every mode reaches the same result here: the second slot is hidden and the number entry
        // fragment fills the first slot.
        switch (stateDialog){
            case BLOCK_CARD_WITH_NUMBER:
                fidelityFrameLayout.setVisibility(View.GONE);
                fragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), askNumberPhoneFragment);
                fragmentTransaction.commit();
                break;
            case MODIFY_CLIENT_NUMBER:
            case DEBLOCK_CARD:
            case GET_NUMBER_FROM_CLIENT:
            case GET_CLIENT_FROM_NUMBER:
            default:
                fidelityFrameLayout.setVisibility(View.GONE);
                fragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), askNumberPhoneFragment);
                fragmentTransaction.commit();
                break;
        }
    }

    /**
     * DEBLOCK_CARD and BLOCK_CARD_WITHOUT_NUMBER skip super.show, so they run their request with
     * only the progress dialog on screen. BLOCK_CARD_WITHOUT_NUMBER needs a non-null client,
     * because doInBackgroundBlockCard reads client.toJSON().
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        switch (stateDialog) {
            case DEBLOCK_CARD:
                sendDeblockCardRequest();
                break;
            case BLOCK_CARD_WITHOUT_NUMBER:
                progressDialog.show();
                Observable.Companion.fromCallable(this::doInBackgroundBlockCard, this::onPostExecuteBlockCard, this::errorInThread);
                break;
            case MODIFY_CLIENT_NUMBER:
            case GET_CLIENT_FROM_NUMBER:
            case BLOCK_CARD_WITH_NUMBER:
            case GET_NUMBER_FROM_CLIENT:
            case TRANSFER_CARD:
            default:
                super.show(manager, tag);
        }
    }

    /**
     * Window size and the prompt are set here on every resume. The dialog takes the full display
     * width in portrait and half in landscape; for example, a 1920-pixel-wide landscape display
     * gives a width of 960. The dialog is pinned 5 pixels from the top with the content behind it
     * dimmed.
     */
    @Override
    public void onResume() {
        super.onResume();
        Window window = getDialog().getWindow();
        if(window == null)
            return;
        Point size = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(size);
        WindowManager.LayoutParams params = window.getAttributes();
        float factor = 1.0f;
        if(ctx.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            factor = 0.5f;
        params.width = (int) (size.x * factor);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.TOP;
        params.dimAmount = 0.5f;
        params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.y = 5;
        window.setAttributes(params);

        switch (stateDialog){
            case BLOCK_CARD_WITH_NUMBER:
                // When the client has a non-empty mobile and an archive value of 1, the deblock
                // title is shown; in every other case, including a null client, the prompt asks
                // for the old card's number.
                if(client == null || client.getMobile() == null || client.getMobile().isEmpty() || client.getArchive() != 1)
                    askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.ask_number_old_card));
                else
                    askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.deblock_card_title));
                break;
            case DEBLOCK_CARD:
                askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.deblock_card_title));
                break;
            case MODIFY_CLIENT_NUMBER:
                askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.ask_number_to_confirm_modification));
                break;
            case GET_NUMBER_FROM_CLIENT:
                askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.ask_number_phone));
                break;
            // These three modes keep whatever text the number entry fragment already shows.
            case GET_CLIENT_FROM_NUMBER:
            case BLOCK_CARD_WITHOUT_NUMBER:
            case TRANSFER_CARD:
                break;
        }
    }

    /**
     * When getNumberPhone throws NotAPhoneNumberException, the method returns before the fields
     * are touched, so the dialog stays open and no request starts.
     */
    private void setPositiveListener(View view){
        try{
            String[] phone = askNumberPhoneFragment.getNumberPhone();
            country = phone[0];
            this.phone = phone[1];
        }catch (AskNumberPhone.NotAPhoneNumberException e){
            e.getMessage();
            return;
        }
        updateClientPhone();
    }

    private void setNegativeListener(View view){
        onCancel();
    }

    /**
     * The dialog closes before ClientActivity opens. The picked client comes back to the host
     * activity under PICK_CLIENT_REQUEST, not to this dialog, and Client.UNDEFINED_ID is passed
     * when there is no client.
     */
    private void setNeutralListener(View view){
        dismiss();
        Intent i = new Intent(ctx, ClientActivity.class);
        i.putExtra("CLIENT", client == null ? Client.UNDEFINED_ID : client.getId());
        ctx.startActivityForResult(i, RequestCodeManager.PICK_CLIENT_REQUEST);
    }

    /**
     * Dismisses the dialog and sends the client to the callback
     */
    public void onGetClient(Client client){
        // The dismiss call sits in a try block and the callback in finally, so the callback still
        // runs when dismiss throws IllegalStateException, as a DialogFragment can after its state
        // is saved. Only this outcome method also hides the progress dialog.
        try{
            dismiss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }finally {
            if(progressDialog.isShowing())
                progressDialog.hide();
            callback.onGetClient(client);
        }
    }

    /**
     * The negative button ends here, and the callback's onCancel runs even if dismiss fails.
     */
    public void onCancel(){
        try{
            dismiss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }finally {
            callback.onCancel();
        }
    }
    /**
     * Called when the client is updated
     * @param client the client updated
     */
    public void onUpdated(Client client) {
        try{
            dismiss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }finally {
            callback.onUpdate(client);
        }
    }
    /**
     * Called when the card is transfered
     */
    public void onTransfer(Client oldClient, Client newClient) {
        try{
            dismiss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }finally {
            callback.onTransfer(oldClient, newClient);
        }
    }

    public void onBlock(Client client){
        try{
            dismiss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }finally {
            callback.onBlock(client);
        }
    }

    /**
     * DeblockCard receives this dialog in sendDeblockCardRequest; this method matches the other
     * outcome methods but calls callback.onDeblock.
     */
    public void onDeblock(Client client){
        try{
            dismiss();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }finally {
            callback.onDeblock(client);
        }
    }

    /**
     * Handles the entered phone number according to the state of the dialog
     */
    private void updateClientPhone(){
        // For a non-null client, the mode decides what happens next. BLOCK_CARD_WITH_NUMBER and
        // DEBLOCK_CARD only go ahead when the entered number equals the stored mobile. The
        // comparison covers the number part only, not the country. For example, with a stored
        // mobile of 0612345678, an entry of 0612345678 in MODIFY_CLIENT_NUMBER switches the prompt
        // and sets modifyNumber, and a later entry of 0698765432 goes to doInBackground as the new
        // number.
        if(client != null){
            switch (stateDialog){
                case BLOCK_CARD_WITH_NUMBER:
                    if(phone.equals(client.getMobile())){
                        progressDialog.show();
                        Observable.Companion.fromCallable(this::doInBackgroundBlockCard, this::onPostExecuteBlockCard, this::errorInThread);
                    }
                    else
                        askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.ask_number_to_confirm_modification_error));
                    break;
                case DEBLOCK_CARD:
                    // A number that does not match leaves the dialog unchanged, with no error
                    // shown.
                    if(phone.equals(client.getMobile())) {
                        sendDeblockCardRequest();
                    }
                    break;
                case MODIFY_CLIENT_NUMBER:
                    if(modifyNumber){
                        Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, this::errorInThread);
                    }else{
                        if(phone.equals(client.getMobile())){
                            askNumberPhoneFragment.setText(ctx.getResources().getString(R.string.modify_number_title));
                            modifyNumber = true;
                        }
                        else
                            askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.ask_number_to_confirm_modification_error));
                    }
                    break;
                case GET_NUMBER_FROM_CLIENT:
                case TRANSFER_CARD:
                case GET_CLIENT_FROM_NUMBER:
                case BLOCK_CARD_WITHOUT_NUMBER:
                default:
                    progressDialog.show();
                    Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, this::errorInThread);
                    break;
            }
        }
        else{
            progressDialog.show();
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute, this::errorInThread);
        }
    }


    /**
     * The method first searches /clients for the entered number, then branches on whether any
     * client already has it and on the mode. It returns a Client only on a success path. It
     * returns null when nothing matched, when the server code is not positive, or when any
     * exception is thrown, which is caught and printed below. UI changes are posted with
     * runOnUiThread.
     */
    private Client doInBackground(){
        try {
            JSONObject request = new JSONObject();
            request.put("phone", phone);
            request.put("phone_country", country);

            JSONObject response = new MyHttpConnection(ctx).apiFulleApps(ctx,"GET", "/clients", request);
            Debug.d(TAG, "getClient = " + response.toString());
            // A non-empty list means the number already belongs to a client on the server.
            if(response.getJSONArray("list").length() > 0){
                switch (stateDialog){
                    case BLOCK_CARD_WITH_NUMBER:
                        Debug.d(TAG, "doInBackground BLOCK_CARD_WITH_NUMBER");
                        // A client that already owns the number goes on to the block request
                        // chain; with a non-null client, updateClientPhone starts that chain
                        // directly instead.
                        Observable.Companion.fromCallable(this::doInBackgroundBlockCard, this::onPostExecuteBlockCard, this::errorInThread);
                        break;
                    case MODIFY_CLIENT_NUMBER:
                        // The new number is already taken, so the entry shows an error and null is
                        // returned.
                        ctx.runOnUiThread(()->askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.modify_number_error)));
                        break;
                    case GET_NUMBER_FROM_CLIENT: {
                        JSONObject objectClient = response.getJSONArray("list").getJSONObject(0);
                        // The first match decides the branch. An archive value above 0 marks that
                        // client's card as blocked, which leads to a transfer. A non-numeric
                        // archive value throws, and the catch below turns that into null.
                        int archive = Integer.parseInt(objectClient.getString("archive"));
                        Client oldClient = new Client(objectClient);
                        if(archive > 0){
                            // Changing the mode here makes onPostExecute and errorInThread handle
                            // the null result of this path as TRANSFER_CARD. TransferCardFragment
                            // then receives both the server's client and the current client, and
                            // owns the positive button.
                            stateDialog = STATE_DIALOG.TRANSFER_CARD;
                            TransferCardFragment transferCardFragment = new TransferCardFragment(ctx, this, new Client(objectClient), client);
                            positiveButton.setOnClickListener(transferCardFragment);
                            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                            fragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), transferCardFragment);
                            fragmentTransaction.commit();
                            ctx.runOnUiThread(()->progressDialog.hide());
                        } else {
                            // The current client counts as untouched when it has an empty name,
                            // zero total credit and an empty society, and the matched client has
                            // no references. Only then is the existing number attached to it
                            // through AddCardToClient; otherwise the entry shows an error.
                            if (client.getFullName().isEmpty()
                                && client.getTotalCreditAmount() == 0 && oldClient.getReferences().isEmpty() && client.getSociety().isEmpty()) {
                                /*
                                 * We have a not modified client
                                 * Then we can add this new phone number to this client
                                 */
                                AddCardToClient addCardToClient = new AddCardToClient(ctx, this, this.client, oldClient);
                                positiveButton.setOnClickListener(addCardToClient);
                                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                                fragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), addCardToClient);
                                fragmentTransaction.commit();
                            } else {
                                ctx.runOnUiThread(() -> askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.get_number_from_client_error)));
                            }
                        }
                        break;
                    }
                    case GET_CLIENT_FROM_NUMBER: {
                        // The matched client is stored locally and read back by its cloud id, so
                        // the caller receives the local database's copy.
                        Client newClient = new Client(response.getJSONArray("list").getJSONObject(0));
                        MyApplication.getInstance().getDatabase().clientHelper.insert(newClient);
                        return MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(newClient.getId());
                    }
                    default:
                        break;
                }
            }
            else{
                // An empty list means no client has this number yet.
                switch (stateDialog){
                    case BLOCK_CARD_WITH_NUMBER:
                        ctx.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                askNumberPhoneFragment.setError(ctx.getResources().getString(R.string.ask_number_to_confirm_modification_error));
                            }
                        });
                        break;
                    // The number is free, so the client's record is updated with it; the local
                    // object only changes when the server code is positive.
                    case MODIFY_CLIENT_NUMBER: {
                        JSONObject clientPhonesRequest = new JSONObject();
                        clientPhonesRequest.put("phone", phone);
                        clientPhonesRequest.put("phone_country", country);
                        clientPhonesRequest.put("id", client.getId());
                        clientPhonesRequest.put("action", "UPDATE");
                        JSONObject clientPhonesResponse = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/clients", clientPhonesRequest);
                        Debug.d(TAG, "client_phones = " + clientPhonesResponse.toString());
                        if(clientPhonesResponse.getInt("code") > 0){
                            client.setMobile(phone);
                            client.setPhoneCountry(country);
                            return client;
                        }
                        break;
                    }
                    // The free number is linked to the current client through /client_cards, and a
                    // null response is treated as failure.
                    case GET_NUMBER_FROM_CLIENT: {
                        JSONObject clientCardsRequest = new JSONObject();
                        clientCardsRequest.put("phone", phone);
                        clientCardsRequest.put("phone_country", country);
                        clientCardsRequest.put("id", client.getId());
                        clientCardsRequest.put("action", "UPDATE");
                        JSONObject clientCardsResponse = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/client_cards", clientCardsRequest);
                        if(clientCardsResponse != null && clientCardsResponse.getInt("code") > 0){
                            client.setMobile(phone);
                            client.setPhoneCountry(country);
                            return client;
                        }
                        break;
                    }
                    // No client has this number, so /client_phones creates one. The returned
                    // object is stored locally and read back by cloud id, as in the matched case.
                    case GET_CLIENT_FROM_NUMBER: {
                        JSONObject clientPhonesRequest = new JSONObject();
                        clientPhonesRequest.put("phone", phone);
                        clientPhonesRequest.put("phone_country", country);
                        clientPhonesRequest.put("action", "ADD");

                        JSONObject clientPhonesResponse = new MyHttpConnection(ctx).apiFulleApps(ctx, "POST", "/client_phones", clientPhonesRequest);
                        Debug.d(TAG, "client_phones = " + clientPhonesResponse.toString());
                        if(clientPhonesResponse.getInt("code") > 0){
                            Client newClient = new Client(clientPhonesResponse.getJSONObject("object"));
                            MyApplication.getInstance().getDatabase().clientHelper.insert(newClient);
                            return MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(newClient.getId());
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * This method runs with the lookup result, and with null from errorInThread, returning null in
     * place of Kotlin's Unit. In MODIFY_CLIENT_NUMBER and GET_NUMBER_FROM_CLIENT, a null result
     * leaves the dialog open with no new message. GET_CLIENT_FROM_NUMBER shows a connection error
     * instead.
     */
    public Unit onPostExecute(Client client) {
        switch (stateDialog){
            case MODIFY_CLIENT_NUMBER:
            case GET_NUMBER_FROM_CLIENT:
                getProgressDialog().hide();
                if(client != null) {
                    onGetClient(client);
                }
                break;
            case GET_CLIENT_FROM_NUMBER:
                getProgressDialog().hide();
                if(client != null){
                    onGetClient(client);
                }
                else{
                    askNumberPhoneFragment.setError(ctx.getString(R.string.error_internet_ok));
                }
                break;
            case TRANSFER_CARD:
                // The error is only shown while the number entry fragment is still added, because
                // the transfer path has already swapped it for TransferCardFragment.
                if(client == null && askNumberPhoneFragment.isAdded()){
                    askNumberPhoneFragment.setError(ctx.getString(R.string.error_internet_ok));
                }
                getProgressDialog().hide();
                break;

        }
        return null;
    }


    /**
     * A block succeeds when this method returns a non-empty string, which is what
     * onPostExecuteBlockCard checks; any other outcome returns null. Only JSONException is caught
     * here.
     */
    private String doInBackgroundBlockCard() {
        try {
            JSONObject send;
            switch (stateDialog){
                case BLOCK_CARD_WITHOUT_NUMBER:
                    send = new JSONObject();
                    // Copy every field of the client, then archive it
                    JSONObject toUpdate = client.toJSON();
                    // Every field of the client's JSON is copied, so the update request carries
                    // the full record, with action and archive set afterwards.
                    Iterator<String> keys = toUpdate.keys();
                    while(keys.hasNext()){
                        String key = keys.next();
                        send.put(key, toUpdate.get(key));
                    }
                    send.put("action", "UPDATE");
                    send.put("archive", 1);

                    Log.e(TAG, send.toString());
                    JSONObject responseString = new MyHttpConnection(ctx).apiFulleApps(ctx,"POST", "/clients", send);
                    Log.e(TAG, responseString.toString());
                    // The local client is only marked archived when the server code is positive,
                    // and its JSON string is then returned as the success value.
                    if(responseString.getInt("code") > 0){
                        client.setArchive(1);
                        return client.toJSON().toString();
                    }
                    break;
                case BLOCK_CARD_WITH_NUMBER:
                    send = new JSONObject();
                    send.put("phone", phone);
                    send.put("phone_country", country);

                    JSONObject responseString1 = new MyHttpConnection(ctx).apiFulleApps(ctx,"POST", "/client_cards/block", send);
                    // The client from the server's object replaces this.client, and BlockCardCode
                    // later receives that client.
                    client = new Client(responseString1.getJSONObject("object"));
                    Log.e(TAG, responseString1.toString());

                    // The id from the response becomes the result and is handed on to
                    // BlockCardCode.
                    String id = responseString1.getString("id");
                    Log.e(TAG, "IDSMS : " + id);
                    return id;
                case GET_NUMBER_FROM_CLIENT:
                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The progress dialog is hidden first, so it also closes on failure. A null or empty id
     * changes nothing else, and the dialog stays as it was.
     */
    private Unit onPostExecuteBlockCard(String id) {
        getProgressDialog().hide();
        if(id != null && !id.isEmpty()){
            switch (stateDialog){
                case BLOCK_CARD_WITHOUT_NUMBER:
                    onBlock(client);
                    break;
                case TRANSFER_CARD:
                    break;
                case BLOCK_CARD_WITH_NUMBER:
                    // The code step replaces the number entry in the same slot and takes over the
                    // positive button, so the next click goes to BlockCardCode instead of
                    // setPositiveListener.
                    blockCardCodeFragment = new BlockCardCode(ctx, this, id, client);
                    positiveButton.setOnClickListener(blockCardCodeFragment);
                    FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                    fragmentTransaction.replace(askNumberPhoneFrameLayout.getId(), blockCardCodeFragment);
                    fragmentTransaction.commit();
                    break;
                case GET_NUMBER_FROM_CLIENT:
                    break;

            }
        }
        return null;
    }

    /**
     * DeblockCard supplies both the background work and its result handler, and DeblockCard
     * receives this dialog, while failures still come back to errorInThread.
     */
    private void sendDeblockCardRequest() {
        progressDialog.show();
        DeblockCard deblockCard = new DeblockCard(ctx, client, this);
        Observable.Companion.fromCallable(deblockCard::doInBackground, deblockCard::onPostExecute, this::errorInThread);
    }

    /**
     * A failure is routed to the result handler that matches the current mode, with null, so that
     * handler's failure branch and progress handling run. The two block modes go to
     * onPostExecuteBlockCard, and every other mode goes to onPostExecute.
     */
    private Unit errorInThread(Throwable error){
        error.printStackTrace();
        switch (stateDialog){
            case TRANSFER_CARD:
            case GET_CLIENT_FROM_NUMBER:
            case MODIFY_CLIENT_NUMBER:
            case GET_NUMBER_FROM_CLIENT:
            default:
                onPostExecute(null);
                break;
            case BLOCK_CARD_WITHOUT_NUMBER:
            case BLOCK_CARD_WITH_NUMBER:
                onPostExecuteBlockCard(null);
                break;
        }
        return null;
    }


    /**
     * The caller picks one of these modes when building the dialog, except TRANSFER_CARD, which
     * doInBackground sets once a lookup finds a blocked card.
     */
    public enum STATE_DIALOG {
        TRANSFER_CARD, GET_CLIENT_FROM_NUMBER, GET_NUMBER_FROM_CLIENT, BLOCK_CARD_WITHOUT_NUMBER, BLOCK_CARD_WITH_NUMBER, DEBLOCK_CARD, MODIFY_CLIENT_NUMBER
    }
}
