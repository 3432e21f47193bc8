/*
 * Runs the payment screen for one note. It loads the note from the launch extras, shows the
 * available payment means in a grid and the recorded movements in a list, and turns each tap, scan
 * or card result into a Movement added to the note's payments. A tap goes through
 * onItemClickPaymentMean, which handles the special means itself and otherwise opens
 * PaymentMeanDialog; a validated amount then passes through onValidation, _addMovementToList and
 * processPayment. processPayment handles any overpayment as change, may open the cash drawer, and
 * ends in memorize, which hands the note to MovementProcedure. The split-per-payer flow keeps the
 * note's payer list, the dialog's payer spinner and each movement's payer number in step. Every
 * method reads the note from getTicketToEdit(), and fInitialize must run before anything that
 * touches the adapters.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.activities_procedure.MovementProcedure;
import com.evvador.adapter.PayerSpinnerAdapter;
import com.evvador.adapter.PaymentAdapter;
import com.evvador.adapter.PaymentMeanAdapter;
import com.evvador.alliance_reseaux.AllianceReseauxHandler;
import com.evvador.asynctask.CheckClientAccountTask;
import com.evvador.asynctask.multipos.GetNoteTask;
import com.evvador.asynctask.multipos.GetTicketTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.Asset;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.TicketScan;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.GroupDiscount;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.payment.CBReceipt;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.Payer;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.OverPaymentDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.ScInvoiceDialog;
import com.evvador.dialogs.SplitNotePerPayerDialog;
import com.evvador.manager.AssetManager;
import com.evvador.manager.CheckCardManager;
import com.evvador.manager.ContextClientManager;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.RequestCodeManager;
import com.evvador.manager.SplitNoteListManager;
import com.evvador.multipos.BroadcastMultiPosClient;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.FidelityPopupClickListener;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.evvador.utility.SnackBarWrapper;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.zxing.integration.android.IntentIntegrator;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.velrelin.PaymentResult;
import com.velrelin.RunnableArg;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationBarView;
import com.solvovex.CoinAcceptor;
import com.solvovex.payment.CoinAcceptorInterface;
import com.solvovex.payment.PaymentCoinAcceptorManager;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.galvivan.PmsConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Validation de paiement d'un ticket (gestion des paiements multiples / Encaissement)
 */

public class MovementActivity extends MyAppCompatActivity implements BroadcastMultiPosClientInterface, CashInterface, BarcodeHandlerInterface {

    public static final String TAG = "MovementActivity";
    /**
     * Number of columns in the payment-mean grid that onCreate sets up with a GridLayoutManager.
     */
    public static final int COLUMNS = 3;
    /**
     * Id of the note being refunded. It is re-read from the REVERSE extra each time update() runs
     * with both action buttons present. A value above zero hides the memorize button, and
     * onCallbackCash then closes that original note and records the reversal link.
     */
    private long reverseMode = 0L;
    // SU - activity
    public Bundle getExtras;
    // local
    private float amountToCash;
    /**
     * True from onCreate until processPayment opens the cash drawer automatically.
     * _addMovementToList asks for automatic drawer opening only while this holds, so later
     * movements on the same screen no longer request it.
     */
    private boolean INITIAL_ADD;
    // widgets
    private TextView
            textViewforAmountToCash, toReceivedValue,
            tipsAmount, emptyView,
            effectSplitNote, nameAmountPerPerson,
            amountPerPerson;
    /**
     * Holds the recorded movements. fInitialize binds it to adapterForMovementList with a vertical
     * LinearLayoutManager.
     */
    private RecyclerView listViewForMovementList;
    /**
     * Grid of selectable payment means. The click support added in onCreate sends each tap to
     * onItemClickPaymentMean with the reversal check enabled.
     */
    private RecyclerView listViewForPaymentMeanList;
    private LinearLayout linearLayoutForOverView,
            layoutSplitNote, layoutSplitNotePerPayerOn,
            tipsContainer, AmountPerPersonLayout;
    private Button buttonForCash, buttonForMemorize, splitNoteAction;
    // dialogs
    private MyAlertDialog myAlertDialog;
    /**
     * Invoice preview rebuilt by every call to _initScreenTicket. Its view is embedded in
     * linearLayoutForOverView when that layout exists. Otherwise the print menu shows it as a
     * dialog when no ticket printer is configured.
     */
    private ScInvoiceDialog overViewDialog;
    /**
     * Most recent amount dialog opened by showPaymentMeanDialog. The payer spinner, the
     * split-payer callbacks and _addMovementToList read their payer selection from it, so
     * per-payer logic depends on a dialog having been created first.
     */
    private PaymentMeanDialog paymentMeanDialog;
    // adapter
    private PaymentMeanAdapter adapterForPaymentMeanList;
    /**
     * Created in fInitialize from the note's payments. update(), setEmptyView and processPayment
     * read it, so none of them may run before fInitialize has completed.
     */
    public PaymentAdapter adapterForMovementList;
    // procedure
    private MovementProcedure paymentProcedure;
    //Menu
    public Menu menu;

    /**
     * Read by onCallbackCash to decide whether the drawer opens together with the automatic ticket
     * print, or on its own when no print is made.
     */
    public boolean cashDrawer;
    /**
     * Set to this activity in onCreate. Anonymous callbacks use it where they need a Context.
     */
    private Context context;
    /**
     * Receives multipos client broadcasts and forwards them to the onMultipos* callbacks of this
     * class. It is registered in onResume and unregistered in onPause, so it only listens while
     * the screen is in the foreground.
     */
    private final BroadcastMultiPosClient clientReceiver = new BroadcastMultiPosClient(this, this);

    /**
     * Binds every view first, then the payment-mean grid and its click handler, the bottom
     * navigation and the floating button. initialize() is called last because its loading paths
     * end in fInitialize, which writes to all of these views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);

        this.context = this;

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        layoutSplitNotePerPayerOn = findViewById(R.id.LayoutSplitNotePerPayerOn);
        splitNoteAction = findViewById(R.id.splitNoteAction);

        // widgets
        toReceivedValue = findViewById(R.id.toReceivedValue);
        textViewforAmountToCash = findViewById(R.id.toCashValue);

        listViewForMovementList = findViewById(R.id.list_payments);
        listViewForPaymentMeanList = findViewById(R.id.list_payment_mean);
        listViewForPaymentMeanList.setHasFixedSize(true);
        // The grid has a fixed size and COLUMNS columns, so means fill it left to right three per
        // row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getApplicationContext(), COLUMNS);
        listViewForPaymentMeanList.setLayoutManager(gridLayoutManager);

        linearLayoutForOverView = findViewById(R.id.layout_overView);
        buttonForCash = findViewById(R.id.cashBtnAction);
        buttonForMemorize = findViewById(R.id.saveBtnAction);
        layoutSplitNote = findViewById(R.id.layoutSplitNote);
        effectSplitNote = findViewById(R.id.effect_splitNote_textView);
        tipsContainer = findViewById(R.id.tips_container);
        tipsAmount = findViewById(R.id.tips_amount);
        nameAmountPerPerson = findViewById(R.id.NameAmountPerPerson);
        amountPerPerson = findViewById(R.id.AmountPerPerson);
        AmountPerPersonLayout = findViewById(R.id.AmountPerPersonLayout);

        paymentProcedure = new MovementProcedure(this);

        // INITIALIZATION OF THE PARAMS
        getExtras = getIntent().getExtras();

        // The mean is looked up by position in the adapter's current list when the tap happens.
        // The adapter only exists after fInitialize, so taps can only be handled once a note has
        // loaded.
        ItemClickSupport.addTo(listViewForPaymentMeanList).setOnItemClickListener((recyclerView, position, v) -> onItemClickPaymentMean(adapterForPaymentMeanList.getList().get(position), true));

        // Empty view to add list when no data
        emptyView = findViewById(R.id.empty_cash_list);

        INITIAL_ADD = true;

        BottomNavigationView navigation = findViewById(R.id.bottom_navigation);
        // The bottom navigation is optional in the layout. When present, its items reuse
        // onOptionsItemSelected and are filtered once by prepareOptionsMenu, before any note is
        // loaded.
        if(navigation != null) {
            // Désactiver l'indicateur d'activité
            navigation.setItemActiveIndicatorEnabled(false);
            navigation.setLabelVisibilityMode(NavigationBarView.LABEL_VISIBILITY_LABELED);
            navigation.setOnItemSelectedListener(this::onOptionsItemSelected);
            prepareOptionsMenu(navigation.getMenu());
        }

        FloatingActionButton fab = findViewById(R.id.bottom_fab);
        if (fab != null) {
            // The floating button takes the same path as the cash button: _executeCash with a null
            // view.
            fab.setOnClickListener(v -> _executeCash(null));
        }
        initialize();
    }

    /**
     * Decides what a tap on a payment mean does. Special means (card refund on a reversal, gift
     * cheque, asset, hotel) each run their own flow and return early. Client account and credit
     * are checked for a licence and a client, and every other mean falls through to build a
     * Movement for the remaining amount and open the coin acceptor or PaymentMeanDialog.
     * checkReverse is false only when askForCBReceiptRefund picked a manual refund, so the receipt
     * prompt is not shown twice.
     */
    private void onItemClickPaymentMean(PaymentMean paymentMean, boolean checkReverse){

        // On a reversal note (reversalInvoiceId above zero), a card mean first offers to refund
        // against one of the original card receipts instead of opening the amount dialog.
        if(checkReverse && getTicketToEdit().reversalInvoiceId > 0L && CreditCardPaymentManager.isCreditCardPayment(paymentMean.getId())){
            askForCBReceiptRefund(paymentMean);
            return;
        }
        else if(getTicketToEdit() != null && getTicketToEdit().level > NoteTicket.PAYABLE && paymentMean.getId() == MovementConstant.CONSTANT_CREDIT_CLIENT){
            //disable accountant to interact in order to pay bills
            return;
        }
        else if(paymentMean.getId() == MovementConstant.CONSTANT_CHEQUE_CADEAU){
            Debug.d(TAG, "CONSTANT_CHEQUE_CADEAU");
            // Gift cheques are only accepted on a positive total. Otherwise the tap does nothing
            // and returns.
            if(getTicketToEdit().getTotalTTC() > 0)
                new CheckCardManager(this) {
                    @Override
                    public void onValid(Asset asset) {
                        // A card whose reference is already among this note's payments is refused,
                        // so one card cannot pay the same note twice.
                        if (getTicketToEdit().getPayments().hasGiftCardPayment(asset.getReference())) {
                            new MyAlertDialog(getString(R.string.error), getString(R.string.impossible_operation), context, null).show();
                        }
                        else {
                            // Caps the movement at what is still due. With 12.00 due and a 20.00
                            // balance the movement is 12.00; with 30.00 due it is 20.00.
                            float amount = Math.min(getTicketToEdit().getChange(), asset.getAmount());
                            Movement byPaymentMode = new Movement(1, 1, MovementConstant.getChequeCadeau(context), amount, Tools.now(), getTicketToEdit().serviceDate, asset.getReference(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                            _addMovementToList(byPaymentMode, "");
                        }
                    }

                    @Override
                    public void onSaved(JSONObject asset) {

                    }
                }.execute(getTicketToEdit().serviceDate);
            return;
        }
        else if(paymentMean.getId() == MovementConstant.CONSTANT_ASSET) {
            // Assets need the asset licence option; without it a restriction dialog is shown and
            // nothing else happens.
            if(!LicenceManager.hasAssetManagement(context)) {
                new LicenceRestrictedDialog(this, R.string.restricted_assets).show();
                return;
            }
            // For a positive total the operator types an asset code, which is handled exactly like
            // a scanned barcode. For a zero or negative total the else branch issues a new asset
            // for the refund instead.
            if(getTicketToEdit().getTotalTTC() > 0){
                PromptDialog promptDialog = new PromptDialog(this, R.string.asset, "", 2, 0) { // le code saisi est traité par _handleBarCode()
                    @Override
                    public boolean onOkClicked(String input, boolean isCancel) {
                        _handleBarCode(input);
                        return true;
                    }
                };
                promptDialog.setSubTitle(R.string.enter_asset_code);
                promptDialog.show();
            }
            else {
                String title = getString(R.string.generate_asset);
                // The confirmation shows the absolute total, so a -15.00 refund appears as 15.00
                // followed by the currency symbol.
                String message = String.format(getString(R.string.confirm_generate_asset), Tools.roundDecimals(this, Math.abs(getTicketToEdit().getTotalTTC())) + MerchantAccount.Companion.getInstance().currency.getSymbol());


                new ConfirmDialog(R.string.valid, R.string.action_cancel, title, message, this) {
                    @Override
                    public void onValid() {
                        // The new asset and its movement both use the signed total of the note. If
                        // Asset.generate returns null, no movement is added.
                        Asset asset = Asset.generate(getApplicationContext(), getTicketToEdit().serviceDate, getTicketToEdit().getTotalTTC());
                        if(asset != null) {
                            Movement payment = new Movement(1, 1, MovementConstant.getAsset(context), getTicketToEdit().getTotalTTC(), Tools.now(), getTicketToEdit().serviceDate, asset.getReference(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                            _addMovementToList(payment, "");
                        }
                    }

                    @Override
                    public void onCancel() {}
                }.show();
            }
            return;
        }
        else if(paymentMean.getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) {
            // Client account and credit each need their own licence option. When licensed they
            // continue to the common path below, which also requires a client on the note.
            if(!LicenceManager.hasAdvancePaymentManagement(context)) {
                new LicenceRestrictedDialog(this, R.string.restricted_advancepayment).show();
                return;
            }
        }
        else if(paymentMean.getId() == MovementConstant.CONSTANT_CREDIT_CLIENT) {
            if(!LicenceManager.hasCreditManagement(context)) {
                new LicenceRestrictedDialog(this, R.string.restricted_credit).show();
                return;
            }
        }
        else if(paymentMean.getId() == MovementConstant.CONSTANT_HOTEL) {

            // Hotel charging is refused on a note already past PAYABLE, and on a note that already
            // has any payment, so it is never combined with other means. Otherwise the PMS
            // configuration manager associates a customer; once that is done the screen is rebuilt
            // and askForTransferNote is called.
            if(getTicketToEdit().level > NoteTicket.PAYABLE) {
                AlertView.showAlert(getString(R.string.impossible_operation),getString(R.string.pms_impossible_closed_ticket),this, null);
                return;
            }
            if (!getTicketToEdit().getPayments().isEmpty()) {
                AlertView.showError(R.string.error_thais_combined, this);
                return;
            }
            NoteTicket noteTicket = getTicketToEdit();
            new PmsConfigurationManager(this, noteTicket) {
                @Override
                public void onPmsCustomerAssociated() {
                    _initScreenTicket();
                    askForTransferNote();
                }
            }.getPointOfSaleConfiguration();

            return;
        }

        // SU - line calculation
        float amountOfLine = Tools.round(this.amountToCash - adapterForMovementList.getSum(), 2);
        String idsActiveOrder = getTicketToEdit().serviceDate;

        // Si le mode de paiement necessite un client et que ce ticket n'a pas de client
        if(getTicketToEdit().getClient() == null && (paymentMean.getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT || paymentMean.getId() == MovementConstant.CONSTANT_CREDIT_CLIENT)) {
            this._launchChooseClient();
            return;
        } else { // Sinon on traite normalement
            // SU - remove pointer link to data
            paymentMean = paymentMean.clone();

            Movement payment = new Movement(1, 1, paymentMean, amountOfLine, Tools.now(), idsActiveOrder, "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
            payment.setnCurrency(MerchantAccount.Companion.getInstance().currency.getSymbol());
            // Si le CoinAcceptor est actif
            if (MyApplication.getInstance().getCoinAcceptor(this) != null && paymentMean.getId() == MovementConstant.CONSTANT_CASH) {
                CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(this);
                if (coinAcceptor == null) {
                    new MyAlertDialog(R.string.error, R.string.retry, context, null).show();
                    return;
                }
                CoinAcceptorInterface coinAcceptorInterface = new CoinAcceptorInterface() {
                    @Override
                    public void onSuccess(Movement payment, boolean showPayment, String commentIfByCoinAcceptor) {
                        if(payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                            memorize(false); // payment finish
                        }
                        else {
                            onValidation(payment, showPayment, commentIfByCoinAcceptor);
                        }
                    }

                    @Override
                    public void onError() {
                        showPaymentMeanDialog(payment, amountOfLine, false);
                    }

                    @Override
                    public void getCoinsInserted(float amountOfCoin, String commentIfByCoinAcceptor) {
                        getPaymentInstancePresentationManager().refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), amountOfCoin, commentIfByCoinAcceptor, getTicketToEdit().getChange());
                    }
                };
                PaymentCoinAcceptorManager paymentCoinAcceptorManager = new PaymentCoinAcceptorManager(coinAcceptorInterface);
                paymentCoinAcceptorManager.showCoinAcceptor(this, amountOfLine, coinAcceptor, payment);

                // Resets the customer display to zero inserted before the first coin arrives.
                getPaymentInstancePresentationManager().refreshCashRecycler(getResources().getString(R.string.client_coin_inserted), 0, "", getTicketToEdit().getChange());
            } else { // Sinon, le CoinAcceptor n'est pas actif
                // A client-account payment is refused on a closed note. Otherwise the dialog
                // proposes at most the client's credit: 12.50 due with 8.00 of credit suggests
                // 8.00, and with no positive credit the full 12.50 is proposed.
                if (paymentMean.getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) { // Si le mode de paiement est le CREDIT COMPTE CLIENT
                    if (getTicketToEdit().level > NoteTicket.PAYABLE) {
                        AlertView.showAlert(getString(R.string.impossible_operation), getString(R.string.client_account_impossible_closed_ticket), this, null);
                        return;
                    }
                    if (getTicketToEdit().getClient() != null) {
                        if (getTicketToEdit().getClient().getTotalCreditAmount() > 0) {
                            showPaymentMeanDialog(payment, Math.min(amountOfLine, getTicketToEdit().getClient().getTotalCreditAmount()), false); // SU - update - "min()" :  when client credit is less than / needed to cash
                        } else {
                            showPaymentMeanDialog(payment, amountOfLine, false);
                        }
                    }
                } else {
                    // Other means open the amount dialog only when none is showing, so a double
                    // tap does not stack two dialogs.
                    if (paymentMeanDialog == null || !paymentMeanDialog.isShowing()) {
                        showPaymentMeanDialog(payment, amountOfLine, true);
                    }
                }
            }
        }

    }

    /**
     * Loads the original note of the reversal, then builds a choice list. It holds a manual refund
     * with id -1 and one entry per card receipt that has a positive amount and a non-empty
     * reference. Each entry id is the receipt's index, so the chosen id maps straight back to
     * getCbReceipts(). When only the manual entry exists, the dialog is skipped and -1 is handled
     * directly. Load errors are ignored and nothing is shown.
     */
    private void askForCBReceiptRefund(PaymentMean paymentMean){
        new GetTicketTask() {
            @Override
            public void onSuccess(NoteTicket noteTicket) {

                ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
                options.add(new MyListDialog.MyListOption(-1, getString(R.string.manual_refund), null, MyIcons.Companion.getMoneyBill()));

                for(int i = 0; i < noteTicket.getCbReceipts().size(); i++){
                    CBReceipt invoice = noteTicket.getCbReceipts().get(i);
                    if(invoice.getAmount() > 0 && !invoice.getReference().isEmpty()){
                        options.add(new MyListDialog.MyListOption(i, getString(R.string.lettering_refund) + " / " + Tools.roundDecimals(context, invoice.getAmount()) + MerchantAccount.Companion.getInstance().currency.getSymbol(), null, MyIcons.Companion.getMoneyBill()));
                    }
                }

                MyListDialog dialog = new MyListDialog(context, options) {
                    @Override
                    public void onListItemClick(int which) {
                        if(which >= 0){
                            // The receipt refund goes to the card payment manager with the receipt
                            // amount negated, so a 25.00 receipt yields a -25.00 request. The
                            // original reference travels as the comment and the receipt id as the
                            // refund origin.
                            PaymentParams params = new PaymentParams(paymentMean,
                                    -noteTicket.getCbReceipts().get(which).getAmount(),
                                    noteTicket.idNote,
                                    noteTicket.serviceDate,
                                    noteTicket.getDate(),
                                    noteTicket.getrNote(),
                                    MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                                    0.0f);
                            params.setComment(noteTicket.getCbReceipts().get(which).getReference());// reference of the original transaction
                            params.setIsOriginRefund(noteTicket.getCbReceipts().get(which).getId());
                            CreditCardPaymentManager.getInstance().execute(MovementActivity.this,
                                    params,
                                    new RunnableArg(){
                                        @Override
                                        public void success(PaymentResult paymentResult) {
                                            // Only a non-null result with code 0 is accepted, and
                                            // only the first movement it returns goes to
                                            // onValidation. Cancellations and failures leave the
                                            // note unchanged.
                                            if(paymentResult != null && paymentResult.getCode() == 0){
                                                for(Movement payment : paymentResult.getMovements()){
                                                    onValidation(payment, false, "");
                                                    break;
                                                }

                                            }
                                        }

                                        @Override
                                        public void cancelled(PaymentResult paymentResult) {}

                                        @Override
                                        public void failed(PaymentResult paymentResult) {}
                                    });
                        }
                        else {
                            // The manual refund re-enters the tap handler with checkReverse false,
                            // so the usual amount dialog opens without this prompt.
                            onItemClickPaymentMean(paymentMean, false);
                        }
                    }

                    @Override
                    public void onListItemClick(ListDialogItem item) {

                    }
                };

                if(options.size() > 1){
                    dialog.show();// show dialog only with user choice
                }
                else{//or--user single choice = manual reversal
                    dialog.onListItemClick(-1);
                }

            }

            @Override
            public void onError() {

            }
        }.launch(this, getTicketToEdit().reversalInvoiceId);
    }

    /**
     * Opens the client picker with the current client preselected, or Client.UNDEFINED_ID when
     * there is none. The result returns to onActivityResult under PICK_CLIENT_REQUEST.
     */
    private void _launchChooseClient() {
        Intent i = new Intent(this, ClientActivity.class);
        i.putExtra("CLIENT", getTicketToEdit().getClient() == null
                ? Client.UNDEFINED_ID
                : getTicketToEdit().getClient().getId());
        startActivityForResult(i, RequestCodeManager.PICK_CLIENT_REQUEST);
    }

    public Context getContext(){
        return this.context;
    }

    /*
        SPLIT NOTE
     */
    public void setListPayer() {
        // Switches the screen to per-payer mode: it shows the payer layout, the mode label and its
        // cancel button, and hides the split action. effectSplitNote tells whether the layout
        // carries these views; when it is absent, only the options menu is rebuilt.
        if (effectSplitNote != null) {
            if (layoutSplitNotePerPayerOn != null)
                layoutSplitNotePerPayerOn.setVisibility(LinearLayout.VISIBLE);
            if (splitNoteAction != null)
                splitNoteAction.setVisibility(View.GONE);

            effectSplitNote.setVisibility(View.VISIBLE);
            effectSplitNote.setText(getResources().getString(R.string.split_note_per_payer));

            findViewById(R.id.buttonCancelSplitNote).setVisibility(View.VISIBLE);
        }
        else{
            invalidateOptionsMenu();
        }
    }
    // SU - MultiPos attributes
    @Override
    public void onMultiposClientLockNote(long noteID, boolean lock) {
        // Lock notifications are only logged; the screen does not react to them.
        Debug.d(TAG, "onMultiposClientLockNote() is called");
        Debug.d(TAG, "idNote = " + noteID);
        Debug.d(TAG, "locked = " + lock);
    }


    @Override
    public void onMultiposClientMessage(String message) {
        Debug.d(TAG, "onMultiposClientMessage() is called");
        Debug.d(TAG, "message = " + message);
        // The alert is built inside runOnUiThread before any view is touched, and the device rings
        // to draw attention to the message.
        runOnUiThread(() -> {
            MyAlertDialog myAlertDialog = new MyAlertDialog(getString(R.string.multipos), message, MovementActivity.this, null);
            myAlertDialog.setImageView(R.drawable.ic_message);
            myAlertDialog.show();
            Tools.ring(MovementActivity.this);
        });
    }

    @Override
    public void onMultiposHandling(boolean handling) {
        // Shows or hides the shared progress dialog while the multipos service is handling a
        // request. When the activity has no progress dialog, nothing happens.
        if(getProgressDialog() != null) {
            if(handling)
                getProgressDialog().show();
            else
                getProgressDialog().dismiss();
        }
    }
    /*
        DIALOGS
     */
    private void showPaymentMeanDialog(Movement payment, float recommendedAmount, boolean show) {
        // Stamps the note identification on the movement before the dialog opens with the
        // recommended amount and the note's client. The dialog is kept in paymentMeanDialog for
        // the payer logic.
        payment.setDocument(getTicketToEdit().getIdentification());
        paymentMeanDialog = new PaymentMeanDialog(this, getTicketToEdit().idNote, getTicketToEdit().getClient(), payment, recommendedAmount, -1, show) {
            @Override
            public void onRemove(int position) {
                Debug.d("PaymentMeanDialog", "onRemove() is called / index = " + position);
                // The removal callback never removes index 0.
                if (position > 0) {
                    MovementActivity.this.adapterForMovementList.remove(position);
                }
            }

            @Override
            public void onValid(Movement payment, boolean showPayment) {
                Debug.d("PaymentMeanDialog", "onValid() is called / getName = " + payment.getPaymentMean().getName());
                Debug.d("PaymentMeanDialog", "onValid() is called / getSum = " + payment.getSum());
                // Validated movements go through onValidation, which runs the client-account check
                // before anything is added.
                MovementActivity.this.onValidation(payment, showPayment, "");
            }
        };

        // When the note has a payer list and the dialog has a spinner, the payer row is shown and
        // filled by updatePayerList. The movement is then preset to the selected payer's number
        // and rounded share, so a payer owing 15.004 gets 15.00. The dialog amount becomes that
        // share times the movement quantity.
        if (getTicketToEdit().getListPayer() != null) { // si le paiement peut est divisé en sous notes ...
            if (paymentMeanDialog.getSpinnerPayer() != null) { // .. et la division par payeur est activée
                paymentMeanDialog.getLinearLayoutPayer().setVisibility(LinearLayout.VISIBLE);
                this.updatePayerList();
                Payer payer = (Payer) paymentMeanDialog.getSpinnerPayer().getSelectedItem();
                if(payer != null) {
                    payment.setnPayer(payer.getNumberPayer());
                    payment.setAmount(Tools.round(((Payer) paymentMeanDialog.getSpinnerPayer().getSelectedItem()).getTotalToPay(), 2));
                    paymentMeanDialog.setAmount(payment.getAmount() * payment.getQuantity());
                }
            }
        }

        paymentMeanDialog.show();
    }

    /**
     * Deletes a payer and all of its movements after confirmation. Nothing happens for an unknown
     * payer number. The removal is also refused without a message when a payer's movement is
     * client credit on a note with linked orders, or a card movement whose comment marks a
     * terminal transaction. Afterwards every payer numbered above the removed one moves down by
     * one, so removing payer 2 from 1, 2, 3 renumbers 3 to 2 and the numbers stay contiguous.
     */
    @Override
    public void removePayer(int nPayer) {
        Payer payer = getTicketToEdit().getPayer(nPayer);

        if (payer == null)
            return;

        PaymentArrayList paymentsForPayer = this.getTicketToEdit().getPayments().getPaymentsForPayer(payer.getNumberPayer());
        for(Movement p : paymentsForPayer){
            //disable accountant to interact in order to pay bills
            if(this.getTicketToEdit() != null && this.getTicketToEdit().getIdsOrder().size() > 0 && p.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CLIENT)
                return;
            if(p.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CARD && p.getComment().equals("INGENICO_TRANSACTION"))
                return;
        }

        new ConfirmDialog(R.string.ok, R.string.action_cancel, payer.getName(), getResources().getString(R.string.delete_all_movements_from_payer), this) {
            @Override
            public void onValid() {

                // remove
                if (paymentsForPayer.size() > 0) {
                    for (Movement payment : paymentsForPayer)
                        MovementActivity.this.getTicketToEdit().getPayments().remove(payment);
                }

                // re-organise payer list (n-1 for each payer)
                for (Payer p : getTicketToEdit().getListPayer()) {
                    if (p.getNumberPayer() > payer.getNumberPayer()) {
                        p.setnPayer(p.getNumberPayer() - 1);
                    }
                } // refresh the payer list
                getTicketToEdit().getListPayer().remove(payer);
                // The spinner is rebuilt from the shortened payer list before the screen and
                // movement list are refreshed.
                updatePayerList();
                // refresh the ui
                update();
                adapterForMovementList.notifyDataChanged();
            }
            @Override
            public void onCancel() {
            }
        }.show();
    }

    /**
     * Leaves per-payer mode only while no payment is recorded. The payer list is set to null,
     * which turns the mode off everywhere getListPayer() is tested for null, and the split action
     * is shown again. If any payment exists, an error is shown instead.
     */
    public void cancelButtonSplitNotePayer(View v) {
        // split per payer
        if (getTicketToEdit().getPayments().size() <= 0) {

            if (layoutSplitNotePerPayerOn != null)
                layoutSplitNotePerPayerOn.setVisibility(LinearLayout.GONE);
            if (splitNoteAction != null)
                splitNoteAction.setVisibility(View.VISIBLE);
            getTicketToEdit().setListPayer(null);
            this.update();
        } else {
            AlertView.showError(R.string.split_note_per_payer_not_cancel, this);
        }
    }

    /**
     * Rebuilds the payer spinner from the note's payer list. The loop lists only payers who have
     * not fully paid, while summing every payer's share, the people each covers and the highest
     * payer number. When fewer people are covered than the note has parts, a placeholder payer
     * numbered -99 is appended as the command to create another payer. With 4 parts and payers
     * covering 3 people it is added; with all 4 covered it is not.
     */
    public void updatePayerList() {
        // ne traiter que si la note possede des payeurs
        if (getTicketToEdit().getListPayer() == null) {
            return;
        }

        Debug.d(TAG, "updatePayerList() is called");

        int nbTotalePersonne = 0;// le nombre de personnes selectionnée sur toutes les parties du ticket
        float amountTotaleByAllPayer = 0;// le montant total pas tous les payeurs
        int lastIdPayer = 0;
        final ArrayList<Payer> spinnerArray = new ArrayList<Payer>();
        // recuperation des differents payeurs
        for (Payer payer : getTicketToEdit().getListPayer()) {

            // getRestTotalToPay is called for each payer before hasPayed() is read; its return
            // value is not used here.
            getTicketToEdit().getPayments().getRestTotalToPay(payer);
            if (!payer.hasPayed()) // le payeur n'a pas encore payé
            {
                spinnerArray.add(payer);// placer le payeur dans le spinner
            }
            amountTotaleByAllPayer += payer.getTotalToPay();
            nbTotalePersonne += payer.getNumberPayerInCharge();
            if (lastIdPayer < payer.getNumberPayer())
                lastIdPayer = payer.getNumberPayer();
        }
        int intValue = getTicketToEdit().getnParts();// le nombre de partie que ce ticket peut être divisé.
        Debug.d(TAG, "getnParts = " + intValue);

        // SU
        try {
            if (nbTotalePersonne < intValue) {// ajouter la commande pour divisé en plusieur partie de cette note si le nombre de personne totale selectionné et inferieur nombre de partie de cette note
                Debug.d(TAG, "spinnerArray add Payer");
                spinnerArray.add(new Payer(-99, 0));
            }

            final PayerSpinnerAdapter adapter = new PayerSpinnerAdapter(spinnerArray);
            // Any exception thrown while binding the spinner is logged and not rethrown, so the
            // screen stays open with whatever the spinner held before.
            paymentMeanDialog.getSpinnerPayer().setAdapter(adapter);

            // The totals are copied into finals so the selection listener uses the values computed
            // during this rebuild.
            final int finalNbTotalePersonne = nbTotalePersonne;
            final int finalLastIdPayer = lastIdPayer;
            final float finalAmountTotaleByAllPayer = amountTotaleByAllPayer;
            paymentMeanDialog.getSpinnerPayer().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {// selection du payeur
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    Debug.d(TAG, "onItemSelected");

                    Payer item = (Payer) parent.getSelectedItem();// on recupere l'objet payer
                    spinnerPayerSelected(item, finalNbTotalePersonne, finalLastIdPayer, finalAmountTotaleByAllPayer, spinnerArray);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        } catch (NumberFormatException nfe) {
            Debug.d(TAG, "NumberFormatException = " + nfe.getMessage());
        } catch (Exception e) {
            Debug.d(TAG, "Exception = " + e.getMessage());
        }
    }

    /**
     * Handles a spinner choice. The -99 placeholder opens SplitNotePerPayerDialog to create payer
     * lastId+1, covering at most the people still unassigned. A real payer sets the dialog amount
     * to that payer's remaining due, rounded to two decimals. In both cases the remove-payer
     * button is rebound to remove whichever payer is selected when it is pressed.
     */
    private void spinnerPayerSelected(Payer selectedPayer, int finalNbTotalePersonne, int finalLastIdPayer, float finalAmountTotaleByAllPayer, ArrayList<Payer> spinnerArray) {
        Debug.d(TAG, "spinnerPayerSelected() is called / item.getNumberPayer() = " + selectedPayer.getNumberPayer());
        if (selectedPayer.getNumberPayer() == -99) { // COMMANDE DE DECOUPAGE DE NOTE

            int intValue = getTicketToEdit().getnParts();

            if (finalNbTotalePersonne < intValue) {// verification
                // With 4 parts, 3 people covered and last payer number 2, the dialog creates payer
                // 3 for at most 1 person.
                new SplitNotePerPayerDialog(MovementActivity.this, getTicketToEdit(), finalLastIdPayer + 1, intValue - finalNbTotalePersonne) {
                    @Override
                    public void onValid(Payer payer) {
                        Debug.d("MyDialog", "SplitNotePerPayerDialog onValid() is called");
                        getTicketToEdit().getListPayer().add(payer);
                        setListPayer();
                        updatePayerList();
                        paymentMeanDialog.getSpinnerPayer().setSelection(spinnerArray.size() - 1);
                        float amountTotal = getTicketToEdit().getDynamicTotalTTC();
                        // A payer who completes the head count gets the absolute total minus the
                        // shares already assigned. A 60.00 total with 45.00 assigned gives 15.00,
                        // and a -60.00 refund is counted as 60.00.
                        if ((payer.getNumberPayerInCharge() + finalNbTotalePersonne) == intValue) {// si la somme des payers sera le nombre total de la note, on ajute le montant total stipulé.
                            payer.setTotalToPay(Tools.round((amountTotal < 0 ? amountTotal * -1 : amountTotal) - finalAmountTotaleByAllPayer, 2)); // attribuer le montant correspondant à se payer
                        }
                        paymentMeanDialog.setAmount(Tools.round(getTicketToEdit().getPayments().getRestTotalToPay(((Payer) paymentMeanDialog.getSpinnerPayer().getSelectedItem())), 2));


                        Debug.d("MyDialog", "SplitNotePerPayerDialog onValid() is finished");
                    }

                    @Override
                    public void onDismiss() {
                        Debug.d("MyDialog", "SplitNotePerPayerDialog onDismiss() is called");
                        // Dismissing the split dialog also closes the amount dialog behind it.
                        paymentMeanDialog.dismiss();
                        dismiss();
                    }
                }.show();
            }
        } else {// ce n'est pas une commande de decoupage de note donc la modification du montant sera pour le payeur de cette liste du spinner
            paymentMeanDialog.setAmount(Tools.round(getTicketToEdit().getPayments().getRestTotalToPay(((Payer) paymentMeanDialog.getSpinnerPayer().getSelectedItem())), 2));
        }
        if (MovementActivity.this.paymentMeanDialog != null) {
            MovementActivity.this.paymentMeanDialog.getRemovePayerView().setOnClickListener((view) -> {
                removePayer(((Payer) this.paymentMeanDialog.getSpinnerPayer().getSelectedItem()).getNumberPayer());
            });
        }
    }

    /*
     * ACTIVITY
     */


    @Override
    public void onResume() {
        super.onResume();
        Debug.d(TAG, "onResume() is called");

        // The customer display is turned on unless local preferences disable it. Once a note is
        // loaded, the display is refreshed with it.
        if (!LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled())
            this.getPaymentInstancePresentationManager().updatePresentation(this, true);

        if(this.getTicketToEdit() != null)
            getPaymentInstancePresentationManager().refresh(this.getTicketToEdit());

        // Registered as not exported for the multipos service action. onPause unregisters it, so
        // registration and removal must stay paired across the lifecycle.
        ContextCompat.registerReceiver(this,
                clientReceiver,
                new IntentFilter("com.service.MultiPosClientService"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onStop() {
        super.onStop();
        Debug.d(TAG, "onStop() is called");

        // Leaving the screen turns the customer presentation off, whether or not it had been
        // enabled.
        this.getPaymentInstancePresentationManager().updatePresentation(this, false);
    }

    @Override
    public void onPause() {
        Debug.d(TAG, "onPause() is called");
        // Unregisters before super.onPause, matching the registration done in onResume.
        if(this.clientReceiver != null)
            this.unregisterReceiver(this.clientReceiver);
        super.onPause();
    }

    /**
     * Charge la note à encaisser selon les paramètres reçus par l'activité.
     */
    public void initialize() {
        // Chooses a loading path from the extras. A non-zero ORDER loads the note given by NOTE
        // and applies client group discounts. NOTE and TICKET both zero closes the screen.
        // Otherwise a NOTE above zero is loaded asynchronously, and a TICKET above zero is read
        // from the local database. In the two GetNoteTask paths, a note whose idTicket is above
        // zero closes the screen instead. Every successful path ends in fInitialize, directly or
        // after the fidelity popup. A SPLIT_NOTE_REQUEST result runs this method again.
        Debug.d(TAG, "initialize() is called");
        // ?* NOTE : note can be send from several locations,
        //           its its handled from this pre-processing
        if (this.getExtras.getLong("ORDER") != 0) {

            Debug.d(TAG, "BundleExtraManager.ORDER = " + getExtras.getLong("ORDER"));

            new GetNoteTask(getProgressDialog(), true) {
                @Override
                public void onSuccess(NoteTicket noteTicket) {

                    Debug.d(TAG, "GetNoteTask() onSuccess");
                    Debug.d(TAG, "noteTicket getIdNote " + noteTicket.idNote);
                    Debug.d(TAG, "noteTicket getrServiceNote " + noteTicket.getrServiceNote());

                    if (noteTicket.idTicket > 0) {
                        Toast.makeText(context, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        setTicketToEdit(noteTicket);

                        // Si le client a un groupe qui lui accorde une remise automatiquement.
                        boolean update = false;
                        // A group discount applies only when the note's client, looked up by cloud
                        // id, belongs to a group. A positive global discount is set on the note
                        // and every line's unit and total are recalculated. Otherwise each
                        // per-rubric discount is applied to the lines whose orderable has that
                        // rubric. If any line changed, the note total is recomputed and an alert
                        // names the group.
                        if (getTicketToEdit().getClient() != null) {
                            final Client sClient = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(getTicketToEdit().getClient().getId());
                            if (sClient.getGroup() != null) {
                                Debug.d(TAG, "sClient.getGroup() = " + sClient.getGroup().getName());
                                if (sClient.getGroup().getDiscount() > 0) {
                                    Debug.d(TAG, "sClient.getGroup().getDiscount() > 0");
                                    getTicketToEdit().setDiscount(sClient.getGroup().getDiscount(), true);
                                    for (OrderDetail detail : getTicketToEdit().getDetails()) {
                                        detail.setTotalTTC(detail.getDynamicTotalTTC(false));
                                        detail.setUnitTTC(detail.getDynamicUnitTTC());
                                        update = true;
                                    }
                                } else if (sClient.getGroup().getDiscounts().size() > 0) {
                                    Debug.d(TAG, "sClient.getGroup().getDiscounts().size() > 0");
                                    for (GroupDiscount currentDiscount : sClient.getGroup().getDiscounts()) {
                                        for (OrderDetail detail : getTicketToEdit().getDetails()) {
                                            if (detail.getOrderable().getRubric() == currentDiscount.getRubric()) {
                                                detail.setManualDiscount(currentDiscount.getDiscount());
                                                update = true;
                                            }
                                        }
                                    }
                                }
                                if (update) {
                                    getTicketToEdit().setTotalTTC(getTicketToEdit().getDynamicTotalTTC());
                                    AlertView.showAlert(sClient.getGroup().getName(), getString(R.string.discount_applicated_group), context, null);
                                }
                            }
                        }

                        // When the note asks for the fidelity popup, fInitialize waits until the
                        // popup reports onFinished.
                        if(getTicketToEdit().displayFidelityPopUp()){
                            NoteTicket tmpNote = getTicketToEdit();
                            new FidelityPopupClickListener(MovementActivity.this, tmpNote) {
                                @Override
                                public void onFinished() {
                                    fInitialize();
                                }
                            }.execute();
                        }
                        else {
                            fInitialize();
                        }
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    finish();
                }
            }.launch(this, getExtras.getLong("NOTE"));
        } else if (this.getExtras.getLong("NOTE") == 0 && this.getExtras.getLong("TICKET") == 0) {
            finish();
        } else {
            TakeNoteActivity.setNoteOpened(this.getExtras.getLong("NOTE"));
            if (this.getExtras.getLong("NOTE") > 0) {
                new GetNoteTask(this.getProgressDialog(), true) {
                    @Override
                    public void onSuccess(NoteTicket noteTicket) {
                        if (noteTicket.idTicket > 0) {
                            finish();
                        } else {
                            setTicketToEdit(noteTicket);
                            fInitialize();
                        }
                    }

                    @Override
                    public void onError(String errorMsg) {
                        finish();
                    }
                }.launch(this, this.getExtras.getLong("NOTE"));
            } else if (this.getExtras.getLong("TICKET") > 0) {
                // A ticket is read synchronously and used as it is, without the idTicket check
                // done in the note paths.
                setTicketToEdit(MyApplication.getInstance().getDatabase().noteHelper.get(getIntent().getExtras().getLong("TICKET")));
                fInitialize();
            }
        }
    }

    public void fInitialize() {
        // Builds the screen for the loaded note. The title is Payment for a positive total and
        // Refund otherwise, and the subtitle is the identification, or the split-note label when
        // SPLIT_MODE is 1. Both adapters are created before _initScreenTicket and update() because
        // those read them. The split action shows only on a PAYABLE note outside split mode, and a
        // note with parts starts in per-payer mode.
        Debug.d(TAG, "getTicketToEdit() getLevel" +getTicketToEdit().level);

        if (getSupportActionBar() != null) {
            if (getTicketToEdit().getTotalTTC() > 0)
                getSupportActionBar().setTitle(getString(R.string.payment));
            else
                getSupportActionBar().setTitle(getString(R.string.refund));
            getSupportActionBar().setSubtitle(getTicketToEdit().getIdentification());
        }

        if (!LocalPreferenceManager.getInstance(this).isCustomerDisplayDisabled()) {
            this.getPaymentInstancePresentationManager().updatePresentation(this, true);
            getPaymentInstancePresentationManager().refresh(getTicketToEdit());
        }
        if (this.getExtras.getInt("SPLIT_MODE") == 1) {
            getSupportActionBar().setSubtitle(getString(R.string.split_note));
        }
        // set adapter payments mean
        this.adapterForPaymentMeanList = new PaymentMeanAdapter(this, getTicketToEdit().getClient(), new ArrayList<>(), getTicketToEdit().getTotalTTC(), PaymentMeanAdapter.PaymentAdapterContext.MODE_ORDER);

        // set adapter movements/payments
        this.adapterForMovementList = new PaymentAdapter(this, this, getTicketToEdit().getPayments());
        this.adapterForMovementList.setTicketFromActivity(getTicketToEdit());

        this._initScreenTicket();

        // map the adapter
        this.listViewForMovementList.setLayoutManager(new LinearLayoutManager(this));
        this.listViewForMovementList.setAdapter(this.adapterForMovementList);

        this.update();

        // Si le split note est activé alors on le rend visible
        if (layoutSplitNote != null) {
            if (getTicketToEdit().level == NoteTicket.PAYABLE) {
                if (this.getExtras.getInt("SPLIT_MODE") == 0) { // normal ticket
                    layoutSplitNote.setVisibility(LinearLayout.VISIBLE);
                }
            }
        }
        if (getTicketToEdit().getnParts() > 0) {
            this.setListPayer();
            this.updatePayerList();
        }
    }

    /**
     * Affiche la snackbar d'impression du ticket
     */
    @Override
    public void onStart() {
        super.onStart();
        SnackBarWrapper.showPrintTicket(findViewById(R.id.coordinator), this,
                SnackBarWrapper.SNACKBAR_LONG_DURATION);
    }

    /*
    MOVEMENTS
     */

    public void _initScreenTicket() {
        // initialiser la liste des moyens de paiement
        this.paymentProcedure._initializeMovementList(this.adapterForPaymentMeanList.getList());

        // map the adapter
        this.listViewForPaymentMeanList.setAdapter(this.adapterForPaymentMeanList);

        // assign the total
        this.amountToCash = Tools.round(getTicketToEdit().getDynamicTotalTTC(), 2);// the amount to cash

        // update adapter with the ticket client
        this.adapterForPaymentMeanList.setClient(getTicketToEdit().getClient());
        // Rerun whenever the client or note changes: on a client pick, from the client menu, after
        // the hotel link, and during client-account validation. The mean list, amountToCash and
        // the client-dependent means are recomputed each time before the adapter is notified.
        this.adapterForPaymentMeanList.notifyDataSetChanged();

        overViewDialog = new ScInvoiceDialog(this, getTicketToEdit());
        // A new preview is built on every call. Its view is detached from its current parent and
        // replaces whatever the overview container held before.
        if (linearLayoutForOverView != null) {
            ((LinearLayout) overViewDialog.getView().getParent()).removeView(overViewDialog.getView());
            linearLayoutForOverView.removeAllViews();
            linearLayoutForOverView.addView(overViewDialog.getView());
        }

        this.update();
    }

    @Override
    public NoteTicket getTicket() {
        return getTicketToEdit();
    }

    /**
     * Common step after a dialog, coin acceptor or card result. A zero amount is ignored. When
     * showPayment is true, only the screen is refreshed and nothing is added. A client-account
     * movement is first checked by CheckClientAccountTask against the note's payments, client,
     * movement sum and lines. It is then added with quantity 1 at the deductible amount that the
     * task returns, and errors or a sold-out result drop it. Any other movement is added directly.
     */
    private void onValidation(Movement payment, boolean showPayment, String commentIfByCoinAcceptor){
        if (payment.getAmount() == 0) {
            return; // ne rien faire
        }

        if (showPayment) {
            update();
        } else {
            if (payment.getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) { // client account payment

                // A client-account movement is dropped when the note has no client.
                if(getTicketToEdit().getClient() == null)
                    return;

                CheckClientAccountTask task = new CheckClientAccountTask(this,
                        getTicketToEdit().getPayments(), // credit pas encore payé
                        getTicketToEdit().getClient(), // sClient
                        payment.getSum(),// montant à déduire
                        getTicketToEdit().getDetails()
                ) {
                    @Override
                    public void onSuccess(float amountToDeduct) {
                        // The screen is rebuilt before the movement is added, so the means and
                        // total reflect the client's current state.
                        MovementActivity.this._initScreenTicket();

                        // continuer l'ajout au tableau
                        payment.setQuantity(1);
                        payment.setAmount(amountToDeduct);

                        MovementActivity.this._addMovementToList(payment, commentIfByCoinAcceptor);
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onSoldOut() {
                    }
                };
                task.execute();
            } else { // pas de paiement client
                this._addMovementToList(payment, commentIfByCoinAcceptor);
            }
        }
    }

    /**
     * Both back and the home arrow go through memorize(false) rather than the default back
     * handling.
     */
    @Override
    public void onBackPressed() {
        Debug.d("MovementActivity", "onBackPressed() is called");
        this.memorize(false);
    }

    // SU - add payment through recycler view
    public void _addMovementToList(Movement payment, String commentIfByCoinAcceptor) {
        Debug.d(TAG, "_addMovementToList is called");
        // A zero movement adds nothing. processPayment still reruns, without the drawer and
        // without forcing memorize.
        if(payment.getAmount() == 0) {
            this.processPayment(false, "", false);
            return;
        }

        // The whole add runs only after PermissionManager allows the logged-in operator through
        // the check.
        PermissionManager.execute(this, 36,
                () -> {
                    //only if split note per payer activate
                    if(paymentMeanDialog != null && getTicketToEdit().getListPayer() != null
                            && !getTicketToEdit().getListPayer().isEmpty()) {
                        payment.setnPayer(((Payer)paymentMeanDialog.getSpinnerPayer().getSelectedItem()).getNumberPayer());
                    }
                    String activeOrderID = getTicketToEdit().getIdentification();

                    // The drawer opens automatically only while INITIAL_ADD holds, the mean can
                    // trigger the drawer, and the autoCashDrawer preference is on.
                    boolean cashDrawerEnable = this.INITIAL_ADD && payment.getPaymentMean().canTriggerCashDrawer() && LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.autoCashDrawer, false);

                    // Movements are inserted at index 0, so the newest comes first. processPayment
                    // relies on this when it edits get(0) as the overpayment it has just inserted.
                    this.adapterForMovementList.getList().add(activeOrderID, 0, payment);
                    Payer payer = getTicketToEdit().getPayer(payment.getnPayer());
                    // For a payer with an overpayment, that overpayment is inserted right after
                    // the movement and shown in OverPaymentDialog. processPayment runs only when
                    // that dialog is validated, and the rest of this method is skipped.
                    if(payer != null) {
                        Debug.d(TAG, "payment.getPayer() != null");
                        Movement overPayment = getTicketToEdit().getOverPaymentPerPayer(this, payer);
                        invalidateOptionsMenu();
                        if(overPayment != null) {
                            overPayment.setnPayer(payer.getNumberPayer());
                            if(overPayment.getAmount() != 0) {
                                this.adapterForMovementList.getList().add(activeOrderID, 0, overPayment);
                                new OverPaymentDialog(MovementActivity.this, overPayment, true) {
                                    @Override
                                    public void onValid() {
                                        processPayment(cashDrawerEnable, commentIfByCoinAcceptor, false);
                                        dismiss();
                                    }
                                }.show();
                                return;
                            }
                        }
                    }
                    adapterForMovementList.notifyDataChanged();
                    Movement overPayement = getTicketToEdit().getOverPayment(this);
                    // Cash-fund guard, applied only outside multipos client mode and when the fund
                    // is enabled. When a cash or cashback overpayment would take the fund below
                    // zero, the movement just added is taken back out and an alert is shown. For
                    // example, a fund of 10.00 and an overpayment sum of -15.00 gives -5.00, so
                    // the payment is refused.
                    if (!MultiPosClientService.isMultiposClientActive(context) && (overPayement != null && overPayement.getAmount() != 0)
                            && (overPayement.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY || overPayement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK)
                            && CashFundHelper.isEnable(this)
                            && MyApplication.getInstance().getDatabase().cashFundHelper.get() + overPayement.getSum() < 0) {
                        this.adapterForMovementList.getList().remove(payment);
                        adapterForMovementList.notifyDataChanged();
                        AlertView.showAlert(null, getString(R.string.alert_no_cashflow), this, null);
                        return;
                    }
                    getPaymentInstancePresentationManager().refresh(MovementActivity.this.getTicketToEdit());

                    this.processPayment(cashDrawerEnable, commentIfByCoinAcceptor, false);
                }
        );
    }

    /**
     * Adds a credit-card movement built by the note from the given amount and reference, through
     * the normal add path. It returns true whatever happens afterwards.
     */
    @Override
    public boolean performReverse(float amount, String reference) {
        Movement payment = getTicketToEdit().newMovement(
                MovementConstant.getCreditCard(this), -1, amount, reference);
        _addMovementToList(payment, "");
        return true;
    }

    /**
     * Traite le ticket en voyant s'il y a de la monnaie à donner au client :
     * - soit on memorise le ticket si la monnaie egale 0
     * - soit on propose la monnaie à rendre.
     * @param cashDrawer ouvrir le tiroir-caisse
     * @param commentIfByCoinAcceptor commentaire du rendu de monnaie
     * @param forceMemorize memoriser le ticket s'il n'y a pas de monnaie à rendre
     */
    public void processPayment(boolean cashDrawer, String commentIfByCoinAcceptor, boolean forceMemorize) {
        // The screen is refreshed before the overpayment is read.
        this.update();

        // SU - control case "too much money"
        Movement overPayment = getTicketToEdit().getOverPayment(this);

        // There are three outcomes. An overpayment of exactly zero memorizes at once with the
        // drawer flag. A non-zero one is added to the list and confirmed in OverPaymentDialog.
        // With no overpayment object, only the automatic drawer and the forceMemorize request are
        // handled.
        if(overPayment != null && overPayment.getAmount() == 0) {
            memorize(cashDrawer);
        } else if (overPayment != null && overPayment.getAmount() != 0) {
            // Only cash and cashback change take the coin-acceptor comment.
            if((overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY) || (overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK)){
                overPayment.setComment(commentIfByCoinAcceptor);
            }
            this.adapterForMovementList.getList().add(getTicketToEdit().getIdentification(), 0, overPayment);
            // With a non-empty payer list the adapter is notified with -99, and with an empty one
            // no notification happens here. Without a payer list, notifyDataChanged runs.
            if (getTicketToEdit().getListPayer() != null) {
                if(!getTicketToEdit().getListPayer().isEmpty()) {
                    this.adapterForMovementList.notifyDataSetChanged(-99);
                }
            }
            else {
                this.adapterForMovementList.notifyDataChanged();
            }

            getPaymentInstancePresentationManager().refresh(MovementActivity.this.getTicketToEdit());

            new OverPaymentDialog(MovementActivity.this, overPayment, true) {
                @Override
                public void onValid() {
                    // Cashback with a coin acceptor pays the change through the acceptor. The
                    // newest movement, the overpayment just inserted, gets a fixed marker comment,
                    // and memorize runs once the acceptor succeeds. An acceptor error reopens the
                    // amount dialog for the change amount.
                    if((overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) && (MyApplication.getInstance().getCoinAcceptor(MovementActivity.this) != null)) {
                        MovementActivity.this.adapterForMovementList.getList().get(0).setComment("solvovex");
                        MovementActivity.this.adapterForMovementList.notifyDataChanged();
                        new PaymentCoinAcceptorManager(new CoinAcceptorInterface() {
                            @Override
                            public void onSuccess(Movement payment, boolean showPayment, String comment) {
                                memorize(false);
                            }

                            @Override
                            public void onError() {
                                showPaymentMeanDialog(overPayment, overPayment.getSum(), false);
                            }

                            @Override
                            public void getCoinsInserted(float amountOfCoin, String comment) {
                            }
                        }).showCoinAcceptor(MovementActivity.this, overPayment.getSum(), MyApplication.getInstance().getCoinAcceptor(MovementActivity.this), overPayment);
                    }
                    else {
                        memorize(false);
                    }

                    dismiss();
                }
            }.show();
        } else { // SU - memorize other case
            // ouverture automatique du tiroir-caisse
            if (cashDrawer) {
                // Clearing INITIAL_ADD stops later movements from asking for the drawer again.
                this.INITIAL_ADD = false;
                PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), printService -> {
                    printService.cashDrawerAutomatic();
                });
            }

            // Only _executeCash passes forceMemorize as true, so the cash button finishes the note
            // even when there is no overpayment object.
            if(forceMemorize){
                memorize(false); // payment finish
            }
        }
    }

    /*
    MANAGING COMPONENTS
     */

    @Override
    public void update() {
        // Refreshes every figure from the note: the amount to cash, the per-person amount, the
        // amount still to receive, tips, button state, the customer display, the menu and the
        // empty view. It reads adapterForMovementList, so it must not run before fInitialize.
        this.adapterForMovementList.notifyDataChanged();

        String roundAmountToCash = Tools.roundDecimals(this, amountToCash) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        this.textViewforAmountToCash.setText(roundAmountToCash);

        // update AmountPerPerson
        float amountPerPeople = getTicketToEdit().getAmountPerPeople(this);

        // The per-person block is hidden whenever getAmountPerPeople returns exactly zero.
        if(amountPerPeople != 0) {
            AmountPerPersonLayout.setVisibility(View.VISIBLE);
            nameAmountPerPerson.setText(getTicketToEdit().getTotalName(this));
            amountPerPerson.setText(Tools.roundDecimals(this, amountPerPeople) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        }
        else {
            AmountPerPersonLayout.setVisibility(View.GONE);
        }

        float amountToReceive = getTicketToEdit().getChange();
        String roundReceive = Tools.roundDecimals(this, amountToReceive) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        this.toReceivedValue.setText(roundReceive);

        // Si on a plus rien à recevoir, on propose l'encaissement
        if (this.buttonForCash != null && this.buttonForMemorize != null) {
            // The Cash button replaces Memorize once nothing is left to receive and at least one
            // movement exists. So 0.00 left with one movement shows Cash, while 0.00 left with no
            // movement still shows Memorize.
            if (amountToReceive <= 0 && this.adapterForMovementList.getList().size() > 0) {
                this.buttonForMemorize.setVisibility(LinearLayout.GONE);
                this.buttonForCash.setVisibility(LinearLayout.VISIBLE);
            } else {
                this.buttonForCash.setVisibility(LinearLayout.GONE);
                this.buttonForMemorize.setVisibility(LinearLayout.VISIBLE);
            }

            // REVERSE is re-read on every update. Missing extras throw, and the exception is only
            // logged, leaving reverseMode as it was.
            try {this.reverseMode = this.getIntent().getExtras().getLong("REVERSE");
                if (this.reverseMode > 0) { // SU - reverse mode
                    this.buttonForMemorize.setVisibility(LinearLayout.GONE);
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        // s'il y a des pourboires
        if (this.tipsContainer != null) {
            float tips = getTicketToEdit().getTips();
            if (tips > 0) {
                this.tipsContainer.setVisibility(LinearLayout.VISIBLE);
                this.tipsAmount.setText(Tools.roundDecimals(this, tips) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            } else {
                this.tipsContainer.setVisibility(LinearLayout.GONE);
            }
        }

        // display to customer
        DisplayScreenManager.cash(this, getTicketToEdit(), amountToReceive);

        // invalidateOptionsMenu makes onPrepareOptionsMenu run again, so the menu items follow the
        // new state.
        invalidateOptionsMenu();
        this.setEmptyView();
    }

    /**
     * Inserts each given movement at index 0 of the note's payments in turn, so the last one given
     * ends up first. The screen is not refreshed here.
     */
    @Override
    public void updatePayment(ArrayList<Movement> payments) {
        for (Movement payment : payments) {
            getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, payment);
        }
    }

    @Override
    public void setEmptyView() {
        if (this.adapterForMovementList.getList().isEmpty()) {
            this.emptyView.setVisibility(LinearLayout.VISIBLE);
        } else {
            this.emptyView.setVisibility(LinearLayout.GONE);
        }
    }

    /*
    MENU
     */

    public void _updateActionBarClientButton(MenuItem itemClient) {
        // Titles the client item with the client's name. When the credit balance is non-zero it is
        // added on a second line, for example 12.50 followed by the currency symbol. The item is
        // visible only while the note is at most PAYABLE, has no movements and has no PMS booking,
        // so the client cannot be changed once payment has begun.
        if (getTicketToEdit() != null && itemClient != null) {
            String text = getString(R.string.client);
            if (getTicketToEdit().getClient() != null) {
                text = getTicketToEdit().getClient().toString();
                if (getTicketToEdit().getClient().getTotalCreditAmount() != 0) {
                    String totalCreditAmount = Tools.roundDecimals(this, getTicketToEdit().getClient().getTotalCreditAmount()) + MerchantAccount.Companion.getInstance().currency.getSymbol();
                    text += "\n" + totalCreditAmount;
                }
            }
            itemClient.setTitle(text);
            itemClient.setVisible(false);

            if (adapterForMovementList != null && getTicketToEdit().level <= NoteTicket.PAYABLE && adapterForMovementList.getList().isEmpty())
                itemClient.setVisible(true);

            if(getTicketToEdit().pmsBooking != null)
                itemClient.setVisible(false);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        prepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Filters both the toolbar menu and the bottom navigation menu, keeping the last menu passed
     * in. Items are removed rather than hidden, so a removed item stays gone from that menu until
     * it is inflated again.
     */
    public void prepareOptionsMenu(Menu menu) {
        this.menu = menu;

        // The split-per-payer item shows when the note has a payer list, or before any note is
        // loaded. In that case the plain split item is removed.
        if (this.menu.findItem(R.id.splitNote) != null) {
            if (getTicketToEdit() != null && getTicketToEdit().getListPayer() == null) {
                this.menu.findItem(R.id.splitNote).setVisible(false);
            } else {

                this.menu.findItem(R.id.splitNote).setVisible(true);

                this.menu.removeItem(R.id.menu_split);
            }
        }

        // SU - the client
        this._updateActionBarClientButton(menu.findItem(R.id.menu_client_order));

        // SU - cash drawer enable
        if (!LocalPreferenceManager.getInstance(getApplicationContext()).getBoolean(LocalPreferenceConstant.enableCashDrawer, false)) {
            if (menu.findItem(R.id.menu_cash_drawer) != null) {
                menu.removeItem(R.id.menu_cash_drawer);
            }
        }

        // Editing the order is removed on notes past PAYABLE, and on per-payer notes that already
        // have movements.
        if (menu.findItem(R.id.menu_edit_order) != null && getTicketToEdit() != null) {
            if (getTicketToEdit().level > NoteTicket.PAYABLE) {
                menu.removeItem(R.id.menu_edit_order);
            } else if (getTicketToEdit().getListPayer() != null && adapterForMovementList.getList().size() > 0) {
                menu.removeItem(R.id.menu_edit_order);
            }
        }
        // Split is removed on notes that are not PAYABLE, and in split mode.
        if (menu.findItem(R.id.menu_split) != null && (getTicketToEdit() != null && getTicketToEdit().level != NoteTicket.PAYABLE
                || getExtras.getInt("SPLIT_MODE") == 1)) {
            menu.removeItem(R.id.menu_split);
        }

        // --- PRINTER ---
        // no printer ...
        if (menu.findItem(R.id.menu_print_order) != null
                && MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ticket) == false) {
            menu.removeItem(R.id.menu_print_order);
        }

        // note with linked orders
        if (menu.findItem(R.id.menu_client_order) != null && getTicketToEdit() != null && getTicketToEdit().getIdsOrder().isEmpty() == false) {
            // Notes with linked orders lose the client item.
            menu.removeItem(R.id.menu_client_order);
        }
    }

    public void _splitNote(View v) {
        new SplitNoteListManager(this, getTicketToEdit()).launch(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_cash, menu);
        return true;
    }

    /**
     * Evenement de gestion du menu
     * @param item
     * @return
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles items from both the toolbar and the bottom navigation. Each handled item returns
        // true except print, which falls through to the superclass result.
        int id = item.getItemId();

        if (id == android.R.id.home) { // retour en arrière via la flèche en haut à gauche
            this.onBackPressed();
            return true;
        } else if (id == R.id.menu_split) {
            this._splitNote(null);
            return true;
        } else if (id == R.id.menu_client_order) {
            // With a client, the context menu is offered and its callback detaches the client and
            // rebuilds the screen. Without one, the picker opens.
            if (getTicketToEdit().getClient() != null) {
                new ContextClientManager(this, getTicketToEdit(), () -> {
                    getTicketToEdit().setClient(context, null, true);
                    _initScreenTicket();
                })._contextClientMenu();
            } else {
                this._launchChooseClient();
            }
            return true;
        } else if (id == R.id.menu_scan) {
            Tools.takePhoto(this);
            return true;
        } else if (id == R.id.menu_cash_drawer) {
            // Manual drawer opening passes the permission check first, then runs through the print
            // service.
            PermissionManager.execute(this, 33,
                    () -> PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), printService -> printService.cashDrawerManual()));
            return true;
        } else if (id == R.id.menu_edit_order) {
            this.edit(null);
            return true;
        } else if (id == R.id.menu_print_order) {
            // sans imprimante, afficher l'aperçu de la facture
            if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ticket) == false &&
                    linearLayoutForOverView == null) {
                // The preview dialog is used only when there is neither a ticket printer nor an
                // embedded overview. Otherwise the note is reloaded by id and printed.
                overViewDialog.show();
            } else {
                // SU - ASYNCHRON - ticket printing
                new GetNoteTask(getProgressDialog(), false) {
                    @Override
                    public void onSuccess(NoteTicket noteTicket) {
                        PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), printService -> printService.noteOrTicket(noteTicket));
                    }

                    @Override
                    public void onError(String errorMsg) {
                    }
                }.launch(this, getTicketToEdit().idNote);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /*
        EDIT
     */

    public void edit(View v) {
        // Notes at CLOSED or above cannot go back to editing. Others must pass the permission
        // check before _executeEditOrder runs.
        if (getTicketToEdit() != null && getTicketToEdit().level < NoteTicket.CLOSED) {
            PermissionManager.execute(MovementActivity.this, 10,
                    this::_executeEditOrder);
        }
    }

    private void _executeEditOrder() {
        // Reopens the note. Its level is set to ONGOING locally and in the shared note table, then
        // InsertNoteTask saves it. On success the order-taking screen opens on the returned note
        // with its sale method, and this screen finishes. An insert error is only logged, and the
        // level already written is left as it is.
        getTicketToEdit().level = NoteTicket.ONGOING;
        MyApplication.getInstance().getDatabase().sharedNoteHelper.updateLevel(getTicketToEdit().idNote, getTicketToEdit().level);
        new InsertNoteTask(getProgressDialog(), false, false) {
            @Override
            public void onSuccess(NoteTicket noteTicket) {
                Debug.d(TAG, "InsertNoteTask onSuccess");
                MovementActivity.this.setTicketToEdit(noteTicket);
                Intent i = new Intent(MovementActivity.this, TakeNoteActivity.class);
                i.putExtra("SALE_METHOD", getTicketToEdit().getSaleMethod().getId());
                i.putExtra("NOTE", getTicketToEdit().idNote);
                startActivity(i);
                finish();
            }

            @Override
            public void onError() {
                Debug.d(TAG, "InsertNoteTask onError");
            }
        }.launch(this, getTicketToEdit());
    }

    /**
     * Gestion de l'encaissement à l'aide des différentes methodes de paiement
     * @param v
     */
    public void _executeCash(View v) {
        // Refreshes the payer spinner in per-payer mode, then runs processPayment with
        // forceMemorize so the note finishes without asking for the drawer.
        if(this.getTicketToEdit().getListPayer() != null){
            this.updatePayerList();
        }
        this.processPayment(false, "", true);
    }

    /*
        CASH DRAWER
     */

    /**
     * Terminer l'encaissement.
     */
    private void memorize(boolean cashDrawer) {
        // Last step before the procedure closes the note. When the basket handler is available and
        // has baskets to validate for this note, it launches their validation and stops here.
        // onActivityResult then runs _executeCashTicket(true) once that request returns OK.
        // Otherwise MovementProcedure._executeCashTicket runs with the given drawer flag.
        Debug.d("MovementActivity", "memorize() is called");
        Debug.d("MovementActivity", "cashDrawer = " + cashDrawer);
        
        if (AllianceReseauxHandler.isAvailable(this)) {
            JSONArray resaList = AllianceReseauxHandler.getValidateBaskets(getTicketToEdit());
            if(resaList.length() > 0) {
                new AllianceReseauxHandler(this).launchValidResa(resaList);
                return;
            }
        }

        paymentProcedure._executeCashTicket(cashDrawer);
    }

    /*
        BARCODE
     */

    /**
     * Recuperere et traite le code barre scanné.
     */
    @Override
    public void _handleBarCode(String barcodeScanned) {
        // Entry point for scanned or typed codes. Outside per-payer mode the code is handled
        // directly. In per-payer mode with no payers yet, a split dialog creates payer 1 first.
        // With payers, the first one still owing is used; when all have paid, a dialog creates the
        // next payer for the people left. For example, payers 1 and 2 covering 3 of 4 parts, both
        // paid, leads to payer 3 for 1 person.
        Debug.d(TAG, "_handleBarCode() is called");
        Debug.d(TAG, "content = " + barcodeScanned);

        Payer payer = null;
        if (getTicketToEdit().getListPayer() != null) { // si la note peut est divisé en sous notes
            if (getTicketToEdit().getListPayer().size() <= 0) {// mais que aucune division n'existe ...

                // ... proposer la division (et quantité)
                new SplitNotePerPayerDialog(MovementActivity.this, getTicketToEdit(), 1, getTicketToEdit().getnParts()
                ) {
                    @Override
                    public void onValid(Payer payer) {
                        getTicketToEdit().getListPayer().add(payer);
                        setListPayer();
                        updatePayerList();
                        float amountTotal = getTicketToEdit().getDynamicTotalTTC();
                        // A first payer covering all parts takes the whole absolute total, so a
                        // -40.00 refund note gives 40.00.
                        if (payer.getNumberPayerInCharge() == getTicketToEdit().getnParts()) { // si la somme des payers sera le nombre total de la note, on ajute le montant total stipulé.
                            payer.setTotalToPay(Tools.round((amountTotal < 0 ? amountTotal * -1 : amountTotal), 2)); // attribuer le montant correspondant à se payer
                        }
                        handleBarcodeAfterSplitPayer(barcodeScanned, null);
                    }

                    @Override
                    public void onDismiss() {
                        dismiss();
                    }
                }.show();
                return;
            } else { //il a un ticket avec des diviseurs
                int nbTotalePersonne = 0;
                int lastIdPayer = 0;
                for (Payer p : getTicketToEdit().getListPayer()) {
                    // lastIdPayer follows list order, so it holds the number of the last payer
                    // visited before the loop stops.
                    lastIdPayer = p.getNumberPayer();// important car ce sera le prochain payeur
                    nbTotalePersonne += p.getNumberPayerInCharge();
                    // getRestTotalToPay runs before hasPayed() is read, as in updatePayerList.
                    getTicketToEdit().getPayments().getRestTotalToPay(p);
                    if (!p.hasPayed()) {
                        Debug.e(TAG, " PAYEUR : " + p.getNumberPayer());
                        payer = p;
                        break;
                    }
                    payer = null;
                }
                if (payer == null) {
                    // payer is null on this branch, so handleBarcodeAfterSplitPayer sets no payer
                    // number. Only _addMovementToList may then set one from the dialog spinner.
                    Payer finalPayerToAddAtContent = payer;
                    // ... proposer la division (et quantité)
                    new SplitNotePerPayerDialog(MovementActivity.this, getTicketToEdit(), lastIdPayer + 1, getTicketToEdit().getnParts() - nbTotalePersonne
                    ) {
                        @Override
                        public void onValid(Payer payer) {
                            getTicketToEdit().getListPayer().add(payer);
                            setListPayer();
                            updatePayerList();
                            float amountTotal = getTicketToEdit().getDynamicTotalTTC();
                            if (payer.getNumberPayerInCharge() == getTicketToEdit().getnParts()) { // si la somme des payers sera le nombre total de la note, on ajute le montant total stipulé.
                                payer.setTotalToPay(Tools.round((amountTotal < 0 ? amountTotal * -1 : amountTotal), 2)); // attribuer le montant correspondant à se payer
                            }
                            handleBarcodeAfterSplitPayer(barcodeScanned, finalPayerToAddAtContent);
                        }

                        @Override
                        public void onDismiss() {
                            dismiss();
                        }
                    }.show();
                    return;
                }
            }
        }

        handleBarcodeAfterSplitPayer(barcodeScanned, payer);
    }

    /**
     * First tries the code as a lunch ticket through TicketScan. An expired ticket is refused. A
     * valid one becomes a movement with the ticket's type and amount and the code as reference,
     * added unless the same ticket is already among the payments. Any other code is offered as an
     * asset and/or a gift cheque, depending on which of those means are not archived. With one
     * option it is used directly, and with none nothing happens.
     */
    public void handleBarcodeAfterSplitPayer(String barcodeScanned, Payer payerToAddAtContent) {
        // 1 check if code barcode correspond to ticket series
        TicketScan barcode = new TicketScan(barcodeScanned);
        if (barcode.analyze()) {
            if (barcode.isExpired())
                AlertView.showAlert(barcodeScanned, getString(R.string.error_invalid_ticket), this, null);
            else {
                Movement payment = new Movement(1, 1, barcode.getType(context), barcode.getAmount(), Tools.now(), getTicketToEdit().serviceDate, barcodeScanned, MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                if(!getTicketToEdit().getPayments().hasLunchTicket(payment)) {
                    if(payerToAddAtContent != null) {
                        payment.setnPayer(payerToAddAtContent.getNumberPayer());
                    }
                    _addMovementToList(payment, "");
                }
            }
        } else {
            final ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();

            if (!MovementConstant.getAsset(context).isArchived()) {
                options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CASH_BARCODE_ASSET, getString(R.string.dialog_context_barcode_check_asset), "", MyIcons.Companion.getGift(), Tools.colorIntToHex(this, R.color.gold)));
            }
            if (!MovementConstant.getChequeCadeau(context).isArchived()) {
                options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CASH_BARCODE_CHECK_CARD, getString(R.string.dialog_context_barcode_check_card), "", MyIcons.Companion.getGift(), Tools.colorIntToHex(this, R.color.gold)));
            }

            if (!options.isEmpty()) {
                if (options.size() == 1) {
                    onHandleBarcodeChoice(options.get(0).id, barcodeScanned, payerToAddAtContent);
                } else {//multi options
                    MyListDialog dialog = new MyListDialog(context, options) {
                        @Override
                        public void onListItemClick(int which) {
                            onHandleBarcodeChoice(which, barcodeScanned, payerToAddAtContent);
                        }

                        @Override
                        public void onListItemClick(ListDialogItem item) {

                        }
                    };
                    dialog.setTitle(barcodeScanned);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Asset codes are verified by AssetManager against the existing payments, and the scan's payer
     * is applied before adding. Gift cheques are looked up by CheckCardManager.search, refused
     * when already used, and capped at what is still due as in the tap path; this branch sets no
     * payer.
     */
    private void onHandleBarcodeChoice(int which, String barcodeScanned, Payer payerToAddAtContent){
        if(which == MyListDialog.MyListOption.CASH_BARCODE_ASSET){
            new AssetManager(this) {
                @Override
                public void onVerified(Movement payment) {
                    if(payerToAddAtContent != null) {
                        payment.setnPayer(payerToAddAtContent.getNumberPayer());
                    }
                    MovementActivity.this._addMovementToList(payment, "");
                }
            }.verify(getTicketToEdit().getPayments(), getTicketToEdit().serviceDate, barcodeScanned);
        }
        else if(which == MyListDialog.MyListOption.CASH_BARCODE_CHECK_CARD){
            new CheckCardManager(this) {
                @Override
                public void onValid(Asset asset) {

                    if (getTicketToEdit().getPayments().hasGiftCardPayment(asset.getReference())) {
                        new MyAlertDialog(getString(R.string.error), getString(R.string.impossible_operation), context, null).show();
                    }
                    else {
                        float amount = Math.min(getTicketToEdit().getChange(), asset.getAmount());
                        Movement byPaymentMode = new Movement(1, 1, MovementConstant.getChequeCadeau(context), amount, Tools.now(), getTicketToEdit().serviceDate, asset.getReference(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                        _addMovementToList(byPaymentMode, "");
                    }
                }

                @Override
                public void onSaved(JSONObject asset) {

                }
            }.search(barcodeScanned);
        }
    }

    /**
     * Méthode de callback permettant de gérer le rendu de monnaie.
     * @param cashDiff the "change" to give to the customer
     */
    public void onCallbackCash(double cashDiff) {
        // Finishing step, given the remaining difference. When it is zero or below: on a refund
        // the original note is closed, linked to this ticket and reprinted. A split-payer event is
        // traced when payers exist. The invoice is kept for the print snackbar when a ticket
        // printer exists. Printing is automatic when the preference is on, the country rule
        // requires it for this total, or getPayments().hasAsset(-99) holds; otherwise a
        // contremarque print or a drawer-only opening may be sent. The activity then returns
        // RESULT_OK and finishes in every case.
        Debug.d(TAG, "onCallbackCash() is called");

        if (cashDiff <= 0) { // SU - the ticket has been paid

            // en mode remboursement, on cloture la note d'origine
            if(this.reverseMode > 0) {
                MyApplication.getInstance().getDatabase().noteHelper.updateLevel(reverseMode, NoteTicket.CLOSED);
                MyApplication.getInstance().getDatabase().noteHelper.setReversal(this, getTicketToEdit().idTicket, reverseMode, reverseMode, "");
                PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(),
                        printService -> printService.noteOrTicket( MyApplication.getInstance().getDatabase().noteHelper.get(getTicketToEdit().idTicket)));
            }
            // NOTE : track event SPLIT PAYER
            int lastIdPayer = getTicketToEdit().getLastIdPayer();
            if (lastIdPayer > 0) {
                HashMap<String, String> params = new HashMap<>();

                params.put("data_1", String.valueOf(getTicketToEdit().getIdentification()));
                params.put("data_2", String.valueOf(lastIdPayer));

                MyApplication.getInstance().getTracing().addCustomOperation(this, CustomEvents.ITEM_SPLIT_PAYER, TracingDatabaseManager.getJsonLine(this, CustomEvents.ITEM_SPLIT_PAYER, params).toString());
            }

            // SU - printing the ticket
            if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Ticket)) {
                SnackBarWrapper.SNACKBAR_INVOICE = getTicketToEdit().idTicket;
            }

            if (LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.PREFERENCE_PRINT_TICKET_AUTOMATIC, false)
                    || CountrySpecification.Companion.haveToPrintUpTo(getTicketToEdit().getTotalTTC()) || getTicketToEdit().getPayments().hasAsset(-99)
            ) {
                PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), printService -> {
                    printService.noteOrTicket(getTicketToEdit());
                    if (cashDrawer) {
                        printService.cashDrawerAutomatic();
                    }
                });
            } else if (getTicketToEdit().level > NoteTicket.PAYABLE && getTicketToEdit().hasContreMarque()) {
                PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), printService -> printService.contremarque(getTicketToEdit()));
            } else if (cashDrawer) {
                PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), printService -> printService.cashDrawerAutomatic());
            }
        }

        setResult(RESULT_OK);
        this.finish();

        // rouvrir la prise de commande une fois la note reglée
        if (getTicketToEdit().level > NoteTicket.PAYABLE && getTicketToEdit().getIdsOrder().isEmpty()
                && getIntent().getExtras() != null && getIntent().getExtras().getInt("EDIT_MODE") == 0) {
            // Order taking reopens only for a note past PAYABLE with no linked orders, launched
            // with extras whose EDIT_MODE is 0. finish() has already been called, so this start
            // happens while the screen closes.
            TakeNoteActivity.autoOpen(getTicketToEdit().getSaleMethod(), this);
        }
    }

    /*
    MULTIPOS CLIENT MANAGEMENT
     */

    @Override
    public void onMultiposClientError(int code, String error) {
        // Replaces any visible alert with the error. Pressing the alert restarts the socket when
        // the failure was a connection error and the service exists; otherwise it only dismisses
        // the alert.
        Debug.d(TAG, "onError() is called");
        Debug.d(TAG, "code = " + code);
        Debug.d(TAG, "message = " + error);
        if (this.getProgressDialog() != null)
            this.getProgressDialog().dismiss();

        if (myAlertDialog != null && myAlertDialog.isShowing())
            myAlertDialog.dismiss();

        myAlertDialog = new MyAlertDialog(getString(R.string.error), error, this, () -> {

            if (MyApplication.getInstance().getMultiposClientservice() != null && code == BroadcastMultiPosClient.ERR_FAILED_TO_CONNECT) {
                MyApplication.getInstance().getMultiposClientservice().startSocket();
            } else {
                this.myAlertDialog.dismiss();
            }

            return null;
        });
        myAlertDialog.show();
    }

    @Override
    public void onMultiposClientRegistered(String address, long raisedNote) {
        Debug.d(TAG, "onMultiposClientRegistered() is called");

        // A successful registration clears any error alert left by onMultiposClientError before
        // the toast is shown.
        if (myAlertDialog != null && myAlertDialog.isShowing())
            myAlertDialog.dismiss();

        Toast.makeText(getApplicationContext(), getString(R.string.connection_multipos), Toast.LENGTH_SHORT).show();
    }

    /**
     * Note, printer, settings and general sync notifications are ignored on this screen.
     */
    @Override
    public void onMultiposClientNotifyNotes() {
    }

    @Override
    public void onMultiposClientPrintersSync() {
    }

    @Override
    public void onMultiposClientSettingsSync() {
    }

    @Override
    public void onMultiposClientSync() {
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        // Results are checked in order: the card payment manager, basket validation, the barcode
        // scanner, the client picker, client account or edit returns, then split note. A basket OK
        // closes the note with the drawer flag set, and any other basket result shows a retry
        // error. A picker result attaches the client found by cloud id and rebuilds the screen.
        // Account or edit returns reload the current client, which requires the note to still have
        // one. A split result reloads the note through initialize.
        super.onActivityResult(requestCode, resultCode, resultIntent);
        Debug.d(TAG, "onActivityResult is called / requestCode = " + requestCode);

        // A true result means the card manager has already consumed it, and no other branch runs.
        if(CreditCardPaymentManager.getInstance().handleActivityResult(this, requestCode, resultCode, resultIntent)){
        }
        else if(resultIntent != null && requestCode == RequestCodeManager.VALID_ALLIANCE_RESEAUX_BASKET){
            if (resultCode == RESULT_OK) {
                this.paymentProcedure._executeCashTicket(true);
            } else {//Payment declined do nothing but inform client
                AlertView.showError(R.string.error_retry, this);
            }
        }
        else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, resultIntent);
            if (scanResult != null && scanResult.getContents() != null) {
                final String content = scanResult.getContents();

                _handleBarCode(content);
            }
        } else if (requestCode == RequestCodeManager.PICK_CLIENT_REQUEST) {// retour du choix du client
            if (resultIntent != null) {
                Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(resultIntent.getLongExtra("CLIENT", -1));
                getTicketToEdit().setClient(getApplicationContext(), client, true);
                _initScreenTicket();
            }
        } else if (requestCode == RequestCodeManager.ACCOUNT_CLIENT_REQUEST || requestCode == RequestCodeManager.EDIT_CLIENT_REQUEST) {// recharger le client de la note
            getTicketToEdit().setClient(getApplicationContext(), MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(getTicketToEdit().getClient().getId()), true);
            _initScreenTicket();
        } else if (requestCode == RequestCodeManager.SPLIT_NOTE_REQUEST) {
            initialize();
        }
    }

    @Override
    public Activity getServerContext() {
        return MovementActivity.this;
    }
}
