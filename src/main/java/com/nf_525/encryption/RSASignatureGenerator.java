/*
 * Builds a text record for each kind of fiscal document (audit events, reprints, period totals,
 * receipts, tickets, invoices, credit notes and archives), passes it to
 * RSASignatureManager._getSignature and returns that result. Each record is a fixed-order list of
 * fields joined by Tools.implode with ",", and tax lines are joined with "|". Amounts become
 * integers by scaling with 10 to the power MyApplication.getDecimals(). Several records carry a
 * previous signature or a certificate string supplied by the caller. Field order, separators and
 * formats decide the signed text, so changing any of them changes every value produced afterwards.
 */
package com.nf_525.encryption;

import android.content.Context;

import com.evvador.datas.NoteTicket;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.model.Justificatif;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.Event;

import java.text.ParseException;
import java.util.ArrayList;

public class RSASignatureGenerator {

    public static String TAG = RSASignatureGenerator.class.getSimpleName();



    /**
     * Taux + ":" + Total par taxe (x 10^décimales, arrondi inférieur) + "|" + Taux + ":" + Total par taxe + ...
     */
    public static String getTaxeFormatter(Context context, ArrayList<NoteTaxe> taxes) {
        // Each tax becomes "rate:scaled total", and the entries are joined with "|" in list order.
        // For example, a tax whose getPercent() yields 20 and whose getTotalTTC is 9.999, at 2
        // decimals, gives 9.999 × 100 = 999.9, floored to 999, so the entry is "20:999".
        ArrayList<String> taxeRaw = new ArrayList<>();
        for (NoteTaxe taxe : taxes) {
            // Math.floor rounds toward negative infinity, so a negative total such as -1.234 at 2
            // decimals gives -124, not -123. A scaled value beyond the int range is clamped to
            // Integer.MAX_VALUE or Integer.MIN_VALUE by the cast.
            taxeRaw.add(taxe.getTvaRate().getPercent() + ":" + (int) Math.floor(taxe.getTotalTTC() * Math.pow(10, MyApplication.getDecimals())));
        }
        return Tools.implode("|", taxeRaw);
    }
    /**
     * Returns the unsigned audit-event record so it can be logged or checked on its own; jet signs
     * this same text. Eight fields, including the report-signature flag and the previous
     * signature, are converted with String.valueOf and joined with "," in this order.
     */
    public static String jetStringSignature(Event jet){
        ArrayList<String> elements = new ArrayList<>();
        elements.add(String.valueOf(jet.getAuditId()));
        elements.add(String.valueOf(jet.getOperation()));
        elements.add(String.valueOf(jet.getDescription()));
        elements.add(String.valueOf(Event.signatureDateFormat.format(jet.getHorodatage())));
        elements.add(String.valueOf(jet.getOperateur()));
        elements.add(String.valueOf(jet.getTerminal()));
        elements.add(String.valueOf(jet.hasReportSignature()));
        elements.add(String.valueOf(jet.getPreviousSignature()));
        String signature = Tools.implode(",", elements);
        Debug.d(TAG, "jet is called");
        Debug.d(TAG, signature);
        return signature;
    }
    public static String jet(Context context, Event j){
        String stringToSignate = jetStringSignature(j);
        return RSASignatureManager._getSignature(context, stringToSignate);
    }
    /**
     * DUPLICATA
     */
    public static String duplicata(Context context, PrintHistory duplicata) {
        // Fields ID8 and ID9 are added as strings directly, so the signed text depends on the
        // first-signature flag and the last signature held by the PrintHistory.
        ArrayList<String> elements = new ArrayList<>();
        //[ID1]
        elements.add(String.valueOf(duplicata.getNDocument()));
        //[ID2]
        elements.add(String.valueOf(duplicata.getTypeDocument()));
        //[ID3]
        elements.add(String.valueOf(duplicata.getNbPrint()));
        //[ID4]
        elements.add(String.valueOf(duplicata.getNLog()));
        //[ID5]
        elements.add(PrintHistory.Companion.getSignatureDateFormat().format(duplicata.getDate()));
        //[ID6]
        elements.add(String.valueOf(duplicata.getNDocument()));
        //[ID7]
        elements.add(duplicata.getComment());
        //[ID8]
        elements.add(duplicata.isFirstSignature());
        //[ID9]
        elements.add(duplicata.getLastSignature());

        // Debug.d logs the exact text before signing, which lets a signature mismatch be traced
        // back to a single field.
        String signature = Tools.implode(",", elements);
        Debug.d(TAG, "duplicata is called");
        Debug.d(TAG, signature);
        return RSASignatureManager._getSignature(context, signature);
    }

    /**
     * TOTAL PERIOD Z
     */

    public static String total_period(Context context, TotalPeriod z) {
        // The tax breakdown, the period total and the perpetual cumulative total are all scaled
        // and floored. For example, 1500.75 at 2 decimals gives 150075. The date comes from the
        // period's calendar, formatted with TotalPeriod.signatureDateFormat.
        ArrayList<String> elements = new ArrayList<>();
        //[ID1]
        elements.add(getTaxeFormatter(context, z.getTaxes()));
        //[ID2]
        elements.add(String.valueOf((int) Math.floor(z.getTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        //[ID3]
        elements.add(String.valueOf((int) Math.floor(z.getCumulTotalPerpetual() * Math.pow(10, MyApplication.getDecimals()))));
        //[ID4]
        elements.add(TotalPeriod.signatureDateFormat.format(z.getCalendar().getTime()));
        //[ID5]
        elements.add(z.getPeriod());
        //[ID6]
        elements.add(z.getFirstSignature());
        //[ID7]
        elements.add(z.getLastSignature());
        String signature = Tools.implode(",", elements);
        Debug.d(TAG, "total_period is called");
        Debug.d(TAG, signature);
        return RSASignatureManager._getSignature(context, signature);
    }

    public static String justificatif(Context context, Justificatif justif) {
        // ID1 joins the document number and the receipt number with "-", so document "F12" and
        // number 3 give "F12-3". The date field is the raw string stored on the Justificatif and
        // is not reformatted.
        ArrayList<String> elements = new ArrayList<>();
        //[ID1]
        elements.add(justif.getnDocument() + "-" + justif.number);
        //[ID2]
        elements.add(String.valueOf((int) Math.floor(justif.amount * Math.pow(10, MyApplication.getDecimals()))));
        //[ID3]
        elements.add(justif.date);
        //[ID4]
        elements.add(justif.getnDocument());
        //[ID5]
        elements.add(justif.reportSignature);
        //[ID6]
        elements.add(justif.lastSignature);

        String signature = Tools.implode(",", elements);
        Debug.d(TAG, "justificatif is called");
        Debug.d(TAG, signature);
        return RSASignatureManager._getSignature(context, signature);
    }

    /**
     *  TICKET
     */
    public static String ticket(Context context, NoteTicket ticket, String certif){
        // The certif argument is the seventh and last field and follows getHasPreviousSignature.
        // The total uses getDynamicTotalTTC, scaled and floored.
        ArrayList<String> elements = new ArrayList<>();
        //[ID1]
        elements.add(getTaxeFormatter(context, ticket.taxes));
        //[ID2]
        elements.add(String.valueOf((int) Math.floor(ticket.getDynamicTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        //[ID3]
        try {
            // The stored date is parsed with Tools.dateFormat and rewritten with
            // Tools.signatureDateFormat, so the signed date text does not depend on how the date
            // is stored. If parsing fails, the literal "ParseException" takes its place, which
            // keeps the field count and positions unchanged.
            elements.add(Tools.signatureDateFormat.format(Tools.dateFormat.parse(ticket.getDate())));
        } catch (ParseException e) {
            elements.add("ParseException");
        }
        //[ID4]
        elements.add(ticket.getTicketReference());
        //[ID5]
        elements.add(ticket.typeOperation);
        //[ID6]
        elements.add(ticket.getHasPreviousSignature());
        //[ID7]
        elements.add(certif);

        String signature = Tools.implode(",", elements);
        Debug.d(TAG, "ticket is called");
        Debug.d(TAG, signature);
        return RSASignatureManager._getSignature(context, signature);
    }

    /**
     *  FACTURE
     */
    public static String facture(Context context, MyInvoice facture, String certif){
        // Invoice record of ten fields. Unlike the other totals, this total is cast to int without
        // Math.floor, so the scaled value is truncated toward zero: -12.349 at 2 decimals gives
        // -1234. The client contributes its toString, postal code and VAT value. ID9 is "N" when
        // certif is empty and "O" otherwise, and certif itself follows.
        ArrayList<String> elements = new ArrayList<>();
        //[ID1]
        elements.add(getTaxeFormatter(context, facture.taxes));
        //[ID2]
        elements.add(String.valueOf((int) (facture.getDynamicTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        //[ID3]
        try {
            // Uses the same date rewrite and "ParseException" fallback as ticket.
            elements.add(Tools.signatureDateFormat.format(Tools.dateFormat.parse(facture.getDate())));
        } catch (ParseException e) {
            elements.add("ParseException");
        }
        //[ID4]
        elements.add(facture.getInvoiceReference());
        //[ID5]
        elements.add("Facture");
        //[ID6]
        elements.add(facture.getClient().toString());
        //[ID7]
        elements.add(facture.getClient().getPostalCode());
        //[ID8]
        elements.add(facture.getClient().getTva());
        //[ID9]
        elements.add(certif.isEmpty() ? "N" : "O"); // TODO : est ce qu'elle a été mis à jour (reprise de jet)
        //[ID10]
        elements.add(certif);

        String signature = Tools.implode(",", elements);
        Debug.d(TAG, "complement is called");
        Debug.d(TAG, signature);
        return RSASignatureManager._getSignature(context, signature);
    }

    /**
     *  AVOIR
     */

    public static String note(Context context, NoteTicket facture, String ref, String certif) {
        // Credit-note record: ref is the first field and getrNote the fourth. ID6 is "N" when
        // certif is empty and "O" otherwise, and certif comes last.
        ArrayList<String> elements = new ArrayList<>();
        // [ID1]
        elements.add(ref);
        // [ID2]
        elements.add(String.valueOf((int) Math.floor(facture.getDynamicTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        // [ID3]
        try {
            // Uses the same date rewrite and fallback as ticket, so a bad date still leaves seven
            // fields.
            elements.add(Tools.signatureDateFormat.format(Tools.dateFormat.parse(facture.getDate())));
        } catch (ParseException e) {
            elements.add("ParseException");
        }
        // [ID4]
        elements.add(facture.getrNote());
        // [ID5]
        elements.add(facture.typeOperation);
        // [ID6]
        elements.add(certif.isEmpty() ? "N" : "O"); // TODO : est ce qu'elle a été mis à jour (reprise de jet)
        // [ID7]
        elements.add(certif);

        String signature = Tools.implode(",", elements);
        Debug.d(TAG, "note is called");
        Debug.d(TAG, signature);
        return RSASignatureManager._getSignature(context, signature);
    }

    /**
     * Signs the given text as it is, adding no fields, so the caller supplies the full content to
     * be signed.
     */
    public static String archive_file(Context context, String file) {
        return RSASignatureManager._getSignature(context, file);
    }

    public static String archive(Context context, EndOfPeriod period, String reference, String archiveChecksum, boolean hasPreviousArchive) {
        // The tax lines are built inline in the same "rate:scaled total" form as getTaxeFormatter.
        // ID4 reads the integer stored under LocalPreferenceConstant.prefix, with 1 passed as the
        // fallback. ID6 maps hasPreviousArchive true to "N" and false to "O". The last field is
        // the checksum supplied by the caller.
        ArrayList<String> elements = new ArrayList<>();
        // [ID1]
        ArrayList<String> taxes = new ArrayList<>();
        for (NoteTaxe taxe : period.totalPeriod.getTaxes()) {
            taxes.add(taxe.getTvaRate().getPercent() + ":" + (int) Math.floor(taxe.getTotalTTC() * Math.pow(10, MyApplication.getDecimals())));
        }
        elements.add(Tools.implode("|", taxes));
        // [ID2]
        elements.add(String.valueOf((int) Math.floor(period.totalPeriod.getTotalTTC() * Math.pow(10, MyApplication.getDecimals()))));
        // [ID3]
        elements.add(reference);
        // [ID4]
        elements.add(String.valueOf(LocalPreferenceManager.getInstance(context).getInteger(LocalPreferenceConstant.prefix, 1)));
        // [ID5]
        elements.add("Archive_fiscale");
        // [ID6]
        elements.add(hasPreviousArchive ? "N" : "O");
        // [ID7]
        elements.add(archiveChecksum);

        String signature = Tools.implode(",", elements);
        return RSASignatureManager._getSignature(context, signature);
    }
}
