/*
 * Builds a list of stock lines and records it as a stock model, a stock input or a stock output,
 * depending on the EDIT_MODE extra. Lines come from product clicks, typed or scanned barcodes, and
 * products returned by the product screens. Each of these goes through addOrderable, which first
 * shows a quantity and price dialog and then appends an OrderDetail to the ticket from
 * getTicketToEdit, which orderAdapter displays. Validation (cash, valid) either sends the ticket
 * through AddStockTask or writes it through the local stockModelHelper. confirmPrint then offers
 * to print the stock state before finishing. The ticket, editMode, editSM and editChanged are
 * shared by all these paths.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.EditProductActivity;
import com.evvador.activities.datas.ItemProductActivity;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.asynctask.multipos.GetStockTask;
import com.evvador.asynctask.stocks.AddStockTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.stock.StockModel;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PrintBarcodeDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptBarCodeDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.PromptStockDialog;
import com.evvador.dialogs.SupplierStockDialog;
import com.evvador.interfaces.RemoveDetailCallback;
import com.evvador.manager.LogManager;
import com.evvador.manager.RequestCodeManager;
import com.evvador.manager.ScannerManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.OnStartDragListener;
import com.evvador.utility.OrderNotifyAdapter;
import com.evvador.utility.RecyclerViewItemClickInterface;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reuses the order-taking layout and interfaces, so several callbacks required by those interfaces
 * are empty here and many views are hidden or null-checked in onCreate.
 */
public class EditStockActivity extends MyAppCompatActivity implements OrderNotifyAdapter, OnStartDragListener, RecyclerViewItemClickInterface, TakeOrderInterface, BarcodeHandlerInterface {

    /**
     * Tag passed to every Debug log call in this class.
     */
    protected static String TAG = "EditStockActivity";

    private RecyclerView recyclerViewForProducts;
    public RecyclerView listOrderItems = null;
    private OrderableRecyclerView recyclerViewAdapterForProducts;

    /**
     * Returns the intent extras captured in onCreate; before onCreate runs it returns null.
     */
    public Bundle getBundle() {

        return bundle;
    }

    private Bundle bundle;

    private TextView headerDetail;
    private LinearLayout orderTotalLayout;
    private TextView discountTextView;
    private Button chargeBtn;
    private Button logBtn;
    private Button closeBtn;
    private Button smBtn;
    private LinearLayout empty_order_list;

    /**
     * Returns the loading overlay looked up in onCreate.
     */
    @Override
    public LinearLayout getProgressBar() {
        return progressBar;
    }

    public LinearLayout progressBar = null;
    /**
     * Same instance as this; used as the Context for dialogs, intents and tasks, including from
     * anonymous inner classes.
     */
    private Activity ctx;
    private RubricListFragment rubricListFragment;

    private ScannerManager scannerManager;

    private BottomNavigationView bottomNavigationView;

    private GridLayoutManager gridLayoutManagerForProducts;


    /**
     * Exposed through isCreationMode; nothing in this class sets it to true.
     */
    public boolean creationMode = false;
    // EDIT mode
    private StockModel editSM;
    /**
     * Set by addToList and onRowLongClicked; valid reads it to decide whether to offer saving the
     * model again when an existing model is being edited.
     */
    private boolean editChanged = false;
    // 0: stock model, 1: stock input, 2: stock output
    private int editMode;

    public boolean isCreationMode() {

        return creationMode;
    }

    /**
     * Created in onCreate and exposed through getProgressDialog.
     */
    private ProgressDialog progressDialog;

    @Override
    public ProgressDialog getProgressDialog() {

        return progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared order layout may lack some views, which is why the lookups below are checked
        // for null before use.
        setContentView(R.layout.activity_new_order);
        // EDIT_MODE and ID are read from these extras further down; an absent ID reads as 0
        // through Bundle.getLong, which in mode 0 takes the new-model branch.
        bundle = getIntent().getExtras();
        ctx = this;
        progressDialog = new ProgressDialog(ctx, null);

        recyclerViewForProducts = (RecyclerView) findViewById(R.id.recycler_view);

        listOrderItems = (RecyclerView) findViewById(R.id.list_order_items);
        // The ticket lines are shown as a plain vertical list, while the products use a grid.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        listOrderItems.setLayoutManager(linearLayoutManager);

        progressBar = (LinearLayout) findViewById(R.id.progressBar);

        headerDetail = (TextView) findViewById(R.id.headerDetail);
        smBtn = (Button) findViewById(R.id.button_sale_method);
        orderTotalLayout = (LinearLayout) findViewById(R.id.order_total_layout);
        chargeBtn = (Button) findViewById(R.id.chargeBtn);
        discountTextView = (TextView) findViewById(R.id.discount_textView);
        logBtn = (Button) findViewById(R.id.button_log);
        empty_order_list = (LinearLayout) findViewById(R.id.empty_order_list);
        closeBtn = (Button) findViewById(R.id.closeBtn);

        // Memorize, fullscreen, order total and bottom navigation belong to order taking and are
        // hidden here.
        View saveOrderBtn = findViewById(R.id.memorizeBtn);
        if (saveOrderBtn != null)
            saveOrderBtn.setVisibility(View.GONE);
        View ImageButtonExpandFullscreen = findViewById(R.id.ImageButtonExpand);
        if (ImageButtonExpandFullscreen != null)
            ImageButtonExpandFullscreen.setVisibility(View.GONE);
        View ImageButtonScan = findViewById(R.id.ImageButtonScan);
        if (ImageButtonScan != null){
            ImageButtonScan.setVisibility(View.VISIBLE);
            ImageButtonScan.setOnClickListener(v -> Tools.takePhoto(getContext()));
        }
        View totalOrder = findViewById(R.id.total_order);
        if (totalOrder != null)
            totalOrder.setVisibility(View.GONE);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        if (bottomNavigationView != null)
            bottomNavigationView.setVisibility(View.GONE);

        FloatingActionButton bottom_fab = (FloatingActionButton) findViewById(R.id.bottom_fab);
        if (bottom_fab != null){
            // The floating button validates exactly as cash does, so it follows the same path
            // through valid.
            bottom_fab.setOnClickListener(v -> cash(null));
        }

        rubricListFragment = (RubricListFragment) getSupportFragmentManager().findFragmentById(R.id.RubricListFragment);
        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar_top);
        editMode = bundle.getInt("EDIT_MODE");
        long id = bundle.getLong("ID");




        // link log btn
        this.setLogManager(new LogManager(this, logBtn, false) {
            @Override
            public void onLogged() {
                // nothing
            }
        });
        this.getLogManager().initialize();
        this.getLogManager().updateLogButton();

        setSupportActionBar(toolbar);

        if (this.getSupportActionBar() != null) {
            this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // The column count comes from the grid size preference for this context.
        gridLayoutManagerForProducts = new GridLayoutManager(this, GridSizeSettings.getColumns(ctx));

        gridLayoutManagerForProducts.setOrientation(GridLayoutManager.VERTICAL);
        // Header rows span the whole row and products take one cell; with 4 columns, a header at
        // position 0 gets span 4 and each product gets span 1.
        gridLayoutManagerForProducts.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                return ((recyclerViewAdapterForProducts.isItemHeader(position)) ? gridLayoutManagerForProducts.getSpanCount() : 1);
            }
        });

        recyclerViewForProducts.setLayoutManager(gridLayoutManagerForProducts);
        recyclerViewForProducts.setHasFixedSize(true);

        recyclerViewAdapterForProducts = new OrderableRecyclerView(this, getTicketToEdit(), new ArrayList<>(), false);

        recyclerViewForProducts.setAdapter(recyclerViewAdapterForProducts);

        scannerManager = new ScannerManager();

        // The rubric fragment is optional in the layout and is started with the same -99L value as
        // the sale method below.
        if (rubricListFragment != null)
            rubricListFragment.initialize(-99L);


        long MethodId = -99L;
        // The ticket gets a SaleMethod with id -99L and an empty name; _handleBarCode later looks
        // up orderables through this id.
        SaleMethod sm = new SaleMethod(MethodId, "");

        // A fresh ticket is created on every onCreate, so in mode 0 it holds only what is copied
        // from the stored model, and in the other modes it starts empty.
        setTicketToEdit(NoteTicket.newInstance(this,ServiceManager.getInstance().getCurrent(), sm, true));

        // Mode 0 with a positive ID loads the stored model into editSM and copies each of its
        // details into the ticket; without an ID the title shows a new model.
        if (editMode == 0) {
            if (id > 0) {

                editSM = MyApplication.getInstance().getDatabase().stockModelHelper.get(id);

                for (OrderDetail orderDetail : MyApplication.getInstance().getDatabase().stockModelHelper.getDetail(id))
                    getTicketToEdit().addDetail(orderDetail);

                if (this.getSupportActionBar() != null) {
                    this.getSupportActionBar().setTitle(editSM.getName());
                }
                if (headerDetail != null)
                    headerDetail.setText(editSM.getName());
            } else {
                if (this.getSupportActionBar() != null) {
                    this.getSupportActionBar().setTitle(R.string.new_stock);
                }
                if (headerDetail != null)
                    headerDetail.setText(R.string.new_stock);
            }

        } else if (editMode == 1) {
            this.getSupportActionBar().setTitle(R.string.stock_input);
            if (headerDetail != null)
                headerDetail.setText(R.string.stock_input);


            // Only with the stock option is the supplier dialog shown. Its supplier, level and
            // reverse flag are stored on the ticket, and invalidateOptionsMenu makes
            // onPrepareOptionsMenu show the supplier's society in the menu.
            if (MerchantAccount.Companion.getInstance().hasStockOption()) {
                SupplierStockDialog ssd = new SupplierStockDialog(this) {
                    @Override
                    public void onValid(int inputLevel, Client supplier, boolean reverse) {
                        Debug.d("SupplierStockDialog", "onValid() is called");
                        Debug.d("SupplierStockDialog", "resetStock = " + reverse);
                        EditStockActivity.this.getTicketToEdit().setClient(supplier);
                        EditStockActivity.this.getTicketToEdit().level = inputLevel;
                        EditStockActivity.this.getTicketToEdit().setReverse(reverse);
                        EditStockActivity.this.ctx.invalidateOptionsMenu();
                    }
                };
                ssd.show();
            }

        } else if (editMode == 2) {
            this.getSupportActionBar().setTitle(R.string.stock_output);
            if (headerDetail != null)
                headerDetail.setText(R.string.stock_output);
        }

        // The detail adapter is built on the ticket set above, with this activity as both click
        // and order delegate.
        this.orderAdapter = new NoteDetailAdapter(this, getTicketToEdit(), true, false);
        this.orderAdapter.clickDelegate = this;
        this.orderAdapter.orderDelegate = this;
        this.orderAdapter.notifyDataChanged();
        listOrderItems.setAdapter(this.orderAdapter);
        if (orderTotalLayout != null)
            orderTotalLayout.setVisibility(View.GONE);

        // The charge button is relabelled as the validation button.
        if (chargeBtn != null) {
            chargeBtn.setVisibility(View.VISIBLE);
            chargeBtn.setText(getString(R.string.valid));
        }
        // The close button reads "valid" only in model mode; in input and output modes it reads
        // "back".
        if (closeBtn != null){
            if (editMode == 0)
                closeBtn.setText(R.string.valid);
            else
                closeBtn.setText(R.string.back);
        }

        if (smBtn != null)
            smBtn.setVisibility(View.GONE);
    }


    @Override
    public MyAppCompatActivity getContext() {

        return this;
    }

    public NoteDetailAdapter orderAdapter;

    @Override
    public OrderableRecyclerView getRecyclerViewAdapterForProducts() {

        return recyclerViewAdapterForProducts;
    }

    @Override
    public void onHeaderClicked(OrderDetail orderDetail) {
        // not used here
    }

    /**
     * Required by the shared interface; does nothing on this screen.
     */
    public void initialize(long catalogueID, long cycleID, int cycleScroll, long productIdToMark) {
        // not used here
    }


    // Handle a product click from the products recycler
    @Override
    public void onItemClick(int position, Orderable orderable) {

        addOrderable(orderable,true,0f,"");

        rubricListFragment.hideCustomSearch();
    }

    /**
     * Shown when a scanned or typed barcode matches no product. Both choices open a product screen
     * with the barcode under EDIT_PRODUCT_REQUEST, so the product created or chosen comes back
     * through onActivityResult and is then added.
     */
    private void contextBarCodeMenu(final String sequence) {

        ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();
        list.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_C_PRODUCT, ctx.getString(R.string.dialog_context_barcode_add_product),null, MyIcons.Companion.getPlus()));
        list.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_E_PRODUCT, ctx.getString(R.string.dialog_context_barcode_update_product),null, MyIcons.Companion.getEdit()));


        MyListDialog contextMenuDialog = new MyListDialog(ctx, list) {
            @Override
            public void onListItemClick(int position) {
                if (position == MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_C_PRODUCT) {
                    Intent i = new Intent(EditStockActivity.this.ctx, EditProductActivity.class);
                    i.putExtra("product_barcode", sequence);
                    i.putExtra("instant_edit", true);
                    EditStockActivity.this.startActivityForResult(i, RequestCodeManager.EDIT_PRODUCT_REQUEST);
                } else if (position == MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_E_PRODUCT) {
                    Intent i = new Intent(EditStockActivity.this.ctx, ItemProductActivity.class);
                    i.putExtra("product_barcode", sequence);
                    EditStockActivity.this.startActivityForResult(i, RequestCodeManager.EDIT_PRODUCT_REQUEST);
                }

            }

            @Override
            public void onListItemClick(ListDialogItem entity) {

            }
        };
        contextMenuDialog.setTitle(sequence);
        contextMenuDialog.show();


    }
    /**
     * Works in two passes. With edit true it only shows PromptStockDialog, whose OK handler calls
     * this method again with edit false and the entered amount, then printBarcode. With edit false
     * it builds and appends the OrderDetail.
     */
    private void addOrderable(Orderable orderable, boolean edit, float quantity, String comment) {


        Debug.d(TAG,"addOrderable is called");

        // Output mode stores quantities as negative values; for example, an amount of 5 entered in
        // mode 2 becomes -5 on the line, while 5 is still used in modes 0 and 1.
        float qtty;
        if (editMode == 2)
            qtty = - quantity;
        else
            qtty = quantity;

        if (edit) {

            new PromptStockDialog(ctx, editMode, orderable,getTicketToEdit().getClient()) {
                @Override
                public boolean onOkClicked(float amount, float price, int points, String comment) {

                    try {
                        // The entered price and points are applied to a clone, which goes on the
                        // ticket line; printBarcode receives the orderable that was passed in.
                        Orderable orderable2 = orderable.clone();
                        orderable2.setBasePrice(price);
                        orderable2.setPoints(points);

                        // printBarcode gets the amount before the output-mode sign is applied, so
                        // label counts are never negated here.
                        EditStockActivity.this.addOrderable(orderable2, false, amount,comment);

                        EditStockActivity.this.printBarcode(amount,orderable);
                    } catch (NumberFormatException nfe) {
                        Debug.e("PromptStockDialog","NumberFormatException",nfe);
                    } catch (CloneNotSupportedException cnse) {
                        Debug.e("PromptStockDialog","CloneNotSupportedException",cnse);
                    }

                    // Returns true in every case, including after a caught exception, when no line
                    // was added.
                    return true;
                }
            };
        } else {

            try {

                    // The line number is the current detail count plus one, so a ticket with 2
                    // lines gives the new one number 3. The integer quantity 1 passed here is
                    // followed by setQuantityDecimal with the signed amount.
                    OrderDetail orderDetail = new OrderDetail(OrderDetail.DEFAULT_ID, this.getTicketToEdit().getCodeDevice(),
                                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), this.getTicketToEdit().getDetails().size() + 1,
                                Tools.now(), orderable.clone(),1, 0.0F, "In", UUID.randomUUID().toString());
                    orderDetail.setQuantityDecimal(qtty);
                    orderDetail.setComment(comment);
                    // Position -1 tells addToList to append rather than merge into an existing
                    // line.
                    addToList(-1, 1, orderDetail);


            } catch (Exception e) {

                    Debug.e(TAG,"Exception",e);
            }

        }



    }
    /**
     * Uses the orderable's own barcode if it has one, or else every barcode stored for its product
     * id. Printing starts only if at least one barcode exists, a Barcode printer is configured,
     * and the auto-print preference is on (default false).
     */
    private void printBarcode(float quantity, Orderable orderable) {
        try {
                ArrayList<ProductBarcode> barcodes = new ArrayList<>();

                if (orderable.getProductBarcode() == null)
                    barcodes.addAll(MyApplication.getInstance().getDatabase().barCodeHelper.get(orderable.getId()));
                else
                    barcodes.add(orderable.getProductBarcode());
                if (barcodes.size() > 0 && MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Barcode) && LocalPreferenceManager.getInstance(this).getBoolean(LocalPreferenceConstant.PRINT_AUTO_BARCODE, false)) {
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

                    PrintBarcodeDialog printBarcodeDialog = PrintBarcodeDialog.Companion.newInstance(barcodes);

                    // The label count is the quantity cast to int, so 2.7 prints 2 and 0.5 prints
                    // 0.
                    printBarcodeDialog.setOptions((int) quantity);
                    printBarcodeDialog.show(ft, "PrintBarcodeDialog");
                }

        } catch (Exception e) {
            // Any failure while collecting barcodes or opening the dialog ends in the error_entry
            // toast, with no rethrow.
            e.printStackTrace();
            Toast.makeText(EditStockActivity.this, R.string.error_entry, Toast.LENGTH_LONG).show();

        }
    }

    /**
     * Adds a detail to the ticket, or increases the quantity of an existing one.
     *
     * @param position    Position of the existing detail, or -1 to append a new one
     * @param quantity    Value that we want to add (sometimes negative because we remove)
     * @param orderDetail Element we need to add
     */
    public void addToList(int position, int quantity, OrderDetail orderDetail) {

        // Any add or merge marks the ticket as changed, which valid uses when an existing model is
        // being edited.
        editChanged = true;

        if (position == -1) {
            // The position is captured before adding, so it equals the new line's index; with 3
            // lines it is 3.
            position = getTicketToEdit().getDetails().size();
            this.getTicketToEdit().addDetail(orderDetail);
        } else {
            // When merging, the passed orderDetail is replaced by the existing line at that
            // position, and only its integer quantity is increased.
            orderDetail = this.getTicketToEdit().getDetails().get(position);
            orderDetail.setQuantity(orderDetail.getQuantity() + quantity);

        }

        // The adapter is refreshed at the affected position, and the list scrolls so that line is
        // visible.
        this.orderAdapter.notifyDataSetChanged(position);
        listOrderItems.smoothScrollToPosition(position);

    }

    @Override
    public void onItemLongClick(Orderable orderable) {

    }


    /**
     * Shows the ticket's client (the supplier chosen in input mode) by its society name, and hides
     * the menu entries that only apply to orders.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Debug.d(TAG,"onPrepareOptionsMenu() is called");

        if (menu.findItem(R.id.menu_client_order) != null) {
            if (getTicketToEdit() != null && getTicketToEdit().getClient() != null) {
                menu.findItem(R.id.menu_client_order).setVisible(true);
                menu.findItem(R.id.menu_client_order).setTitle(getTicketToEdit().getClient().getSociety());
            } else {
                menu.findItem(R.id.menu_client_order).setVisible(false);
            }
        }

        if (menu.findItem(R.id.menu_comment_order) != null)
            menu.findItem(R.id.menu_comment_order).setVisible(false);

        if (menu.findItem(R.id.menu_payment_order) != null)
            menu.findItem(R.id.menu_payment_order).setVisible(false);

        if (menu.findItem(R.id.menu_alliance_reseaux) != null)
            menu.findItem(R.id.menu_alliance_reseaux).setVisible(false);

        if (menu.findItem(R.id.menu_print_prepare) != null)
            menu.findItem(R.id.menu_print_prepare).setVisible(false);




        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {

        // In model mode, back asks whether to save: memorize runs cash and validation, do_not_save
        // finishes without saving. The other modes finish at once.
        if (editMode == 0)
            new ConfirmDialog(R.string.memorize, R.string.do_not_save, null, getString(R.string.confirm_save_order), ctx) {
                @Override
                public void onCancel() {
                    EditStockActivity.this.finish();
                }

                @Override
                public void onValid() {
                    EditStockActivity.this.cash(null);
                }


            }.show();
        else
            finish();
    }

    /**
     * Kept for a layout onClick binding; it validates through cash instead of closing.
     */
    @SuppressWarnings("unused")
    // Called from an XML onClick; validates the stock
    public void onBackPressed(View v) {

        cash(null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_new_note, menu);
        return true;
    }

    public long saveOrder(long PaymentId) {
        return 0;
    }

    /**
     * With the stock option, an empty ticket just finishes; otherwise AddStockTask sends it, and a
     * positive result code leads to confirmPrint while any other code shows the returned message.
     * Without that option, the steps depend on editMode.
     */
    public void valid() {


        if (MerchantAccount.Companion.getInstance().hasStockOption()) {

                if (this.getTicketToEdit().getDetails().isEmpty()) {
                    finish();
                    return;
                }
                new AddStockTask(ctx, this.getTicketToEdit()) {
                    @Override
                    public void onSuccess(JSONObject result) throws JSONException {
                        if (result.getInt("code") > 0) {
                            EditStockActivity.this.confirmPrint();

                        } else {
                            Toast.makeText(EditStockActivity.this.ctx, result.getString("message"), Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute();
        } else {
            if (editMode == 0) {

                // An empty model asks for confirmation first. Valid runs saveStock, which clears
                // the current stock and finishes because there are no lines.
                if (this.getTicketToEdit().getDetails().isEmpty()) {
                    new ConfirmDialog(R.string.valid, R.string.back, null, ctx.getString(R.string.stock_reset_confirmation), ctx) {

                        @Override
                        public void onValid() {
                            EditStockActivity.this.saveStock(false, null);
                        }

                        @Override
                        public void onCancel() {
                            dismiss();
                        }
                    }.show();
                } else {

                    // A new model, or an edited one that changed, offers to memorize it under a
                    // name; an unchanged existing model is saved as current stock directly.
                    if (editSM == null || editChanged) {
                        AlertView.confirmAlert(R.string.memorize, R.string.skip, ctx.getString(R.string.stock_save_model_stock), ctx.getString(R.string.stock_save_model_stock_description), ctx
                                , () -> {
                                    // The name prompt is prefilled with the existing model's name,
                                    // or left empty for a new model.
                                    new PromptDialog(ctx, R.string.enter_name_stock, editSM == null ? "" : editSM.getName(), InputType.TYPE_CLASS_TEXT, 0) {
                                        @Override
                                        public boolean onOkClicked(String input, boolean stockReset) {
                                            // A blank or whitespace-only name saves nothing and
                                            // returns false; otherwise the trimmed name is used.
                                            if (!input.trim().isEmpty()) {
                                                EditStockActivity.this.saveStock(true, input.trim());
                                                return true;
                                            }
                                            return false;
                                        }
                                    }.show();


                                    // The callbacks given to confirmAlert must return a value,
                                    // hence return null.
                                    return null;
                                }, () -> {
                                    saveStock(false, null);
                                    return null;
                                });
                    } else {

                        saveStock(false, null);

                    }
                }
            } else {
                // Input and output modes pass the ticket lines to stockModelHelper.update and then
                // offer printing; an empty ticket just finishes.
                if (this.getTicketToEdit().getDetails().size() > 0) {
                    MyApplication.getInstance().getDatabase().stockModelHelper.update(this.getTicketToEdit().getDetails());
                    confirmPrint();
                } else {
                    finish();
                }
            }
        }
    }

    /**
     * Every validation entry point (menu, floating button, layout click, back confirmation) goes
     * through here to valid.
     */
    public void cash(View v) {
        valid();
    }

    /**
     * The current stock is deleted first, so an empty ticket leaves it cleared and finishes. With
     * saveStockModel, the old model is deleted by id before the named insert, so an edited model
     * is replaced rather than duplicated. The lines are then inserted as the current stock.
     */
    private void saveStock(boolean saveStockModel, String name) {

        MyApplication.getInstance().getDatabase().stockModelHelper.deleteCurrent();

        if (!this.getTicketToEdit().getDetails().isEmpty()) {
            if (saveStockModel) {

                if (editSM != null) {
                    MyApplication.getInstance().getDatabase().stockModelHelper.delete(editSM.getId());
                }
                MyApplication.getInstance().getDatabase().stockModelHelper.insert(name, this.getTicketToEdit().getDetails());
            }
            MyApplication.getInstance().getDatabase().stockModelHelper.insert(this.getTicketToEdit().getDetails());

            confirmPrint();
        } else {
            finish();
        }
    }

    /**
     * Both answers end in finish. Print first fetches the stock through GetStockTask and hands it
     * to the print service; on error it finishes without printing.
     */
    private void confirmPrint() {


        AlertView.confirmAlert(R.string.print, R.string.not_print, getString(R.string.question_print_stock), getString(R.string.stock_updated), this
                , () -> {


                    new GetStockTask(false, -99L, true) {
                        @Override
                        public void onTaskSuccess(JSONArray stock) {
                            PrintServiceManager.Companion.getInstance().startService(EditStockActivity.this.getApplicationContext(),service -> {service.launchStateStock(stock);});

                            EditStockActivity.this.finish();
                        }

                        @Override
                        public void onError() {
                            EditStockActivity.this.finish();
                        }
                    }.launch(this);





                    return null;
                }
                , () -> {
                    finish();
                    return null;
                });


    }


    /**
     * The int overload handles the item; its result is ignored, and super is always called.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onOptionsItemSelected(item.getItemId());

        return super.onOptionsItemSelected(item);
    }

    /**
     * Home behaves like back, save validates and barcode opens the prompt; true is returned for
     * every id, handled or not.
     */
    public boolean onOptionsItemSelected(int id) {


        if (id == android.R.id.home) {
            this.onBackPressed();
            return true;
        }

        if (id == R.id.menu_save_order) {
            cash(null);
            return true;
        }

        if (id == R.id.menu_barcode) {
            _launchAskBarCode();
        }

        return true;
    }

    /**
     * The dialog is kept in a field so onActivityResult can dismiss it when the camera scanner
     * returns.
     */
    public void _launchAskBarCode() {

        promptBarCodeDialog = new PromptBarCodeDialog(ctx) {
            @Override
            public boolean onOkClicked(String sequence, boolean scanMode) {
                // Only non-blank input is handled, and it is trimmed first; blank input just
                // closes with true.
                if (!sequence.trim().isEmpty())
                    EditStockActivity.this._handleBarCode(sequence.trim());

                return true;
            }
        };
        promptBarCodeDialog.show();

    }


    public PromptBarCodeDialog promptBarCodeDialog;

    /**
     * Tries a known barcode first, looking up the orderable through the ticket's sale method id. A
     * barcode with a product but no orderable shows an error naming the product, or "Undefined" if
     * the product is missing. Only an unknown barcode opens the create-or-edit menu.
     */
    @Override
    public void _handleBarCode(String sequence) {
        boolean founded = false;

        ProductBarcode productBarCode = MyApplication.getInstance().getDatabase().barCodeHelper.getProduct(sequence);
        if (productBarCode != null) {
            Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(this.getTicketToEdit().getSaleMethod().getId(), productBarCode.getIdProduct());
            if (orderable != null) {
                orderable.setProductBarcode(productBarCode);
                // The barcode is attached so printBarcode uses it instead of every stored barcode.
                // The base price starts at 0 before the quantity dialog sets the price on the
                // clone.
                orderable.setBasePrice(0f);


                addOrderable(orderable, true,0f,"");



                founded = true;

            } else {
                Product currentProduct = MyApplication.getInstance().getDatabase().productHelper.get(productBarCode.getIdProduct(), false);
                new MyAlertDialog(R.string.error, String.format(ctx.getString(R.string.used_barcode_no_price), (currentProduct != null ? currentProduct.getShortName() : "Undefined")), ctx, null).show();
                founded = true;
            }
        }

        // The scanner state is reset on every path, whether the barcode was found or not.
        scannerManager.reset();



        if (!founded)
            contextBarCodeMenu(sequence);
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Marks the ticket as changed before asking the ticket to remove the line; once it is removed,
     * the callback refreshes both the ticket list and the product grid.
     */
    @Override
    public void onRowLongClicked(OrderDetail orderDetail) {
        editChanged = true;
        RemoveDetailCallback removeDetailCallback = () -> {
            orderAdapter.notifyDataChanged();
            recyclerViewAdapterForProducts.notifyDataSetChanged();
        };
        if (getTicketToEdit() != null)
            getTicketToEdit().remove(ctx,removeDetailCallback,orderDetail);
    }

    @Override
    public void onItemClicked(OrderDetail orderDetail) {
        // not used here
    }

    @Override
    public void addOrderable(Orderable orderable, boolean edit, int position, float quantity) {
        // not used here
    }

    /**
     * Swaps the empty-list placeholder and the list depending on the line count; the discount
     * label is always hidden, since stock lines have no discount.
     */
    @Override
    public void onOrderChanged() {

        if (empty_order_list != null && listOrderItems != null) {
            if (getTicketToEdit().getDetails().size() == 0) {
                empty_order_list.setVisibility(View.VISIBLE);
                listOrderItems.setVisibility(View.GONE);
            } else {
                empty_order_list.setVisibility(View.GONE);
                listOrderItems.setVisibility(View.VISIBLE);

            }
        }
        if (discountTextView != null)
            discountTextView.setVisibility(View.GONE);



    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent i) {
        super.onActivityResult(requestCode, resultCode, i);


        // A product screen result carries the product id in PRODUCT; when it is absent, -99L is
        // returned, which fails the positive check and shows error_retry.
        if (i != null && requestCode == RequestCodeManager.EDIT_PRODUCT_REQUEST) {

            long idProduct = i.getLongExtra("PRODUCT", -99L);

            if (idProduct > 0) {


                // The orderable is looked up with -99L as the sale method id, the same value the
                // ticket was given in onCreate.
                Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(-99L, idProduct);

                if (orderable != null) {
                    String barcodeFromCu = i.getStringExtra("BARCODE_PRODUCT");
                    // A barcode returned by the product screen is attached, so automatic label
                    // printing uses that barcode.
                    if (barcodeFromCu != null) {
                        orderable.setProductBarcode(new ProductBarcode(barcodeFromCu, orderable.getId()));
                    }
                    addOrderable(orderable, true,0f,"");
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.error_retry), Toast.LENGTH_SHORT).show();

                }

            }
            else
                Toast.makeText(getApplicationContext(), getString(R.string.error_retry), Toast.LENGTH_SHORT).show();

        } else if (requestCode == IntentIntegrator.REQUEST_CODE) {
            // Result of the barcode scanner activity

            if (promptBarCodeDialog != null && promptBarCodeDialog.isShowing())
                promptBarCodeDialog.dismiss();

            // The camera scan result is parsed, and any content is passed to _handleBarCode, the
            // same path as typed input.
            IntentResult scanResult = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, i);
            if (scanResult != null) {
                String scanContent = scanResult.getContents();
                if (scanContent != null) {
                    _handleBarCode(scanContent);
                }

            }
        }
    }

}
