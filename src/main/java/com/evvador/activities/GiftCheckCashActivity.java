/*
 * Runs a checkout screen that collects payments toward a fixed amount passed in the launch extras,
 * together with a reference and a validity. Tapping a payment mean in the grid builds a movement
 * for the amount still owed. The movement is then taken either through the coin acceptor (cash
 * only) or through PaymentMeanDialog, and each validated movement is added to the shared movement
 * list. Once the list covers the amount, getOverPayment works out the change and processPayment
 * either saves at once or first shows the change dialog. memorize sends the list to
 * CheckCardManager, and on save it stores every movement, records a tracing event, prints and
 * closes the screen.
 */
package com.evvador.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.Asset;
import com.evvador.datas.MovementType;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.OverPaymentDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.manager.CheckCardManager;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.velrelin.CreditCardPaymentManager;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.solvovex.CoinAcceptor;
import com.solvovex.payment.CoinAcceptorInterface;
import com.solvovex.payment.PaymentCoinAcceptorManager;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Besides its own buttons, the screen answers the CashInterface callbacks (update, updatePayment,
 * removePayer, setEmptyView, performReverse) that PaymentAdapter is given in onCreate.
 */
public class GiftCheckCashActivity extends MyAppCompatActivity implements CashInterface {

    /** TAG of the Activity (usefull in line of debug) */
    public static final String TAG = "GiftCheckCashActivity";
    /**
     * Read from the "reference" extra; used as the toolbar subtitle, as the key for every insert
     * into the movement list, as "data_1" of the tracing event and as the first argument of
     * CheckCardManager.create.
     */
    private String reference;
    /**
     * Read from the "validity" extra and only passed on to CheckCardManager.create.
     */
    private int validity;
    /**
     * Set to true in onCreate and cleared in processPayment once the drawer has been opened for a
     * payment that still leaves a balance, so the automatic cash drawer is only considered up to
     * that point.
     */
    private boolean INITIAL_ADD;
    public Menu menu;
    private TextView emptyView, toReceivedValue, textViewforAmountToCash;
    private RecyclerView listViewForMovementList, listViewForPaymentMeanList;
    public PaymentAdapter adapterForMovementList;
    private PaymentMeanAdapter adapterForPaymentMeanList;
    /** columns of the gridView */
    public static final int COLUMNS = 3;
    /**
     * Target total read from the "AMOUNT" extra; every remaining-amount figure on this screen is
     * this value minus adapterForMovementList.getSum().
     */
    private float amountToCash;
    private Button buttonForCash, buttonForMemorize;
    /**
     * Button to split the Orders per Payer
     */
    private Button splitNoteAction;
    /**
     * Extras of the intent that launch the Activity
     */
    public Bundle getExtras;
    private LinearLayout layoutSplitNotePerPayerOn;
    public boolean cashDrawer;
    /**
     * Holds the last dialog opened from the grid, so a second tap does not open another one while
     * it is showing.
     */
    private PaymentMeanDialog paymentMeanDialog;
    /**
     * Assigned to this in onCreate; getOverPayment and the cash-fund check read it, so they must
     * not run before onCreate.
     */
    private Context context;

    /**
     * Get the Context of the Activity
     */
    public Context getContext() {
        return context;
    }



    /***********************************************************************************************
     ****** LIFECYCLE *****
     ***********************************************************************************************/


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cash);
        context = this;

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // RecyclerView
        layoutSplitNotePerPayerOn = findViewById(R.id.LayoutSplitNotePerPayerOn);
        splitNoteAction = findViewById(R.id.splitNoteAction);
        toReceivedValue = findViewById(R.id.toReceivedValue);
        textViewforAmountToCash = findViewById(R.id.toCashValue);
        listViewForMovementList = findViewById(R.id.list_payments);
        listViewForPaymentMeanList = findViewById(R.id.list_payment_mean);
        listViewForPaymentMeanList.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), COLUMNS);
        listViewForPaymentMeanList.setLayoutManager(gridLayoutManager);
        buttonForCash = findViewById(R.id.cashBtnAction);
        buttonForMemorize = findViewById(R.id.saveBtnAction);
        // The extras are read below without a null check, so the launching intent must carry
        // "reference", "validity" and "AMOUNT".
        getExtras = getIntent().getExtras();

        // A tap proposes the whole remaining amount: with 50 to cash and 20 already recorded, the
        // new movement is for 30.
        ItemClickSupport.addTo(listViewForPaymentMeanList).setOnItemClickListener((recyclerView, position, v) -> {

            long id = adapterForPaymentMeanList.getList().get(position).getId();
            float toReturn = Tools.round(amountToCash - adapterForMovementList.getSum(), 2);

            Debug.d(TAG, "paymentMeanSelected = " + id);
            Debug.d(TAG, "value = " + toReturn);
            String today = Tools.today();
            Movement movement = new Movement(1, 1, adapterForPaymentMeanList.getList().get(position).clone(), toReturn, Tools.now(), today, "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
            movement.setType(MovementType.MOVEMENT_CHECK_CARD);
            movement.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());

            // The coin acceptor is used only for the cash mean and only when the application
            // returns an acceptor; other means, or cash without an acceptor, go to the manual
            // dialog below.
            if(MyApplication.getInstance().getCoinAcceptor(this) != null && id == MovementConstant.CONSTANT_CASH ) {

                CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(this);
                if (coinAcceptor == null) {
                    MyAlertDialog dialog = new MyAlertDialog(R.string.error, R.string.retry, this, null);
                    dialog.show();
                    return;
                }
                PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                    @Override
                    public void onSuccess(Movement movementFromCoin, boolean refreshOnly, String comment) {
                        if(movementFromCoin.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                            memorize(false);
                        }else {
                            onValidation(movementFromCoin, refreshOnly, comment);
                        }
                    }

                    @Override
                    public void onError() {
                        //show standard input payment for money
                        showPaymentMeanDialog(movement, toReturn, false);
                    }

                    @Override
                    public void getCoinsInserted(float coinsAmount, String message) {
                        getPaymentInstancePresentationManager()
                                .refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), coinsAmount, message, 0);
                    }
                });

                paymentCoinAcceptorManager.showCoinAcceptor(this, toReturn, coinAcceptor, movement);
                // Resets the customer display to zero inserted coins as the acceptor opens.
                getPaymentInstancePresentationManager()
                        .refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), 0, "", 0);
                return;
            }

            if(paymentMeanDialog== null ||!paymentMeanDialog.isShowing())
                showPaymentMeanDialog(movement, toReturn, true);

        });

        emptyView = findViewById(R.id.empty_cash_list);
        INITIAL_ADD = true;

        //BottomNavigationView
        BottomNavigationView bottomNavigationView = findViewById(R.id.bottom_navigation);
        // Bottom navigation items are routed through the same handler as toolbar items.
        if(bottomNavigationView !=null)  bottomNavigationView.setOnNavigationItemSelectedListener(item -> onOptionsItemSelected(item));

        reference = getExtras.getString("reference");
        validity = getExtras.getInt("validity");
            getSupportActionBar().setTitle(getString(R.string.new_check_card));
            getSupportActionBar().setSubtitle(reference);
        // The grid is filled with the fixed set of gift-check payment means from MovementConstant,
        // replacing whatever list the adapter started with.
        adapterForPaymentMeanList = new PaymentMeanAdapter(this, null, new ArrayList<>(), PaymentMeanAdapter.PaymentAdapterContext.MODE_GIFT_CHECK);
        adapterForMovementList = new PaymentAdapter(this, this,  new PaymentArrayList());

        //update payment Mean
        adapterForPaymentMeanList.getList().clear();
        adapterForPaymentMeanList.getList().addAll(0,  MovementConstant.getStaticforGiftCheck(this));

        listViewForPaymentMeanList.setAdapter(adapterForPaymentMeanList);
        // The amount has to be set before update() runs at the end of onCreate, because update
        // renders it and the remaining amount.
        amountToCash = getExtras.getFloat("AMOUNT");


        adapterForPaymentMeanList.notifyDataSetChanged();
        listViewForMovementList.setLayoutManager(new LinearLayoutManager(this));
        listViewForMovementList.setAdapter(adapterForMovementList);
        // Customer Display
        if(!LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled()) getPaymentInstancePresentationManager().updatePresentation(this, true);

        // First render: with the list still empty the remaining amount equals the full amount and
        // the cash button stays hidden.
        update();

    }

    /**
     * payment mean dialog is showed
     * @param movement new Movement
     * @param toReturn amount
     * @param addToList if movement must be added to list or not
     */
    private void showPaymentMeanDialog(Movement movement, float toReturn, boolean addToList){

        // The dialog edits the given movement for the given amount; a valid result goes through
        // onValidation like coin-acceptor results.
        paymentMeanDialog = new PaymentMeanDialog(this, -99, null, movement, toReturn, -1) {
            @Override
            public void onRemove(int current) {
                Debug.d("PaymentMeanDialog", "onRemove() is called / index = " + current);
                // Only indexes above zero are removed from the movement list; index 0 is left in
                // place.
                if(current > 0){
                    adapterForMovementList.remove(current);
                }
            }
            @Override
            public void onValid(Movement movementEdited, boolean refreshOnly) {
                Debug.d("PaymentMeanDialog", "onValid() is called / getName = " + movementEdited.getPaymentMean().getName());
                Debug.d("PaymentMeanDialog", "onValid() is called / getSum = " + movementEdited.getSum());
                onValidation(movementEdited, refreshOnly, "");
            }
        };
        paymentMeanDialog.show();

    }






    /**
     * Leaving per-payer split is refused once the edited ticket holds any payment; otherwise the
     * split layout is hidden, the split button shown again, the payer list cleared and the totals
     * redrawn.
     */
    public void cancelButtonSplitNotePayer(View view){
        if(getTicketToEdit().getPayments().size()> 0)
            AlertView.showError(R.string.split_note_per_payer_not_cancel, this);
        else {
            if(layoutSplitNotePerPayerOn!=null) layoutSplitNotePerPayerOn.setVisibility(View.GONE);
            if(splitNoteAction!=null) splitNoteAction.setVisibility(View.VISIBLE);
            getTicketToEdit().setListPayer(null);
            update();
        }
    }


    @Override
    public void onResume(){
        super.onResume();
        Debug.d(TAG, "onResume() is called");
        // The customer display is refreshed on every resume, unless disabled, and hidden again
        // in onStop.
        if(!LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled()) getPaymentInstancePresentationManager().updatePresentation(this, true);
    }

   @Override
   public void onStop(){
        super.onStop();
        Debug.d(TAG, "onStop() is called");
        // Hides the customer display presentation whenever the screen stops.
        getPaymentInstancePresentationManager().updatePresentation(this, false);
    }

    /**
     *
     * @param movement new movement
     * @param refreshOnly true if we need to refresh list
     * @param comment comment of the movement
     */
    private void onValidation(Movement movement, boolean refreshOnly, String comment){
        // Zero-amount movements are dropped. refreshOnly only redraws the totals; otherwise the
        // movement is recorded and checked for change.
        if(movement.getAmount()==0) return;

        if(refreshOnly) update();
        else {    _addMovementToList(movement, comment); }
    }
    // ====================================================
    // ##### LISTENERS FOR INTERFACES
    // ====================================================

    @Override
    public void onBackPressed(){
        Debug.d(TAG, "onBackPressed() is called");
        // No super call is made: with at least one movement recorded back does nothing, and with
        // an empty list the screen closes only after confirmation.
        if(!adapterForMovementList.getList().isEmpty())return;
        ConfirmDialog confirmDialog = new ConfirmDialog(R.string.action_cancel, R.string.back, null,   getString(R.string.ignore_operation)  , this) {
            @Override
            public void onValid() {
                GiftCheckCashActivity.this.finish();
            }

            @Override
            public void onCancel() {

            }
        };
        confirmDialog.show();
    }


    // ====================================================
    // ##### PUBLIC METHODS WATCHER
    // ====================================================


    public void _addMovementToList(Movement movement, String comment){
        Debug.d(TAG, "_addMovementToList is called");
        if(movement.getAmount()==0) return;
        // Computed before the movement is added. It needs INITIAL_ADD still set, a mean that can
        // trigger the drawer, and the autoCashDrawer preference, which defaults to false.
        boolean toCashDrawer = (INITIAL_ADD && movement.getPaymentMean().canTriggerCashDrawer() && LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.autoCashDrawer, false));
        // The movement is inserted at position 0 under the reference; processPayment relies on
        // position 0 when it later tags the change row.
        adapterForMovementList.getList().add(reference, 0, movement);
        adapterForMovementList.notifyDataChanged();

        Movement overPayment = getOverPayment();

        // The movement is undone when change would be given in money or cashback from an enabled
        // cash fund that cannot cover it. This applies only when this device is not an active
        // multi-POS client. Example: the fund holds 10 and the change sums to -15, so 10 + (-15) =
        // -5 < 0, and the movement is removed with an alert.
        if(overPayment !=null && overPayment.getAmount()!=0 &&
                !MultiPosClientService.isMultiposClientActive(context) &&  // pas multiposClient ou... carte principale
                (overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY || overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) && //paiment cash
                CashFundHelper.isEnable(this) && //If cash flow is enable
                MyApplication.getInstance().getDatabase().cashFundHelper.get() + overPayment.getSum() < 0 //and if there s not available cash in the cash flow
        ){
            adapterForMovementList.getList().remove(movement);
            adapterForMovementList.notifyDataChanged();
            AlertView.showAlert(null, getString(R.string.alert_no_cashflow), this, null);
            return;
        }
        // save is false: the list is only saved here when the payment settles exactly or the
        // change dialog is confirmed.
        processPayment(toCashDrawer, comment, false);

    }

    /**
     * Returns null while something is still owed, a zero-amount movement when the amount is met
     * exactly, and otherwise a movement for the negative difference with a mean chosen by how the
     * change can be returned.
     */
    public Movement getOverPayment(){

        float toReceived = amountToCash - adapterForMovementList.getSum();
        Debug.d(TAG, "getOverPayment() is called");
        Debug.d(TAG, "change = " + toReceived);
        if (toReceived <= 0) { //perform over payment business
            PaymentMean pmOverPayment;
            // Example: 50 to cash, paid 20 in cash and 40 by card gives -10; the cash total of 20
            // covers 10, so change is money. Paid 60 by card, cash 0 does not cover it, so outside
            // Luxembourg it becomes cashback (if enabled and the cashback total reaches 10) or the
            // generic over-payment mean.
            if (Math.abs(adapterForMovementList.getList().getMoneyPaymentsTotal()) >= Math.abs(toReceived)) { //if we can return cash
                pmOverPayment = MovementConstant.getMoney(context);
            } else if (Country.Companion.isLuxembourg()) {
                pmOverPayment = MovementConstant.getMoney(context);

            } else if (LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.PREFERENCE_ENABLE_CASHBACK, false) && Math.abs(adapterForMovementList.getList().getCashbackPaymentsTotal()) >= Math.abs(toReceived)) { //if we cause cash back
                pmOverPayment = MovementConstant.getCashback(context);
            } else {
                pmOverPayment = MovementConstant.getOverPayment(context);
            }
            Debug.d(TAG, "getOverPayment() is called / change = " + toReceived);
            Debug.d(TAG, "pmComment = ");
            Movement overPayment = new Movement( 1, 1, pmOverPayment, toReceived, Tools.now(),Tools.today(), "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
            overPayment.setType(MovementType.MOVEMENT_CHECK_CARD);
            return overPayment;
        }
        return null;
    }

    public void _splitNote(View view) {
        //intentionnaly empty
    }

    @Override
    public boolean performReverse(float sum, String label) {

        // Builds a credit-card movement for the given sum and label through the edited ticket and
        // records it like any other; the method always reports success.
        Movement movement = getTicketToEdit().newMovement(MovementConstant.getCreditCard(this), -1, sum, label);
        _addMovementToList(movement, "");
        return true;
    }

    /**
     * Called with save false after each added movement and with save true from the cash button.
     * The over-payment is recomputed after update so that it reflects the list as it now stands.
     */
    public void processPayment(boolean cashDrawer, String comment, boolean save){
        update();

        //Create Movement
        Movement overPayment = getOverPayment();

        //Case 1 : no refund
        if(overPayment !=null && overPayment.getAmount() ==0){
                memorize(cashDrawer);
        }
        //Case 2 : refund to do
        else if( overPayment !=null && overPayment.getAmount() !=0){ //skip this part if over-payment is zero
            //Keep the comment when the change is given in cash
            if(overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY || overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                overPayment.setComment(comment);
            }
            adapterForMovementList.getList().add(reference, 0, overPayment);
            adapterForMovementList.notifyDataChanged();
        OverPaymentDialog overPaymentDialog = new OverPaymentDialog(this, overPayment, true) {
                @Override
                public void onValid() {
                    // Cashback with a coin acceptor tags the head row, which is the change row
                    // just inserted, and lets the acceptor pay the change out. Saving waits for
                    // its success, and an error falls back to manual entry of the change.
                    if(overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK && MyApplication.getInstance().getCoinAcceptor(GiftCheckCashActivity.this)!=null){

                        //Indicate the client has paid for the over payment with a coin acceptor
                        adapterForMovementList.getList().get(0).setComment("solvovex");
                        adapterForMovementList.notifyDataChanged();
                        PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                            @Override
                            public void onSuccess(Movement movement, boolean refreshOnly, String comment) {
                                memorize(false);
                            }

                            @Override
                            public void onError() {
                                //Show standard input payment
                                showPaymentMeanDialog(overPayment, overPayment.getSum(), false);
                            }

                            @Override
                            public void getCoinsInserted(float coinsAmount, String message) {

                            }
                        });

                        paymentCoinAcceptorManager.showCoinAcceptor(GiftCheckCashActivity.this, overPayment.getSum(), MyApplication.getInstance().getCoinAcceptor(GiftCheckCashActivity.this), overPayment);
                    }else memorize(false);
                    this.dismiss();
                }
            };
            overPaymentDialog.show();


        }else {
            // Still owed: the drawer may open for this payment, and clearing INITIAL_ADD keeps
            // later additions from opening it again.
            if (cashDrawer){
                INITIAL_ADD = false;

                PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), PrintService::cashDrawerAutomatic);
            }
            // Only the cash-button path passes save true here.
            if(save) memorize(false);
        }
    }
    @Override
    public void update() {
        adapterForMovementList.notifyDataChanged();

        textViewforAmountToCash.setText(Tools.roundDecimals(this, amountToCash) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        // Negative when overpaid; for example 50 to cash with 60 recorded shows -10.
        float toReceive = amountToCash - adapterForMovementList.getSum();
        toReceivedValue.setText(Tools.roundDecimals(this, toReceive) + MerchantAccount.Companion.getInstance().currency.getSymbol());

        if(buttonForCash!=null && buttonForMemorize!= null) {
            // The memorize button is never shown. The cash button appears only once the amount is
            // fully covered by a non-empty list.
            buttonForMemorize.setVisibility(View.GONE);
            if (toReceive <= 0 && adapterForMovementList.getList().size() > 0) {
                buttonForCash.setVisibility(View.VISIBLE);
            } else {
                buttonForCash.setVisibility(View.GONE);
            }
        }


        invalidateOptionsMenu();
        setEmptyView();

        // Pushes the current movement list, the amount and the remaining value to the customer
        // display.
        getPaymentInstancePresentationManager()
                .refresh(null, new ArrayList<>(), adapterForMovementList.getList(), amountToCash, toReceive);

    }

    @Override
    public void updatePayment(ArrayList<Movement> paymentRecorded){
        for(Movement movement : paymentRecorded){
            getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, movement);
        }
    }

    @Override
    public void removePayer(int index) {
        //intentinaly empty
    }

    @Override
    public void setEmptyView() {
        // The empty placeholder tracks the movement list only.
        if(adapterForMovementList.getList().isEmpty())    {emptyView.setVisibility(View.VISIBLE);}
        else{emptyView.setVisibility(View.GONE);}
    }



    // ====================================================
    // ##### DESTRUCTIVE PUBLIC METHODS
    // ====================================================

    public void _executeCash(View view) {
        // No cash drawer and save true; an exact or already-settled list is saved here.
        processPayment(false, "", true);
    }


    private void memorize(boolean cashDrawer) {
        Debug.d(TAG, "memorize() is called");
        Debug.d(TAG, "cashDrawer = " + cashDrawer);
        // onValid is ignored; the work happens in onSaved once CheckCardManager has stored the
        // check.
        CheckCardManager checkCardManager = new CheckCardManager(this) {
            @Override
            public void onValid(Asset asset) {
            }

            @Override
            public void onSaved(JSONObject jsonObject) {
                // Each movement is inserted locally, gets back its new id and is then marked as
                // synced under that id.
                for(Movement movement : adapterForMovementList.getList()) {
                    movement.setId(MyApplication.getInstance().getDatabase().paymentHelper.insert(context,-99, movement, true ));
                    MyApplication.getInstance().getDatabase().paymentHelper.setSync(movement.getId());
                }

                HashMap<String, String> data = new HashMap<>();
                data.put("data_1", reference);
                // Logs a gift-check edit tracing event carrying the reference.
                MyApplication.getInstance().getTracing().addCustomOperation(context, CustomEvents.GIFT_CHECK_EDIT, TracingDatabaseManager.getJsonLine(context, CustomEvents.GIFT_CHECK_EDIT, data).toString());
                PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), printService -> {

                    // The print job opens the drawer and prints the asset from the response's
                    // "object" entry. It then shows a success toast and closes the screen; a JSON
                    // error only logs, and the screen stays open.
                    try {
                        printService.cashDrawerAutomatic();
                        printService.assetGiftCheck(new Asset(jsonObject.getJSONObject("object")));
                        Toast.makeText(getApplicationContext(), getString(R.string.operation_success), Toast.LENGTH_LONG).show();
                        GiftCheckCashActivity.this.finish();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        };
        // Sends the whole movement list, including any change row, with the reference and
        // validity.
        checkCardManager.create(reference, validity , adapterForMovementList.getList());
    }

    public void _handleBarCode(String barcode){
        // Barcodes are only logged on this screen.
        Debug.d(TAG, "_handleBarCode() is called");
        Debug.d(TAG, "content = " + barcode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent content) {
        super.onActivityResult(requestCode, resultCode, content);
        Debug.d(TAG, "onActivityResult is called / requestCode = " + requestCode);
        // Every activity result is handed to the credit-card payment manager.
        CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, content);

    }

     @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }


}
