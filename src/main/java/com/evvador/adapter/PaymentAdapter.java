/*
 * Shows a ticket's payment movements in a RecyclerView, grouped by payer number under header rows,
 * and lets a tapped payment be refunded or removed. The shared PaymentArrayList is the source of
 * truth. notifyDataSetChanged(int) sorts it by payer when the first movement has a payer number,
 * then updateData flattens it into listLineItem, which holds the rows the RecyclerView actually
 * shows. A tap maps its row back to an index in the shared list and goes through confirmDelete.
 * That method filters out protected payment means, then either starts a coin-acceptor refund or
 * confirms and sends a negated payment to CreditCardPaymentManager, falling back to performDelete
 * when the manager does not handle it. Changes are reported back through the CashInterface host.
 */
package com.evvador.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.CashInterface;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.Payer;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.velrelin.PaymentResult;
import com.velrelin.RunnableArg;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.DialogErrorGif;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.dialog.DialogTransactionPayment;
import com.solvovex.utility.cash.Stacker;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Uses the raw adapter type, so each bind method casts its holder to PaymentViewHolder itself.
 */
public class PaymentAdapter extends RecyclerView.Adapter {

    public static final String TAG = "PaymentAdapter";
    private static final int VIEW_TYPE_CONTENT = 0;
    private static final int VIEW_TYPE_HEADER = 1;
    /**
     * Used only by bindViewHolderHeader to look up the Payer behind a header; while it is null,
     * header rows get no text or click handler.
     */
    private NoteTicket ticketFromActivity = null;
    /**
     * Shared with the host. Positions passed to confirmDelete, performDelete and remove index this
     * list, not listLineItem. It is reordered by notifyDataSetChanged(int), shrunk by remove, and
     * grown by coin-acceptor refunds.
     */
    private final PaymentArrayList list;

    private final Activity ctx;
    /**
     * Host that supplies the current ticket and is told to refresh through update, updatePayment
     * and removePayer.
     */
    private final CashInterface activity;

    /**
     * Display rows: headers and movements interleaved. It stays empty until
     * notifyDataSetChanged(int) runs, so getItemCount is 0 right after construction.
     */
    private List<LineItem> listLineItem;

    public PaymentAdapter(Activity context, CashInterface activity, PaymentArrayList list) {
        this.activity = activity;
        this.ctx = context;
        this.list = list;
        listLineItem = new ArrayList<>();

    }


    public void setTicketFromActivity(NoteTicket ticket) {
        this.ticketFromActivity = ticket;
    }

    /**
     * Flattens the movements into rows, starting a section whenever the payer label changes and
     * adding a header only for numbered payers. Example: payers [1,1,2,0] give header(1), m0, m1,
     * header(2), m2, m3. sectionFirstPosition is 0 for the first section, 2+1=3 for the second and
     * 3+2=5 for the unnumbered one. lineMain is not cleared by an unnumbered section, so m3 still
     * counts toward header(2), and both headers end with quantity 2.
     */
    private void updateData(PaymentArrayList listPayment) {

        listLineItem = new ArrayList<>();

        LineItem lineMain = null;
        // Toggled with modulo 2 at each section change, so it alternates 0 and 1. Movements before
        // the first label change keep -1.
        int section = -1;
        // Starts empty, so leading movements without a payer number start no section.
        String currentNPayer = "";
        int nLine = 0;
        int sectionFirstPosition = 0;

        for (int i = 0; i < listPayment.size(); i++) {
            String payerName = "";
            // The label stays empty for payer numbers of 0 or below, which is what suppresses
            // their header.
            if (listPayment.get(i).getnPayer() > 0 && listPayment.get(i).getnPayer() != 0) {
                payerName = ctx.getString(R.string.payer)+" : "+listPayment.get(i).getnPayer();
            }

            if (!TextUtils.equals(currentNPayer, payerName)) {
                section += 1;
                section %= 2;
                // The row index of this section's header: the movement index plus the count of
                // sections already started.
                sectionFirstPosition = i + nLine;
                nLine = nLine + 1;

                if (!payerName.isEmpty()) {
                    lineMain = new LineItem(listPayment.get(i), true, section, sectionFirstPosition);
                    listLineItem.add(lineMain);
                }

                currentNPayer = payerName;
            }

            // Only header rows accumulate quantity. Content rows keep the 0 set by the
            // constructor.
            if (lineMain != null) {
                lineMain.quantity += 1;
            }

            listLineItem.add(new LineItem(listPayment.get(i), false, section, sectionFirstPosition));
        }

        // The rows are rebuilt wholesale, so only a full refresh is signalled.
        super.notifyDataSetChanged();
    }

    public PaymentArrayList getList() {
        return list;
    }

    /**
     * position is an index in the shared list. Each guard below returns silently, with no message,
     * when the payment must stay. A credit-client payment is kept once the ticket has orders.
     * Credit-client, hotel and client-account payments are kept once the ticket level is above
     * PAYABLE.
     */
    public void confirmDelete(int position) {

        if (activity.getTicket() != null && activity.getTicket().getIdsOrder().size() > 0) {
            if (this.list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CLIENT) {
                Debug.d(TAG, "Ne pas supprimer les arrhes");
                return;
            }
        }

        if (activity.getTicket() != null && activity.getTicket().level > NoteTicket.PAYABLE) {
            if (this.list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CLIENT) return;
        }

        if (activity.getTicket() != null && activity.getTicket().level > NoteTicket.PAYABLE) {
            if (this.list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_HOTEL)
                return;
        }

        if (activity.getTicket() != null && activity.getTicket().level > NoteTicket.PAYABLE) {
            if (this.list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) return;
        }

        // Cash goes to the coin acceptor only when one is available and the preference marks it
        // online. Everything else, including cash with the acceptor offline, uses the confirmation
        // dialog.
        if (this.list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CASH && MyApplication.getInstance().getCoinAcceptor(ctx) != null && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false)) {
            PermissionManager.execute(ctx, 26, () -> payWithCoinAcceptor(position));
        } else {
            ConfirmDialog dialog = new ConfirmDialog(R.string.ok, R.string.back, null, ctx.getString(R.string.confirm_refund), ctx) {
                @Override
                public void onCancel() {
                }

                @Override
                public void onValid() {
                    // Sent when there is no ticket to attach the refund to.
                    long idNote = -99;
                    if (activity.getTicket() != null) {
                        idNote = activity.getTicket().idNote;
                    }
                    // The amount is negated so the same payment mean, dates, document, comment and
                    // tips are replayed as a refund, attributed to the operator who is logged in
                    // now.
                    PaymentParams paymentParams = new PaymentParams(list.get(position).getPaymentMean(), -list.get(position).getAmount(), idNote, list.get(position).getServiceDate(), list.get(position).getDate(), list.get(position).getDocument(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), list.get(position).getTips());
                    paymentParams.setComment(list.get(position).getComment());
                    // execute returns false when it does not handle this payment mean. The
                    // movement is then just dropped locally through performDelete. When it is
                    // handled, only success changes state, by passing the resulting movements to
                    // the host; cancelled and failed only log.
                    if (!CreditCardPaymentManager.getInstance().execute(ctx, paymentParams, new RunnableArg() {
                        @Override
                        public void cancelled(PaymentResult result) {
                            Debug.d("ConfirmDialog", "cancelled is false");
                        }

                        @Override
                        public void success(PaymentResult result) {
                            activity.updatePayment(result.getMovements());
                            activity.update();
                        }

                        @Override
                        public void failed(PaymentResult result) {
                            Debug.d("ConfirmDialog", "failed is false");
                        }
                    })) {
                        Debug.d("ConfirmDialog", "paymentHandled is false");
                        performDelete(position);
                    }
                }
            };

            dialog.show();
        }
    }

    /**
     * Opens a coin-acceptor transaction for the negated amount, so the machine pays the customer
     * back. The acceptor is fetched again because it can be absent by now, in which case only a
     * toast is shown.
     */
    private void payWithCoinAcceptor(int position) {
        CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(ctx);
        if (coinAcceptor != null) {
            DialogTransactionPayment dialogTransactionPayment = new DialogTransactionPayment(ctx, -list.get(position).getAmount(), coinAcceptor) {
                @Override
                public void payment(String commentary, float amountPaid, float actualRefundByCoinAcceptor) {
                    // A completed payment proves the device works, so the online flag is set back
                    // to true.
                    LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
                    try {
                        // The original movement is kept and a copy with quantity -1 is appended
                        // next to it. If cloning fails, the trace is printed and no copy is added.
                        Movement movement = list.get(position).clone();
                        movement.setQuantity(-1);
                        list.add(movement);
                        activity.update();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                    }

                }

                @Override
                public void error(Bundle reason) {

                    // The reason bundle carries an integer code under "TypeError". Codes not
                    // listed below fall through with no action and leave the transaction dialog
                    // open.
                    int errorCode = reason.getInt("TypeError");
                    reason.getString("TypeErrorMessage");
                    HashMap<String, String> data = new HashMap<>();
                    switch (errorCode) {
                        // coin acceptor occupied by another transaction
                        case 3:
                            dismiss();
                            String message = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_occupy_by_other)).toString();
                            new MyAlertDialog(R.string.coin_acceptor, message, ctx, null).show();
                            break;

                        // not enough change
                        case 10:
                            dismiss();

                            // Runs from the alert and appends the same quantity -1 copy as
                            // payment(), so the refund is still recorded even though the change
                            // was short.
                            Callable<Void> callable = new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {

                                    try {
                                        Movement movement = list.get(position).clone();
                                        movement.setQuantity(-1);
                                        list.add(movement);
                                        activity.update();
                                    } catch (CloneNotSupportedException e) {
                                        e.printStackTrace();
                                    }

                                    return null;
                                }
                            };

                            // Each traced error is written as a CASH_RECYCLER custom event whose
                            // JSON line holds the message under data_1.
                            data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_change_shortage_error, String.valueOf(Math.abs(amountToPay))));
                            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER,
                                    TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER,
                                            data).toString());

                            message = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_no_enough_change, String.valueOf(Math.abs(amountToPay)))).toString();
                            new MyAlertDialog(R.string.coin_acceptor, message, ctx, callable).show();
                            break;

                        // device error shown with an explanatory animation
                        case 99:
                            // Unlike the other handled codes, this case keeps the transaction
                            // dialog open and layers the animated error dialog over it.
                            String errorCodeAlert = reason.getString("errorCode");
                            String urlOfGif = reason.getString("urlOfGif");
                            data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_error));
                            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER,
                                    TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER,
                                            data).toString());

                            DialogErrorGif dialogErrorGif = new DialogErrorGif(ctx, coinAcceptorFromPrincipaleModule, errorCodeAlert, urlOfGif);
                            dialogErrorGif.show();
                            break;

                        // offers to disable the coin acceptor
                        case 23:
                            dismiss();
                            // The prompt appears only while the acceptor counts as online; an
                            // unset preference counts as online here.
                            if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true) == true) {
                                String titleErrorDialog = ctx.getResources().getString(R.string.coin_acceptor);

                                String messageErrorDialog = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_disable_from_error)).toString();
                                new ConfirmDialog(R.string.valid, R.string.action_cancel, titleErrorDialog, messageErrorDialog, ctx, true) {
                                    @Override
                                    public void onValid() {
                                        // Confirming marks the acceptor offline behind a
                                        // permission check. After that, confirmDelete sends cash
                                        // refunds through the confirmation dialog instead.
                                        PermissionManager.execute(ctx, 28, () -> LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false));
                                    }

                                    @Override
                                    public void onCancel() {
                                        Toast.makeText(ctx, "Solvovex déconnecté", Toast.LENGTH_LONG).show();
                                    }
                                }.show();
                            }

                            break;

                        // transaction error
                        case 11:
                            dismiss();
                            data.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction));
                            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER,
                                    TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER,
                                            data).toString());
                            String messageErrorTransaction = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction)).toString();
                            new MyAlertDialog(R.string.coin_acceptor, messageErrorTransaction, ctx, null).show();
                            break;
                    }

                }

                @Override
                public void coinsInserted(float value, String uniqueIdMessage) {
                }

                @Override
                public void incompleteTransaction(float amountPaid, float newRefundByCoinAcceptor, float totalRemaining) {
                    // The partial amounts are replayed through payment() when the alert's callable
                    // runs, so the reversing copy is still recorded.
                    Callable<Void> callable = new Callable<Void>() {
                        @Override
                        public Void call() throws Exception {
                            payment("", amountPaid, newRefundByCoinAcceptor);
                            return null;
                        }
                    };

                    HashMap<String, String> data = new HashMap<>();
                    // Both the trace and the alert show the remaining amount followed by the
                    // merchant's currency code.
                    data.put("data_1", Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction, String.valueOf(totalRemaining), MerchantAccount.Companion.getInstance().currency.getCode())).toString());
                    MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER,
                            TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER,
                                    data).toString());

                    String message = ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction, String.valueOf(totalRemaining), MerchantAccount.Companion.getInstance().currency.getCode());
                    new MyAlertDialog(R.string.coin_acceptor, message, ctx, callable).show();
                }

                @Override
                public void cancel(String message) {
                }

                @Override
                public void listStackerInformations(List<Stacker> stackers) {
                    // Opens a dialog listing the stacker states reported by the device.
                    new DialogStatusCoinAcceptor(ctx, stackers).show();
                }
            };
            dialogTransactionPayment.show();
        } else
            Toast.makeText(ctx, ctx.getResources().getString(R.string.coin_acceptor), Toast.LENGTH_LONG).show();

    }

    /**
     * Deposit payments, and client-account payments on tickets above PAYABLE, are left in place.
     * The method returns true whether or not anything was removed.
     */
    public boolean performDelete(int position) {

        if (this.list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_DEPOSIT) {
            return true;
        }

        if (activity.getTicket() != null && activity.getTicket().level > NoteTicket.PAYABLE) {
            if (this.list.get(position).getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) return true;
        }

        remove(position);
        return true;
    }

    /**
     * Removes from the shared list and leaves the refresh to activity.update(); listLineItem is
     * not rebuilt here.
     */
    public void remove(int position) {
        list.remove(position);
        activity.update();
    }

    /**
     * Adds getSumForOrder of every movement and rounds to 2 decimals; an empty list gives 0.
     */
    public float getSum() {
        float sum = 0;
        for (Movement m : list) {
            sum += m.getSumForOrder();
        }
        return Tools.round(sum, 2);
    }

    /**
     * Counts movements only, while getItemCount also counts header rows.
     */
    public int getCount() {
        return list.size();
    }

    /**
     * Re-sorts and rebuilds the rows from scratch.
     */
    public void notifyDataChanged() {
        notifyDataSetChanged(0);
    }

    public void notifyDataSetChanged(int position) {

        // Sorts only when there are at least two movements and the first has a payer number.
        // [0,2,1] is left as is, while [2,0,1] becomes [1,2,0].
        if (list != null && !list.isEmpty() && list.size() > 1 && list.get(0).getnPayer() > 0) {
            // The sort mutates the shared list, which shifts the positions used by confirmDelete
            // and performDelete. Unnumbered payers sort after numbered ones and compare equal to
            // each other. Collections.sort is stable, so those keep their relative order.
            Collections.sort(list, (m1, m2) -> {
                if (m1.getnPayer() > 0 && m2.getnPayer() > 0) {
                    return Integer.compare(m1.getnPayer(), m2.getnPayer());
                }
                return Boolean.compare(m1.getnPayer() <= 0, m2.getnPayer() <= 0);
            });
        }
        updateData(list);
    }

    @Override
    public int getItemViewType(int position) {
        return (this.listLineItem.get(position).isHeader ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTENT);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both layouts share PaymentViewHolder. Views missing from a layout come back null from
        // findViewById, so each bind method touches only the views its own layout has.
        switch (viewType) {
            case VIEW_TYPE_HEADER:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_grid_kitchen, parent, false);
                return new PaymentViewHolder(view1);
            case VIEW_TYPE_CONTENT:
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_payment, parent, false);
                return new PaymentViewHolder(view);
        }
    }

    private void bindViewHolder(RecyclerView.ViewHolder holderAbstract) {
        PaymentViewHolder holder = (PaymentViewHolder) holderAbstract;
        // Reads the holder's current adapter position instead of a bind argument.
        int index = holder.getAdapterPosition();

        holder.quantity.setText(String.valueOf(listLineItem.get(index).movement.getQuantity()));

        String paymentMeanName = listLineItem.get(index).movement.getPaymentMean().getName();
        // A conversion factor other than 1 or 0 appends the sum converted into that mean's unit.
        // For example, a sum of 10 with factor 1.1 shows "(9.09)". A factor of 0 is excluded so no
        // division by it happens.
        if (listLineItem.get(index).movement.getPaymentMean().getConversion() != 1 && listLineItem.get(index).movement.getPaymentMean().getConversion() != 0) {
            paymentMeanName += ' ' + "(" + Tools.round(listLineItem.get(index).movement.getSum() / listLineItem.get(index).movement.getPaymentMean().getConversion(), 2) + ")";
        }
        holder.name.setText(paymentMeanName);

        // Comments are shown for every payment mean except CONSTANT_SUMUP.
        if (listLineItem.get(index).movement.getComment() != null && !listLineItem.get(index).movement.getComment().isEmpty() && listLineItem.get(index).movement.getPaymentMean().getId() != MovementConstant.CONSTANT_SUMUP) {
            holder.comment.setText(listLineItem.get(index).movement.getComment());
            holder.comment.setVisibility(View.VISIBLE);
        } else {
            holder.comment.setVisibility(View.GONE);
        }

        // The tips line appears only for a positive tip.
        if (listLineItem.get(index).movement.getTips() > 0) {
            holder.tips.setText(ctx.getResources().getString(R.string.payment_tips, Tools.roundDecimals(ctx, listLineItem.get(index).movement.getTips())) + MerchantAccount.Companion.getInstance().currency.getSymbol());
            holder.tips.setVisibility(View.VISIBLE);
        } else {
            holder.tips.setVisibility(View.GONE);
        }

        holder.total.setText(String.format("%s%s", Tools.roundDecimals(ctx, listLineItem.get(index).movement.getSum()), MerchantAccount.Companion.getInstance().currency.getSymbol()));
        // indexOf finds the row's Movement in the shared list, which turns a display row into the
        // list index that confirmDelete expects. Click and long click do the same thing.
        holder.linearLayout.setOnClickListener((v) -> confirmDelete(list.indexOf(listLineItem.get(holder.getAdapterPosition()).movement)));

        holder.linearLayout.setOnLongClickListener((v) -> {
            confirmDelete(list.indexOf(listLineItem.get(holder.getAdapterPosition()).movement));
            return true;
        });
    }

    /**
     * Resolves the header's payer from its first movement's payer number through the ticket. If
     * the ticket or the payer is missing, nothing is bound.
     */
    private void bindViewHolderHeader(RecyclerView.ViewHolder holderAbstract) {
        PaymentViewHolder holder = (PaymentViewHolder) holderAbstract;
        int position = holder.getAdapterPosition();


        Movement movement = this.listLineItem.get(position).movement;

        Payer n = null;
        if (ticketFromActivity != null) {
            n = this.ticketFromActivity.getPayer(movement.getnPayer());
        }

        if (n != null) {
            String name = n.getName();

            // Green means the payer has paid, light grey means a payment is still due.
            if (n.hasPayed()) {
                holder.textView.setBackgroundColor(ctx.getResources().getColor(R.color.green));
                holder.textView.setTextColor(ctx.getResources().getColor(R.color.white));
            } else {
                holder.textView.setBackgroundColor(ctx.getResources().getColor(R.color.light_grey));
                holder.textView.setTextColor(ctx.getResources().getColor(R.color.black));
            }

            // A negative remainder, such as -3.5 after overpaying, is shown as 0.
            float totalToPay = Tools.round(this.ticketFromActivity.getPayments().getRestTotalToPay(n), 2);

            if (totalToPay < 0) {
                totalToPay = 0;
            }

            // The text reads: name, the number of parts in charge, then remaining/total followed
            // by the currency symbol.
            holder.textView.setText(name + " ( " + n.getNumberPayerInCharge() + " " + ctx.getResources().getString(R.string.part_payer) + " ) " + Tools.roundDecimals(ctx, totalToPay) + "/" + Tools.roundDecimals(ctx, n.getTotalToPay()) + MerchantAccount.Companion.getInstance().currency.getSymbol());

            Payer finalN = n;

            // Tapping a header asks the host to remove that payer.
            holder.textView.setOnClickListener((v) -> {
                activity.removePayer(finalN.getNumberPayer());
            });

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holderAbstract, int position) {
        // Chooses the binder from the row model at the holder's adapter position, matching
        // getItemViewType.
        if (listLineItem.get(holderAbstract.getAdapterPosition()).isHeader) {
            bindViewHolderHeader(holderAbstract);
        } else {
            bindViewHolder(holderAbstract);
        }

    }


    @Override
    public int getItemCount() {
        return listLineItem.size();
    }


    public Object getItem(int position) {
        return null;
    }


    /**
     * Row model. movement is the displayed payment, or for a header the first movement of its
     * section. sectionManager is the 0/1 alternation (-1 before any section), and quantity is the
     * count accumulated by updateData.
     */
    public static class LineItem {
        public boolean isHeader;
        public int sectionManager;
        public int quantity;
        public int sectionFirstPosition;
        public Movement movement;

        public LineItem(Movement movement, boolean isHeader, int sectionManager,
                        int sectionFirstPosition) {
            this.isHeader = isHeader;
            this.sectionManager = sectionManager;
            this.quantity = 0;
            this.sectionFirstPosition = sectionFirstPosition;
            this.movement = movement;
        }
    }


    /**
     * Holds views from both layouts. text1 is the header's label; the other views belong to the
     * payment row layout.
     */
    public static class PaymentViewHolder extends RecyclerView.ViewHolder {

        private final TextView quantity;
        private final TextView name;
        private final TextView total;
        private final TextView tips;
        private final LinearLayout linearLayout;
        private final TextView comment;
        private final TextView textView;

        public PaymentViewHolder(View convertView) {
            super(convertView);
            quantity = convertView.findViewById(R.id.adapter_payment_quantity);
            name = convertView.findViewById(R.id.adapter_payment_name);
            comment = convertView.findViewById(R.id.adapter_payment_comment);
            tips = convertView.findViewById(R.id.adapter_payment_tips);
            total = convertView.findViewById(R.id.adapter_payment_total);
            linearLayout = convertView.findViewById(R.id.linearLayoutPayementAdapter);
            textView = convertView.findViewById(android.R.id.text1);
        }
    }


}
