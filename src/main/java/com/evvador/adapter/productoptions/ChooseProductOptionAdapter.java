/*
 * Builds a sectioned grid for choosing the options of one order line, for the SuperSLIM grid
 * layout. It creates one OrderDetail per offered orderable, pre-fills those that match the base
 * item's existing attributes, and groups them into category sections, each led by a header row. A
 * tap raises or lowers an option's quantity within its category's limit, a long press resets it,
 * and every change redraws the whole list. Callers read the chosen options back through
 * getOrderDetails. The flat row list is built only in the constructor, so sections follow the
 * order of the orderables passed in.
 */
package com.evvador.adapter.productoptions;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.Category;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.tonicartos.superslim.GridSLM;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * GridSlm ADAPTER
 */
public class ChooseProductOptionAdapter extends RecyclerView.Adapter<ChooseProductOptionAdapter.ViewHolder> {

    public static final String TAG = "ChooseProductOptionAdapter";

    private static final int VIEW_TYPE_HEADER = 0x01;
    private static final int VIEW_TYPE_CONTENT = 0x00;

    /**
     * Flat list of rows the RecyclerView shows: header rows and option rows interleaved, rebuilt
     * only by updateData.
     */
    private ArrayList<LineItem> mItems;
    /**
     * One detail per offered orderable, in the order given to the constructor; clicks change
     * quantities here directly, and getOrderDetails and exceedCategoryMax read them back.
     */
    private final ArrayList<OrderDetail> orderDetails;

    private final Context context;

    private final OrderDetail baseItem;

    private final int mHeaderDisplay;

    /**
     * Each new detail copies the base item's device code, log, line, date, discount and origin and
     * gets a random UUID, so options that were not chosen before still have distinct identities.
     */
    public ChooseProductOptionAdapter(Context ctx, OrderDetail baseItem, List<Orderable> orderables) {
        Debug.d(TAG, "ChooseProductOptionAdapter is called()");

        this.context = ctx;
        this.baseItem = baseItem;
        orderDetails = new ArrayList<>();

        mHeaderDisplay = GridSLM.LayoutParams.HEADER_INLINE;


        for (Orderable orderable : orderables){
            OrderDetail orderDetail;
            orderDetails.add(orderDetail = new OrderDetail(OrderDetail.DEFAULT_ID, this.baseItem.getCodeDevice(), this.baseItem.getLog(), this.baseItem.getLine(), this.baseItem.getDate(), orderable, 0, this.baseItem.getDiscount(), this.baseItem.getOrigin(), UUID.randomUUID().toString()));
        }

        // Restores earlier choices: an option whose orderable id and category match an existing
        // attribute takes over that attribute's UUID and quantity, so re-editing a line keeps its
        // selections and their identities.
        for (OrderDetail attribute : baseItem.getAttributes()) {
            for (OrderDetail orderDetail : orderDetails) {
                if (orderDetail.getOrderable().getId() == attribute.getOrderable().getId() && orderDetail.getOrderable().getCategory() == attribute.getOrderable().getCategory()) {
                    orderDetail.setUuid(attribute.getUuid());
                    orderDetail.setRQuantity(attribute.getQuantity());
                }
            }
        }

        updateData();
    }

    /**
     * Returns only the options with a non-zero quantity; zero-quantity options are left out, so an
     * empty result means nothing was chosen.
     */
    public ArrayList<OrderDetail> getOrderDetails() {
        ArrayList<OrderDetail> tab = new ArrayList<>();
        for (OrderDetail orderDetail : orderDetails) {
            if (orderDetail.getQuantity() > 0) {
                tab.add(orderDetail);
            } else if (orderDetail.getQuantity() < 0) {
                // A negative quantity comes from tapping an option with a negative base price, so
                // the sign is carried by the quantity and the price is made positive here. For
                // example, quantity -2 with base price -1.5 becomes quantity -2 with price 1.5.
                // This changes the shared orderable.
                if (orderDetail.getOrderable().getBasePrice() < 0) {
                    orderDetail.getOrderable().setBasePrice(-orderDetail.getOrderable().getBasePrice());
                }
                tab.add(orderDetail);
            }

            Debug.e(TAG, "orderDetail "+orderDetail.getQuantity() + " " + orderDetail.getDynamicTotalTTC(false));
        }
        return tab;
    }

    /**
     * Starts a new section wherever the category differs from the previous option's, so only
     * consecutive options of the same category share a header.
     */
    private void updateData() {
        mItems = new ArrayList<>();

        String lastGroup = "";
        int sectionManager = -1;
        int headerOffset = 0;
        int sectionFirstPosition = 0;

        for (int i = 0; i < orderDetails.size(); i++) {
            Orderable orderable = orderDetails.get(i).getOrderable();
            String headerGroup = String.valueOf(orderable.getCategory());

            if (!TextUtils.equals(lastGroup, headerGroup)) {
                // Alternates 0 and 1 from one section to the next and is stored on each LineItem.
                sectionManager = (sectionManager + 1) % 2;
                // Header position in mItems: the option index plus the headers already inserted.
                // With categories A, A, B the rows are [header A, A, A, header B, B], and B's
                // section starts at 2 + 1 = 3.
                sectionFirstPosition = i + headerOffset;
                lastGroup = headerGroup;
                headerOffset += 1;
                // The header row carries the section's first detail, so bindItem can find the
                // category from it.
                mItems.add(new LineItem(orderDetails.get(i), true, sectionManager, sectionFirstPosition));
            }

            mItems.add(new LineItem(orderDetails.get(i), false, sectionManager, sectionFirstPosition));
        }

        // Data Set changed, force update.
        super.notifyDataSetChanged();
    }

    /**
     * Position is an index into mItems and must be below getItemCount.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Usual inflation of views.
        if (viewType == VIEW_TYPE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.header_grid_product, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.adapter_option_square, parent, false);
            return new ViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final LineItem item = mItems.get(position);

        final View view = holder.itemView;

        holder.bindItem(item.orderable);

        // SuperSLIM needs every row's layout params to name the section manager and the section's
        // first position; without setFirstPosition, rows would not be grouped under their header.
        GridSLM.LayoutParams lp = GridSLM.LayoutParams.from(view.getLayoutParams());
        if (item.isHeader) {
            // Headers are drawn inline and span the full width, above the grid cells of their
            // section.
            lp.headerDisplay = mHeaderDisplay;
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        }

        lp.setSlm(GridSLM.ID);
        lp.setFirstPosition(item.sectionFirstPosition);
        view.setLayoutParams(lp);
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    //----------------------------- ViewHolder ------------------------------------//

    /**
     * ViewHolder for the headers and option cells of the grid.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * These views are looked up in both layouts, so any of them may be null for the layout
         * that lacks it; bindItem only touches those present in the branch it takes.
         */
        public TextView name;
        public TextView description;
        public TextView quantity;
        public TextView price;
        public ViewGroup linearlayout;

        public ViewHolder(View itemView) {
            super(itemView);

            name = (TextView) itemView.findViewById(android.R.id.text1);
            description = (TextView) itemView.findViewById(android.R.id.text2);
            quantity = (TextView) itemView.findViewById(R.id.quantity);
            price = (TextView) itemView.findViewById(R.id.price);
            linearlayout = (ViewGroup) itemView.findViewById(R.id.linearlayout);
        }

        /**
         * Binds either an option cell (price view present) or a section header (price view
         * absent), using the detail's orderable to find its category.
         */
        private void bindItem(OrderDetail orderDetail) {
            if (price != null) {

                linearlayout.setOnClickListener(itemView -> {
                    // The category is read from the database on each tap, so its limits are
                    // current at click time.
                    Category category = MyApplication.getInstance().getDatabase().productCategoryHelper.getCategory(orderDetail.getOrderable().getCategory());
                    // In a distinct-selection category, a tap on an option that is already chosen
                    // does nothing; no second unit can be added.
                    if (orderDetail.getQuantity() > 0 && category.isDistinctSelection()) return;
                    // exceedCategoryMax may itself clear another option in a single-choice
                    // category before this check passes.
                    if (exceedCategoryMax(category)) {
                        Toast.makeText(context.getApplicationContext(), category.getName() + " / " + context.getString(R.string.maximum_entry_exceed), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Options with a negative base price count downwards, so their quantity
                    // becomes -1, -2 and so on; getOrderDetails later turns the price positive.
                    if (orderDetail.getOrderable().getBasePrice() < 0) {
                        orderDetail.setRQuantity(orderDetail.getQuantity() - 1);
                    } else {
                        orderDetail.setRQuantity(orderDetail.getQuantity() + 1);
                    }
                    // Redraws every row, because a tap can also reset another option in the same
                    // category.
                    ChooseProductOptionAdapter.this.notifyDataSetChanged();
                });

                // A long press clears the option whatever its sign and consumes the event.
                linearlayout.setOnLongClickListener(view -> {
                    orderDetail.setRQuantity(0);
                    ChooseProductOptionAdapter.this.notifyDataSetChanged();
                    return true;
                });

                name.setText(orderDetail.getOrderable().getShortName());

                // Any chosen option, positive or negative, is shown on a dark blue background with
                // white text and its quantity; unchosen ones revert to the plain look, which
                // matters because recycled views keep earlier colours.
                if (orderDetail.getQuantity() != 0) {
                    quantity.setVisibility(View.VISIBLE);
                    quantity.setText(String.valueOf(orderDetail.getQuantity()));
                    linearlayout.setBackgroundColor(context.getResources().getColor(R.color.dark_blue));
                    name.setTextColor(ContextCompat.getColor(context, R.color.white));
                    quantity.setTextColor(ContextCompat.getColor(context, R.color.white));
                    price.setTextColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    quantity.setVisibility(View.GONE);
                    quantity.setText("");
                    linearlayout.setBackgroundColor(context.getResources().getColor(R.color.white));
                    name.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));
                    quantity.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));
                    price.setTextColor(ContextCompat.getColor(context, R.color.dark_blue));
                }

                // Shows the price with an explicit sign, the rounded absolute value and the
                // merchant's currency code; a zero price hides the view.
                if (orderDetail.getOrderable().getBasePrice() > 0) {
                    price.setText("+" + Tools.roundDecimals(context, orderDetail.getOrderable().getBasePrice()) + MerchantAccount.Companion.getInstance().currency.getCode());
                    price.setVisibility(View.VISIBLE);
                } else if (orderDetail.getOrderable().getBasePrice() < 0) {
                    price.setText("-" + Tools.roundDecimals(context, Math.abs(orderDetail.getOrderable().getBasePrice())) + MerchantAccount.Companion.getInstance().currency.getCode());
                    price.setVisibility(View.VISIBLE);
                } else {
                    price.setVisibility(View.GONE);
                }
            } else {
                Category category = MyApplication.getInstance().getDatabase().productCategoryHelper.getCategory(orderDetail.getOrderable().getCategory());
                String text = category.getName();
                name.setText(text);

                // The header shows the category limit scaled by the base line's quantity, at least
                // 1. For example, a maximum of 2 with a base quantity of 3 shows 6, and with a
                // quantity of 0 it shows 2.
                text = context.getString(R.string.maximum_entry) + " : " + category.getMaxQuantity() * Math.max(baseItem.getQuantity(), 1);

                if (category.getMinQuantity() > 0) {
                    text += "\n" + context.getString(R.string.compulsory);
                }

                description.setText(text);
            }
        }
    }

    /**
     * Returns true when the category's options already hold at least its scaled maximum, counting
     * negative quantities by their absolute value. For example, a maximum of 3 with quantities 1
     * and 2 gives 3 >= 3, so the tap is refused.
     */
    private boolean exceedCategoryMax(Category category) {
        int totalForCategory = 0;
        int maximum = category.getMaxQuantity() * Math.max(baseItem.getQuantity(), 1);
        for (OrderDetail orderDetail : orderDetails) {
            if (category.getId() == orderDetail.getOrderable().getCategory()) {
                totalForCategory += Math.abs(orderDetail.getQuantity());
                // When the limit is 1, the first positively chosen option found is cleared and the
                // tap is allowed, so a new tap swaps the selection instead of being refused; the
                // loop stops there without finishing the total.
                if (maximum == 1 && orderDetail.getQuantity() > 0) {
                    orderDetail.setRQuantity(0);
                    return false;
                }
            }
        }
        return totalForCategory >= maximum;
    }

    /**
     * Simple POJO for allowing us to add header flags to a typical object.
     */
    private static class LineItem {

        public boolean isHeader;
        public int sectionManager;
        public int sectionFirstPosition;
        public OrderDetail orderable;

        public LineItem(OrderDetail orderable, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.orderable = orderable;
            this.sectionFirstPosition = sectionFirstPosition;
        }
    }
}
