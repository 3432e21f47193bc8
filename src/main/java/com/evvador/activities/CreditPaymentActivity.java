/*
 * Collects the payments that settle a client's credit. The amount, client cloud id and
 * comma-separated line ids come from intent extras and are used to build a CreditTransaction.
 * Payment means are shown in a three-column grid. Tapping one builds a Movement prefilled with the
 * remaining amount and opens PaymentMeanDialog. A validated movement goes through
 * _addMovementToList, which checks the cash fund, or the client account in multi-POS client mode,
 * and then through addPayment, which may append an over-payment before update refreshes the
 * totals. Submission happens only when the remaining amount is exactly zero. AddClientCreditTask
 * then posts the transaction to /account_balance and, on success, stores and prints the payments
 * before closing.
 */
package com.evvador.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.asynctask.CheckClientAccountTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.CreditTransaction;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.OverPaymentDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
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

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditPaymentActivity extends MyAppCompatActivity implements CashInterface, BarcodeHandlerInterface {

    public static final String TAG = "CreditPaymentActivity";
    /**
     * Set true at the end of onCreate and cleared by addPayment the first time it auto-opens the
     * cash drawer, so the automatic opening happens at most once per activity instance.
     */
    private boolean INITIAL_ADD;
    private String serviceDate;
    private TextView toReceivedValue;
    private TextView textViewforAmountToCash;
    private BottomNavigationView bottomNavigationView;
    private PaymentAdapter adapterForMovementList;
    private RecyclerView listViewForPaymentMeanList;
    private PaymentMeanAdapter adapterForPaymentMeanList;

    private TextView emptyView;
    private Button buttonForMemorize, buttonForCash;

    private CreditTransaction creditTransaction;

    /**
     * Read from the AMOUNT extra; a negative value marks a refund, which switches the cash button
     * label and the refund flag given to NoteTicket.getOverPayment.
     */
    private float amountToCash;

    private Context context;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;

        if(!LicenceManager.hasCreditManagement(this)){
            new LicenceRestrictedDialog(this, R.string.restricted_credit, true).show();
            return;
        }

        // With no current service there is no service date for the movements, so the activity
        // shows an error and finishes on dismissal.
        Service service = ServiceManager.getInstance().getCurrent();
        if(service == null){
            new MyAlertDialog(R.string.error, R.string.error_open_service, context, new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    finish();
                    return null;
                }
            }).show();
            return;
        }

        setContentView(R.layout.activity_cash);
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toReceivedValue = (TextView) findViewById(R.id.toReceivedValue); // the remaining amount to receive
        textViewforAmountToCash = (TextView) findViewById(R.id.toCashValue); // the amount to cash

        RecyclerView listViewForMovementList = (RecyclerView) findViewById(R.id.list_payments);

        listViewForPaymentMeanList = (RecyclerView) findViewById(R.id.list_payment_mean);
        listViewForPaymentMeanList.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(getApplicationContext(), 3);
        listViewForPaymentMeanList.setLayoutManager(layoutManager);

        buttonForMemorize = (Button) findViewById(R.id.saveBtnAction);
        buttonForCash = (Button) findViewById(R.id.cashBtnAction);

        this.serviceDate = service.getDate();
        this.context = this;

        Bundle bundle = getIntent().getExtras();
        this.amountToCash = bundle.getFloat("AMOUNT");
        long clientId =  bundle.getLong("CLIENT");
        // The client is looked up by its cloud id, and the CONTENT extra is split on commas into
        // the transaction's lines, which the payment-link dialog later receives as ids.
        creditTransaction = new CreditTransaction(
                MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(clientId),
                amountToCash,
                TextUtils.split(bundle.getString("CONTENT"), ","),
                new PaymentArrayList()
        );

        Debug.d("CreditTransaction", "CONTENT = " + bundle.getString("CONTENT"));

        getSupportActionBar().setTitle(creditTransaction.getClient().toString());
        getSupportActionBar().setSubtitle(R.string.client_credit);


//////// VISIBILITY //////////
        if(buttonForMemorize != null){
            buttonForMemorize.setVisibility(View.GONE);
        }
//////// BOTTOM NAVIGATION //////////
        this.bottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_navigation);
        if (bottomNavigationView != null) {
            // Removes the order-editing and client-order entries from the bottom menu before item
            // clicks are routed to the private id-based handler.
            prepareOptionsMenu(bottomNavigationView.getMenu());

            bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem item) {
                    return onOptionsItemSelected(item.getItemId());
                }
            });
        }

        this.adapterForPaymentMeanList = new PaymentMeanAdapter(this, this.creditTransaction.getClient(), new ArrayList<>(), PaymentMeanAdapter.PaymentAdapterContext.MODE_CREDIT);
        listViewForPaymentMeanList.setAdapter(adapterForPaymentMeanList);

        // The adapter starts with an empty list that is then filled with the credit-payment means
        // only.
        adapterForPaymentMeanList.getList().clear();
        adapterForPaymentMeanList.getList().addAll(0, MovementConstant.getStaticforCreditPayment(this));

        this.adapterForMovementList = new PaymentAdapter(this, this, this.creditTransaction.getPayments());

        listViewForMovementList.setLayoutManager(new LinearLayoutManager(this));

        ItemClickSupport.addTo(listViewForPaymentMeanList).setOnItemClickListener((recyclerView, position, v) -> {

            // A mean with id -20 does nothing on click. Id -15 needs the advance-payment licence.
            // Id -56 opens the Normera dialog with the lines and a fixed amount instead of creating
            // a movement.
            if(adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_ASSET){
                return;
            }

            if(adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT){
                if(!LicenceManager.hasAdvancePaymentManagement(context)){
                    new LicenceRestrictedDialog(CreditPaymentActivity.this, R.string.restricted_advancepayment).show();
                    return;
                }
            }else if(adapterForPaymentMeanList.getList().get(position).getId() == MovementConstant.CONSTANT_PAYMENT_LINK){

                DialogParametersNormera dialogParametersNormera = DialogParametersNormera.Companion.newInstance(this, NormeraConstant.Companion.getTYPE_CREDIT_PAYMENT(), creditTransaction.getClient());
                dialogParametersNormera.setIds(creditTransaction.getLines());
                dialogParametersNormera.setAmountFixed(creditTransaction.getAmount());
                dialogParametersNormera.show(getSupportFragmentManager(), "DIALOG_NORMERA");
                return;
            }

            // The prefilled amount is what is still owed, rounded to two decimals; for example,
            // with an amount of 50.00 and 20.00 already paid, the dialog opens with 30.00.
            float amountToAdd = Tools.round(amountToCash - adapterForMovementList.getSum(), 2);
            Movement payment = new Movement(
                    1, // quantity,
                    1, // entry_id,
                    adapterForPaymentMeanList.getList().get(position).clone(),
                    amountToAdd,
                    Tools.now(),
                    serviceDate,
                    "",
                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                    null
            );
            // The movement is tagged with the merchant account's currency symbol before the dialog
            // shows it.
            payment.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());
            PaymentMeanDialog dialog = new PaymentMeanDialog(this, -99, null, payment, amountToAdd, -1) {
                @Override
                public void onValid(Movement movement, boolean refresh) {
                    // The refresh flag reaches onValidation as isRemove, so true only refreshes
                    // the display and false adds the movement.
                    onValidation(movement, refresh);
                }

                @Override
                public void onRemove(int idEntry) {
                    // Only positive entry ids are removed from the movement list; other ids are
                    // ignored.
                    if (idEntry > 0) {
                        adapterForMovementList.remove(idEntry);
                    }
                }

            };
            dialog.show();
        });

//////// FLOTING BUTTON FOR CASH //////////
        FloatingActionButton fabForCash = (FloatingActionButton) findViewById(R.id.bottom_fab);
        if(fabForCash != null){
            fabForCash.setOnClickListener(view -> {
                _executeCash(false);
            });
        }

        listViewForMovementList.setAdapter(adapterForMovementList);
        this.emptyView = (TextView) findViewById(R.id.empty_cash_list);
        // Fills in the amount labels and the empty view before any payment exists; INITIAL_ADD is
        // set only after this.
        update();
        INITIAL_ADD=true;
    }

    public void prepareOptionsMenu(Menu menu) {
        if(menu.findItem(R.id.menu_edit_order) != null){
            menu.removeItem(R.id.menu_edit_order);
        }
        if(menu.findItem(R.id.menu_client_order) != null){
            menu.removeItem(R.id.menu_client_order);
        }
    }

    public CreditTransaction getCreditTransaction() {
        return creditTransaction;
    }

    /**
     * A true flag means the dialog changed or removed an existing entry, so only a refresh is
     * needed; otherwise the movement is new and goes through the add checks.
     */
    private void onValidation(Movement payment, boolean isRemove) {
        if(isRemove){
            update();
        }else{
            _addMovementToList(payment);
        }
    }

    /**
     * Zero-amount movements are dropped. Outside multi-POS client mode, a cash movement is refused
     * when the cash fund is enabled and would go below zero. Because getChange is computed before
     * the movement is added, a fund of 10, a change of 30 and a cash sum of 50 give 10 + (30 − 50)
     * = −10, which is refused.
     */
    public void _addMovementToList(Movement payment){
        if(payment.getAmount() == 0){
            return;
        }

        if(!MultiPosClientService.isMultiposClientActive(context)){
            if (payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASH) {
                if(CashFundHelper.isEnable(this)) {
                    if (MyApplication.getInstance().getDatabase().cashFundHelper.get() + Tools.round(getChange() - payment.getSum(), 2) < 0) {
                        AlertView.showAlert(null, getString(R.string.alert_no_cashflow), CreditPaymentActivity.this, new Callable<Void>() {
                            @Override
                            public Void call() throws Exception {
                                adapterForMovementList.getList().remove(payment);
                                return null;
                            }
                        });
                        return;
                    }
                }
            }
        }else{
            // In multi-POS client mode, a client-account payment is sent to
            // CheckClientAccountTask, which decides the amount actually usable. The method returns
            // straight after starting the task, and the payment is only added from onSuccess.
            if(payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT){
                if(creditTransaction.getClient() == null){
                    // Without a client there is no account to debit, so the payment is silently
                    // discarded.
                    return;
                }
                new CheckClientAccountTask(this, creditTransaction.getPayments(), creditTransaction.getClient(), payment.getSum(), null) {
                    @Override
                    public void onSuccess(float amount) {
                        // The checked amount replaces the requested one, with the quantity forced
                        // to 1.
                        payment.setQuantity(1);
                        payment.setAmount(amount);

                        addPayment(payment);
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSoldOut() {

                    }
                }.execute();

                return;
            }
        }

        addPayment(payment);
    }

    /**
     * Inserts the movement at the top of the list, then asks NoteTicket for an over-payment based
     * on the new change. A non-zero over-payment is also inserted, and the refresh waits until the
     * OverPaymentDialog is validated; otherwise the display is refreshed immediately.
     */
    private void addPayment(Movement payment){
        if(INITIAL_ADD){
            // Auto-opening requires a mean that can trigger the drawer and the autoCashDrawer
            // preference; INITIAL_ADD stays true if either is missing.
            if(payment.getPaymentMean().canTriggerCashDrawer()) {
                if (LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.autoCashDrawer, false)) {
                    INITIAL_ADD = false;
                    PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), printService -> {
                        printService.cashDrawerAutomatic();
                    });
                }
            }
        }
        adapterForMovementList.getList().add("", 0, payment);

        Movement overPayment = NoteTicket.getOverPayment(this, getChange(), serviceDate, adapterForMovementList.getList(), this.amountToCash < 0);
        if (overPayment != null) {
            if(overPayment.getAmount() != 0) {
                adapterForMovementList.getList().add("", 0, overPayment);
                new OverPaymentDialog(this, overPayment, true) {
                    @Override
                    public void onValid() {
                        dismiss();
                        update();
                    }
                }.show();
                return;
            }
        }
        update();
    }

    @Override
    public void update(){
        adapterForMovementList.notifyDataChanged();

        String amountToString = Tools.roundDecimals(this, amountToCash) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        this.textViewforAmountToCash.setText(amountToString);

        float toreceive = Tools.round(amountToCash - adapterForMovementList.getSum(), 2);
        this.toReceivedValue.setText(Tools.roundDecimals(this, toreceive) + MerchantAccount.Companion.getInstance().currency.getSymbol());

        if(amountToCash < 0) {
            if(buttonForCash != null){
                buttonForCash.setText(R.string.to_refund);
            }
        }else{
            if(buttonForCash != null){
                buttonForCash.setText(R.string.cash);
            }
        }

        invalidateOptionsMenu();
        setEmptyView();
    }

    @Override
    public void updatePayment(ArrayList<Movement> payments) {

        for(Movement payment : payments) {
            getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, payment);
        }

    }

    @Override
    public void setEmptyView(){
        if(adapterForMovementList.getList().isEmpty()){
            this.emptyView.setVisibility(View.VISIBLE);
        }else{
            this.emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onOptionsItemSelected(item.getItemId());
        return false;
    }

    @Override
    public void onBackPressed() {
        if(this.adapterForMovementList.getList().getTotal() == 0f){
            finish();
        }else{
            AlertView.showAlert(getString(R.string.impossible_operation), getString(R.string.cancel_payment_to_remove_note), this, null);
        }
    }

    /**
     * Returns true for every id, including ids it does not handle.
     */
    private boolean onOptionsItemSelected(int id) {
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (id == R.id.menu_scan) {

            // Starts a locked-orientation scan with a beep, using MyCaptureActivity as the capture
            // screen.
            IntentIntegrator integrator = new IntentIntegrator(this);
            integrator.setCaptureActivity(MyCaptureActivity.class);
            integrator.setBeepEnabled(true);
            integrator.setOrientationLocked(true);
            integrator.initiateScan();
            return true;
        }

        if (id == R.id.menu_cash_drawer) {
            PermissionManager.execute(this, 33, () -> {
                PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), printService -> {
                    printService.cashDrawerManual();
                });
            });
        }
        return true;
    }

    /**
     * Positive means underpaid and negative means overpaid; it is rounded to two decimals so float
     * sums compare against zero.
     */
    private float getChange(){
        return Tools.round(this.amountToCash - this.adapterForMovementList.getSum(), 2);
    }

    public void _executeCash(View view){
        _executeCash(false);
    }

    /**
     * Submits only when the rounded change is exactly zero. A positive change shows an
     * incomplete-payment error, and a negative change returns without any message.
     */
    private void _executeCash(boolean activitToClose){

        double change = getChange();
        if (change > 0) {
            AlertView.showError(R.string.incomplete_payment, this);
        }else if(change < 0){
            return;
        }else {
            AddClientCreditTask addClientCreditTask = new AddClientCreditTask();
            addClientCreditTask.execute();
            return;
        }
    }

    @Override
    public boolean performReverse(float amount, String idCreditCardTransactionForCanceling) {
        return false;
    }

    @Override
    public void removePayer(int position) {

    }

    @Override
    public void _handleBarCode(String result) {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);

        final CreditCardPaymentManager beanManager = CreditCardPaymentManager.getInstance();
        beanManager.handleActivityResult(this, requestCode, resultCode, intent);
    }

    /**
     * Submits the credit transaction. execute shows the progress dialog and hands doInBackground
     * and onPostExecute to Observable.fromCallable, which passes the JSON returned by the first to
     * the second.
     */
    private class AddClientCreditTask {

        public static final String TAG="AddClientCreditTask";

        private final ProgressDialog progressDialog;

        private AddClientCreditTask() {
            this.progressDialog =  new ProgressDialog(CreditPaymentActivity.this, getString(R.string.is_handling));
        }

        protected void execute() {
            progressDialog.show();
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected JSONObject doInBackground() {

            MyHttpConnection myHTTPConnection = new MyHttpConnection(context);
            // Posts the transaction's writeJSON body to the /account_balance endpoint.
            return myHTTPConnection.apiFulleApps(context, "POST", "/account_balance", getCreditTransaction().writeJSON());
        }

        /**
         * The progress dialog is dismissed first so it closes on every outcome, including a
         * JSONException, which is only logged.
         */
        protected Unit onPostExecute(JSONObject jsonObject) {
            progressDialog.dismiss();

            //We return on the previous activity
            try {
                if (jsonObject != null) {

                    // A positive code means success. Any other code shows the server message
                    // through MyHttpConnectionError, and a null response shows the connection
                    // error.
                    if (jsonObject.getInt("code") > 0) {
                        for(Movement payment : getCreditTransaction().getPayments()){
                            // Each payment is linked to the client, inserted locally, given the
                            // new row id and marked as synced, since the server has already
                            // accepted the transaction.
                            payment.setClient(getCreditTransaction().getClient().getId());
                            long id = MyApplication.getInstance().getDatabase().paymentHelper.insert(CreditPaymentActivity.this, -99, payment, true);
                            payment.setId(id);
                            MyApplication.getInstance().getDatabase().paymentHelper.setSync(payment.getId());
                        }

                        PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), printService -> {
                            try {
                                // The response's object is sent to the print service as a
                                // lettering document; a malformed object is only logged.
                                printService.lettering(jsonObject.getJSONObject("object"));
                            } catch (JSONException e) {
                                Debug.e(TAG, "JSONException " + e.getMessage());
                            }
                        });

                        // Shows the n_document value returned by the server, then closes the
                        // activity.
                        Toast.makeText(getApplicationContext(), jsonObject.getJSONObject("object").getString("n_document"), Toast.LENGTH_LONG).show();
                        finish();
                    } else {
                        AlertView.showAlert(getString(R.string.error), MyHttpConnectionError.getErrorAPI(context, jsonObject.getString("message")), CreditPaymentActivity.this, null);
                    }

                } else {
                    AlertView.showAlert(getString(R.string.error), getString(R.string.error_internet_ok), CreditPaymentActivity.this, null);
                }

            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
            return null;
        }

    }

}
