/*
 * Records advance payments against an existing customer order. The screen first loads the current
 * service, then the order. The operator adds pending payment movements from a grid of payment
 * means, from a scanned ticket or from the coin acceptor. update() recomputes the balance as the
 * order's dynamic total minus the payments already recorded on the order and the pending sum. The
 * order must be loaded before taps on the grid or update() can use it. The floating button sends
 * the pending movements for the order and closes the screen on success.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.asynctask.multipos.GetServiceTask;
import com.evvador.asynctask.multipos.InsertOrderPaymentTask;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.Order;
import com.evvador.datas.Service;
import com.evvador.datas.TicketScan;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.fragments.OrderPaymentListFragment;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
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

/**
 * The activity is the CashInterface and BarcodeHandlerInterface implementation handed to its
 * adapters and scan flow. In this mode performReverse always returns false and removePayer does
 * nothing.
 */
public class TakeOrderPaymentActivity extends MyAppCompatActivity implements CashInterface, BarcodeHandlerInterface {

    public static final String TAG = "TakeOrderPaymentActivity";

    private RecyclerView listViewForPaymentMeanList;
    private TextView emptyView;
    private LinearLayout toReceivedLayout;
    private PaymentMeanAdapter adapterForPaymentMeanList;
    private PaymentAdapter adapterForMovementList;
    private ProgressDialog progressDialog;
    private TextView textViewforAmountToCash;
    private TextView toReceivedValue;
    private TextView toReceivedLabel;
    /**
     * Read from the "ID" extra; stays 0 when the intent carries no extras.
     */
    private long idOrder;
    private Context context;
    private ViewGroup cardviewOverView;
    private BottomNavigationView bottomNavigationView;

    /**
     * Date of the current service, set by initService before the order is requested and stamped on
     * every movement built here; null until the service task succeeds.
     */
    private String serviceDate;


    private Client client;
    /**
     * The same instance is given to the movement adapter, and _executeCash tests its size before
     * sending anything.
     */
    private PaymentArrayList paymentArrayList;
    /**
     * Null until GetOrderTask returns; the payment-mean click handler ignores taps while it is
     * null.
     */
    private Order order;
    private ViewGroup fragment_order_payments;

    private OrderPaymentListFragment orderPaymentListFragment;

    /**
     * Stays true until one added movement opens the cash drawer automatically, so the automatic
     * opening happens at most once per screen.
     */
    private boolean INITIAL_ADD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cash);

        context = this;

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toReceivedValue = findViewById(R.id.toReceivedValue);
        toReceivedLabel = findViewById(R.id.toReceivedLabel);
        textViewforAmountToCash = findViewById(R.id.toCashValue);
        RecyclerView listViewForMovementList = findViewById(R.id.list_payments);
        listViewForPaymentMeanList = findViewById(R.id.list_payment_mean);

        fragment_order_payments = findViewById(R.id.fragment_order_payments);

        bottomNavigationView = findViewById(R.id.bottom_navigation);

        listViewForPaymentMeanList.setHasFixedSize(true);
        // Payment means are laid out three per row.
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 3);

        listViewForPaymentMeanList.setLayoutManager(mLayoutManager);

        toReceivedLayout = findViewById(R.id.toReceivedLayout);
        cardviewOverView = findViewById(R.id.cardview_overView);
        // One progress dialog is shared by the service task and the payment insertion task.
        progressDialog = new ProgressDialog(this, null);
        paymentArrayList = new PaymentArrayList();

        // Without credit management the restricted dialog is shown and onCreate returns before any
        // listener is set or any data is loaded.
        if (!LicenceManager.hasCreditManagement(context)) {
            new LicenceRestrictedDialog(this, R.string.restricted_credit, true).show();
            return;
        }

        // Defaults to 0 when there are no extras; the value is looked up as a cloud id, not a
        // local id.
        long idClientTmp = 0;
        Bundle b = getIntent().getExtras();
        if (b != null) {
            idClientTmp = b.getLong("CLIENT");
            idOrder = b.getLong("ID");
        }

        if (idOrder <= 0) {
            finish();
        }

        client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(idClientTmp);
        if (client.getId() <= 0)
            finish();

        getSupportActionBar().setTitle(client.toString());
        getSupportActionBar().setSubtitle(getString(R.string.audit_add_advance_payment));

        // The label says "order" because the balance shown is measured against the order total.
        toReceivedLabel.setText(R.string.order);

        if (bottomNavigationView != null) {
            // The bottom bar goes through the int overload, so it shares its handling with the
            // toolbar menu.
            bottomNavigationView.setOnNavigationItemSelectedListener(item -> {
                return onOptionsItemSelected(item.getItemId());
            });
        }

        if (cardviewOverView != null)
            cardviewOverView.setVisibility(View.GONE);// sur TakeOrder

        // The adapter starts with an empty list, which is filled in place on the next line before
        // the adapter is attached to the grid.
        adapterForPaymentMeanList = new PaymentMeanAdapter(this, client, new ArrayList<>(), PaymentMeanAdapter.PaymentAdapterContext.MODE_ORDER);
        adapterForMovementList = new PaymentAdapter(this, this, paymentArrayList);

        _initializeMovementList(adapterForPaymentMeanList.getList());

        listViewForPaymentMeanList.setAdapter(adapterForPaymentMeanList);

        ItemClickSupport.addTo(listViewForPaymentMeanList).setOnItemClickListener((recyclerView, position, v) -> {
            if (order == null)
                return;
            final long idPaymentMean = adapterForPaymentMeanList.getList().get(position).getId();
            // Remaining amount, for example a total of 100 with 30 already recorded and 20 pending
            // gives 50; it turns negative once the order is overpaid.
            final float forecastAmount = order.getDynamicTotalTTC() - (order.getPayments().getTotal() + adapterForMovementList.getSum());
            final float value = Tools.round(forecastAmount, 2);

            // Model movement built from a clone of the tapped mean, the rounded remaining amount,
            // the service date and the logged operator; the dialog or the coin acceptor starts
            // from it.
            final Movement movement = new Movement(1, 1, adapterForPaymentMeanList.getList().get(position).clone(),
                    value,
                    Tools.now(),
                    serviceDate,
                    "",
                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                    null);

            movement.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());

            // -9: cash payment mean handled by the coin acceptor
            if (MyApplication.getInstance().getCoinAcceptor((Activity) context) != null && idPaymentMean == MovementConstant.CONSTANT_CASH) {
                final CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor((Activity) context);
                if (coinAcceptor == null) {
                    new MyAlertDialog(R.string.error, R.string.retry, context, null).show();
                    return;
                }

                PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                    @Override
                    public void onSuccess(Movement movement, boolean isUpdate, String notes) {

                        // Gestion du ThresholA (rendu automatique)
                        if (movement.getSum() > value) {
                            // THRESHOLD is EXCEED
                            final PaymentMean paymentMean = MovementConstant.getMoney(context);

                            // Change is a negative money movement. For example, a value of 12.50
                            // with 20 inserted gives -7.50, and it is added before the inserted
                            // movement itself.
                            Movement change = new Movement(1, 1, paymentMean, -Tools.round(movement.getSum() - value, 2), Tools.now(), serviceDate, notes, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);

                            adapterForMovementList.getList().add(change);
                            adapterForMovementList.notifyDataChanged();
                        }

                        // The inserted movement then goes through the same path as the dialog, so
                        // isUpdate only refreshes the totals.
                        onValidation(movement, isUpdate, notes);
                    }

                    @Override
                    public void onError() {
                        // If the coin acceptor fails, the operator falls back to the manual dialog
                        // with the same model and amount.
                        showPaymentMeanDialog(movement, value);
                    }

                    @Override
                    public void getCoinsInserted(float inserted, String change) {
                        // The running inserted amount and change text are mirrored on the customer
                        // display.
                        getPaymentInstancePresentationManager().refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), inserted, change, 0);
                    }
                });
                paymentCoinAcceptorManager.showCoinAcceptor((Activity) context, value, coinAcceptor, movement);
                // The customer display starts from zero inserted before any coin arrives.
                getPaymentInstancePresentationManager().refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), 0, "", 0);
            } else if (idPaymentMean == MovementConstant.CONSTANT_PAYMENT_LINK) {
                // -56: Normera payment mean
                final DialogParametersNormera dialogParametersNormera = DialogParametersNormera.Companion.newInstance(this, NormeraConstant.Companion.getTYPE_ORDER_PAYMENT(), client);
                // The Normera dialog is tied to this order and bypasses the movement list.
                dialogParametersNormera.setIdOrder(idOrder);
                dialogParametersNormera.show(getSupportFragmentManager(), "DIALOG_NORMERA");
            } else
                showPaymentMeanDialog(movement, value);
        });

        // The movement list shows the pending movements, not the payments already recorded on the
        // order.
        listViewForMovementList.setAdapter(adapterForMovementList);
        listViewForMovementList.setLayoutManager(new LinearLayoutManager(this));

        emptyView = findViewById(R.id.empty_cash_list);

        FloatingActionButton fab = findViewById(R.id.bottom_fab);
        // The floating button is optional in the layout; when present it sends the pending
        // movements.
        if (fab != null)
            fab.setOnClickListener(v -> _executeCash());

        if (!LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled())
            getPaymentInstancePresentationManager().updatePresentation(this, true);

        // Reset on every creation, so a recreated screen may open the drawer automatically once
        // more.
        INITIAL_ADD = true;

        // Starts the loading chain: service first, then order, then the first update().
        initService();
    }

    private void initService() {

        // A null service closes the screen at once; otherwise the service date is kept before the
        // order is requested, so movements made after loading carry it.
        new GetServiceTask(progressDialog) {
            @Override
            public void onSuccess(Service service) {
                if (service == null) {
                    Debug.d(TAG, "service is null");
                    finish();
                } else {
                    serviceDate = service.getDate();
                    initOrder();
                }
            }

            @Override
            public void onError(String code) {
                // On error the order is not loaded: the error is shown and the screen closes.
                Debug.d(TAG, "code = " + code);
                new MyAlertDialog(R.string.error, R.string.error_open_service, context, () -> {
                    finish();
                    return null;
                }).show();
            }
        }.launch(this);
    }

    private void initOrder() {
        // Fetches the order by the id from the intent; the callback runs after the request
        // completes.
        new GetOrderTask(context, idOrder) {
            @Override
            public void onPostRequest(Order o) {
                // Without the order there is nothing to pay against: the error is shown and the
                // screen closes.
                if (o == null) {
                    new MyAlertDialog(R.string.error, R.string.error_retry, context, () -> {
                        finish();
                        return null;
                    }).show();
                    return;
                }
                order = o;

                if (fragment_order_payments != null) {
                    fragment_order_payments.setVisibility(View.VISIBLE);
                    // The fragment lists payments already recorded on the order. It is put in once,
                    // when the order arrives, in place of the one that a recreation restored.
                    orderPaymentListFragment = new OrderPaymentListFragment(order);
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_order_payments, orderPaymentListFragment).commit();
                }

                // The first update() runs only here, once order is set, because update() reads the
                // order's totals.
                update();
            }
        }.execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        Debug.d(TAG, "onResume() is called");
        // The customer display is shown again on every resume, unless disabled, and hidden on stop.
        if (!LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled())
            getPaymentInstancePresentationManager().updatePresentation(this, true);
    }

    @Override
    public void onStop() {
        Debug.d(TAG, "onStop() is called");
        super.onStop();
        // Hidden after super.onStop(), so leaving the screen never leaves the order balance on the
        // customer display.
        getPaymentInstancePresentationManager().updatePresentation(this, false);
    }

    private void showPaymentMeanDialog(Movement movementModel, float value) {
        // A negative remaining amount, meaning the order is overpaid, is offered as 0 in the
        // dialog.
        new PaymentMeanDialog(this, idOrder, client, movementModel, (value > 0) ? value : 0, -1) {
            @Override
            public void onValid(Movement movement, boolean initial) {
                // When the dialog reports an initial edit, onValidation only refreshes; otherwise
                // the movement is added.
                onValidation(movement, initial, "");
            }

            @Override
            public void onRemove(int position) {

            }
        }.show();
    }

    @Override
    public void setEmptyView() {
        // Tested on the adapter's list, so it reflects pending movements only.
        if (adapterForMovementList.getList().isEmpty())
            emptyView.setVisibility(View.VISIBLE);
        else
            emptyView.setVisibility(View.GONE);
    }

    public void _initializeMovementList(ArrayList<PaymentMean> paymentMeanArrayList) {
        // The list is cleared before the static means are inserted, so calling this again does not
        // duplicate entries.
        paymentMeanArrayList.clear();
        paymentMeanArrayList.addAll(0, MovementConstant.getStaticforOrderPayment(this));
    }

    private void onValidation(Movement model, boolean updateOnly, String notes) {
        // True means the movement is already in the list and was edited in place, so only the
        // totals need recomputing.
        if (updateOnly)
            update();
        else
            _addMovementToList(model, notes);
    }

    @Override
    public void onBackPressed() {
        // Closing discards pending movements; nothing is sent unless the floating button was used.
        finish();
    }

    // for adding movement to list (via click ou code barre)
    public boolean _addMovementToList(Movement model, String notes) {
        // A zero amount is rejected and reported with false; negative amounts, such as change, are
        // accepted.
        if (model.getAmount() == 0)
            return false;

        Debug.d(TAG, "_addMovementToList() is called");
        Debug.d(TAG, "getName = " + model.getPaymentMean().getName());
        Debug.d(TAG, "getAmount = " + model.getAmount());

        // Null or empty notes leave any comment already on the movement unchanged.
        if (notes != null && !notes.isEmpty()) {
            model.setComment(notes);
        }

        // All three must hold: no automatic opening yet, a mean allowed to open the drawer, and
        // the autoCashDrawer preference, which defaults to false.
        boolean isPrintable = INITIAL_ADD && model.getPaymentMean().canTriggerCashDrawer() && LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.autoCashDrawer, false);
        adapterForMovementList.getList().add("", 0, model);
        if (isPrintable) {
            // Cleared before the print service starts, so a second add cannot trigger a second
            // opening.
            INITIAL_ADD = false;
            PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), service -> {
                service.cashDrawerAutomatic();
            });
        }

        update();

        return true;
    }

    @Override
    public void update() {
        adapterForMovementList.notifyDataChanged();

        // Paid so far is pending plus recorded. For a dynamic total of 80, with 30 recorded and 20
        // pending, this is 50 and the balance is 30.00.
        float totalTicket = adapterForMovementList.getSum() + order.getPayments().getTotal();

        float forecastPrice = order.getDynamicTotalTTC();
        float balance = Tools.round(forecastPrice - (totalTicket), 2);

        toReceivedValue.setText(
                String.format("%s%s",
                        Tools.roundDecimals(this, balance),
                        MerchantAccount.Companion.getInstance().currency.getSymbol()));

        // With a total of zero or less there is nothing to receive, so the balance row is hidden.
        if (forecastPrice > 0)
            toReceivedLayout.setVisibility(View.VISIBLE);
        else
            toReceivedLayout.setVisibility(View.GONE);

        String totalPayment = String.format(
                "%s%s",
                Tools.roundDecimals(this, totalTicket),
                MerchantAccount.Companion.getInstance().currency.getSymbol());
        // This view shows the total paid so far, not the remaining balance.
        textViewforAmountToCash.setText(totalPayment);

        // The customer display gets the client, an empty second list, the pending movements, the
        // total and the balance.
        getPaymentInstancePresentationManager()
                .refresh(client, new ArrayList<>(), adapterForMovementList.getList(), forecastPrice, balance);

        setEmptyView();
    }

    @Override
    public void updatePayment(ArrayList<Movement> movements) {
        for (Movement m : movements) {
            // Each given movement is added to the payments of the ticket returned by
            // getTicketToEdit(), not to this screen's pending list.
            getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, m);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // The drawer item stays visible only when the enableCashDrawer preference is on, which
        // defaults to false.
        if (menu.findItem(R.id.menu_cash_drawer) != null && !LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.enableCashDrawer, false))
            menu.findItem(R.id.menu_cash_drawer).setVisible(false);

        // These items do not apply when paying an order, so they are hidden whenever the menu is
        // prepared.
        if (menu.findItem(R.id.menu_client_order) != null) menu.findItem(R.id.menu_client_order).setVisible(false);
        if (menu.findItem(R.id.menu_edit_order) != null) menu.findItem(R.id.menu_edit_order).setVisible(false);
        if (menu.findItem(R.id.menu_print_order) != null) menu.findItem(R.id.menu_print_order).setVisible(false);
        if (menu.findItem(R.id.menu_scan) != null) menu.findItem(R.id.menu_scan).setVisible(false);
        if (menu.findItem(R.id.menu_split) != null) menu.findItem(R.id.menu_split).setVisible(false);
        if (menu.findItem(R.id.splitNote) != null) menu.findItem(R.id.splitNote).setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        createResponsiveOptionsMenu(menu, R.menu.activity_cash);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Debug.d(TAG, "onOptionsItemSelected() is called");
        // The int overload's result is ignored; the framework gets the superclass result.
        onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);

    }

    public boolean onOptionsItemSelected(int id) {
        Debug.d(TAG, "onOptionsItemSelected() is called");
        if (id == android.R.id.home)
            onBackPressed();
        else if (id == R.id.menu_scan) {
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(MyCaptureActivity.class);
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(true);
            integrator.initiateScan();
        } else if (id == R.id.menu_cash_drawer) {
            // Opening the drawer by hand runs only through PermissionManager, which decides when
            // the print service is started.
            PermissionManager.execute(this, 33, () -> {
                PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), service -> service.cashDrawerManual());
            });
        }
        return true;
    }


    /**
     * Overload taking a View, for click wiring that passes the clicked view; the view is not used.
     */
    public void _executeCash(View view) {
        _executeCash();
    }

    private void _executeCash() {
        Debug.d(TAG, "_executeCash() is called");
        // With no pending movement nothing is sent and an error alert is shown instead.
        if (paymentArrayList.size() > 0) {
            new InsertOrderPaymentTask(context, progressDialog) {

                @Override
                public void onError(int errorCode) {
                    AlertView.showError(errorCode, context);
                }

                @Override
                public void onSuccess() {
                    finish();
                }
            }.launch(idOrder, adapterForMovementList.getList());

        } else
            AlertView.showAlert(getString(R.string.error), getString(R.string.error_retry), this, null);
    }


    @Override
    public void _handleBarCode(String contents) {
        // Tickets that fail analyze() are ignored silently; expired ones raise an alert showing
        // the scanned text.
        TicketScan ticketScan = new TicketScan(contents);
        if (ticketScan.analyze()) {
            if (!ticketScan.isExpired()) {
                // The raw scan goes in the same slot that carries notes on the other movements,
                // and "" is passed next so it is not overwritten.
                Movement mm = new Movement(1, 1, ticketScan.getType(context), ticketScan.getAmount(), Tools.now(), serviceDate, contents, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);

                _addMovementToList(mm, "");
            } else
                AlertView.showAlert(contents, getString(R.string.error_invalid_ticket), this, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The card payment manager sees every result first; when it handles one, barcode parsing
        // is skipped.
        if (CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, intent))
            return;
        // 49374: request code of the barcode scan
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult result = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, intent);
            // A cancelled scan yields no contents and is ignored.
            if (result != null && result.getContents() != null) {
                _handleBarCode(result.getContents());
            }
        }
    }

    @Override
    public boolean performReverse(float forecastAmount, String orderID) {
        // Reversal is not offered for order payments; false is returned for any amount or id.
        return false;
    }

    @Override
    public void removePayer(int position) {

    }
}
