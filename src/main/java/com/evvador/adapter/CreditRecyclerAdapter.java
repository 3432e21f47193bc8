/*
 * Turns a client's credit history JSON into a sectioned, selectable list and keeps an external
 * action button in step with the selection. setList flattens the "invoices", "partial_invoices"
 * and "orders" arrays into LineItem rows, putting a header row before each non-empty section.
 * Tapping a row or its check button flips that position in mSelectedItem and calls updateBtn.
 * updateBtn sums the selected totals, relabels or hides the button, and rebinds every row so the
 * selection colours repaint. The button then opens CreditPaymentActivity with the amount, the
 * comma-joined ids of the selected rows and the client id. A row's print button prints a local
 * ticket or an A4 invoice.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.CreditPaymentActivity;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.MyListDialog;
import com.evvador.printing.A4Printing;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CreditRecyclerAdapter extends RecyclerView.Adapter<CreditRecyclerAdapter.ViewHolder>  {
    public static String TAG = "CreditRecyclerAdapter";
    /**
     * getItemViewType returns these values and onCreateViewHolder uses them to pick the header
     * layout or the row layout.
     */
    private static final int VIEW_TYPE_HEADER = 1, VIEW_TYPE_CONTENT = 0;

    private final Activity activity;
    private final Button descriptionButton;
    private final Client clientToEdit;
    private final int layout;
    /**
     * Flat list of header and content rows. An index here is both the adapter position and the key
     * in mSelectedItem.
     */
    private ArrayList<LineItem> mItems;
    /**
     * Keyed by mItems index. A missing key reads as false. It is rebuilt in setList, so any
     * earlier selection is dropped when the data changes.
     */
    private SparseBooleanArray mSelectedItem;

    public CreditRecyclerAdapter(Activity activity, Client clientToEdit, Button descriptionButton) {
        this.clientToEdit = clientToEdit;
        this.activity = activity;
        layout = R.layout.credit_history_adapter;
        this.descriptionButton = descriptionButton;
        mItems = new ArrayList<>();
    }

    /**
     * metode setList
     * set the list of the recycler view
     * @param  jsonObject : the object Format JSON
     */
    public void setList(JSONObject jsonObject){
        // mItems is replaced before parsing. If a later key is missing, for example "orders", the
        // sections already added stay, and the exception is only logged.
        try {
            // set the list
            this.mItems = new ArrayList<>();

            // A section and its header are added only when the array is non-empty, so a reply with
            // three empty arrays gives an empty list and no header rows.
            if (jsonObject.getJSONArray("invoices").length() > 0) {
                mItems.add(new LineItem(null, activity.getString(R.string.credit_invoices), true));
                for (int i = 0; i < jsonObject.getJSONArray("invoices").length(); i++) {
                    mItems.add(new LineItem(jsonObject.getJSONArray("invoices").getJSONObject(i), null, false));
                }
            }
            if (jsonObject.getJSONArray("partial_invoices").length() > 0) {
                mItems.add(new LineItem(null, activity.getString(R.string.credit_partial_invoices), true));
                for (int i = 0; i < jsonObject.getJSONArray("partial_invoices").length(); i++) {
                    mItems.add(new LineItem(jsonObject.getJSONArray("partial_invoices").getJSONObject(i), null, false));
                }
            }
            if (jsonObject.getJSONArray("orders").length() > 0) {
                mItems.add(new LineItem(null, activity.getString(R.string.audit_add_advance_payment), true));
                for (int i = 0; i < jsonObject.getJSONArray("orders").length(); i++) {
                    mItems.add(new LineItem(jsonObject.getJSONArray("orders").getJSONObject(i), null, false));
                }
            }
        } catch (Exception e){
            Debug.e(TAG,"Exception "+e.getMessage());
        }
        // The new selection map matches the new list, and updateBtn then hides the button because
        // nothing is selected.
        mSelectedItem = new SparseBooleanArray(mItems.size());
        updateBtn();

        //notify the change
        notifyDataSetChanged();
    }

    /**
     * methode selectAll
     * select all items in the recycler view
     * @param  b : true or false
     */
    public void selectAll(boolean b){
        // Header rows have a null jsonObject and are skipped, so they are never selected, and
        // getSelectedLines and updateBtn can read "id" and "total" without a null check.
        for (int i = 0; i < mItems.size(); i++) {
            if(mItems.get(i).jsonObject != null)
                mSelectedItem.put(i, b);
        }
        updateBtn();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = null;
        if(viewType == VIEW_TYPE_HEADER)
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.header_grid_product, viewGroup, false);
        else
            view = LayoutInflater.from(viewGroup.getContext()).inflate(layout, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mItems.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        // Access the current view position and obtain an object
        // from the array of objects that the customer will
        // provide and paint on the screen
        if(mItems.get(viewHolder.getAdapterPosition()).isHeader){
            // Header rows use the header layout inflated in onCreateViewHolder. bindElement would
            // fail on them, because their jsonObject is null.
            bindHeader(viewHolder);
        } else {
            bindElement(viewHolder);
        }
    }

    /**
     * methode bindElement
     * bind the element
     * @param  viewHolder : the view holder
     */
    private void bindElement(ViewHolder viewHolder){
        try {
            JSONObject jsonObject = mItems.get(viewHolder.getBindingAdapterPosition()).jsonObject;

            viewHolder.creditType.setText(jsonObject.getString("credit_type_text"));

            viewHolder.ticketName.setText(jsonObject.getString("n_document"));

            // "total" is read as a string, parsed to a float, rounded by Tools and followed by the
            // merchant currency symbol.
            viewHolder.ticketTotal.setText(Tools.roundDecimals(activity, Float.parseFloat(jsonObject.getString("total")))+MerchantAccount.Companion.getInstance().currency.getSymbol());
            viewHolder.ticketDate.setText(Tools.datePatternToPattern(jsonObject.getString("date"), Tools.DEFAULT_DATE_PATTERN, Tools.STRING_FULL_DATE_HOUR_PATTERN));
            // Selected rows show the check button on a grey background. Others hide it but keep
            // its space (INVISIBLE) on white.
            if(mSelectedItem.get(viewHolder.getAdapterPosition())) {
                viewHolder.checkboxBtn.setVisibility(View.VISIBLE);
                viewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.grey));
            }
            else {
                viewHolder.checkboxBtn.setVisibility(View.INVISIBLE);
                viewHolder.linearLayout.setBackgroundColor(ContextCompat.getColor(activity, R.color.white));
            }

            // The position is read when the click happens rather than captured at bind time, so a
            // recycled holder toggles the row it currently shows. updateBtn's notifyDataSetChanged
            // rebinds the rows and applies the new colours.
            viewHolder.linearLayout.setOnClickListener(view -> {
                mSelectedItem.put(viewHolder.getAdapterPosition(), !mSelectedItem.get(viewHolder.getAdapterPosition()));
                updateBtn();
            });
            viewHolder.checkboxBtn.setOnClickListener(view -> {
                mSelectedItem.put(viewHolder.getAdapterPosition(), !mSelectedItem.get(viewHolder.getAdapterPosition()));
                updateBtn();
            });

            // findViewById gives null when the inflated layout has no such view, hence the check
            // before the listener is set.
            if(viewHolder.printInvoice != null) {
                viewHolder.printInvoice.setOnClickListener(view -> {
                    try {
                        // Looks up a locally stored NoteTicket by document number. If one exists,
                        // the user chooses between a ticket print and an A4 print. Otherwise the
                        // A4 print runs directly.
                        NoteTicket noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(jsonObject.getString("n_document"));
                        if(noteTicket != null) {
                            ArrayList<MyListDialog.MyListOption> list = new ArrayList<>();
                            list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_TICKET, activity.getString(R.string.ticket), null, MyIcons.Companion.getPrint()));
                            list.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_A4, activity.getString(R.string.print_a4), null, MyIcons.Companion.getPrint()));
                            new MyListDialog(activity, list) {
                                @Override
                                public void onListItemClick(int position) {
                                }

                                @Override
                                public void onListItemClick(ListDialogItem item) {
                                    if (item.equals(ListDialogItem.HISTORY_PRINT_TICKET)) {
                                        PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), printService -> printService.noteOrTicket(noteTicket));
                                    } else if (item.equals(ListDialogItem.HISTORY_PRINT_A4)) {
                                        try {
                                            new A4Printing(activity, jsonObject.getLong("id_invoice")).doWebViewPrint();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }.show();
                        } else {
                            // With no local note, only the server invoice id is available, so A4
                            // printing is the only path.
                            new A4Printing(activity, jsonObject.getLong("id_invoice")).doWebViewPrint();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (JSONException e) {
            Debug.e(TAG,"JSONException "+e.getMessage());
        }
    }

    /**
     * methode bindHeader
     * bind the header
     * @param  viewHolder : the view holder
     */
    private void bindHeader(ViewHolder viewHolder){
        // Header rows carry only a title. The colour is set on every bind because recycled header
        // views reuse the same TextView.
        LineItem lineItem = mItems.get(viewHolder.getBindingAdapterPosition());
        viewHolder.titleHeader.setText(lineItem.title);
        viewHolder.titleHeader.setTextColor(activity.getResources().getColor(R.color.black));
    }

    /**
     * Method getSelectedLines
     * @return the list of selected lines
     */
    private String getSelectedLines(){
        // Joins the "id" of every selected row with commas. A selected row without "id" is logged
        // and left out.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < mItems.size(); i++) {
            try {
                if(mSelectedItem.get(i))
                    ids.add(mItems.get(i).jsonObject.getString("id"));
            } catch (JSONException e) {
                Debug.e(TAG,"JSONException "+e.getMessage());
            }
        }
        return Tools.implode(",", ids);
    }

    /**
     * methode updateBtn
     * update the button
     */
    private void updateBtn(){
        if(descriptionButton == null) return;

        // Each selected "total" is added with its sign flipped. Selecting totals 12.5 and -20
        // gives -12.5 + 20 = 7.5, which is above zero, so the cash label shows 7.5. The two totals
        // -12.5 and 12.5 give 0, which selects the letter label.
        float totalTicket = 0;
        for (int i = 0; i < mItems.size(); i++) {
            try {
                if(mSelectedItem.get(i))
                    totalTicket = (float) (totalTicket + -mItems.get(i).jsonObject.getDouble("total"));
            } catch (JSONException e) {
                Debug.e(TAG,"JSONException "+e.getMessage());
            }
        }

        // The button's visibility follows the joined id string: no selected ids means the button
        // is hidden.
        if (getSelectedLines().isEmpty()) {
            descriptionButton.setVisibility(View.GONE);
        } else {
            descriptionButton.setVisibility(View.VISIBLE);
            if (totalTicket > 0) {
                descriptionButton.setText(activity.getString(R.string.cash).toUpperCase() + " / " + Tools.roundDecimals(activity, Math.abs(totalTicket)) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            } else if (totalTicket < 0) {
                descriptionButton.setText(activity.getString(R.string.refund).toUpperCase() + " / " + Tools.roundDecimals(activity, Math.abs(totalTicket)) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            } else {
                descriptionButton.setText(activity.getString(R.string.letter).toUpperCase());
            }
            // The listener captures the total computed now, but getSelectedLines runs again at
            // click time. Because every selection change calls updateBtn, the two stay in step.
            descriptionButton.setOnClickListener(null);
            float finalTotalTicket = totalTicket;
            descriptionButton.setOnClickListener(view -> {
                // CreditPaymentActivity receives an empty CREDIT flag, the signed amount as a
                // float, the comma-joined ids and the client id.
                Intent launchSecondActivity = new Intent(activity, CreditPaymentActivity.class);
                launchSecondActivity.putExtra("CREDIT", "");
                launchSecondActivity.putExtra("AMOUNT", finalTotalTicket);
                launchSecondActivity.putExtra("CONTENT", getSelectedLines());
                launchSecondActivity.putExtra("CLIENT", clientToEdit.getId());
                activity.startActivity(launchSecondActivity);
            });
        }
        // Rebinds every row so the check button and background follow mSelectedItem after a toggle
        // or a selectAll.
        notifyDataSetChanged();
    }

    /**
     * One list row: a header, with a title and a null jsonObject, or a content row, with a
     * jsonObject and a null title.
     */
    private static class LineItem {
        public boolean isHeader;
        public JSONObject jsonObject;
        public String title;

        public LineItem(JSONObject jsonObject, String title, boolean isHeader) {
            this.isHeader = isHeader;
            this.jsonObject = jsonObject;
            this.title = title;
        }
    }

    /**
     * Shared by both view types. Each field stays null when the inflated layout lacks that id, so
     * a header holder fills only titleHeader.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{

        MaterialCardView cardView;

        LinearLayout invoiceEvent;
        TextView ticketName, ticketDate, ticketTotal;
        TextView creditType;
        MaterialButton printInvoice;
        MaterialButton checkboxBtn;
        LinearLayout linearLayout;
        TextView titleHeader;

        ViewHolder(final View view){
            super(view);
            titleHeader = view.findViewById(android.R.id.text1);

            cardView = view.findViewById(R.id.cv);
            invoiceEvent = view.findViewById(R.id.InvoiceEvent);

            ticketName = view.findViewById(R.id.TicketName);
            linearLayout = view.findViewById(R.id.LinearLayout);
            ticketDate = view.findViewById(R.id.TicketDate);

            ticketTotal = view.findViewById(R.id.TicketTotal);
            creditType = view.findViewById(R.id.CreditType);

            printInvoice = view.findViewById(R.id.printInvoice);
            checkboxBtn = view.findViewById(R.id.checkboxBtn);
        }
    }
}
