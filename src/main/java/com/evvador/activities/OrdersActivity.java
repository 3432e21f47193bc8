/*
 * Shows the merchant's orders, loaded from the server for one date range or in a "last orders"
 * mode, narrowed by a row of filter toggles. The toggles are view all, an ad hoc "more" dialog,
 * and saved custom filters. Control runs through showCustom: it clears the selection, builds an
 * OrderRequestFilter in getCurrentFilters, runs GetOrdersTask, and then onSuccessGetOrders puts a
 * new adapter on the list. Rows can be selected one at a time or several at once, and a contextual
 * action mode acts on them. A floating button starts a new order after the user picks a sale
 * method and point of sale. The mode and filter ids and the "more" fields are static, so they
 * survive a rebuilt activity.
 */
package com.evvador.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvador.R;
import com.evvador.adapter.ListOrderRecyclerAdapter;
import com.evvador.asynctask.GetOrderTask;
import com.evvador.asynctask.GetOrdersTask;
import com.evvador.asynctask.InitOrderablesTask;
import com.evvador.asynctask.UpdateNotificationsTask;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.CustomFilter;
import com.evvador.datas.Order;
import com.evvador.datas.OrderRequestFilter;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.SaleMethodIcon;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.FilterOrderDialog;
import com.evvador.dialogs.HistoryOrderDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.OrderPrintDetailDialog;
import com.evvador.dialogs.OverViewOrderDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.dialogs.TimeRangeDialog;
import com.evvador.fragments.OrderOverviewFragment;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.manager.LogManager;
import com.evvador.manager.OrderMailManager;
import com.evvador.manager.PermissionManager;
import com.evvador.service.NotificationReceiverManager;
import com.evvador.tools.BarCodeScannerIntent;
import com.evvador.tools.IntentResult;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemOutlinedButton;
import com.evvador.utility.MyApplication;
import com.evvador.utility.SnackBarWrapper;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MyMaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.integration.android.IntentIntegrator;
import com.mikepenz.materialdrawer.holder.ImageHolder;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity holding the order list; it is the adapter's click listener and receives scanned
 * barcodes through _handleBarCode.
 */
@SuppressWarnings("ALL")
public class OrdersActivity extends MyAppCompatActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        BarcodeHandlerInterface, ListOrderRecyclerAdapter.ClickAdapterListener {

    /**
     * Tag passed to every Debug log call in this class.
     */
    protected static String TAG = "OrdersActivity";
    /**
     * Id of the checked mode button, either orders_mode_date or orders_mode_last. It is static, so
     * a recreated activity in the same process checks the same button again.
     */
    public static int CURRENT_MODE = R.id.orders_mode_date;
    /**
     * Id of the checked filter button: view all, "more", or a saved filter's database id, which is
     * also that button's view id. initializeFilters resets it to view all when no button carries
     * the id.
     */
    public static int CURRENT_FILTER = R.id.orders_filter_view_all;
    /**
     * Shared fields of the "more" filter. The main FilterOrderDialog receives this object, and
     * getCurrentFilters copies its hours, sale methods and levels into the request only while
     * "more" is checked.
     */
    private static final OrderRequestFilter currentFields = new OrderRequestFilter();
    private Context mContext;
    private List<SaleMethod> saleMethods;
    /**
     * Range bounds come from Date.getTime(), so they hold milliseconds. Zero means unset, and
     * onStart replaces zero with the current time.
     */
    private long currentFromTime = 0;
    private long currentToTime = 0;
    /**
     * True after a long press. In this mode a tap adds or removes a row without clearing the
     * others, and no order overview opens. onStart, onBackPressed and onDestroyActionMode reset it
     * to false.
     */
    private boolean modeMultiple;
    private RecyclerView ordersRecyclerView;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Null until the first successful load, and replaced by a new instance on every load.
     */
    private ListOrderRecyclerAdapter orderRecyclerAdapter;
    private MaterialButton dateFilter;
    /**
     * Created on first use and reused, so the dialog keeps the last chosen range.
     */
    private TimeRangeDialog timeRangeDialog;
    private MyMaterialButtonToggleGroup toggleCustomFiltersButton;
    private LinearLayout linearLayoutTopFilter;
    private LinearLayout linearLayoutTopCheck;
    private ImageView imageViewCheckAll;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private FloatingActionButton addOrder;
    /**
     * Set just before the camera scan so the onStart that follows the return skips its reload,
     * which would otherwise replace the scan's search results. clear and search set it back to
     * false.
     */
    private boolean isActivityResult = false;
    /**
     * Non-null only while the contextual bar is shown; refreshActionMode and onDestroyActionMode
     * set it back to null.
     */
    private ActionMode actionMode;
    private ActionModeCallback actionModeCallback;
    /**
     * Order reference handed over in the starting intent. The first showCustom searches for it
     * instead of loading the list, then sets it to null so later loads are normal.
     */
    private String referenceFromHomepage = null;

    /**
     * Builds the views and listeners only; the first load happens in onStart, which runs after
     * this.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_orders);
        NotificationReceiverManager.cancelOrderNotification(this);
        setLogManager(new LogManager(this, null, false) {
            @Override
            public void onLogged() {

            }
        });
        this.getLogManager().initialize();
        mContext = this;
        try {
            // A missing extras bundle throws here and is swallowed, which leaves the reference
            // null and gives a normal list load.
            referenceFromHomepage = getIntent().getExtras().getString("reference");
        } catch (Exception e) {

        }
        MaterialToolbar topToolbar = findViewById(R.id.toolbar_top);
        setSupportActionBar(topToolbar);
        // add back arrow to toolbar
        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        addOrder = findViewById(R.id.addOrder);
        linearLayoutTopFilter = findViewById(R.id.linearLayoutTopFilter);
        linearLayoutTopCheck = findViewById(R.id.linearLayoutTopCheck);
        imageViewCheckAll = findViewById(R.id.imageViewCheckAll);
        ordersRecyclerView = findViewById(R.id.ordersRecyclerView);
        linearLayoutManager = new LinearLayoutManager(this);
        ordersRecyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(
                        ordersRecyclerView.getContext(),
                        linearLayoutManager.getOrientation()
                );
        ordersRecyclerView.addItemDecoration(dividerItemDecoration);

        actionModeCallback = new ActionModeCallback();

        MyMaterialButtonToggleGroup materialButtonToggleGroup = findViewById(R.id.toggleButton);
        toggleCustomFiltersButton = findViewById(R.id.toggleCustomFiltersButton);

        // The date button is created with empty text; getCurrentFilters writes the selected range
        // onto it on every load.
        ItemOutlinedButton btnTableView = new ItemOutlinedButton(this,
                "", ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_calendar, null), R.color.customColorDark1, 0, null);
        dateFilter = btnTableView.getBtnView();
        dateFilter.setId(R.id.orders_mode_date);
        dateFilter.setEllipsize(TextUtils.TruncateAt.END);

        materialButtonToggleGroup.addView(dateFilter);
        btnTableView = new ItemOutlinedButton(this,
                getString(R.string.booking_tab_text_0), ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_history, null), R.color.orange, 0, null);
        MaterialButton btnTableOrder10DaysHistory = btnTableView.getBtnView();
        btnTableOrder10DaysHistory.setId(R.id.orders_mode_last);
        btnTableOrder10DaysHistory.setEllipsize(TextUtils.TruncateAt.END);

        materialButtonToggleGroup.addView(btnTableOrder10DaysHistory);

        // The saved mode is checked before the listener is attached, so restoring it neither opens
        // the date dialog nor starts a load.
        materialButtonToggleGroup.check(CURRENT_MODE);

        // Only the checked event acts. Last mode reloads at once, while date mode opens the range
        // dialog and reloads only when a range is validated. CURRENT_MODE is stored either way, so
        // cancelling the dialog still leaves date mode with the previous bounds.
        materialButtonToggleGroup.addOnButtonCheckedListener((MyMaterialButtonToggleGroup.OnButtonCheckedListener) (group, checkedId, isChecked) -> {
            Debug.d(TAG, "addOnButtonCheckedListener() is called / checkedId = " + checkedId + " / isChecked = " + isChecked);
            if (isChecked) {
                CURRENT_MODE = checkedId;
                if (checkedId == R.id.orders_mode_last) {
                    showCustom();
                } else if (checkedId == R.id.orders_mode_date) {
                    selectDate();
                }
            }
        });

        // The filter row must exist before restored filter dialogs are reattached below, since
        // their listener rebuilds it.
        initializeFilters();

        // A filter dialog that the system rebuilt gets back the shared filter fields ("more") and
        // the listener that rebuilds the buttons and reloads the list.
        for (String tag : new String[]{"FilterOrderDialog", "FilterOrderDialogForFilter"}) {
            FilterOrderDialog filterDialog = (FilterOrderDialog) getSupportFragmentManager().findFragmentByTag(tag);
            if (filterDialog == null) continue;
            // Only the main dialog gets the shared fields again; the other tag belongs to the
            // dialog that edits one saved filter.
            if (tag.equals("FilterOrderDialog")) filterDialog.setCurrentFields(currentFields);
            filterDialog.setValidListener(view -> {
                initializeFilters();
                showCustom();
            });
        }

        // ##### SwipeRefreshLayout #####
        mSwipeRefreshLayout = findViewById(R.id.swipe_container);
        // Setup refresh listener which triggers new data loading
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Configure the refreshing colors
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorOnPrimaryContainer);

        // ##### Add order button #####
        addOrder.setOnClickListener(view -> chooseSaleMethod());

        // The add button appears only when the account has the ORDER_GESTION option, and then
        // hides or shows as the list scrolls.
        if(MerchantAccount.Companion.getInstance().hasOption("ORDER_GESTION")) {
            addOrder.show();
            ordersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                /**
                 * Callback method to be invoked when the RecyclerView has been scrolled. This will be
                 * called after the scroll has completed.
                 * <p>
                 * This callback will also be called if visible item range changes after a layout
                 * calculation. In that case, dx and dy will be 0.
                 *
                 * @param recyclerView The RecyclerView which scrolled.
                 * @param dx           The amount of horizontal scroll.
                 * @param dy           The amount of vertical scroll.
                 */
                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // A positive dy means the user scrolls down the list, so the button hides; an
                    // upward scroll brings it back.
                    if (dy > 0 && addOrder.getVisibility() == View.VISIBLE) {
                        addOrder.hide();
                    } else if (dy < 0 && addOrder.getVisibility() != View.VISIBLE) {
                        addOrder.show();
                    }
                }
            });
        }else{
            addOrder.hide();
        }

        // Runs the notification update when the screen opens; the result is ignored.
        new UpdateNotificationsTask(this, 1L) {
            @Override
            public void onPostRequest(JSONObject result) {

            }
        }.execute();
    }

    /**
     * Rebuilds the filter row from scratch: view all, the "more" button with the tune icon, then
     * one button per saved order filter from the local database. Listeners are cleared first and
     * the new one is added only after the check call, so restoring the checked button starts no
     * load; callers that need a reload call showCustom themselves.
     */
    private void initializeFilters(){
        toggleCustomFiltersButton.removeAllViews();
        toggleCustomFiltersButton.clearOnButtonCheckedListeners();

        ItemOutlinedButton btnFilter = new ItemOutlinedButton(this,
                getString(R.string.view_all), null, R.color.customColorDark1, 0, null);
        MaterialButton btnTableOrdersFilterViewAll = btnFilter.getBtnView();
        btnTableOrdersFilterViewAll.setId(R.id.orders_filter_view_all);
        btnTableOrdersFilterViewAll.setEllipsize(TextUtils.TruncateAt.END);

        toggleCustomFiltersButton.addView(btnTableOrdersFilterViewAll);

        btnFilter = new ItemOutlinedButton(this,
                    null, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_action_tune, null)
                    , R.color.default_log, 0, null);
        MaterialButton btnTableOrdersFilterMore = btnFilter.getBtnView();
        btnTableOrdersFilterMore.setId(R.id.orders_filter_more);
        btnTableOrdersFilterMore.setEllipsize(TextUtils.TruncateAt.END);

        toggleCustomFiltersButton.addView(btnTableOrdersFilterMore);

        for(CustomFilter customFilter : MyApplication.getInstance().getDatabase().customFilterHelper.get(CustomFilter.Companion.getTYPE_ORDERS())) {
            btnFilter = new ItemOutlinedButton(this,
                    customFilter.getName(), null, R.color.dark_green, 0, null);
            MaterialButton btnTableOrdersListFilter = btnFilter.getBtnView();
            btnTableOrdersListFilter.setTag(customFilter.getId());
            // The database id doubles as the view id, so a checked custom button puts that id into
            // CURRENT_FILTER, and getCurrentFilters sends it as the custom filter id.
            btnTableOrdersListFilter.setId(customFilter.getId());
            btnTableOrdersListFilter.setEllipsize(TextUtils.TruncateAt.END);

            // A long press opens the edit and delete menu for this filter and consumes the event,
            // so the button is not toggled.
            btnTableOrdersListFilter.setOnLongClickListener(view -> {
                onCustomFilterLongClick(customFilter);
                return true;
            });
            toggleCustomFiltersButton.addView(btnTableOrdersListFilter);
        }

        //Si le customFilter a été supprimé, je remets le filtre par défaut
        if(toggleCustomFiltersButton.findViewById(CURRENT_FILTER) == null){
            CURRENT_FILTER = R.id.orders_filter_view_all;
        }
        // For example, after the checked saved filter is deleted, the fallback above makes this
        // check pick view all without a load; deleteCustomFilter then reloads.
        toggleCustomFiltersButton.check(CURRENT_FILTER);
        MyMaterialButtonToggleGroup.OnButtonCheckedListener listener = (group, checkedId, isChecked) -> {
            Debug.d(TAG, "addOnButtonCheckedListener() is called / checkedId = " + checkedId + " / isChecked = " + isChecked);
            if (isChecked) {
                CURRENT_FILTER = checkedId;
                // Choosing "more" opens the filter dialog instead of loading. The list reloads
                // only when the dialog validates, and its listener then rebuilds this row and
                // calls showCustom.
                if(checkedId == R.id.orders_filter_more){
                    FilterOrderDialog.Companion.newInstance(OrdersActivity.this, currentFields, null, view -> {
                        initializeFilters();
                        showCustom();
                    }).show(getSupportFragmentManager(), "FilterOrderDialog");
                }else{
                    showCustom();
                }
            }
        };
        toggleCustomFiltersButton.addOnButtonCheckedListener(listener);
    }

    /**
     * Offers edit and delete for one saved filter. Edit opens FilterOrderDialog with no shared
     * fields and the filter itself, under its own tag, so onCreate can tell the two dialogs apart
     * after a rebuild.
     */
    private void onCustomFilterLongClick(CustomFilter customFilter){

        ArrayList<MyListDialog.MyListOption> options = new ArrayList<>();
        options.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_EDIT, getString(R.string.edit),
                "", MyIcons.Companion.getEdit()));
        options.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_DELETE, getString(R.string.delete),
                "", MyIcons.Companion.getTrash()));

        MyListDialog myListDialog = new MyListDialog(this, options) {
            @Override
            public void onListItemClick(ListDialogItem listDialogItem) {
                // Options are matched by their ListDialogItem action, not by position.
                if(listDialogItem.equals(ListDialogItem.MENU_ACTION_EDIT)){
                    FilterOrderDialog.Companion.newInstance(OrdersActivity.this, null, customFilter, view -> {
                        initializeFilters();
                        showCustom();
                    }).show(getSupportFragmentManager(), "FilterOrderDialogForFilter");
                }else if(listDialogItem.equals(ListDialogItem.MENU_ACTION_DELETE)){
                    deleteCustomFilter(customFilter);
                }
            }

            // The position callback is not used here; this menu dispatches on the item only.
            @Override
            public void onListItemClick(int position) {

            }
        };
        myListDialog.setTitle(customFilter.getName());
        myListDialog.show();
    }

    /**
     * Resets the selection state: the scan flag, the check-all icon and the adapter selections.
     * refreshActionMode then sees zero selected and finishes any action mode. Every load calls it
     * first, so no selection points into a list that is about to be replaced.
     */
    public void clear(){
        isActivityResult = false;
        imageViewCheckAll.setImageResource(R.drawable.uncheck_icon_material);
        if(orderRecyclerAdapter != null) {
            orderRecyclerAdapter.clearSelections();
        }
        refreshActionMode();
    }

    /**
     * A swipe reloads with the current mode and filter.
     */
    @Override
    public void onRefresh() {
        Debug.d(TAG, "onRefresh");
        showCustom();
    }

    /**
     * Contextual bar shown while at least one order is selected; refreshActionMode sets its title
     * and invalidates it after each selection change.
     */
    private class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.menu_action_mode, menu);
            return true;
        }

        /**
         * Runs again after every invalidate, so item visibility is rebuilt from the current
         * selection each time. Capture starts hidden and is shown only for a single cancelled
         * order that still has an uncaptured amount.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            menu.findItem(R.id.action_capture_order).setVisible(false);
            // In multiple mode the check-all bar replaces the filter bar; single mode keeps the
            // filters visible.
            if (modeMultiple) {
                linearLayoutTopFilter.setVisibility(View.GONE);
                linearLayoutTopCheck.setVisibility(View.VISIBLE);
            }else{
                linearLayoutTopFilter.setVisibility(View.VISIBLE);
                linearLayoutTopCheck.setVisibility(View.GONE);
            }

            // The old listener is dropped first; the code below installs one matching the current
            // state, so the icon behaves as a toggle.
            imageViewCheckAll.setOnClickListener(null);

            // With 5 orders and 5 selected the icon shows checked and a tap clears everything;
            // with 3 of 5 selected it shows unchecked and a tap selects all.
            if(orderRecyclerAdapter.getSelectedItemCount() == orderRecyclerAdapter.getOrders().size()){
                imageViewCheckAll.setImageResource(R.drawable.check_icon_material);
                imageViewCheckAll.setOnClickListener(view -> clear());
            }else {

                imageViewCheckAll.setImageResource(R.drawable.uncheck_icon_material);
                imageViewCheckAll.setOnClickListener(view -> {

                    imageViewCheckAll.setImageResource(R.drawable.check_icon_material);
                    orderRecyclerAdapter.selectAll();

                    refreshActionMode();
                });
            }

            // With more than one order selected, only cash stays among the items set here, and it
            // is hidden if any selected order is closed.
            if (orderRecyclerAdapter.getSelectedItemCount() > 1) {
                menu.findItem(R.id.action_mail).setVisible(false);
                menu.findItem(R.id.action_edit).setVisible(false);
                menu.findItem(R.id.action_force_scan).setVisible(false);
                menu.findItem(R.id.action_flag).setVisible(false);
                menu.findItem(R.id.action_history).setVisible(false);
                menu.findItem(R.id.action_map).setVisible(false);
                menu.findItem(R.id.action_copy).setVisible(false);
                menu.findItem(R.id.action_transfer).setVisible(false);
                menu.findItem(R.id.action_cash).setVisible(!orderRecyclerAdapter.hasClosedOrdersSelected());

            } else {
                // For a single selection these items start visible and are then hidden by the
                // order's state; if that lookup throws, the defaults stay.
                menu.findItem(R.id.action_transfer).setVisible(false);
                menu.findItem(R.id.action_mail).setVisible(true);
                menu.findItem(R.id.action_edit).setVisible(true);
                menu.findItem(R.id.action_map).setVisible(true);
                menu.findItem(R.id.action_force_scan).setVisible(true);
                menu.findItem(R.id.action_flag).setVisible(true);
                menu.findItem(R.id.action_history).setVisible(true);
                menu.findItem(R.id.action_copy).setVisible(true);
                menu.findItem(R.id.action_cash).setVisible(true);

                try {

                    Order order = orderRecyclerAdapter.getItems().get(orderRecyclerAdapter.getSelectedPosition()).order;
                    // Transfer is shown only in debug mode, for an unpaid order that has a table
                    // number above zero.
                    if(Debug.debug && order.getNTable() > 0 && !order.isPaid()){
                        menu.findItem(R.id.action_transfer).setVisible(true);
                    }
                    // The map item appears only when the order has a shipping address to route to.
                    menu.findItem(R.id.action_map).setVisible(order.getShippingAddress() != null);

                    // A closed order loses edit, flag, cash and transfer. A cancelled order that
                    // is not closed loses the same items, and additionally gains capture when its
                    // uncaptured amount is above zero.
                    if(order.isClosed() ){
                        menu.findItem(R.id.action_edit).setVisible(false);
                        menu.findItem(R.id.action_flag).setVisible(false);
                        menu.findItem(R.id.action_cash).setVisible(false);
                        menu.findItem(R.id.action_transfer).setVisible(false);

                    }else{
                        if(order.isCancelled()){
                            menu.findItem(R.id.action_edit).setVisible(false);
                            menu.findItem(R.id.action_flag).setVisible(false);
                            menu.findItem(R.id.action_cash).setVisible(false);
                            menu.findItem(R.id.action_transfer).setVisible(false);

                            if(order.getAmountNotCaptured() > 0) {
                                menu.findItem(R.id.action_capture_order).setVisible(true);
                            }
                        }
                    }

                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }
            // The item visibility above has already been applied to the menu before this value is
            // returned.
            return false;
        }

        /**
         * Fetches a fresh copy of the order at the adapter's selected position through
         * GetOrderTask, then dispatches the item with that copy. If the position lookup throws,
         * the click is consumed and nothing runs; if the fetch returns null, the click is dropped.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            long orderId;
            try {
                Order order = orderRecyclerAdapter.getItems().get(orderRecyclerAdapter.getSelectedPosition()).order;
                orderId = order.getId();
            } catch (Exception e) {
                Debug.e(TAG, "JSONException " +e.getMessage());
                return true;
            }
            new GetOrderTask(OrdersActivity.this, orderId){
                @Override
                public void onPostRequest(Order tmpOrder) {
                    if(tmpOrder != null) {
                        onActionItemSelected(mode, item, tmpOrder);
                    }
                }
            }.execute();
            // The click is reported handled at once; the chosen action runs later, when the order
            // fetch completes.
            return true;
        }

        /**
         * Runs when the bar closes by any route. clear runs first, while actionMode is still set;
         * the filter bar is then restored, and actionMode is set to null last.
         */
        @Override
        public void onDestroyActionMode(ActionMode mode) {
            clear();
            linearLayoutTopFilter.setVisibility(View.VISIBLE);
            linearLayoutTopCheck.setVisibility(View.GONE);
            modeMultiple = false;
            actionMode = null;
        }
    }

    /**
     * Carries out a contextual item on the freshly fetched order. Most items delegate to the
     * adapter. Cash also finishes the action mode, and edit runs only through PermissionManager.
     * Capture acts only for an order paid online, and force scan searches the order's reference
     * with payment lookup and product lookup both turned on. An unknown id returns false.
     */
    private boolean onActionItemSelected(ActionMode mode, MenuItem item, Order order) {
        Debug.d(TAG, "onActionItemSelected() is called " + order.getId());
        int itemId = item.getItemId();
        if (itemId == R.id.action_print) {
            orderRecyclerAdapter.print();
            return true;
        } else if (itemId == R.id.action_cash) {
            orderRecyclerAdapter.cash();
            mode.finish();
            return true;
        } else if (itemId == R.id.action_edit) {
            PermissionManager.execute(this, 32, () -> orderRecyclerAdapter.editOrder(order));
            return true;
        } else if (itemId == R.id.action_flag) {
            orderRecyclerAdapter.updateLevel(this, order);
            return true;
        } else if (itemId == R.id.action_history) {
            new HistoryOrderDialog(mContext, order.getId()).show();
            return true;
        } else if (itemId == R.id.action_capture_order) {
            if(order.isPayedOnline(false)) {
                orderRecyclerAdapter.captureOrder(order);
            }
            return true;
        } else if (itemId == R.id.action_transfer) {
            return true;
        } else if (itemId == R.id.action_map) {
            orderRecyclerAdapter.itinerary(order);
            return true;
        } else if (itemId == R.id.action_copy) {
            orderRecyclerAdapter.copyOrder(order);
            return true;
        } else if (itemId == R.id.action_mail) {
            OrderMailManager orderMailManager = new OrderMailManager(this, order);
            orderMailManager.sendMail();
            return true;
        } else if (itemId == R.id.action_force_scan) {
            search(order.getOrderReference(), true, true);
            return true;
        }
        return false;
    }

    /**
     * The dialog's validation stores both bounds and reloads. Cancelling leaves the times and the
     * list as they were.
     */
    private void selectDate(){

        if(timeRangeDialog == null){
            timeRangeDialog = new TimeRangeDialog(this) {
                @Override
                public void onValid(Date dateFrom, Date dateTo) {
                    currentFromTime = dateFrom.getTime();
                    currentToTime = dateTo.getTime();
                    showCustom();
                }
            };
        }
        timeRangeDialog.show();

    }

    /**
     * Builds the request for the current mode and filter. It also relabels the date button, so
     * every load updates that label.
     */
    private OrderRequestFilter getCurrentFilters(){

        OrderRequestFilter orderRequestFilter = new OrderRequestFilter();

        // The label starts as the start date. For example, two times on the same day but at
        // different hours format to the same short string, so only one date is shown; different
        // days give "from - to".
        String buttonText = Tools.secondsToString(currentFromTime, Tools.STRING_SHORT_DATE_PATTERN);
        if(!Tools.secondsToString(currentFromTime, Tools.STRING_SHORT_DATE_PATTERN)
                .equals(
                        Tools.secondsToString(currentToTime, Tools.STRING_SHORT_DATE_PATTERN)
                )
        )
        {
            buttonText = Tools.secondsToString(currentFromTime, Tools.STRING_SHORT_DATE_PATTERN) + " - " + Tools.secondsToString(currentToTime, Tools.STRING_SHORT_DATE_PATTERN);
        }

        // The request dates use yyyy-MM-dd; the equality check in showCustom relies on this
        // day-level form.
        String from_date = Tools.secondsToString(currentFromTime, "yyyy-MM-dd");
        String to_date = Tools.secondsToString(currentToTime, "yyyy-MM-dd");

        dateFilter.setText(buttonText);

        // Last mode sends only the getLast flag and ignores the range; date mode sends both day
        // bounds.
        if(CURRENT_MODE == R.id.orders_mode_last){
            orderRequestFilter.setGetLast(true);
        }else {
            orderRequestFilter.setFromDate(from_date);
            orderRequestFilter.setToDate(to_date);
        }

        // View all adds nothing more. "More" copies the four shared fields, and any other id is a
        // saved filter, which is sent by its id.
        if(CURRENT_FILTER == R.id.orders_filter_view_all) {
            Debug.d(TAG, "CURRENT_FILTER == R.id.orders_filter_view_all");
        }else{
            if(CURRENT_FILTER == R.id.orders_filter_more) {
                Debug.d(TAG, "CURRENT_FILTER == R.id.orders_filter_more");
                orderRequestFilter.setFromHour(currentFields.getFromHour());
                orderRequestFilter.setToHour(currentFields.getToHour());
                orderRequestFilter.setSaleMethods(currentFields.getSaleMethods());
                orderRequestFilter.setOrderLevels(currentFields.getOrderLevels());
            }else{
                Debug.d(TAG, "CURRENT_FILTER == setIdCustomFilter");
                orderRequestFilter.setIdCustomFilter(CURRENT_FILTER);
            }
        }

        return orderRequestFilter;
    }

    /**
     * Main load path. It clears the selection, builds the request, then either fetches the list
     * with the refresh spinner on, or, once only, searches the reference passed at launch.
     */
    private void showCustom() {
        Debug.d(TAG, "showCustom() is called");
        clear();
        OrderRequestFilter orderRequestFilter = getCurrentFilters();
        if(referenceFromHomepage == null){
            mSwipeRefreshLayout.setRefreshing(true);
            new GetOrdersTask(this, orderRequestFilter, null, false, false) {
                @Override
                public void onSuccess(ArrayList<Order> list, String filterName) {
                    // The list is grouped in last mode or when the range spans several days. The
                    // || short-circuit means getFromDate is read only in date mode, where it was
                    // set. For example, from_date equal to to_date gives one day and no grouping.
                    onSuccessGetOrders(list, filterName, (CURRENT_MODE == R.id.orders_mode_last || !orderRequestFilter.getFromDate().equals(orderRequestFilter.getToDate())));
                }

                @Override
                public void onError() {
                    // On error the spinner stops and the previous adapter stays on screen.
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }.execute();
        }else{
            _handleBarCode(referenceFromHomepage);
            referenceFromHomepage = null;
        }

    }

    /**
     * Performs a GET of /points_of_sale and returns the JSON response. choosePointOfSale passes it
     * to Observable.fromCallable as the callable rather than calling it directly.
     */
    private JSONObject getPointsOfSale(){
        return new MyHttpConnection(this).apiFulleAppsNOSECURE(MyApplication.getInstance().getLogin(), "GET", "/points_of_sale", new JSONObject());
    }

    /**
     * Picks the point of sale for a new order. The device's messaging_topics lists point-of-sale
     * ids. Without any, the current point of sale is used at once; with some, the server list is
     * fetched and filtered to the current one plus those listed.
     */
    private void choosePointOfSale(SaleMethod saleMethod){
        JSONObject deviceInfos = MyApplication.getInstance().getDatabase().pointOfSaleHelper.getDevice();
        JSONArray deviceTopics = new JSONArray();
        try{
            // A JSONException leaves the array empty, which leads to the direct path using the
            // current point of sale.
            deviceTopics = deviceInfos.getJSONArray("messaging_topics");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }

        if(deviceTopics.length() > 0) {
            Debug.d(TAG, "deviceTopics.length() > 0");
            final JSONArray topics = deviceTopics;
            Observable.Companion.fromCallable(
                    this::getPointsOfSale, (result) -> {
                        Debug.d(TAG, "result " + result);
                        final ArrayList<MyListDialog.MyListOption> pointsOfSale = new ArrayList<>();
                        final ArrayList<PointOfSale> allowedPointsOfSale = new ArrayList<>();
                        try {
                            // For example, topics [3, 7] and a server list of 2 (the current one),
                            // 3 and 5 keep 2 and 3 as options 0 and 1. The option id is the index
                            // into allowedPointsOfSale, so the clicked position maps back to the
                            // right point of sale.
                            for (int i = 0; i < result.getJSONArray("list").length(); i++) {
                                PointOfSale pointOfSale = PointOfSale.get(result.getJSONArray("list").getJSONObject(i), true);
                                // Every point of sale other than the current one must appear in
                                // topics; the current one is always kept.
                                if(MyApplication.getPointOfSaleInfos().getId() != pointOfSale.getId()) {
                                    for (int j = 0; j < topics.length(); j++) {
                                        // Breaking after the first match adds a point of sale only
                                        // once, even when its id repeats in topics.
                                        if (topics.getInt(j) == pointOfSale.getId()) {
                                            allowedPointsOfSale.add(pointOfSale);
                                            pointsOfSale.add(new MyListDialog.MyListOption(allowedPointsOfSale.size() - 1, pointOfSale.getName(), "", null));
                                            break;
                                        }
                                    }
                                }else{
                                    allowedPointsOfSale.add(pointOfSale);
                                    pointsOfSale.add(new MyListDialog.MyListOption(allowedPointsOfSale.size() - 1, pointOfSale.getName(), "", null));
                                }
                            }
                        } catch (JSONException e) {
                            Debug.e(TAG, "JSONException " + e.getMessage());
                        }
                        // The choice dialog is shown only for two or more points of sale; a single
                        // match opens the order screen directly.
                        if (pointsOfSale.size() > 1) {
                            MyListDialog myListDialog = new MyListDialog(this, pointsOfSale) {
                                @Override
                                public void onListItemClick(int position) {
                                    intentOrderActivity(saleMethod.getId(), allowedPointsOfSale.get(position).getId());
                                }

                                @Override
                                public void onListItemClick(ListDialogItem listDialogItem) {

                                }
                            };
                            myListDialog.setTitle(R.string.point_of_sale);
                            myListDialog.show();
                        } else {
                            intentOrderActivity(saleMethod.getId(), allowedPointsOfSale.get(0).getId());
                        }
                        return null;
                    }, e -> {
                        Debug.e(TAG, "Throwable " + e.getMessage());
                        Toast.makeText(getApplicationContext(), getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
                        return null;
                    });
        }else{
            intentOrderActivity(saleMethod.getId(), MyApplication.getPointOfSaleInfos().getId());
        }


    }

    /**
     * Once InitOrderablesTask reports success, opens TakeOrderActivity with the sale method id and
     * point-of-sale id as extras.
     */
    private void intentOrderActivity(long saleMethod, long pointOfSaleId){
        new InitOrderablesTask(this) {
            @Override
            public void onSuccess() {
                Intent intent = new Intent(mContext, TakeOrderActivity.class);
                intent.putExtra("SALE_METHOD", saleMethod);
                intent.putExtra("POINT_OF_SALE", pointOfSaleId);
                startActivity(intent);
            }
        };
    }
    /**
     * Sale methods are reloaded in onStart. With exactly one, the choice is skipped; otherwise
     * each option's id is its list index, so the clicked position picks straight from saleMethods.
     */
    private void chooseSaleMethod(){
        if(saleMethods.size() == 1){
            choosePointOfSale(saleMethods.get(0));
        }else{
            final ArrayList<MyListDialog.MyListOption> operations = new ArrayList<>();

            for(int i=0; i<saleMethods.size(); i++) {
                operations.add(new MyListDialog.MyListOption(i, saleMethods.get(i).getName(), "", new ImageHolder(SaleMethodIcon.INSTANCE.getIconForName(saleMethods.get(i).getName())), saleMethods.get(i).getColor()));
            }

            MyListDialog myListDialog = new MyListDialog(this, operations) {
                @Override
                public void onListItemClick(int position) {
                    choosePointOfSale(saleMethods.get(position));
                }

                @Override
                public void onListItemClick(ListDialogItem listDialogItem) {

                }
            };
            myListDialog.setTitle(R.string.new_order);
            myListDialog.setSubTitle(R.string.sale_method);
            myListDialog.show();
        }

    }

    /**
     * While the contextual bar is shown, back clears the selection, which finishes the bar through
     * refreshActionMode, and does not leave the screen.
     */
    @Override
    public void onBackPressed(){
        if(actionMode != null){
            modeMultiple = false;
            clear();
        }else {
            super.onBackPressed();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow goes through onBackPressed, so it also clears a selection
            // before leaving.
            onBackPressed();
            return true;
        }else if (id == R.id.action_scan) {

            // Set before the camera opens so that the onStart on return skips its reload and the
            // scan result handled in onActivityResult is not overwritten.
            isActivityResult = true;
            Tools.takePhoto(this);

            return true;
        }else if (id == R.id.action_search) {

            new PromptDialog(mContext, R.string.search, null, InputType.TYPE_CLASS_TEXT, 0) {
                @Override
                public boolean onOkClicked(String input, boolean choice) {
                    // A typed search trims the input and looks up the reference without payment or
                    // product lookup.
                    search(input.trim(), false, false);
                    return true;
                }
            }.show();

            return true;
        } else if(id == R.id.action_settings) {
            Intent intent = new Intent(mContext, OrderConfigurationActivity.class);
            startActivity(intent);
            return true;
        }
        else if(id == R.id.action_print) {
            // The print dialog gets the same filters as the current list.
            new OrderPrintDetailDialog(this, getCurrentFilters()).show();
            return true;
        }
        else if(id == R.id.action_agenda) {
            launchKlixiAgenda();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the agenda sign-on response and opens the URL found at object.agendaurl in
     * WebViewActivity, forcing the in-app web view. A missing key is logged, and request errors
     * are ignored.
     */
    private void launchKlixiAgenda(){
        new ApiFulleAppsAsyncTask(getApplicationContext()){

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    Intent intent = new Intent(OrdersActivity.this, WebViewActivity.class);
                    // Sélection de l'agenda
                    String agendaUrl = response.getJSONObject("object").getString("agendaurl");
                    Debug.d("ApiFulleAppsAsyncTask", "agendaUrl = " + agendaUrl);
                    intent.putExtra("URL", agendaUrl);
                    intent.putExtra("force_webview", true);
                    startActivity(intent);
                } catch (JSONException e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {

            }
        }.executeRoutine(new ApiFulleApps(getApplicationContext()).getAgendaKlixiSSO(), getProgressDialog());
    }

    /**
     * Reloads on every start unless the activity is returning from the camera scan. Sale methods
     * are read again, and both range bounds default to now, so the first load shows today.
     */
    @Override
    public void onStart() {
        super.onStart();
        Debug.d(TAG, "onStart is called");

        SnackBarWrapper.showPrintTicket(findViewById(R.id.coordinator), this, SnackBarWrapper.SNACKBAR_LONG_DURATION);

        if(!isActivityResult) {

            saleMethods = MyApplication.getInstance().getDatabase().saleMethodHelper.getEnabledInOrder();
            modeMultiple = false;
            // Clears a selection that was left from before the activity stopped.
            if(orderRecyclerAdapter != null && actionMode != null){
                clear();
            }
            if(currentFromTime == 0) {
                currentFromTime = Calendar.getInstance().getTime().getTime();
            }
            if(currentToTime == 0) {
                currentToTime = Calendar.getInstance().getTime().getTime();
            }
            showCustom();
        }

    }

    /**
     * Menu items come from the shared responsive menu helper in the parent class.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        createResponsiveOptionsMenu(menu, R.menu.activity_orders);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The agenda item is looked up first because findItem may return null; it is shown only
        // for accounts with that option.
        if(menu.findItem(R.id.action_agenda) != null) {
            menu.findItem(R.id.action_agenda).setVisible(MerchantAccount.Companion.getInstance().hasKlixiBeautyOption());
        }
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Shared handler for taps and long presses. It starts the action mode on the first selection
     * and toggles the row. In single mode, a row that becomes selected shows its details, in the
     * side pane if the layout has one, otherwise in a dialog. refreshActionMode then updates the
     * title or ends the mode.
     */
    public void onClick(int position){
        if (actionMode == null) {
            actionMode = startSupportActionMode(actionModeCallback);
        }
        if (orderRecyclerAdapter.toggleSelection(position) && !modeMultiple) {
            JSONObject jsonData = orderRecyclerAdapter.getItems().get(position).order.getJsonObject();
            // The whole order JSON is inlined as the argument of displayJson in the pane's
            // JavaScript call.
            String javascript = "javascript:displayJson("+jsonData.toString()+")";
            Debug.d(TAG, "javascript " +javascript);
            // Two-Pane Myfragment
            if (findViewById(R.id.order_overview_fragment)!=null) {
                OrderOverviewFragment orderDetailFragment = (OrderOverviewFragment) getSupportFragmentManager().findFragmentById(R.id.order_overview_fragment);
                orderDetailFragment.load(javascript);

            } else {
                OverViewOrderDialog.newInstance(this, orderRecyclerAdapter.getItems().get(position).order.getId()).show(getSupportFragmentManager(), "OverViewOrderDialog");
            }
        }

        refreshActionMode();
    }

    /**
     * Multiple mode is set before onClick, so the long-pressed row is added to the selection
     * without opening an overview.
     */
    @Override
    public void onRowLongClicked(int position) {
        Debug.e(TAG, "onRowLongClicked " + position);
        // long press is performed, enable multiple selection mode
        modeMultiple = true;
        onClick(position);
    }

    @Override
    public void onRowClicked(int position) {
        Debug.e(TAG, "onRowClicked " + position);
        // In single mode a tap first clears the previous selection, so the new row replaces it; in
        // multiple mode taps add or remove rows.
        if (!modeMultiple) {
            clear();
        }
        onClick(position);
    }

    /**
     * Keeps the bar in step with the selection. Zero selected ends it; for example, three selected
     * gives the title "3 " plus the orders string, and one selected gives the order title with
     * "#reference" as subtitle. invalidate makes onPrepareActionMode recompute the items.
     */
    public void refreshActionMode(){
        if(actionMode == null) return;
        int count = orderRecyclerAdapter.getSelectedItemCount();
        if (count == 0) {
            actionMode.finish();
            actionMode = null;
        } else {
            if(count > 1) {
                actionMode.setTitle(count + " " + mContext.getString(R.string.orders));
            }else {
                Order order = orderRecyclerAdapter.getItems().get(orderRecyclerAdapter.getSelectedPosition()).order;
                actionMode.setTitle(mContext.getString(R.string.order));
                actionMode.setSubtitle("#" + order.getOrderReference());
            }
            actionMode.invalidate();
        }
    }

    /**
     * The adapter calls this after an order level change, and the list reloads with the same
     * filters.
     */
    @Override
    public void onLevelChange() {
        showCustom();
    }

    @Override
    public void onRefund() {
        // Clearing the recycled view pool forces every row to be rebuilt rather than reused after
        // a refund.
        ordersRecyclerView.getRecycledViewPool().clear();
        orderRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Searches a reference within the current mode and filter. The two flags extend the lookup to
     * payments and products, and results are always shown grouped. The scan flag is reset so the
     * next onStart reloads normally.
     */
    public void search(String reference, boolean seekPayments, boolean seekProducts){
        Debug.d(TAG, "search() is called");
        Debug.d(TAG, "reference = " + reference);
        isActivityResult = false;
        OrderRequestFilter orderRequestFilter = getCurrentFilters();

        mSwipeRefreshLayout.setRefreshing(true);
        new GetOrdersTask(this, orderRequestFilter, reference, seekPayments, seekProducts) {
            @Override
            public void onSuccess(ArrayList<Order> list, String filterName) {
                onSuccessGetOrders(list, filterName, true);
            }

            @Override
            public void onError() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }.execute();

    }

    @Override
    public void _handleBarCode(String barcode){
        search(barcode, true, false);
    }

    /**
     * Shows a load result with a new adapter, so any previous selection is dropped. The subtitle
     * gives the count for two or more orders, the filter name for none, and "#reference" for
     * exactly one; in a two-pane layout that single order is also opened. The list then scrolls to
     * the adapter's next-hour position at offset zero.
     */
    public void onSuccessGetOrders(ArrayList<Order> list, String filterName, boolean isGrouped){

        mSwipeRefreshLayout.setRefreshing(false);
        try {
            orderRecyclerAdapter = new ListOrderRecyclerAdapter(this, this, list, isGrouped);
            ordersRecyclerView.setAdapter(orderRecyclerAdapter);
            int countOrders = 0;
            try {
                countOrders = orderRecyclerAdapter.getOrders().size();
            }catch (Exception e){
                Debug.e(TAG, "Exception " + e.getMessage());
            }
            if (countOrders > 1) {
                //noinspection ConstantConditions
                getSupportActionBar().setSubtitle(countOrders + " " + mContext.getString(R.string.orders));
            }else if(countOrders == 1){
                try {
                    Order order = orderRecyclerAdapter.getItems().get(0).order;
                    getSupportActionBar().setTitle(mContext.getString(R.string.order));
                    getSupportActionBar().setSubtitle("#" + order.getOrderReference());
                    if (findViewById(R.id.order_overview_fragment) != null) {
                        onClick(0);
                    }
                }catch (Exception e){
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }else{
                //noinspection ConstantConditions
                getSupportActionBar().setSubtitle(filterName);
            }
            try {
                int nextOrder = orderRecyclerAdapter.getNextHour();
                linearLayoutManager.scrollToPositionWithOffset(nextOrder,0);
                findViewById(R.id.order_overview_fragment);
            } catch (ParseException e) {
                Debug.e(TAG, "ParseException");
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException");
            // A JSONException from building the adapter shows the retry error, and the spinner has
            // already stopped.
            AlertView.showError(R.string.error_retry, mContext);
        }

    }

    /**
     * After confirmation, deletes the filter on the server. A response code above zero removes the
     * local copy by the id echoed in args, rebuilds the filter row, falling back to view all if
     * this filter was checked, and reloads.
     */
    private void deleteCustomFilter(CustomFilter customFilter){
        new ConfirmDialog(R.string.valid, R.string.back, customFilter.getName(), getString(R.string.confirm_delete), this) {
            @SuppressWarnings("ALL")
            @Override
            public void onValid() {
                final ProgressDialog progressDialogDeleteCustomFilter = new ProgressDialog(OrdersActivity.this, getString(R.string.is_handling));
                new ApiFulleAppsAsyncTask(OrdersActivity.this){

                    @Override
                    public void onSuccess(JSONObject response) {
                        try {
                            if(response.getInt("code") > 0){
                                MyApplication.getInstance().getDatabase().customFilterHelper.delete(response.getJSONObject("args").getLong("id"));
                                initializeFilters();
                                showCustom();
                            }
                        } catch (Exception e) {
                            Debug.e("ApiFulleAppsAsyncTask", "Exception " + e.getMessage());
                        }
                    }

                    @Override
                    public void onError() {

                    }
                }.executeRoutine(new ApiFulleApps(OrdersActivity.this).deleteCustomFilter(customFilter), progressDialogDeleteCustomFilter);

            }

            @SuppressWarnings("ALL")
            @Override
            public void onCancel() {

            }
        }.show();
    }

    /**
     * Handles only the scanner's request code. A null parse result or null contents, as after a
     * cancelled scan, searches nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        Debug.d(TAG, "onActivityResult is called / requestCode = " + requestCode);

        // Result of the barcode scanner
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            IntentResult scanResult = BarCodeScannerIntent.parseActivityResult(requestCode, resultCode, intent);
            if (scanResult != null) {
                String barcode_scanned = scanResult.getContents();
                if (barcode_scanned != null) {
                    _handleBarCode(barcode_scanned);
                }
            }
        }
    }

}
