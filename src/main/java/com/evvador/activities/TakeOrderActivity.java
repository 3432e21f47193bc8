/*
 * Runs the order-taking screen, with a product grid on one side and the order lines of the edited
 * ticket on the other. onCreate wires the views and then fetches the current service
 * asynchronously. Only a non-null service lets initialize build the ticket for the chosen sale
 * method; it then either loads an existing order through getOrder or starts a new one and asks for
 * a client. Products picked by tap, by barcode or returned from product editing go to
 * addOrderable. That method may first open a quantity, price, menu or option dialog before
 * addToList appends a line or increases an existing one. Saving goes through EditOrderTask, gated
 * by the configuration dialog's validity check.
 */
package com.evvador.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drabenia.CashlessManager;
import com.evvador.R;
import com.evvador.activities.datas.ClientActivity;
import com.evvador.activities.datas.EditClientActivity;
import com.evvador.activities.datas.EditProductActivity;
import com.evvador.activities.datas.ItemProductActivity;
import com.evvador.adapter.NoteDetailAdapter;
import com.evvador.adapter.OrderableRecyclerView;
import com.evvador.asynctask.EditOrderTask;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.asynctask.clients.GetClientRefTask;
import com.evvador.asynctask.multipos.GetServiceTask;
import com.evvador.datas.GenerateOrderTicketResponse;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Product;
import com.evvador.datas.ProductBarcode;
import com.evvador.datas.Rubric;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.Service;
import com.evvador.datas.UnitMeasure;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.GroupDiscount;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.scans.BalanceScan;
import com.evvador.datas.scans.ExaQRScan;
import com.evvador.datas.scans.HelmacQRScan;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.AskPriceDialog;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.OptionsDialog;
import com.evvador.dialogs.OrderConfigurationDialog;
import com.evvador.dialogs.OrderSavedDialog;
import com.evvador.dialogs.ProductStateDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptBarCodeDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.productoptions.ChooseMenuProductDialogFragment;
import com.evvador.dialogs.productoptions.ChooseProductOptionDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.interfaces.RemoveDetailCallback;
import com.evvador.manager.DisplayScreenManager;
import com.evvador.manager.LogManager;
import com.evvador.manager.RequestCodeManager;
import com.evvador.preferences.GridSizeSettings;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.OnStartDragListener;
import com.evvador.utility.OrderNotifyAdapter;
import com.evvador.utility.PaymentArrayList;
import com.evvador.utility.RecyclerViewItemClickInterface;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomnavigation.LabelVisibilityMode;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the callback interfaces that its adapters, dialogs and key handlers call back into.
 * The ticket being edited is read through getTicketToEdit throughout and replaced only in
 * initialize.
 */
public class TakeOrderActivity extends MyTakeDocumentActivity implements ChooseMenuProductDialogFragment.DialogMenuSelectionInterface, OrderNotifyAdapter, OnStartDragListener, RecyclerViewItemClickInterface, TakeOrderInterface, BarcodeHandlerInterface, VolumeHandlerInterface {

    /**
     * Log tag for most Debug calls here, including those in the static getJsonOrderDetails; a few
     * calls pass their own literal tags instead.
     */
    protected static String TAG = "TakeOrderActivity";

    public LinearLayout progressBar;

    public RecyclerView listOrderItems;
    /**
     * Created only in fInitialize, so it stays null until the service and, when editing, the order
     * have been loaded. addToList, setUpClient and the discount dialog all dereference it.
     */
    public NoteDetailAdapter orderAdapter;
    private BottomNavigationView bottomNavigationView;
    private Bundle bundle;
    private FloatingActionButton bottom_fab;
    /**
     * Main-looper handler whose messages go to an EditDataHandler with every callback left empty.
     * It is exposed only through getHandler.
     */
    private Handler handler;
    private ProgressDialog progressDialog;
    private OrderConfigurationDialog orderConfigurationDialog;
    /**
     * Written by _launchEditInformations on each call and read later by the configuration dialog's
     * callback to decide whether closing the dialog continues into cash.
     */
    private boolean orderConfigurationCash;
    private TextView headerDetail;

    private Button smBtn, memorizeBtn, logBtn, chargeBtn, closeBtn;
    private LinearLayout empty_order_list;
    private TextView totalOrder, quantityOrder, discountTextView;
    private Activity ctx;
    /**
     * Taken from the POINT_OF_SALE extra, or from the application's point of sale when that extra
     * is zero or negative. It is passed to every EditOrderTask.
     */
    private long idPointOfSale;
    private RubricListFragment rubricListFragment;
    private OrderableRecyclerView recyclerViewAdapterForProducts;

    public PromptBarCodeDialog promptBarCodeDialog;
    private Order currentOrder;
    private MaterialToolbar toolbarTop;
    /**
     * Resolved from the SALE_METHOD extra in initialize. The ticket's own sale method can later
     * change through smBtn without updating this field.
     */
    private SaleMethod currentSaleMethod;
    /**
     * Set only after GetServiceTask succeeds with a non-null value. It is passed to the new
     * NoteTicket and to order conversion in getOrder.
     */
    private Service service;
    private RecyclerView recyclerViewForProducts;
    private GridLayoutManager gridLayoutManagerForProducts;

    public LinearLayout getProgressBar() {
        return progressBar;
    }

    public Bundle getBundle() {
        return bundle;
    }

    /**
     * True for a brand-new ticket and for a copy not yet saved. getOrder clears it once a saved
     * order has been applied to the ticket.
     */
    public boolean creationMode = false;

    public boolean isCreationMode() {
        return creationMode;
    }

    /**
     * Returns null until fInitialize has run.
     */
    public NoteDetailAdapter getNoteDetailAdapter() {
        return this.orderAdapter;
    }

    public ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    public Handler getHandler() {
        return handler;
    }


    /**
     * Called back by the menu selection dialog. With byPass nothing is added and the adapter is
     * only notified, with -99 passed as the position. Otherwise the detail goes through addToList
     * as a new line (idParent -1) with quantity 1.
     */
    @Override
    public void onValidMenuSelection(boolean byPass, OrderDetail orderDetail) {
        Debug.d(TAG, "onValidMenuSelection");
        Debug.d(TAG, "item id = " + orderDetail.getId());
        if (byPass) {
            orderAdapter.notifyDataSetChanged(-99);
        } else {
            addToList(-1, 1, orderDetail);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the expiration check returns true, onCreate stops here, before the layout or any
        // field is set.
        if (Tools.checkExpiration(this, true)) return;
        setContentView(R.layout.activity_new_order);
        // The extras supply POINT_OF_SALE, SALE_METHOD, ORDER and COPY_MODE, read later.
        // initialize and getOrder use bundle without a null check, so the launching intent has to
        // carry extras.
        bundle = getIntent().getExtras();
        ctx = this;

        // One progress dialog is shared by the service task, the order loading and
        // EditDataHandler.
        progressDialog = new ProgressDialog(ctx, null);

        recyclerViewForProducts = findViewById(R.id.recycler_view);

        listOrderItems = findViewById(R.id.list_order_items);

        // The order lines are shown as a plain vertical list under the ticket's adapter.
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        listOrderItems.setLayoutManager(llm);

        progressBar = findViewById(R.id.progressBar);
        headerDetail = findViewById(R.id.headerDetail);

        smBtn = findViewById(R.id.button_sale_method);
        memorizeBtn = findViewById(R.id.memorizeBtn);

        empty_order_list = findViewById(R.id.empty_order_list);

        totalOrder = findViewById(R.id.total_order);
        quantityOrder = findViewById(R.id.quantity_order);
        discountTextView = findViewById(R.id.discount_textView);
        chargeBtn = findViewById(R.id.chargeBtn);
        logBtn = findViewById(R.id.button_log);
        closeBtn = findViewById(R.id.closeBtn);
        // Looked up from the layout. initialize skips the fragment when it is absent, but the
        // sale-method picker and onItemClick call it directly.
        rubricListFragment = (RubricListFragment) getSupportFragmentManager().findFragmentById(R.id.RubricListFragment);

        toolbarTop = (MaterialToolbar) findViewById(R.id.toolbar_top);


        // Several views exist only in some layouts, so each optional one is null-checked before
        // use.
        if (headerDetail != null) {
            headerDetail.setText(R.string.detail_order);
        }

        // The log manager is installed only when the layout has a log button. Its onLogged hook
        // does nothing here.
        if (logBtn != null) {
            setLogManager(new LogManager(this, logBtn, false) {
                public void onLogged() {
                }
            });
            getLogManager().initialize();
            getLogManager().updateLogButton();
        }


        // getSupportActionBar is dereferenced right away, so the layout has to provide the top
        // toolbar.
        setSupportActionBar(toolbarTop);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        bottom_fab = findViewById(R.id.bottom_fab);
        // The floating button saves the order through the same path as the save menu item.
        if (bottom_fab != null) {
            bottom_fab.setOnClickListener(clickedView -> cash(null));

        }
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        // When present, the bottom navigation hosts the activity_new_order menu and sends taps to
        // the int-based onOptionsItemSelected, like the toolbar does. onCreateOptionsMenu then
        // skips the toolbar menu so the items do not appear twice.
        if (bottomNavigationView != null) {

            bottomNavigationView.setItemActiveIndicatorEnabled(false);
            bottomNavigationView.inflateMenu(R.menu.activity_new_order);
            bottomNavigationView.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
            bottomNavigationView.setOnItemSelectedListener(item -> {
                onOptionsItemSelected(item.getItemId());
                return true;
            });

        }


        // The column count comes from GridSizeSettings, which _handleVolume changes. Header
        // positions span the whole row and every other cell takes one column; with 5 columns, a
        // header takes span 5.
        gridLayoutManagerForProducts = new GridLayoutManager(this, GridSizeSettings.getColumns(ctx));
        gridLayoutManagerForProducts.setOrientation(GridLayoutManager.VERTICAL);
        gridLayoutManagerForProducts.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return recyclerViewAdapterForProducts.isItemHeader(position) ? gridLayoutManagerForProducts.getSpanCount() : 1;
            }
        });
        recyclerViewForProducts.setLayoutManager(gridLayoutManagerForProducts);
        recyclerViewForProducts.setHasFixedSize(true);


        // The product adapter starts with an empty list. Its contents are supplied by whatever
        // obtains it through getRecyclerViewAdapterForProducts.
        recyclerViewAdapterForProducts = new OrderableRecyclerView(this, getTicketToEdit(), new ArrayList<>(), true);
        recyclerViewForProducts.setAdapter(recyclerViewAdapterForProducts);


        // In order mode the memorize button is hidden and the charge and close buttons are
        // relabelled for validating and closing an order.
        if (memorizeBtn != null) memorizeBtn.setVisibility(View.GONE);
        if (chargeBtn != null) chargeBtn.setText(R.string.valid_order);
        if (closeBtn != null) closeBtn.setText(R.string.close_order);
        if (smBtn != null)
            smBtn.setOnClickListener(clickedView -> {
                // Only sale methods enabled for orders are offered. The chosen index j maps
                // straight into this same list.
                List<SaleMethod> enabledInOrder = MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInOrder();
                ArrayAdapter<SaleMethod> arrayAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_list_item_1, enabledInOrder);
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx).setTitle(getString(R.string.sale_method)).setAdapter(arrayAdapter, (dialogInterface, j) -> {
                    // Picking a method changes the ticket's sale method, relabels the button or
                    // subtitle, and asks the rubric fragment to reset its current list.
                    getTicketToEdit().setSaleMethod(enabledInOrder.get(j));
                    updateSaleMethod();
                    rubricListFragment.resetCurrentList();
                });
                alertDialogBuilder.show();
            });


        // The EditDataHandler overrides are all empty, so messages posted to this handler cause no
        // visible reaction from this activity.
        handler = new Handler(Looper.getMainLooper(), new EditDataHandler(this, progressDialog) {

            @Override
            public void onShowMessage(int iCase) {

            }

            @Override
            public void onDeleted(JSONObject jsonObject) {

            }

            @Override
            public void onAdded(JSONObject jsonObject) {

            }

            @Override
            public void onAddError(JSONObject jsonObject) {

            }

            @Override
            public void onSynchronized(JSONObject jsonObject) {

            }

            @Override
            public void onSynchronizeError(JSONObject jsonObject) {

            }
        });

        // initialize runs only once the service is known. A null service closes the activity, and
        // an error is shown before it closes.
        getCurrentService();
    }

    /**
     * Fetches the service with the shared progress dialog. A successful null result finishes the
     * activity silently. An error shows an alert whose callback finishes it. Only a non-null
     * service is stored before initialize runs.
     */
    private void getCurrentService() {
        GetServiceTask getServiceTask = new GetServiceTask(progressDialog) {
            @Override
            public void onSuccess(Service service) {
                if (service == null) {
                    Debug.d(TAG, "service is null");
                    finish();
                    return;
                }
                TakeOrderActivity.this.service = service;
                initialize();
            }

            @Override
            public void onError(String code) {
                Debug.d(TAG, "code = " + code);
                new MyAlertDialog(R.string.error, R.string.error_open_service, ctx, () -> {
                    finish();
                    return null;
                }).show();
            }
        };
        getServiceTask.launch(this);
    }

    /**
     * Second stage of creation, run after the service is known. It builds a fresh NoteTicket for
     * the sale method and service and then branches on the ORDER extra. A non-zero id loads that
     * order asynchronously, and fInitialize then runs from getOrder. Otherwise the ticket is
     * stamped with the current time and level 0, creationMode is set, the client picker opens and
     * fInitialize wires the list at once.
     */
    public void initialize() {

        // getLong returns 0 when the extra is missing, which triggers the fallback below. For
        // example, no POINT_OF_SALE extra gives 0, and the application's point of sale is used.
        idPointOfSale = bundle.getLong("POINT_OF_SALE");
        if (idPointOfSale <= 0)
            idPointOfSale = MyApplication.getPointOfSaleInfos().getId();

        // The SALE_METHOD extra has to resolve to a stored sale method, because its id is read on
        // the next line and the ticket is built from it.
        currentSaleMethod = MyApplication.getInstance().getDatabase().saleMethodHelper.get(bundle.getLong("SALE_METHOD"));

        if (rubricListFragment != null) rubricListFragment.initialize(currentSaleMethod.getId());


        setTicketToEdit(
                NoteTicket.newInstance(this, service, currentSaleMethod, true)
        );
        updateSaleMethod();

        if (bundle.getLong("ORDER") != 0) {
            getOrder(bundle.getLong("ORDER"));
        } else {
            getTicketToEdit().dateExecution = Calendar.getInstance();
            getTicketToEdit().level = 0L;
            creationMode = true;
            // A new ticket without a client opens ClientActivity. The result is handled under
            // PICK_CLIENT_REQUEST in onActivityResult, where coming back without data and still
            // without a client finishes the activity.
            if (getTicketToEdit().getClient() == null && bundle.getLong("ORDER") == 0)
                _launchChooseClient();

            // The list is wired before the client is chosen, so the screen is usable while
            // ClientActivity is starting.
            fInitialize();
        }
    }

    /**
     * Passes the current client's id, or Client.UNDEFINED_ID when the ticket has none, so the
     * picker can preselect it.
     */
    public void _launchChooseClient() {
        Intent returnClient = new Intent(this, ClientActivity.class);
        returnClient.putExtra("CLIENT", (getTicketToEdit().getClient() == null) ? Client.UNDEFINED_ID : getTicketToEdit().getClient().getId());
        startActivityForResult(returnClient, RequestCodeManager.PICK_CLIENT_REQUEST);
    }

    /**
     * Recursively turns a JSON array of order details into OrderDetail objects appended to list.
     * Each element resolves to an Orderable for the ticket's sale method, or one is built from the
     * product and its rubric. Nested details arrays are processed with the new detail as parent
     * and its attribute list as target. The first failure returns an error response at once,
     * leaving details added earlier in list. An empty array returns success without touching list.
     */
    public static GenerateOrderTicketResponse getJsonOrderDetails(NoteTicket ticket, OrderDetail parentDetail, List<OrderDetail> list, JSONArray jsonArray) throws Exception {
        Debug.d(TAG, "getJsonOrderDetails");
        // parentDetail is null for the top-level call and is the enclosing detail for nested
        // calls.
        if (parentDetail != null) {
            Debug.d(TAG, "parentDetail = " + parentDetail.getOrderable().getShortName());
        }
        Debug.d(TAG, jsonArray.toString());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonOrderDetail = jsonArray.getJSONObject(i);
            // The lookup depends on the ticket's sale method, so a product with no orderable for
            // that method takes the rebuild path below.
            Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(ticket.getSaleMethod().getId(), jsonOrderDetail.getLong("id_product"));
            if (orderable == null) {
                Debug.e(TAG, "orderable is null " + jsonOrderDetail.toString());
                Product product = MyApplication.getInstance().getDatabase().productHelper.get(jsonOrderDetail.getLong("id_product"), false);
                if (product == null) {
                    Debug.d(TAG, "product is null " + jsonOrderDetail.getLong("id_product"));
                    return new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_ERR_GENERATE, "Article " + jsonOrderDetail.getString("short_name") + " non trouvé");
                }
                Rubric rubric = null;
                // A product whose rubric is 0 or less borrows the parent detail's rubric. At the
                // top level parentDetail is null, so such a product needs its own rubric there.
                if (product.getRubric() > 0) {
                    rubric = MyApplication.getInstance().getDatabase().rubricHelper.get(product.getRubric());
                } else {
                    rubric = MyApplication.getInstance().getDatabase().rubricHelper.get(parentDetail.getOrderable().getRubric());
                }
                if (rubric == null) {
                    Debug.d(TAG, "rubric is null " + jsonOrderDetail.getLong("id_product"));
                    return new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_ERR_GENERATE, "Rubrique de " + jsonOrderDetail.getString("short_name") + " non trouvée");
                } else {
                    Debug.d(TAG, "rubric is not null " + rubric.getName());
                }
                // The rebuilt orderable uses the rubric's tax grouping for this sale method and a
                // base price of 0.0f, which the JSON price then replaces. A rubric without a
                // default tax grouping ends the conversion with an error.
                if (rubric.getDefaultTaxGrouping() != null) {
                    orderable = new Orderable(product.getId(), rubric.getId(), product.getName(), product.getShortName(), rubric.getTaxGroupingForSaleMethod(ticket.getSaleMethod().getId()), 0.0f, rubric.getDecimals(), false, rubric.isExcluded(), product.getMinimumStock(), product.getExternalID(), product.getType(), false, false);
                } else {
                    Debug.d(TAG, "rubric.getTvaCode() is null " + jsonOrderDetail.toString());
                    return new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_ERR_GENERATE, "Regroupement de rubrique de " + jsonOrderDetail.getString("short_name") + " non trouvé");
                }
            }
            Debug.d(TAG, "orderable is not null " + jsonOrderDetail.getLong("id_product"));
            // The price arrives as a string and replaces the base price from either path; for
            // example, "2.50" becomes 2.5f.
            orderable.setBasePrice(Float.parseFloat(jsonOrderDetail.getString("price")));
            // Each detail gets the default id, the ticket's device code, the logged operator,
            // position 0, the JSON date, and its integer quantity and string discount.
            OrderDetail orderDetail = new OrderDetail(OrderDetail.DEFAULT_ID, ticket.getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), 0, jsonOrderDetail.getString("date"), orderable, jsonOrderDetail.getInt("quantity"), Float.parseFloat(jsonOrderDetail.getString("discount")), "In", "");
            orderDetail.setFree(jsonOrderDetail.getInt("free"));
            orderDetail.setComment(jsonOrderDetail.getString("comment"));
            orderDetail.setQuantityDecimal(Float.parseFloat(jsonOrderDetail.getString("quantity_decimal")));
            // Children are built before the totals are set, so the totals below are computed once
            // the attribute list is filled. A failing child stops this detail from being added.
            GenerateOrderTicketResponse orderTicketResponse = getJsonOrderDetails(ticket, orderDetail, orderDetail.getAttributes(), jsonOrderDetail.getJSONArray("details"));
            if (!orderTicketResponse.isSuccess()) return orderTicketResponse;
            // The total is set before the unit price, each from the detail's dynamic computation
            // without the flag.
            orderDetail.setTotalTTC(orderDetail.getDynamicTotalTTC(false));
            orderDetail.setUnitTTC(orderDetail.getDynamicUnitTTC());
            list.add(orderDetail);
        }
        // Success carries an empty message.
        return new GenerateOrderTicketResponse(GenerateOrderTicketResponse.Status.CODE_OK, "");
    }


    /**
     * Shows the ticket's sale method on smBtn when the layout has it, or as the toolbar subtitle
     * otherwise.
     */
    private void updateSaleMethod() {
        if (smBtn != null)
            smBtn.setText(getTicketToEdit().getSaleMethod().getName());
        else
            getSupportActionBar().setSubtitle(getTicketToEdit().getSaleMethod().getName());
    }

    /**
     * Loads an order and applies it to the ticket. In copy mode the ticket keeps no id, gets level
     * NOT_HANDLED and loses its payments, and is saved immediately as a new order. Once that save
     * succeeds, getOrder reloads the saved id through the normal branch. In normal mode the ticket
     * takes the order's id and level, and fInitialize rebuilds the list. A null order finishes the
     * activity; an exception shows an error alert first and then finishes.
     */
    private void getOrder(long idOrder) {
        Debug.d(TAG, "BundleExtraManager.ORDER = " + idOrder);
        progressDialog.show();
        final GetOrderTask getOrderTask = new GetOrderTask(this, idOrder) {
            @Override
            public void onPostRequest(Order order) {
                progressDialog.dismiss();
                if (order != null) {
                    try {
                        if (bundle.getBoolean("COPY_MODE")) {
                            getTicketToEdit().level = Order.NOT_HANDLED;
                        } else {
                            if(order.isClosed()){
                                finish();
                            }
                            getTicketToEdit().idTicket = order.getId();
                            getTicketToEdit().level = order.getOrderLevel().getId();
                        }
                        // The details are cleared before conversion, so each reload starts from an
                        // empty list and earlier lines are not kept.
                        getTicketToEdit().setDetails(new ArrayList<>());
                        order.convertToNoteTicket(ctx, service, getTicketToEdit());
                        if (getTicketToEdit().getClient() != null) {
                            // The ticket's client is re-read from the local database by cloud id.
                            // A group discount above 0 is then applied to the whole ticket through
                            // setDiscount.
                            Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(getTicketToEdit().getClient().getId());
                            if (client != null && client.getGroup() != null && client.getGroup().getDiscount() > 0) {
                                getTicketToEdit().setDiscount(client.getGroup().getDiscount(), true);
                            }
                        }

                        if (bundle.getBoolean("COPY_MODE")) {
                            getTicketToEdit().setPayments(new PaymentArrayList());
                            creationMode = true;
                            // The copy is saved right away so that it gets its own id. If that
                            // save fails, the activity finishes.
                            final EditOrderTask editOrderTask = new EditOrderTask(TakeOrderActivity.this, idPointOfSale) {
                                @Override
                                public void onError() {
                                    finish();
                                }

                                @Override
                                public void onSaved(JSONObject jsonObject) throws JSONException {
                                    creationMode = false;
                                    // Clearing COPY_MODE in the bundle makes the reload take the
                                    // normal branch instead of saving yet another copy.
                                    bundle.putBoolean("COPY_MODE", false);
                                    getOrder(jsonObject.getLong("id"));
                                }
                            };
                            editOrderTask.execute();
                        } else {
                            // The title is blanked and creationMode cleared before the list is
                            // built from the loaded details.
                            setTitle("");
                            creationMode = false;
                            fInitialize();
                        }
                    } catch (Exception e) {
                        Debug.e("GetOrderTask", "Exception" + e.getMessage());
                        AlertView.showError(R.string.error_retry, ctx);
                        finish();
                    }
                } else {
                    finish();
                }
            }
        };
        getOrderTask.execute();
    }

    /**
     * Builds a new adapter over the ticket on each call, so every reload rebuilds the list from
     * the ticket's current details. Both delegates point at this activity, so the adapter's clicks
     * and change notifications reach the interface methods here.
     */
    private void fInitialize() {
        orderAdapter = new NoteDetailAdapter(this, getTicketToEdit(), false, false);
        orderAdapter.clickDelegate = this;
        orderAdapter.orderDelegate = this;
        orderAdapter.notifyDataChanged();
        listOrderItems.setAdapter(orderAdapter);
        setUpClient();

    }

    @Override

    public OrderableRecyclerView getRecyclerViewAdapterForProducts() {
        return recyclerViewAdapterForProducts;
    }




    /**
     * A product tap adds one unit with the decimal and price checks on, then hides the rubric
     * fragment's custom search.
     */
    @Override
    public void onItemClick(int position, Orderable orderable) {
        addOrderable(orderable, true, 1, 0f);
        rubricListFragment.hideCustomSearch();
    }


    /**
     * Rereads the stored column count and applies it to the grid. The adapter is refreshed so
     * header spans are recalculated.
     */
    private void setUpGridSize() {
        int columnsNumber = GridSizeSettings.getColumns(ctx);
        gridLayoutManagerForProducts.setSpanCount(columnsNumber);
        recyclerViewAdapterForProducts.notifyDataSetChanged();
    }

    /**
     * Refreshes everything that depends on the client: the configuration dialog if it was ever
     * created, the options menu, and the order list.
     */
    public void setUpClient() {

        if (this.orderConfigurationDialog != null)
            this.orderConfigurationDialog.refresh();

        invalidateOptionsMenu();
        orderAdapter.notifyDataChanged();
    }



    /**
     * Shown when a scanned code matches no product, scale format or client. The two product
     * actions call launchProductInterface with true and false respectively. The two client actions
     * open EditClientActivity or ClientActivity in instant-edit mode, both under
     * PICK_CLIENT_REQUEST, so the chosen client is applied in onActivityResult.
     */
    private void contextBarCodeMenu(String barcode) {
        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_ADD_PRODUCT, ctx.getString(R.string.dialog_context_barcode_add_product), "", MyIcons.Companion.getPlus()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_EDIT_PRODUCT, ctx.getString(R.string.dialog_context_barcode_update_product), "", MyIcons.Companion.getEdit()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_ADD_CLIENT, ctx.getString(R.string.dialog_context_barcode_add_client), "", MyIcons.Companion.getPlus()));
        options.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.BARCODE_EDIT_CLIENT, ctx.getString(R.string.dialog_context_barcode_update_client), "", MyIcons.Companion.getEdit()));
        MyListDialog myListDialog = new MyListDialog(ctx, options) {
            @Override
            public void onListItemClick(int typeCode) {
                if (typeCode == MyListDialog.MyListOption.BARCODE_ADD_PRODUCT) {
                    launchProductInterface(barcode, true);
                } else if (typeCode == MyListDialog.MyListOption.BARCODE_EDIT_PRODUCT) {
                    launchProductInterface(barcode, false);
                } else if (typeCode == MyListDialog.MyListOption.BARCODE_ADD_CLIENT) {
                    Intent intent = new Intent(ctx, EditClientActivity.class);
                    intent.putExtra("product_barcode", barcode);
                    startActivityForResult(intent, RequestCodeManager.PICK_CLIENT_REQUEST);
                } else if (typeCode == MyListDialog.MyListOption.BARCODE_EDIT_CLIENT) {
                    Intent returnClient = new Intent(ctx, ClientActivity.class);
                    returnClient.putExtra("product_barcode", barcode);
                    returnClient.putExtra("instant_edit", true);
                    startActivityForResult(returnClient, RequestCodeManager.PICK_CLIENT_REQUEST);
                }
            }
            // The ListDialogItem overload is not used by these options and does nothing.
            @Override
            public void onListItemClick(ListDialogItem dialogItem) {

            }
        };

        myListDialog.setTitle(barcode);
        myListDialog.show();
    }

    /**
     * Entry point for adding a product. With checkDecimals, a product with decimals first asks for
     * a quantity, and a free-price product first asks for prices. Otherwise a detail is built,
     * formula, required-option and gift card products go to their own handling, and the detail is
     * either merged into a matching line or appended. Exceptions on the direct path are only
     * logged.
     */
    @Override
    public void addOrderable(Orderable orderable, boolean checkDecimals, int number, float decimals) {
        if (orderable.getDecimals() > Orderable.NO_DECIMALS && checkDecimals) {
            // The prompt starts at "1" and accepts signed decimals at the product's precision.
            // Entering 0 closes it without adding anything. An unparsable entry keeps it open by
            // returning false. Entering 0.75 adds one new line whose decimal quantity is 0.75,
            // without trying to cumulate.
            PromptDialog promptDialog = new PromptDialog(ctx, UnitMeasure.Companion.getTitleText(orderable.getUnitMeasure()), "1", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL, orderable.getDecimals()) {
                @Override
                public boolean onOkClicked(String input, boolean inputIsGood) {
                    try {
                        float quantityDecimal = Float.parseFloat(input);
                        if (quantityDecimal != 0) {
                            // The new detail takes the next position (size + 1), the logged
                            // operator, the current time and a fresh UUID, with quantity 1 and no
                            // discount.
                            OrderDetail orderDetail = new OrderDetail(OrderDetail.DEFAULT_ID, getTicketToEdit().getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), getTicketToEdit().getDetails().size() + 1, Tools.now(), orderable.clone(), 1, 0, "In", UUID.randomUUID().toString());
                            orderDetail.setQuantityDecimal(quantityDecimal);
                            addToList(-1, 1, orderDetail);
                        }
                        return true;
                    } catch (Exception e) {
                        Debug.e("MyDialog", "Exception", e);
                        return false;
                    }
                }
            };
            promptDialog.show();
        } else if (orderable.isFreePrice() && checkDecimals) {
            AskPriceDialog askPriceDialog = new AskPriceDialog(this, orderable) {
                @Override
                public void onValid(ArrayList<Detail> details) {
                    // Each price and quantity pair becomes a separate clone with that base price
                    // and is added through addOrderable with checkDecimals off, so it never
                    // reopens a price prompt. Two entries, 3.0 x2 and 4.5 x1, give two separate
                    // additions. The original orderable's base price is also overwritten on each
                    // pass.
                    for (Detail detail : details) {
                        orderable.setBasePrice(detail.price);
                        try {
                            Orderable clone = null;
                            clone = orderable.clone();
                            clone.setBasePrice(detail.price);
                            addOrderable(clone, false, detail.quantity, 0);
                        } catch (CloneNotSupportedException e) {
                            Debug.e("AskPriceDialog", "CloneNotSupportedException", e);
                        }

                    }
                    dismiss();
                }
            };
            askPriceDialog.show();
        } else {
            try {
                // Same construction as the decimal path, but the quantity is the requested number.
                // For example, a price-dialog entry with quantity 3 yields a detail with quantity
                // 3.
                OrderDetail orderDetail = new OrderDetail(OrderDetail.DEFAULT_ID, getTicketToEdit().getCodeDevice(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), getTicketToEdit().getDetails().size() + 1, Tools.now(), orderable.clone(), number, 0, "In", UUID.randomUUID().toString());
                // Barcode variations are applied by OrderDetail.handleVariations, and a failure
                // shows a toast. In that branch the type checks below are skipped.
                if (orderDetail.getOrderable().getProductBarcode() != null && !orderDetail.getOrderable().getProductBarcode().getVariations().isEmpty()) {
                    if (!OrderDetail.handleVariations(orderDetail)) {
                        Toast.makeText(ctx.getApplicationContext(), R.string.impossible_operation, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // orderable types: 2 = menu, 1 = product with options, 3 = not orderable here
                    if (orderDetail.getOrderable().getType() == Product.FORMULA_PRODUCT) {
                        // Formula, required-option and gift card products leave here without
                        // reaching addToList. Formulas and options are added later by their
                        // dialogs' callbacks, and gift cards are refused with a toast.
                        chooseFormula(orderDetail);
                        return;
                    } else if (!orderDetail.getOrderable().isOptionalSelection() && orderDetail.getOrderable().getType() == Product.OPTIONS_PRODUCT) {
                        // Only products whose option choice is not optional open the option
                        // dialog. Products with optional selection fall through and are added as
                        // plain lines.
                        chooseOption(orderDetail);
                        return;
                    } else if (orderDetail.getOrderable().getType() == Product.GIFT_CARD_PRODUCT) {
                        Toast.makeText(ctx, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // A non-zero decimals value, as from a scale scan, sets the decimal quantity
                // without prompting.
                if (decimals != 0) {
                    orderDetail.setQuantityDecimal(decimals);
                }
                // The cumulation preference defaults to true. testCumul's result is used as the
                // line index to increase, and -1 means a new line, as addToList expects. With the
                // preference off, every addition is a new line.
                boolean autoCumulOrder = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.autoCumulOrder, true);
                int idParent = autoCumulOrder ? OrderDetail.testCumul(getTicketToEdit(), orderDetail) : -1;
                addToList(idParent, number, orderDetail);
            } catch (Exception e) {
                Debug.e(TAG, "Exception", e);
            }
        }
    }

    /**
     * Opens the menu selection dialog for a formula. The result comes back through
     * onValidMenuSelection.
     */
    private void chooseFormula(OrderDetail orderDetail) {
        ChooseMenuProductDialogFragment.newInstance(getTicketToEdit(), this::chooseFormula, orderDetail, false).show(getSupportFragmentManager(), "ChooseMenuProductDialog");
    }

    /**
     * Opens the option dialog. Each onNext reopens it for the updated detail, and onValid adds the
     * finished detail as a new line.
     */
    private void chooseOption(OrderDetail orderDetail) {
        new ChooseProductOptionDialog(TakeOrderActivity.this, orderDetail, false, ChooseProductOptionDialog.MAX_QTY) {
            @Override
            public void onValid(boolean areAllOptionalSelectionsCompleted, OrderDetail orderDetail) {
                addToList(-1, 1, orderDetail);
            }

            @Override
            public void onNext(int productId, OrderDetail detail) {
                chooseOption(detail);
            }
        };
    }

    /**
     * An idParent of -1 appends the detail and applies a discount. Any other idParent adds number
     * to that existing line instead. Either way the affected line is then selected, sent to the
     * customer display, refreshed in the adapter and scrolled to.
     */
    @Override
    public void addToList(int idParent, int number, OrderDetail orderDetail) {
        if (idParent == -1) {
            // The list size before the add is used as the index to notify and scroll to; with 3
            // existing lines, that index is 3.
            idParent = getTicketToEdit().getDetails().size();
            if (!getTicketToEdit().hasDiscount()) {
                Debug.d(TAG, "this.ticketToEdit.getDiscount() == 0.0f");
                if (getTicketToEdit().getClient() != null) {
                    Client client = getTicketToEdit().getClient();
                    // Without a ticket discount, the client group's flat discount wins when it is
                    // above 0. Otherwise the first group discount whose rubric matches the
                    // product's rubric is used, and none is applied when nothing matches.
                    if (client.getGroup() != null && client.getGroup().getDiscount() > 0) {
                        Debug.d(TAG, "client.getGroup().getDiscount() " + client.getGroup().getDiscount());
                        orderDetail.setManualDiscount(client.getGroup().getDiscount());
                    } else if (client.getGroup() != null && client.getGroup().getDiscounts().size() > 0) {
                        for (GroupDiscount groupDiscount : client.getGroup().getDiscounts()) {
                            if (orderDetail.getOrderable().getRubric() == groupDiscount.getRubric()) {
                                orderDetail.setManualDiscount(groupDiscount.getDiscount());
                                break;
                            }
                        }
                    }
                }
            } else {
                // With a ticket discount, the line gets the automatic discount for its product and
                // rubric, tagged with the ticket's discount group id.
                orderDetail.setAutomaticDiscount(getTicketToEdit().getDiscountForObject(orderDetail.getOrderable().getId(), orderDetail.getOrderable().getRubric()), getTicketToEdit().getDiscountGroup().getId());
            }
            getTicketToEdit().addDetail(orderDetail);
        } else {
            // The step is negated for products with a negative base price. With a base price of
            // -5.0 and number 2, the line's quantity drops by 2.
            int plusToAdd = orderDetail.getOrderable().getBasePrice() < 0f ? -number : number;
            // The freshly built detail is discarded here in favour of the existing line, which is
            // the one selected and displayed below.
            orderDetail = getTicketToEdit().getDetails().get(
                    idParent
            );
            orderDetail.setQuantity(orderDetail.getQuantity() + plusToAdd);
        }
        orderInstancePresentationManager.setSelectedItem(orderDetail);
        DisplayScreenManager.order(ctx, getTicketToEdit(), orderDetail);
        orderAdapter.notifyDataSetChanged(idParent);

        listOrderItems.smoothScrollToPosition(idParent);
    }

    /**
     * Every result first refreshes the customer display. A client pick with data sets either the
     * shipping client, when the configuration dialog is picking one, or the ticket's client with a
     * toast. The ticket is then saved, reloaded by the saved id, and the configuration dialog is
     * reopened. An EDIT_CLIENT result re-reads the ticket's client, and a product edit with data
     * adds that product.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        refreshCustomerDisplay();
        if (requestCode == RequestCodeManager.PICK_CLIENT_REQUEST) {
            if (data != null) {
                // A result without a CLIENT extra looks up cloud id -1.
                Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(data.getLongExtra("CLIENT", -1));
                if (orderConfigurationDialog != null && orderConfigurationDialog.clientShipping) {
                    getTicketToEdit().clientShipping = client;
                } else {
                    Toast.makeText(getApplicationContext(), String.format(ctx.getString(R.string.associated_client), client.toString()), Toast.LENGTH_SHORT).show();
                    getTicketToEdit().setClient(ctx, client, true);
                }
                // Saving right after the client is chosen gives a new order its id. onSaved
                // reloads it so the ticket carries that id and level, and a failed save finishes
                // the activity.
                new EditOrderTask(this, idPointOfSale) {
                    @Override
                    public void onError() {
                        finish();
                    }

                    @Override
                    public void onSaved(JSONObject jsonObject) throws JSONException {
                        getOrder(jsonObject.getLong("id"));
                        _launchEditInformations(false);
                    }
                }.execute();

            } else if (getTicketToEdit().getClient() == null) {
                finish();
            }
        } else if (data == null || requestCode != RequestCodeManager.EDIT_PRODUCT_REQUEST) {
            if (requestCode == RequestCodeManager.EDIT_CLIENT_REQUEST) {
                getTicketToEdit().setClient(ctx, MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(getTicketToEdit().getClient().getId()), true);
                setUpClient();
            }
        } else {
            // A missing PRODUCT extra reads as -99, and the product is added only when the lookup
            // returns an orderable.
            long idProduct = data.getLongExtra("PRODUCT", -99);
            Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(getTicketToEdit().getSaleMethod().getId(), idProduct);
            if (orderable != null) {
                addOrderable(orderable, true, 1, 0);
            }
        }
    }


    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onBackPressed() {
        onBackPressed(null);
    }

    /**
     * Back first closes a visible formula sheet. With lines on the ticket it asks whether to save:
     * saving goes through cash, which may open the configuration dialog first, and declining
     * finishes without saving. An empty ticket finishes at once.
     */
    public void onBackPressed(View view) {
        if (formulaSliding != null && formulaSliding.isVisible()) {
            formulaSliding.dismiss();
            return;
        }
        if (getTicketToEdit().getDetails().size() > 0) {
            AlertView.confirmAlert(R.string.memorize, R.string.do_not_save, null, getString(R.string.confirm_save_order), ctx, () -> {
                cash(null);
                return null;
            }, () -> {
                finish();
                return null;
            });
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // The toolbar menu is built only when there is no bottom navigation, because that bar
        // already hosts the same menu.
        if (bottomNavigationView == null) {
            createResponsiveOptionsMenu(menu, R.menu.activity_new_order);
        }
        return true;
    }


    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Checked by onBackPressed, which dismisses it when visible instead of leaving the screen.
     */
    public ChooseMenuProductDialogFragment formulaSliding;

    /**
     * A long press on a product opens its state dialog for this ticket, and nothing is added.
     */
    @Override
    public void onItemLongClick(Orderable orderable) {
        ProductStateDialog dialog = new ProductStateDialog(orderable, getTicketToEdit(), ctx);
        dialog.show();
    }

    /**
     * Saves the order. If the configuration check fails, the configuration dialog opens with the
     * cash flag set, so closing it calls cash again and the check is repeated. Otherwise
     * EditOrderTask saves, and onSaved shows the reference and link from the response; confirming
     * that dialog finishes the activity. onError does nothing, which leaves the screen open.
     */
    public void cash(View view) {
        if (!OrderConfigurationDialog.isValid(getTicketToEdit())) {
            _launchEditInformations(true);
        } else {
            EditOrderTask orderTask = new EditOrderTask(TakeOrderActivity.this, idPointOfSale) {
                @Override
                public void onSaved(JSONObject jSONObject) throws JSONException {
                    OrderSavedDialog orderSavedDialog = new OrderSavedDialog(
                            ctx,
                            jSONObject,
                            getString(R.string.successful_synchronization), jSONObject.getString("reference"), jSONObject.getString("link")) {
                        @Override
                        public void onValid() {
                            dismiss();
                            activity.finish();

                        }
                    };
                    orderSavedDialog.show();
                }

                @Override
                public void onError() {

                }
            };
            orderTask.execute();
        }
    }

    @SuppressWarnings("SameReturnValue")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu taps go through the int-based handler, and the superclass result is still returned.
        onOptionsItemSelected(item.getItemId());
        return super.onOptionsItemSelected(item);
    }
    /**
     * Shared by the toolbar menu and the bottom navigation. Home acts as back, save goes through
     * cash, and payment opens the payment activity. Comment opens the configuration dialog without
     * saving afterwards, and barcode opens manual entry. Unknown ids are still reported as
     * handled.
     */
    public boolean onOptionsItemSelected(int itemId) {
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        // Handle item selection
        if (itemId == R.id.menu_save_order) {
            cash(null);
            return true;
        } else if (itemId == R.id.menu_payment_order) {
            Intent intent = new Intent(this, TakeOrderPaymentActivity.class);
            // The payment screen gets the client id, the ticket id and the current dynamic total.
            // The client's id is read directly, so the ticket needs a client here.
            intent.putExtra("CLIENT", getTicketToEdit().getClient().getId());
            intent.putExtra("ID", getTicketToEdit().idTicket);
            intent.putExtra("AMOUNT", getTicketToEdit().getDynamicTotalTTC());
            startActivity(intent);
            return true;

        } else if (itemId == R.id.menu_comment_order) {
            _launchEditInformations(false);
            return true;

        } else if (itemId == R.id.menu_barcode) {
            _launchAskBarCode();
            return true;

        }
        return true;
    }

    /**
     * Blank input is ignored, and trimmed input goes to _handleBarCode. The dialog closes in both
     * cases because true is returned.
     */
    public void _launchAskBarCode() {

        promptBarCodeDialog = new PromptBarCodeDialog(ctx) {
            @Override
            public boolean onOkClicked(String input, boolean inputIsGood) {

                if (!input.trim().isEmpty()) {
                    _handleBarCode(input.trim());
                }
                return true;
            }
        };
        promptBarCodeDialog.show();
    }

    /**
     * Tries each reading in turn and stops at the first match: a stored product barcode, then the
     * scale format chosen by the balance type preference, then a client reference through
     * GetClientRefTask. If no client is found either, the context menu offers product and client
     * actions. A known barcode with no orderable for the current sale method counts as found and
     * shows an error instead of going further.
     */
    @Override
    public void _handleBarCode(String barcode) {
        boolean found = false;
        ProductBarcode productBarcode = MyApplication.getInstance().getDatabase().barCodeHelper.getProduct(barcode);
        if (productBarcode != null) {
            found = true;
            Orderable orderable = MyApplication.getInstance().getDatabase().productHelper.getOrderable(getTicketToEdit().getSaleMethod().getId(), productBarcode.getIdProduct());

            if (orderable != null) {
                // The barcode is attached to the orderable so that addOrderable can apply its
                // variations.
                orderable.setProductBarcode(productBarcode);
                addOrderable(orderable, true, 1, 0);
            } else {
                Product product = MyApplication.getInstance().getDatabase().productHelper.get(productBarcode.getIdProduct(), false);
                // When even the product is missing, the message uses the literal "Undefined" as
                // its name.
                String message = String.format(ctx.getString(R.string.used_barcode_no_price), product != null ? product.getShortName() : "Undefined");
                new MyAlertDialog(R.string.error, message, ctx, null).show();
            }
        }


        // Balance type 3 parses the code locally. A match is added without the quantity prompt,
        // using the decimal quantity from the scan.
        if (!found && LocalPreferenceManager.getInstance(this).getBalanceGestionType() == 3) {
            long idSM = getTicketToEdit().getSaleMethod().getId();
            BalanceScan balanceScan = new BalanceScan(barcode, idSM);
            balanceScan.analyze(ctx);
            if (balanceScan.getOrderable() != null) {
                found = true;
                addOrderable(balanceScan.getOrderable(), false, 1, balanceScan.getQtyDecimal());
            }
        }

        // Types 1 and 2 each enable one scanner that receives the activity and only reports
        // whether it matched. Each of the values 3, 1 and 2 enables exactly one of these three
        // blocks.
        if (!found && LocalPreferenceManager.getInstance(this).getBalanceGestionType() == 1) {
            long idSM = getTicketToEdit().getSaleMethod().getId();
            HelmacQRScan helmacQRScan = new HelmacQRScan(this, barcode, idSM);
            found = helmacQRScan.analyze();
        }

        if (!found && LocalPreferenceManager.getInstance(this).getBalanceGestionType() == 2) {
            long idSM = getTicketToEdit().getSaleMethod().getId();
            ExaQRScan exaQRScan = new ExaQRScan(this, barcode, idSM);
            found = exaQRScan.analyze();
        }

        if (!found) {
            // A code accepted by CashlessManager's card check is looked up as a client only when
            // the merchant account has the cashless option or FIDELITY_GESTION. Otherwise an error
            // is shown and nothing else happens.
            if (CashlessManager.isMifare(barcode) && !MerchantAccount.Companion.getInstance().hasCashlessOption() && !MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION")) {
                AlertView.showError(R.string.nfc_restricted_option, this);
                return;
            }

            new GetClientRefTask(barcode, false, ctx) {
                @Override
                public void onValidate(Client client) {
                    // A matching client replaces the ticket's client and refreshes
                    // client-dependent views. A null client opens the context menu for this
                    // barcode.
                    if (client != null) {
                        getTicketToEdit().setClient(ctx, client, true);
                        setUpClient();
                    } else {
                        contextBarCodeMenu(barcode);
                    }
                }
            }.execute();

        }

    }


    /**
     * With update true, EditProductActivity opens in instant-edit mode; otherwise
     * ItemProductActivity opens. Both results return under EDIT_PRODUCT_REQUEST, where a PRODUCT
     * extra is added to the ticket.
     */
    public void launchProductInterface(String barcode, boolean update) {
        if (update) {
            Intent intent = new Intent(ctx, EditProductActivity.class);
            intent.putExtra("product_barcode", barcode);
            intent.putExtra("instant_edit", true);
            startActivityForResult(intent, RequestCodeManager.EDIT_PRODUCT_REQUEST);
        } else {
            Intent intent = new Intent(ctx, ItemProductActivity.class);
            intent.putExtra("product_barcode", barcode);
            startActivityForResult(intent, RequestCodeManager.EDIT_PRODUCT_REQUEST);
        }

    }
    /**
     * Opens the configuration dialog, or refreshes it if it is already visible. With cash true,
     * its callback goes on to cash, which checks validity again; with false, the callback only
     * dismisses it.
     */
    public void _launchEditInformations(boolean cash) {
        // The dialog is built once and reused. Its callback reads the cash flag from the latest
        // call.
        orderConfigurationCash = cash;
        if (orderConfigurationDialog == null) {

            // The callback dismisses the dialog before cash runs, so any new dialog opened by cash
            // does not stack on top of it.
            orderConfigurationDialog = OrderConfigurationDialog.newInstance(this, () -> {
                orderConfigurationDialog.dismiss();
                if (orderConfigurationCash)
                    cash(null);
            }, getTicketToEdit());
        }

        if (!orderConfigurationDialog.isVisible()) {
            Debug.d(TAG, "orderConfigurationDialog.isVisible()");
            orderConfigurationDialog.show(getSupportFragmentManager(), "OrderConfigurationDialog");
        } else {
            Debug.d(TAG, "orderConfigurationDialog.refresh()");
            orderConfigurationDialog.refresh();
        }
    }

    /**
     * Volume down adds a column up to 8, and volume up removes one down to 4. At 6 columns, down
     * gives 7; at 8 it stays at 8. The count is stored as a string preference, and setUpGridSize
     * reapplies it on every call, even when unchanged.
     */
    @Override
    public void _handleVolume(int keyCode) {
        int columns = GridSizeSettings.getColumns(ctx);

        if ((keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) && columns < 8) {
            LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.GRID_PRODUCT_SIZE, String.valueOf(columns + 1));
        } else if ((keyCode == KeyEvent.KEYCODE_VOLUME_UP) && columns > 4) {
            LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.GRID_PRODUCT_SIZE, String.valueOf(columns - 1));
        }
        setUpGridSize();
    }

    /**
     * Header clicks have no effect on this screen.
     */
    @Override
    public void onHeaderClicked(OrderDetail orderDetail) {
    }

    /**
     * Only lines whose orderable id is positive open the options dialog, which edits the detail
     * within the ticket and uses the order adapter.
     */
    @Override
    public void onItemClicked(OrderDetail orderDetail) {
        if (orderDetail.getOrderable().getId() > 0) {
            OptionsDialog optionsDialog = new OptionsDialog(this, orderDetail, getTicketToEdit(), orderAdapter);
            optionsDialog.show();
        }
    }

    /**
     * The ticket performs the removal, and its callback refreshes both the order list and the
     * product grid once the removal is reported.
     */
    @Override
    public void onRowLongClicked(OrderDetail orderDetail) {
        RemoveDetailCallback callback = () -> {
            orderAdapter.notifyDataChanged();
            recyclerViewAdapterForProducts.notifyDataSetChanged();
        };
        getTicketToEdit().remove(ctx, callback, orderDetail);
    }

    /**
     * Recomputes the summary views after any change to the order: the empty placeholder, the
     * discount badge, the total, the item count and the customer display.
     */
    @Override
    public void onOrderChanged() {
        if (this.empty_order_list != null && this.listOrderItems != null) {
            // With no lines, the empty placeholder replaces the list; otherwise the list is shown
            // and the placeholder hidden.
            if (this.getTicketToEdit().getDetails().size() == 0) {
                this.empty_order_list.setVisibility(View.VISIBLE);
                this.listOrderItems.setVisibility(View.GONE);

            } else {
                this.empty_order_list.setVisibility(View.GONE);
                this.listOrderItems.setVisibility(View.VISIBLE);
            }
        }

        if (discountTextView != null) {
            if (getTicketToEdit().hasDiscount()) {
                discountTextView.setVisibility(View.VISIBLE);
                discountTextView.setText(getTicketToEdit().getDiscountString());
                // Tapping the discount badge asks for confirmation, and confirming resets the
                // ticket's discount and refreshes the list.
                discountTextView.setOnClickListener(clickedView -> {
                    ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.back, getTicketToEdit().getDiscountString(), getString(R.string.confirm_delete_discount), ctx) {
                        @Override
                        public void onValid() {
                            getTicketToEdit().resetDiscount();
                            orderAdapter.notifyDataChanged();
                        }

                        @Override
                        public void onCancel() {
                        }
                    };
                    confirmDialog.show();
                });
            } else {
                discountTextView.setVisibility(View.GONE);
            }
        }
        if (totalOrder != null) {
            // Shows the rounded dynamic total immediately followed by the account's currency
            // symbol, with no space between them.
            totalOrder.setText(String.format("%s%s", Tools.roundDecimals(this, getTicketToEdit().getDynamicTotalTTC()), MerchantAccount.Companion.getInstance().getCurrency().getSymbol()));
        }

        if (quantityOrder != null)
            quantityOrder.setText(getTicketToEdit().getQuantity() + " " + getString(R.string.items));
        this.refreshCustomerDisplay();
    }


    /**
     * Returns this activity as the context that the implemented interfaces expect.
     */
    @Override
    public MyAppCompatActivity getContext() {
        return this;
    }

    /**
     * The runnable is ignored, so no client callback is registered here.
     */
    public void setClientCallable(Runnable callable) {

    }

}
