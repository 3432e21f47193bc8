/*
 * Prints an invoice receipt by chaining the formatting calls inherited from PrinterManager
 * (alignment, font size, bold, text, line feeds, cut). print works out how many copies to print
 * and calls executePrintDocument once per copy. executePrintDocument records a reprint history row
 * on the task's first launch, then writes the top section via ticketTop, item lines via the
 * recursive printDetails, then totals, payments, taxes via printTaxes and printTaxe, loyalty
 * points, footer messages, an optional QR code and the signature footer, and ends with a cut.
 * cbReceipt is separate: it prints a multi-line message a given number of times.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;
import android.graphics.Bitmap;

import com.evvador.R;
import com.evvador.datas.DetailTVACursor;
import com.evvador.datas.DocumentHierarchy;
import com.evvador.datas.InfoNote;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.BarCodeGenerator;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.ccv.CCVManager;
import com.google.zxing.BarcodeFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class InvoiceManager extends PrinterManager{

    /**
     * Width passed to Tools.padLeft for the line-total column on each item line, so totals of
     * different lengths line up.
     */
    private final int PAD_PRICE = 8;
    /**
     * Width passed to Tools.padRight for the quantity column that starts each item line.
     */
    private final int PAD_QTY = 4;


    public InvoiceManager(Context context, PrintingTask printingTask) {
        super(context, printingTask);
        Debug.d("PrinterManager", "InvoiceManager is called");
    }

    /**
     * A quantity of exactly 1 means "use the configured count", so a caller cannot force a single
     * copy when the NB_PRINT_TICKET preference is higher. For example, with the preference at "2",
     * print(note, 1) prints two copies and print(note, 3) prints three. A zero or negative
     * quantity prints nothing. A stored value that is not an integer makes parseInt throw.
     */
    public void print( MyInvoice note, int quantity){
        Debug.d("PrinterManager", "print() is called");
        Debug.d("PrinterManager", "quantity = "+quantity);
        Debug.d("PrinterManager", "note = "+note.getIdentification());

        if(quantity == 1){
            // Le nombre d'impression dans les paramètres
            quantity = Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_TICKET, "1"));
        }


        for (int i=1;i<=quantity;i++) {

            executePrintDocument(note);
        }
    }

    private void executePrintDocument(MyInvoice note){
        // Stays null for the original print and for retried tasks. When set, it supplies the
        // signature and software version at the end of the receipt and is passed to footerTicket.
        PrintHistory duplicata = null;
        // The counter is bumped and stored only on the task's first launch, so a retried task does
        // not count twice. The counter starts at -1 and the increment comes first, so the first
        // print counts as 0 and each later one as a duplicata.
        if (printingTask.isFirstLaunch()) {
            note.setNbPrintF(note.getNbPrintF() + 1);

            Debug.d("PrinterManager", "note.getNbPrintF() = "+note.getNbPrintF());

            int nbDuplicata = note.getNbPrintF();
            // The new count is saved before any history row is written, so the stored count
            // already includes this print.
            MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintF(note);

            // Only a positive count, meaning a reprint, produces a PrintHistory row.
            if (nbDuplicata > 0) {

                String serviceDate = note.serviceDate;
                // Uses the date of the current service when one is open, otherwise the date stored
                // on the note.
                String date = ServiceManager.getInstance().getCurrent() != null ? ServiceManager.getInstance().getCurrent().getDate() : serviceDate;
                // The history row holds the invoice id and identification, the chosen date, the
                // duplicata number, the detail count, the logged operator, the document type, the
                // reprint label, the current time and the app name.
                duplicata = new PrintHistory(-99,
                        note.getIdInvoice(),
                        note.getIdentification(),
                        date,
                        nbDuplicata,
                        note.getDetails().size(),
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorName(),
                        note.typeDocument,
                        40,
                        ctx.getString(R.string.reprint),
                        Calendar.getInstance(Locale.getDefault()).getTime(),
                        MyApplication.getInstance().getAppName());

                MyApplication.getInstance().getDatabase().duplicataHelper.insert(duplicata);
            }
        }

        header(note);

        ticketTop(note);

        alignLeft();
        monoSpace();

        // Written in monospace so the header labels line up with the item lines, which
        // printDetails also prints in monospace through getDetailLine.
        text(getDetailLine(ctx.getString(R.string.qty) + " " + ctx.getString(R.string.designation), ctx.getString(R.string.pu) + "   " + ctx.getString(R.string.total_s) + "  "));
        standardSize();
        lineFeed();
        // Passes the grouped details with isItemOption false, so the zero-amount filter for
        // options does not hide top-level lines.
        printDetails(note, note.getGroupedDetails(),false);

        //----------------Total----------------//

        horizontalLine();

        fontB();
        mediumSize();
        alignRight();

        // The discount amount is total minus subtotal, so it prints as a negative value when the
        // total is lower. Each label is padded to (printer width − value length) / 2. For example,
        // a width of 48 and the value "12.50" gives a pad of 21. The percentage shown is read from
        // the first detail only, so this block needs at least one detail.
        if(note.hasDiscount()){
            float total = note.getDynamicTotalTTC();
            float subTotal = note.getAmountWithoutDiscount();
            String subTotalMsg = normalizeForPrinter(Tools.roundDecimals(ctx, subTotal));
            text(Tools.padRight(ctx.getString(R.string.subtotal) + " : ", (myPrinter.getWidth() - subTotalMsg.length()) / 2) + subTotalMsg);
            lineFeed();
            String discountMsg = Tools.roundDecimals(ctx, total - subTotal);
            text(Tools.padRight( normalizeForPrinter(ctx.getString(R.string.discount) + " " + note.getDetails().get(0).getDiscount() + "% : "),
                    (myPrinter.getWidth() - discountMsg.length()) / 2) + discountMsg);
            lineFeed();
        }

        boldOn();
        if(CountrySpecification.haveSubTotal()){
            standardSize();
            text(ctx.getString(R.string.subtotal) + " : " + Tools.roundDecimals(ctx, note.getSubTotal()) + currencySymbol);
            lineFeed();
        }
        // With price type 1, taxes print here inside the bold totals block. With price type 0, a
        // separate HT line follows the total and taxes print after the payments. Any other value
        // prints taxes in neither place.
        if(MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == 1)
            printTaxes(note);

        bigSize();
        text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, note.getTotalTTC()) + currencySymbol);
        lineFeed();
        if(MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == 0){
            standardSize();
            lineFeed();
            mediumSize();
            text(ctx.getString(R.string.ht) + " : " + normalizeForPrinter(Tools.roundDecimals(ctx, note.totalHT) + currencySymbol));
            lineFeed();
        }

        standardSize();
        // The label is the country tax name from the point-of-sale data, not a string resource.
        text(MyApplication.getInstance().getDatabase().pointOfSaleHelper.getCountryTaxName() + " : " + normalizeForPrinter(Tools.roundDecimals(ctx, note.getTaxAmount()) + currencySymbol));
        lineFeed();

        // Net to pay shows the same getTotalTTC value as the big total line above.
        text(ctx.getString(R.string.net_to_pay) + " : " + normalizeForPrinter(Tools.roundDecimals(ctx, note.getTotalTTC()) + currencySymbol));
        lineFeed();

        // The tips line appears only for a positive amount. Zero or negative tips are skipped.
        float amountTips = note.getTips();
        if (amountTips > 0) {
            standardSize();
            text(normalizeForPrinter(ctx.getResources().getString(R.string.total_tips) + " : " + Tools.roundDecimals(ctx, amountTips) + currencySymbol));
            lineFeed();
        }
        boldOff();
        fontA();
        //----------------Paiements----------------//
        alignLeft();
        standardSize();
        if(note.getPayments().size() > 0) {
            horizontalLine();
            boldOn();
            // -1 means no payer header has been printed yet. A header is printed whenever nPayer
            // is positive and differs from the payment just before it. For example, nPayers 1, 1,
            // 2 give headers before the first and third lines. The sequence 1, 2, 1 prints "payer
            // 1" twice. Payments with nPayer 0 get no header.
            int previousNPayer = -1;
            for (Movement m : note.getPayments()) {
                if (m.getnPayer() > 0 && (previousNPayer < 0 || m.getnPayer() != previousNPayer)) { //if nPayer == previousNPayer, then it is the same client and the line payer already printed
                    previousNPayer = m.getnPayer();
                    alignLeft();
                    boldOff();
                    text(normalizeForPrinter(MyApplication.getInstance().getString(R.string.payer) + " " + previousNPayer));
                    lineFeed();
                    boldOn();
                }

                // The currency suffix comes from each movement, not from currencySymbol, so
                // payments in another currency keep their own sign.
                text(normalizeForPrinter(m.getQuantity() + "   " + m.getPaymentMean().getName() + " : " + Tools.roundDecimals(ctx, m.getSum()) + m.getnCurrency()));

                // The tip goes on its own line, indented and not bold, and uses getSumForTips
                // rather than getTips. Bold is switched back on for the next payment.
                if (m.getTips() > 0) {
                    lineFeed();
                    alignLeft();
                    String tipsMsg = ctx.getResources().getString(R.string.payment_tips, Tools.roundDecimals(this.ctx, m.getSumForTips())) + m.getnCurrency();
                    boldOff();
                    text("    " + normalizeForPrinter(tipsMsg));
                    boldOn();
                }

                lineFeed();
            }
            boldOff();
        }

        //----------------Taxes----------------//
        if(MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == 0) {
            horizontalLine();
            printTaxes(note);
        }

        //----------------Fidelity points----------------//
        if (MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION")) {
            // Index 0 is printed as points earned and index 1 as points used.
            float[] totalPoints = note.getTotalPointsArray();

            // With a client, the balance after is current + earned − used. For example, 10 + 3 − 5
            // = 8. The section is skipped when both values are zero.
            if(note.getClient() != null) {
                if (totalPoints[0] != 0 || totalPoints[1] != 0) {
                    horizontalLine();
                    text(ctx.getString(R.string.fidelity_points_before) + " : " + Tools.round(note.currentFidelityPoints, 2));
                    lineFeed();

                    if (totalPoints[1] != 0) {
                        text(ctx.getResources().getString(R.string.fidelity_points_used) + " : " + Tools.round(totalPoints[1], 2));
                        lineFeed();
                    }

                    if (totalPoints[0] != 0) {
                        text(ctx.getString(R.string.fidelity_points_earn) + " : " + Tools.round(totalPoints[0], 2));
                        lineFeed();
                    }

                    text(ctx.getString(R.string.fidelity_points_after) + " : " + Tools.round(note.currentFidelityPoints + totalPoints[0] - totalPoints[1], 2));
                    lineFeed();
                }
            }else{
                // Without a client, only earned points matter, and they are shown as an invitation
                // message rather than a balance.
                if (totalPoints[0] != 0) {
                    horizontalLine();
                    boldOn();
                    textTruncate(String.format(ctx.getString(R.string.you_could_have_fidelity), String.valueOf(Tools.round(totalPoints[0], 2))), 0);
                    boldOff();
                    lineFeed();
                }
            }

        }

        //----------------Footer----------------//
        horizontalLine();
        lineFeed();
        fontB();
        mediumSize();
        alignCenter();
        // Falls back to the default end-of-ticket string when no custom message is stored.
        text(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printCstmMsg, ctx.getString(R.string.default_end_ticket)));
        lineFeed();
        standardSize();

        String promoMsg = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printPromoMsg, "");
        if (!promoMsg.isEmpty()) {
            lineFeed();
            textTruncate(promoMsg, 0);
            lineFeed();
        }

        // The QR code is sized to the printer width and 200 high. Nothing is printed when the code
        // string is empty or the generator returns null.
        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_TICKET_QRCODE, false)) {
                String qrCode = note.getFulleQRCODE();
                if (!qrCode.isEmpty()) {
                    Bitmap bmp = BarCodeGenerator.generate(qrCode, BarcodeFormat.QR_CODE, myPrinter.getWidth(), 200);

                    if (bmp != null) {
                        lineFeed();
                        textTruncate(ctx.getString(R.string.scan_ticket_qrcode_client), 0);
                        lineFeed();
                        lineFeed();
                        bitmap(bmp);
                        lineFeed();
                    }
                }
        }


        alignCenter();
        if(!userInfo.getWebsite().isEmpty()){
            boldOn();
            // The online-order wording needs both the merchant option and order taking enabled on
            // the user info. Otherwise the plain website wording is used.
            if(MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION") && userInfo.isEnableOrder())
                text(ctx.getString(R.string.order_online_footer));
            else
                text(ctx.getString(R.string.website_footer));
            boldOff();
            lineFeed();
            text(userInfo.getWebsite());
            lineFeed();
            lineFeed();
        }

        footerTicket(note, duplicata);

        String printVersion = note.getSoftwareVersion();

        String shortSignature;
        // A reprint takes its signature and software version from the new history row. The
        // original print uses the invoice's own signature and the note's version.
        if(duplicata != null) {
            Debug.d("PrinterManager", "shortSignature / duplicata");
            shortSignature = duplicata.getRestitutionSignature(ctx);
            printVersion = duplicata.getSoftwareVersion();
        }else{
            Debug.d("PrinterManager", "shortSignature / invoice");
            shortSignature = note.getRestitutionSignature(ctx);
        }

        footer(note, shortSignature, printVersion, true);

        // Runs over the ungrouped details, unlike the item section, and prints a product reference
        // for every line whose prestation quantity is zero or less.
        for (OrderDetail detail: note.getDetails()) {
            if (detail.getOrderable().getPrestationQuantity() <= 0) {
                printProductRef(detail, true);
            }
        }

        Debug.d("PrinterManager", "endLineFeed() is called");
        // Each copy from print ends with its own feed and cut, so copies come out as separate
        // tickets.
        endLineFeed();

        cut();



    }

    /**
     * Recursive: each detail's attributes (options) are printed right under it with isItemOption
     * true, so nested options are handled at any depth.
     */
    private void printDetails(NoteTicket note, List<OrderDetail> details, boolean isItemOption) {
        Debug.d("PrinterManager", "printDetails() is called");
        Debug.d("PrinterManager", "getDetails size "+details.size());
        // One list is reused for every detail and cleared at the start of each pass, so tax codes
        // never carry over from one line to the next.
        List<String> linkingCodes = new ArrayList<>();
        for (OrderDetail detail : details) {
            linkingCodes.clear();
            String taxesCode;
            // && binds tighter than ||. A line is skipped when its orderable id is -5 and
            // hasSameParticipation holds, or when it is an option with a zero total that is not
            // free and the PRINT_ZERO_PRODUCTS preference is off.
            if (detail.getOrderable().getId() == -5L && detail.hasSameParticipation(details, detail.getUuid()) ||
                    !LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_ZERO_PRODUCTS, false) && isItemOption && detail.getTotalLineAmount(true) == 0 && !detail.isFree()) {
                continue;
            }
            // For each note tax whose rate percent matches one of the detail's tax rates, its code
            // is added once, in note-tax order, and the codes are joined with no separator. For
            // example, note taxes A at 20% and B at 5.5% with a detail taxed at 20% give "A".
            if (Country.Companion.isFranceAndDomTom()) {
                for (NoteTaxe t : note.taxes) {
                    for (DetailTVACursor tva : detail.getTaxes()) {
                        if (t.getTvaRate().getPercent() == tva.rate) {
                            linkingCodes.add(t.getCode());
                            break;
                        }
                    }
                }
                taxesCode = Tools.implode("", linkingCodes);
            } else {
                taxesCode = "";
            }
            String prixMsg ;
            boldOn();
            // A free line shows only the free label, with no prices and no tax codes.
            if (detail.getFree() >= 1)
                prixMsg = ctx.getString(R.string.free);
            else {
                // With a decimal quantity other than 1, the base price is shown as the unit price.
                // Otherwise the unit line amount is used. The line total is left-padded to
                // PAD_PRICE in both cases.
                if (detail.getQuantityDecimal() != 1)
                    prixMsg =
                            " " + Tools.roundDecimals(ctx, detail.getOrderable().getBasePrice()) + Tools.padLeft(Tools.roundDecimals(ctx, detail.getTotalLineAmount(false)), PAD_PRICE);

                else
                    prixMsg =
                            " " + Tools.roundDecimals(ctx, detail.getUnitLineAmount()) + Tools.padLeft(Tools.roundDecimals(ctx, detail.getTotalLineAmount(false)), PAD_PRICE);

                prixMsg += taxesCode;
            }


            // A space is inserted before the name only when idLine is positive.
            String detailMsg = Tools.padRight(String.format("%d", detail.getQuantity()), PAD_QTY) +
                    (detail.getIdLine() > 0 ? " " : "") + normalizeForPrinter(detail.getOrderable().getName());
            monoSpace();
            text(getDetailLine(detailMsg, prixMsg));

            standardSize();
            lineFeed();

            // Prix unitaire hors-taxe
            text( ctx.getString(R.string.pu_ht) + " : " + Tools.roundDecimals(ctx, detail.getUnitHT()));
            lineFeed();
            // Lines with a decimal quantity get an extra indented line. The per-unit price is
            // added only when the orderable has a unit measure above zero.
            if (detail.getQuantityDecimal() != 1) {
                text("    " + detail.getQuantityDecimalText() + (detail.getOrderable().getUnitMeasure() > 0 ? " (" + detail.getPriceByUnitMeasureText(ctx) + ")" : ""));
                lineFeed();
            }
            boldOff();

            // Points are shown only for lines with a zero idLine that earn points, were not paid
            // with points, and carry neither a free count nor a discount.
            if (detail.getOrderable().getPoints() != 0 && detail.getIdLine() == 0 && !detail.getUsedFidelityPoints() && detail.getFree() == 0 && detail.getDiscount() == 0) {
                // Fidelity points
                text(ctx.getResources().getString(R.string.fidelity_points) + " : " + detail.getOrderable().getPoints());
                lineFeed();
            }

            if(detail.getDiscount() != 0 ){
                // The initial price is printed only when the line has exactly one tax, as base
                // price × quantity × decimal quantity. For example, 4.00 × 3 × 1 gives 12.00.
                if(detail.getTaxes().size() == 1) {
                    text( ctx.getString(R.string.price_initial) + " : " + Tools.roundDecimals(ctx, detail.getOrderable().getBasePrice() * detail.getQuantity() * detail.getQuantityDecimal()));
                    lineFeed();
                }

                text( ctx.getString(R.string.discount) + " " +detail.getDiscount() + "% / " +Tools.roundDecimals(ctx, detail.getDiscountTotal()));
                lineFeed();
            }


            // The comment prints only when the PRINT_COMMENTS preference is on and the comment is
            // non-null and not empty.
            if ( LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_COMMENTS, false) && detail.getComment() != null && !detail.getComment().isEmpty()) {
                text(detail.getComment());
                lineFeed();
            }

            // Affichage des options ex. cuisson steak
            printDetails(note, detail.getAttributes(), true);
        }
        Debug.d("PrinterManager", "printDetailsTicket() is finished");
    }
    /**
     * Prints each note tax in list order. An empty list prints nothing.
     */
    private void printTaxes(NoteTicket note){
        if (!note.taxes.isEmpty()) {
            for (NoteTaxe tax : note.taxes) {
                printTaxe(tax);
            }
        }
    }

    private void printTaxe(NoteTaxe taxe) {
        boldOn();
        // In France and DOM-TOM the tax code is printed first, matching the codes appended to item
        // lines in printDetails.
        if (Country.Companion.isFranceAndDomTom())
            text(taxe.getCode() + " " + normalizeForPrinter(taxe.getTvaRate().getName() + " " + taxe.getTvaRate().getPercent() + "% : " + Tools.roundDecimals(ctx, taxe.getTotalTVA()) + currencySymbol));
        else
            text( normalizeForPrinter(taxe.getTvaRate().getName() + " " + taxe.getTvaRate().getPercent() + "% : " + Tools.roundDecimals(ctx, taxe.getTotalTVA()) + currencySymbol));

        boldOff();
        lineFeed();
        text( ctx.getString(R.string.ht) + " = " + Tools.roundDecimals(ctx, taxe.getTotalHT()) + currencySymbol + " / " + ctx.getString(R.string.ttc) + " = " + Tools.roundDecimals(ctx, taxe.getTotalTTC()) + currencySymbol);
        lineFeed();
        // The per-tax discount line is printed only in France and DOM-TOM, and only when the
        // discount is non-zero.
        if (Country.Companion.isFranceAndDomTom()) {
            if (taxe.getTotalDiscount() != 0) {
                text(ctx.getString(R.string.discount) + " = " + Tools.roundDecimals(ctx, taxe.getTotalDiscount()) + currencySymbol);
                lineFeed();
            }
        }
    }

    @Override
    public void cbReceipt(String msg, int quantity, boolean cut) {
        Debug.d("PrinterManager", "cbReceipt quantity = "+quantity);

        // Splitting on CRLF, LF or a lone CR handles any line-ending style. Each piece becomes one
        // printed line.
        String[] msgs = msg.split("\r?\n|\r");
        // The whole message is repeated once per copy. A quantity of zero or less prints nothing.
        for(int printedQuantity = 1; printedQuantity<=quantity; printedQuantity++) {

            alignLeft();
            standardSize();
            lineFeed();
            lineFeed();

            for (String line : msgs) {
                Debug.d("PrinterManager", "line = " + line);
                text(line);
                lineFeed();
            }

            endLineFeed();

            if(cut){
                // Three extra feeds go before the cut only when the CCV protocol is not active.
                // With it active, the cut follows endLineFeed directly.
                if (!CCVManager.getInstance().isProtocolCCVActivated(ctx)) {
                    lineFeed();
                    lineFeed();
                    lineFeed();
                }
                cut();
            }
        }
    }


    protected void ticketTop(MyInvoice note) {
        Debug.d("PrinterManager", "ticketTop() is called");
        alignCenter();
        boldOn();
        standardSize();
        text(ctx.getString(R.string.invoice) + " " + note.getInvoiceReference());
        lineFeed();
        text(CountrySpecification.getFiscalTicketTerm(ctx) + " " + note.getTicketReference());
        lineFeed();
        // A reversal invoice gets the reverse label. An invoice that has since been reversed,
        // shown by a positive reversalInvoiceId, gets the reverse-on label instead.
        if (note.isReverse()) {
            text(ctx.getString(R.string.reverse_invoice));
            lineFeed();
        } else if (!note.isReverse() && note.reversalInvoiceId > 0) {
            text(ctx.getString(R.string.reverse_on));
            lineFeed();
        }
        text(ctx.getString(R.string.note) + " " + note.getrNote());
        lineFeed();
        if (!note.getIdsOrder().isEmpty()) {
            for (DocumentHierarchy order : note.getIdsOrder()) {
                text(ctx.getString(R.string.order) + " " + order.getNDocument());
                lineFeed();
            }
        }

        boldOff();

        text(note.typeOperation + " - " + note.getSaleMethod().getName());
        lineFeed();
        text(note.formatDateText());
        lineFeed();

        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_COMMENTS, false) && !note.getComment().isEmpty()) {
            text(note.getComment());
            lineFeed();
        }

        // The people and table attributes are found by ids from the merchant account. Their names
        // label the counts, for example "Table 5, 4 covers" when the table name is "Table" and the
        // people name is "covers". Either part is left out when its attribute is missing or its
        // count is zero.
        long idPeople = MerchantAccount.Companion.getInstance().getID_PeopleAttribute(), idTable = MerchantAccount.Companion.getInstance().getID_TableAttribute();
        InfoNote people = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(idPeople);
        InfoNote table = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(idTable);
        List<String> values = new ArrayList<>();
        if (table != null && note.getNTable() > 0)
            values.add(normalizeForPrinter(table.getName()) + " " + note.getNTable());

        if (people != null && note.getNPeople() > 0)
            values.add(note.getNPeople() + " " + normalizeForPrinter(people.getName()));

        if (values.size() > 0) {
            // The counts print larger and in bold only while the note level is below CLOSED.
            if(note.level < NoteTicket.CLOSED){
                mediumSize();
                boldOn();
            }
            text(normalizeForPrinter(Tools.implode(", ", values)));
            lineFeed();
            standardSize();
            boldOff();
        }

        // The average per person needs a positive people count and the PRINT_AVERAGE_PEOPLE
        // preference, and is skipped when it works out to zero.
        if (note.getNPeople() > 0 && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_AVERAGE_PEOPLE, false)) {
            float average = note.getAmountPerPeople(ctx);
            if (average != 0.0f) {
                text(normalizeForPrinter(ctx.getString(R.string.average) + " : " + Tools.roundDecimals(ctx, average) + currencySymbol));
                lineFeed();
            }
        }

        // The list is reused for the remaining attributes. Blank values are skipped, as are the
        // people and table attributes already printed above.
        values.clear();
        for (InfoNote attribute : note.getAttributes()) {
            if (attribute.getFirstValue().trim().isEmpty())
                continue;

            if (idPeople == attribute.getId() || idTable == attribute.getId())
                continue;

            values.add(normalizeForPrinter(attribute.getName()) + " : " + normalizeForPrinter(attribute.getFirstValue()));
        }
        if (values.size() > 0) {
            text(normalizeForPrinter(Tools.implode(", ", values)));
            lineFeed();
        }
        horizontalLine();

        //----------------Transmitter----------------//
        List<String> transmitterInfos = note.getTransmitterRows(new String[0]);
        // The transmitter section, with its title and closing line, appears only when at least one
        // row is returned. Empty rows inside it are skipped.
        if (!transmitterInfos.isEmpty()) {
            boldOn();
            text(normalizeForPrinter(ctx.getString(R.string.transmitter_informations)));
            lineFeed();
            boldOff();
            for (int i = 0; i < transmitterInfos.size(); i++) {
                if (transmitterInfos.get(i).isEmpty())
                    continue;

                text(normalizeForPrinter(transmitterInfos.get(i)));
                lineFeed();
            }
            horizontalLine();
        }


        boldOn();
        // The title depends on whether the customer is a company or a private person.
        if(note.isSocietyCustomer())
            text(normalizeForPrinter(ctx.getString(R.string.society_client_informations)));
        else
            text(normalizeForPrinter(ctx.getString(R.string.physical_client_informations)));
        lineFeed();
        boldOff();



        // Reads the client without a null check, so ticketTop requires the note to have a client.
        text(normalizeForPrinter(note.getClient().getInvoicingName()));
        lineFeed();
        text(normalizeForPrinter(note.getClient().getAddress()));
        lineFeed();
        text(normalizeForPrinter(note.getClient().getPostalCode() + ", " + note.getClient().getCity() + " - " + note.getClient().getCountry()));
        lineFeed();

        List<String> customerInfos = note.getCustomerRows();
        for (int i = 0; i < customerInfos.size(); i++) {
            if (customerInfos.get(i).isEmpty())
                continue;

            text(normalizeForPrinter(customerInfos.get(i)));
            lineFeed();
        }

        if (!note.getClient().getPhones().isEmpty()) {
            text(normalizeForPrinter(note.getClient().getPhones()));
            lineFeed();
        }
        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_CLIENT_DESCRIPTION, false) && !note.getClient().getDescription().isEmpty()) {
            text(normalizeForPrinter(note.getClient().getDescription()));
            lineFeed();

        }

        horizontalLine();
        alignLeft();
        // The old and new client-account balances appear only when the note has a credit history.
        if(note.creditHistory != null){
            String prevText = normalizeForPrinter(ctx.getString(R.string.cashflow_old) + " : " + Tools.roundDecimals(ctx, note.creditHistory.getOldCredit()) + currencySymbol);
            String postText = normalizeForPrinter(ctx.getString(R.string.cashflow_new) + " : " + Tools.roundDecimals(ctx, note.creditHistory.getNewCredit()) + currencySymbol);
            boldOn();
            text(ctx.getString(R.string.client_account));
            boldOff();
            lineFeed();

            text(prevText);
            lineFeed();
            text(postText);
            lineFeed();
            horizontalLine();
        }
        Debug.d("PrinterManager", "ticketTop() is finished");
    }




}
