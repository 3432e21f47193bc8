/*
 * Lists a client's letterings from the "list" array of a JSON reply under one header row, with
 * each row showing its document number, date, total and joined payment-mean names. Its print
 * button sends the row's JSON to the print service. Rows have no tap-to-select here: the check
 * button is hidden and there is no row click listener, so mSelectedItem changes only through
 * selectAll. selectAll calls updateBtn, which sums the selected totals, sets the external button's
 * label and opens CreditPaymentActivity with the ids.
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
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.CreditPaymentActivity;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LetteringRecyclerAdapter extends RecyclerView.Adapter<LetteringRecyclerAdapter.ViewHolder>  {
    public static String TAG = "CreditRecyclerAdapter";
    private static final int VIEW_TYPE_HEADER = 1, VIEW_TYPE_CONTENT = 0;

    private final Activity activity;
    private final Button descriptionButton;
    private final Client clientToEdit;
    private final int layout;
    /**
     * Flat list of header and content rows. An index here is also the adapter position and the key
     * in mSelectedItem.
     */
    private ArrayList<LineItem> mItems;
    /**
     * Keyed by mItems index and rebuilt in setList. A missing key reads as false.
     */
    private SparseBooleanArray mSelectedItem;

    public LetteringRecyclerAdapter(Activity activity, Client clientToEdit, Button descriptionButton) {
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
        // mItems is cleared before parsing. A reply without "list" leaves it empty, and the
        // exception is only logged.
        try {
            // set the list
            this.mItems = new ArrayList<>();

            // The "letters" header is added only when the array has entries, so an empty reply
            // shows nothing.
            if (jsonObject.getJSONArray("list").length() > 0) {
                mItems.add(new LineItem(null, activity.getString(R.string.letters), true));
                for (int i = 0; i < jsonObject.getJSONArray("list").length(); i++) {
                    mItems.add(new LineItem(jsonObject.getJSONArray("list").getJSONObject(i), null, false));
                }
            }
        } catch (Exception e){
            Debug.e(TAG,"Exception "+e.getMessage());
        }
        // The selection map is reset to match the new rows. The button is refreshed only by
        // selectAll in this class.
        mSelectedItem = new SparseBooleanArray(mItems.size());

        //notify the change
        notifyDataSetChanged();
    }

    /**
     * methode selectAll
     * select all items in the recycler view
     * @param  b : true or false
     */
    public void selectAll(boolean b){
        // Header rows have a null jsonObject and are skipped, so selection never reaches a row
        // without "id" and "total".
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
            // Header rows are bound from their title only. bindElement would fail on them, because
            // their jsonObject is null.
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

            // Collects the "name" of each payment's "payment_mean" and joins them with ", ", so
            // two payments named A and B show "A, B".
            ArrayList<String> payments = new ArrayList<>();
            for (int j = 0; j < jsonObject.getJSONArray("payments").length(); j++) {
                payments.add(jsonObject.getJSONArray("payments").getJSONObject(j).getJSONObject("payment_mean").getString("name"));
            }
            viewHolder.creditType.setText(Tools.implode(", ", payments));

            viewHolder.ticketName.setText(jsonObject.getString("n_document"));

            // "total" is parsed from its string form, rounded by Tools and followed by the
            // merchant currency symbol.
            viewHolder.ticketTotal.setText(Tools.roundDecimals(activity, Float.parseFloat(jsonObject.getString("total")))+ MerchantAccount.Companion.getInstance().currency.getSymbol());
            viewHolder.ticketDate.setText(Tools.datePatternToPattern(jsonObject.getString("date"), Tools.DEFAULT_DATE_PATTERN, Tools.STRING_FULL_DATE_HOUR_PATTERN));

            // GONE also removes the space the check button would take, since rows cannot be picked
            // by tapping here.
            viewHolder.checkboxBtn.setVisibility(View.GONE);
            if(viewHolder.printInvoice != null) {
                // The whole row JSON is handed to the print service's lettering method once the
                // service has started.
                viewHolder.printInvoice.setOnClickListener(view -> PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), printService -> {
                    printService.lettering(jsonObject);
                }));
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
        LineItem lineItem = mItems.get(viewHolder.getBindingAdapterPosition());
        viewHolder.titleHeader.setText(lineItem.title);
        viewHolder.titleHeader.setTextColor(activity.getResources().getColor(R.color.black));
    }

    /**
     * Method getSelectedLines
     * @return the list of selected lines
     */
    private String getSelectedLines(){
        // Joins the "id" of each selected row with commas. A row whose "id" is missing is logged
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

        // Selected totals are summed with the sign flipped. Selecting 30 and -10 gives -30 + 10 =
        // -20, which is below zero, so the refund label shows the absolute value 20.
        float totalTicket = 0;
        for (int i = 0; i < mItems.size(); i++) {
            try {
                if(mSelectedItem.get(i))
                    totalTicket = (float) (totalTicket + -mItems.get(i).jsonObject.getDouble("total"));
            } catch (JSONException e) {
                Debug.e(TAG,"JSONException "+e.getMessage());
            }
        }

        // The button is hidden when no selected row gives an id and shown otherwise.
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
            descriptionButton.setOnClickListener(null);
            // The amount is fixed when the listener is set, while the ids are joined again at
            // click time.
            float finalTotalTicket = totalTicket;
            descriptionButton.setOnClickListener(view -> {
                // CreditPaymentActivity receives an empty CREDIT flag, the signed amount, the
                // comma-joined ids and the client id.
                Intent launchSecondActivity = new Intent(activity, CreditPaymentActivity.class);
                launchSecondActivity.putExtra("CREDIT", "");
                launchSecondActivity.putExtra("AMOUNT", finalTotalTicket);
                launchSecondActivity.putExtra("CONTENT", getSelectedLines());
                launchSecondActivity.putExtra("CLIENT", clientToEdit.getId());
                activity.startActivity(launchSecondActivity);
            });
        }
        // Rebinds every row after a selection change.
        notifyDataSetChanged();
    }

    /**
     * One list row: a header, with a title and a null jsonObject, or a lettering, with a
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
     * Used for both view types. A field stays null when the inflated layout lacks its id, which is
     * why printInvoice is checked before use.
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
