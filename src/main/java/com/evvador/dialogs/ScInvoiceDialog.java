/*
 * Renders a read-only view of a NoteTicket as an invoice, with the point-of-sale header, client
 * and credit lines, reference and reversal banners, order lines and totals. For notes at CLOSED
 * level or above, it also shows payments, tips and a per-rate tax breakdown. The constructor does
 * all the work in a fixed order: it binds the views, applies the country subtotal rule, fills the
 * header through informations(), and then fills each section from the note. loadRow adds one row
 * per order detail and then, recursively, rows for its attributes. Sections with no data are
 * hidden rather than left empty, and only the close button is offered.
 */
package com.evvador.dialogs;

import static com.evvador.tools.Tools.implode;
import static com.evvador.tools.Tools.roundDecimals;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.manager.OrientationManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ScInvoiceDialog extends MyDialog {

    public static final String TAG = "ScInvoiceDialog";

    /**
     * Kept so that loadRow can inflate row layouts and the tips line can resolve strings after
     * construction.
     */
    protected Context ctx;

    /**
     * Point-of-sale data used only by informations(); when it is null, the header views keep their
     * layout contents.
     */
    private final PointOfSale info;

    private final ImageView ticketLogo;
    private final TextView denomination;// name of point of sale
    private final TextView address ;
    private final TextView address2;
    private final TextView phone;

    private final TextView clientName;
    private final TextView clientOldCredit;
    private final TextView clientNewCredit;
    protected LinearLayout layoutClient;
    private final TextView rTicket;
    private final TextView rInvoice;
    private final TextView nPeople;
    private final TextView rNote;
    private final TextView invoiceReference;
    private final TextView reverseAlert;
    private final TextView invoiceDate;
    private final TextView amount;
    private final TextView amountTips;
    private final TextView amountHt;
    private final TextView subTotalOrder;
    protected LinearLayout details;
    protected LinearLayout paymentsList;
    public LinearLayout sectionHT;
    protected LinearLayout linearLayoutTVAs;
    public LinearLayout ticketHeader;
    public LinearLayout sectionTVAs;
    public LinearLayout sectionPayments;
    public LinearLayout sectionTips;
    protected LinearLayout SubTotalLayout;

    public ScInvoiceDialog(Context ctx, NoteTicket note) {
        super(ctx, View.inflate(ctx, R.layout.invoice_view, null));
        this.ctx = ctx;

        info = MyApplication.getPointOfSaleInfos();

        ticketLogo = getView().findViewById(R.id.ticketLogo);
        denomination = getView().findViewById(R.id.denomination);
        address  = getView().findViewById(R.id.address);
        address2 = getView().findViewById(R.id.address2);
        phone = getView().findViewById(R.id.phone);

        clientName = getView().findViewById(R.id.client_name);
        clientOldCredit = getView().findViewById(R.id.client_old_credit);
        clientNewCredit = getView().findViewById(R.id.client_new_credit);
        layoutClient =  getView().findViewById(R.id.layout_client);

        rTicket = getView().findViewById(R.id.r_ticket);
        rInvoice = getView().findViewById(R.id.r_invoice);
        nPeople = getView().findViewById(R.id.n_people);
        rNote = getView().findViewById(R.id.r_note);
        invoiceReference = getView().findViewById(R.id.invoice_reference);
        reverseAlert = getView().findViewById(R.id.reverse_alert);
        invoiceDate = getView().findViewById(R.id.invoice_date);
        amount  = getView().findViewById(R.id.amount);
        amountTips = getView().findViewById(R.id.amount_tips);

        amountHt = getView().findViewById(R.id.amount_ht);
        subTotalOrder =  findViewById(R.id.sub_total_order);
        details  = getView().findViewById(R.id.linearLayoutDetails);
        paymentsList = getView().findViewById(R.id.linearLayoutPayments);
        sectionHT = getView().findViewById(R.id.sectionHT);
        linearLayoutTVAs = getView().findViewById(R.id.linearLayoutTVAs);
        ticketHeader = getView().findViewById(R.id.ticketHeader);
        sectionTVAs = getView().findViewById(R.id.sectionTVAs);
        sectionPayments = getView().findViewById(R.id.sectionPayments);
        sectionTips = getView().findViewById(R.id.section_tips);
        SubTotalLayout =  getView().findViewById(R.id.SubTotalLayout);

        // When the country uses subtotals, the subtotal row replaces the HT section. Each view is
        // null-checked, so this step is skipped for a layout that lacks them.
        if(SubTotalLayout != null){
            if(CountrySpecification.haveSubTotal()){
                SubTotalLayout.setVisibility(View.VISIBLE);
                if(sectionHT != null){
                    sectionHT.setVisibility(View.GONE);
                }
                if(subTotalOrder != null){
                    subTotalOrder.setText(Tools.roundDecimals(ctx, note.getSubTotal()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                }
            }
        }

        informations();

        setNegativeListener(view -> dismiss());
        // Only the negative button is kept, and it simply dismisses the dialog.
        setPositiveVisibility(View.GONE);

        ((TextView) getView().findViewById(R.id.quantity_order)).setText(note.getQuantity()+" "+ctx.getString(R.string.items));

        rInvoice.setVisibility(View.GONE);

        // The ticket reference must be non-null; an empty reference hides the row instead of
        // showing a bare label.
        if(!note.getTicketReference().isEmpty()){
            rTicket.setVisibility(View.VISIBLE);
            rTicket.setText(CountrySpecification.getFiscalTicketTerm(ctx)+" "+note.getTicketReference());
        }else {
            rTicket.setVisibility(View.GONE);
        }

        if(!note.getrNote().isEmpty()){
            rNote.setVisibility(View.VISIBLE);
            rNote.setText(ctx.getString(R.string.note)+" "+note.getrNote());
        }else {
            rNote.setVisibility(View.GONE);
        }


        // A note that is itself a reversal gets a red banner. Otherwise, a note with a
        // reversalInvoiceId above zero gets a green banner. The first case takes precedence, and a
        // note matching neither has no banner.
        if(note.isReverse()){
            reverseAlert.setVisibility(View.VISIBLE);
            reverseAlert.setBackgroundColor(ctx.getResources().getColor(R.color.dark_red));
            reverseAlert.setText(R.string.reverse_invoice);
        }else if(note.reversalInvoiceId > 0){
            reverseAlert.setVisibility(View.VISIBLE);
            reverseAlert.setBackgroundColor(ctx.getResources().getColor(R.color.green));
            reverseAlert.setText(ctx.getString(R.string.reverse_on));
        }else {
            reverseAlert.setVisibility(View.GONE);
        }

        invoiceReference.setVisibility(View.GONE);

        // Each attribute becomes one "name : firstValue" line, and the lines are joined with
        // newlines, so two attributes fill the field with two lines.
        ArrayList<String> lines = new ArrayList<>();
        for (InfoNote i : note.getAttributes()){
            lines.add(i.getName()+ " : "+i.getFirstValue());
        }

        nPeople.setText(implode("\n", lines));

        if(note.getClient() != null){
            clientName.setText(note.getClient().toString());

            // Old and new credit are shown only when a credit history exists; otherwise both lines
            // are hidden while the client name stays visible.
            if(note.creditHistory != null){
                String oldCredit = ctx.getString(R.string.cashflow_old)+" : "+Tools.roundDecimals(ctx, note.creditHistory.getOldCredit())+MerchantAccount.Companion.getInstance().currency.getSymbol();
                String newCredit = ctx.getString(R.string.cashflow_new) +" : "+Tools.roundDecimals(ctx, note.creditHistory.getNewCredit())+MerchantAccount.Companion.getInstance().currency.getSymbol();
                clientOldCredit.setText(oldCredit);
                clientNewCredit.setText(newCredit);
            }else{
                clientNewCredit.setVisibility(View.GONE);
                clientOldCredit.setVisibility(View.GONE);
            }
        }else{
            layoutClient.setVisibility(View.GONE);
        }

        // The stored date is parsed as "yyyy-MM-dd HH:mm:ss" and redisplayed as "dd-MM-yyyy,
        // HH:mm". On a parse failure, only a log entry is written and the date view keeps its
        // layout text.
        Date date;
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            date = inputFormat.parse(note.getDate());
            invoiceDate.setText(""+new SimpleDateFormat("dd-MM-yyyy, HH:mm", Locale.getDefault()).format(date));
        } catch (ParseException e) {
            Debug.e(TAG, "ParseException", e);
        }

        // Passing false marks top-level rows, which get two spaces after the quantity; attribute
        // rows reached by recursion get none.
        loadRow(note.getGroupedDetails(), false);

        amount.setText(roundDecimals(ctx, note.getDynamicTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());

        // The pre-tax total is shown only above PAYABLE level; at or below it the HT section is
        // hidden, even if the subtotal step left it visible.
        if(note.level > NoteTicket.PAYABLE)
            amountHt.setText(roundDecimals(ctx, note.totalHT) + MerchantAccount.Companion.getInstance().currency.getSymbol());
        else
            sectionHT.setVisibility(View.GONE);

        // Payments and taxes are listed only for CLOSED notes or later levels; for earlier notes,
        // both sections are hidden.
        if(note.level >= NoteTicket.CLOSED) {

            if(note.getPayments().isEmpty()){
                sectionPayments.setVisibility(View.GONE);
            }else{
                // Tips are added only from movements whose getTips() is positive, using
                // getSumForTips(). The tips section is revealed only when the total is above zero.
                float totalTips = 0;
                for(Movement m : note.getPayments()) {
                    TextView tvPayment = new TextView(ctx);

                        // Each payment line shows the movement's own currency from getnCurrency(),
                        // while the tips lines use the merchant currency symbol.
                        tvPayment.setText(m.getPaymentMean().getName()+" : "+Tools.roundDecimals(ctx, m.getSum())+m.getnCurrency());
                        tvPayment.setTextAppearance(ctx, R.style.RobotoLightTextViewStyleMedium);
                        paymentsList.addView(tvPayment);

                        if(m.getTips() > 0){
                            totalTips += m.getSumForTips();
                            TextView tvTips = new TextView(ctx);
                            tvTips.setText(this.ctx.getString(R.string.payment_tips, String.valueOf(m.getSumForTips()) + MerchantAccount.Companion.getInstance().currency.getSymbol()));
                            tvTips.setTextAppearance(ctx, com.evvador.R.style.dialog_text);
                            paymentsList.addView(tvTips);
                        }

                }
                if(totalTips > 0){
                    sectionTips.setVisibility(View.VISIBLE);
                    amountTips.setText(totalTips + MerchantAccount.Companion.getInstance().currency.getSymbol());
                }
            }

            if( note.taxes.isEmpty()){
                sectionTVAs.setVisibility(View.GONE);
            }else {
                // Each tax rate adds a line with its name, percentage and VAT amount, then a line
                // with HT and TTC. A third line is added only when the discount for that rate is
                // non-zero.
                for (NoteTaxe t : note.taxes) {
                    TextView tv = new TextView(ctx);
                    tv.setText(t.getTvaRate().getName() + " " + t.getTvaRate().getPercent() + "% : " + roundDecimals(ctx, t.getTotalTVA()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                    tv.setTextAppearance(ctx, android.R.style.TextAppearance_Medium);
                    linearLayoutTVAs.addView(tv);
                    tv = new TextView(ctx);
                    tv.setText("HT = " + roundDecimals(ctx, t.getTotalHT()) + MerchantAccount.Companion.getInstance().currency.getSymbol() + " /" + " TTC = " + roundDecimals(ctx, t.getTotalTTC()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                    tv.setTextAppearance(ctx, R.style.RobotoLightTextViewStyleMedium);
                    linearLayoutTVAs.addView(tv);
                    if (t.getTotalDiscount() != 0) {
                            tv = new TextView(ctx);
                            tv.setText(ctx.getString(R.string.discount)+" = " + roundDecimals(ctx, t.getTotalDiscount()) + MerchantAccount.Companion.getInstance().currency.getSymbol());
                            tv.setTextAppearance(ctx, R.style.RobotoLightTextViewStyleMedium);
                            linearLayoutTVAs.addView(tv);
                        }

                }
            }
        }else{
            sectionPayments.setVisibility(View.GONE);
            sectionTVAs.setVisibility(View.GONE);
        }
    }
    /**
     * Appends one inflated row to details for each entry in the list, then immediately recurses
     * into that entry's attributes with getRemovePart set to true. As a result, attribute rows
     * appear directly beneath their parent, and the recursion goes as deep as the attributes are
     * nested.
     */
    private void loadRow(List<OrderDetail> list, boolean getRemovePart){
        for(OrderDetail orderDetail : list){

            // Rows whose orderable id is -5 are skipped when hasSameParticipation returns true for
            // this list and the row's uuid. Because continue also bypasses the recursive call,
            // that row's attributes are skipped as well.
            if(orderDetail.getOrderable().getId() == -5 && orderDetail.hasSameParticipation(list, orderDetail.getUuid())){
                Debug.d("ScInvoiceDialog", "hasSameParticipation");
                continue;
            }

            View view = View.inflate(ctx, R.layout.adapter_overview_order, null);
            TextView tvQty = view.findViewById(R.id.adapter_order_quantity);
            TextView tvName = view.findViewById(R.id.adapter_order_name);
            TextView tvComment = view.findViewById(R.id.adapter_order_content);
            TextView tvPrice = view.findViewById(R.id.adapter_order_price);

            // The comment line is hidden when the comment is null or empty; the null check on the
            // view itself lets the row layout omit it.
            if(tvComment != null) {
                if (orderDetail.getComment() != null && !orderDetail.getComment().isEmpty()) {
                    tvComment.setVisibility(View.VISIBLE);
                    tvComment.setText(orderDetail.getComment());
                } else
                    tvComment.setVisibility(View.GONE);
            }

            tvQty.setText(String.valueOf(orderDetail.getQuantity())+(getRemovePart ? "" : "  "));
            tvName.setText(orderDetail.getOrderable().getName().toUpperCase());
            // The price cell reads "unit/total": the rounded unit amount, a slash, then the
            // rounded line total from getTotalLineAmount(false).
            tvPrice.setText(roundDecimals(ctx, orderDetail.getUnitLineAmount())+"/"+roundDecimals(ctx, orderDetail.getTotalLineAmount(false)));

            details.addView(view);
            loadRow(orderDetail.getAttributes(), true);
        }
    }

    /**
     * Fills the header from the point-of-sale data; nothing in the header is changed when that
     * data is null.
     */
    private void informations(){
        if(info != null){
            denomination.setText(info.getName());
            // The logo appears only when a bitmap exists and isLandscape720p is true; otherwise it
            // is hidden.
            if(info.getBitmapLogo() != null && OrientationManager.isLandscape720p(ctx)) {
                ticketLogo.setVisibility(View.VISIBLE);
                ticketLogo.setImageBitmap(info.getBitmapLogo());
            } else
                ticketLogo.setVisibility(View.GONE);

            address.setText(info.getAddress());
            address2.setText(info.getPostalCode() + " " + info.getCity());
            // Phone and mobile are collected only when non-empty and joined with " / ". With both
            // present, the row reads "phone / mobile"; with neither, the row is hidden. Both
            // getters must return non-null strings.
            List<String> numbers = new ArrayList<>();
            if(!info.getPhone().isEmpty())
                numbers.add(info.getPhone());
            if(!info.getMobile().isEmpty())
                numbers.add(info.getMobile());

            if(numbers.isEmpty()){
                phone.setVisibility(View.GONE);
            }else {
                phone.setVisibility(View.VISIBLE);
                phone.setText(implode(" / ", numbers));
            }
        }
    }
}
