/*
 * Lets the user pick single units from an existing note and puts them into a new ongoing note;
 * subclasses react through onValidation and onCancel. The constructor hands generateSplitDetails
 * to Observable, which expands the note into one unticked copy per unit, and onPostExecute either
 * closes the dialog when nothing is left or attaches the adapter. The adapter stores each tick as
 * a quantity of 1 or 0 in the shared splitDetails list and keeps totalToSplit in step. On
 * confirmation the list is pruned to the ticked units and attributes are nested back under their
 * parent. Quantities are negated unless the source note is ongoing, and finish inserts the new
 * note. reverse separately builds a payable reversal note from a stored invoice.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.manager.ServiceManager;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ExchangeItemDialog extends MyDialog {

    public static final String TAG = "ExchangeItemDialog";

    @Nullable
    protected final NoteTicket ticketToSplit;
    private final RecyclerView detailListView;
    protected final MyAppCompatActivity ctx;
    /**
     * Shared by generation, the adapter and validation: quantity 1 means the unit is ticked and 0
     * means it is not, and after pruning this list becomes the content of the new note.
     */
    protected List<OrderDetail> splitDetails;
    private final TextView totalOrder;
    /**
     * Sum of the ticked units' totals, recomputed on every tick; while it is 0, confirmation is
     * refused.
     */
    private float totalToSplit = 0;
    private boolean noteIsOngoing = false;
    private SplitDetailRecyclerAdapter splitDetailRecyclerAdapter;

    protected ExchangeItemDialog(MyAppCompatActivity ctx, @Nullable NoteTicket ticketToSplit) {

        super(ctx, View.inflate(ctx, R.layout.dialog_split_note, null));

        this.ticketToSplit = ticketToSplit;
        // For an ongoing source note, units are moved without negating their quantities, and
        // selecting all of them is refused.
        noteIsOngoing = this.ticketToSplit != null && this.ticketToSplit.level == NoteTicket.ONGOING;

        if (noteIsOngoing) setTitle(R.string.exchange_products_notes);
        else setTitle(R.string.exchange_item);

        setSubTitle(R.string.choose_items);
        this.ctx = ctx;
        this.detailListView = getView().findViewById(R.id.detailListView);
        this.totalOrder = getView().findViewById(R.id.total_order);
        View container = getView().findViewById(R.id.topLayout);
        container.setVisibility(View.GONE);

        detailListView.setLayoutManager(new LinearLayoutManager(ctx));

        // The loaded list reaches onPostExecute, which is the only place the adapter is created.
        Observable.Companion.fromCallable(this::generateSplitDetails, orders -> {
            onPostExecute(orders);
            return null;
        });

        this.setNegativeListener(view -> {
            dismiss();
            onCancel();
        });

        this.setPositiveListener(view -> {
            // Ticking needs loaded units and loading needs a ticket, so this check also keeps
            // finish, which reads the ticket's sale method, from running without one.
            if (totalToSplit == 0) {
                Toast.makeText(ctx.getApplicationContext(), R.string.error_entry, Toast.LENGTH_SHORT).show();
                return;
            }

            // Moving every item of an ongoing note would leave it empty, so a selection equal
            // to its total is refused before the list is changed.
            if (noteIsOngoing && String.valueOf(Tools.roundDecimals(ctx, totalToSplit)).equals(String.valueOf(Tools.roundDecimals(ctx, ticketToSplit.getDynamicTotalTTC())))) {
                Toast.makeText(ctx.getApplicationContext(), R.string.error_too_many_items_selected, Toast.LENGTH_SHORT).show();
                return;
            }

            // Pruning must come first, because reOrganizeAttributes searches splitDetails for
            // parents and only nests entries with a non-zero quantity.
            removeNoSelectedArticle();
            reOrganizeAttributes();

            if (!noteIsOngoing) {
                // Negate the quantity of each selected detail
                negativeFromNote(splitDetails);
            }

            finish();
        });
    }

    public abstract void onCancel();

    public abstract void onValidation(NoteTicket newNote, boolean isReversal);

    /**
     * Loads the stored invoice by id, reverses each of its details in place and adds them to a new
     * payable note tagged with that id, then inserts it. On success onValidation gets isReversal
     * true; an error is only logged.
     */
    public void reverse(final long reversalInvoiceId) {
        NoteTicket reversalNote = MyApplication.getInstance().getDatabase().noteHelper.get(reversalInvoiceId);
        final NoteTicket newNote = NoteTicket.newInstance(ctx, ServiceManager.getInstance().getCurrent(), reversalNote.getSaleMethod(), false);
        for (int i = 0; i < reversalNote.getDetails().size(); i++) {
            reversalNote.getDetails().get(i).reverse();
            newNote.addDetail(reversalNote.getDetails().get(i));
        }
        newNote.level = NoteTicket.PAYABLE;
        newNote.reversalInvoiceId = reversalInvoiceId;
        new InsertNoteTask(ctx.getProgressDialog(), true, false) {
            @Override
            public void onSuccess(NoteTicket newNote) {
                Debug.d(TAG, "reverse InsertNoteTask onSuccess");
                ExchangeItemDialog.this.onValidation(newNote, true);
            }

            @Override
            public void onError() {
                Debug.d(TAG, "reverse InsertNoteTask onError");
            }
        }.launch(this.ctx, newNote);
    }

    /**
     * Method called when dialog is validated
     */
    public void finish() {
        // The new note uses the current service and the source note's sale method, and takes the
        // pruned, nested details in list order.
        NoteTicket newNote = NoteTicket.newInstance(ctx, ServiceManager.getInstance().getCurrent(), ticketToSplit.getSaleMethod(), false);
        for (int i = 0; i < splitDetails.size(); i++) newNote.addDetail(splitDetails.get(i));
        newNote.level = NoteTicket.ONGOING;
        // The result comes back through the callbacks below, and onValidation runs only on
        // success; finish itself does not dismiss the dialog.
        new InsertNoteTask(ctx.getProgressDialog(), true, false) {
            @Override
            public void onSuccess(NoteTicket newNote) {
                Debug.d(TAG, "InsertNoteTask onSuccess");
                ExchangeItemDialog.this.onValidation(newNote, false);
            }

            @Override
            public void onError() {
                Debug.d(TAG, "InsertNoteTask onError");
                // Quantities go back to positive so that validating again negates them only once.
                if (!noteIsOngoing) negativeFromNote(splitDetails);
                Toast.makeText(ExchangeItemDialog.this.ctx.getApplicationContext(), R.string.error_retry, Toast.LENGTH_SHORT).show();
            }
        }.launch(this.ctx, newNote);
    }

    private void initListView() {
        splitDetailRecyclerAdapter = new SplitDetailRecyclerAdapter(this.ctx);
        detailListView.setAdapter(splitDetailRecyclerAdapter);
    }

    /**
     * Marks each detail as not sent and flips the sign of its quantity, recursing into attributes.
     * Running it twice restores the original quantities, which the error path in finish relies on.
     */
    private void negativeFromNote(List<OrderDetail> details) {
        for (OrderDetail detail : details) {
            detail.setSended(OrderDetail.NOT_SENDED);
            detail.setRQuantity(-detail.getQuantity());
            negativeFromNote(detail.getAttributes());
        }
    }

    /**
     * Unticked units still have the quantity 0 set by addToList, so only ticked ones remain.
     */
    private void removeNoSelectedArticle() {
        Debug.e(TAG, "removeFromNote");
        // l'article est considéré comme supprimé si sa quantité vaut zéro.
        for (Iterator<OrderDetail> iterator = splitDetails.iterator(); iterator.hasNext(); ) {
            OrderDetail orderDetail = iterator.next();
            if (orderDetail.getQuantity() == 0) {
                iterator.remove();
            }
        }
    }

    /**
     * Depth-first search through details and their attributes for a non-zero-quantity entry whose
     * id equals idLine; returns the first match, or null.
     */
    private OrderDetail searchForIdLineRec(final List<OrderDetail> listTM, long idLine) {
        Debug.e(TAG, "searchForIdLineRec = " + idLine);
        // parcours de la liste
        for (OrderDetail orderDetail : listTM) {
            // si l'article a pour id, la valeur de idline et que sa quantité n'est pas 0
            if (orderDetail.getQuantity() != 0 && orderDetail.getId() == idLine) {
                return orderDetail;
            }
            // on effectue une récurence pour les attributs
            OrderDetail o = searchForIdLineRec(orderDetail.getAttributes(), idLine);
            // si o n'est pas null (c'est à dire qu'il a été trouvé dans la boucle récursive)
            if (o != null) {
                return o;
            }
        }
        return null;
    }

    /**
     * Each ticked entry with an idLine above 0 moves under the first ticked entry, anywhere in the
     * tree, whose id equals that idLine; if that parent was not ticked, the entry stays at top
     * level. Removal goes through the iterator so the loop can continue.
     */
    private void reOrganizeAttributes() {
        for (Iterator<OrderDetail> iterator = splitDetails.iterator(); iterator.hasNext(); ) {
            OrderDetail orderDetail = iterator.next();
            if (orderDetail.getQuantity() != 0 && orderDetail.getIdLine() > 0) {
                Debug.e(TAG, "getIdLine = " + orderDetail.getOrderable().getName());
                // nous recherchons l'objet principal via son ID
                OrderDetail od = searchForIdLineRec(splitDetails, orderDetail.getIdLine());
                // si non null (c'est à dire qu'il a été trouvé dans la boucle)
                if (od != null) {
                    Debug.e(TAG, "parent = " + od.getOrderable().getName());
                    // nous l'ajoutons à la liste des Attributs.
                    od.getAttributes().add(orderDetail);
                    // puis nous le supprimons de la liste car il fait partie des attributs d'un autre.
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Flattens the note: for each detail it adds one copy per unit, each with quantity 0 and no
     * attributes, then recurses into the attributes so they become separate units. The loop bound
     * is the quantity plus getExchanged for the detail's uuid, read again on every pass; a
     * quantity of 3 with getExchanged returning -1 gives two copies. A failed clone skips the rest
     * of that detail.
     */
    private List<OrderDetail> addToList(List<OrderDetail> details) {
        Debug.d(TAG,"addToList is called");
        List<OrderDetail> list = new ArrayList<>();
        for (OrderDetail current : details) {
            Debug.d(TAG,current.getOrderable().getName());
            int i = 0;
            Debug.d(TAG,current.getUuid());
            try {
                for (; i < current.getQuantity() + MyApplication.getInstance().getDatabase().noteDetailHelper.getExchanged(current.getUuid()); i++) {
                    OrderDetail copy = current.clone();
                    copy.setRQuantity(0);
                    copy.setAttributes(new ArrayList<>());
                    list.add(copy);
                }
                list.addAll(addToList(current.clone().getAttributes()));
            } catch (CloneNotSupportedException e) {
                Debug.e(TAG, "CloneNotSupportedException" + e.getMessage());
            }
        }
        return list;
    }

    /**
     * Resets the shared list and drops units with a unit price of 0, so a note holding only such
     * items yields an empty list and the dialog closes.
     */
    private List<OrderDetail> generateSplitDetails() {
        splitDetails = new ArrayList<>();
        List<OrderDetail> allDetails = ticketToSplit != null ? addToList(ticketToSplit.getDetails()) : new ArrayList<>();
        for (OrderDetail detail : allDetails) {
            if (detail.getUnitTTC() != 0)
                splitDetails.add(detail);
        }
        return splitDetails;
    }

    private void onPostExecute(List<OrderDetail> orders) {
        if (orders == null || orders.size() <= 0) {
            dismiss();
            Toast.makeText(ctx, ctx.getString(R.string.no_exchange_item), Toast.LENGTH_SHORT).show();
        } else {
            initListView();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    class SplitDetailRecyclerAdapter extends RecyclerView.Adapter<SplitDetailRecyclerAdapter.ViewHolder> {

        private final Context context;

        private SplitDetailRecyclerAdapter(Context ctx) {
            this.context = ctx;
            // The total label starts at 0 in the account currency before anything is ticked.
            totalOrder.setText(Tools.roundDecimals(ctx, 0) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_split_detail, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return splitDetails.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            OrderDetail orderDetail = splitDetails.get(position);
            OrderDetail originalOrderDetail = ticketToSplit.getDetail(orderDetail.getId());
            holder.shortName.setText(orderDetail.getOrderable().getShortName());
            holder.name.setText(Tools.roundDecimals(context, orderDetail.getUnitTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked because a recycled holder still carries
            // the previous row's listener, which would otherwise change another unit's quantity.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(orderDetail.getQuantity() == 1);
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                orderDetail.setRQuantity(isChecked ? 1 : 0);
                notifyAdapterDataSetChanged();
            });
            // Tapping the row toggles the box, which then runs the listener above.
            holder.itemView.setOnClickListener(view -> holder.checkBox.setChecked(!holder.checkBox.isChecked()));
            holder.summary_name.setVisibility(View.GONE);
            // Units whose original detail has a participation lose the box and the tap handler and
            // show the per-payer label. They keep quantity 0 and are pruned on confirmation.
            if (originalOrderDetail != null && originalOrderDetail.hasParticipation()) {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.itemView.setOnClickListener(null);
                holder.summary_name.setVisibility(View.VISIBLE);
                holder.summary_name.setText(R.string.split_note_per_payer);
            }
            holder.divideProduct.setVisibility(View.GONE);
            holder.itemView.setTag(orderDetail);
        }

        /**
         * Sums getDynamicTotalTTC(false) over every unit with a non-zero quantity, so two ticked
         * units at 4.50 give 9.00. The sum is shown rounded, with the currency symbol.
         */
        private void notifyAdapterDataSetChanged() {
            super.notifyDataSetChanged();
            totalToSplit = 0;
            for (OrderDetail detail : splitDetails) if (detail.getQuantity() != 0) totalToSplit += detail.getDynamicTotalTTC(false);
            totalOrder.setText(Tools.roundDecimals(context, totalToSplit) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            TextView name;
            TextView summary_name;
            TextView shortName;
            CheckBox checkBox;
            Button divideProduct;
            View itemView;

            ViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                name = itemView.findViewById(R.id.name);
                summary_name = itemView.findViewById(R.id.summary_name);
                shortName = itemView.findViewById(R.id.short_name);
                checkBox = itemView.findViewById(R.id.checkBox);
                divideProduct = itemView.findViewById(R.id.divideProduct);
                divideProduct.setTypeface(FontManager.getFontAwesome(ctx));

            }
        }
    }
}
