/*
 * Builds signed archive files from the stored sales data and records them in the local database.
 * The end-of-period constructor passes doInBackground, onPostExecute and an error handler to
 * Observable.Companion.fromCallable. doInBackground reads the last archive row to chain
 * signatures, computes the new signature and assembles one XML string covering tickets, invoices,
 * notes, justificatifs, duplicatas, period totals, cash movements and traced events. onPostExecute
 * writes that XML with a detached signature file, zips both, inserts the archive row, links it to
 * the period and starts an upload. The other constructor zips the already stored archives of
 * several periods together with a freshly written cumulative-totals XML. The fields idArchive,
 * lastSignature and signature are filled in doInBackground before any XML is built, because the
 * root attributes embed them.
 */
package com.nf_525.archives;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.AccountClientHistoryHelper;
import com.evvador.database.ArchiveHelper;
import com.evvador.database.DuplicataHelper;
import com.evvador.database.JustificatifSignatureHelper;
import com.evvador.database.NoteSignatureHelper;
import com.evvador.database.shared_tickets.NoteDetailHelper;
import com.evvador.database.shared_tickets.NoteTVAHelper;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.DetailTVACursor;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._ArchiveSync;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PaymentArrayList;
import com.google.gson.JsonObject;
import com.nf_525.encryption.RSASignatureGenerator;
import com.nf_525.tracing.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance handles one archive. All work starts in a constructor, so callers only construct
 * it, passing a Runnable where they want to know when an end-of-period archive is finished.
 */
public class ArchiveGenerator {
    private static final String TAG = "ArchiveGenerator";

    public static final String CATEGORY_NF525 = "(NF525) B";
    /**
     * Written as the documentation attribute of the tracages element.
     */
    public static final String TRACING_DOCUMENTATION = "https://docs.example/SM04%20-%20Notice%20JET-%2002_2022-5.pdf";
    public static final String ARCHIVE_DOCUMENTATION = "https://docs.example/SM03%20-%20Notice%20Archives%20-%2002_2022-6.pdf";

    /**
     * Archive number written into the root element. It is 1 when no archive exists yet, and
     * otherwise the last stored id plus one; for example, a last row id of "41" gives 42.
     */
    private long idArchive;

    private final String fileName;
    /**
     * Set only by the end-of-period constructor, as the XML file name with "_signature" appended.
     */
    private String signatureFileName;
    private final String date;
    /**
     * Signature of the previous archive, chained into the new one. It stays empty for the very
     * first archive.
     */
    private String lastSignature;
    private String signature;
    private final Context ctx;

    private EndOfPeriod endOfPeriod;
    /**
     * Optional callback run after a successful end-of-period save. It may be null.
     */
    private Runnable runnable;
    /**
     * Shared by all instances and static helpers. It gives a 14-digit local timestamp, year first
     * down to seconds, used for creation dates and tracing dates.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());

    /**
     * Runs entirely on the calling thread and performs file and database I/O. It collects the
     * archive file of every period in totalPeriods that has a stored archive row, then adds a
     * cumulative XML for totalPeriod. isYear is stored with the new archive row.
     */
    public ArchiveGenerator(Context ctx, TotalPeriod totalPeriod, ArrayList<TotalPeriod> totalPeriods, boolean isYear) {
        this.ctx = ctx;
        date = dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());
        // The name already ends in .zip, unlike the end-of-period constructor, which adds the
        // suffix later. It combines the current login and the period.
        fileName = "nf525_archive_tracing_"+ MyApplication.getInstance().getLogin()+"_"+totalPeriod.getPeriod()+".zip";

        final ArrayList<File> archives = new ArrayList<>();
        for (TotalPeriod totalPeriodMonth : totalPeriods) {
            final ArchiveHelper.ArchiveCursor archiveCursor = MyApplication.getInstance().getDatabase().archiveHelper.get(totalPeriodMonth.getIdArchive());
            // Periods whose archive id has no row are skipped silently, so the zip may hold fewer
            // entries than totalPeriods.
            if (archiveCursor != null) {
                archives.add(new File(ctx.getFilesDir(), archiveCursor.file));
            }
        }

        // Built before any file is touched. It only covers totalPeriod's own totals and tax lines.
        final String filedata = writeMonthXMLFile(totalPeriod);
        // MAKE THE DIRECTORY
        final File folder = new File(ctx.getExternalFilesDir(null) +"/archives");
        // Creates the external archives folder, although this constructor writes only to internal
        // storage.
        folder.mkdirs();
        try {
            // Opened with append false, so a previous cumulative file for the same period is
            // overwritten.
            final File file = new File(ctx.getFilesDir(), "cumul_"+totalPeriod.getPeriod()+".xml");
            final FileOutputStream fop = new FileOutputStream(file, false);
            final OutputStreamWriter osw  = new OutputStreamWriter(fop);
            try (final BufferedWriter bWriter = new BufferedWriter(osw)) {
                bWriter.write(filedata);
                bWriter.flush();
            }
            // Added only after a successful write. On an IOException the zip is still built, just
            // without the cumulative entry.
            archives.add(file);
        } catch (IOException e) {
            Debug.e(TAG, "IOException " + e.getMessage());
        }
        final File zipFile = new File(ctx.getFilesDir(), fileName);
        // The archive row and the period link are written only when zipping reports success. A
        // failed zip leaves the database untouched.
        if (zip(archives, zipFile)) {
            final long idArchive = MyApplication.getInstance().getDatabase().archiveHelper.insert(date, fileName, totalPeriod.getId(), totalPeriod.getPeriod(), signature, isYear);
            MyApplication.getInstance().getDatabase().totalPeriodHelper.updateWithArchive(totalPeriod.getId(), idArchive);
        }
    }

    /**
     * Resets the chaining fields to their first-archive defaults. doInBackground replaces them
     * when an earlier archive exists.
     */
    public ArchiveGenerator(Context ctx, EndOfPeriod endOfPeriod, Runnable runnable){
        idArchive = 1L;
        lastSignature = "";
        signature = "";
        this.ctx = ctx;
        this.runnable = runnable;
        this.endOfPeriod = endOfPeriod;
        // The XML name ends in .xml. _goSaveFiles later adds ".zip", so the stored name ends in
        // ".xml.zip".
        fileName = "nf525_archive_"+ MyApplication.getInstance().getLogin()+"_"+endOfPeriod.totalPeriod.getPeriod()+".xml";
        signatureFileName = fileName+"_signature";
        date = dateFormat.format(Calendar.getInstance(Locale.getDefault()).getTime());
        // doInBackground's returned XML string is passed on to onPostExecute. The error handler
        // only logs the message, and nothing is written to the database from it.
        Observable.Companion.fromCallable(this::doInBackground,
                this::onPostExecute,
                throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    /**
     * Order matters here. idArchive, lastSignature and signature must be set before writeXMLFile,
     * because buildRootAttributes reads all three. getLastRow is expected to return the id at
     * index 0 and the signature at index 1.
     */
    protected String doInBackground() {
        final String[] rows = MyApplication.getInstance().getDatabase().archiveHelper.getLastRow();
        boolean isFirst = true;
        // A null row means no archive exists yet. isFirst then stays true, idArchive stays 1 and
        // lastSignature stays empty.
        if (rows != null) {
            isFirst = false;
            // Long.valueOf throws NumberFormatException if the stored id is not numeric, which
            // ends this run through the error handler.
            idArchive = Long.valueOf(rows[0]) + 1;
            lastSignature = rows[1];
        }
        signature = RSASignatureGenerator.archive(ctx, endOfPeriod, date, lastSignature, isFirst);
        return writeXMLFile();
    }

    /**
     * A null name from _goSaveFiles means the write or the zip failed. In that case no row is
     * inserted, no toast is shown and the runnable is not run.
     */
    protected Unit onPostExecute(String filedata) {
        final String fileNameZip = _goSaveFiles(filedata);
        if (fileNameZip != null) {
            // The stored file is the zip name, not the bare XML name, and isYear is always false
            // for end-of-period archives.
            final long idArchive = MyApplication.getInstance().getDatabase().archiveHelper.insert(date, fileNameZip, endOfPeriod.totalPeriod.getId(), endOfPeriod.totalPeriod.getPeriod(), signature, false);
            MyApplication.getInstance().getDatabase().totalPeriodHelper.updateWithArchive(endOfPeriod.totalPeriod.getId(), idArchive);
            Toast.makeText(ctx, R.string.synchronize_archives, Toast.LENGTH_SHORT).show();
            // The upload runs on a new thread that is not awaited, so the runnable below runs
            // while sending may still be in progress.
            new Thread(() -> _ArchiveSync.send(ctx, new MyHttpConnection(ctx))).start();
            if (runnable != null) {
                runnable.run();
            }
        }
        return null;
    }

    /**
     * Returns the app label followed by the package versionName, or "Undefined" when the package
     * lookup throws.
     */
    public String getSoftwareVersion(){
        final String version;
        try {
            final PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            version = ctx.getString(R.string.app_name)+" "+pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Debug.e(TAG, "NameNotFoundException " + e.getMessage());
            return "Undefined";
        }
        return version;
    }

    /**
     * Each attribute is padded with spaces and the list is joined with a space, which only adds
     * whitespace between attributes. Values are inserted as they are, without escaping.
     */
    private String buildRootAttributes(){
        final ArrayList<String> attrs = new ArrayList<>();
        // getTotals is read by position: index 0 fills the perpetual grand total and index 1 the
        // perpetual absolute total.
        final String[] cumuls = MyApplication.getInstance().getDatabase().totalPeriodHelper.getTotals();
        String versionLog = getSoftwareVersion();

        attrs.add(" id-archive=\""+ idArchive +"\" ");
        attrs.add(" id-total-periode=\""+ endOfPeriod.totalPeriod.getId() +"\" ");
        attrs.add(" periode=\""+ endOfPeriod.totalPeriod.getPeriod() +"\" ");
        attrs.add(" date-creation=\""+ date +"\" ");
        attrs.add(" version-logiciel=\""+ versionLog +"\" ");
        attrs.add(" cumul-grand-total=\""+ endOfPeriod.totalPeriod.getTotalTTC() +"\" ");
        attrs.add(" cumul-grand-total-ht=\""+ endOfPeriod.totalPeriod.getTotalHT() +"\" ");
        attrs.add(" cumul-grand-total-absolue=\""+ endOfPeriod.totalPeriod.getTotalAbsolute() +"\" ");
        attrs.add(" cumul-grand-total-perpetuel=\""+ cumuls[0] +"\" ");
        attrs.add(" cumul-grand-total-perpetuel-absolue=\""+ cumuls[1] +"\" ");
        // The register code comes from the local prefix preference and defaults to 1 when it is
        // unset.
        attrs.add(" code-caisse=\""+ LocalPreferenceManager.getInstance(ctx).getInteger(LocalPreferenceConstant.prefix, 1) +"\" ");
        attrs.add(" signature=\""+ signature +"\" ");
        attrs.add(" signature-precedente=\""+ lastSignature +"\" ");
        attrs.add(" documentation=\"https://docs.example/SM03%20-%20Notice%20Archives%20-%2002_2022-6.pdf\" ");
        return TextUtils.join(" ", attrs);
    }

    /**
     * Shared by the end-of-period archive and the cumulative month file, so both describe a period
     * with the same attribute set.
     */
    private String buildTotalPeriodRootAttributes(TotalPeriod totalPeriod){
        final ArrayList<String> attrs = new ArrayList<>();

        attrs.add(" id=\""+ totalPeriod.getId() +"\" ");
        attrs.add(" periode=\""+ totalPeriod.getPeriod() +"\" ");
        attrs.add(" cumul-grand-total=\""+ totalPeriod.getTotalTTC() +"\" ");
        attrs.add(" cumul-grand-total-ht=\""+ totalPeriod.getTotalHT() +"\" ");
        attrs.add(" cumul-grand-total-absolue=\""+ totalPeriod.getTotalAbsolute() +"\" ");
        attrs.add(" cumul-grand-total-perpetuel=\""+ totalPeriod.getCumulTotal() +"\" ");
        attrs.add(" cumul-grand-total-perpetuel-absolue=\""+ totalPeriod.getCumulTotalPerpetual() +"\" ");
        attrs.add(" date-periode=\""+ totalPeriod.getDatePeriod() +"\" ");
        attrs.add(" date=\""+ totalPeriod.getDate() +"\" ");
        attrs.add(" tickets-factures=\""+ totalPeriod.getCount() +"\" ");
        attrs.add(" report-signature=\""+totalPeriod.getFirstSignature()+"\" ");
        attrs.add(" signature-precedente=\""+totalPeriod.getLastSignature()+"\" ");
        attrs.add(" signature=\""+totalPeriod.getSignature()+"\" ");
        attrs.add(" type-periode=\""+totalPeriod.getCodeEvent()+"\" ");
        return TextUtils.join(" ", attrs);
    }

    /**
     * One attribute set per tax rate line of a period total. The rate's name, percent and id are
     * read from its TVA rate object.
     */
    private String buildTaxeTotalPeriodAttributes(NoteTaxe noteTaxe){
        final ArrayList<String> attrs = new ArrayList<>();

        attrs.add(" id=\""+ noteTaxe.getId() +"\" ");
        attrs.add(" total-tva=\""+ noteTaxe.getTotalTVA() +"\" ");
        attrs.add(" total-remise=\""+ noteTaxe.getTotalDiscount() +"\" ");
        attrs.add(" total-ttc=\""+noteTaxe.getTotalTTC()+"\" ");
        attrs.add(" total-ht=\""+noteTaxe.getTotalHT()+"\" ");
        attrs.add(" n-ligne=\""+noteTaxe.getLine()+"\" ");
        attrs.add(" n-tva=\""+noteTaxe.getTvaRate().getName()+"\" ");
        attrs.add(" taux-tva=\""+noteTaxe.getTvaRate().getPercent()+"\" ");
        attrs.add(" id-tva=\""+noteTaxe.getTvaRate().getId()+"\" ");
        return TextUtils.join(" ", attrs);
    }

    /**
     * Free-text address and name fields are URL-encoded, so a city of "Le Mans" is written as
     * "Le+Mans". Numeric and code fields go in unchanged.
     */
    private String buildTicketRootAttributes(NoteTicket noteTicket){
        final ArrayList<String> attrs = new ArrayList<>();
        attrs.add(" identifiant=\""+ noteTicket.idTicket +"\" ");
        attrs.add(" n-note=\""+ noteTicket.getnNote() +"\" ");
        attrs.add(" r-note=\""+ noteTicket.getrNote() +"\" ");
        attrs.add(" r-service-note=\""+ noteTicket.getrServiceNote() +"\" ");
        attrs.add(" n-ticket=\""+ noteTicket.getTicketNumber()  +"\" ");
        attrs.add(" r-ticket=\""+ noteTicket.getTicketReference() +"\" ");
        attrs.add(" version-logiciel=\""+ noteTicket.getSoftwareVersion()  +"\" ");
        attrs.add(" impression-n=\""+ noteTicket.nbPrintN  +"\" ");
        attrs.add(" impression-t=\""+ noteTicket.getNbPrintT() +"\" ");
        attrs.add(" impression-f=\""+ noteTicket.getNbPrintF() +"\" ");
        attrs.add(" impression-j=\""+ noteTicket.nbPrintJ +"\" ");
        attrs.add(" societe=\""+ encodeURL(noteTicket.getSociety()) +"\" ");
        attrs.add(" adresse=\""+ encodeURL(noteTicket.getAddress()) +"\" ");
        attrs.add(" code-postal=\""+ encodeURL(noteTicket.getPostalCode()) +"\" ");
        attrs.add(" ville=\""+ encodeURL(noteTicket.getCity()) +"\" ");
        attrs.add(" pays=\""+ encodeURL(noteTicket.getCodeCountry()) +"\" ");
        // The seller and operator attributes both come from getIdLog and getNLog, so they always
        // carry the same values.
        attrs.add(" code-vendeur=\""+ noteTicket.getIdLog() +"\" ");
        attrs.add(" nom-vendeur=\""+ encodeURL(noteTicket.getNLog()) +"\" ");
        attrs.add(" code-operateur=\""+ noteTicket.getIdLog() +"\" ");
        attrs.add(" nom-operateur=\""+ encodeURL(noteTicket.getNLog()) +"\" ");
        attrs.add(" code-caisse=\""+ noteTicket.getCodeDevice()  +"\" ");
        attrs.add(" n-clients=\""+ noteTicket.getNPeople()  +"\" ");
        attrs.add(" date=\""+ noteTicket.getDate()  +"\" ");
        attrs.add(" type-operation=\""+ noteTicket.typeOperation  +"\" ");
        attrs.add(" type-document=\""+ noteTicket.typeDocument  +"\" ");
        attrs.add(" n-lignes=\""+ noteTicket.getDetails().size()  +"\" ");
        attrs.add(" signature=\""+ noteTicket.signature  +"\" ");
        attrs.add(" report-signature=\""+noteTicket.getHasPreviousSignature()+"\" ");
        attrs.add(" total-ttc=\""+ noteTicket.getTotalTTC()  +"\" ");
        attrs.add(" total-ht=\""+ noteTicket.totalHT  +"\" ");
        attrs.add(" service-date=\""+noteTicket.serviceDate+"\" ");
        attrs.add(" service-numero=\""+noteTicket.getService().getNumber()+"\" ");
        attrs.add(" fidelite-initiale=\""+noteTicket.currentFidelityPoints+"\" ");
        // The array is read by position: index 1 holds points used and index 0 holds points
        // earned. Both are rounded to two decimals.
        final float[] tabPoints = noteTicket.getTotalPointsArray();
        attrs.add(" fidelite-utilise=\""+ Tools.round(tabPoints[1], 2) +"\" ");
        attrs.add(" fidelite-gagne=\""+ Tools.round(tabPoints[0], 2) +"\" ");
        attrs.add(" envoi-mail=\"1\" ");
        // Only the first linked order's document number is written, even when the ticket has
        // several orders.
        if (!noteTicket.getIdsOrder().isEmpty()) {
            attrs.add(" commande=\"" + noteTicket.getIdsOrder().get(0).getNDocument() + "\" ");
        }
        // Each transmitter entry becomes an attribute named after its "id", with its "value"
        // HTML-encoded. The id itself is written without encoding, so it must already be a valid
        // attribute name.
        if (noteTicket.invoicingTerms.has("transmitter")) {
            for (int i=0;i<noteTicket.invoicingTerms.getAsJsonArray("transmitter").size();i++) {
                final JsonObject jsonObject = noteTicket.invoicingTerms.getAsJsonArray("transmitter").get(i).getAsJsonObject();
                attrs.add(jsonObject.get("id").getAsString() + "=\"" + TextUtils.htmlEncode(jsonObject.get("value").getAsString()) + "\" ");
            }
        }
        return TextUtils.join(" ", attrs);
    }

    /**
     * Encodes with UTF-8, which every Java platform supports, so the "N/A" branch is practically
     * unreachable. A null name makes URLEncoder throw NullPointerException, which this method does
     * not catch.
     */
    private static String encodeURL(String name){
        try {
            return URLEncoder.encode(name, "utf-8");
        } catch (UnsupportedEncodingException e) {
            return "N/A";
        }
    }

    /**
     * Attributes for one ticket line. Only the product name and comment are URL-encoded; seller
     * and user codes both come from idLog.
     */
    private String buildArticleRootAttributes(NoteDetailHelper.TicketDetailRow noteDetail){
        final ArrayList<String> attrs = new ArrayList<>();
        attrs.add(" id=\""+ noteDetail.id +"\" ");
        attrs.add(" n-document=\""+ noteDetail.nDocument +"\" ");
        attrs.add(" n-ligne=\""+ noteDetail.nLine  +"\" ");
        attrs.add(" id-article=\""+ noteDetail.idProduct  +"\" ");
        attrs.add(" prix-article=\""+ noteDetail.basePrice  +"\" ");
        attrs.add(" origine=\""+ noteDetail.origin  +"\" ");
        attrs.add(" n-article=\""+ encodeURL(noteDetail.name)  +"\" ");
        attrs.add(" quantite=\""+ noteDetail.quantity  +"\" ");
        attrs.add(" remise=\""+ noteDetail.discount  +"\" ");
        attrs.add(" quantite-mesure=\""+ noteDetail.quantityDecimal  +"\" ");
        attrs.add(" type-operation=\""+ noteDetail.typeOperation  +"\" ");
        attrs.add(" code-utilisateur=\""+ noteDetail.idLog  +"\" ");
        attrs.add(" date=\""+ noteDetail.date  +"\" ");
        attrs.add(" code-caisse=\""+ noteDetail.codeDevice  +"\" ");
        attrs.add(" code-vendeur=\""+ noteDetail.idLog  +"\" ");
        attrs.add(" code-operation=\""+ noteDetail.codeOperation  +"\" ");
        attrs.add(" commentaire=\""+ encodeURL(noteDetail.comment)  +"\" ");
        attrs.add(" offert=\""+ noteDetail.free +"\" ");
        attrs.add(" offert-fidelite=\""+ noteDetail.useFidelity +"\" ");
        attrs.add(" points-fidelite=\""+ noteDetail.points +"\" ");
        attrs.add(" exclu-ca=\""+ noteDetail.excluded +"\" ");
        return TextUtils.join(" ", attrs);
    }

    /**
     * One VAT breakdown row of an article. It is emitted as an article-total child, and
     * id-ligne-article and id-ticket tie it back to its line and ticket.
     */
    private String buildArticleTVARootAttributes(DetailTVACursor detailTVAHelper){
        final ArrayList<String> attrs = new ArrayList<>();
        attrs.add( " id-ligne=\""+detailTVAHelper.id+"\" ");
        attrs.add( " unitaire-ht=\""+detailTVAHelper.htUnit+"\" ");
        attrs.add( " total-ht=\""+detailTVAHelper.htTotal+"\" ");
        attrs.add( " unitaire-ttc=\""+detailTVAHelper.ttcUnit+"\" ");
        attrs.add( " total-ttc=\""+detailTVAHelper.ttcTotal+"\" ");
        attrs.add( " total-remise=\""+detailTVAHelper.discountTotal+"\" ");
        attrs.add( " n-tva=\""+detailTVAHelper.nTva+"\" ");
        attrs.add( " taux-tva=\""+detailTVAHelper.rate+"\" ");
        attrs.add( " repartition=\""+detailTVAHelper.repartition+"\" ");
        attrs.add( " id-ligne-article=\""+detailTVAHelper.idLine+"\" ");
        attrs.add( " id-ticket=\""+detailTVAHelper.idNote+"\" ");
        return TextUtils.join(" ", attrs);
    }

    /**
     * Shared by ticket payments and cash-drawer entries and exits, so every movement element
     * carries the same attributes. Seller and user codes both come from getLog.
     */
    private String buildPaymentRootAttributes(Movement movement){
        final ArrayList<String> attrs = new ArrayList<>();
        attrs.add( " id=\""+movement.getId()+"\" " );
        attrs.add( " n-document=\""+encodeURL(movement.getDocument())+"\" " );
        attrs.add( " id-reglement=\""+movement.getPaymentMean().getId()+"\" " );
        attrs.add( " libelle-reglement=\""+encodeURL(movement.getPaymentMean().getName())+"\" " );
        attrs.add( " montant-total=\""+movement.getSum()+"\" " );
        attrs.add( " qte=\""+movement.getQuantity()+"\" " );
        attrs.add( " libelle-devise=\""+movement.getnCurrency()+"\" " );
        attrs.add( " code-utilisateur=\""+movement.getLog()+"\" " );
        attrs.add( " date=\""+movement.getDate()+"\" " );
        attrs.add( " centre-profit=\""+encodeURL(movement.getProfitCenter())+"\" " );
        attrs.add( " code-caisse=\""+ movement.getCodeDevice()  +"\" " );
        attrs.add( " code-vendeur=\""+ movement.getLog()  +"\" " );
        attrs.add( " code-operation=\""+ movement.getAction()  +"\" " );
        attrs.add( " type-operation=\""+ encodeURL(movement.getCodeOperation())  +"\" " );
        attrs.add( " commentaire=\""+ encodeURL(movement.getComment())  +"\" " );
        return TextUtils.join(" ", attrs);
    }

    /**
     * One VAT total of a ticket. Only the document number and the VAT label are URL-encoded.
     */
    private String buildTaxeRootAttributes(NoteTVAHelper.TaxeCursor taxeHelper){
        final ArrayList<String> attrs = new ArrayList<>();
        attrs.add( " identifiant=\""+taxeHelper.id+"\" " );
        attrs.add( " n-document=\""+encodeURL(taxeHelper.nDocument)+"\" " );
        attrs.add( " n-ligne=\""+taxeHelper.nLine+"\" " );
        attrs.add( " total-ht=\""+taxeHelper.totalHT+"\" "); // total HT
        attrs.add( " identifiant-tva=\""+taxeHelper.idTva+"\" "); // tva ID
        attrs.add( " libelle-tva=\""+encodeURL(taxeHelper.nTva)+"\" "); // libele tva
        attrs.add( " taux-tva=\""+taxeHelper.rate+"\" ");
        attrs.add( " montant-tva=\""+taxeHelper.totalTVA+"\" "); // montant tva
        attrs.add( " total-remise=\""+taxeHelper.totalDiscount+"\" ");
        attrs.add( " total-ttc=\""+taxeHelper.totalTTC+"\" ");
        return TextUtils.join(" ", attrs);
    }

    /**
     * Builds a client account credit movement. n-ligne is always "1", and the old and new balances
     * show how the credit changed.
     */
    private String buildCreditRootAttributes(AccountClientHistoryHelper.ClientAccountCursor noteClientHelper){
        final ArrayList<String> attrs = new ArrayList<>();
        attrs.add( " identifiant=\""+noteClientHelper.id+"\" " );
        attrs.add( " n-document=\""+noteClientHelper.nDocument+"\" " );
        attrs.add( " date=\""+noteClientHelper.date+"\" " );
        attrs.add( " n-ligne=\"1\" " );
        attrs.add( " total-ttc=\""+noteClientHelper.amount+"\" " );
        attrs.add( " identifiant-client=\""+noteClientHelper.idClient+"\" " );
        attrs.add( " identifiant-facture=\""+noteClientHelper.idNote+"\" " );
        attrs.add( " ancien-solde=\""+noteClientHelper.oldCredit+"\" " );
        attrs.add( " nouveau-solde=\""+noteClientHelper.newCredit+"\" " );
        return TextUtils.join(" ",attrs);
    }

    /**
     * descriptif is the title taken from the event's JSON description. format is always written as
     * "JSON", and the timestamp goes through the shared dateFormat.
     */
    private static String buildTracingRootAttributes(Event tracing, String descriptif){
        final ArrayList<String> attrs = new ArrayList<>();
        attrs.add( " id=\""+tracing.getAuditId()+"\" " );
        attrs.add( " nf525-operation=\""+tracing.getOperation()+"\" " );
        attrs.add( " descriptif=\""+encodeURL(descriptif)+"\" " );
        attrs.add( " operateur=\""+encodeURL(tracing.getOperateur())+"\" " );
        attrs.add( " format=\"JSON\" " );
        attrs.add( " date=\""+dateFormat.format(tracing.getHorodatage())+"\" " );
        attrs.add( " date-periode=\""+tracing.getPeriodDate()+"\" " );
        attrs.add( " report-signature=\""+tracing.hasReportSignature()+"\" " );
        attrs.add( " code-caisse=\""+ tracing.getTerminal()  +"\" " );
        attrs.add( " signature=\""+ tracing.getSignature()  +"\" " );
        attrs.add( " signature-precedente=\""+tracing.getPreviousSignature()+"\" " );
        return TextUtils.join(" ", attrs);
    }

    /**
     * Each event's description must be JSON with a "title" string and a "datas" object, or the
     * event is left out. Every key of datas becomes one complement element with its value
     * URL-encoded.
     */
    private static String buildTracingRootContent(ArrayList<Event> tracings){
        // The wrapper element is always emitted, so a period with no valid events still yields an
        // empty tracages element.
        final StringBuilder sb = new StringBuilder();
        sb.append("<tracages ");
        final ArrayList<String> attrs = new ArrayList<>();
        attrs.add(" documentation=\""+ TRACING_DOCUMENTATION+"\" ");
        sb.append(TextUtils.join(" ", attrs));
        sb.append(">");
        for (Event tracing : tracings) {
            // The buffer length is recorded before each event, so a failure partway through can be
            // rolled back without leaving half an element behind.
            final int start = sb.length();
            try {
                final JSONObject description = new JSONObject(tracing.getDescription());
                sb.append("<tracage ");
                sb.append(buildTracingRootAttributes(tracing, description.getString("title")));
                sb.append(" >");
                final JSONObject data = description.getJSONObject("datas");
                final Iterator<String> keys = data.keys();
                while(keys.hasNext()){
                    final String key = keys.next();
                    final ArrayList<String> compAttrs = new ArrayList<>();
                    // The data key is inserted unencoded as the donnee value, while the value
                    // itself is URL-encoded.
                    compAttrs.add(" donnee=\""+key+"\" ");
                    compAttrs.add(" valeur=\""+encodeURL(data.getString(key))+"\" ");
                    sb.append("<complement ");
                    sb.append(TextUtils.join(" ", compAttrs));
                    sb.append(" />");
                }
                sb.append("</tracage>");
            } catch (JSONException e) {
                // Truncating back to start drops everything appended for this event, including an
                // opening tracage tag, so the document stays well formed and the loop continues
                // with the next event.
                sb.setLength(start);
                Debug.e(TAG, "JSONException " + e.getMessage());
            } catch (NullPointerException e) {
                // A NullPointerException raised while building an event is handled the same way:
                // its partial output is removed and the event is skipped.
                sb.setLength(start);
                Debug.e(TAG, "NullPointerException " + e.getMessage());
            }
        }
        sb.append("</tracages>");
        return sb.toString();
    }

    /**
     * Reads the cash movements recorded for the given date and writes the entries section, then
     * the exits section. Each section carries its own count in the nombre attribute.
     */
    private String buildCashOverflowRootContent(String date){
        final CashFlowEdit cashOverflow  = MyApplication.getInstance().getDatabase().paymentHelper.get(2, date);
        final StringBuilder sb = new StringBuilder();
        sb.append( "<fonds-caisse ");
        final ArrayList<String> attrs = new ArrayList<>();
        attrs.add( " date-periode=\""+cashOverflow.getDate()+"\" ");
        sb.append(TextUtils.join(" ", attrs));
        sb.append( "><entree-caisse nombre=\"");
        sb.append( cashOverflow.getInputPayments().size() );
        sb.append( "\">");
        for (Movement movement : cashOverflow.getInputPayments()){
            sb.append("<mouvement ");
            sb.append(buildPaymentRootAttributes(movement));
            sb.append(" />");
        }
        sb.append("</entree-caisse><sortie-caisse nombre=\"");
        sb.append( cashOverflow.getOutputPayments().size() );
        sb.append( "\">");
        for (Movement movement : cashOverflow.getOutputPayments()){
            sb.append("<mouvement ");
            sb.append(buildPaymentRootAttributes(movement));
            sb.append(" />");
        }
        sb.append("</sortie-caisse></fonds-caisse>");
        return sb.toString();
    }

    /**
     * Emits every article of the ticket, each followed by its per-rate totals as article-total
     * children. The nombre attribute is the number of article rows returned.
     */
    private String buildDetailsRootContent(long picket_id){
        final StringBuilder sb = new StringBuilder();
        sb.append( "<articles nombre=\"");
        final ArrayList<NoteDetailHelper.TicketDetailRow> articles  =MyApplication.getInstance().getDatabase().noteDetailHelper.getCursor(picket_id, -99L);
        sb.append( articles.size() );
        sb.append( "\">");
        for (NoteDetailHelper.TicketDetailRow noteDetail : articles){
            sb.append("<article ");
            sb.append(buildArticleRootAttributes(noteDetail));
            sb.append(">");
            for (DetailTVACursor detailTVAHelper : noteDetail.taxes){
                sb.append("<article-total ");
                sb.append(buildArticleTVARootAttributes(detailTVAHelper));
                sb.append(" />");
            }
            sb.append( "</article>");
        }
        sb.append("</articles>");
        return sb.toString();
    }

    /**
     * Wraps the ticket's payments. The count in nombre matches the number of encaissement
     * children.
     */
    private String buildPaymentsRootContent(PaymentArrayList movements){
        final StringBuilder sb = new StringBuilder();
        sb.append( "<encaissements nombre=\"");
        sb.append( movements.size() );
        sb.append( "\">");
        for (Movement movement : movements){
            sb.append("<encaissement ");
            sb.append(buildPaymentRootAttributes(movement));
            sb.append(" />");
        }
        sb.append("</encaissements>");
        return sb.toString();
    }

    /**
     * Notes are selected by the period date of the total period being archived. All values are
     * inserted without encoding.
     */
    private String buildNotesRootContent(){
        final ArrayList<NoteSignatureHelper.NoteSignatureCursor> notes = MyApplication.getInstance().getDatabase().noteSignatureHelper.getCursor(endOfPeriod.totalPeriod.getDatePeriod());
        final StringBuilder sb = new StringBuilder();
        sb.append( "<notes nombre=\"");
        sb.append( notes.size() );
        sb.append( "\">");
        for (NoteSignatureHelper.NoteSignatureCursor noteSignatureHelper :notes) {
            final ArrayList<String> attrs = new ArrayList<>();
            attrs.add( " identifiant=\"" + noteSignatureHelper.id + "\" " );
            attrs.add( " document=\"" + noteSignatureHelper.nDocument + "\" " );
            attrs.add( " tvas=\"" + noteSignatureHelper.totalTVA + "\" " );
            attrs.add( " total=\"" + noteSignatureHelper.total + "\" " );
            attrs.add( " date=\"" + noteSignatureHelper.date + "\" " );
            attrs.add( " date-service=\"" + noteSignatureHelper.serviceDate + "\" " );
            attrs.add( " signature=\"" + noteSignatureHelper.signature + "\" " );
            attrs.add( " report-signature=\"" + noteSignatureHelper.reportSignature + "\" " );
            sb.append("<note ");
            sb.append(TextUtils.join(" ", attrs));
            sb.append(" />");
        }
        sb.append("</notes>");
        return sb.toString();
    }

    /**
     * Same selection as the notes, by the total period's period date. total-cumul and
     * report-signature come from the justificatif row.
     */
    private String buildJustificatifsRootContent(){
        final ArrayList<JustificatifSignatureHelper.JustificatifInformationCursor> notes = MyApplication.getInstance().getDatabase().justificatifSignatureHelper.getCursor(endOfPeriod.totalPeriod.getDatePeriod());
        final StringBuilder sb = new StringBuilder();
        sb.append( "<justificatifs nombre=\"");
        sb.append( notes.size() );
        sb.append( "\">");
        for (JustificatifSignatureHelper.JustificatifInformationCursor justificatifSignatureHelper :notes) {
            final ArrayList<String> attrs = new ArrayList<>();
            attrs.add(" identifiant=\"" + justificatifSignatureHelper.id + "\" ");
            attrs.add(" document=\"" + justificatifSignatureHelper.nDocument + "\" ");
            attrs.add(" tvas=\"" + justificatifSignatureHelper.taxes + "\" ");
            attrs.add(" total=\"" + justificatifSignatureHelper.total + "\" ");
            attrs.add(" total-cumul=\"" + justificatifSignatureHelper.totalCumul + "\" ");
            attrs.add(" date=\"" + justificatifSignatureHelper.date + "\" ");
            attrs.add(" date-service=\"" + justificatifSignatureHelper.serviceDate + "\" ");
            attrs.add(" numero=\"" + justificatifSignatureHelper.number + "\" ");
            attrs.add(" signature=\"" + justificatifSignatureHelper.signature + "\" ");
            attrs.add(" report-signature=\"" + justificatifSignatureHelper.firstSignature + "\" ");
            sb.append("<justificatif ");
            sb.append(TextUtils.join(" ", attrs));
            sb.append(" />");
        }
        sb.append("</justificatifs>");
        return sb.toString();
    }

    /**
     * Duplicates are selected by the total period's period date. Only the comment is escaped, and
     * because String.valueOf is applied first, a null comment is written as "null".
     */
    private String buildDuplicatasRootContent(){
        final StringBuilder sb = new StringBuilder();
        sb.append( "<duplicatas nombre=\"" );
        final ArrayList<DuplicataHelper.DuplicataCursor> duplicatas = MyApplication.getInstance().getDatabase().duplicataHelper.getCursor(endOfPeriod.totalPeriod.getDatePeriod());
        sb.append( duplicatas.size() );
        sb.append( "\">" );
        for (DuplicataHelper.DuplicataCursor duplicataHelper :duplicatas) {
            final ArrayList<String> attrs = new ArrayList<>();
            attrs.add( " identifiant=\"" + duplicataHelper.idLine + "\" " );
            attrs.add( " identifiant-document=\"" + duplicataHelper.idNote + "\" " );
            attrs.add( " document=\"" + duplicataHelper.nDocument + "\" " );
            attrs.add( " numero-impression=\"" + duplicataHelper.nbPrint + "\" " );
            attrs.add( " nombre-lignes=\"" + duplicataHelper.nLine + "\" " );
            attrs.add( " type-document=\"" + duplicataHelper.typeDocument + "\" " );
            attrs.add( " utilisateur=\"" + duplicataHelper.nLog + "\" " );
            attrs.add( " date=\"" + duplicataHelper.date + "\" " );
            attrs.add( " date-service=\"" + duplicataHelper.serviceDate + "\" " );
            attrs.add( " signature=\"" + duplicataHelper.signature + "\" " );
            attrs.add( " report-signature=\"" + duplicataHelper.firstSignature + "\" " );
            attrs.add( " signature-precedente=\"" + duplicataHelper.previousSignature + "\" " );
            attrs.add( " version-logiciel=\"" + duplicataHelper.softwareVersion + "\" " );
            attrs.add( " commentaire=\"" + TextUtils.htmlEncode(String.valueOf(duplicataHelper.comment)) + "\" " );
            sb.append("<duplicata ");
            sb.append(TextUtils.join(" ", attrs));
            sb.append(" />");
        }
        sb.append("</duplicatas>");
        return sb.toString();
    }

    /**
     * Per-ticket VAT totals, one taxe element for each row returned.
     */
    private String buildTaxesRootContent(long picket_id){
        final ArrayList<NoteTVAHelper.TaxeCursor> tickets = MyApplication.getInstance().getDatabase().noteTvaHelper.getCursor(picket_id);
        final StringBuilder sb = new StringBuilder();

        sb.append( "<taxes nombre=\"" );
        sb.append( tickets.size() );
        sb.append( "\">" );
        for (NoteTVAHelper.TaxeCursor noteTaxe : tickets) {
            sb.append( "<taxe ");
            sb.append( buildTaxeRootAttributes(noteTaxe) );
            sb.append(" />");
        }
        sb.append("</taxes>");
        return sb.toString();
    }

    /**
     * Invoices are selected by endOfPeriod.date, unlike notes, justificatifs and duplicatas, which
     * use the period date. Issuer and client fields go through String.valueOf before HTML
     * encoding, so a null becomes the text "null".
     */
    private String buildInvoicesRootContent(){
        final ArrayList<MyInvoice> invoices = MyApplication.getInstance().getDatabase().invoiceHelper.getCursor(endOfPeriod.date);
        final StringBuilder sb = new StringBuilder();

        sb.append( "<factures  nombre=\"");
        sb.append( invoices.size() );
        sb.append( "\" >");
        for (MyInvoice invoice : invoices){
            final ArrayList<String> attrs = new ArrayList<>();
            attrs.add( " identifiant=\""+ invoice.getIdInvoice() +"\" " );
            attrs.add( " facture=\""+ invoice.getInvoiceReference() +"\" " );
            attrs.add( " date=\""+ invoice.getDate()  +"\" " );
            attrs.add( " type-document=\""+ invoice.typeDocument  +"\" " );
            attrs.add( " signature=\""+ invoice.signature  +"\" " );
            attrs.add( " report-signature=\""+invoice.getHasPreviousSignature()+"\" " );
            attrs.add( " identifiant-ticket=\""+ invoice.idTicket  +"\" " );
            attrs.add( " net-a-payer=\""+ invoice.getTotalTTC()  +"\" " );
            attrs.add( " montant-taxe=\""+ invoice.getTaxAmount()  +"\" " );
            attrs.add( " montant-remise=\""+ invoice.getDiscountAmount()  +"\" " );
            attrs.add( " emetteur-nom=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getSociety())) +"\" ");
            attrs.add( " emetteur-adresse=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getAddress())) +"\" ");
            attrs.add( " emetteur-code-postal=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getPostalCode())) +"\" ");
            attrs.add( " emetteur-ville=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getCity())) +"\" ");
            attrs.add( " emetteur-pays=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getCodeCountry())) +"\" ");
            attrs.add( " client-nom=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getClient().getInvoicingName())) +"\" ");
            attrs.add( " client-adresse=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getClient().getAddress())) +"\" ");
            attrs.add( " client-code-postal=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getClient().getPostalCode())) +"\" ");
            attrs.add( " client-ville=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getClient().getCity())) +"\" ");
            attrs.add( " client-pays=\""+ TextUtils.htmlEncode(String.valueOf(invoice.getClient().getCountry())) +"\" ");
            attrs.add( " version-logiciel=\""+ invoice.getSoftwareVersion() +"\" ");
            attrs.add( " code-vendeur=\""+ invoice.getIdLog() +"\" ");
            attrs.add( " nom-vendeur=\""+ encodeURL(invoice.getNLog()) +"\" ");
            attrs.add( " code-operateur=\""+ invoice.getIdLog() +"\" ");
            attrs.add( " nom-operateur=\""+ encodeURL(invoice.getNLog()) +"\" ");
            attrs.add( " code-caisse=\""+ invoice.getCodeDevice()  +"\" " );
            attrs.add( " n-lignes=\""+ invoice.getDetails().size()  +"\" " );
            attrs.add( " total-ttc=\""+ invoice.getTotalTTC()  +"\" " );
            attrs.add( " total-ht=\""+ invoice.totalHT  +"\" " );
            attrs.add( " service-date=\""+invoice.serviceDate+"\" ");
            attrs.add( " service-numero=\""+invoice.getService().getNumber()+"\" ");
            // Client terms come from customer_society when that array exists and is non-empty, and
            // otherwise from customer_physical. For example, an entry with id "tva" and value
            // "A&B" becomes client-tva="A&amp;B", and transmitter entries are prefixed with
            // "emetteur-".
            if (invoice.invoicingTerms != null) {
                final String customerKey = (invoice.invoicingTerms.has("customer_society")
                        && invoice.invoicingTerms.getAsJsonArray("customer_society").size() > 0) ? "customer_society" : "customer_physical";
                for (int i = 0; i < invoice.invoicingTerms.getAsJsonArray(customerKey).size(); i++) {
                    final JsonObject jsonObject = invoice.invoicingTerms.getAsJsonArray(customerKey).get(i).getAsJsonObject();
                    attrs.add("client-" + jsonObject.get("id").getAsString() + "=\"" + TextUtils.htmlEncode(jsonObject.get("value").getAsString()) + "\" ");
                }
                for (int i=0;i<invoice.invoicingTerms.getAsJsonArray("transmitter").size();i++) {
                    final JsonObject jsonObject = invoice.invoicingTerms.getAsJsonArray("transmitter").get(i).getAsJsonObject();
                    attrs.add("emetteur-" + jsonObject.get("id").getAsString() + "=\"" + TextUtils.htmlEncode(jsonObject.get("value").getAsString()) + "\" ");
                }
            }
            sb.append( "<facture " );
            sb.append( TextUtils.join( " ", attrs ) );
            sb.append( " />" );
        }
        sb.append("</factures>");
        return sb.toString();
    }

    /**
     * Each ticket contains, in this order, its attributes, its articles, its payments and its VAT
     * totals. The caller writes the surrounding tickets element and its count.
     */
    private String buildTicketsRootContent(){
        final StringBuilder sb = new StringBuilder();
        for (NoteTicket ticket : endOfPeriod.tickets){
            sb.append("<ticket ");
            sb.append(buildTicketRootAttributes(ticket));
            sb.append(">");
            sb.append(buildDetailsRootContent(ticket.idTicket));
            final PaymentArrayList movements  = ticket.getPayments();
            sb.append(buildPaymentsRootContent(movements));
            sb.append(buildTaxesRootContent(ticket.idTicket));
            sb.append("</ticket>");
        }
        return sb.toString();
    }

    /**
     * Builds the cumulative file for one period. Its root element has no attributes and contains
     * only the total-periode element with its tax children.
     */
    private String writeMonthXMLFile(TotalPeriod totalPeriod){
        final StringBuilder sb = new StringBuilder();
        sb.append( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" );
        sb.append( "<NF525-Archive >");

        sb.append( "<total-periode ");
        sb.append( buildTotalPeriodRootAttributes(totalPeriod) );
        sb.append(" >");
        for (NoteTaxe noteTaxe : totalPeriod.getTaxes()){
            sb.append( "<total-periode-taxe ");
            sb.append( buildTaxeTotalPeriodAttributes(noteTaxe) );
            sb.append(" />");
        }
        sb.append("</total-periode>");
        sb.append("</NF525-Archive>");
        return sb.toString();
    }

    /**
     * Writes the sections in a fixed order: root attributes, tickets, invoices, notes,
     * justificatifs, duplicatas, period totals with tax lines, cash movements, then traced events.
     * It must run after signature and lastSignature are set.
     */
    private String writeXMLFile(){
        final StringBuilder sb = new StringBuilder();
        sb.append( "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" );
        sb.append( "<NF525-Archive ");
        sb.append( buildRootAttributes() );
        sb.append("><tickets  nombre=\"");
        sb.append(endOfPeriod.tickets.size());
        sb.append("\" >");
        sb.append(buildTicketsRootContent());
        sb.append("</tickets>");
        sb.append(buildInvoicesRootContent());
        sb.append(buildNotesRootContent());
        sb.append(buildJustificatifsRootContent());
        sb.append(buildDuplicatasRootContent());
        sb.append( "<total-periode ");
        sb.append( buildTotalPeriodRootAttributes(endOfPeriod.totalPeriod) );
        sb.append(" >");
        for (NoteTaxe noteTaxe : endOfPeriod.totalPeriod.getTaxes()){
            sb.append( "<total-periode-taxe ");
            sb.append( buildTaxeTotalPeriodAttributes(noteTaxe) );
            sb.append(" />");
        }
        sb.append("</total-periode>");
        sb.append(buildCashOverflowRootContent(endOfPeriod.date));
        // Tracing events are selected by endOfPeriod.date, and the two null arguments leave the
        // other filters unset.
        sb.append(buildTracingRootContent(MyApplication.getInstance().getDatabase().customTracingHelper.get(endOfPeriod.date, null, null)));
        sb.append("</NF525-Archive>");
        return sb.toString();
    }

    /**
     * Returns false on any exception, which may leave a partly written zip behind. Entries are
     * added in the order of _files.
     */
    public boolean zip(ArrayList<File> _files, File zipFile) {
        try (final FileOutputStream dest = new FileOutputStream(zipFile);
             final ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
                    dest))) {
            final int BUFFER = 2048;
            byte data[] = new byte[BUFFER];

            for (File file : _files) {
                try (final FileInputStream fi = new FileInputStream(file);
                     final BufferedInputStream origin = new BufferedInputStream(fi, BUFFER)) {
                    // Each entry is named after the part of the path following the last '/'. Two
                    // inputs with the same file name would give duplicate entries, which
                    // ZipOutputStream rejects with an exception, so the method returns false.
                    final ZipEntry entry = new ZipEntry(file.getPath().substring(file.getPath().lastIndexOf("/")+1));
                    out.putNextEntry(entry);
                    int count;
                    // Copies in 2048-byte chunks until read returns -1. Each input stream closes
                    // at the end of its try block.
                    while ((count = origin.read(data, 0, BUFFER)) != -1) {
                        out.write(data, 0, count);
                    }
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Writes the XML and its detached signature to internal storage, zips them into fileName +
     * ".zip", deletes the two plain files and copies the zip into the external archives folder. It
     * returns the zip name, or null when writing or zipping fails.
     */
    private String _goSaveFiles(String fileData) {
        try {
            // MAKE THE DIRECTORY
            final File folder = new File(ctx.getExternalFilesDir(null) +"/archives");
            folder.mkdirs();
            {
                final File file = new File(ctx.getFilesDir(), fileName);
                // CREATE THE FILE
                final FileOutputStream fop = new FileOutputStream(file, false);
                final OutputStreamWriter osw  = new OutputStreamWriter(fop);
                try (final BufferedWriter bWriter = new BufferedWriter(osw)) {
                    bWriter.write(fileData);
                    bWriter.flush();
                }
            }
            {
                // The file signature is computed over the exact string written to the XML file, so
                // the two must stay identical.
                final String signResult = RSASignatureGenerator.archive_file(ctx, fileData);

                final File file = new File(ctx.getFilesDir(), signatureFileName);
                // CREATE THE FILE
                final FileOutputStream fop = new FileOutputStream(file, false);
                final OutputStreamWriter osw  = new OutputStreamWriter(fop);
                try (final BufferedWriter bWriter = new BufferedWriter(osw)) {
                    bWriter.write(signResult);
                    bWriter.flush();
                }
            }
            final String fileNameZip = fileName+".zip";
            final File fileZip = new File(ctx.getFilesDir(), fileNameZip);
            {
                final ArrayList<File> archives = new ArrayList<>();
                archives.add(new File(ctx.getFilesDir(), fileName));
                archives.add(new File(ctx.getFilesDir(), signatureFileName));
                // When zipping fails, the plain XML and signature files are kept and null is
                // returned, so no archive row is created.
                if (!zip(archives, fileZip)) return null;
                archives.get(0).delete(); // on supprime le fichier pas zippé
                // Removes the plain signature file, which is now stored inside the zip.
                archives.get(1).delete();
            }
            final File destinationDir = new File(folder, fileNameZip);
            try {
                // The copy into external storage only logs its errors. The zip name is still
                // returned, and the internal copy remains the file recorded in the database.
                final FileChannel src = new FileInputStream(fileZip).getChannel();
                final FileChannel dst;
                try {
                    dst = new FileOutputStream(destinationDir).getChannel();
                } catch (IOException e) {
                    src.close();
                    throw e;
                }
                try {
                    src.transferTo(0, src.size(), dst);
                } finally {
                    if (src != null) {
                        src.close();
                    }
                    if (dst != null) {
                        dst.close();
                    }
                }
            } catch (FileNotFoundException e) {
                Debug.e(TAG, "FileNotFoundException " + e.getMessage());
            } catch (IOException e) {
                Debug.e(TAG, "IOException " + e.getMessage());
            }
            return fileNameZip;
        } catch (IOException e) {
            // Any write failure before the copy step returns null, and onPostExecute then records
            // nothing.
            Debug.e(TAG, "Erreur d'écriture du fichier " + fileName);
            return null;
        }
    }
}
