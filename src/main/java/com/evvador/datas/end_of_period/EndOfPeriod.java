/*
 * Builds an end-of-period recap for one date, optionally narrowed to one operator, from the shared
 * database. The constructor loads the closed notes, the prebuilt statistic lists and one
 * EndOfPeriodService per service of that date, then calls setUp. setUp walks every note once. It
 * turns each note into an EndOfPeriodInvoice, accumulates free items, tax rates, cash sums and
 * tips, and hands the invoice to the service whose number matches. Each service then computes its
 * own totals. The day totals and counts are read back by summing the services, so they are only
 * valid after setUp has run.
 */
package com.evvador.datas.end_of_period;

import android.content.Context;

import com.evvador.R;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.CumulFree;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.Orderable;
import com.evvador.datas.Service;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class EndOfPeriod {
    public static final String TAG = "EndOfPeriod";
    /**
     * Running sum of free order lines: amount is the base price times both quantities, rounded to
     * 2 decimals per line; quantity only adds the integer quantity.
     */
    public CumulFree frees = new CumulFree(0, 0);
    private final ArrayList<NoteTaxe> noteTaxes = new ArrayList<>();

    /**
     * Day-wide cash sums filled by setUp from every payment of every loaded note, independent of
     * the per-service sums kept by EndOfPeriodService.
     */
    public float cashTotal = 0;
    public float cashMoney = 0;
    public float cashCashback = 0;
    public float cashNet = 0;
    public float cashRecyclerCash = 0;
    public float tips = 0;

    /**
     * 0 means no operator restriction; it is passed to every query below and also gates the
     * movement lists loaded only for the whole day.
     */
    public long idOperator = 0;

    /**
     * List of all notes for the day
     */
    public ArrayList<NoteTicket> tickets;
    /**
     * Date of the recap
     */
    public String date;

    public String denomination;
    public TotalPeriod totalPeriod;
    /**
     * Advance payments
     */
    public ArrayList<Movement> advancePayments;
    /**
     * Gifts Check receipt
     */
    public ArrayList<Movement> giftChecks;
    /**
     * Order payments
     */
    public ArrayList<Movement> orderPayments;
    /**
     * Credit payments
     */
    public ArrayList<Movement> creditPayments;
    /**
     * Infos notes
     */
    public String infosNote;

    /**
     * Lists
     */
    private List<NoteDetailHelper.RubricTotalAndPrice> listRubricTotalAndPrice;
    private List<NoteDetailHelper.TotalPerSellers> listTotalPerSellers;
    private List<TicketHelper.TotalPointOfSale> listTotalSaleMethod;

    private List<TicketHelper.Tva> listTva;
    private List<TicketHelper.TotalPerSellers> listSellers;
    private List<TicketHelper.TotalPerPaymentMean> totalPerPaymentMeanList;

    public String MONEY_CHAR;
    /**
     * Field assignment order matters: ctx and services must be set before setUp, which reads both,
     * so setUp is called last.
     */
    public EndOfPeriod(Context ctx, String date, String denomination, long idOperator) {
        Debug.d(TAG, "EndOfPeriod is called");

        // Loads notes of the given date whose status compares >= NoteTicket.CLOSED, sorted by
        // service then invoice, restricted to idOperator.
        GetTicketsFilter filter = new GetTicketsFilter(null, date, -1,
                " >= "+NoteTicket.CLOSED,
                TicketHelper.SORT_BY_SERVICE_INVOICE, true, 0, 0, idOperator, null,
                new int[] {0, 0}, 0, GetTicketsFilter.TYPE_ALL);

        this.tickets = MyApplication.getInstance().getDatabase().noteHelper.getAll(filter);

        this.idOperator = idOperator;
        this.ctx = ctx;
        this.date = date;
        this.denomination = denomination;
        this.totalPeriod = MyApplication.getInstance().getDatabase().totalPeriodHelper.get(this.date);

        // Start every list empty so that a getter never returns null when the operator branch
        // below is skipped.
        this.advancePayments = new ArrayList<>();
        this.giftChecks = new ArrayList<>();
        this.orderPayments = new ArrayList<>();
        this.creditPayments = new ArrayList<>();
        this.listRubricTotalAndPrice = new ArrayList<>();
        this.listTotalPerSellers = new ArrayList<>();
        this.listTotalSaleMethod = new ArrayList<>();
        this.infosNote = "";
        this.listTva = new ArrayList<>();
        this.listSellers = new ArrayList<>();
        this.totalPerPaymentMeanList = new ArrayList<>();

        // Advance payments, gift checks, order and credit payments are only loaded for the
        // unrestricted recap; with an operator they stay empty lists.
        if (idOperator == 0) {
            this.advancePayments = MyApplication.getInstance().getDatabase().advancePaymentHelper.get(this.date);
            this.giftChecks = MyApplication.getInstance().getDatabase().paymentHelper.getGiftChecks(this.date);
            this.orderPayments = MyApplication.getInstance().getDatabase().paymentHelper.getOrderPayments(this.date);
            this.creditPayments = MyApplication.getInstance().getDatabase().paymentHelper.getCreditPayments(this.date);
        }

        // These lists come ready-made from the database helpers and are not touched by setUp; the
        // getters just return them.
        this.listRubricTotalAndPrice = MyApplication.getInstance().getDatabase().noteDetailHelper.getTotalPerRubric(date, idOperator);
        this.listTotalSaleMethod = MyApplication.getInstance().getDatabase().noteHelper.getTotalSaleMethod(date, idOperator);
        this.listTotalPerSellers = MyApplication.getInstance().getDatabase().noteDetailHelper.getTotalPerSellers(date, idOperator);
        this.listTva = MyApplication.getInstance().getDatabase().noteHelper.getListTVA(date, idOperator);
        this.infosNote = MyApplication.getInstance().getDatabase().noteHelper.getNoteInformationStatistic(ctx, date, true, 0, idOperator);
        this.listSellers = MyApplication.getInstance().getDatabase().noteHelper.getTotalPerSellers(date, idOperator);
        this.totalPerPaymentMeanList = MyApplication.getInstance().getDatabase().noteHelper.getTotalsPerPaymentMean(date, idOperator);

        ArrayList<Service> services = MyApplication.getInstance().getDatabase().serviceHelper.getForDate(date);

        // Each service queries its own payment totals and statistics in its constructor; invoices
        // are attached later by setUp.
        this.services = new ArrayList<>();
        for (Service service : services) {
            this.services.add(new EndOfPeriodService(ctx,
                    service.getNumber(),
                    service.getCashFlowBegin(),
                    service.getCashFlowEnd(),
                    service.getDate(),
                    idOperator
            ));
        }

        // Currency symbol appended to every amount string built by the getTotalDay and
        // getDetailDay helpers.
        this.MONEY_CHAR = MerchantAccount.Companion.getInstance().currency.getSymbol();

        this.setUp();
    }

    public float getTips() {
        return this.tips;
    }
    public List<TicketHelper.TotalPerPaymentMean> getTotalPerPaymentMeanList() {
        return totalPerPaymentMeanList;
    }
    public List<TicketHelper.Tva> getListTva() {
        return this.listTva;
    }
    public List<TicketHelper.TotalPointOfSale> getListTotalSaleMethod() {
        return this.listTotalSaleMethod;
    }
    public List<NoteDetailHelper.RubricTotalAndPrice> getListRubricTotalAndPrice() {
        return this.listRubricTotalAndPrice;
    }
    public List<NoteDetailHelper.TotalPerSellers> getListTotalPerSellers() {
        return this.listTotalPerSellers;
    }
    public List<TicketHelper.TotalPerSellers> getListSellers() {
        return this.listSellers;
    }
    public ArrayList<NoteTaxe> getNoteTaxes() {
        return noteTaxes;
    }

    private final Context ctx;
    /**
     * List of all services for the day
     */
    private final List<EndOfPeriodService> services;
    /**
     * Fills the invoices of each service and the day-wide cumulative fields from tickets. It must
     * run only once per instance, since frees, noteTaxes, the cash fields and the service invoice
     * lists are never reset here.
     */
    private void setUp() {
        /*The list is empty so nothing is to be done*/
        if (tickets.isEmpty()) {
            return;
        }

        for (NoteTicket ticket : tickets) {
            EndOfPeriodInvoice invoice = new EndOfPeriodInvoice();
            invoice.name = ticket.getIdentification();
            // A note that carries a reversal invoice id is flagged reversed; services count it
            // apart but still add its totals.
            invoice.reversed = ticket.reversalInvoiceId > 0;
            invoice.totalTTC = ticket.getTotalTTC();
            invoice.totalHT = ticket.totalHT;
            try {
                // Reformats the stored date to HH:mm. Any parse failure, including a null date,
                // leaves the hour as an empty string instead of aborting the recap.
                SimpleDateFormat sdf = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
                SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                invoice.hour = formatter.format(sdf.parse(ticket.getDate()));
            } catch (Exception e) {
                invoice.hour = "";
            }
            // Comment and attributes become "label : value" lines shown under the invoice.
            if (ticket.getComment() != null && !ticket.getComment().isEmpty()) {
                invoice.informations.add(ctx.getString(R.string.comment) + " : " + ticket.getComment());
            }
            for (InfoNote attribute : ticket.getAttributes()) {
                invoice.informations.add(attribute.getName() + " : " + attribute.getFirstValue());
            }
            /*Gives the datas about the products sold*/
            for (OrderDetail detail : ticket.getDetails()) {
                Orderable order = detail.getOrderable();
                if (detail.isFree()) {
                    // Example: base price 2.50, quantity 2, quantity decimal 1 gives 5.00 added to
                    // the amount and 2 to the quantity.
                    frees.amount += Tools.round(order.getBasePrice()*detail.getQuantity()*detail.getQuantityDecimal(), 2);
                    frees.quantity += detail.getQuantity();
                }
                invoice.details.add(new EndOfPeriodDetail(
                        ctx,
                        detail.getQuantity() + "  " + order.getShortName(),
                        detail.getDynamicTotalTTC(true),
                        detail.isFree()
                ));
            }
            // Merges this note's tax lines into noteTaxes by VAT percent.
            for (NoteTaxe taxe : ticket.taxes) addCumul(taxe);

            // Every movement is kept on the invoice, so EndOfPeriodService.setUp can recompute
            // per-service cash and tips from the same data.
            for (Movement movement : ticket.getPayments()) {
                invoice.payments.add(movement);

                // Recycler cash only counts payment means -9, -10 and -46 whose comment equals
                // exactly "solvovex".
                if ((movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASH
                        || movement.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY
                        || movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK)
                        && movement.getComment().equals("solvovex")) {
                    cashRecyclerCash += movement.getSum();
                }

                // Each movement adds to at most one of the three cash sums, chosen by its payment
                // mean id.
                if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASH) {
                    cashTotal += movement.getSum();
                } else if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY) {
                    cashMoney += movement.getSum();
                } else if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                    cashCashback += movement.getSum();
                }

                // Tips are summed for every payment mean, not only cash.
                tips += movement.getSumForTips();
            }

            /*Try to set the service to which the ticket belongs*/
            for (EndOfPeriodService service : this.services) {
                // The invoice goes to every service with the same number. A note whose service
                // number matches none of the loaded services appears in no service, so it is
                // missing from all counts and amounts below.
                if (ticket.getService().getNumber() == service.number) {
                    service.getInvoices().add(invoice);
                }
            }
        }

        // Net cash is the plain sum of the three sums, e.g. 100 + 20 + (-5) = 115.
        this.cashNet = this.cashTotal + this.cashMoney + this.cashCashback;

        // Services compute their totals only after all invoices are attached.
        for (EndOfPeriodService service : this.services) {
            service.setUp();
        }
    }

    public String getTotalDay() {
        return ctx.getString(R.string.total_ttc)+" : "+ Tools.roundDecimals(ctx, this.getAmount())+this.MONEY_CHAR;
    }

    public String getDetailDay() {
        // The displayed count includes reversed notes, while the average divides only by
        // non-reversed ones.
        return this.getNotesCount()+" "+ctx.getString(this.getNotesCount()>1?R.string.tickets:R.string.ticket)+"    "+ctx.getString(R.string.average_s)+" : "+this.getAverage()+this.MONEY_CHAR;
    }

    public String getReversedDay() {
        return this.getReversedNotesCount()+" "+ctx.getString(this.getReversedNotesCount()>1?R.string.reversals:R.string.reversal);
    }

    /**
     * Non-reversed notes only, summed over services; used as the average's divisor.
     */
    private int getTicketsCount() {
        int count = 0;
        for (EndOfPeriodService service : this.services) count += service.sizeTickets();
        return count;
    }
    /**
     * All invoices, reversed or not, summed over services.
     */
    public int getNotesCount() {
        int count = 0;
        for (EndOfPeriodService service : this.services) count += service.size();
        return count;
    }
    private int getReversedNotesCount() {
        int count = 0;
        for (EndOfPeriodService service : this.services) count += service.sizeReversed();
        return count;
    }
    /**
     * Sums the services' signed TTC totals, reversed notes included.
     */
    public float getAmount() {
        float totalTTC = 0;
        for (EndOfPeriodService service : this.services) totalTTC += service.getAmountTTC();
        return totalTTC;
    }
    public float getAmountHT() {
        float totalHT = 0;
        for (EndOfPeriodService service : this.services) totalHT += service.getAmountHT();
        return totalHT;
    }
    /**
     * Sums absolute TTC values, so positive and negative notes do not cancel each other out.
     */
    public float getAmountAbsoluteTTC() {
        float absoluteTTC = 0;
        for (EndOfPeriodService service : this.services) absoluteTTC += service.getAmountAbsoluteTTC();
        return absoluteTTC;
    }
    private String getAverage(){
        int ticketsCount = this.getTicketsCount();
        // No non-reversed ticket: avoid a division by zero
        if (ticketsCount == 0) return Tools.roundDecimals(ctx, 0f);
        // Example: two non-reversed notes plus one reversed note giving a total of 50 yield 50 / 2
        // = 25, because the reversed note's amount is in the total but not in the count.
        return Tools.roundDecimals(ctx, this.getAmount()/ ticketsCount);
    }

    /**
     * Accumulates one NoteTaxe per distinct VAT percent, matching on exact float equality of the
     * percent. Each of the four totals is re-rounded to 2 decimals after each addition.
     */
    private void addCumul(NoteTaxe taxe) {
        boolean fond = false;
        for (NoteTaxe taxeLoop : this.noteTaxes) {
            if (taxeLoop.getTvaRate().getPercent() == taxe.getTvaRate().getPercent()) {
                taxeLoop.setTotalTTC(Tools.round(taxe.getTotalTTC()+taxeLoop.getTotalTTC(), 2));
                taxeLoop.setTotalTVA(Tools.round(taxe.getTotalTVA()+taxeLoop.getTotalTVA(), 2));
                taxeLoop.setTotalHT(Tools.round(taxe.getTotalHT()+taxeLoop.getTotalHT(), 2));
                taxeLoop.setTotalDiscount(Tools.round(taxe.getTotalDiscount()+taxeLoop.getTotalDiscount(), 2));
                fond = true;
                break;
            }
        }
        // The first tax line of a rate is stored as a clone, so later additions change the clone
        // and not the note's own tax object. If cloning throws, the error is logged and that line
        // is not added.
        if (!fond) {
            try {
                noteTaxes.add(taxe.clone());
            } catch (CloneNotSupportedException e) {
                Debug.e(TAG, "CloneNotSupportedException "+e.getMessage());
            }
        }
    }

    /**
     * Returns the live list; the per-service totals are only filled once the constructor has
     * finished setUp.
     */
    public List<EndOfPeriodService> getServices() {
        return this.services;
    }
}
