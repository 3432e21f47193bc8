/*
 * Shows the merchant's clients as a paged, filterable grid and routes a chosen client either to
 * the edit form or back to the calling screen. The type spinner, group spinner and search text all
 * feed reset(), which rewinds the endless-scroll listener to page 0 and asks LoadClientTask for a
 * fresh page; later pages are appended as the user scrolls. Taps, long presses, scanned barcodes
 * and NFC card UIDs resolve to a client id. Any intent extras switch on ticket mode, where that id
 * is returned as the activity result; otherwise it opens EditClientActivity. Deletes and
 * synchronization go to the server, and their outcomes come back through a main-looper Handler
 * built on EditDataHandler, which updates the local database and the list.
 */
package com.evvador.activities.datas;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.BarcodeHandlerInterface;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.adapter.ClientRecyclerAdapter;
import com.evvador.asynctask.clients.GetClientIDTask;
import com.evvador.asynctask.clients.GetClientRefTask;
import com.evvador.asynctask.clients.GetFulleClientRefTask;
import com.evvador.asynctask.clients.LoadClientTask;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.Group;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ClientNumberManagement;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.ListCountryToActivateDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.TimeRangeDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.Synchronization;
import com.evvador.http._ClientSync;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.interfaces.asknumberphone.CallbackForAskNumberPhone;
import com.evvador.manager.RequestCodeManager;
import com.evvador.manager.ScannerManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.tools.nfc.NfcCallback;
import com.evvador.tools.nfc.NfcManager;
import com.evvador.utility.Debug;
import com.evvador.utility.EndlessRecyclerOnScrollListener;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BarcodeHandlerInterface so scanned sequences arrive in _handleBarCode.
 */
public class ClientActivity extends MyAppCompatActivity implements BarcodeHandlerInterface {

    public static final String TAG = "ClientActivity";

    /**
     * Search text, trimmed and upper-cased with the default locale; stays null until the search
     * view first reports a query, and is passed as is to every load request.
     */
    protected String filter;
    protected LinearLayout mainLayout;
    protected ClientRecyclerAdapter adapter;
    protected GridLayoutManager linearLayoutManager;
    /**
     * Tracks the scroll page; reset() sets it back to 0 so the next onLoadMore starts counting
     * from the first page again.
     */
    protected EndlessRecyclerOnScrollListener endlessRecycler;
    protected RecyclerView clientsList;
    protected ArrayAdapter spinnerGroupsAdapter;
    private Spinner groupClientSpinner;
    private Spinner typeClientSpinner;
    /**
     * Index 0 is always the synthetic "all groups" entry with id -99, so the spinner position can
     * be used directly as an index into this list.
     */
    private ArrayList<Group> groups;
    /**
     * Shared by reset() and onLoadMore, so the first page and every later page run through the
     * same onPostExecute below.
     */
    private LoadClientTask loadTask;
    protected Context ctx;
    protected ScannerManager scanner;
    protected ProgressDialog progressDialog;
    protected Callable<Void> callable = null;
    /**
     * Adapter position of the row being deleted; -99 until a long press sets it, and read again in
     * onDeleted when the server answers.
     */
    private int currentDeletePosition = -99;
    protected Message msg = null;
    private Handler handler; // synchronize for delete, empty and add client
    /**
     * True only when the caller passed instant_edit; it also hides the add button.
     */
    private boolean instantEdit = false;
    /**
     * Set whenever the intent carries any extras, even if instant_edit is false.
     */
    private boolean ticketMode = false;
    /**
     * Barcode from the caller, forwarded to the edit form so it can be attached to the client.
     */
    private String barCode = null;
    private Bundle bundle;
    /**
     * Computed once here; it gates list visibility, reset(), the NFC menu item and NFC startup in
     * onStart.
     */
    private boolean isCashlessNFCAvailable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_client);
        ctx = this;
        isCashlessNFCAvailable = NfcManager.isCashlessNFCAvailable(this);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.clients);

        FloatingActionButton addClient = findViewById(R.id.addClient);
        typeClientSpinner = findViewById(R.id.typeClientSpinner);
        groupClientSpinner = findViewById(R.id.groupClientSpinner);
        progressDialog = new ProgressDialog(this, getString(R.string.is_handling));

        mainLayout = findViewById(R.id.mainLayout);
        // With cashless NFC present and the list preference off, the list and add button are
        // hidden; reset() returns early under the same condition, so no client page is ever loaded
        // in that mode.
        if(mainLayout != null && isCashlessNFCAvailable && !LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_CASHLESS_LIST_CLIENTS, false)) {
            mainLayout.setVisibility(View.GONE);
            addClient.hide();
        }

        // Groups must be loaded before any reset(), because reset() and onLoadMore look up
        // groups.get(selected position).getId().
        loadGroups();
        groupClientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Debug.d(TAG, "groupClientSpinner onItemSelected");
                // Changing group rebuilds the list from page 0 for the new group id.
                reset();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter myAdapter = new ArrayAdapter<>(
                this,
                android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.FilterTypeClient));
        typeClientSpinner.setAdapter(myAdapter);
        // Passing false selects the first filter type without animating.
        typeClientSpinner.setSelection(0, false);

        typeClientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Debug.d("ClientActivity", "typeClientSpinner onItemSelected");
                // The type filter is sent as the spinner position, so the order of
                // R.array.FilterTypeClient defines the values the load task receives.
                reset();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Any extras at all turn on ticket mode, so callers that only pass a barcode also get a
        // client returned instead of an edit screen.
        bundle  = getIntent().getExtras();
        // check for bundle
        if(bundle != null) {
            instantEdit = bundle.getBoolean("instant_edit");
            ticketMode = true;
            barCode = bundle.getString("product_barcode"); // recuperation du barcode a ajouter au client
        }

        scanner = new ScannerManager();

        if(instantEdit) {
            addClient.hide();
        }

        // Lets the user pick a client type first; the chosen index becomes TYPE, and the id -99
        // makes _executeEditClient leave out CLIENT so an empty form opens.
        addClient.setOnClickListener(v -> {
            new MyListDialog(ClientActivity.this, MyListDialog.createArray(getResources().getStringArray(R.array.FilterClient))) {

                @Override
                public void onListItemClick(ListDialogItem lastGroupSelected) { }

                @Override
                public void onListItemClick(int selectedItem) {
                    _executeEditClient(-99, selectedItem);
                }
            }.show();
        });

        clientsList = findViewById(R.id.listViewClients);

        (loadTask = new LoadClientTask(this) {
            @Override
            public void onPostExecute(List<? extends Client> objects) {
                Debug.d("ClientActivity", "onPostExecute() is called");
                if (getOffset() == 0) {
                    getAdapter().getClients().clear();
                    getAdapter().notifyDataSetChanged();
                }
                getAdapter().getClients().addAll(objects);
                getAdapter().notifyDataSetChanged();
            }
        }).setNbClientToLoad(48);

        // Column count comes from a resource integer, so it can differ per screen configuration.
        linearLayoutManager = new GridLayoutManager(this, getResources().getInteger(R.integer.grid_datas_clients), GridLayoutManager.VERTICAL, false);
        adapter = new ClientRecyclerAdapter(this, new ArrayList<>());

        endlessRecycler = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage, int totalItemsCount) {
                // Page 0 is always loaded by reset(), so only later pages are requested here; for
                // example, scrolling to the end of the first 48 rows asks for page 1 with the same
                // type, group and filter.
                if(currentPage>0) {
                    Debug.d(TAG, "onLoadMore " + currentPage + " / " + totalItemsCount);
                    // Unlike reset(), this call passes an extra false argument to getClients.
                    loadTask.getClients(typeClientSpinner.getSelectedItemPosition(), groups.get(groupClientSpinner.getSelectedItemPosition()).getId(), currentPage, getFilter(), false);
                }
            }
        };
        clientsList.setLayoutManager(linearLayoutManager);
        clientsList.setAdapter(adapter);
        clientsList.addOnScrollListener(endlessRecycler);

        // Instant edit is checked first and wins over ticket mode; in both instant edit and normal
        // mode a tap opens the edit form, and only ticket mode returns the client to the caller.
        ItemClickSupport.addTo(clientsList).setOnItemClickListener((recyclerView, position, v) -> {
            try {
                if(isInstantEdit())
                    _executeEditClient(adapter.getItem(position).getId(), 0);
                else if (isTicketMode())
                    _executeReturnClient(adapter.getItem(position).getId());
                else
                    _executeEditClient(adapter.getItem(position).getId(), 0);
            } catch (Exception e) {
                // Any failure while resolving the tapped row is only logged, so a bad position
                // does nothing visible.
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        });

        // In ticket mode a long press still opens the edit form, giving a way to edit without
        // returning the client.
        ItemClickSupport.addTo(clientsList).setOnItemLongClickListener((recyclerView, position, v) -> {
            if(isTicketMode()) {
                _executeEditClient(adapter.getItem(position).getId(), 0);
                return true;
            }
            // Only rows with a positive id can be deleted; other rows ignore the long press but
            // still consume it.
            if(adapter.getItem(position).getId() > 0) {
                // Stored before the confirmation dialog because the server answer arrives later
                // and onDeleted needs this position to remove the row.
                currentDeletePosition = position;

                // Clients that the local database reports as used cannot be deleted, and the user
                // only gets an alert.
                if(!MyApplication.getInstance().getDatabase().clientHelper.isUsed(adapter.getItem(currentDeletePosition).getId()))
                    _executeDelete(adapter.getItem(currentDeletePosition).getId());
                else {
                    AlertView.showAlert(getString(R.string.delete), getString(R.string.delete_not_authorized), ClientActivity.this, null);
                }
            }
            return true;
        });

        // Server calls from _executeDelete and synchronize() post their results here; because of
        // the main looper, these callbacks touch views on the UI thread.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(this, progressDialog) {

            @Override
            public void onSynchronized(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                Debug.d(TAG, "onSynchronized");
                // Groups are reloaded first, since a sync can change them; loadGroups also moves
                // the group selection back to "all groups" before reset() reloads page 0.
                loadGroups();
                reset();
            }

            @Override
            public void onSynchronizeError(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                // On a sync error the list is left as it was.
                AlertView.showAlert(getString(R.string.error), getString(R.string.error_synchronize), ctx, null);
            }

            @Override
            public void onShowMessage(int i) {
                // Lets the sync code change the progress dialog title while it runs.
                progressDialog.setTitle(ctx.getString(i));
            }

            @Override
            public void onAdded(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                onDeleted(response);
            }

            @Override
            public void onDeleted(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();

                try {
                    // The database row to drop comes from the id in the server response, while the
                    // list row comes from the stored position; if "id" is missing, a JSONException
                    // shows a retry alert and the list is left unchanged.
                    MyApplication.getInstance().getDatabase().clientHelper.remove(response.getLong("id"));
                    getAdapter().getClients().remove(currentDeletePosition);
                    getAdapter().notifyItemRemoved(currentDeletePosition);
                } catch (JSONException e) {
                    AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), ctx, null);
                }

            }

            @Override
            public void onAddError(JSONObject response) {
                if(progressDialog.isShowing())
                    progressDialog.dismiss();
                try {
                    // The server's own "message" text is shown when present; a response without it
                    // falls back to the generic retry text.
                    AlertView.showAlert(getString(R.string.error), response.getString("message"), ctx, null);
                } catch (JSONException e) {
                    AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), ctx, null);
                }
            }
        });

        // mode ticket
        if(ticketMode && MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION") && !MerchantAccount.Companion.getInstance().hasCashlessOption()) {
            CallbackForAskNumberPhone callback = new CallbackForAskNumberPhone() {
                @Override
                public void onTransfer(Client fromClient, Client toClient) {

                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onGetClient(Client client) {
                    // Only a found client is acted on; it is returned to the caller as if it had
                    // been tapped in ticket mode.
                    _executeReturnClient(client.getId());
                }

                @Override
                public void onBlock(Client _client) {

                }

                @Override
                public void onUpdate(Client _client) {

                }

                @Override
                public void onDeblock(Client _client) {

                }

            };
            // The null argument is passed in the slot after the dialog state; the client is
            // delivered through the callback.
            ClientNumberManagement dialogClientNumber = new ClientNumberManagement(ClientActivity.this, ClientNumberManagement.STATE_DIALOG.GET_CLIENT_FROM_NUMBER, null, callback);
            dialogClientNumber.show(getSupportFragmentManager(), "AskPhoneNumber");
        }
    }

    private void loadGroups() {
        // Reads groups from the local database and then prepends the "all groups" entry, so the
        // list built here is always one longer than the stored groups.
        groups = MyApplication.getInstance().getDatabase().clientGroupHelper.get(false);
        // The -99 id is what load requests receive when no particular group is chosen.
        groups.add(0, new Group(-99, getString(R.string.all_client_groups).toUpperCase())); // option pour rappeler tout les clients
        spinnerGroupsAdapter = new ArrayAdapter(ctx, android.R.layout.simple_spinner_dropdown_item, groups);
        groupClientSpinner.setAdapter(spinnerGroupsAdapter);
        // Every call resets the spinner to "all groups", including the reload after a sync.
        groupClientSpinner.setSelection(0, false);
    }

    public ClientRecyclerAdapter getAdapter() {
        return adapter;
    }

    /**
     * Asks for a date range, fetches the account statement for it from the API and sends the
     * response to the print service; an API error is silently ignored.
     */
    private void askAccountStatementDate() {

        TimeRangeDialog timeRangeDialog = new TimeRangeDialog(ClientActivity.this) {
            @Override
            public void onValid(Date dateStart, Date dateEnd) {
                // Both ends are sent as plain yyyy-MM-dd strings, so the time of day in the chosen
                // dates is dropped.
                String sDateStart = Tools.secondsToString(dateStart.getTime(), "yyyy-MM-dd");
                String sDateEnd = Tools.secondsToString(dateEnd.getTime(), "yyyy-MM-dd");

               new ApiFulleAppsAsyncTask(ClientActivity.this.ctx) {

                   @Override
                   public void onSuccess(JSONObject response) {
                       PrintServiceManager.Companion.getInstance().startService(ClientActivity.this.ctx.getApplicationContext(), service -> service.accountStatement(response));
                   }

                   @Override
                   public void onError() {

                   }

               }.executeRoutine(new ApiFulleApps(ClientActivity.this.ctx).getAccountStatement(sDateStart, sDateEnd), null);
            }
        };
        timeRangeDialog.show();
    }

    private void askAccountBalanceDate() {
        // The picker opens on today; the chosen day is turned into a yyyy-MM-dd string, the
        // balance for that day is fetched, and the response is printed.
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker()
                .setSelection(Calendar.getInstance().getTime().getTime())
                .setTitleText(getString(R.string.accounts_credits).toUpperCase())
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();

        picker.addOnPositiveButtonClickListener(selection -> {
            // given date /  time in a the unix timestamp but with only day/month/year (time is 00:00:00 in UTC datetime)
            long selectedDate = Tools.dateFromUTC(selection).getTime();

            Log.d("DatePicker Activity", "Date String = " + picker.getHeaderText() + ":: Date epoch value = " + selectedDate);

            Calendar c = Calendar.getInstance();
            // The Calendar only round-trips the converted timestamp; the string below is built
            // from the same instant.
            c.setTimeInMillis(selectedDate);

            String dateString = Tools.secondsToString(c.getTime().getTime(), "yyyy-MM-dd");

            new ApiFulleAppsAsyncTask(ctx) {

                @Override
                public void onSuccess(JSONObject response) {
                    PrintServiceManager.Companion.getInstance().startService(ClientActivity.this.ctx.getApplicationContext(), service -> service.accountBalance(response));
                }

                @Override
                public void onError() {

                }

            }.executeRoutine(new ApiFulleApps(ctx).getAccountBalance(dateString), null);
        });

        picker.show(getSupportFragmentManager(), "HomeDatePickerDialog");
    }

    public String getFilter() {
        return filter;
    }

    public boolean isTicketMode() {
        return ticketMode;
    }

    public boolean isInstantEdit() {
        return instantEdit;
    }

    // lancement et relance de la requete pour rafraichir la liste des clients en cour
    public void reset() {
        Debug.d(TAG, "reset() is called");
        if(isCashlessNFCAvailable && !LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PREFERENCE_CASHLESS_LIST_CLIENTS, false))
            return;
        endlessRecycler.setCurrentPage(0);
        loadTask.getClients(typeClientSpinner.getSelectedItemPosition(), groups.get(groupClientSpinner.getSelectedItemPosition()).getId(), 0, getFilter());
    }

    @Override
    public void onStart() {
        super.onStart();
        Debug.d(TAG, "onStart() is called");
        // NFC reading starts on every start in cashless mode, even when the list is hidden.
        if(isCashlessNFCAvailable)
            launchNFC();
        // Runs on every start, so coming back from the edit form shows an up-to-date list.
        reset();

        // Keeps the keyboard hidden when the screen appears, even though a search view exists.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // action pour surpprimer un client
    public void _executeDelete(long clientId) {

        new ConfirmDialog(R.string.ok, R.string.action_cancel, getString(R.string.delete), getString(R.string.confirm_delete), this) {
            @Override
            public void onValid() {
                try {
                    progressDialog.setTitle(ClientActivity.this.getString(R.string.is_removing));
                    progressDialog.show();

                    JSONObject postData = new JSONObject();
                    postData.put("id", clientId);

                    // Errors thrown while building or sending the request are only logged, and the
                    // progress dialog shown just before is left open.
                    Synchronization.operateNewAPI(ClientActivity.this.ctx, "DELETE", "/clients", handler, postData, null);
                } catch (Exception e) {
                    Debug.e("ConfirmDialog", "Exception " + e.getMessage());
                }
            }

            @Override
            public void onCancel() {

            }
        }.show();
    }

    // lancement de l'activité formulaire client avec transmission des données
    public void _executeEditClient(long client_id, int type) {
        Intent intentClient = new Intent(this, EditClientActivity.class);
        if(barCode != null)
            intentClient.putExtra("product_barcode", barCode);
        intentClient.putExtra("TYPE",type);
        if (client_id > 0)
            intentClient.putExtra("CLIENT", client_id);
        // The result comes back through onActivityResult under PICK_CLIENT_REQUEST.
        startActivityForResult(intentClient, RequestCodeManager.PICK_CLIENT_REQUEST);
    }

    // mode retour ticket
    public void _executeReturnClient(final long client_id) {
        new GetClientIDTask(client_id, this) {
            @Override
            public void onValidate(Client client) {
                Intent intent = new Intent();
                intent.putExtra("CLIENT", client_id);
                setResult(RequestCodeManager.PICK_CLIENT_REQUEST, intent);
                ClientActivity.this.finish();
            }
        }.execute();
    }

    /**
     * Shows the accounts menu only when the stored boolean preference under that key is true, and
     * the NFC item only when cashless NFC is available.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        MenuItem menuAccounts = menu.findItem(R.id.menu_accounts_credits);
        if(menuAccounts != null)
            menuAccounts.setVisible(LocalPreferenceManager.getInstance(ctx).getBoolean("enable_payment_-30", false));

        MenuItem menuNFC = menu.findItem(R.id.menu_nfc);
        if(menuNFC != null)
            menuNFC.setVisible(isCashlessNFCAvailable);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_list_client, menu);
        // Submitting stores the filter and reloads; typing only stores it and reloads when the
        // field becomes empty, so typing " dup" keeps "DUP" without a request until submit, while
        // clearing the field reloads with an empty filter.
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Debug.d(TAG, "onQueryTextSubmit() is called / query = "+query);
                filter = query.trim().toUpperCase(Locale.getDefault());
                reset();
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {
                Debug.d(TAG, "onQueryTextChange() is called / newText = "+newText);
                filter = newText.trim().toUpperCase(Locale.getDefault());
                if(newText.length() == 0) {
                    reset();
                }
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, known or not, is reported as handled by returning true.
        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow behaves like Back, so in ticket mode the caller gets no client.
                super.onBackPressed();
                break;
            case R.id.menu_synchronize:
                synchronize();
                break;
            case R.id.menu_accounts_credits:
                askAccountBalanceDate();
                break;
            case R.id.menu_credit_statements:
                askAccountStatementDate();
                break;
            case R.id.list_country:
                ListCountryToActivateDialog.Companion.newInstance().show(getSupportFragmentManager(), "ListCountryToActivateDialog");
                break;
            case R.id.menu_nfc:
                launchNFC();
                break;
        }
        return true;
    }

    // handle NFC action
    private void launchNFC() {
        Debug.d(TAG, "launchNFC() is called");
        NfcManager.execute(this, new NfcCallback() {

            @Override
            public void onSuccess(String uid) {
                Debug.d(TAG, "onSuccess() is called = "+uid);
                runOnUiThread(() -> _handleNFC(uid));
            }

            @Override
            public void onFailed() {
                Debug.d(TAG, "onFailed() is called");
                runOnUiThread(() -> Toast.makeText(ClientActivity.this.ctx.getApplicationContext(), getString(R.string.nfc_error_card), Toast.LENGTH_SHORT).show());
            }
        });
    }

    // synchronisation de la base de données formulaire client
    public void synchronize() {
        progressDialog.show();
        progressDialog.setTitle(getString(R.string.synchronization_in_progress));

        Thread t = new Thread() {
            @Override
            public void run() {
                try {
                    _ClientSync.execute(ctx, new MyHttpConnection(ctx), handler, true);
                } catch (Exception e) {
                    // A failure is turned into a message for the handler rather than leaving the
                    // thread to die with the error.
                    handler.sendMessage(handler.obtainMessage(50, null));
                }
            }
        };
        t.start();
    }

    /**
     * Shared by barcode and NFC lookups so that both follow the same ticket-mode choice as a tap.
     */
    private void handleClient(final Client client) {
        if (ticketMode) {    // mode retour ticket
            _executeReturnClient(client.getId());
        } else {
            _executeEditClient(client.getId(), 0);
        }
    }

    // handle scanner action
    @Override
    public void _handleBarCode(final String sequence) {
        Debug.d(TAG, "_handleBarCode() is called" + sequence);
        if(Tools.isFulleClientBarcode(sequence)) {

            new GetFulleClientRefTask(sequence, ctx) {

                @Override
                public void onValidate(Client client) {
                    if(client != null) {
                        handleClient(client);
                    } else
                        AlertView.showAlert(sequence, ctx.getString(R.string.unknow_barcode_client), ctx, null);
                }
            }.execute();
            return;
        }

        // recherche du client associé a la référence
        new GetClientRefTask(sequence, false, this) {
            @Override
            public void onValidate(Client associed) {
                if (associed != null) {
                    Debug.d(TAG, "associed != null");
                    handleClient(associed);
                } else {
                    Debug.d(TAG, "MyListDialog");
                    new MyListDialog(ctx, MyListDialog.createArray(getResources().getStringArray(R.array.FilterClient))) {

                        @Override
                        public void onListItemClick(ListDialogItem lastGroupSelected) {

                        }

                        @Override
                        public void onListItemClick(int selectedType) {
                            Intent intentClient = new Intent(ctx, EditClientActivity.class);
                            intentClient.putExtra("product_barcode", sequence);
                            intentClient.putExtra("TYPE", selectedType);
                            startActivityForResult(intentClient, RequestCodeManager.PICK_CLIENT_REQUEST);
                        }
                    }.show();
                }
            }
        }.execute();
    }

    /**
     * Without the cashless option the UID is ignored; with it, the UID is looked up like a client
     * reference and a miss only shows a toast.
     */
    public void _handleNFC(final String uid) {
        if(MerchantAccount.Companion.getInstance().hasCashlessOption()) {
            new GetClientRefTask(uid, false, this) {
                @Override
                public void onValidate(Client associed) {
                    if(associed != null) {
                        handleClient(associed);
                    } else {
                        runOnUiThread(() -> Toast.makeText(ctx.getApplicationContext(), getString(R.string.no_associated_client), Toast.LENGTH_SHORT).show());
                    }
                }
            }.execute();
        }
    }

    /**
     * In ticket mode, the client saved or chosen in the edit form is returned straight to this
     * screen's caller; a result without CLIENT is passed on as -1.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == RequestCodeManager.PICK_CLIENT_REQUEST) {
            if (ticketMode && data != null) {
                _executeReturnClient(data.getLongExtra("CLIENT", -1));
            }
        }
    }
}
