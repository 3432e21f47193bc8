/*
 * Shows a client's advance payments as a RecyclerView list. Each row holds the reformatted date,
 * the amount with the merchant's currency symbol, the payment-mean names one per line, and a print
 * button. The print button hands that payment to the print service. The list can be swapped or
 * emptied, but neither `setAdvancePayments` nor `clear` calls a notify method, so the RecyclerView
 * only redraws once the caller notifies the adapter.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.datas.payment.Movement;
import com.evvador.fragments.EditClientAdvancePaymentFragment;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.button.MaterialButton;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AdvancePaymentRecyclerAdapter extends RecyclerView.Adapter<AdvancePaymentRecyclerAdapter.ViewHolder> {

    public static String TAG = "AdvPaytRecyclerAdapter";
    private ArrayList<AdvancePayment> advancePayments;
    private final Activity activity;

    public AdvancePaymentRecyclerAdapter(EditClientAdvancePaymentFragment fragment, ArrayList<AdvancePayment> advancePayments) {
        this.advancePayments = advancePayments;
        // The activity is read once, at construction. It later supplies the rounding context, the
        // application context for printing and the icon font in every ViewHolder, so the fragment
        // needs to be attached when the adapter is built.
        this.activity = fragment.getActivity();
    }

    public void setAdvancePayments(ArrayList<AdvancePayment> advancePayments) {
        // The new list replaces the reference, with no copy made. Later changes the caller makes
        // to that list show up on the next bind.
        this.advancePayments = advancePayments;
    }

    @NonNull
    @Override
    public AdvancePaymentRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_advance_payment, parent, false);

        return new AdvancePaymentRecyclerAdapter.ViewHolder(view);
    }

    public void clear() {
        // This empties the same list object the constructor or setter received, so the caller's
        // list is emptied too.
        this.advancePayments.clear();
    }

    @Override
    public int getItemCount() {
        return advancePayments.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final AdvancePaymentRecyclerAdapter.ViewHolder holder, int position) {

        final AdvancePayment advancePayment = advancePayments.get(position);
        Date d;
        try {
            // Stored dates must match "yyyy-MM-dd HH:mm:ss". They are rewritten with the full
            // weekday and month names in the device locale, with the time after a dash.
            d = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(advancePayment.getDate());
            String s = new SimpleDateFormat("EEEE d MMMM yyyy - HH:mm:ss", Locale.getDefault()).format(d);
            holder.advancePaymentDate.setText("" + s);

        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
            holder.advancePaymentDate.setText(advancePayment.getDate());
        }

        // The rounded amount comes first, with the currency symbol appended directly and no space.
        holder.advancePaymentTotal.setText(String.format("%s%s", Tools.roundDecimals(activity, advancePayment.getAmount()), MerchantAccount.Companion.getInstance().currency.getSymbol()));

        ArrayList<String> movementsName = new ArrayList<>();
        // Each Movement adds one line naming its payment mean. A payment with no movements leaves
        // the detail text empty.
        for (Movement movement : advancePayment.getPayments()) {
            movementsName.add(movement.getPaymentMean().getName());
        }
        holder.advancePaymentDetail.setText(TextUtils.join("\n", movementsName));

        // The lambda captures the payment bound at this position, so each row prints its own
        // payment. The application context is passed to the print service, not the activity.
        holder.printIcon.setOnClickListener(v ->
                PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), printService -> printService.advancePayment(advancePayment)));

        // The delete button is hidden on every bind, so it never shows in this list.
        holder.deleteIcon.setVisibility(View.GONE);

        holder.itemView.setTag(advancePayment);
    }

    /**
     * ViewHolder is a non-static inner class so it can reach the adapter's activity for the icon
     * font.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView advancePaymentDate;
        MaterialButton printIcon;
        MaterialButton deleteIcon;
        TextView advancePaymentDetail;
        TextView advancePaymentTotal;

        ViewHolder(@NonNull final View itemView) {

            super(itemView);

            advancePaymentDate = itemView.findViewById(R.id.AdvancePaymentDate);
            printIcon = itemView.findViewById(R.id.PrintIcon);
            deleteIcon = itemView.findViewById(R.id.DeleteIcon);
            advancePaymentDetail = itemView.findViewById(R.id.AdvancePaymentDetail);

            deleteIcon.setTypeface(FontManager.getFontAwesome(activity));

            advancePaymentTotal = itemView.findViewById(R.id.AdvancePaymentTotal);
        }
    }
}
