/*
 * Lets the user pick single items of a note ticket to move out, then removes those items from the
 * ticket and passes the chosen ones to a subclass. The constructor wires the buttons and builds
 * the list adapter, and the adapter's constructor fills splitDetails by expanding the ticket's
 * details into one row per unit. Ticking a row flips that detail's selected flag and recomputes
 * totalToSplit, which the confirm button checks. After that check, removeFromNote trims
 * splitDetails to the selected rows and subtracts them from the ticket. Subclasses get the result
 * through the abstract onValid(List), which is called after the dialog is dismissed.
 */
package com.evvador.dialogs;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TransferNoteDialog extends MyDialog {

    public static final String TAG = "SplitNoteDialog";
    /**
     * Sum of the selected rows. It is recomputed only when a checkbox changes, so it stays 0 until
     * then and confirming fails.
     */
    float totalToSplit = 0;
    private final HomeActivity ctx;
    private final RecyclerView detailListView;
    private final TextView totalOrder;
    /**
     * Working copy of the ticket's details, with one entry per unit for decomposed items. It is
     * null until the adapter is created, and after a valid confirmation it holds only the selected
     * entries.
     */
    private List<OrderDetail> splitDetails;
    private final NoteTicket ticketToSplit;

    private final EditText editTextNB;
    /**
     * People counter shown in editTextNB; it starts at 1.
     */
    private int currentNB;
    private final InfoNote getPeopleInformation;

    public TransferNoteDialog(final HomeActivity ctx, NoteTicket ticketToSplit) {
        super(ctx, View.inflate(ctx, R.layout.dialog_split_note, null) );
        setTitle(R.string.choose_items);

        this.ticketToSplit = ticketToSplit;
        this.ctx = ctx;

        // Build the list view and set its layout manager
        detailListView = getView().findViewById(R.id.detailListView);
        detailListView.setLayoutManager( new LinearLayoutManager( ctx ) );

        totalOrder = getView().findViewById(R.id.total_order);

        View topLayout = getView().findViewById(R.id.topLayout) ;

        Button lessBtn = getView().findViewById(R.id.lessBtn) ;
        Button moreBtn = getView().findViewById(R.id.moreBtn) ;

        editTextNB = getView().findViewById(R.id.numberPicker2) ;

        currentNB = 1 ;

        // When the ticket has no people information, the counter row is hidden and its buttons get
        // no listeners.
        getPeopleInformation = ticketToSplit.getPeopleInformation(ctx) ;
        if(getPeopleInformation == null){
          topLayout.setVisibility(View.GONE) ;
        }else{
            topLayout.setVisibility(View.VISIBLE) ;
            editTextNB.setText(currentNB + " / " + getPeopleInformation.getFirstValue() + " " + getPeopleInformation.getName() );

            lessBtn.setOnClickListener(v -> {
                // Floor at 1, so the counter never reaches zero.
                if(currentNB > 1 ){
                    currentNB = currentNB - 1 ;
                    editTextNB.setText(currentNB + " / " + getPeopleInformation.getFirstValue() + " " + getPeopleInformation.getName());
                }

            });

            moreBtn.setOnClickListener(v -> {

                try{

                    // The upper bound is exclusive: with a first value of "4" the counter stops at
                    // 3. A first value that is not an integer throws NumberFormatException, which
                    // is logged and leaves the counter unchanged.
                    if(( currentNB + 1 ) < Integer.valueOf(getPeopleInformation.getFirstValue()) ){
                        currentNB = currentNB + 1 ;
                        editTextNB.setText(currentNB + " / " + getPeopleInformation.getFirstValue() + " " + getPeopleInformation.getName());
                    }

                }catch (Exception e ){
                    Debug.e(TAG, "Exception " + e.getMessage() ) ;
                }


            });
        }

        setNegativeListener( v -> {
            dismiss();
        } );

        setPositiveListener( v -> {
            onValid();
        } );

        // Must run last in the constructor, because creating the adapter is what builds
        // splitDetails and sets the total label.
        initListView();
    }

    private void onValid() {
        Debug.d(TAG, "onValid() is called");
        // Rejects confirmation when nothing is selected, and also when the selected rows add up to
        // exactly 0.
        if( totalToSplit == 0){
            Toast.makeText(ctx.getApplicationContext(), R.string.error_entry, Toast.LENGTH_SHORT).show();
        }else {
            // Runs before the callback, so the subclass receives only selected details and the
            // ticket already reflects the removal.
            removeFromNote();
            dismiss();
            onValid(splitDetails);
        }
    }

    public abstract void onValid(List<OrderDetail> splitDetails);

    private void initListView() {
        SplitDetailRecyclerAdapter adapter = new SplitDetailRecyclerAdapter(ctx);
        detailListView.setAdapter( adapter );
    }

    private void removeFromNote() {
        Debug.d(TAG, "removeFromNote() is called");
        Iterator<OrderDetail> iv = splitDetails.iterator();

        while (iv.hasNext()) {
            OrderDetail d = iv.next();

            // Selected entries are subtracted from the ticket, one call per entry, and unselected
            // ones are dropped from splitDetails. Expanded rows share their source's id, so
            // selecting two of three identical units makes two calls that take the ticket detail
            // from 3 to 2 to 1.
            if(d.selected ) {
                removeFromNote(ticketToSplit.getDetails(), d, d.getQuantity());
            } else {
                // If the order of the detail is not selected, it is removed from the list
                iv.remove();
            }
        }
    }

    /**
     * Depth-first search by id through the list and, recursively, through each detail's
     * attributes. The first match is updated and ends the search with true; false means no detail
     * in this subtree has the id.
     */
    private boolean removeFromNote(List<OrderDetail> list, OrderDetail selected, int rQuantity) {
        Debug.d(TAG, "removeFromNote / id = " + selected.getId() + " / quantity = " + rQuantity );
        Debug.d(TAG, "removeFromNote / getOrderable = " + selected.getOrderable().getId() );

        Iterator<OrderDetail> iv = list.iterator();

        while (iv.hasNext()) {
            OrderDetail d = iv.next();

            if (d.getId() == selected.getId())
            {
                // Subtracts the quantity taken: a detail of 3 with rQuantity 1 keeps 2, while a
                // detail of 1 drops to 0 and is removed through the iterator so the loop can go on
                // safely.
                d.setRQuantity(d.getQuantity() - rQuantity );

                if(d.getQuantity() == 0 ){
                    iv.remove();
                }

                return true;
            }
            else if (removeFromNote(d.getAttributes(), selected, rQuantity))
                return true;
        }

        return false;

    }

    /**
     * Since each detail represents a set of multiple identical products, we add as many details as the quantity selected.
     * @param details List of order details
     * @return List<OrderDetail>
     */
    private List<OrderDetail> addToList(List<OrderDetail> details)
    {
        Debug.d(TAG, "addToList is called");

        List<OrderDetail> orderDetails = new ArrayList<>() ;

        for(OrderDetail detail : details)
        {

            try {

                // Orderables with a positive type are not decomposed

                if(detail.getOrderable().getType() > 0 )
                {
                    orderDetails.add(detail.clone());
                }
                else
                {
                    // separates the details into several articles according to their quantity so that we can separate each article

                    for(int i = 0 ; i < detail.getQuantity() ; i++)
                    {
                        OrderDetail orderDetail = detail.clone() ;
                        orderDetail.selected = false ;
                        orderDetail.setRQuantity(1);
                        orderDetail.setAttributes(new ArrayList<>());
                        orderDetails.add(orderDetail);
                    }
                }

            } catch (CloneNotSupportedException e) {
                Debug.e(TAG, "CloneNotSupportedException" + e.getMessage() ) ;
            }


        }

        return orderDetails ;
    }

    private void generateSplitDetails() {
        // A fresh list on each call, so rebuilding the adapter discards earlier selections.
        splitDetails = new ArrayList<>() ;
        List<OrderDetail> list = addToList(ticketToSplit.getDetails());

        for (OrderDetail detail : list) {
                splitDetails.add( detail ) ;
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    class SplitDetailRecyclerAdapter  extends RecyclerView.Adapter<SplitDetailRecyclerAdapter.ViewHolder>
    {
        private final Context context;

        private SplitDetailRecyclerAdapter(Context context) {
            this.context = context;

            // Shows a zero total before any selection; generateSplitDetails must run here because
            // getItemCount reads splitDetails.
            totalOrder.setText( Tools.roundDecimals(context, 0.0F) + MerchantAccount.Companion.getInstance().currency.getSymbol() ); // init total to 0

            generateSplitDetails() ;

        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.adapter_split_detail, viewGroup, false);

            return new ViewHolder(view);

        }

        @Override
        public int getItemCount() {
            return splitDetails.size() ;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            OrderDetail orderDetail = splitDetails.get(position);
            // Looks up the ticket's own detail by id, because the expanded clone is not the object
            // the ticket holds.
            OrderDetail fromNote = ticketToSplit.getDetail(orderDetail.getId()) ; // Used to check whether the detail has a participation

            holder.shortName.setText( orderDetail.getQuantity()  + " " + orderDetail.getOrderable().getShortName() );
            holder.name.setText( String.format("%s%s", Tools.roundDecimals(context,orderDetail.getDynamicTotalTTC(true)), MerchantAccount.Companion.getInstance().currency.getSymbol()));

            holder.checkBox.setVisibility(View.VISIBLE );

            // Clearing the listener first stops setChecked on a recycled holder from firing the
            // previous row's listener and flipping another detail's flag.
            holder.checkBox.setOnCheckedChangeListener(null); // to avoid bug
            holder.checkBox.setChecked( orderDetail.selected );

            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // Flips the model flag instead of copying isChecked, then rebinds every row and
                // recomputes the total.
                orderDetail.selected = !orderDetail.selected;
                notifyAdapterDataSetChanged() ;
            });

            holder.itemView.setOnClickListener(v -> {
                // Tapping the row toggles the checkbox, which triggers the listener above.
                holder.checkBox.setChecked(!holder.checkBox.isChecked() );
            });

            holder.summary_name.setVisibility(View.GONE);

            // Details with a participation can't be picked here: their checkbox and click handlers
            // are removed and a per-payer note is shown instead.
            if(fromNote != null && fromNote.hasParticipation()) {
                holder.checkBox.setVisibility(View.GONE );
                holder.checkBox.setOnCheckedChangeListener(null); // to avoid bug
                holder.itemView.setOnClickListener(null);

                holder.summary_name.setVisibility(View.VISIBLE);
                holder.summary_name.setText(R.string.split_note_per_payer);
            }

            holder.divideProduct.setVisibility(View.GONE);

            // We are storing the OrderDetail object in the View tag.
            holder.itemView.setTag(orderDetail);

        }


            /**
             * Refreshes the list and recalculates the total of the selected details.
             */
        private void notifyAdapterDataSetChanged() {
            // Rebinds every row, then sums getDynamicTotalTTC(false) over the selected entries;
            // two selected rows of 2.50 give 5.00. The row label uses the true variant of the same
            // call.
            super.notifyDataSetChanged() ;
            totalToSplit = 0 ;
            for (OrderDetail splitDetail : splitDetails) {
                if (splitDetail.selected) {
                    totalToSplit += splitDetail.getDynamicTotalTTC(false);
                }
            }
            totalOrder.setText( Tools.roundDecimals(context,totalToSplit)+ MerchantAccount.Companion.getInstance().currency.getSymbol());
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView name;
            TextView summary_name;
            TextView shortName ;
            CheckBox checkBox;
            Button divideProduct;

            ViewHolder(View view) {
                super(view);
                itemView = view;
                name = view.findViewById(R.id.name);
                summary_name = view.findViewById(R.id.summary_name);
                shortName = view.findViewById(R.id.short_name);

                checkBox = view.findViewById(R.id.checkBox);

                divideProduct = view.findViewById(R.id.divideProduct);
                // Sets the icon font on divideProduct, although onBindViewHolder hides it on every
                // bind.
                divideProduct.setTypeface(FontManager.getFontAwesome(ctx));

            }
        }


    }

}
