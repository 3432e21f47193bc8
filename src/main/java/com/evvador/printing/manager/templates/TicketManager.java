/*
 * Formats and prints a sales note as a receipt, either priced or without prices (the gift
 * variant), using the text, size, alignment and cut commands inherited from PrinterManager.
 * print() and printWithoutPrice() both go through printTicket(). printTicket() first updates and
 * stores the matching reprint counter, which can create a reprint history record. It then prints
 * in order: the header, the product lines, the totals, taxes, payments, loyalty points, fiscal QR,
 * the footer, signature and product references, and a cut. The extra slips follow the cut: payer
 * receipts, asset slips and the contremarque. The counters and the justificatif list are mutated
 * on the NoteTicket passed in, so that object is state shared across all these steps.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.evvador.R;
import com.evvador.datas.DetailTVACursor;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.model.Justificatif;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.BarCodeGenerator;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.google.zxing.BarcodeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TicketManager extends PrinterManager {
    /**
     * Column widths: each total price is left-padded to PAD_PRICE characters, and each quantity is
     * right-padded to PAD_QTY so the designation starts in the same column.
     */
    final private int PAD_PRICE = 8, PAD_QTY = 4;
    public TicketManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        Debug.d("PrinterManager", "TicketManager is called");
    }

    /**
     * Prints one line block per OrderDetail and calls itself on each detail's attributes with
     * isOrderProduct true, so sub-lines nest under their parent. withPrice is fixed for the whole
     * loop, so detailLine is either assigned for every detail or stays "" for all of them.
     */
    private void printDetailsTicket(NoteTicket note, List<OrderDetail> details, boolean withPrice, boolean isOrderProduct) {

        String taxesCode, detailLine, designation, priceUnit, priceTotal, quantity;
        Debug.d("PrinterManager", "printDetailsTicket() is called");
        Debug.d("PrinterManager", "getDetails size " + details.size());

        List<String> lstTaxes = new ArrayList<>();

        detailLine = "";

        for (OrderDetail detail : details) {

            lstTaxes.clear();
            // Skips a detail whose orderable id is -5 when it has the same participation in the
            // list. When PRINT_ZERO_PRODUCTS is off, it also skips sub-lines (isOrderProduct true)
            // with a zero total that are not free. Top-level lines are passed false, so a
            // zero-priced main line is always printed.
            if ((detail.getOrderable().getId() == -5L && detail.hasSameParticipation(details, detail.getUuid())) || (!LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_ZERO_PRODUCTS, false) && isOrderProduct && detail.getTotalLineAmount(true) == 0 && !detail.isFree()))
                continue;

            taxesCode = "";

            // french only
            if (Country.Companion.isFranceAndDomTom()) {
                // For each note tax whose rate percent matches one of this line's tax rates, the
                // tax code is collected once. The inner break stops the same note tax from being
                // added twice.
                for (NoteTaxe tax : note.taxes) {
                    for (DetailTVACursor detailTva : detail.getTaxes()) {
                        if (tax.getTvaRate().getPercent() == detailTva.rate) {
                            lstTaxes.add(tax.getCode());
                            break;
                        }
                    }
                }

                // Codes are joined with no separator: matches "A" and "B" give "AB". The code
                // suffix is only appended for levels above PAYABLE.
                taxesCode = Tools.implode("", lstTaxes);
            }

            //price styling
            boldOn();
            if (withPrice) {
                // Any free count of one or more replaces the whole price column with the "free"
                // label.
                if (detail.getFree() >= 1) //offert
                    detailLine= ctx.getString(R.string.free);
                else {
                    priceTotal = Tools.padLeft(Tools.roundDecimals(ctx, detail.getTotalLineAmount(false)), PAD_PRICE);
                    // Weighed or measured lines (quantityDecimal not 1) show the orderable's base
                    // price as the unit price. Other lines show the computed unit line amount.
                    priceUnit = detail.getQuantityDecimal()!= 1  ? Tools.roundDecimals(ctx, detail.getOrderable().getBasePrice()) : Tools.roundDecimals(ctx, detail.getUnitLineAmount());
                    detailLine= " " + priceUnit + priceTotal + (note.level <= NoteTicket.PAYABLE ? "" : taxesCode);
                }
            }

            // quantity & name
            quantity = String.format("%d", detail.getQuantity());
            designation = normalizeForPrinter(detail.getOrderable().getName());
            // Quantity 2 becomes "2   " with PAD_QTY 4, so every designation starts in the fifth
            // column.
            quantity = Tools.padRight(quantity, PAD_QTY);

            // Lines with an idLine above zero get one extra leading space, which visually indents
            // them under their parent line.
            if (detail.getIdLine() > 0) designation = " " + designation;
            designation = quantity + designation;


            monoSpace();
            text(getDetailLine(designation, detailLine));


            standardSize();

            lineFeed();

            //si c'est au poids/volume
            if (detail.getQuantityDecimal()!= 1f) {
                // Adds a second indented line with the decimal quantity text. When the orderable
                // has a unit measure above zero, the price per unit measure follows it in
                // parentheses.
                text("    " + detail.getQuantityDecimalText() + (detail.getOrderable().getUnitMeasure() > 0 ? " (" + detail.getPriceByUnitMeasureText(ctx) + ")" : ""));

                lineFeed();
            }

            boldOff();

            if (withPrice) {
                // Loyalty points are shown only on top-level lines (idLine 0) that did not use
                // points, are not free and carry no discount.
                if (detail.getOrderable().getPoints() != 0 && detail.getIdLine() == 0 && !detail.getUsedFidelityPoints() && detail.getFree() == 0 && detail.getDiscount() == 0) {
                    text(ctx.getResources().getString(R.string.fidelity_points) + " : " + detail.getOrderable().getPoints());
                    lineFeed();
                }
                if (detail.getDiscount() != 0) {

                    // The pre-discount price (base price × quantity × decimal quantity) is only
                    // printed when the line has exactly one tax.
                    if (detail.getTaxes().size() == 1) {
                        float originalPrice = detail.getOrderable().getBasePrice()*detail.getQuantity()*detail.getQuantityDecimal();
                        text(ctx.getString(R.string.price_initial) + " : " + Tools.roundDecimals(ctx, originalPrice));
                        lineFeed();
                    }

                    text(ctx.getString(R.string.discount) + " " + detail.getDiscount() + "% / " + Tools.roundDecimals(ctx, detail.getDiscountTotal()));
                    lineFeed();
                }
            }
            // comments
            if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_COMMENTS, false) && detail.getComment() != null && !detail.getComment().isEmpty()) {
                text(detail.getComment());
                lineFeed();
            }

            //sub details
            printDetailsTicket(note, detail.getAttributes(), withPrice, true);

        }// end foreach Orders
        Debug.d("PrinterManager", "printDetailsTicket() is finished");
    }

    /**
     * nbCopies below 1 prints nothing, because the loop runs from 1 up to nbCopies.
     */
    public void print(NoteTicket note, int nbCopies) {
        Debug.d("PrinterManager", "print() is called");
        Debug.d("PrinterManager", "quantity = " + nbCopies);
        Debug.d("PrinterManager", "note = " + note.getIdentification());

        /* si la commande est payée et qu'on ne demande pas d'impressions précise */
        if (note.level >= NoteTicket.CLOSED && nbCopies == 1) {
            // A closed note requested with the default single copy takes its copy count from the
            // NB_PRINT_TICKET preference instead. A value there that is not an integer makes
            // parseInt throw NumberFormatException.
            nbCopies = Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_TICKET, "1"));
        }
        /* impression en fonction du nombre d'exemplaires demandés */
        for(int i = 1; i <= nbCopies; ++i)
            printTicket(note, true);
    }

    public void printWithoutPrice(NoteTicket note) {
        printTicket(note, false);
    }

    /**
     * Prints one complete ticket and its trailing slips. withPrice false produces the gift
     * version: it gets its own title and text, and all totals, payments, taxes, loyalty and fiscal
     * sections are skipped.
     */
    private void printTicket(NoteTicket note, boolean withPrice) {
        PrintHistory duplicata = null;
        int nPrint = 0;

        if(withPrice) {
            /* compteur de re-impressions du ticket */
            if(note.level < NoteTicket.CLOSED) { //si commande en cours de paiement, on utilise nbPrintN
                // Counters are bumped and persisted only when isFirstLaunch() is true. Otherwise
                // the stored value is reused, so a repeated run of the same task does not
                // increment again.
                if (printingTask.isFirstLaunch()) {
                    ++note.nbPrintN;
                    Debug.d("PrinterManager", "ticket.getNbPrintN() = " + note.nbPrintN);
                }
                nPrint = note.nbPrintN;

                if (printingTask.isFirstLaunch())
                    MyApplication.getInstance().getDatabase().sharedNoteHelper.updateNbPrintN(ctx, note);
            }
            else {
                if (printingTask.isFirstLaunch()) {
                    note.setNbPrintT(note.getNbPrintT() + 1);
                    Debug.d("PrinterManager", "ticket.getNbPrintT() = " + note.getNbPrintT());
                }
                nPrint = note.getNbPrintT();
                if (printingTask.isFirstLaunch())
                    MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintT(note);
            }
            // A reprint history record is only built on a first launch with a positive counter. It
            // is kept in duplicata so the footer and signature below can use it.
            if(printingTask.isFirstLaunch() && nPrint > 0) {
                String date;
                long idObject;
                int typeObject;
                // The current service's date is preferred. The note's own service date is used
                // only when no current service exists.
                date = ServiceManager.getInstance().getCurrent() != null ? ServiceManager.getInstance().getCurrent().getDate() : note.serviceDate;

                idObject = note.idNote;
                typeObject = 20;
                // Above PAYABLE the record points at the ticket id with type 30. Otherwise it
                // points at the note id with type 20.
                if (note.level > NoteTicket.PAYABLE) {
                    idObject = note.idTicket;
                    typeObject = 30;
                }

                duplicata = new PrintHistory(-99L,
                        idObject,
                        note.getIdentification(),
                        date,
                        nPrint,
                        note.getDetails().size(),
                        MyApplication.getInstance().getUserLogManager().getLoggedOperatorName(),
                        note.typeDocument,
                        typeObject,
                        ctx.getString(R.string.reprint),
                        Calendar.getInstance(Locale.getDefault()).getTime(),
                        MyApplication.getInstance().getAppName()
                );
                MyApplication.getInstance().getDatabase().duplicataHelper.insert(duplicata);
            }
        } else {
            //compteur de reimpressions du g-ticket
            if(printingTask.isFirstLaunch()) {
                // The gift ticket keeps its own counter, nbPrintG, which is separate from the
                // priced counters and produces no history record.
                note.setNbPrintG(note.getNbPrintG() + 1);
            }
            nPrint = note.getNbPrintG();
            //on met à jour la base
            if(printingTask.isFirstLaunch())
                MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintG(note);
        }

        /*** impression entête ************************************************************************/
        header(note);

        /*** Si le ticket est sans prix, entête spécifique ********************************************/
        if (!withPrice) { // g-ticket
            //libellé g-ticket
            alignCenter();
            mediumSize();

            text(LocalPreferenceManager.getInstance(ctx).getTicketGiftTitle());
            lineFeed();

            String giftTxt = note.generateGTicket();
            text(giftTxt);

            lineFeed();
            alignLeft();
            standardSize();
        }

        /*** table *******************************************************************************/
        ticketTop(note, false, null);


        /*** Détail des produits *****************************************************************/
        //entête tableau des produits
        alignLeft();
        monoSpace();

        String designation, amount;
        // Both branches use the same designation header. Only the priced ticket adds the unit
        // price and total headings on the right.
        if (withPrice) {
            designation = ctx.getString(R.string.qty) + " " + ctx.getString(R.string.designation);
            amount = ctx.getString(R.string.pu) + "   " + ctx.getString(R.string.total_s) + "  ";
        }
        else {
            designation = ctx.getString(R.string.qty) + " " + ctx.getString(R.string.designation);
            amount = "";
        }
        text(getDetailLine(designation, amount));

        standardSize();

        lineFeed();

        //détail de tous les OrderDetail de la commande
        printDetailsTicket(note, note.getGroupedDetails(), withPrice, false);


        //Montant HT
        if (withPrice) {
            float totalHT;
            String amountStr, padWord, padStr;

            horizontalLine();
            fontB();
            mediumSize();
            alignRight();

            // For closed discounted notes, the pre-discount subtotal and the discount amount are
            // printed first. The discount percent shown is read from the first detail only.
            if(note.level >= NoteTicket.CLOSED && note.hasDiscount()) {
                float dynamicTotalTTC = note.getDynamicTotalTTC(),
                        amountWithoutDiscount = note.getAmountWithoutDiscount();
                amountStr = Tools.roundDecimals(ctx, amountWithoutDiscount);
                amountStr = normalizeForPrinter(amountStr);
                padWord = ctx.getString(R.string.subtotal) + " : ";
                // The label is right-padded to half of what remains of the printer width. For
                // example, width 48 with amount "12.50" (5 chars) pads the label to 21 columns.
                padStr = Tools.padRight(padWord, (myPrinter.getWidth() - amountStr.length()) / 2);
                text(padStr + amountStr);
                lineFeed();

                // The discount line shows the dynamic TTC total minus the amount without discount.
                // For example, 90 − 100 prints −10.
                amountStr = Tools.roundDecimals(ctx, (dynamicTotalTTC - amountWithoutDiscount));
                String promoTxt = ctx.getString(R.string.discount) + " " + note.getDetails().get(0).getDiscount() + "% : ";
                promoTxt = normalizeForPrinter(promoTxt);
                padStr = Tools.padRight(promoTxt, (myPrinter.getWidth() - amountStr.length()) / 2);
                text(padStr + amountStr);
                lineFeed();
            }
            boldOn();

            if(CountrySpecification.haveSubTotal()) {
                standardSize();
                totalHT = note.getSubTotal();
                text(ctx.getString(R.string.subtotal) + " : " + Tools.roundDecimals(ctx, totalHT) + currencySymbol);
                lineFeed();
            }

            // si le prix de base est HT on affiche les taxes maintenant
            if(MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == 1) {
                printTaxes(note);
            }

            /* montant total des taxes */
            bigSize();
            // Despite the variable name, this holds the tax-inclusive total printed as the grand
            // total.
            totalHT = note.getTotalTTC();
            text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, totalHT) + currencySymbol);
            lineFeed();

            // si ticket ou facture
            if(note.level >= NoteTicket.CLOSED) {
                // si le prix de base est TTC, il faut afficher les prix HT en bas (ptit mémo)
                if(MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == 0) {
                    standardSize();
                    lineFeed();
                    mediumSize();
                    amountStr = Tools.roundDecimals(ctx, note.totalHT);
                    amountStr += currencySymbol;
                    text(ctx.getString(R.string.ht) + " : " + normalizeForPrinter(amountStr));
                    lineFeed();
                }
            }
            // sinon si note
            else {
                // solde à payer
                float sumPayments = note.getPayments().getTotal();

                if (sumPayments != 0) {
                    mediumSize();
                    padWord = ctx.getString(R.string.stay_to_cash) + " : ";

                    amountStr = Tools.roundDecimals(ctx, (note.getTotalTTC() - sumPayments));
                    padWord = padWord + normalizeForPrinter(amountStr + currencySymbol);

                    text(padWord);
                    lineFeed();
                }
            }

            float totalTips = note.getTips();
            if (totalTips > 0) {
                standardSize();
                String tipsTxt = ctx.getResources().getString(R.string.total_tips) + " : " + Tools.roundDecimals(ctx, totalTips) + currencySymbol;
                tipsTxt = normalizeForPrinter(tipsTxt);
                text(tipsTxt);
                lineFeed();
            }

            boldOff();
            fontA();
            alignLeft();
            standardSize();
            // si ticket ou facture
            if (note.level >= NoteTicket.CLOSED) {
                if(!note.getPayments().isEmpty()) {
                    horizontalLine();
                    boldOn();

                    int nPayer = -1;
                    String txt;

                    for(Movement payment : note.getPayments()) {
                        // A payer heading is printed whenever a positive payer number differs from
                        // the previous payment's. Payers 1, 1, 2 give two headings, while payments
                        // with payer 0 get none.
                        if(payment.getnPayer() > 0 && (nPayer < 0 || payment.getnPayer() != nPayer)) {
                            nPayer = payment.getnPayer();
                            alignLeft();
                            boldOff();
                            text(normalizeForPrinter(MyApplication.getInstance().getString(R.string.payer)+" "+payment.getnPayer()));
                            lineFeed();
                            boldOn();
                        }
                        //paiements
                        amount = Tools.roundDecimals(ctx, payment.getSum()) + payment.getnCurrency();
                        txt = normalizeForPrinter(payment.getQuantity() + "   " + payment.getPaymentMean().getName() + " : " + amount);
                        text(txt);

                        // A payment carrying tips gets a second, indented, non-bold line with its
                        // tip amount.
                        if(payment.getTips() > 0) {
                            lineFeed();
                            alignLeft();
                            txt = ctx.getResources()
                                    .getString(R.string.payment_tips,
                                    Tools.roundDecimals(ctx, payment.getSumForTips()))
                                    + payment.getnCurrency();
                            boldOff();
                            text("    " + normalizeForPrinter(txt));
                            boldOn();
                        }

                        lineFeed();

                    }
                    boldOff();
                }
                // si le prix de base est TTC on affiche le détail des taxes
                if(MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == 0) {
                    horizontalLine();
                    printTaxes(note);
                }

                if(MerchantAccount.Companion.getInstance().hasOption("FIDELITY_GESTION")) {
                    // Index 0 holds points earned and index 1 points used, as the labels below
                    // show. The balance after is old + earned − used: 100 + 5 − 20 prints 85.
                    float[] fidelityPoints = note.getTotalPointsArray();

                    float oldPoints = note.currentFidelityPoints;

                    if(note.getClient() != null) {
                        if (fidelityPoints[0] != 0 || fidelityPoints[1] != 0) {
                            horizontalLine();

                            String fidelityTxt = ctx.getString(R.string.fidelity_points_before) + " : " + Tools.round(oldPoints, 2);

                            text(fidelityTxt);
                            lineFeed();

                            if (fidelityPoints[1] != 0) {
                                fidelityTxt = ctx.getResources().getString(R.string.fidelity_points_used) + " : " + Tools.round(fidelityPoints[1], 2);
                                text(fidelityTxt);
                                lineFeed();
                            }

                            if (fidelityPoints[0] != 0) {
                                fidelityTxt = ctx.getString(R.string.fidelity_points_earn) + " : " + Tools.round(fidelityPoints[0], 2);
                                text(fidelityTxt);
                                lineFeed();
                            }

                            fidelityTxt = ctx.getString(R.string.fidelity_points_after) + " : " + Tools.round(oldPoints + fidelityPoints[0] - fidelityPoints[1], 2);
                            text(fidelityTxt);
                            lineFeed();
                        }
                    } else {
                        if (fidelityPoints[0] != 0) {
                            horizontalLine();

                            boldOn();
                            String fidelityTxt = String.format(ctx.getString(R.string.you_could_have_fidelity), String.valueOf(Tools.round(fidelityPoints[0], 2)));
                            textTruncate(fidelityTxt, 0);
                            boldOff();

                            lineFeed();
                        }
                    }
                }

                //Barre de sécurité fiscale
                if(note.getFiscalLaw() != null) {
                    printFiscalLaw(note);
                }

            }

        }//end withPrice

        horizontalLine();
        lineFeed();


        /* Bas de page */
        fontB();
        mediumSize();
        alignCenter();
        // The closing message comes from preferences and falls back to the default end-of-ticket
        // string.
        text(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printCstmMsg, ctx.getString(R.string.default_end_ticket)));
        lineFeed();
        standardSize();

        String promoMsg = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printPromoMsg,"");
        if(!promoMsg.isEmpty()) {
            lineFeed();
            textTruncate(promoMsg, 0);
            lineFeed();
        }

        /* QR Code */
        if (note.level >= NoteTicket.CLOSED && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_TICKET_QRCODE, false)) {
            String QrCodeStr = note.getFulleQRCODE();

            if (!QrCodeStr.isEmpty()) {
                Bitmap qr = BarCodeGenerator.generate(QrCodeStr, BarcodeFormat.QR_CODE,
                        myPrinter.getWidth(), 200);
                if (qr != null) {
                    lineFeed();
                    textTruncate(ctx.getString(R.string.scan_ticket_qrcode_client), 0);
                    lineFeed();
                    lineFeed();
                    bitmap(qr);
                    lineFeed();
                }
            }
        }

        alignCenter();

        if (!userInfo.getWebsite().isEmpty()) {
            boldOn();
            // With online ordering both licensed and enabled, the website is introduced with the
            // online-order text. Otherwise the plain website text is used.
            if (MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION") && userInfo.isEnableOrder())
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

        String version = MyApplication.getInstance().getAppName();
        String shortSign;

        // A reprint uses the history record's signature and its stored software version. A first
        // print signs from the note and uses the current app name.
        if(duplicata != null) {
            Debug.d("PrinterManager", "shortSignature / duplicata");
            shortSign = duplicata.getRestitutionSignature(ctx) ;
            version = duplicata.getSoftwareVersion();
        }
        else {
            Debug.d("PrinterManager", "shortSignature / ticket");
            shortSign = note.getRestitutionSignature(ctx);
        }

        footer(note, shortSign, version, false);

        for(OrderDetail order : note.getDetails()) {
            // Product references are printed only for orderables whose prestation quantity is zero
            // or less.
            if (order.getOrderable().getPrestationQuantity() <= 0)
                printProductRef(order, true);
        }


        Debug.d("PrinterManager", "endLineFeed() is called");
        endLineFeed();

        // The main ticket is cut here. Everything after this is printed as separate slips.
        cut();


        int nParts;
        // A positive last payer id means the bill was split. Each payer then gets a justificatif
        // followed by their own asset slips. Otherwise all asset slips are printed at once by
        // passing -99.
        nParts = note.getLastIdPayer();

        Debug.d("PrinterManager", "printJustificatifForPayers() is called");
        if(nParts > 0)
            printJustificatifForPayers(note, nParts);
        else {
            lineFeed();
            lineFeed();
            Debug.d("PrinterManager", "printAsset() is called");
            printAsset(note, -99);
        }

        // Print contremarque
        if (note.level > NoteTicket.PAYABLE)
            printContremarque(note, note.getDetails());
    }

    /**
     * Decodes a Base64 image from the first entry of fiscalisedInvoices and prints it. Any
     * exception is caught and replaced by a "Not Yet Fiscalised" line, including a missing key, an
     * empty array or bad Base64. A byte array that does not decode to an image prints nothing
     * after the separator.
     */
    private void printFiscalLaw(NoteTicket note) {
        Debug.d("PrinterManager", "printFiscalLaw() is called");
        if(note.getFiscalLaw() != null) {
            horizontalLine();

            try {
                alignCenter();
                byte[] bytes = Base64.decode(note.getFiscalLaw().getJsonObject().get("fiscalisedInvoices").getAsJsonArray().get(0).getAsJsonObject().get("qrCode").getAsString(), Base64.DEFAULT);
                Bitmap qrCode = BitmapFactory.decodeByteArray(bytes,0,bytes.length);
                if(qrCode != null) {
                    lineFeed();
                    bitmap(qrCode);
                }
            }
            catch (Exception e) {
                Debug.e("PrinterManager", "Exception = " + e.getMessage());
                mediumSize();
                text("Not Yet Fiscalised");
                lineFeed();
                standardSize();
            }
        }
    }

    /**
     * Prints each note tax in list order. An empty list prints nothing.
     */
    private void printTaxes(NoteTicket note) {
        // on affiche chaque TVA avec son total HT et TTC à la suite
        if(!note.taxes.isEmpty()) {
            for(NoteTaxe tax : note.taxes) {
                printTaxe(tax);
            }
        }
    }

    /**
     * Each tax prints as a bold rate line followed by an HT/TTC line. In France and DOM-TOM the
     * rate line is prefixed with the tax code, and a discount line is added when the tax's
     * discount total is not zero.
     */
    private void printTaxe(NoteTaxe tax) {
        boldOn();
        if (Country.Companion.isFranceAndDomTom())
            text(tax.getCode()+" "+normalizeForPrinter(tax.getTvaRate().getName()+" "+tax.getTvaRate().getPercent()+"% : "+Tools.roundDecimals(ctx, tax.getTotalTVA()) + currencySymbol));
        else
            text(normalizeForPrinter(tax.getTvaRate().getName()+" "+tax.getTvaRate().getPercent()+"% : "+Tools.roundDecimals(ctx, tax.getTotalTVA()) + currencySymbol));
        boldOff();
        lineFeed();
        text(ctx.getString(R.string.ht)+" = "+Tools.roundDecimals(ctx, tax.getTotalHT())+currencySymbol+" / "
                +ctx.getString(R.string.ttc)+" = "+Tools.roundDecimals(ctx, tax.getTotalTTC())+currencySymbol);
        lineFeed();
        if (Country.Companion.isFranceAndDomTom() && tax.getTotalDiscount() != 0) {
            text(ctx.getString(R.string.discount)+" = "+Tools.roundDecimals(ctx, tax.getTotalDiscount())+currencySymbol);
            lineFeed();
        }
    }

    /**
     * Prints one cut slip per asset payment, meaning the asset means with a negative sum. nParts
     * below zero accepts every payer, a positive nParts accepts only that payer, and zero matches
     * none.
     */
    private void printAsset(NoteTicket note, int nParts) {
        Debug.d("PrinterManager", "printAsset() is called");

        for (Movement payment : note.getPayments()) {
            if (payment.getPaymentMean().getId() == MovementConstant.CONSTANT_ASSET && payment.getSum() < 0 && (nParts < 0 || (nParts > 0 && payment.getnPayer() == nParts))) {

                alignCenter();
                bigSize();
                text(ctx.getString(R.string.asset));
                lineFeed();
                mediumSize();

                boldOn();
                text(note.getSociety());
                boldOff();
                standardSize();

                lineFeed();
                Date date;
                try {
                    // The note date is converted from "yyyy-MM-dd HH:mm:ss" to "dd-MM-yyyy
                    // HH:mm:ss". If parsing fails the date line is simply left out.
                    date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(note.getDate());
                    text("" + normalizeForPrinter(new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault()).format(date)));
                    lineFeed();
                } catch (ParseException e) {
                    Debug.e("PrinterManager", "ParseException", e);
                }

                text(note.getTicketReference());
                lineFeed();
                lineFeed();


                mediumSize();
                text(ctx.getString(R.string.expiration_date));
                lineFeed();
                try{
                    // The first six characters of the comment are read as yyMMdd with "20"
                    // prepended. For example, a comment starting "250131" gives "20250131",
                    // printed in "dd MMM yyyy" form. A null or short comment is caught, and the
                    // expiration date is then left out.
                    String expiration = "20" + payment.getComment().substring(0, 6);
                    Debug.d("PrinterManager", "parse expiration = " + expiration);
                    date = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).parse(expiration);
                    text(normalizeForPrinter(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date)));
                    lineFeed();
                }
                catch (Exception exp){
                    Debug.e("PrinterManager", "Exception expiration ", exp);
                }

                lineFeed();
                bigSize();
                // The sum of an asset is negative, so its absolute value is printed as the credit
                // amount.
                String amount = Tools.roundDecimals(ctx, Math.abs(payment.getAmount())) + currencySymbol;
                text(normalizeForPrinter(amount));
                mediumSize();
                lineFeed();
                lineFeed();
                text(payment.getComment());
                standardSize();
                lineFeed();

                Bitmap barCode = null;
                // PAX-command printers get a barcode from the width field at 100 pixels high.
                // Other printers use getWidth() at 60 pixels. The barcode is only printed if
                // generation returns a bitmap.
                if(!myPrinter.isPaxCommand()) {
                    barCode = BarCodeGenerator.generate(payment.getComment(), BarcodeFormat.CODE_128,
                            myPrinter.getWidth(), 60);
                }
                else {
                    barCode = BarCodeGenerator.generate(payment.getComment(), BarcodeFormat.CODE_128,
                            myPrinter.width, 100);
                }
                if(barCode != null)
                    bitmap(barCode);

                lineFeed();
                lineFeed();
                initialization();

                horizontalLine();

                alignCenter();
                fontA();
                text(ctx.getString(R.string.name_operator)+" : "+MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
                lineFeed();
                text(ctx.getString(R.string.code_operator)+" : "+MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());

                lineFeed();
                lineFeed();
                PackageInfo version = null;
                try {
                    version = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                    standardSize();
                    // The footer shows the app name with the package versionName. If package
                    // lookup fails, the line is skipped but the slip is still fed and cut.
                    text(String.format(ctx.getString(R.string.printed_by), ctx.getString(R.string.app_name)+" "+ version.versionName));
                } catch (PackageManager.NameNotFoundException e) {
                    Debug.e("PrinterManager", "NameNotFoundException", e);
                }
                endLineFeed();
                cut();
            }
        }

        Debug.d("PrinterManager", "printAsset() end is called");
    }

    private void printJustificatifForPayers(NoteTicket note, int nParts) {

        if (nParts > 0) {


            // nbPrintJ is incremented once per call, not once per payer.
            note.nbPrintJ++;
            for (int payer = 1; payer <= nParts; ++payer) {

                PaymentArrayList lstPayments = note.getPayments().getByPayerIndex(payer);
                // Payers with no payments are skipped, so no justificatif or asset slip is printed
                // for them.
                if (lstPayments == null || lstPayments.isEmpty())
                    continue;

                float amountPaid = lstPayments.getTotal();

                // This is the number of equal shares covered by the payer. For example, a total of
                // 100 split into 4 parts makes each share 25, so a payer who paid 50 gets 2. The
                // cast truncates, so 1.6 becomes 1.
                int justificatifNb = (int) (Tools.round(amountPaid / Tools.round(note.getTotalTTC() / note.getnParts(), 2), 2));

                String libelle = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.JUSTIFICATIF_LIBELLE, ctx.getString(R.string.prestations));

                Justificatif justificatif = new Justificatif(note.getTotalTTC(), note.taxes, note.idTicket, note.getTicketReference(), note.serviceDate, justificatifNb, amountPaid, libelle);

                // The justificatif is stored in the database only on a first launch. On every run
                // it is still added to the note's list and printed.
                if (printingTask.isFirstLaunch())
                    MyApplication.getInstance().getDatabase().justificatifSignatureHelper.insert(ctx, justificatif);

                note.getJustificatifs().add(justificatif);

                printJustificatif(note, justificatif);

                printAsset(note, payer);

            }
        }
    }

}
