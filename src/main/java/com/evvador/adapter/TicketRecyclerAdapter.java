/*
 * Lists past sales from JSON records. Each row shows the invoice reference, or the ticket
 * reference when there is none, along with the total in the account currency and the date. The
 * row's print button opens a menu built at click time. A ticket print option is added only when
 * the database holds a note for the ticket reference, and the menu always offers mail sending
 * (subject to the licence) and A4 printing by record id. If a field can't be read while binding,
 * the row's button listener is cleared.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.manager.InvoiceMailManagement;
import com.evvador.printing.A4Printing;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;
import com.google.android.material.button.MaterialButton;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TicketRecyclerAdapter extends RecyclerView.Adapter<TicketRecyclerAdapter.ViewHolder> {

    public static String TAG = "TicketRecyclerAdapter";
    private final ArrayList<JSONObject> tickets;
    private final Activity activity;
    public TicketRecyclerAdapter(Activity activity, ArrayList<JSONObject> inventoryItems) {
        this.tickets = inventoryItems;
        this.activity = activity;
    }
    /**
     * This returns the live backing list rather than a copy, so changes to it affect what the
     * adapter shows.
     */
    public ArrayList<JSONObject> getItems() {
        return this.tickets;
    }
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int type) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.invoice_history_adapter, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return tickets.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {
        JSONObject jsob = tickets.get(i);
        try {
            // An empty r_invoice falls back to r_ticket. For example, r_invoice "" and r_ticket
            // "T12" display "T12". A missing key throws and goes to the catch below.
            holder.ticketName.setText(jsob.getString(jsob.getString("r_invoice").isEmpty() ? "r_ticket" : "r_invoice"));
            // total_ttc is stored as a string, so it is parsed to a float, rounded by Tools and
            // then followed by the merchant currency symbol.
            String total = Tools.roundDecimals(activity, Float.parseFloat(jsob.getString("total_ttc"))) + MerchantAccount.Companion.getInstance().currency.getSymbol();
            holder.ticketTotal.setText(total);
            holder.ticketDate.setText(jsob.getString("date"));
            // The layout used may not contain the print button, so every use of it is
            // null-checked.
            if (holder.printInvoice != null) {
                holder.printInvoice.setOnClickListener(v -> {
                    Debug.d(TAG, "item = " + jsob);
                    try {
                        // The note is looked up when the button is clicked, not when the row is
                        // bound, so it reflects the database at that moment.
                        NoteTicket note_ticket = MyApplication.getInstance().getDatabase().noteHelper.get(jsob.getString("r_ticket"));
                        ArrayList<MyListDialog.MyListOption> strings = new ArrayList<>();
                        if (note_ticket != null) {
                            strings.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_TICKET, activity.getString(R.string.ticket), null, MyIcons.Companion.getPrint()));
                        }
                        strings.add(new MyListDialog.MyListOption(ListDialogItem.MENU_ACTION_SEND_MAIL, activity.getString(R.string.send_mail), null, MyIcons.Companion.getEnvelope()));
                        strings.add(new MyListDialog.MyListOption(ListDialogItem.HISTORY_PRINT_A4, activity.getString(R.string.print_a4), null, MyIcons.Companion.getPrint()));

                        MyListDialog listDialog = new MyListDialog(activity, strings) {
                            @Override
                            public void onListItemClick(ListDialogItem itemId) {
                                if (itemId.equals(ListDialogItem.HISTORY_PRINT_TICKET)) {
                                    PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), printService -> {
                                        printService.noteOrTicket(note_ticket);
                                    });
                                } else if (itemId.equals(ListDialogItem.MENU_ACTION_SEND_MAIL)) {
                                    // Mailing needs the licence feature. Without it, a
                                    // restricted-feature dialog is shown and nothing is sent.
                                    if (LicenceManager.hasMailTicketsAccess(activity)) {
                                        new InvoiceMailManagement(activity).sendMail(jsob);
                                    } else {
                                        new LicenceRestrictedDialog(activity, R.string.restricted_send_mail, true).show();
                                    }
                                } else if (itemId.equals(ListDialogItem.HISTORY_PRINT_A4)) {
                                    try {
                                        // A4 printing loads the sale by its numeric id. If the id
                                        // is missing, the error is only logged.
                                        A4Printing a4Printing = new A4Printing((activity), jsob.getLong("id"));
                                        a4Printing.doWebViewPrint();
                                    } catch (JSONException e1) {
                                        e1.printStackTrace();
                                    }
                                }


                            }

                            // Only the enum-based click callback is used. This integer-based one
                            // is left empty.
                            @Override
                            public void onListItemClick(int resourceID) {
                            }
                        };
                        listDialog.show();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException " + e.getMessage());
            if (holder.printInvoice != null) {
                // A recycled row could still hold the previous record's click handler, so it is
                // removed when this record fails to parse.
                holder.printInvoice.setOnClickListener(null);
            }
        }
        holder.itemView.setTag(jsob);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView ticketName, ticketTotal, ticketDate;
        MaterialButton printInvoice;

        ViewHolder(View view) {
            super(view);

            ticketName = view.findViewById(R.id.TicketName);
            ticketTotal = view.findViewById(R.id.TicketTotal);
            ticketDate = view.findViewById(R.id.TicketDate);
            printInvoice = view.findViewById(R.id.printInvoice);
        }
    }
}
