/*
 * Turns a list of Orderables into RecyclerView rows, adding a header row wherever the rubric
 * changes between consecutive items. Each row is then bound either as a header, showing the rubric
 * name or the favorites label, or as a product tile with name, optional stock badge, price, image
 * and loyalty or time icon. mItems starts empty and getItemCount reads only mItems, so updateData
 * must run after construction and after any change to the source list or favoriteMode. Clicks are
 * forwarded to the TakeOrderInterface and their position is stored in lastItemClicked; scanItem
 * can also set it by id, and notifyItemClickChanged redraws just that row.
 */
package com.evvador.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.TakeOrderInterface;
import com.evvador.datas.GlideImageOrderable;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Orderable;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.stock.StockDetail;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter listing des Orderables (produits / menus)
 */
public class OrderableRecyclerView extends RecyclerView.Adapter<OrderableRecyclerView.ViewHolder> {
    public static final String TAG = "OrderableRecyclerView";
    /**
     * Adapter position of the last clicked or scanned row; starts at 0 and is only read by
     * notifyItemClickChanged.
     */
    private int lastItemClicked;

    private static final int VIEW_TYPE_HEADER = 1;
    private static final int VIEW_TYPE_CONTENT = 0;
    private final TakeOrderInterface mContext;
    private final NoteTicket ticketToEdit;
    /**
     * Flattened rows, headers included, whose indexes are the adapter positions; replaced
     * wholesale by updateData.
     */
    private ArrayList<LineItem> mItems;
    /**
     * Source list handed in by the caller and returned as is by getArrayList, so changes on either
     * side affect the same list.
     */
    private final ArrayList<Orderable> smOrderables;

    public boolean displayPrices;

    /**
     * When true, updateData groups every item under a single favorites header instead of per
     * rubric.
     */
    public boolean favoriteMode;
    public boolean stockMode;
    public boolean fidelityMode;

    public OrderableRecyclerView(TakeOrderInterface mContext, NoteTicket ticketToEdit, ArrayList<Orderable> smOrderables, boolean displayPrices) {
        this.mContext = mContext;
        this.ticketToEdit = ticketToEdit;
        this.favoriteMode = false;
        this.displayPrices = displayPrices;
        // Stock badges are possible if stock is enabled locally or the merchant account has the
        // stock option; this is evaluated once, at construction.
        this.stockMode = StockUtility.isEnabledLocal(mContext.getContext()) || MerchantAccount.Companion.getInstance().hasStockOption();
        this.smOrderables = smOrderables;

        this.fidelityMode = MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION");
        mItems = new ArrayList<>();
    }

    public ArrayList<Orderable> getArrayList() {
        return smOrderables;
    }

    /**
     * Sets the base price of the first orderable with this id, then does a full refresh. Rows hold
     * references to the same objects, so the new price shows without rebuilding mItems. An unknown
     * id changes nothing.
     */
    public void updatePrice(long id, float price) {
        for(Orderable orderable : smOrderables) {
            if(orderable.getId() == id) {
                orderable.setBasePrice(price);
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Example with rubrics [3, 3, 5]: i=0 adds header(pos 0) and item(pos 0), i=1 adds item(pos
     * 0), i=2 adds header(pos 3) and item(pos 3). This gives 5 rows, and each header's pos is its
     * own index in mItems.
     */
    public void updateData() {
        mItems = new ArrayList<>();
        {
            int countHeader = 0;
            int currentHeader = -1;
            int sectionHeader = -1;
            int pos = 0;
            String nameCateg = "";
            for (int i = 0; i < smOrderables.size(); i++) {
                Orderable current;

                String rubric;
                // Every item gets the same favorites label, so only the first iteration opens a
                // section.
                if(favoriteMode){
                    rubric = mContext.getContext().getString(R.string.favorites);
                }else{
                    try {
                        rubric = String.valueOf(smOrderables.get(i).getRubric());
                    }catch (NullPointerException e){
                        Debug.d(TAG, "NullPointerException " + e.getMessage());
                        rubric = "";
                    }
                }
                if (!TextUtils.equals(nameCateg, rubric)) {
                    sectionHeader++;
                    // Alternates 0, 1, 0, … from one section to the next and is stored on each row
                    // as sectionManager.
                    currentHeader = (sectionHeader % 2);
                    // countHeader headers already precede this one, so i + countHeader is the
                    // header's index in mItems.
                    pos = (i + countHeader);
                    countHeader++;

                    // The header row carries its section's first orderable so that binding can
                    // look up that orderable's rubric name.
                    current = smOrderables.get(i);
                    mItems.add(new LineItem(current, true, currentHeader, pos));
                    nameCateg = rubric;
                }

                // items keep the position of their section header
                current = smOrderables.get(i);
                mItems.add(new LineItem(current, false, currentHeader, pos));
            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside mItems, for example before
     * updateData has run.
     */
    public boolean isItemHeader(int position) {
        return mItems.get(position).isHeader;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == VIEW_TYPE_HEADER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grid_product, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_product_image, parent, false);
        }
        ViewHolder itemRowHolder = new ViewHolder(view);

        return itemRowHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LineItem current = mItems.get(position);

        // A non-null price view marks a product tile; header rows take the else branch.
        if (holder.price != null) {
            holder.row.setOnClickListener(v -> {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct if rows move afterwards.
                this.lastItemClicked = holder.getAdapterPosition();
                // click propagated to activity
                mContext.onItemClick(holder.getAdapterPosition(), current.orderable);
            });

            holder.row.setOnLongClickListener(v -> {
                mContext.onItemLongClick(current.orderable);
                return true;
            });
            holder.textView.setText(current.orderable.getShortName()); // name product
            // Views are recycled, so the badge is hidden first and shown only when a stock balance
            // is found below.
            holder.stock.setVisibility(View.GONE); // hide stock text

            int pl, pt, pr, pb; // background padding space to keep button shape

            // Stock lookup needs both stock mode and a ticket; without a ticket no badge is shown.
            if (stockMode && ticketToEdit != null) {
                StockDetail currentBalance = MyApplication.getInstance().getDatabase().stockModelHelper.getStockForProduct(current.orderable.getId(), ticketToEdit, StockUtility.isEnabledLocal(mContext.getContext()));
                if (currentBalance != null) {
                    holder.stock.setVisibility(View.VISIBLE); // show stock

                    // Padding is saved because setting a background drawable can replace it; it is
                    // restored afterwards to keep the badge shape.
                    pl = holder.stock.getPaddingLeft();
                    pt = holder.stock.getPaddingTop();
                    pr = holder.stock.getPaddingRight();
                    pb = holder.stock.getPaddingBottom();

                    // Example with minimum stock 5: quantity 0 gives red, quantity 3 gives orange,
                    // quantity 8 gives the default background.
                    if (currentBalance.getQuantity() <= 0)
                        holder.stock.setBackgroundResource(R.drawable.dialog_red_active_button_bg); // rouge
                    else if (currentBalance.getQuantity() <= current.orderable.getMinimumStock())
                        holder.stock.setBackgroundResource(R.drawable.dialog_orange_active_button_bg); // orange
                    else // default bg
                        holder.stock.setBackgroundResource(R.drawable.dialog_default_active_button_bg);

                    holder.stock.setPadding(pl, pt, pr, pb);

                    // Uses the default locale and hides the separator for whole numbers: 12.0
                    // shows "12" and 2.5 shows "2.5".
                    DecimalFormat dec = new DecimalFormat();
                    dec.setDecimalSeparatorAlwaysShown(false);
                    holder.stock.setText(dec.format(currentBalance.getQuantity()));
                }
            }

            // price product
            if (displayPrices) {
                holder.price.setVisibility(View.VISIBLE);

                // case where product allowed free price customer choice
                if (current.orderable.isFreePrice()) {
                    holder.price.setText(mContext.getContext().getString(R.string.free_price));
                } else {
                    // Math.abs shows a negative base price as its magnitude.
                    holder.price.setText(Tools.roundDecimals(mContext.getContext(), Math.abs(current.orderable.getBasePrice())));
                }
            } else {
                holder.price.setVisibility(View.GONE);
            }

            // glide for load image product
            if (holder.img != null) {
                GlideImageOrderable.Companion.execute(mContext.getContext(), holder.img, current.orderable.getId(), false);
            }

            // hide / show image for fidelity
            if (holder.imgLoyalty != null) {
                // Reset on every bind because of recycling. The icon appears only when the
                // client's points balance covers a nonzero points cost. A null ticket throws
                // inside the try, and the catch leaves the icon hidden.
                holder.imgLoyalty.setVisibility(View.GONE);
                try {
                    if (fidelityMode && ticketToEdit.getClient() != null && current.orderable.getFidelityPoints() != 0 && current.orderable.getFidelityPoints() <= ticketToEdit.getClient().getFidelityPoints()) {
                        holder.imgLoyalty.setVisibility(View.VISIBLE);
                    }
                    // ticketToEdit may be null here
                } catch (Exception ignored) {
                }

                // hide / show image for product promotional
                if (holder.imgTime != null) {
                    // The time icon is handled only when a loyalty view exists, and the loyalty
                    // icon takes priority over it.
                    holder.imgTime.setVisibility(View.GONE);
                    // if product doesn't have fidelity, display time icon if product has a price period
                    if(holder.imgLoyalty.getVisibility() == View.GONE) {
                        if (current.orderable.getIdPricePeriod() > 0)
                            holder.imgTime.setVisibility(View.VISIBLE);
                    }
                }
            }
        } else {
            // Header row: favorites mode shows the label in upper case; otherwise a rubric id
            // above 0 is looked up in the database, and any other id leaves the title empty.
            String rubricString = "";
            if(favoriteMode){
                rubricString = mContext.getContext().getString(R.string.favorites).toUpperCase();
            }else{
                if (current.orderable.getRubric() > 0) {
                    rubricString = MyApplication.getInstance().getDatabase().rubricHelper.get(current.orderable.getRubric()).getName();
                }
            }
            holder.textView.setText(rubricString);
        }
    }
    /**
     * Records the position of the first non-header row whose orderable has this id, without
     * redrawing; call notifyItemClickChanged afterwards. With no match, the previous value is
     * kept.
     */
    public void scanItem(long id) {
        try {
            for (int i = 0; i < mItems.size(); i++) {
                if(!mItems.get(i).isHeader) {
                    if(mItems.get(i).orderable != null && mItems.get(i).orderable.getId() == id){
                        this.lastItemClicked = i;
                        break;
                    }
                }
            }
        }catch (Exception e){
            Debug.e(TAG, "Exception = " + e.getMessage());
        }
    }

    public void notifyItemClickChanged() {
        try{
            // Redraws only the remembered row. Any exception is logged instead of propagated.
            notifyItemChanged(lastItemClicked);
        }catch (Exception e){
            Debug.e(TAG, "Exception = " + e.getMessage());
        }
    }

    @Override
    public int getItemViewType(int position) {
        LineItem current = mItems.get(position);
        return (current.isHeader) ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * One flattened row, holding the alternation index and the header position computed by
     * updateData.
     */
    private static class LineItem {
        public boolean isHeader;
        public int sectionManager;
        public int sectionFirstPosition;
        public Orderable orderable;

        public LineItem(Orderable orderable, boolean isHeader, int sectionManager, int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.orderable = orderable;
            this.sectionFirstPosition = sectionFirstPosition;

        }
    }

    /**
     * Holds the views of either layout; ids that a layout lacks resolve to null, and the bind code
     * checks for that before use.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View row;
        public TextView textView;
        public TextView textView2;
        public ImageView img;
        public TextView price;
        public ImageView imgLoyalty;
        public ImageView imgTime;
        public TextView stock;
        public View background;

        public ViewHolder(View itemView) {
            super(itemView);
            this.row = itemView;
            textView = itemView.findViewById(android.R.id.text1);
            textView2 = itemView.findViewById(android.R.id.text2);
            price = itemView.findViewById(R.id.adapter_product_price);
            stock = itemView.findViewById(R.id.adapter_product_stock);
            img = itemView.findViewById(R.id.adapter_product_image);
            imgLoyalty = itemView.findViewById(R.id.adapter_logo_loyalty);
            imgTime = itemView.findViewById(R.id.adapter_logo_time);
            background = itemView.findViewById(R.id.layoutMenuProducts);

        }
    }
}
