/*
 * Builds the note ticket in two modes. print outputs priced copies, and printWithoutPrice outputs
 * an information or gift ticket with no prices. printTicket first updates a print counter:
 * nbPrintN for priced tickets and nbPrintG for information tickets. It does this only when the
 * printing task is on its first launch, and for priced tickets it may also store a PrintHistory
 * entry whose signature and software version later replace the note's own in the footer. It then
 * emits the header, an optional gift block, the column titles and the lines through the recursive
 * printDetailsNote. After that come totals and taxes when priced, the closing messages, the
 * website, the footer and the product references, then a feed and a cut.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Classe possedant les methodes d'impression de
 * l'application
 */
public class WaitingNoteManager extends PrinterManager{

    /**
     * Widths handed to the padding helpers: PAD_PRICE for the right-hand total after the unit
     * price, PAD_QTY for the quantity in front of the product name.
     */
    private final int PAD_PRICE = 8;
    private final int PAD_QTY = 4;

    public WaitingNoteManager(Context ctx, PrintingTask printingTask) {
        super(ctx, printingTask);
        Debug.d("PrinterManager", "WaitingNoteManager is called");
    }

    /**
     * Prints each line, then recurses into its attributes with pGroupZeroAmount set to true. The
     * top-level call passes false, so every top-level line prints. A nested attribute prints only
     * if PRINT_ZERO_PRODUCTS is on, its total is non-zero, or it is free.
     */
    private void printDetailsNote(List<OrderDetail> details, boolean pGroupZeroAmount) {
        Debug.d("PrinterManager", "printDetailsNote() is called");
        Debug.d("PrinterManager", "getDetails size " + details.size());
        for(OrderDetail ligne : details) {
            // Participation deja imprimee
            if (ligne.getOrderable().getId() == -5L && ligne.hasSameParticipation(details, ligne.getUuid())) {
                // This skip also bypasses the recursion at the end of the loop, so the skipped
                // line's attributes are not printed either.
                continue;
            }

            // The preference is read again for every line and for every level of recursion.
            boolean printZeroProducts = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_ZERO_PRODUCTS, false);
            // Example: an attribute with total 0, not free, and the preference off gives false ||
            // false || false || false, so it is hidden. Its own attributes are still visited
            // below.
            if (printZeroProducts || !pGroupZeroAmount || ligne.getTotalLineAmount(true) != 0 || ligne.isFree()) {
                boldOn();
                // Gestion alignement Taille
                String price;
                if (ligne.isFree()) {
                    price = ctx.getString(R.string.free);
                } else {
                    // Free lines show the free label instead. Otherwise the unit amount comes
                    // first and the rounded total is left-padded to PAD_PRICE.
                    price = " " + Tools.roundDecimals(ctx, ligne.getUnitLineAmount()) + Tools.padLeft(Tools.roundDecimals(ctx, ligne.getTotalLineAmount(false)), PAD_PRICE);
                }

                // On calcule l'alignement
                String nameProduct = Tools.padRight(String.format(Locale.getDefault(), "%d", ligne.getQuantity()), PAD_QTY) + ((ligne.getIdLine() > 0) ? " " : "") + normalizeForPrinter(ligne.getOrderable().getName());
                monoSpace();
                String localDetail = getDetailLine(nameProduct, price);
                text(localDetail);
                standardSize();
                lineFeed();

                // A second, indented line gives the decimal quantity whenever it differs from 1,
                // plus the price per unit when the orderable has a positive unit measure.
                if (ligne.getQuantityDecimal() != 1) {
                    String u = "";
                    if (ligne.getOrderable().getUnitMeasure() > 0) {
                        u = " (" + ligne.getPriceByUnitMeasureText(ctx) + ")";
                    }
                    text("    " + ligne.getQuantityDecimalText() + u);
                    lineFeed();
                } // End if

                if (ligne.getDiscount() != 0){
                    text(ctx.getString(R.string.discount) + " "+ligne.getDiscount()+"%");
                    lineFeed();
                }

                // les commentaires
                boolean printCommentsNotes = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_COMMENTS, false);
                // Comments print only when PRINT_COMMENTS is enabled and the comment is non-null
                // and non-empty.
                if(printCommentsNotes && ligne.getComment() != null && !ligne.getComment().isEmpty()){
                    text(ligne.getComment());
                    lineFeed();
                }
            }

            // Si besoin sous menu : Attributs
            printDetailsNote(ligne.getAttributes(), true);
        } // End boucle details ligne
    }

    public void print(NoteTicket note, int nbCopies) {
        Debug.d("PrinterManager", "print() is called");
        Debug.d("PrinterManager", "quantity = " + nbCopies);
        Debug.d("PrinterManager", "note = " + note.getIdentification());
        // Each copy runs the whole of printTicket. On a first launch the counter update and any
        // history insert therefore happen once per copy, and nbCopies of zero or less prints
        // nothing.
        for (int i = 1; i <= nbCopies; i++) { // affichage du ticket nbCopies fois
            printTicket(note, true);
        } // End for
    }

    /**
     * Pour les tickets d'info seulement
     */
    public void printWithoutPrice(NoteTicket note) {
        printTicket(note, false);
    }

    private void printTicket(NoteTicket note, boolean toPrice) {
        // Global
        PrintHistory duplicata = null;

        // Counters change only on the task's first launch, so a relaunched task prints again
        // without counting again.
        if(toPrice) { // Si l'impression n'est pas informative
            if(printingTask.isFirstLaunch()) {
                note.nbPrintN += 1; // incrémente le nombre d'impression
                Debug.d("PrinterManager", "note.getNbPrintN() = " + note.nbPrintN);
            } // End if
            // The count is taken after the increment, so the history entry records the updated
            // value.
            int localNbPrintN = note.nbPrintN;
            if(printingTask.isFirstLaunch()){ // Si c'est le 1er lancement de l'impression
                MyApplication.getInstance().getDatabase().sharedNoteHelper.updateNbPrintN(ctx, note);
            } // End if

            // A history entry is created only on the first launch and only when the updated count
            // is positive. Its date is the current service's date when one exists, and
            // note.serviceDate otherwise.
            if(printingTask.isFirstLaunch() && localNbPrintN > 0){

                // Selectionne une info de duplicata
                String date = note.serviceDate;
                if (ServiceManager.getInstance().getCurrent() != null) {
                    date = ServiceManager.getInstance().getCurrent().getDate();
                }
                int typeDuplicata = 20;     // Le seul qui nous interesse ici est le duplicata 20
                long idServer = note.idNote; // Creer l"historique du duplicata
                duplicata = new PrintHistory(-99, idServer, note.getIdentification(), date, localNbPrintN,
                        note.getDetails().size(), MyApplication.getInstance().getUserLogManager().getLoggedOperatorName(),
                        note.typeDocument, typeDuplicata, ctx.getString(R.string.reprint), Calendar.getInstance(Locale.getDefault()).getTime(), MyApplication.getInstance().getAppName());
                MyApplication.getInstance().getDatabase().duplicataHelper.insert(duplicata);
            }
        } else {
            // Car impression d'information
            if(printingTask.isFirstLaunch()){
                // Information tickets use the separate G counter, stored through noteHelper
                // instead of sharedNoteHelper.
                note.setNbPrintG(note.getNbPrintG() + 1);
            }
            int localNbPrintG = note.getNbPrintG();
            if(printingTask.isFirstLaunch()){
                MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintG(note);
            }
        }


        ////////////////////////////////////
        // IMPRESSION DE LA PARTIE HAUTE
        header(note);

        // ~~~~~~~~~~~~~~~~~ COUPON DE CADEAU
        if(!toPrice) {
            // Display message of gift
            alignCenter();
            mediumSize();
            text(LocalPreferenceManager.getInstance(ctx).getTicketGiftTitle());
            lineFeed();
            text(note.generateGTicket());
            lineFeed();
            alignLeft();
            standardSize();
        } // End if not toPrice

        ticketTop(note, false, null);
        alignLeft();	// Alignement à gauche

        // ~~~~~~~~~~~~~~~~~ TITRE PRODUIT / PRIX
        monoSpace();
        // Priced tickets add unit-price and total headings on the right; information tickets leave
        // the right side empty.
        if (toPrice) {
            text(getDetailLine(ctx.getString(R.string.qty) + " "
                    + ctx.getString(R.string.designation), ctx.getString(R.string.pu) + "   " + ctx.getString(R.string.total_s) + "  "));
        } else {
            text(getDetailLine(ctx.getString(R.string.qty) + " "
                    + ctx.getString(R.string.designation), ""));
        }
        standardSize();
        lineFeed();
        // Pour chaque article

        // ~~~~~~~~~~~~~~~~~~~ LES PRODUITS
        boolean printZeroProducts = false; // les ventes
        // Passing false makes every top-level grouped line print regardless of its amount.
        printDetailsNote(note.getGroupedDetails(), printZeroProducts);


        if(toPrice){
            // ~~~~~~~~~~~~~~~~~ SI PRIX ET TOTAL
            horizontalLine();

            // ~~~~~~~~~~~~~~~~~ ZONE TOTAL
            // ~~~~~~~~~~~~~~~~~ ZONE TOTAL
            fontB();
            mediumSize();
            alignRight();
            boldOn();

            // The subtotal line appears only for countries whose specification reports one.
            if(CountrySpecification.haveSubTotal()) { // Si le pays possede un HT
                standardSize();
                text(ctx.getString(R.string.subtotal) + " : " + Tools.roundDecimals(ctx, note.getSubTotal()) + currencySymbol);
                lineFeed();
            }

            // ~~~~~~~~~~~~~~~~~ DETAIL DES TAXES
            if (MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type()== 1)
                printTaxes(note);

            bigSize();
            // The total is printed at big size after any taxes.
            text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, note.getTotalTTC()) + currencySymbol); // On affiche le détail
            lineFeed();

            // The remaining amount is total minus payments. For example, a total of 25.00 with
            // 10.00 paid prints 15.00, and with no payment the line is omitted.
            float payment = note.getPayments().getTotal();
            if(payment != 0) {
                mediumSize();
                text(ctx.getString(R.string.stay_to_cash) + " : " + normalizeForPrinter(Tools.roundDecimals(ctx, note.getTotalTTC() - payment) + currencySymbol));
                lineFeed();
            } // End if stay to cash

            float tips = note.getTips();
            // Tips print only when strictly positive.
            if(tips > 0){
                standardSize();
                text(normalizeForPrinter(ctx.getResources().getString(R.string.total_tips) + " : " + Tools.roundDecimals(ctx, tips) + currencySymbol));
                lineFeed();
            }

            // Bold, font, alignment and size are reset so the closing section starts from
            // defaults.
            boldOff();
            fontA();
            alignLeft();
            standardSize();
        } // End if toPrice

        // ~~~~~~~~~~~~~~~~~ FIN TICKET
        horizontalLine();
        lineFeed();
        fontB();
        mediumSize();
        alignCenter();
        // The custom closing message falls back to the default end-of-ticket string.
        text(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printCstmMsg, ctx.getString(R.string.default_end_ticket)));
        lineFeed();
        standardSize();

        String msg = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printPromoMsg, "");
        if (!msg.isEmpty()) {
            lineFeed();
            // The promotional block prints only when that preference is non-empty.
            textTruncate(msg, 0);
            lineFeed();
        }

        alignCenter();

        //
        //  Footer Ticket
        //
        // Add website
        if (!userInfo.getWebsite().isEmpty()) {
            boldOn();
            // The online-order wording needs both the account option and ordering enabled on the
            // user info; otherwise the plain website wording is used.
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

        String softwareVersion = MyApplication.getInstance().getAppName();
        String sig;
        // When a history entry was created, its restitution signature and software version are
        // printed instead of the note's signature and the app name.
        if (duplicata != null) {
            Debug.d("PrinterManager", "shortSignature / duplicata");
            sig = duplicata.getRestitutionSignature(ctx);
            softwareVersion = duplicata.getSoftwareVersion();
        } else {
            Debug.d("PrinterManager", "shortSignature / ticket");
            sig = note.getRestitutionSignature(ctx);
        }
        footer(note, sig, softwareVersion, false);

        // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        // ~~~~~~~~~~~ ZONE IMPRESSION DES REFS PRODUITS ET DES ITEMS ONLINE ORDER
        // ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        for (OrderDetail detail : note.getDetails()) {
            if (detail.getOrderable().getPrestationQuantity() <= 0)
                printProductRef(detail, true);
        }

        // ~~~~~~~~~~~~~~~~~~~~~~~~~~ END OF TICKET
        Debug.d("PrinterManager", "endLineFeed() is called");
        endLineFeed(); // Fait defiler la feuille
        cut(); // Coupe le papier
    }

    /**
     * Prints one block per tax entry; an empty list prints nothing.
     */
    private void printTaxes(NoteTicket note) {
        if (!note.taxes.isEmpty()) {
            for (NoteTaxe taxe: note.taxes) {
                printTaxe(taxe);
            }
        }
    }

    private void printTaxe(NoteTaxe taxe) {
        boldOn();
        // The tax code prefix and the discount line are added only when Country reports France and
        // DOM-TOM.
        if (Country.Companion.isFranceAndDomTom())
            text(taxe.getCode() + " " + normalizeForPrinter(taxe.getTvaRate().getName() + " " + taxe.getTvaRate().getPercent() + "% : " + Tools.roundDecimals(ctx, taxe.getTotalTVA()) + currencySymbol));
        else
            text(normalizeForPrinter(taxe.getTvaRate().getName() + " " + taxe.getTvaRate().getPercent() + "% : " + Tools.roundDecimals(ctx, taxe.getTotalTVA()) + currencySymbol));

        boldOff();
        lineFeed();
        // Each tax is followed by its HT and TTC amounts on one line.
        text(ctx.getString(R.string.ht) + " = " + Tools.roundDecimals(ctx, taxe.getTotalHT()) + currencySymbol + " / " + ctx.getString(R.string.ttc) + " = " + Tools.roundDecimals(ctx, taxe.getTotalTTC()) + currencySymbol);
        lineFeed();
        if (Country.Companion.isFranceAndDomTom()) {
            if (taxe.getTotalDiscount() != 0) {
                text(ctx.getString(R.string.discount) + " = " + Tools.roundDecimals(ctx, taxe.getTotalDiscount()) + currencySymbol);
                lineFeed();
            }
        }
    }
}
