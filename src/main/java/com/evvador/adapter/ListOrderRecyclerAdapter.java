/*
 * Shows orders in a RecyclerView, optionally grouped under date headers, and starts the actions a
 * user can run on them. The constructor flattens the order list into LineItem rows and builds the
 * print options from the configured printers. Selection is stored by row position and mapped back
 * to orders by getSelectedPositions and getSelectedPosition, which feed cash and print. Level
 * changes, refunds, captures, copies and edits open dialogs or background tasks. These then report
 * back through ClickAdapterListener or start another activity with the order id as an extra.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MovementActivity;
import com.evvador.activities.OrdersActivity;
import com.evvador.activities.TakeOrderActivity;
import com.evvador.asynctask.CashOrderTask;
import com.evvador.asynctask.InitOrderablesTask;
import com.evvador.asynctask.UpdateDataLevelTask;
import com.evvador.asynctask.multipos.GetServiceTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.Service;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.webshop.OrderLevel;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.FastCashOrderDialog;
import com.evvador.dialogs.HistoryOrderDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.OrderCounterSecureDialog;
import com.evvador.dialogs.OrderRefundDialog;
import com.evvador.dialogs.OrderScanDialog;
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
import com.google.android.material.button.MaterialButton;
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

/**
 * Adapter positions index mItems, not orders. When summary is on, header rows are mixed in, so a
 * position cannot be used directly as an index into orders.
 */
public class ListOrderRecyclerAdapter extends RecyclerView.Adapter<ListOrderRecyclerAdapter.ViewHolder> {
    public static String TAG = "ListOrderRecycler";

    /**
     * Returned by getItemViewType and tested in onCreateViewHolder to choose between the header
     * layout and the order row layout.
     */
    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private final OrdersActivity activity;
    private final ClickAdapterListener listener;
    /**
     * Keys are positions in mItems. Only true entries are stored, because deselecting deletes the
     * key, so size() equals the number of selected rows.
     */
    private final SparseBooleanArray selectedItems;
    /**
     * Flattened rows shown by the list: order rows, plus header rows when summary is on.
     */
    private final ArrayList<LineItem> mItems;
    /**
     * The list passed to the constructor, kept by reference and returned as is by getOrders.
     */
    private final ArrayList<Order> orders;
    /**
     * Print choices, filled once in the constructor; print uses its size to decide between showing
     * a dialog and printing directly.
     */
    private final ArrayList<MyListDialog.MyListOption> items;

    public ListOrderRecyclerAdapter(OrdersActivity activity, ClickAdapterListener listener, ArrayList<Order> arrayList, boolean summary) {
        this.activity = activity;
        this.listener = listener;

        selectedItems = new SparseBooleanArray();
        mItems = new ArrayList<>();
        orders = arrayList;

        // section alternates 0 and 1 per date group, and headerOffset counts the headers added so
        // far. Together they give each header its own index in mItems. Example with dates A, A, B:
        // the header for A lands at 0 and its orders at 1 and 2; at i=2 the header for B gets
        // 2+1=3 and its order lands at 4.
        int section = -1;
        int headerOffset = 0, sectionFirstPosition = 0;
        // Holds the execution date of the previous order, so a header is added only when the date
        // changes between consecutive orders.
        String date = "";
        for (int i = 0; i < arrayList.size(); i++) {
            if (summary) {
                // A header line is inserted before each new execution date
                String date2 = String.valueOf(arrayList.get(i).getDateExecution());
                if (!TextUtils.equals(date, date2)) {
                    section++;
                    // Keeps section at 0 or 1; the starting -1 becomes 0 at the first header. With
                    // summary off, every row keeps section -1 and sectionFirstPosition 0.
                    section %= 2;
                    sectionFirstPosition = i + headerOffset;
                    headerOffset++;
                    // The header row carries the first order of its group, so onBindViewHolder can
                    // read the date to show from it.
                    mItems.add(new LineItem(arrayList.get(i), true, section, sectionFirstPosition));
                    date = date2;
                }
            }
            // Each order gets exactly one content row, placed after its group header when one was
            // just added.
            mItems.add(new LineItem(arrayList.get(i), false, section, sectionFirstPosition));
        }

        items = new ArrayList<>();
        // The order ticket and kitchen options appear only when a printer of that device type is
        // configured.
        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Order)) {
            items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER, activity.getString(R.string.order), null, MyIcons.Companion.getPrint()));
        }
        if (MyApplication.getInstance().getDatabase().printerHelper.havePrinter(DeviceType.Prepare)) {
            items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_KITCHEN, activity.getString(R.string.prepare), null, MyIcons.Companion.getPrint()));
        }
        // The A4 option is added unconditionally, so items holds at least one entry.
        items.add(new MyListDialog.MyListOption(MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_A4, activity.getString(R.string.print_a4), null, MyIcons.Companion.getPrint()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grid_order, parent, false));
        } else {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_list_order, parent, false));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    /**
     * Scans rows in list order and returns the mItems index of the first order whose execution
     * date plus hour lies after now. Rows whose date cannot be parsed are logged and skipped. When
     * no row qualifies it returns 0, which is also a valid position.
     */
    public int getNextHour() throws JSONException, ParseException {
        Calendar currentDate = Calendar.getInstance();
        if (mItems != null) {
            for (int i = 0; i < mItems.size(); i++) {
                if (!mItems.get(i).isHeader) {
                    Order order = mItems.get(i).order;
                    try {
                        Calendar date = Calendar.getInstance(Locale.getDefault());
                        date.setTime(DateFormatter.parse(DateFormatter.DATETIME, order.getDateExecution() + " " + order.getHourExecution()));

                        if (date.after(currentDate)) {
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
     * Returns the mItems index of the row holding an order with the same id, or -1. Header rows
     * are skipped because each one carries its group's first order and would otherwise match
     * first.
     */
    private int getIndexOf(Order orderToReplace) {
        Debug.d(TAG, "getIndexOf() is called");
        for (int i = 0; i < getItemCount(); ++i) {
            try {
                if (getItems().get(i).isHeader) {
                    continue;
                }

                if (getItems().get(i).order.getId() == orderToReplace.getId()) {
                    Debug.d(TAG, "i = " + i);
                    return i;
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
     * Header rows cannot be selected and return false. For order rows the state flips, and the
     * result is true only when the row became selected. notifyItemChanged rebinds the row so its
     * background and check mark follow the new state.
     */
    public boolean toggleSelection(int position) {
        boolean testing = mItems.get(position).isHeader;
        boolean selected = false;
        if ((!testing)) {
            if (selectedItems.get(position, false)) {
                selectedItems.delete(position);
            } else {
                selected = true;
                selectedItems.put(position, true);
            }
            notifyItemChanged(position);
        }
        return selected;
    }

    /**
     * Returns the first selected order row in position order, or -1 when nothing is selected;
     * cashOneOrder reads the order from this row.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < getItemCount(); ++i) {
            if (!mItems.get(i).isHeader) {
                if (selectedItems.get(i, false)) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Collects the Order objects of selected rows in position order. Header positions are skipped.
     */
    private ArrayList<Order> getSelectedPositions() {
        ArrayList<Order> listSelectedOrder = new ArrayList<>();
        for (int i = 0; i < getItemCount(); ++i) {
            if (!mItems.get(i).isHeader) {
                if (selectedItems.get(i, false)) {
                    listSelectedOrder.add(getItems().get(i).order);
                }
            }
        }
        Debug.d(TAG, "getSelectedPositions / size = " + listSelectedOrder.size());
        return listSelectedOrder;
    }

    /**
     * True as soon as any selected order reports isClosed.
     */
    public boolean hasClosedOrdersSelected() {
        for (Order order : getSelectedPositions()) {
            if (order.isClosed()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks every order row as selected, leaving headers out. notifyDataSetChanged then rebinds
     * all rows so each one shows the activated look.
     */
    public void selectAll() {
        Debug.d(TAG, "selectAll() is called");
        for (int i = 0; i < getItemCount(); ++i) {
            if ((!mItems.get(i).isHeader)) {
                selectedItems.put(i, true);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the selection and rebinds every row so grey backgrounds and check marks disappear.
     */
    public void clearSelections() {
        Debug.d(TAG, "clearSelections() is called");
        selectedItems.clear();
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        LineItem lineItem = mItems.get(position);
        final Order order = lineItem.order;

        if (!lineItem.isHeader) {
            // The activated state mirrors selectedItems and drives both the grey or white
            // background and the visibility of the check mark.
            holder.itemView.setActivated(selectedItems.get(position, false));
            if (holder.itemView.isActivated()) {
                holder.layoutItemOrder.setBackgroundColor(activity.getResources().getColor(R.color.grey));
                holder.linearLayoutChecked.setVisibility(View.VISIBLE);
            } else {
                holder.layoutItemOrder.setBackgroundColor(activity.getResources().getColor(R.color.white));
                holder.linearLayoutChecked.setVisibility(View.GONE);
            }

            String hour = "";

            // A time slot name takes precedence over the execution hour. Otherwise the hour is
            // parsed with HOUR_PATTERN and reformatted with the short pattern, and it stays empty
            // if parsing fails.
            if (order.getTimeSlot() == null) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(Tools.HOUR_PATTERN, Locale.getDefault());
                    Date d = sdf.parse(order.getHourExecution());
                    if (d != null) {
                        hour = Tools.secondsToString(d.getTime(), Tools.HOUR_PATTERN_SHORT);
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            } else {
                hour = order.getTimeSlot().getName();
            }
            // findViewById returns null when the inflated layout lacks these views, so they are
            // only filled in when present.
            if (holder.buttonOrderHour != null) {
                holder.buttonOrderHour.setTextSize(18);
                holder.buttonOrderHour.setText(hour);
                holder.buttonOrderHour.setIconColor(R.color.white);
                holder.buttonOrderHour.setTypeface(Typeface.BOLD);
            }
            if (holder.buttonOrderReceiverClient != null) {
                if (order.getClientReceiver() == null) {
                    holder.buttonOrderReceiverClient.setVisibility(View.GONE);
                } else {
                    holder.buttonOrderReceiverClient.setVisibility(View.VISIBLE);
                    holder.buttonOrderReceiverClient.setText(order.getClientReceiver().toString());
                }
            }
            // Each optional view is hidden first and shown only when its data is present, because
            // recycled holders still carry the state of the order they showed before.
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
            holder.textViewAttributes.setVisibility(View.GONE);
            if (!order.getAttributes().isEmpty()) {
                holder.textViewAttributes.setVisibility(View.VISIBLE);
                holder.textViewAttributes.setText(order.getAttributesString(" / ").toUpperCase(Locale.ROOT));
                holder.textViewAttributes.setTextSize(12f);
            }

            // Tapping the level label opens the order's level history for this order id.
            holder.buttonOrderSaleMethod.setText(order.getSaleMethod().getName());
            holder.buttonOrderLevel.setText(order.getOrderLevel().getName());
            holder.buttonOrderLevel.setTextSize(12f);
            holder.buttonOrderLevel.setOnClickListener((view -> new HistoryOrderDialog(activity, order.getId()).show()));

            // The order level color must be a string Color.parseColor accepts, otherwise it
            // throws. SRC_ATOP tints the existing background shape.
            holder.layoutColorOrderLevel.getBackground().setColorFilter(Color.parseColor(order.getOrderLevel().getColor()), PorterDuff.Mode.SRC_ATOP);

            // The rounded TTC total is followed by the merchant currency symbol, with nothing in
            // between.
            holder.buttonOrderTotal.setText(
                    String.format("%s%s",
                            Tools.roundDecimals(activity, order.getTotalTTC()),
                            MerchantAccount.Companion.getInstance().currency.getSymbol()));
            // The checks run in this order: cancelled is red; paid in full or closed is green;
            // partly paid is orange; otherwise dark. Example: with a total of 20, payments of 5
            // give orange and payments of 20 give green.
            if (order.isCancelled()) {
                holder.buttonOrderTotal.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.dark_red)));
            } else if ((order.getPayments().getTotal() >= order.getTotalTTC()) || order.isClosed()) {
                holder.buttonOrderTotal.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.green_2)));
            } else if (order.getPayments().getTotal() > 0) {
                holder.buttonOrderTotal.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.dark_orange)));
            } else {
                holder.buttonOrderTotal.setBackgroundTintList(ColorStateList.valueOf(activity.getResources().getColor(R.color.light_black)));
            }

            holder.textViewDetailResume.setVisibility(View.GONE);
            if (!order.getDynamicDetailResume().isEmpty()) {
                holder.textViewDetailResume.setVisibility(View.VISIBLE);
                holder.textViewDetailResume.setTypeface(Typeface.ITALIC);
                holder.textViewDetailResume.setText(order.getDynamicDetailResume().toUpperCase(Locale.ROOT));
            }
            // The scans label opens a dialog listing the scans, and it is only shown when the
            // order has scans.
            if (order.getScans().isEmpty()) {
                holder.textViewScans.setVisibility(View.GONE);
            } else {
                holder.textViewScans.setOnClickListener((view -> new OrderScanDialog(activity, order.getScans()).show()));
                holder.textViewScans.setVisibility(View.VISIBLE);
                holder.textViewScans.setText(order.getScansText());
            }

            holder.textViewShippingAdress.setVisibility(View.GONE);
            if (order.getShippingAddress() != null) {
                holder.textViewShippingAdress.setVisibility(View.VISIBLE);
                holder.textViewShippingAdress.setText(order.getShippingAddress().getFullAddress());
            }

            final String noOrder = order.getOrderReference();
            // The reference is shown with a leading "#".
            holder.textViewOrderReference.setText("#" + noOrder);

            // A click passes the position bound here to the listener. The long click returns true
            // to mark the event handled.
            holder.layoutItemOrder.setOnClickListener(v -> listener.onRowClicked(position));

            holder.layoutItemOrder.setOnLongClickListener(v -> {
                listener.onRowLongClicked(position);
                return true;
            });
        } else {
            // Header date parsed with DATE_PATTERN and shown uppercased in STRING_DATE_PATTERN. On
            // a parse failure the header keeps whatever text it had.
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(Tools.DATE_PATTERN, Locale.getDefault());
                Date d = sdf.parse(order.getDateExecution());
                holder.textViewHeader.setText(Tools.secondsToString(d.getTime(), Tools.STRING_DATE_PATTERN).toUpperCase());
            } catch (Exception e) {
                Debug.e(TAG, "Exception " + e.getMessage());
            }
        }
        holder.itemView.setTag(null);
    }

    /**
     * Allowed only when the TAX_GROUPING_PROCESSING_FEES preference is above 0; otherwise a toast
     * reports the operation as impossible.
     */
    public void refundOrder(Order order) {
        if (LocalPreferenceManager.getInstance(activity).getLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES, 0) > 0) {
            OrderRefundDialog refundOrderDialog = new OrderRefundDialog(activity, order) {
                @Override
                public void onValid(Order updatedOrder) {
                    dismiss();
                    int indexToReplace = getIndexOf(order);
                    Debug.d("OrderRefundDialog", "indexToReplace = " + indexToReplace);
                    if (indexToReplace >= 0) {
                        Debug.d("OrderRefundDialog", "updatedOrder isCancelled = " + updatedOrder.isCancelled());
                        // Swaps the row in place: the updated order is inserted at the old index
                        // and the old row, now one further, is removed. The row count therefore
                        // stays the same. The new row gets section -1 and first position 0.
                        mItems.add(indexToReplace, new LineItem(updatedOrder, false, -1, 0));
                        mItems.remove(indexToReplace + 1);
                        notifyItemInserted(indexToReplace);
                        notifyItemRemoved(indexToReplace + 1);
                        listener.onRefund();
                    }
                }
            };
            refundOrderDialog.show();
        } else {
            Toast.makeText(activity, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same guard and in-place row swap as refundOrder, but uses the secure counter dialog. The
     * listener is told through onRefund as well.
     */
    public void captureOrder(Order order) {
        if (LocalPreferenceManager.getInstance(activity).getLong(LocalPreferenceConstant.TAX_GROUPING_PROCESSING_FEES, 0) > 0) {
            OrderCounterSecureDialog refundOrderDialog = new OrderCounterSecureDialog(activity, order) {
                @Override
                public void onValid(Order updatedOrder) {
                    dismiss();
                    int indexToReplace = getIndexOf(order);
                    if (indexToReplace >= 0) {
                        mItems.add(indexToReplace, new LineItem(updatedOrder, false, -1, 0));
                        mItems.remove(indexToReplace + 1);
                        notifyItemInserted(indexToReplace);
                        notifyItemRemoved(indexToReplace + 1);
                        listener.onRefund();
                    }
                }
            };
            refundOrderDialog.show();
        } else {
            Toast.makeText(activity, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the maps app on a geo query for the encoded shipping address. Orders without a
     * shipping address do nothing, and a missing maps app shows an error.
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
     * After confirmation, loads the orderables and then opens TakeOrderActivity on this order with
     * COPY_MODE set, so the order entry screen starts from a copy.
     */
    public void copyOrder(Order order) {
        final long idSaleMethod = order.getSaleMethod().getId();

        AlertView.confirmAlert(R.string.duplicate, R.string.back, activity.getString(R.string.duplicate), activity.getString(R.string.duplicate_order), activity, () -> {
            new InitOrderablesTask(activity) {
                @Override
                public void onSuccess() {
                    Intent i = new Intent(activity, TakeOrderActivity.class);
                    i.putExtra("SALE_METHOD", idSaleMethod);
                    i.putExtra("ORDER", order.getId());
                    i.putExtra("COPY_MODE", true);
                    activity.startActivity(i);
                }
            };
            return null;
        }, null);
    }

    /**
     * Sends the new level and comment for this order. When the target is the cancelled level, the
     * deleted orders are refreshed whatever the response. The listener is only told of the change
     * when a response came back.
     */
    private void updateLevelTo(Order order, long levelToPass, String msg) {
        UpdateDataLevelTask updateDataLevelTask = new UpdateDataLevelTask(activity, order.getId(), levelToPass, msg, UpdateDataLevelTask.TYPE_ORDER, new ProgressDialog(activity, null)) {
            @Override
            public void onPostRequest(JSONObject response) {
                if (levelToPass == Order.CANCELLED) {
                    ServiceManager.getInstance().updateDeletedOrders();
                }

                if (response != null) {
                    listener.onLevelChange();
                }
            }
        };
        updateDataLevelTask.execute();
    }

    /**
     * Cancelled or closed orders cannot change level. Each option id is its index in orderLevels,
     * so the clicked position maps straight back to a level. The closed level and the order's
     * current level are listed but disabled.
     */
    public void updateLevel(Activity activity, Order order) {
        Debug.d(TAG, "updateLevel() is called");
        if (order.isCancelled() || order.isClosed()) return;

        final ArrayList<OrderLevel> orderLevels = MyApplication.getInstance().getDatabase().orderLevelHelper.get(1);
        ArrayList<MyListDialog.MyListOption> levelOptions = new ArrayList<>();

        for (int i = 0; i < orderLevels.size(); ++i) {
            MyListDialog.MyListOption option = new MyListDialog.MyListOption(i, orderLevels.get(i).getName(), null, new IconicsImageHolder(FontAwesome.Icon.faw_flag));
            if (orderLevels.get(i).getId() == Order.CLOSED || orderLevels.get(i).getId() == order.getOrderLevel().getId()) {
                option.disabled = true;
            }
            levelOptions.add(option);
        }
        final MyListDialog levelDialog = new MyListDialog(activity, levelOptions) {
            @Override
            public void onListItemClick(int position) {
                long levelToPass = orderLevels.get(position).getId();
                // Moving to the cancelled level first goes through PermissionManager.execute with
                // code 31; other levels proceed directly.
                if (levelToPass == Order.CANCELLED) {
                    PermissionManager.execute(activity, 31, () -> {
                        updateLevelState(order, levelToPass);
                    });
                } else {
                    updateLevelState(order, levelToPass);
                }
            }

            @Override
            public void onListItemClick(ListDialogItem dialogItem) {

            }
        };

        levelDialog.setTitle(R.string.order_state);
        levelDialog.show();
    }

    /**
     * Cancelling an order paid online is diverted: isPayedOnline(true) leads to refundOrder and
     * isPayedOnline(false) to captureOrder, and neither asks for a comment. Every other case
     * prompts for a comment and then sends the level change.
     */
    private void updateLevelState(Order order, long levelToPass) {
        if (levelToPass == Order.CANCELLED) {
            if (order.isPayedOnline(true)) {
                refundOrder(order);
                return;
            } else if (order.isPayedOnline(false)) {
                captureOrder(order);
                return;
            }
        }
        PromptDialog promptDialog = new PromptDialog(activity, R.string.enter_comment, "", InputType.TYPE_CLASS_TEXT, 0) {
            @Override
            public boolean onOkClicked(String value, boolean validated) {
                updateLevelTo(order, levelToPass, value);
                return true;
            }
        };
        promptDialog.show();
    }

    /**
     * Editing is refused once a note already exists for the order, meaning getIdFromOrder returns
     * above 0. Otherwise the orderables are loaded and TakeOrderActivity opens on the order.
     */
    public void editOrder(Order order) {
        if (MyApplication.getInstance().getDatabase().documentHierarchyHelper.getIdFromOrder(order.getId()) > 0) {
            Toast.makeText(activity, R.string.impossible_operation, Toast.LENGTH_SHORT).show();
            return;
        }
        new InitOrderablesTask(activity) {
            @Override
            public void onSuccess() {
                final long idSaleMethod = order.getSaleMethod().getId();
                Intent i = new Intent(activity, TakeOrderActivity.class);
                i.putExtra("SALE_METHOD", idSaleMethod);
                i.putExtra("ORDER", order.getId());
                activity.startActivity(i);
            }
        };
    }

    /**
     * Reuses an existing note when one is linked to the order. Otherwise it fetches the current
     * service, converts the order to a note ticket and inserts it. MovementActivity then opens
     * with the new note id. A null service or a null note stops the flow with only a log.
     */
    private void cashOrder(Order order) {
        Debug.d(TAG, "cashOrder() is called");

        final long orderId = order.getId();
        long idNote = MyApplication.getInstance().getDatabase().documentHierarchyHelper.getIdFromOrder(orderId);
        if (idNote > 0) {
            Debug.d(TAG, "getIdFromOrder > 0");
            openMovementActivity(orderId, idNote);
            return;
        }

        new GetServiceTask(activity.getProgressDialog()) {
            @Override
            public void onSuccess(Service service) {
                if (service == null) {
                    Debug.d(TAG, "service is null");
                } else {
                    NoteTicket note = order.convertToNoteTicket(activity, service, null);
                    if (note == null) {
                        return;
                    }

                    new InsertNoteTask(activity.getProgressDialog(), true, false) {
                        @Override
                        public void onSuccess(NoteTicket noteTicket) {
                            Debug.d(TAG, "onSuccess() is called");
                            Debug.d(TAG, "noteTicket getIdNote = " + noteTicket.idNote);
                            Debug.d(TAG, "noteTicket getrServiceNote = " + noteTicket.getrServiceNote());
                            openMovementActivity(orderId, noteTicket.idNote);
                        }

                        @Override
                        public void onError() {
                            Debug.d(TAG, "InsertNoteTask onError");
                        }
                    }.launch(activity, note);
                }
            }

            @Override
            public void onError(String msg) {
                Debug.d(TAG, "code = " + msg);
            }
        }.launch(activity);
    }

    /**
     * MovementActivity receives both ids as the ORDER and NOTE long extras.
     */
    private void openMovementActivity(final long idOrder, final long idNote) {
        Debug.d(TAG, "openMovementActivity() is called");
        Debug.d(TAG, "idNote = " + idNote);
        Debug.d(TAG, "idOrder = " + idOrder);
        Intent intent = new Intent(activity, MovementActivity.class);
        intent.putExtra("ORDER", idOrder);
        intent.putExtra("NOTE", idNote);
        activity.startActivity(intent);
    }

    /**
     * Does nothing without a selection. Several orders go through FastCashOrderDialog, where the
     * chosen payment mean starts a CashOrderTask for all of them at once. A single order goes
     * through cashOneOrder.
     */
    public void cash() {
        final ArrayList<Order> selectedOrders = getSelectedPositions();
        if (selectedOrders.size() == 0) return;

        if (selectedOrders.size() > 1) {
            FastCashOrderDialog fastCashOrderDialog = new FastCashOrderDialog(activity, selectedOrders) {
                @Override
                public void onSelect(PaymentMean paymentMean) {
                    new CashOrderTask(activity, listener, paymentMean, selectedOrders);
                }
            };
        } else {
            cashOneOrder();
        }


    }

    /**
     * Closed or cancelled orders are skipped. After confirmation, a paid order is cashed through
     * CashOrderTask with the online payment mean. An unpaid one goes through cashOrder to create
     * or reuse a note. Exceptions are logged.
     */
    private void cashOneOrder() {
        try {
            final Order order = getItems().get(getSelectedPosition()).order;
            if (order.isClosed() || order.isCancelled()) {
                return;
            }

            final ConfirmDialog cashDialog = new ConfirmDialog(
                    R.string.cash,
                    R.string.action_cancel,
                    order.getOrderReference(),
                    activity.getString(order.isPaid() ? R.string.cash_order_detail : R.string.note_order_detail),
                    activity
            ) {
                @Override
                public void onValid() {
                    if (order.isPaid()) {
                        ArrayList<Order> selectedOrders = new ArrayList<>();
                        selectedOrders.add(order);
                        new CashOrderTask(activity, listener, MovementConstant.getOnline(activity), selectedOrders);
                    } else {
                        cashOrder(order);
                    }
                }

                @Override
                public void onCancel() {
                }
            };
            cashDialog.show();
        } catch (Exception e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Prints the current selection; with nothing selected it returns immediately.
     */
    public void print() {
        final ArrayList<Order> selectedOrders = getSelectedPositions();
        if (selectedOrders.size() == 0) return;

        print(selectedOrders);
    }

    /**
     * With several print options, a dialog lets the user choose, titled with the single order's
     * reference or the plural label. With only one option, that option's id is used directly. The
     * chosen value is handed to printItemClick, which compares it with the CONTEXT_PRINT_ORDER
     * constants.
     */
    private void print(final ArrayList<Order> selectedOrders) {
        if (items.isEmpty()) return;
        if (selectedOrders.isEmpty()) return;

        if (items.size() > 1) {
            MyListDialog printDialog = new MyListDialog(activity, items) {
                @Override
                public void onListItemClick(int position) {
                    printItemClick(position, selectedOrders);
                }

                @Override
                public void onListItemClick(ListDialogItem dialogItem) {

                }
            };
            if (selectedOrders.size() > 1) {
                printDialog.setTitle(R.string.orders);
            } else {
                printDialog.setTitle(selectedOrders.get(0).getOrderReference());
            }
            printDialog.show();
        } else {
            printItemClick(items.get(0).id, selectedOrders);
        }
    }

    /**
     * The A4 choice prints the document link of the first selected order only. The other choices
     * start the print service and send every selected order either as an order ticket or as a
     * kitchen preparation ticket.
     */
    private void printItemClick(int item, ArrayList<Order> selectedOrders) {
        if (selectedOrders.isEmpty()) return;

        if (item == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_A4) {
            String document = selectedOrders.get(0).getOrderReference();
            String documentUrl = selectedOrders.get(0).getDocumentLink();
            A4Printing a4Printing = new A4Printing(activity, 0);
            a4Printing.execute(documentUrl, document);
        } else {
            PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), (service) -> {
                for (Order order : selectedOrders) {
                    if (item == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER) {
                        service.order(order);
                    } else if (item == MyListDialog.MyListOption.CONTEXT_PRINT_ORDER_KITCHEN) {
                        service.orderPrepare(order, null);
                    }
                }
            });
        }
    }

    /**
     * Header rows are never stored as selected, so this counts selected orders.
     */
    public int getSelectedItemCount() {
        return selectedItems.size();
    }

    /**
     * Callbacks to the hosting screen for row taps and long presses, for finished level changes,
     * and for refunds or captures.
     */
    public interface ClickAdapterListener {
        void onRowClicked(int position);

        void onRowLongClicked(int position);

        void onLevelChange();

        void onRefund();
    }

    /**
     * One list row. Header rows reuse the order of their group's first order. sectionManager is 0
     * or 1 alternating per date group, or -1 outside summary mode and for rows swapped in after a
     * refund.
     */
    public static class LineItem {
        public boolean isHeader;
        public int sectionManager;
        public int sectionFirstPosition;
        public Order order;

        public LineItem(Order order, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.order = order;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }

    /**
     * Shared by both layouts. Only headers have android.R.id.text1, so for a header every order
     * field stays null, and for an order row textViewHeader stays null.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewIcon;
        TextView textViewHeader;
        LinearLayout layoutItemOrder,
                linearLayoutChecked,
                layoutColorOrderLevel;

        TextView textViewOrderReference, buttonOrderSaleMethod, buttonOrderLevel;
        IconTextView buttonOrderHour, buttonOrderReceiverClient;
        MaterialButton buttonOrderTotal;
        IconTextView textViewDetailResume, textViewAttributes, textViewNLocation, textViewNPeople, textViewScans, textViewShippingAdress;

        ViewHolder(View itemView) {
            super(itemView);

            textViewHeader = itemView.findViewById(android.R.id.text1);
            if (textViewHeader == null) {
                imageViewIcon = itemView.findViewById(R.id.ImageViewIcon);
                layoutItemOrder = itemView.findViewById(R.id.LayoutItemOrder);
                linearLayoutChecked = itemView.findViewById(R.id.LinearLayoutChecked);
                layoutColorOrderLevel = itemView.findViewById(R.id.layoutColorOrderLevel);

                TextView textViewNoteISSD = itemView.findViewById(R.id.adapter_note_people_icon);
                // The people icon, when the layout has it, is switched to the FontAwesome typeface
                // so its icon glyph renders.
                if (textViewNoteISSD != null) {
                    textViewNoteISSD.setTypeface(FontManager.getFontAwesome(activity));
                }

                textViewOrderReference = itemView.findViewById(R.id.textViewOrderReference);
                buttonOrderHour = itemView.findViewById(R.id.buttonOrderHour);
                buttonOrderReceiverClient = itemView.findViewById(R.id.buttonOrderReceiverClient);
                buttonOrderSaleMethod = itemView.findViewById(R.id.buttonOrderSaleMethod);
                buttonOrderLevel = itemView.findViewById(R.id.buttonOrderLevel);

                buttonOrderTotal = itemView.findViewById(R.id.buttonOrderTotal);

                textViewDetailResume = itemView.findViewById(R.id.TextViewDetailResume);
                textViewAttributes = itemView.findViewById(R.id.TextViewAttributes);

                textViewNLocation = itemView.findViewById(R.id.TextViewNLocation);
                textViewNPeople = itemView.findViewById(R.id.TextViewNPeople);

                textViewScans = itemView.findViewById(R.id.TextViewScans);
                textViewShippingAdress = itemView.findViewById(R.id.TextViewShippingAdress);
            }
        }
    }
}
