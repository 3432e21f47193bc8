/*
 * Moves the unit items the user picks from an open note onto a new payable note, and can first
 * divide one item into equal priced parts. The adapter flattens the note into splitDetails, one
 * row per unit. In each row a quantity of 0 means not chosen, and ticking a row sets it to 1 and
 * recomputes totalToSplit. On confirmation onValid takes the ticked rows out of the original
 * note's tree, regroups child rows under their parents, copies the attributes and a share of the
 * people count, then saves both notes in turn and opens the new one. Dividing an item rewrites
 * lines of the original note and rebuilds the adapter, which regenerates splitDetails from the
 * note.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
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
import com.evvador.activities.MovementActivity;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.manager.RequestCodeManager;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class SplitNoteDialog extends MyDialog {
    public static final String TAG = "SplitNoteDialog";
    private final NoteTicket ticketToSplit;
    private final MovementActivity ctx;

    /**
     * Sum of the dynamic totals of the ticked rows, recomputed by the adapter after every tick;
     * onValid refuses 0 or the full note total.
     */
    float totalToSplit = 0;

    private final RecyclerView detailListView;
    /**
     * Flat list of one clone per unit of every line and sub-line of the note, each starting at
     * quantity 0 (unticked) with no children; rebuilt whenever the adapter is recreated.
     */
    private List<OrderDetail> splitDetails;
    private final TextView totalOrder;
    private final EditText editTextNB;
    /**
     * Number of people assigned to the new note; the picker keeps it between 1 and one less than
     * the note's people count.
     */
    private int currentNB = 1;
    private final InfoNote peopleInformation;
    // negative id
    int idIndexBase = 0;



    public SplitNoteDialog(final MovementActivity ctx, NoteTicket ticketToSplit){
        super(ctx, View.inflate(ctx, R.layout.dialog_split_note, null));

        setTitle(R.string.choose_items);

        this.ticketToSplit = ticketToSplit;
        this.ctx = ctx;
        detailListView = getView().findViewById(R.id.detailListView);
        detailListView.setLayoutManager(new LinearLayoutManager(ctx));
        totalOrder = getView().findViewById(R.id.total_order);
        final View topLayout = getView().findViewById(R.id.topLayout);
        Button lessBtn = getView().findViewById(R.id.lessBtn);
        Button moreBtn = getView().findViewById(R.id.moreBtn);
        editTextNB = getView().findViewById(R.id.numberPicker2);


        // When the note carries no people information the picker row is hidden and currentNB stays
        // at 1, but onValid then skips the people split entirely.
        peopleInformation = ticketToSplit.getPeopleInformation(ctx);
        if(peopleInformation == null) {
            topLayout.setVisibility(View.GONE);
        } else {
            topLayout.setVisibility(View.VISIBLE);
            editTextNB.setText("" + currentNB + " / " + peopleInformation.getFirstValue() + " " + peopleInformation.getName());

            lessBtn.setOnClickListener(v -> {
                if(currentNB > 1) {
                    currentNB--;
                    editTextNB.setText(currentNB + " / " + peopleInformation.getFirstValue() + " " + peopleInformation.getName());
                }
            });

            // The bound is strict, so at least one person always remains on the original note:
            // with 4 people the picker stops at 3. A non-numeric people value is only logged.
            moreBtn.setOnClickListener(v -> {
                try {
                    int maxNb = Integer.valueOf(peopleInformation.getFirstValue());
                    if(currentNB + 1 < maxNb) {
                        currentNB++;
                        editTextNB.setText(currentNB + " / " + peopleInformation.getFirstValue() + " " + peopleInformation.getName());
                    }
                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            });

        }

        setNegativeListener(view -> dismiss());

        setPositiveListener(view -> onValid());

        initListView();

    }

    private void onValid() {
        // Rejected cases: nothing ticked, a selection worth the whole note, or every row ticked
        // (allRowsTicked is also true for an empty list). Each would leave an empty note on one
        // side.
        if (totalToSplit == 0 || totalToSplit == ticketToSplit.getDynamicTotalTTC() || allRowsTicked()) {
            Toast.makeText(this.ctx.getApplicationContext(),
                    R.string.error_entry, Toast.LENGTH_SHORT).show();
        } else {
            // Must run before reOrganizeAttributes: it also drops the unticked rows from
            // splitDetails, so only the moved rows are regrouped and added to the new note.
            removeFromNote();
            reOrganizeAttributes();

            // The new note reuses the original's service and sale method so both stay in the same
            // context.
            NoteTicket split = NoteTicket.newInstance(ctx, ticketToSplit.getService(), ticketToSplit.getSaleMethod(), false);

            // ajoute les articles qui doivent passer sur la note 2
            for (int i = 0; i < splitDetails.size(); i++) {
                split.addDetail(splitDetails.get(i));
            }

            try {
                List<InfoNote> listInfoNote = new ArrayList<>();
                for (InfoNote in : ticketToSplit.getAttributes())
                    listInfoNote.add(in.clone());
                split.setAttributes(listInfoNote);
            } catch (Exception e) {
                Debug.e(TAG, "CloneNotSupportedException " + e.getMessage());
            }

            // répartit le nombre de personnes entre les 2 notes
            if (peopleInformation != null) {
                try {
                    // The new note receives currentNB people and the original keeps the rest, e.g.
                    // 5 people with the picker at 2 gives 2 on the new note and 3 on the original.
                    // A non-numeric count only logs and leaves both notes unchanged.
                    int startWith = Integer.parseInt(peopleInformation.getFirstValue());
                    int stayingHere = this.currentNB;
                    int goingThere = startWith - stayingHere;

                    split.setPeopleInformation(this.ctx, stayingHere);
                    ticketToSplit.setPeopleInformation(this.ctx, goingThere);
                } catch (Exception e) {
                    Debug.e(TAG, "CloneNotSupportedException " + e.getMessage());
                }
            }

            // marque cette nouvelle note comme payable
            split.level = NoteTicket.PAYABLE;

            // tracing
            final String data_1 = ticketToSplit.getrNote();
            // Both note references are read before any save so the trace records them as they were
            // when the split was confirmed.
            final String data_2 = split.getrNote();

            // The new note is saved first. The original (reduced) note is only saved from its
            // onSuccess, so a failure on the first save leaves the original note whole.
            InsertNoteTask task = new InsertNoteTask(ctx.getProgressDialog(), false, false) {
                @Override
                public void onSuccess(NoteTicket mSplitNote) {
                    Debug.d(TAG, "InsertNoteTask onSuccess");

                    // Saves the original note, already reduced in memory by removeFromNote, only
                    // once the new note has been stored.
                    new InsertNoteTask(SplitNoteDialog.this.ctx.getProgressDialog(), false, false) {

                        @Override
                        public void onSuccess(NoteTicket object) {
                            Debug.d(TAG, "InsertNoteTask2 onSuccess");
                            // Id assigned by the first save; it is passed to the activity that
                            // opens the new note.
                            final long mSplitNoteId = mSplitNote.idNote;
                            // tracing
                            HashMap<String, String> props = new HashMap<>();
                            props.put("data_1", data_1);
                            props.put("data_2", data_2);
                            MyApplication.getInstance().getTracing().addCustomOperation(SplitNoteDialog.this.ctx, CustomEvents.SPLIT_NOTE,
                                    TracingDatabaseManager.getJsonLine(SplitNoteDialog.this.ctx, CustomEvents.SPLIT_NOTE, props).toString());

                            // The dialog is dismissed before the new note is opened; the activity
                            // result comes back with RequestCodeManager.SPLIT_NOTE_REQUEST.
                            SplitNoteDialog.this.dismiss();
                            final Intent intent = new Intent(SplitNoteDialog.this.ctx, MovementActivity.class);
                            intent.putExtra("NOTE", mSplitNoteId);
                            intent.putExtra("EDIT_MODE", 1); // open edit mode
                            intent.putExtra("SPLIT_MODE", 1);
                            SplitNoteDialog.this.ctx.startActivityForResult(intent, RequestCodeManager.SPLIT_NOTE_REQUEST);

                        }

                        @Override
                        public void onError() {
                            Debug.d(TAG, "InsertNoteTask2 onError");
                        }
                    }.launch(SplitNoteDialog.this.ctx, ticketToSplit);
                }

                @Override
                public void onError() {
                    Debug.d(TAG, "InsertNoteTask onError");
                    // A failed first save closes the dialog without opening anything; a failed
                    // second save only logs and leaves the dialog open.
                    SplitNoteDialog.this.dismiss();
                }
            };

            task.launch(ctx, split);
        }
    }

    /**
     * Returns true when no row is still at quantity 0, including when splitDetails is empty.
     */
    private boolean allRowsTicked() {
        for (OrderDetail detail : splitDetails) {
            if (detail.getQuantity() == 0)
                return false;
        }
        return true;
    }

    /**
     * Creating a new adapter also regenerates splitDetails and resets the total label to 0, so any
     * previous ticks are lost; handleSplitDetail relies on this to show the new parts.
     */
    private void initListView() {
        SplitDetailRecyclerAdapter adapter = new SplitDetailRecyclerAdapter(this.ctx);
        detailListView.setAdapter(adapter);
    }

    /*********************************************
     * REMOVE FROM NOTE - custom method
     ********************************************/

    private void removeFromNote() {
        // Each ticked row is subtracted from the note with its quantity (always 1 here); unticked
        // rows are removed so splitDetails ends up holding only what moves.
        Debug.d(TAG, "removeFromNote() is called");
        Iterator<OrderDetail> it = splitDetails.iterator();
        while (it.hasNext()) {
            OrderDetail item = it.next();
            if (item.getQuantity() != 0) {
                // si division d'article (module restaurant)
                removeFromNote(ticketToSplit.getDetails(), item, item.getQuantity());
            } else {
                it.remove();
            }
        }
    }

    /**
     * Depth-first search by id through the note's lines and their attributes, stopping at the
     * first match. The matched line's quantity drops by quantityMax; returns whether any line
     * matched.
     */
    private boolean removeFromNote(List<OrderDetail> lDetail, OrderDetail detailToFind, int quantityMax) {
        Debug.d(TAG, "removeFromNote / id = " + detailToFind.getId() + " / quantity = " + quantityMax);
        Debug.d(TAG, "removeFromNote / getOrderable = " + detailToFind.getOrderable().getId());
        boolean found = false;

        Iterator<OrderDetail> it = lDetail.iterator();
        while (it.hasNext()) {
            OrderDetail detail = it.next();

            if (detail.getId() == detailToFind.getId()) {
                detail.setRQuantity(detail.getQuantity() - quantityMax);
                found = true;
                // Once a line reaches zero it leaves its list, but its priced children are
                // re-added at the top level of the original note, so they are not carried away
                // with it.
                if (detail.getQuantity() == 0) {
                    it.remove();

                    // ajoute les modifs qui doivent rester ici (ex: "sans cornichon")
                    for (OrderDetail child : detail.getAttributes()) {
                        // Children at zero price are dropped together with their parent.
                        if (child.getUnitTTC() == 0)
                            continue;

                        ticketToSplit.addDetail(child);
                    }
                }
                break;
            } else {
                found = removeFromNote(detail.getAttributes(), detailToFind, quantityMax);
                if (found)
                    break;
            }
        }
        return found;
    }

    /**
     * Finds the first line with this id whose quantity is non-zero, checking each line before its
     * children; returns null when none matches.
     */
    private OrderDetail searchForIdLineRec(List<OrderDetail> lDetail, long idLine) {
        Debug.e(TAG, "searchForIdLineRec = " + idLine);

        for (OrderDetail detail : lDetail) {
            if (detail.getQuantity() != 0 && detail.getId() == idLine) {
                return detail;
            }
            OrderDetail orderDetail = searchForIdLineRec(detail.getAttributes(), idLine);
            if (orderDetail != null)
                return orderDetail;
        }
        return null;
    }

    /**
     * Rebuilds the parent/child structure that addToList flattened: a row whose idLine points to
     * another moved row is attached under that parent and removed from the top list.
     */
    private void reOrganizeAttributes() {
        Iterator<OrderDetail> it = splitDetails.iterator();
        while (it.hasNext()) {
            OrderDetail detail = it.next();

            if (detail.getQuantity() == 0)
                continue;

            // Rows whose parent was not moved stay at the top level of the new note.
            if (detail.getIdLine() > 0) {
                Debug.e(TAG, "getIdLine = " + detail.getOrderable().getName());
                OrderDetail parent = searchForIdLineRec(this.splitDetails, detail.getIdLine());
                if (parent != null) {
                    Debug.e(TAG, "parent = " + parent.getOrderable().getName());
                    parent.getAttributes().add(detail);
                    it.remove();
                }
            }
        }
    }

    /**
     * retourne une liste des items de la note sous forme de liste simple
     */
    private List<OrderDetail> addToList(List<OrderDetail> details) {
        // Recursive: a line with quantity 3 gives three childless clones at quantity 0, followed
        // by the flattened rows of its attributes. Lines at quantity 0 or below give no rows of
        // their own.
        Debug.d(TAG, "addToList is called");
        List<OrderDetail> lDetail = new ArrayList<>();
        for (OrderDetail detail : details) {
            try {
                for (int i = 0; i < detail.getQuantity(); i++) {
                    OrderDetail newDetail = detail.clone();
                    newDetail.setRQuantity(0);
                    newDetail.setAttributes(new ArrayList<>());
                    lDetail.add(newDetail);
                }
                // If cloning fails, the rest of that line is skipped and the remaining lines are
                // still processed.
                lDetail.addAll(addToList(detail.clone().getAttributes()));
            } catch (CloneNotSupportedException e) {
                Debug.e(TAG, "CloneNotSupportedException" + e.getMessage());
            }

        }
        return lDetail;
    }

    /**
     * Runs from the adapter constructor, so every call to initListView starts again from the
     * note's current lines.
     */
    private void generateSplitDetails() {
        splitDetails = new ArrayList<>();

        List<OrderDetail> l;
        l = addToList(ticketToSplit.getDetails());
        for (OrderDetail it : l) {
            splitDetails.add(it);
        }
    }

    /**
     * Divides one unit of detailFrom (the note's line) into divideBy parts built from detailTo
     * (its row). Each part is added to detailFrom as a positive modifier paired with a negative
     * twin, so the pair cancels on the line. The new ids come from idIndexBase by post-decrement
     * (0, -1, -2 …).
     */
    private void handleSplitDetail(OrderDetail detailFrom, OrderDetail detailTo, int divideBy) {
        try {
            // Only one unit is divided: a line of quantity 3 becomes a line of 1 plus a new
            // top-level line of 2 with a fresh id and no attributes, both re-priced.
            if (detailFrom.getQuantity() > 1) {
                OrderDetail detailStaying = detailFrom.clone();
                detailStaying.setId(idIndexBase--);
                detailStaying.setAttributes(new ArrayList<>());
                detailStaying.setRQuantity(detailFrom.getQuantity() - 1);

                detailStaying.setUnitTTC(detailStaying.getDynamicUnitTTC());
                detailStaying.setTotalTTC(detailStaying.getDynamicTotalTTC(false));

                detailFrom.setRQuantity(1);

                detailFrom.setUnitTTC(detailFrom.getDynamicUnitTTC());
                detailFrom.setTotalTTC(detailFrom.getDynamicTotalTTC(false));

                ticketToSplit.getDetails().add(detailStaying);
            }

            // create "divideBy" modifier
            float decimalDetail = detailTo.getQuantityDecimal();
            // Items sold by weight or fraction (quantity decimal other than 1) are divided on that
            // decimal to 3 places; otherwise the unit price is divided on the app's decimal count.
            float priceDetail = detailTo.getUnitTTC();

            float whatStaying = decimalDetail;
            float priceStaying = priceDetail;
            // The first divideBy-1 parts get the rounded share and the last gets what is left, so
            // the parts always add up to the original. For 10.00 in 3 with 2 decimals: 3.33, 3.33,
            // then 3.34.
            for (int i = 1; i <= divideBy; i++) {
                OrderDetail newModifier = detailTo.clone();
                // Id -5 marks a divided part; askForSplitDetail and the adapter both refuse to
                // divide such rows again.
                newModifier.getOrderable().setId(-5);
                newModifier.setRQuantity(1);
                newModifier.setUuid(UUID.randomUUID().toString());
                newModifier.setId(idIndexBase--);


                if (i < divideBy) {
                    Debug.d(TAG, "i < divideBy");
                    // decimal
                    if (decimalDetail != 1) {
                        float decimalDivided = Tools.round(decimalDetail / divideBy, 3);
                        Debug.d(TAG, "decimalDivided " + decimalDivided);
                        whatStaying -= decimalDivided;
                        newModifier.setQuantityDecimal(decimalDivided);
                    }
                    // quantity
                    else {
                        float priceDivided = Tools.round(priceDetail / divideBy, MyApplication.getDecimals());
                        priceStaying -= priceDivided;
                        Debug.d(TAG, "priceDivided " + priceDivided);
                        newModifier.getOrderable().setBasePrice(priceDivided);
                    }
                } else {
                    Debug.d(TAG, "else whatStaying");
                    // decimal
                    if (decimalDetail != 1) {
                        newModifier.setQuantityDecimal(whatStaying);
                    }
                    // quantity
                    else {
                        newModifier.getOrderable().setBasePrice(priceStaying);
                    }
                }

                // Names get a "1/n " prefix, e.g. "1/3 Pizza".
                newModifier.getOrderable().setName("1/" + divideBy + " " + newModifier.getOrderable().getName());
                newModifier.getOrderable().setShortName("1/" + divideBy + " " + newModifier.getOrderable().getShortName());

                newModifier.setUnitTTC(newModifier.getDynamicUnitTTC());

                // real one
                detailFrom.getAttributes().add(newModifier);

                // negative one
                OrderDetail negativeModifier = newModifier.clone();
                // The twin has quantity -1, so addToList gives it no row: only the positive parts
                // show up as selectable rows. Its names get a further "-1/n " prefix.
                negativeModifier.setRQuantity(-1);

                negativeModifier.setId(idIndexBase--);

                negativeModifier.getOrderable().setName("-1/" + divideBy + " " + negativeModifier.getOrderable().getName());
                negativeModifier.getOrderable().setShortName("-1/" + divideBy + " " + negativeModifier.getOrderable().getShortName());

                negativeModifier.setUnitTTC(negativeModifier.getDynamicUnitTTC());

                detailFrom.getAttributes().add(negativeModifier);
            }

            // The adapter is rebuilt next, so the new parts appear as rows and every tick is
            // cleared.
            Debug.d(TAG, "else whatStaying");
            Debug.d(TAG, "getAttributes " + detailTo.getAttributes().size());

            // refresh listview
            initListView();

        } catch (CloneNotSupportedException e) {
            Debug.e(TAG, "CloneNotSupportedException " + e.getMessage());
        }
    }

    /**
     * Refused when the row has no matching line in the note, when that line already carries
     * attributes (a line that has been divided cannot be divided again), or when the row is itself
     * a divided part.
     */
    private void askForSplitDetail(final OrderDetail detailFrom, final OrderDetail detailTo) {
        if (detailFrom == null || !detailFrom.getAttributes().isEmpty() || detailTo.getOrderable().getId() == -5) {
            AlertView.showError(R.string.split_detail_unathorized, ctx);
            return;
        }

        final InfoNote info = ticketToSplit.getPeopleInformation(this.ctx);
        // The prompt is pre-filled with the note's people count, or left empty when the note has
        // none.
        PromptDialog dialogDiscount = new PromptDialog(getContext(), R.string.split_note_per_payer, String.valueOf(info == null ? "" : info.getFirstValue()), InputType.TYPE_CLASS_NUMBER, 0) {

            @Override
            public boolean onOkClicked(String input, boolean checked) {
                try {
                    int value = Integer.parseInt(input);
                    // Only integers of 2 or more are accepted; any other input, or text that is
                    // not a number, returns false.
                    if (value > 1) {
                        dismiss();
                        handleSplitDetail(detailFrom, detailTo, value);
                        return true;
                    }

                } catch (Exception e) {
                    Debug.e("MyDialog", "Exception " + e.getMessage());
                }
                return false;
            }

        };

        dialogDiscount.show();
    }


    /**
     * Creating the adapter resets the total label and regenerates splitDetails, so each instance
     * always matches the note's current state.
     */
    class SplitDetailRecyclerAdapter extends RecyclerView.Adapter<SplitDetailRecyclerAdapter.ViewHolder> {
        private final Context context;

        private SplitDetailRecyclerAdapter(Context context) {
            this.context = context;

            totalOrder.setText(Tools.roundDecimals(context, 0f) + MerchantAccount.Companion.getInstance().currency.getSymbol());

            generateSplitDetails();
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_split_detail, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public int getItemCount() {
            return splitDetails.size();
        }

        @Override
        public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
            final OrderDetail detail = splitDetails.get(position);
            // The note line with the same id, used to check participation and as the source line
            // for dividing; it can be null for rows with no match at this level.
            OrderDetail detailTicket = ticketToSplit.getDetail(detail.getId());

            // For a decimal quantity the row shows the decimal next to the name and the line price
            // times it, e.g. 0.5 at 20.00 shows 10.00.
            if (detail.getQuantityDecimal() != 1) {
                holder.shortName.setText(detail.getOrderable().getShortName() + " (" + detail.getQuantityDecimal() + ")");
                holder.name.setText(String.format("%s%s", Tools.roundDecimals(context, detail.getUnitTTC() * detail.getQuantityDecimal()), MerchantAccount.Companion.getInstance().currency.getSymbol()));
            } else {
                holder.shortName.setText(detail.getOrderable().getShortName());
                holder.name.setText(String.format("%s%s", Tools.roundDecimals(context, detail.getUnitTTC()), MerchantAccount.Companion.getInstance().currency.getSymbol()));
            }
            holder.checkBox.setVisibility(View.VISIBLE);
            // The listener is cleared before setChecked so that binding a recycled view does not
            // fire the previous row's listener and change its quantity.
            holder.checkBox.setOnCheckedChangeListener(null);
            holder.checkBox.setChecked(detail.getQuantity() == 1);
            holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                detail.setRQuantity(isChecked ? 1 : 0);

                notifyAdapterDataSetChanged();
            });

            // Tapping the row toggles the checkbox, which goes through the same listener as a
            // direct tick.
            holder.itemView.setOnClickListener(view -> {
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
            });

            holder.summary_name.setVisibility(View.GONE);

            // Lines with a participation cannot be moved: the checkbox and row click are disabled
            // and a per-payer label is shown instead.
            if (detailTicket != null && detailTicket.hasParticipation()) {
                holder.checkBox.setVisibility(View.GONE);
                holder.checkBox.setOnCheckedChangeListener(null);
                holder.itemView.setOnClickListener(null);

                holder.summary_name.setVisibility(View.VISIBLE);
                holder.summary_name.setText(R.string.split_note_per_payer);
            }

            // No divide button on free rows, divided parts (-5), or lines with a participation.
            if (detail.getUnitTTC() == 0 || detail.getOrderable().getId() == -5 || (detailTicket != null && detailTicket.hasParticipation())) {
                holder.divideProduct.setVisibility(View.GONE);
            } else {
                holder.divideProduct.setVisibility(View.VISIBLE);
                holder.divideProduct.setOnClickListener(view -> {
                    askForSplitDetail(detailTicket, detail);
                });
            }

            holder.itemView.setTag(detail);
        }

        /**
         * Redraws every row, then sums only the ticked rows, e.g. two ticked rows of 3.50 give
         * 7.00 on the total label.
         */
        private void notifyAdapterDataSetChanged() {
            super.notifyDataSetChanged();

            totalToSplit = 0;
            for (OrderDetail detail : splitDetails) {
                if (detail.getQuantity() != 0) {
                    totalToSplit += detail.getDynamicTotalTTC(false);
                }
            }

            totalOrder.setText(Tools.roundDecimals(context, totalToSplit) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            View itemView;
            TextView name, summary_name, shortName;
            CheckBox checkBox;
            Button divideProduct;

            ViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                name = itemView.findViewById(R.id.name);
                summary_name = itemView.findViewById(R.id.summary_name);
                shortName = itemView.findViewById(R.id.short_name);
                checkBox = itemView.findViewById(R.id.checkBox);
                divideProduct = itemView.findViewById(R.id.divideProduct);
                // The divide button is drawn with the FontAwesome icon font.
                divideProduct.setTypeface(FontManager.getFontAwesome(ctx));
            }
        }

    }
}
