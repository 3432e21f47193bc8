/*
 * Turns the new-order screen into a barcode lookup that opens a print-barcode dialog for a product
 * instead of building an order. onCreate hides the order-only controls, sets up a product grid
 * beside the rubric fragment, and starts an empty ticket whose sale method has id -99. A barcode
 * typed into the prompt dialog or returned by the scanner goes to _handleBarCode. A known barcode
 * with a priced product reaches the private addOrderable, which shows PrintBarcodeDialog with
 * every barcode stored for that product. An unknown barcode opens a menu to create or edit a
 * product, and that activity's result comes back through onActivityResult to the same dialog.
 */
package com.evvador.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.EditProductActivity;
import com.evvador.activities.datas.ItemProductActivity;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.PrintBarcodeDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptBarCodeDialog;
import com.evvador.interfaces.RemoveDetailCallback;
import com.evvador.manager.LogManager;
import com.evvador.manager.RequestCodeManager;
import com.evvador.manager.ScannerManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.GridSizeSettings;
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
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.UUID;

public class TakeBarcodeActivity extends MyAppCompatActivity implements OrderNotifyAdapter, OnStartDragListener, RecyclerViewItemClickInterface, TakeOrderInterface, BarcodeHandlerInterface {

    /**
     * Tag passed to every Debug log call in this class.
     */
    protected static String TAG = "TakeBarcodeActivity";

    /**
     * Kept in a field because the span lookup set in onCreate reads its span count to make header
     * rows fill a whole row.
     */
    private GridLayoutManager gridLayoutManagerForProducts;
    private RecyclerView recyclerViewForProducts;

    /**
     * Adapter for the product grid; the span lookup asks it which positions are headers.
     */
    private OrderableRecyclerView recyclerViewAdapterForProducts;

    /**
     * Shows the ticket's details through orderAdapter; addToList scrolls it to the newest row.
     */
    public RecyclerView listOrderItems;

    private ProgressDialog progressDialog;

    private LinearLayout empty_order_list;

    public NoteDetailAdapter orderAdapter;

    public LinearLayout progressBar;

    private TextView headerDetail;

    private BottomNavigationView bottomNavigationView;

    private LinearLayout container;

    private BottomAppBar bottomAppBar;

    /**
     * Kept in a field so onActivityResult can dismiss the manual-entry dialog when a scanner
     * result arrives while it is still open.
     */
    public PromptBarCodeDialog promptBarCodeDialog;
    /**
     * Reset by _handleBarCode after every barcode it handles, whatever the outcome.
     */
    private ScannerManager scannerManager;

    private LinearLayout orderTotalLayout;

    private Button closeBtn, chargeBtn, logBtn, smBtn;

    private RubricListFragment rubricListFragment;

    /**
     * Reported through isCreationMode; starts false.
     */
    public boolean creationMode = false;

    /**
     * Holds this activity so the anonymous dialog subclasses, toasts and intents below can use it
     * as their context.
     */
    private Activity ctx;

    @Override
    public LinearLayout getProgressBar() {
        return progressBar;
    }

    public boolean isCreationMode() {
        return creationMode;
    }

    @Override
    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_order);

        ctx = this;

        // Created before any view lookup, so getProgressDialog returns a dialog for the whole life
        // of the activity after onCreate.
        progressDialog = new ProgressDialog(ctx,null);

        recyclerViewForProducts = findViewById(R.id.recycler_view);
        listOrderItems = findViewById(R.id.list_order_items);

        LinearLayoutManager llm2 = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);

        listOrderItems.setLayoutManager(llm2);

        progressBar = findViewById(R.id.progressBar);
        headerDetail = findViewById(R.id.headerDetail);

        smBtn = findViewById(R.id.button_sale_method);
        container = findViewById(R.id.container);
        orderTotalLayout = findViewById(R.id.order_total_layout);
        chargeBtn = findViewById(R.id.chargeBtn);
        logBtn = findViewById(R.id.button_log);
        empty_order_list = findViewById(R.id.empty_order_list);
        closeBtn = findViewById(R.id.closeBtn);

        bottomAppBar = findViewById(R.id.bottomAppBar);

        // findViewById returns null when the shared layout has no view with that id, so each
        // optional view is checked before it is changed.
        if (container != null) container.setWeightSum(5);
        if (bottomAppBar != null) bottomAppBar.setVisibility(View.GONE);

        // Barcode
        ViewGroup topWeightLinearLayout = findViewById(R.id.topWeightLinearLayout);
        // The weight row, order card, memorize and expand buttons, total, navigation bar and FAB
        // all belong to order taking and are hidden here.
        if (topWeightLinearLayout != null) topWeightLinearLayout.setVisibility(View.GONE);

        ViewGroup cardView = findViewById(R.id.orderListCardView);
        if (cardView != null) cardView.setVisibility(View.INVISIBLE);

        View memorizeBtn = findViewById(R.id.memorizeBtn);
        if (memorizeBtn != null) memorizeBtn.setVisibility(View.GONE);

        View expandBtn = findViewById(R.id.ImageButtonExpand);
        if (expandBtn != null) expandBtn.setVisibility(View.INVISIBLE);

        View scanBtn = findViewById(R.id.ImageButtonScan);
        if (scanBtn != null) {
            scanBtn.setVisibility(View.VISIBLE);
            // The scan button is the one header control this screen leaves visible.
            scanBtn.setOnClickListener(view -> Tools.takePhoto(getContext()));
        }

        View totalOrder = findViewById(R.id.total_order);
        if (totalOrder != null) totalOrder.setVisibility(View.INVISIBLE);

        bottomNavigationView = findViewById(R.id.bottom_navigation);
        if (bottomNavigationView != null) bottomNavigationView.setVisibility(View.GONE);

        FloatingActionButton fabButton = findViewById(R.id.bottom_fab);
        if (fabButton != null) fabButton.setVisibility(View.GONE);

        rubricListFragment = (RubricListFragment) getSupportFragmentManager().findFragmentById(R.id.RubricListFragment);

        MaterialToolbar myToolbar = findViewById(R.id.toolbar_top);

        // Setup log button
        setLogManager(new LogManager(this, logBtn, false) {

            @Override
            public void onLogged() {
            }
        });
        // initialize runs before updateLogButton so the button reflects the manager's state once
        // it has been set up.
        getLogManager().initialize();
        getLogManager().updateLogButton();

        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The column count comes from the user's grid setting.
        gridLayoutManagerForProducts = new GridLayoutManager(this, GridSizeSettings.getColumns(ctx));
        gridLayoutManagerForProducts.setOrientation(LinearLayoutManager.VERTICAL);

        // A header position takes the full span count and any other position takes one cell; with
        // 3 columns a header fills the row and products sit three per row. The adapter it reads is
        // assigned a few lines below, before the grid is laid out.
        gridLayoutManagerForProducts.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup(){
            @Override
            public int getSpanSize(int position){
                return recyclerViewAdapterForProducts.isItemHeader(position) ? gridLayoutManagerForProducts.getSpanCount() : 1;
            }
        });

        recyclerViewForProducts.setLayoutManager(gridLayoutManagerForProducts);
        recyclerViewForProducts.setHasFixedSize(true);
        recyclerViewAdapterForProducts = new OrderableRecyclerView(this, getTicketToEdit(), new ArrayList<>(), false);
        recyclerViewForProducts.setAdapter(recyclerViewAdapterForProducts);
        recyclerViewForProducts.setPadding(0, 0, 0, 0);

        scannerManager = new ScannerManager();

        if (rubricListFragment != null){
            // The rubric fragment is started with the id -99.
            rubricListFragment.initialize(-99L);
        }

        // Init empty ticket with a sale method
        setTicketToEdit(NoteTicket.newInstance(this, ServiceManager.getInstance().getCurrent(), new SaleMethod(-99L, ""), true));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.barcodes);
        }

        if (headerDetail != null)
            headerDetail.setText(R.string.barcodes);

        // Row clicks and order changes from the detail list come back to this activity through the
        // two delegates.
        orderAdapter = new NoteDetailAdapter(this, getTicketToEdit(), false, false);
        orderAdapter.clickDelegate = this;
        orderAdapter.orderDelegate = this;
        orderAdapter.notifyDataChanged();
        listOrderItems.setAdapter(orderAdapter);

        if (orderTotalLayout != null) orderTotalLayout.setVisibility(View.GONE);

        if (chargeBtn != null) {
            chargeBtn.setVisibility(View.VISIBLE);
            chargeBtn.setText(getString(R.string.valid));
        }

        if (closeBtn != null) {
            closeBtn.setText(R.string.back);
            // Back goes through onBackPressed, which only finishes the activity.
            closeBtn.setOnClickListener(view -> onBackPressed());
        }

        if (smBtn != null) smBtn.setVisibility(View.GONE);
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
    }

    @Override
    public OrderableRecyclerView getRecyclerViewAdapterForProducts() {
        return recyclerViewAdapterForProducts;
    }

    /**
     * Interface method left empty; taps in the grid reach the private overload below instead.
     */
    @Override
    public void addOrderable(Orderable orderable, boolean fromRecyclerView, int position, float price){
        // do nothing
    }

    @Override
    public void onItemClick(int position, Orderable orderable) {
        // The String "" as fourth argument picks the private addOrderable, so a tap opens the
        // print dialog for that product and does not add it to the ticket.
        addOrderable(orderable, true, 0, "");
        rubricListFragment.hideCustomSearch();
    }

    @Override
    public void onItemLongClick(Orderable orderable) {
        // do nothing
    }

    /**
     * Offered for a barcode the database does not know, with one option to create a product and
     * one to edit an existing one.
     */
    private void contextBarCodeMenu(String sequence){
        ArrayList menuItems = new ArrayList<>();
        menuItems.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_C_PRODUCT, ctx.getString(R.string.dialog_context_barcode_add_product), null, MyIcons.Companion.getPlus()));
        menuItems.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_E_PRODUCT, ctx.getString(R.string.dialog_context_barcode_update_product), null, MyIcons.Companion.getEdit()));

        MyListDialog menu = new MyListDialog(ctx, menuItems) {
            @Override
            public void onListItemClick(ListDialogItem item) {
                // nothing to do
            }

            @Override
            public void onListItemClick(int id) {

                // Both options carry the scanned sequence as product_barcode and use
                // EDIT_PRODUCT_REQUEST, so onActivityResult treats their results the same way;
                // only creation also sends instant_edit.
                if (id == MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_C_PRODUCT){
                    Intent intent = new Intent(TakeBarcodeActivity.this.ctx, EditProductActivity.class);
                    intent.putExtra("product_barcode", sequence);
                    intent.putExtra("instant_edit", true);
                    TakeBarcodeActivity.this.startActivityForResult(intent, RequestCodeManager.EDIT_PRODUCT_REQUEST);
                }else if (id == MyListDialog.MyListOption.CONTEXT_MENU_BARCODE_E_PRODUCT){
                    Intent intent = new Intent(TakeBarcodeActivity.this.ctx, ItemProductActivity.class);
                    intent.putExtra("product_barcode", sequence);
                    TakeBarcodeActivity.this.startActivityForResult(intent, RequestCodeManager.EDIT_PRODUCT_REQUEST);
                }
            }
        };
        // The menu's title is the scanned sequence itself.
        menu.setTitle(sequence);
        menu.show();
    }

    /**
     * Loads every barcode stored for the orderable's id; an empty list gives a toast and returns,
     * so the print dialog never opens with nothing to print.
     */
    private void addOrderable(Orderable orderable, boolean fromView, float value, String fromOperator) {
        // Fetch Ordered Barcode
        ArrayList<ProductBarcode> list = MyApplication.getInstance().getDatabase().barCodeHelper.get(orderable.getId());
        if (list.isEmpty()){
            Toast.makeText(ctx, ctx.getString(R.string.product_no_barcode), Toast.LENGTH_SHORT).show();
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // launch fragment
        PrintBarcodeDialog fragment = PrintBarcodeDialog.Companion.newInstance(list);
        fragment.setOptions(1);
        fragment.show(ft, "PrintBarcodeDialog");
    }

    public Bundle getBundle() {
        return null;
    }

    public void initialize(long rubricId, long subRubricId, int nbColumns, long productId) {
        // do nothing
    }

    public void addToList(Orderable orderable, int quantity){
        try {

            OrderDetail orderDetail = new OrderDetail(OrderDetail.DEFAULT_ID, getTicketToEdit().getCodeDevice(),
                            MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), getTicketToEdit().getDetails().size() + 1,
                            Tools.now(), orderable.clone(), quantity, 0, "In", UUID.randomUUID().toString());
            addToList(-1, 1, orderDetail);
        }catch (Exception ex){
            Debug.e(TAG, "Exception", ex);
        }
    }

    public void addToList(int position, int previousDetailId, OrderDetail orderDetail){
        // The count taken before adding equals the new detail's index; with 2 details the new one
        // lands at index 2, which the adapter is told about and the list scrolls to.
        int orderID = getTicketToEdit().getDetails().size();

        getTicketToEdit().addDetail(orderDetail);

        orderAdapter.notifyDataSetChanged(orderID);
        listOrderItems.smoothScrollToPosition(orderID);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Debug.d(TAG, "onPrepareOptionsMenu() is called");

        // The client item is shown, titled with the client's society, only when the ticket has a
        // client; the other order actions below are always hidden on this screen.
        if (menu.findItem(R.id.menu_client_order) != null){
            if (getTicketToEdit() == null || getTicketToEdit().getClient() == null)
                menu.findItem(R.id.menu_client_order).setVisible(false);
            else {
                menu.findItem(R.id.menu_client_order).setVisible(true);
                menu.findItem(R.id.menu_client_order).setTitle(getTicketToEdit().getClient().getSociety());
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
        finish();
    }

    /**
     * The View-taking variant chains to cash and then valid.
     */
    public void onBackPressed(View view) {
        cash(null);
    }

    public void cash(View view) {
        valid();
    }

    public void valid() {
        // dummy
    }

    public long saveOrder(long userId) {
        return 0;
    }

    /**
     * The shared order menu is inflated, and its search action view is handed to the rubric
     * fragment to filter the product grid.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_new_note, menu);

        MenuItem menuItem = menu.findItem(R.id.menu_search);

        if (menuItem != null) {
            rubricListFragment.setCustomSearchField((SearchView) menuItem.getActionView());
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The int overload's result is not used; the framework gets super's answer.
        onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }

    /**
     * Home goes back, save goes through cash, and barcode opens the manual prompt; every id,
     * matched or not, returns true.
     */
    public boolean onOptionsItemSelected(int itemId) {

        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }

        if (itemId == R.id.menu_save_order){
            cash(null);
            return true;
        }

        if (itemId == R.id.menu_barcode){
            _launchAskBarCode();
        }

        return true;
    }

    public void _launchAskBarCode(){
        promptBarCodeDialog =new PromptBarCodeDialog(ctx){
            @Override
            public boolean onOkClicked(String input, boolean check) {
                // Input is trimmed, and blank input is dropped without a lookup.
                if (!input.trim().isEmpty()) TakeBarcodeActivity.this._handleBarCode(input.trim());
                return true;
            }
        };
        promptBarCodeDialog.show();
    }

    @Override
    public void _handleBarCode(String sequence){
        boolean hasBeenFetched = false;

        // Fetch product based on barcode
        ProductBarcode productBarcode = MyApplication.getInstance().getDatabase().barCodeHelper.getProduct(sequence);
        if (productBarcode != null) {
            Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(getTicketToEdit().getSaleMethod().getId(), productBarcode.getIdProduct());

            if (orderable != null) {
                orderable.setProductBarcode(productBarcode);
                orderable.setBasePrice(0);
                addOrderable(orderable, true, 0, "");
            } else {
                Product product = MyApplication.getInstance().getDatabase().productHelper.get(productBarcode.getIdProduct(), false);
                String message = String.format(ctx.getString(R.string.used_barcode_no_price), product != null ? product.getShortName() : "Undefined");
                new MyAlertDialog(R.string.error, message, ctx, null).show();
            }
            // Set in both branches, so the context menu below appears only when the barcode is not
            // in the database at all.
            hasBeenFetched = true;
        }
        scannerManager.reset(); // Scanner reset
        if (!hasBeenFetched){
            contextBarCodeMenu(sequence);
        }
    }

    @Override
    public void onRowLongClicked(OrderDetail orderDetail) {
        // Runs after the ticket removes the detail and refreshes both the detail list and the
        // product grid.
        RemoveDetailCallback removeDetailCallback = () -> {
            orderAdapter.notifyDataChanged();
            recyclerViewAdapterForProducts.notifyDataSetChanged();
        };
        getTicketToEdit().remove(ctx, removeDetailCallback, orderDetail);
    }

    @Override
    public void onItemClicked(OrderDetail orderable) {
    }

    @Override
    public void onHeaderClicked(OrderDetail orderable) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // A create or edit result with data returns the product id under PRODUCT, read with a
        // default of -99. Any id above 0 loads its orderable with sale method -99, attaches the
        // BARCODE_PRODUCT barcode when present, and opens the print dialog. A missing id or
        // product shows the retry toast.
        if (intent != null && requestCode == RequestCodeManager.EDIT_PRODUCT_REQUEST){
            long idProduct = intent.getLongExtra("PRODUCT", -99);
            if (idProduct > 0){
                // fetch product from DB
                Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(-99, idProduct);

                if (orderable != null){
                    String barcode = intent.getStringExtra("BARCODE_PRODUCT");
                    if (barcode != null) orderable.setProductBarcode(new ProductBarcode(barcode, orderable.getId()));
                    addOrderable(orderable, true, 0, "");
                }else Toast.makeText(getApplicationContext(), getString(R.string.error_retry), Toast.LENGTH_SHORT).show();

            }else Toast.makeText(getApplicationContext(), getString(R.string.error_retry), Toast.LENGTH_SHORT).show();

        }else {

            // An edit result without data lands here and matches no request code, so it does
            // nothing. For a scanner result the manual prompt is closed first, and a null result
            // or null contents, as from a cancelled scan, is ignored.
            if (requestCode == IntentIntegrator.REQUEST_CODE) {
                if (promptBarCodeDialog != null && promptBarCodeDialog.isShowing()) promptBarCodeDialog.dismiss();
                IntentResult result = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, intent);
                if (result != null) {
                    if (result.getContents() != null) _handleBarCode(result.getContents());
                }
            }
        }
    }

    /**
     * Gives the implemented interfaces this activity as their context.
     */
    @Override
    public MyAppCompatActivity getContext() {
        return this;
    }

    @Override
    public void onOrderChanged() {
        // do nothing
    }
}
