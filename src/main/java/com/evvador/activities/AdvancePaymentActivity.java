/*
 * Records an advance payment from a client, after checking expiration, the advance-payment
 * licence, operator permission 35 and that a service is open. It shows a grid of payment means and
 * a list of collected movements. A tapped mean opens one of four things: an asset prompt, a cash
 * dialog that uses the coin acceptor, the payment-link dialog, or a plain payment dialog. Each
 * accepted movement passes through onValidation into _addMovementToList, which inserts it at the
 * top and calls update to refresh the total, the customer display and the empty view. Scanned
 * codes return through onActivityResult into _handleBarCode, and finalizeCash syncs the payment
 * and hands its id back to the caller.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.asynctask.SyncAdvancePaymentTask;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.Service;
import com.evvador.datas.TicketScan;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.AssetManager;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.RequestCodeManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.velrelin.CreditCardPaymentManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.normera.DialogParametersNormera;
import com.normera.NormeraConstant;
import com.solvovex.CoinAcceptor;
import com.solvovex.payment.CoinAcceptorInterface;
import com.solvovex.payment.PaymentCoinAcceptorManager;

import java.util.ArrayList;

public class AdvancePaymentActivity extends MyAppCompatActivity implements CashInterface, BarcodeHandlerInterface {

    public static final String TAG = "AdvancePaymentActivity";
    /**
     * Client looked up by the cloud id passed under the "CLIENT" extra; its local id becomes the
     * owner of the advance payment.
     */
    protected Client client;
    private Context context;
    private PaymentMeanAdapter adapterForPaymentMeanList;
    private PaymentAdapter adapterForMovementList;
    private TextView textViewforAmountToCash, emptyView, toReceivedLabel;
    private RecyclerView listViewForPaymentMeanList;
    private BottomNavigationView bottomNavigationView;
    /**
     * Date of the open service, stamped on every movement built here and passed to asset
     * verification.
     */
    private String serviceDate;
    /**
     * Payment under construction, created in onCreate with placeholder id -99 and an empty payment
     * list, then synced by finalizeCash.
     */
    private AdvancePayment advancePayment;
    private LinearLayout toReceivedLayout;
    private ViewGroup cardviewOverView;
    private boolean INITIAL_ADD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each guard below returns before setContentView, so on any failure none of the views are
        // bound; the permission and service dialogs call finish from their callbacks.
        if (Tools.checkExpiration(this, true))
            return;
        context = this;

        if (!LicenceManager.hasAdvancePaymentManagement(this)) {
            new LicenceRestrictedDialog(this, R.string.restricted_advancepayment, true).show();
            return;
        }
        if (!MyApplication.getInstance().getUserLogManager().hasPermission(35)) {
            AlertView.showAlert(getString(R.string.error), getString(R.string.error_authorization_log), this, () -> {
                finish();
                return null;
            });
            return;
        }

        // --------- TEST SERVICE -------------------
        Service service = ServiceManager.getInstance().getCurrent();
        if (service == null) {
            new MyAlertDialog(R.string.error, R.string.error_open_service, context, () -> {
                finish();
                return null;
            }).show();
            return;

        }
        // --------- INITIALISATION -------------------
        setContentView(R.layout.activity_cash);
        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toReceivedLabel = findViewById(R.id.toReceivedLabel);
        textViewforAmountToCash = findViewById(R.id.toCashValue);
        RecyclerView listforMovement = findViewById(R.id.list_payments);


        listViewForPaymentMeanList = findViewById(R.id.list_payment_mean);
        listViewForPaymentMeanList.setHasFixedSize(true);
        // Payment means are laid out three per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        listViewForPaymentMeanList.setLayoutManager(layoutManager);

        toReceivedLayout = findViewById(R.id.toReceivedLayout);
        cardviewOverView = findViewById(R.id.cardview_overView);


        serviceDate = service.getDate();

        // The extras are expected to carry the client's cloud id under "CLIENT", which is read
        // further down.
        Bundle extras = getIntent().getExtras();

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        if (bottomNavigationView != null) {
            // The bottom bar loses its order items and sends its selections to
            // onOptionsItemSelected(int), so it shares one handler with the toolbar.
            prepareOptionsMenu(bottomNavigationView.getMenu());
            bottomNavigationView.setOnNavigationItemSelectedListener(
                    item -> onOptionsItemSelected(item.getItemId()));
        }

        long clientCloudId = extras.getLong("CLIENT");
        client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(clientCloudId);
        // A client without a positive local id closes the screen.
        if (client.getId() <= 0)
            finish();

        // Arguments are the placeholder id -99, the client's local id, the service date, the
        // current time and no payments yet.
        advancePayment = new AdvancePayment(-99L, client.getId(), serviceDate, Tools.now(), new PaymentArrayList());

        getSupportActionBar().setTitle(client.toString() + " / " + client.getAccountText(this));
        getSupportActionBar().setSubtitle(getString(R.string.client_do_advance_payment));
        toReceivedLabel.setText(R.string.remaining);

        if (cardviewOverView != null)
            cardviewOverView.setVisibility(View.GONE);

        // The adapter starts with an empty list; _initializeMovementList then clears and refills
        // the list returned by its getList with the static advance-payment means.
        adapterForPaymentMeanList = new PaymentMeanAdapter(this, client, new ArrayList<>(), PaymentMeanAdapter.PaymentAdapterContext.MODE_ADVANCE_PAYMENT);
        adapterForMovementList = new PaymentAdapter(this, this, advancePayment.getPayments());

        _initializeMovementList(adapterForPaymentMeanList.getList());

        listViewForPaymentMeanList.setAdapter(adapterForPaymentMeanList);
        ItemClickSupport.addTo(listViewForPaymentMeanList).setOnItemClickListener((recyclerView, position, v) -> {

            // The tapped mean's id picks the branch: the asset constant, cash while a coin
            // acceptor exists, the payment link, or any other mean.
            final long paymentMeanSelected = adapterForPaymentMeanList.getList().get(position).getId();

            // -20: asset
            if (adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_ASSET) {
                if (!LicenceManager.hasAssetManagement(context)) {
                    new LicenceRestrictedDialog(this, R.string.restricted_assets).show();
                    return;
                }
                // The asset code is typed as a number and handed to _handleBarCode, the same path
                // a scanned code takes, so a code that is not a ticket is checked by AssetManager.
                PromptDialog promptDialog = new PromptDialog(this, R.string.asset, "", InputType.TYPE_CLASS_NUMBER, 0) {


                    @Override
                    public boolean onOkClicked(String newStringValue, boolean isValidate) {
                        _handleBarCode(newStringValue);
                        return true;
                    }
                };
                promptDialog.setSubTitle(R.string.enter_asset_code);
                promptDialog.show();

            } else {

                // Template movement with a zero amount, the service date and the logged operator,
                // holding a clone of the chosen mean rather than the grid's own instance.
                Movement movement = new Movement(1, 1, adapterForPaymentMeanList.getList().get(position).clone(), 0, Tools.now(), serviceDate, "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                movement.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());

                // -9: cash, handled by the coin acceptor when one is available
                if (paymentMeanSelected == MovementConstant.CONSTANT_CASH && MyApplication.getInstance().getCoinAcceptor(this) != null) {


                    CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor((Activity) context);

                    // This bundle goes to showCoinAcceptor, carrying false under the
                    // CashKeeperOpenPaymentMeanDialog key.
                    Bundle settings = new Bundle();
                    // settings passed to the coin acceptor
                    settings.putBoolean(PaymentCoinAcceptorManager.KeyInfos.CashKeeperOpenPaymentMeanDialog.toString(), false);

                    PaymentMeanDialog dialog = new PaymentMeanDialog(this, -99L, null, movement, 0, -1) {

                        @Override
                        public void onValid(Movement originalPayment, boolean editMode) {
                            LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);

                            if (MyApplication.getInstance().getCoinAcceptor(context) == null || paymentMeanSelected != MovementConstant.CONSTANT_CASH) {
                                onValidation(payment, editMode, "");
                            } else {
                                // coinAcceptor was captured when the mean was tapped; if it was
                                // null, the user is asked to retry and nothing is recorded.
                                if (coinAcceptor == null) {
                                    new MyAlertDialog(R.string.error, R.string.retry, context, null).show();
                                    return;
                                }

                                PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                                    @Override
                                    public void onSuccess(@NonNull Movement movement, boolean ed, @NonNull String ref) {

                                        // When more was received than requested, an extra cash
                                        // movement is added for requested minus received, rounded
                                        // to 2 decimals (10 requested, 12.50 received gives
                                        // -2.50). It goes straight into the adapter list, and only
                                        // then is the received movement validated.
                                        if (movement.getSum() > originalPayment.getSum()) {

                                            PaymentMean pm = MovementConstant.getMoney(context);

                                            Movement m = new Movement(1, 1, pm, Tools.round(originalPayment.getSum() - movement.getSum(), 2), Tools.now(), serviceDate, ref, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);

                                            adapterForMovementList.getList().add(m);
                                            adapterForMovementList.notifyDataChanged();
                                        }
                                        onValidation(movement, ed, ref);
                                    }

                                    @Override
                                    public void onError() {
                                        // On an acceptor error, the movement from the dialog is
                                        // validated as entered.
                                        onValidation(originalPayment, editMode, "");
                                    }

                                    @Override
                                    public void getCoinsInserted(float amountInserted, @NonNull String ref) {
                                        // Pushes the running amount inserted so far to the
                                        // customer display.
                                        getPaymentInstancePresentationManager().refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), amountInserted, ref, 0f);
                                    }
                                });
                                paymentCoinAcceptorManager.showCoinAcceptor(context, payment.getSum(), coinAcceptor, originalPayment, settings);
                                // Resets the customer display's inserted amount to zero once the
                                // acceptor is shown.
                                getPaymentInstancePresentationManager().refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), 0, "", 0f);
                            }

                        }

                        @Override
                        public void onRemove(int position1) {
                            // Only positions above zero are removed; a request for position 0 is
                            // ignored.
                            if (position1 > 0)
                                adapterForMovementList.remove(position1);
                        }
                    };
                    dialog.show();
                } else if (paymentMeanSelected == MovementConstant.CONSTANT_PAYMENT_LINK) {
                    // Payment-link means open the Normera dialog fragment for the advance-payment
                    // type and this client instead of building a movement here.
                    DialogParametersNormera.Companion.newInstance(AdvancePaymentActivity.this,
                            NormeraConstant.Companion.getTYPE_ADVANCE_PAYMENT(),
                            client
                    ).show(getSupportFragmentManager(), "DIALOG_NORMERA");
                } else {

                    // Every other mean is entered through a plain payment dialog whose result goes
                    // straight to onValidation.
                    PaymentMeanDialog dialog = new PaymentMeanDialog(this, -99L, null, movement, 0, -1) {
                        @Override
                        public void onValid(Movement movement, boolean editMode) {
                            onValidation(movement, editMode, "");
                        }

                        @Override
                        public void onRemove(int position) {
                            if (position > 0)
                                adapterForMovementList.remove(position);
                        }
                    };
                    dialog.show();
                }
            }
        });

        listforMovement.setAdapter(adapterForMovementList);
        listforMovement.setLayoutManager(new LinearLayoutManager(this));

        emptyView = findViewById(R.id.empty_cash_list);

        FloatingActionButton fab = findViewById(R.id.bottom_fab);
        if (fab != null) {
            // The floating button runs the same finalization as _executeCash.
            fab.setOnClickListener(v -> finalizeCash());
        }

        if (!LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled()) {
            getPaymentInstancePresentationManager().updatePresentation(this, true);
        }

        // The first update shows a zero total and the empty view, since no movement exists yet.
        update();

        INITIAL_ADD = true;
    }

    /**
     * Removes the two order items, which do not apply to an advance payment.
     */
    public void prepareOptionsMenu(Menu menu) {
        menu.removeItem(R.id.menu_edit_order);
        menu.removeItem(R.id.menu_client_order);
    }

    /**
     * Replaces the given list's contents with the static advance-payment means, in their returned
     * order.
     */
    public void _initializeMovementList(ArrayList<PaymentMean> list) {
        list.clear();
        list.addAll(0, MovementConstant.getStaticforAdvancePayment(this));
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.d(TAG, "onResume() is called");
        // onResume re-enables the customer display unless it is disabled in preferences; onStop
        // turns it off again.
        if (!LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled())
            getPaymentInstancePresentationManager().updatePresentation(this, true);
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.d(TAG, "onStop() is called");
        // The customer display is switched off on every stop, whatever the preference says.
        getPaymentInstancePresentationManager().updatePresentation(this, false);
    }

    /**
     * In edit mode nothing is added and the views are only refreshed; a new movement is added
     * through _addMovementToList.
     */
    private void onValidation(@NonNull Movement movementSync, boolean ed, @NonNull String payerReference) {
        if (ed) {
            update();
        } else {
            _addMovementToList(movementSync, payerReference);
        }
    }

    @Override
    public boolean performReverse(float amount, @NonNull String message) {
        // Reversals are not handled on this screen, so this always reports false.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Leaving is allowed only while the advance payment totals zero; otherwise the user is
        // told to cancel the payments first.
        if (advancePayment.getAmount() == 0) {
            finish();
        } else {
            AlertView.showAlert(getString(R.string.impossible_operation), getString(R.string.cancel_payment_to_remove_note), this, null);
        }
    }

    public boolean _addMovementToList(Movement movementSync, @NonNull String payerReference) {


        // A zero-amount movement is rejected with false and triggers no refresh.
        if (movementSync.getAmount() == 0) {
            return false;
        }

        // Inserted at index 0 under an empty key, so the newest movement is listed first.
        adapterForMovementList.getList().add("", 0, movementSync);

        update();
        return true;
    }

    @Override
    public void removePayer(int position) {

    }

    @Override
    public void update() {

        // Redraws the list, hides the remaining-amount row, and shows the adapter's sum followed
        // by the merchant currency symbol. It then rebuilds the menu, sends the client, payments
        // and amount to the customer display, and toggles the empty view.
        adapterForMovementList.notifyDataChanged();
        toReceivedLayout.setVisibility(View.GONE);
        textViewforAmountToCash.setText(Tools.roundDecimals(this, adapterForMovementList.getSum()) + MerchantAccount.Companion.getInstance().currency.getSymbol());

        invalidateOptionsMenu();

        getPaymentInstancePresentationManager().refresh(client, new ArrayList<>(), advancePayment.getPayments(), advancePayment.getAmount(), 0);

        setEmptyView();
    }

    @Override
    public void updatePayment(@NonNull ArrayList<Movement> movementList) {
        // Each movement is inserted at index 0, so passing [a, b] leaves b ahead of a.
        for (Movement se : movementList) {
            advancePayment.getPayments().add("", 0, se);
        }
    }

    @Override
    public void setEmptyView() {
        if (adapterForMovementList.getList().isEmpty()) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The cash drawer item stays visible only when the enableCashDrawer preference is true; it
        // defaults to false.
        if (menu.findItem(R.id.menu_cash_drawer) != null && !LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.enableCashDrawer, false))
            menu.findItem(R.id.menu_cash_drawer).setVisible(false);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        createResponsiveOptionsMenu(menu, R.menu.menu_advance_payment);
        return true;
    }

    /**
     * Shared by the toolbar and the bottom bar; it returns true for every id, including ids it
     * does not handle.
     */
    public boolean onOptionsItemSelected(int menuId) {

        if (menuId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (menuId == R.id.menu_scan) {

            // Starts a zxing scan in MyCaptureActivity with a beep and a locked orientation; the
            // result comes back through onActivityResult under IntentIntegrator.REQUEST_CODE.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(MyCaptureActivity.class);
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(true);
            integrator.initiateScan();
            return true;
        }

        if (menuId == R.id.menu_cash_drawer) {
            try {
                // Opens the cash drawer through the print service once permission 33 is granted; a
                // NullPointerException is logged rather than propagated.
                PermissionManager.execute(this, 33, () ->
                        PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), PrintService::cashDrawerManual));
            } catch (NullPointerException npe) {
                Debug.e(TAG, "NullPointerException " + npe.getMessage());
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The shared handler's result is ignored, and the framework's result is returned.
        onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    public void _executeCash(View v) {
        finalizeCash();
    }

    public void finalizeCash() {

        // With no payments there is nothing to sync, and the screen stays open.
        if (advancePayment.getPayments().isEmpty()) {
            return;
        }

        // On success, the synced payment's id goes back under "ADVANCE_PAYMENT", with
        // RequestCodeManager.ACCOUNT_CLIENT_REQUEST as the result code, before the activity
        // closes.
        SyncAdvancePaymentTask task = new SyncAdvancePaymentTask(context, advancePayment, false) {
            @Override
            public void onSuccess(@NonNull AdvancePayment advancePayment) {
                Intent intent = new Intent();
                intent.putExtra("ADVANCE_PAYMENT", advancePayment.getId());
                setResult(RequestCodeManager.ACCOUNT_CLIENT_REQUEST, intent);
                finish();
            }
        };
        task.execute();
    }

    @Override
    public void _handleBarCode(@NonNull String contents) {
        // Any code that TicketScan does not recognise as a ticket is verified as an asset against
        // the current movements and service date. An unexpired ticket becomes a movement of its
        // type and amount, with the raw code as reference, and an expired ticket raises an alert.
        TicketScan ticket = new TicketScan(contents);
        boolean isTicket = ticket.analyze();

        if (!isTicket) {
            AssetManager assetManager = new AssetManager(this) {
                @Override
                public void onVerified(@NonNull Movement movement) {
                    _addMovementToList(movement, "");
                }
            };
            assetManager.verify(adapterForMovementList.getList(), serviceDate, contents);
        } else if (!ticket.isExpired()) {
            _addMovementToList(new Movement(1, 1, ticket.getType(context), ticket.getAmount(), Tools.now(), serviceDate, contents, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null), "");
        } else {
            AlertView.showAlert(contents, getString(R.string.error_invalid_ticket), this, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // The credit card manager gets the result first; if it consumed the result, nothing else
        // is checked.
        if (CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, intent)) return;

        // 49374: barcode scanner request code
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // Cancelled scans, or results with no contents, are ignored.
            IntentResult scanResult = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null && scanResult.getContents() != null) {
                this._handleBarCode(scanResult.getContents());
            }
        }
    }
}
