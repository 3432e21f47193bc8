/*
 * Shows a list of orders in a RecyclerView, optionally split into date sections, and runs actions
 * on the selected orders: printing, changing the order level, cashing and opening a map route.
 * initData flattens the order list into mItems, a list of header and content rows, and every
 * position, view type and selection refers to that flat list rather than to the raw orders. Row
 * clicks go back to the owning screen through ClickAdapterListener, which then calls
 * toggleSelection and the action methods here. The print options are fixed when the adapter is
 * built, from the printers that exist at that moment.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MovementActivity;
import com.evvador.asynctask.UpdateDataLevelTask;
import com.evvador.datas.Order;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.FastCashOrderDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.A4Printing;
import com.evvador.printing.DeviceType;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.DateFormatter;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.button.IconTextView;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class ListOrderIntentRecyclerAdapter extends RecyclerView.Adapter<ListOrderIntentRecyclerAdapter.ViewHolder> {

    /**
     * Log tag for the Debug calls in this adapter.
     */
    public static String TAG = "ListOrderRecycler";

    private final ClickAdapterListener listener;

    /**
     * Print choices built once in the constructor; the A4 option is always added, so this list
     * always holds at least one entry.
     */
    private final ArrayList<MyListDialog.MyListOption> items;
    private final Activity activity;
    /**
     * Selection keyed by adapter position in mItems, header rows included in the numbering; header
     * positions are never stored, so the number of keys equals the number of selected rows.
     */
    private final SparseBooleanArray selectedItems;

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;

    /**
     * When false, initData adds no header rows and every row's section values stay at -1 and 0.
     */
    private final boolean withHeaders;
    /**
     * Flat list behind every position, view type and selection; it is rebuilt from orders each
     * time initData runs.
     */
    private ArrayList<LineItem> mItems;
    private final ArrayList<Order> orders;

    public ListOrderIntentRecyclerAdapter(Activity activity, ClickAdapterListener listener, ArrayList<Order> orders, boolean withHeaders) {
        this.activity = activity;
        this.listener = listener;
        this.withHeaders = withHeaders;
        this.selectedItems = new SparseBooleanArray();
        this.orders = orders;
        // initData must run here because getItemCount and getItemViewType read mItems, which would
        // otherwise be null.
        initData();
        items = new ArrayList<>();
        // Order and preparation printing are offered only when a printer of that type is
        // registered; A4 printing is always offered.
        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Order)) {
            items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER, activity.getString(R.string.order), null, MyIcons.Companion.getPrint()));
        }
        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Prepare)) {
            items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_KITCHEN, activity.getString(R.string.prepare), null, MyIcons.Companion.getPrint()));
        }
        items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_A4, activity.getString(R.string.print_a4), null, MyIcons.Companion.getPrint()));
    }

    /**
     * A header is added whenever an order's execution date differs from the previous order's, so
     * dates that are not adjacent produce repeated headers. For example, with dates A, A, B: A's
     * header lands at 0 with its rows at 1 and 2 and group 0, then B's header lands at 3 (2 + 1
     * earlier header) with its row at 4 and group 1. The group number alternates 0, 1, 0 for each
     * new date.
     */
    public void initData() {
        mItems = new ArrayList<>();
        String date = "";
        int currentData = -1;
        int headerPos = 0;
        int lastHeaderPos = 0;
        for (int i=0; i<orders.size(); i++) {
            if (withHeaders) {
                String currentDate = String.valueOf(orders.get(i).getDateExecution());
                if (!TextUtils.equals(date,currentDate)) {
                    currentData++;
                    currentData = currentData % 2;
                    // i plus the number of headers already added is the index the new header will
                    // take in mItems, so sectionFirstPosition points at the group's own header
                    // row.
                    lastHeaderPos = i + headerPos;
                    headerPos++;
                    mItems.add(new LineItem(orders.get(i), true, currentData, lastHeaderPos));
                    date = currentDate;
                }
            }
            // Every order adds one content row, with or without headers, so mItems holds
            // orders.size() rows plus one per date change.
            mItems.add(new LineItem(orders.get(i), false, currentData, lastHeaderPos));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Header rows use a different layout; the ViewHolder constructor tells the two apart by
        // whether android.R.id.text1 is present.
        if (viewType == VIEW_TYPE_HEADER) {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grid_order, parent, false));
        } else {
            return new ViewHolder(
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_order_intent, parent, false));
        }
    }

    /**
     * Finds the first order scheduled after the current time
     * @return int index
     * @throws JSONException exception
     * @throws ParseException exception
     */
    public int getNextHour() throws JSONException, ParseException {
        Calendar calendar = Calendar.getInstance();
        if (mItems != null) {
            for (int i=0; i<mItems.size(); i++) {
                if (!mItems.get(i).isHeader) {
                    Order order = mItems.get(i).order;
                    try {
                        Calendar calOrder = Calendar.getInstance(Locale.getDefault());
                        calOrder.setTime(DateFormatter.parse(DateFormatter.DATETIME, order.getDateExecution() + " " + order.getHourExecution()));
                        if (calOrder.after(calendar)) {
                            return i;
                        }
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception = " + e.getMessage());
                    }
                }
            }
        }

        Debug.d(TAG, "getNextHour not found");
        return 0;
    }

    /**
     *
     * @param order order
     * @return index
     */
    private int getIndexOf(Order order) {
        Debug.d(TAG, "getIndexOf() is called");
        for (int i=0; i<getItemCount(); i++) {
            try {
                if (!(getItems().get(i)).isHeader) {
                    if ((getItems().get(i)).order.getId() == order.getId()) {
                        Debug.d(TAG, "i = " + i);
                        return i;
                    }
                }
            } catch (Exception e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public ArrayList<LineItem> getItems() {
        return mItems;
    }

    public ArrayList<Order> getOrders() {
        return orders;
    }

    /**
     * Flips the selection of a content row and redraws only that row. It returns true when the row
     * is now selected and false when it was deselected or is a header; a header is left unchanged
     * and is not redrawn.
     */
    public boolean toggleSelection(int pos) {
        boolean isClickable = false;
        if (!mItems.get(pos).isHeader) {
            if (selectedItems.get(pos, false)) {
                selectedItems.delete(pos);
                isClickable = false;
            } else {
                selectedItems.put(pos, true);
                isClickable = true;
            }
            notifyItemChanged(pos);
        }
        return isClickable;
    }

    /**
     * Returns the lowest selected content position, or -1 when nothing is selected.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < getItemCount(); i++) {
            if (!mItems.get(i).isHeader  && selectedItems.get(i, false)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Collects the selected orders in adapter order; the print, cash and closed-order checks all
     * work on this list.
     */
    private ArrayList<Order> getSelectedPositions() {
        ArrayList<Order> orders = new ArrayList<>();
        for (int i = 0; i < getItemCount(); i++) {
            if (!mItems.get(i).isHeader  && selectedItems.get(i, false)) {
                orders.add(getItems().get(i).order);
            }
        }
        Debug.d(TAG, "getSelectedPositions / size = " + orders.size());
        return orders;
    }

    /**
     * Check if a closed order is among the selected
     * @return true / false
     */
    public boolean hasClosedOrdersSelected() {
        ArrayList<Order> orders = getSelectedPositions();
        for (Order order : orders) {
            if (order.isClosed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks every content row, skips headers, and then redraws the whole list so each row's
     * activated state matches.
     */
    public void selectAll() {
        Debug.d(TAG, "selectAll() is called");
        for (int i= 0; i < getItemCount(); i++) {
            if (!mItems.get(i).isHeader) {
                selectedItems.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    public void clearSelections() {
        Debug.d(TAG, "clearSelections() is called");
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final LineItem item = mItems.get(position);
        final Order order = item.order;
        if (!item.isHeader) {
            // Views are recycled, so the table and people badges are hidden first and shown again
            // only when the count is above zero; otherwise a previous order's badge could stay
            // visible.
            holder.textViewNLocation.setVisibility(View.GONE);
            if (order.getNTable() > 0) {
                holder.textViewNLocation.setVisibility(View.VISIBLE);
                holder.textViewNLocation.setText(String.valueOf(order.getNTable()));
                holder.textViewNLocation.setTextSize(18);
                holder.textViewNLocation.setIconColor(R.color.adapter_table_section_background_color);
            }
            holder.textViewNPeople.setVisibility(View.GONE);
            if (order.getNPeople() > 0) {
                holder.textViewNPeople.setVisibility(View.VISIBLE);
                holder.textViewNPeople.setText(String.valueOf(order.getNPeople()));
                holder.textViewNPeople.setTextSize(18);
                holder.textViewNPeople.setIconColor(R.color.adapter_people_section_background_color);
            }
            try {
                // The row's hour comes from getDate parsed with DEFAULT_DATE_PATTERN, while the
                // section header uses getDateExecution; a parse failure only logs and leaves the
                // hour text unchanged.
                SimpleDateFormat sdf = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
                Date d = sdf.parse(order.getDate());
                if (d != null) {
                    holder.buttonHour.setText(Tools.secondsToString(d.getTime(), Tools.HOUR_PATTERN_SHORT).toUpperCase());
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }

            // The rounded TTC total is followed directly by the merchant currency symbol, with no
            // space in between.
            holder.buttonOrderTotal.setText(String.format("%s%s", Tools.roundDecimals(activity, order.getDynamicTotalTTC()), MerchantAccount.Companion.getInstance().currency.getSymbol()));

            holder.textViewDetailResume.setVisibility(View.VISIBLE);
            holder.textViewDetailResume.setTypeface(Typeface.ITALIC);
            holder.textViewDetailResume.setText(order.getDynamicDetailResume().toUpperCase(Locale.ROOT));

            String orderIndex = order.getOrderReference();
            holder.textViewOrderReference.setText("#" + orderIndex);
            holder.buttonOrderLevel.setText(order.getOrderLevel().getName());
            // The activated state shows the selection; the click handlers capture the position at
            // bind time and pass it on to the listener.
            holder.layoutItemOrder.setActivated(selectedItems.get(position, false));
            holder.layoutItemOrder.setOnClickListener(view -> listener.onRowClicked(position));
            // Returning true consumes the long press, so no ordinary click fires after it.
            holder.layoutItemOrder.setOnLongClickListener(view -> {
                listener.onRowLongClicked(position);
                return true;
            });
        } else {
            try {
                // Parses the execution date with DATE_PATTERN and shows it in upper case as
                // STRING_DATE_PATTERN; on failure the header keeps whatever text it had before.
                SimpleDateFormat sdf = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault());
                Date d = sdf.parse(order.getDateExecution());
                holder.textViewHeader.setText(Tools.secondsToString(d.getTime(), Tools.STRING_DATE_PATTERN).toUpperCase());
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }

        holder.itemView.setTag(null);
    }

    public void captureOrder(Order order) {
        // Reads the grouping processing fee preference, defaulting to 0 when unset; a value of
        // zero or below shows an impossible-operation toast.
        long fees = LocalPreferenceManager.getInstance(activity).getLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES, 0);
        if (fees > 0) {

        } else {
            Toast.makeText(activity, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
        }
    }

    public void refundOrder(Order otherOrderReference) {
    }

    /**
     * Opens the shipping address in the Maps app through a geo URI with the encoded full address
     * as the search query. If the app is not installed an error is shown, and if the order has no
     * shipping address nothing happens.
     */
    public void itinerary(Order order) {
        if (Tools.isApplicationInstalled(activity, Tools.GOOGLE_MAPS_PACKAGE)) {
            if (order.getShippingAddress() != null) {
                Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + Uri.encode(order.getShippingAddress().getFullAddress()));
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                mapIntent.setPackage(Tools.GOOGLE_MAPS_PACKAGE);
                activity.startActivity(mapIntent);
            }
        } else {
            AlertView.showError(R.string.unavailable_feature, activity);
        }
    }

    /**
     * Sends the level change through UpdateDataLevelTask with a progress dialog. After the
     * request, moving to CANCELLED refreshes the deleted orders whatever the response, but the
     * listener hears onLevelChange only when a JSON response came back.
     */
    private void updateLevelTo(Order order, long level, String notes) {
        final ProgressDialog progressDialog = new ProgressDialog(activity, null);
        new UpdateDataLevelTask(activity, order.getId(), level, notes, UpdateDataLevelTask.TYPE_ORDER, progressDialog) {
            @Override
            public void onPostRequest(JSONObject jsonObject) {
                if (level == Order.CANCELLED) {
                    ServiceManager.getInstance().updateDeletedOrders();
                }
                if (jsonObject != null) {
                    listener.onLevelChange();
                }
            }
        }.execute();
    }

    /**
     * Cancelled and closed orders cannot change level, so the method returns early without showing
     * a dialog.
     */
    public void updateLevel(Activity activity, final Order item) {
        Debug.d(TAG, "updateLevel() is called");
        if (item.isCancelled() || item.isClosed()) {
            return;
        }
        final ArrayList<OrderLevel> orderLevels = MyApplication.getInstance().getDatabase().orderLevelHelper.get(1);
        // listing order level
        final ArrayList<MyListDialog.MyListOption> items = new ArrayList<>();
        for (int i = 0; i < orderLevels.size(); i++) {
            // Each option's id is its index i, so the clicked position maps straight back into
            // orderLevels.
            MyListDialog.MyListOption option = new MyListDialog.MyListOption(
                    i,
                    orderLevels.get(i).getName(),
                    null,
                    new IconicsImageHolder(FontAwesome.Icon.faw_flag));
            // CLOSED and the order's current level are shown but disabled, so neither can be
            // picked here.
            if (orderLevels.get(i).getId() == Order.CLOSED || orderLevels.get(i).getId() == item.getOrderLevel().getId()) {
                option.disabled = true;
            }
            items.add(option);
        }

        MyListDialog dialog = new MyListDialog(activity, items) {

            @Override
            public void onListItemClick(int position) {
                final long levelToPass = orderLevels.get(position).getId();
                if (levelToPass == Order.CANCELLED) {
                    // Cancelling first goes through PermissionManager, and the change runs only
                    // from its callback; every other level goes straight on.
                    PermissionManager.execute(activity, 31, () -> updateLevelState(item, levelToPass));
                } else {
                    updateLevelState(item, levelToPass);
                }
            }

            @Override
            public void onListItemClick(ListDialogItem item) {
            }
        };
        dialog.setTitle(R.string.order_state);
        dialog.show();
    }

    /**
     * Cancelling an order paid online goes to refund when isPayedOnline(true) holds, or else to
     * capture when isPayedOnline(false) holds, and in both cases skips the comment prompt. Every
     * other change asks for a comment and passes it to updateLevelTo.
     */
    private void updateLevelState(Order item, long levelToPass) {
        if (levelToPass == Order.CANCELLED) {
            if (item.isPayedOnline(true)) {
                refundOrder(item);
                return;
            }

            if (item.isPayedOnline(false)) {
                captureOrder(item);
                return;
            }
        }
        new PromptDialog(activity, R.string.enter_comment, "", 1, 0) {
            @Override
            public boolean onOkClicked(String input, boolean choiceIsChecked) {
                updateLevelTo(item, levelToPass, input);
                return true;
            }
        }.show();

    }

    /**
     * Starts MovementActivity with the order and note ids in the "ORDER" and "NOTE" extras.
     */
    private void openMovementActivity(long idOrder, long idNote) {
        Debug.d(TAG, "openMovementActivity() is called");
        Debug.d(TAG, "idNote = " + idNote);
        Debug.d(TAG, "idOrder = " + idOrder);
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("ORDER", idOrder);
        intent.putExtra("NOTE", idNote);
        activity.startActivity(intent);
    }

    /**
     * Counts the selection keys; because headers are never stored, this equals the number of
     * selected order rows.
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Does nothing when no order is selected; the fast cash dialog is built only when more than
     * one order is selected.
     */
    public void cash() {
        ArrayList<Order> orders = getSelectedPositions();
        if (orders.size() == 0) {
            return;
        }

        if (orders.size() > 1) {
            new FastCashOrderDialog(this.activity, orders) {
                @Override
                public void onSelect(PaymentMean paymentMeanResult) {

                }
            };

        }
    }

    public void print() {
        ArrayList<Order> orders = getSelectedPositions();
        if (orders.size() == 0) {
            return;
        }

        print(orders);
    }

    /**
     * With more than one print choice the user picks one from a dialog, titled with the order
     * reference when a single order is selected. With only the A4 choice, which happens when no
     * order or preparation printer exists, it prints straight away.
     */
    private void print(ArrayList<Order> orders) {
        if (items.isEmpty()) {
            return;
        }

        if (orders.isEmpty()) {
            return;
        }

        if (items.size() > 1) {
            MyListDialog dialog = new MyListDialog(activity, items) {

                @Override
                public void onListItemClick(int position) {
                    printItemClick(position, orders);
                }

                @Override
                public void onListItemClick(ListDialogItem item) {
                }
            };
            if (orders.size() > 1) {
                dialog.setTitle(R.string.orders);
            } else {
                dialog.setTitle(orders.get(0).getOrderReference());
            }

            dialog.show();
        } else {
            printItemClick(items.get(0).id, orders);
        }
    }

    /**
     * A4 printing uses only the first order's document link and reference, however many orders are
     * selected. Order and preparation printing start the print service and, in its callback, send
     * every order in the list to that service.
     */
    private void printItemClick(int id, ArrayList<Order> orders) {
        if (orders.isEmpty()) {
            return;
        }
        if (id == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_A4) {
            String title = orders.get(0).getOrderReference();
            String content = orders.get(0).getDocumentLink();
            (new A4Printing(activity, 0)).execute(content, title);
            return;
        }
        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), service -> {
            for (Order order : orders) {
                if (id == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER) {
                    service.order(order);
                } else if (id == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_KITCHEN) {
                    service.orderPrepare(order, null);
                }
            }
        });
    }

    /**
     * Callbacks to the owning screen; row positions are adapter positions that count header rows.
     */
    public interface ClickAdapterListener {
        void onRowClicked(int position);
        void onRowLongClicked(int position);
        void onLevelChange();
        void onRefund();
    }

    /**
     * One row of mItems. sectionManager is the alternating 0 or 1 date group, or -1 without
     * headers, and sectionFirstPosition is the adapter position of that group's header.
     */
    static public class LineItem {
        public boolean isHeader;
        public Order order;
        public int sectionManager;
        public int sectionFirstPosition;

        public LineItem(Order order, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.order = order;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        LinearLayout layoutItemOrder;
        TextView buttonOrderLevel;
        TextView textViewOrderReference;
        TextView buttonOrderTotal;
        TextView buttonHour;
        TextView textViewHeader;
        IconTextView textViewDetailResume;
        IconTextView textViewNPeople;
        IconTextView textViewNLocation;

        /**
         * A view with android.R.id.text1 is treated as a header and sets only textViewHeader,
         * leaving the content fields null; content views set every field except textViewHeader.
         */
        ViewHolder(View view) {
            super(view);
            TextView headerView = view.findViewById(android.R.id.text1);
            if (headerView == null) {
                layoutItemOrder = view.findViewById(R.id.LayoutItemOrder);
                TextView peopleIcon = view.findViewById(R.id.adapter_note_people_icon);
                if (peopleIcon != null) {
                    // The people icon is drawn with the FontAwesome typeface so its glyph
                    // displays.
                    peopleIcon.setTypeface(FontManager.getFontAwesome(activity));
                }
                textViewOrderReference = view.findViewById(R.id.textViewOrderReference);
                buttonOrderTotal = view.findViewById(R.id.buttonOrderTotal);
                buttonHour = view.findViewById(R.id.buttonHour);
                buttonOrderLevel = view.findViewById(R.id.buttonOrderLevel);
                textViewDetailResume = view.findViewById(R.id.TextViewDetailResume);
                textViewNLocation = view.findViewById(R.id.TextViewNLocation);
                textViewNPeople = view.findViewById(R.id.TextViewNPeople);
            } else {
                textViewHeader = headerView;
            }
        }
    }
}
