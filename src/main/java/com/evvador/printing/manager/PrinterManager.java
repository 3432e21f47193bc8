/*
 * Builds printable receipts (sale tickets, justificatifs, counter-mark tickets and card-payment
 * receipts) as a sequence of small formatting and text calls. Each call writes to the last
 * DocumentTask held by a DocumentManager. That task keeps up to four parallel outputs: a StarIO
 * ICommandBuilder byte stream in Star or ESC/POS emulation, an HTML preview string, a list of
 * DocumentTaskRow entries, and a PosApiHelper that prints directly for one connection mode. A job
 * typically runs header, then body methods, endLineFeed and cut, and ends with finish, which
 * closes the document and sends it. Alignment and the HTML size class are kept in static fields
 * that every instance shares.
 */
package com.evvador.printing.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.evvador.R;
import com.evvador.datas.DocumentHierarchy;
import com.evvador.datas.InfoNote;
import com.evvador.datas.MyDocument;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.PrintHistory;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Client;
import com.evvador.datas.country.Country;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.logs.UserLog;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.ConnectionMode;
import com.evvador.printing.model.Justificatif;
import com.evvador.printing.model.MyPrinter;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.printing.utility.Command;
import com.evvador.tools.Tools;
import com.evvador.utility.BarCodeGenerator;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.ctk.sdk.PosApiHelper;
import com.velrelin.ccv.CCVManager;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrinterManager {
    public static final String TAG = "PrinterManager";
    public static final String SPACE = " ";
    /**
     * Values of the LOGO_LAYOUT preference as header's switch reads them; the preference defaults
     * to "1", so an unset preference behaves as HIDE_NAME.
     */
    private static final int HIDE_NAME=1;
    private static final int ABOVE_NAME=2;
    private static final int BELOW_NAME=3;
    protected Context ctx;
    protected PrintingTask printingTask;
    protected MyPrinter myPrinter;
    protected PointOfSale userInfo;

    protected final DocumentManager documentManager;
    /**
     * Current alignment word ("left", "center" or "right") copied into every later row and HTML
     * div by text(). Being static, it carries over between PrinterManager instances until an align
     * method changes it.
     */
    private static String ALIGNMENT="";
    /**
     * CSS class for the HTML divs written by text(): "" for standard size, "h2" for medium, "h1"
     * for big and "monospace" after monoSpace(). It is static and shared like ALIGNMENT.
     */
    private static String TAGHTML="";
    /**
     * Number of lineFeed calls since the last text() or horizontalLine(). It drives the HTML and
     * PosApiHelper line breaks, which are emitted only on every second consecutive feed.
     */
    private int lineFeeded = 0;

    /**
     * Symbol appended directly after every formatted amount, taken once from the merchant
     * account's currency.
     */
    protected String currencySymbol = "";

    /**
     * Reads the printer from the task and picks the StarIO emulation from its command set. A
     * printer that is neither Star nor ESC/POS gets Emulation.None, and then most format methods
     * add nothing to the command builder.
     */
    public PrinterManager(Context ctx, PrintingTask printingTask) {
        this.ctx = ctx;
        this.printingTask = printingTask;
        this.myPrinter = printingTask.getPrinter().device;
        this.userInfo = MyApplication.getPointOfSaleInfos();
        this.currencySymbol = MerchantAccount.Companion.getInstance().currency.getSymbol();

        StarIoExt.Emulation emulation = StarIoExt.Emulation.None;
        if (myPrinter.isStarCommand()) {
            emulation = StarIoExt.Emulation.StarPRNT;
        } else if (myPrinter.isEscPosCommand()) {
            emulation = StarIoExt.Emulation.EscPos;
        }

        PosApiHelper posApiHelper = null;
        // Only this connection mode gets a PosApiHelper. Methods that check getPosApiHelper() send
        // text and images straight to it instead of to the byte builder.
        if (myPrinter.connection.equals(ConnectionMode.CiontekCS20.toString())) {
            posApiHelper = PosApiHelper.getInstance();
            Debug.d(TAG, "PrintInit = " + posApiHelper.PrintInit());
        }

        ICommandBuilder icommand = StarIoExt.createCommandBuilder(emulation);
        documentManager = new DocumentManager(ctx);
        // Creates the first document task. Every later call goes through getLastDocumentTask(), so
        // all output lands in the most recently created task.
        documentManager.createTask(icommand, posApiHelper);
    }

    /**
     * For Star, this resets the printer, opens the builder document and selects UTF-8, so finish's
     * endDocument has a matching begin. For ESC/POS, it sends only the raw initialization bytes.
     * header calls it before anything else is printed.
     */
    protected void initialization() {
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendInitialization (ICommandBuilder.InitializationType.Command);
            documentManager.getLastDocumentTask().getICommandBuilder().beginDocument();
            documentManager.getLastDocumentTask().getICommandBuilder().appendCodePage (ICommandBuilder.CodePageType.UTF8);

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(Command.INITIALIZATION);
        }
    }
    /**
     * Must be the last call of a job. It closes the builder document, then sends it through the
     * printer, which returns an int status.
     */
    public void finish(){
        Debug.d(TAG,"finish is called");
        documentManager.getLastDocumentTask().getICommandBuilder().endDocument();

        int result = this.printingTask.getPrinter().sendDocument(this.printingTask, this.documentManager);
        Debug.d(TAG, "sended = " + result);
        // Status 1 reports the task as printed and status 0 reports a connection failure. Other
        // values only affect whether the connection is closed below.
        if (result == 1) {
            this.printingTask.getPrinter().onEndPrintingTask(this.printingTask);
        } else if (result == 0) {
            this.printingTask.getPrinter().onConnectFailed(this.printingTask, "onPrintingTask");
        }
        // Every status except -1 disconnects the printer after the callbacks, so a -1 result
        // leaves the connection as it is.
        if (result != -1) {
            this.printingTask.getPrinter().disconnect(this.printingTask, false);
        }
    }

    public void fontA() {
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendFontStyle (ICommandBuilder.FontStyleType.A);

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendFontStyle (ICommandBuilder.FontStyleType.A);
        }
    }
    public void fontB() {
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendFontStyle (ICommandBuilder.FontStyleType.B);

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendFontStyle (ICommandBuilder.FontStyleType.B);
        }
    }

    public void boldOn() {
        documentManager.getLastDocumentTask().getHtmlStringbuilder().append("<b>");
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendEmphasis(true);

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(Command.BOLD_ON);
        }
    }

    public void boldOff() {
        documentManager.getLastDocumentTask().getHtmlStringbuilder().append("</b>");
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendEmphasis(false);

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(Command.BOLD_OFF);
        }
    }

    public void cashDrawer() {
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendPeripheral( ICommandBuilder.PeripheralChannel.No1);

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendPeripheral( ICommandBuilder.PeripheralChannel.No1);
        }
    }

    /**
     * Every call adds a builder line feed and a row with one feed. The HTML "<br/>" and the
     * PosApiHelper newline appear only when this is the second feed in a row. For example, text,
     * lineFeed, lineFeed gives counter 1, then 2: one "<br/>" is added and the counter goes back
     * to 0.
     */
    public void lineFeed() {
        lineFeeded++;
        // text() already closes its HTML div, so the first feed after text is not echoed. Only a
        // second consecutive feed makes a visible blank line.
        if(lineFeeded == 2) {
            documentManager.getLastDocumentTask().getHtmlStringbuilder().append("<br/>");
            if(documentManager.getLastDocumentTask().getPosApiHelper() != null) {
                documentManager.getLastDocumentTask().getPosApiHelper().PrintStr("\n");
            }
            lineFeeded = 0;
        }
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendLineFeed();

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendLineFeed();
        }
        // A feed-only row keeps the row list in step with the byte stream.
        DocumentTaskRow row = new DocumentTaskRow();
        row.setFeeds(1);
        documentManager.getLastDocumentTask().getRows().add(row);
    }

    /**
     * Adds nothing for Star. For ESC/POS, it sends the zero-line-spacing command followed by a
     * full lineFeed, which also adds a feed row and counts toward lineFeeded.
     */
    protected void lineSpacing0() {
        if (myPrinter.isStarCommand()) {

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(Command.SET_LINE_SPACING_0);
            lineFeed();
        }
    }

    /**
     * Used for the counter-mark square images. The PosApiHelper path prints the bitmap directly
     * and skips the builder. Otherwise the image is centered with width argument 400 and scaling
     * flags on. Nothing is added to the HTML or to the rows.
     */
    protected void bitmapWidth(Bitmap bitmap) {
        if(documentManager.getLastDocumentTask().getPosApiHelper() != null) {
            documentManager.getLastDocumentTask().getPosApiHelper().PrintBmp(bitmap);
        } else if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendBitmapWithAlignment( bitmap ,true, 400, true, ICommandBuilder.AlignmentPosition.Center);

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendBitmapWithAlignment( bitmap ,true, 400, true, ICommandBuilder.AlignmentPosition.Center);
        }
    }

    /**
     * Adds a centered bitmap to the builder without a width argument, then embeds the same bitmap
     * in the HTML preview as base64 PNG data.
     */
    protected void bitmap(Bitmap bitmap) {
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendBitmapWithAlignment( bitmap ,false, ICommandBuilder.AlignmentPosition.Center);

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendBitmapWithAlignment( bitmap ,false, ICommandBuilder.AlignmentPosition.Center);
        }

        // The HTML image is written only for a non-null bitmap. The builder calls above run
        // whatever its value.
        if(bitmap != null) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArrayImage = baos.toByteArray();
            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            documentManager.getLastDocumentTask().getHtmlStringbuilder().append("<div style='text-align:center;'><img width='500px' src='data:image/jpeg;base64,");
            documentManager.getLastDocumentTask().getHtmlStringbuilder().append(encodedImage);
            documentManager.getLastDocumentTask().getHtmlStringbuilder().append("'/></div>");
        }
    }

    protected void buzzer(){
        Debug.d(TAG,"buzzer() is called");
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendSound(ICommandBuilder.SoundChannel.No1);
        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(Command.BUZZER);
        }
    }

    /**
     * Appends raw bytes unchanged for either command set, for callers that build their own command
     * sequences.
     */
    protected void push(byte[] array){
        if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(array);
        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(array);
        }
    }

    /**
     * Returns the index of the last space after position 0 within the first min(length, width)
     * chars, or width when there is none. For "hello big world" with width 10, the spaces are at 5 and 9, so the result
     * is 9.
     */
    private int indexToTruncate(String string, int width) {
        int index = -1;
        // The scan starts at 1 so a leading space is never chosen. After a cut, the remainder
        // begins with a space, as in " world". Choosing index 0 there would cut nothing, and
        // textTruncate would loop forever.
        for (int i=1; i<Math.min(string.length(), width); i++) {
            if (string.charAt(i) == ' ') {
                index = i;
            }
        }
        if (index < 0) {
            index = width;
        }
        // When the scan finds no space, index is already width, so a word longer than the line is
        // cut hard at width characters.
        return Math.min(width, index);
    }

    /**
     * Splits text wider than the printer into lines at spaces. For example, with width 10, "hello
     * big world" prints "hello big", then a feed, then "world". The last piece gets no feed, so
     * the caller adds it. numberOfCharacterMax does not affect the result.
     */
    protected void textTruncate(String textTruncate, int numberOfCharacterMax){
        int width=myPrinter.getWidth();

        if(textTruncate.length() > width){
            while (textTruncate.length() > width) {
                int index = indexToTruncate(textTruncate, width);//Cuts the string at the last whitespace before width
                String itemLine = textTruncate.substring(0, index);//Creates the line inside the width range
                textTruncate = textTruncate.substring(index);//Removes this line, the first part of a long string

                text(itemLine.trim());//Displays this line
                lineFeed();
            }

            text(textTruncate.trim());
        }else{
            text(textTruncate.trim());
        }

    }

    /**
     * Writes one text piece to all outputs with no line break. Null becomes "". The row and the
     * byte stream use the e() form, while the HTML keeps the raw text. The text is not wrapped, so
     * callers either fit it to the width or use textTruncate.
     */
    public void text(String text) {
        if (text == null) {
            text = "";
        }

        DocumentTaskRow row = new DocumentTaskRow();
        row.setText(e(text));
        row.setAlign(ALIGNMENT);
        documentManager.getLastDocumentTask().getRows().add(row);

        // Spaces become &nbsp; so the padding built by getDetailLine and Tools.padRight keeps its
        // width in the HTML preview instead of collapsing.
        String htmlText = TextUtils.htmlEncode(text).replace(" ", "&nbsp;");
        documentManager.getLastDocumentTask().getHtmlStringbuilder().append("<div class=\"").append(TAGHTML).append("\" align=\"").append(ALIGNMENT).append("\">").append(htmlText).append("</div>");
        if(documentManager.getLastDocumentTask().getPosApiHelper() != null) {
            documentManager.getLastDocumentTask().getPosApiHelper().PrintStr(text);
        } else if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(e(text).getBytes(StandardCharsets.UTF_8));
        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(e(text).getBytes(StandardCharsets.UTF_8));
        }
        // Resetting the counter means the next single lineFeed only ends this text line and adds
        // no extra HTML break.
        lineFeeded = 0;
    }

    protected void cut() {
        if (myPrinter.isStarCommand()){
            documentManager.getLastDocumentTask().getICommandBuilder().appendCutPaper( ICommandBuilder.CutPaperAction.PartialCut);

        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendCutPaper( ICommandBuilder.CutPaperAction.PartialCut);
        }
    }

    /**
     * Resets both the builder size multiplier to 1x1 and the HTML class. Callers use it after
     * medium or big text so later lines print at normal size.
     */
    public void standardSize(){
        TAGHTML="";
        if (myPrinter.isStarCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendMultiple( 1, 1);

        else if (myPrinter.isEscPosCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendMultiple(1, 1);

    }

    /**
     * Changes only the byte stream. The HTML preview and the rows show no underline.
     */
    public void underline(boolean b){
       if (myPrinter.isStarCommand())
           documentManager.getLastDocumentTask().getICommandBuilder().appendUnderLine( b);

       else if (myPrinter.isEscPosCommand())
           documentManager.getLastDocumentTask().getICommandBuilder().append(b?Command.UNDERLINE_1DOT_THICK:Command.UNDERLINE_OFF);
   }

    public void reverseOn(){
        if (myPrinter.isStarCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendInvert(true);

        else if (myPrinter.isEscPosCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendInvert(true);

    }

    public void reverseOff(){
        if (myPrinter.isStarCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendInvert(false);

        else if (myPrinter.isEscPosCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendInvert(false);

    }

    /**
     * Changes only the HTML class. No printer command is sent.
     */
    public void monoSpace(){TAGHTML="monospace";}
    /**
     * The two command sets differ here: the Star branch uses multiplier (2, 2) and the ESC/POS
     * branch uses (2, 1).
     */
    public void mediumSize(){
        TAGHTML="h2";
        if (myPrinter.isStarCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendMultiple( 2, 2);

        else if (myPrinter.isEscPosCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendMultiple(2, 1);
    }

    /**
     * Both width branches of the Star case use (2, 2), as ESC/POS does. header relies on this
     * doubled width when it cuts the society name into half-width pieces.
     */
    public void bigSize(){
        TAGHTML="h1";
        if (myPrinter.isStarCommand())
            if(myPrinter.getWidth()<80)
                documentManager.getLastDocumentTask().getICommandBuilder().appendMultiple( 2, 2);
            else
                documentManager.getLastDocumentTask().getICommandBuilder().appendMultiple( 2, 2);
        else if (myPrinter.isEscPosCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendMultiple(2, 2);
    }

    /**
     * True only when point-of-sale info was loaded and has a decoded logo bitmap.
     */
    private boolean hasLogo() {
        return userInfo != null && userInfo.getBitmapLogo() != null;
    }

    /**
     * Prints the lines under the totals. historyPH is non-null for a reprint: it prints the
     * duplicate counter and date, and it records an audit entry when the note is not yet closed.
     * Without a history it prints "print count : 1". The last line depends on the country: France
     * and DOM-TOM get the device code and line count, other countries get the DEVICE_NAME
     * preference.
     */
    public void footerTicket(NoteTicket ticket, PrintHistory historyPH){

        if(MerchantAccount.Companion.getInstance().isInternal()){
            mediumSize();
            text(ctx.getString(R.string.demo_only));
            lineFeed();
            standardSize();
        }

        if(historyPH != null){
            text(ctx.getString(R.string.duplicata) + " " + historyPH.getNbPrint() + " - " + PrintHistory.Companion.getDateFormat().format(historyPH.getDate()));

            // AUDIT TRACE
            if(ticket.level< NoteTicket.CLOSED){
                // The note number is the only parameter of the AUDIT_DUPLICATA entry. It is stored
                // as a JSON line through the fiscal tracing manager.
                HashMap<String,String> params=new HashMap<>();
                params.put("data_1", ticket.getrNote());
                MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx, NF525_Events.AUDIT_DUPLICATA,
                    TracingDatabaseManager.getJsonLine(ctx, NF525_Events.AUDIT_DUPLICATA, params).toString());
            }

        } else {
            text(ctx.getString(R.string.print_count) + " : 1");
        }
        lineFeed();

        // ticket must not be null here. This branch reads getCodeDevice and getNLines from it.
        if(Country.Companion.isFranceAndDomTom()){
            text(String.format("%s %s / %s %s",ctx.getString(R.string.code_pos), ticket.getCodeDevice(), ticket.getNLines(), ctx.getString(R.string.lines)));
        } else{
            text(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.DEVICE_NAME, ""));
        }
        lineFeed();
    }

    /**
     * The vendor is printed only when it is set and differs from the logged-in operator. With
     * PRINT_TICKET_OPERATOR on, vendor and operator each get their own line with their names.
     * Otherwise a single compact line uses ids only.
     */
    public void printOperatorVendor(UserLog vendor) {
        if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_TICKET_OPERATOR, false)){
            if(vendor != null && MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() != vendor.getId()){
                text("V" + vendor.getId() + " / " + vendor.getFullName());
                lineFeed();
            }

            text("O" + MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() + " / " + MyApplication.getInstance().getUserLogManager().getLoggedOperatorName());
            lineFeed();
        } else {
            // Compact form. For example, vendor 12 with operator 3 gives "V12 / O3". If the vendor
            // is operator 3, or null, the line is just "O3".
            text(((vendor != null && MyApplication.getInstance().getUserLogManager().getLoggedOperatorID() != vendor.getId()) ? "V" + vendor.getId() + " / " : "") + "O" + MyApplication.getInstance().getUserLogManager().getLoggedOperatorID());
            lineFeed();
        }
    }

    /**
     * Resets to font A, standard size and center, then prints in this order: the invoice
     * description for invoices, transmitter name/value pairs for non-invoices, the operator/vendor
     * line, and finally thanks and bydesign on one line. Neither string may be null, and an empty
     * one is left out.
     */
    public void footer(NoteTicket ticket, String thanks, String bydesign, boolean isInvoice){
        Debug.d(TAG,"footer() is called");
        fontA();
        standardSize();
        alignCenter();

        if(ticket != null && isInvoice && !userInfo.getInvoiceDescription().isEmpty()){
            text(userInfo.getInvoiceDescription());
            lineFeed();
        }
        // invoicingTerms is a Gson object whose "transmitter" array holds objects, each with
        // "name" and "value" strings. Each pair prints as "name : value" on its own line.
        if(ticket != null && !isInvoice && ticket.invoicingTerms.has("transmitter")){
            for(int i=0;i<ticket.invoicingTerms.getAsJsonArray("transmitter").size();i++){
                JsonObject transmitter=ticket.invoicingTerms.getAsJsonArray("transmitter").get(i).getAsJsonObject();
                text(transmitter.get("name").getAsString()+" : "+transmitter.get("value").getAsString());
                lineFeed();
            }
        }

        printOperatorVendor(ticket != null ? ticket.getLog() : null);

        ArrayList<String> finalText = new ArrayList<>();
        // Only non-empty parts are kept. With both set, Tools.implode joins them with " - ". With
        // both empty, text() still writes an empty line.
        if(!thanks.isEmpty()) {
            finalText.add(thanks);
        }
        if(!bydesign.isEmpty()) {
            finalText.add(bydesign);
        }
        text(Tools.implode(" - ", finalText));
        Debug.d(TAG,"footer() is finished");
    }

    /**
     * Builds one fixed-width line with smallStr on the left and largeStr on the right. For
     * example, with width 32 and a 6-character amount, a 30-character label is longer than 26, so
     * it is cut to 25 characters and then padded out to 26 before the amount. The one character
     * dropped leaves a gap between label and amount.
     */
    protected String getDetailLine(String smallStr, String largeStr){
        if(smallStr.length()>myPrinter.getWidth()-largeStr.length())
            smallStr=smallStr.substring(0, myPrinter.getWidth()-largeStr.length()-1);
        return Tools.padRight(smallStr,myPrinter.getWidth()-largeStr.length()) + largeStr;
    }

    /**
     * Prints the block between header and item lines: status notices, note references, date,
     * table/people counts, other note attributes, the client address and the client credit
     * balance. Each block ends with horizontalLine, which leaves the alignment left. printHeader
     * does not change the output.
     */
    protected void ticketTop(NoteTicket ticket, boolean printHeader, Justificatif justificatif){
        Debug.d(TAG, "ticketTop() is called");

        alignCenter();
        boldOn();

        //Info
        if(ticket.level<NoteTicket.CLOSED){
            // Notes below CLOSED get a medium-size notice above everything else. The same level
            // test later enlarges the table/people line.
            mediumSize();
            text(ctx.getString(R.string.note_mention_end));
            lineFeed();
            standardSize();
        }

        //FOR SERVICE
        mediumSize();
        text(ctx.getString(R.string.service_note) + " " + ticket.getrServiceNote());
        lineFeed();
        standardSize();

        //FOR CLIENT
        if(ticket.level>NoteTicket.PAYABLE){
            // This block runs only when the note's level is above PAYABLE. A justificatif line is
            // added only when one is passed, and it is numbered as ticket reference, a dash, then
            // the justificatif number.
            if(justificatif != null) {
                text(ctx.getString(R.string.justificatif) + " " + ticket.getTicketReference() + "-" + justificatif.number);
                lineFeed();
            }

            text(CountrySpecification.getFiscalTicketTerm(ctx)+" " + ticket.getTicketReference());
            lineFeed();

            if(ticket.isReverse()){
                text(ctx.getString(R.string.reverse_invoice));
                lineFeed();
            } else if (!ticket.isReverse() && ticket.reversalInvoiceId > 0) {
                text(ctx.getString(R.string.reverse_on));
                lineFeed();
            }
        }

        text(ctx.getString(R.string.note) + " " + ticket.getrNote());
        lineFeed();
        if (!ticket.getIdsOrder().isEmpty()) {
            for (DocumentHierarchy o : ticket.getIdsOrder()) {
                text(ctx.getString(R.string.order) + " " + o.getNDocument());
                lineFeed();
            }
        }
        boldOff();

        text(ticket.typeOperation + " - " + ticket.getSaleMethod().getName());
        lineFeed();

        text(ticket.formatDateText());
        lineFeed();

        if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_COMMENTS, false) && !ticket.getComment().isEmpty()){
            text(ticket.getComment());
            lineFeed();
        }

        // The merchant account stores the attribute ids used for people and table. Their InfoNote
        // records give the labels, and the same ids keep these two attributes out of the generic
        // attribute list below.
        long people = MerchantAccount.Companion.getInstance().getID_PeopleAttribute();
        long table_l = MerchantAccount.Companion.getInstance().getID_TableAttribute();
        InfoNote peopleIN = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(people);
        InfoNote tableIN = MyApplication.getInstance().getDatabase().infoNoteHelper.getInByID(table_l);

        ArrayList<String> peopleTable = new ArrayList<>();
        if(tableIN != null && ticket.getNTable() > 0) {
            peopleTable.add(e(tableIN.getName()) + " " + ticket.getNTable());
        }
        if(peopleIN != null && ticket.getNPeople() > 0) {
            peopleTable.add(ticket.getNPeople() + " " + e(peopleIN.getName()));
        }
        // The list holds table and/or people, and each needs both its InfoNote and a count above
        // 0, so it can be empty. The closing standardSize and boldOff run whether or not the line
        // was enlarged.
        if(peopleTable.size() > 0) {
            if(ticket.level<NoteTicket.CLOSED) {
                mediumSize();
                boldOn();
            }
            text(e(Tools.implode(", ", peopleTable)));
            lineFeed();
            standardSize();
            boldOff();
        }

        // The average per person is printed only when people is positive, the PRINT_AVERAGE_PEOPLE
        // preference is on and the computed amount is non-zero.
        if(ticket.getNPeople() > 0 && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_AVERAGE_PEOPLE, false)){
            float average = ticket.getAmountPerPeople(ctx);
            if(average!=0) {
                text(e(ctx.getString(R.string.average)+" : "+Tools.roundDecimals(ctx, average)+currencySymbol));
                lineFeed();
            }
        }

        ArrayList<String> infos = new ArrayList<>();
        for(InfoNote in : ticket.getAttributes()){
            // people and table attributes are printed above
            if(!in.getFirstValue().trim().isEmpty() && people != in.getId() && table_l != in.getId()){
                // Blank attribute values are skipped. All kept attributes print on one
                // comma-joined line, which text() does not wrap.
                infos.add(e(in.getName()) + " : " + e(in.getFirstValue()));
            }
        }

        if(infos.size() > 0) {
            text(e(Tools.implode(", ", infos)));
            lineFeed();
        }

        horizontalLine();

        // A CATEGORY_PERSON client prints full name then company, if any. Any other category
        // prints only the company. Address, phones and description lines are skipped when empty,
        // but the postal-code/city line always prints.
        if(ticket.getClient() != null){
            alignCenter();
            if(ticket.getClient().getCategory() == Client.CATEGORY_PERSON) {
                text(e(ticket.getClient().getFullName()));
                lineFeed();

                if(!ticket.getClient().getSociety().isEmpty()) {
                    text(e(ticket.getClient().getSociety()));
                    lineFeed();
                }

            } else {
                text(e(ticket.getClient().getSociety()));
                lineFeed();
            }

            if(!ticket.getClient().getAddress().isEmpty()) {
                text(e(ticket.getClient().getAddress()));
                lineFeed();
            }
            text(e(ticket.getClient().getPostalCode() + ", " + ticket.getClient().getCity()));
            lineFeed();

            if(!ticket.getClient().getPhones().isEmpty()){
                text(e(ticket.getClient().getPhones()));
                lineFeed();
            }

            if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_CLIENT_DESCRIPTION, false)){
                Debug.d(TAG, "PRINT_CLIENT_DESCRIPTION is true : " + ticket.getClient().getDescription());
                if(!ticket.getClient().getDescription().isEmpty()) {
                    text(e(ticket.getClient().getDescription()));
                    lineFeed();
                }
            }

            horizontalLine();
            alignLeft();
        }

        // Shown only when the note carries a credit history: old and new account balances under a
        // bold heading, then a divider.
        if(ticket.creditHistory != null){
            String CASHFLOW_OLD=e(ctx.getString(R.string.cashflow_old)+" : "+Tools.roundDecimals(ctx, ticket.creditHistory.getOldCredit())+currencySymbol);
            String CASHFLOW_NEW=e(ctx.getString(R.string.cashflow_new)+" : "+Tools.roundDecimals(ctx, ticket.creditHistory.getNewCredit())+currencySymbol);
            boldOn();
            text(ctx.getString(R.string.client_account));
            boldOff();
            lineFeed();
            text(CASHFLOW_OLD);
            lineFeed();
            text(CASHFLOW_NEW);
            lineFeed();

            horizontalLine();
        }
        Debug.d(TAG,"ticketTop() is finished");
    }

    /**
     * Prints the merchant block at the top of a document and starts the printer with
     * initialization. The name, address and country come from doc when given, otherwise from
     * point-of-sale info. Phones always come from point-of-sale info. With no point-of-sale info,
     * nothing is printed, not even the initialization.
     */
    public void header(MyDocument doc){
        if(userInfo==null) {
            return;
        }

        // A NoteTicket can be passed here, as printJustificatif and printContremarque do, so these
        // fields come from the note.
        String society = doc != null ? doc.getSociety() : userInfo.getName();
        String address = doc != null ? doc.getAddress() : userInfo.getAddress();
        String postalCode = doc != null ? doc.getPostalCode() : userInfo.getPostalCode();
        String city = doc != null ? doc.getCity() : userInfo.getCity();
        String codeCountry = doc != null ? doc.getCodeCountry() : userInfo.getCountry().getCode();

        initialization();
        standardSize();
        fontA();
        alignCenter();
        // The preference is stored as text and parsed with Integer.parseInt, so a non-numeric
        // value throws here. Any number other than 2 or 3 falls to the HIDE_NAME default.
        switch (Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.LOGO_LAYOUT, String.valueOf(1)))){
            case ABOVE_NAME:
                if(!logo()) lineFeed();
                alignCenter();
                // The name is cut into pieces half the printer width long, because bigSize doubles
                // the character width. For example, a width of 48 gives 24 characters per big
                // line.
                for(String name : Tools.cutString(society, myPrinter.getWidth()/2)) {
                    bigSize();
                    text(name);
                    lineFeed();
                }
                standardSize();
                break;
            case BELOW_NAME:
                alignCenter();
                for(String name : Tools.cutString(society, myPrinter.getWidth()/2)) {
                    bigSize();
                    text(name);
                    lineFeed();
                }
                standardSize();
                if(!logo()) lineFeed();
                break;
            // With HIDE_NAME, the name is printed only when logo() returns false, so the logo
            // replaces the name.
            case HIDE_NAME:
            default:
                if(!logo()){
                    alignCenter();
                    for(String name : Tools.cutString(society, myPrinter.getWidth()/2)) {
                        bigSize();
                        text(name);
                        lineFeed();
                    }
                    standardSize();
                }
                break;
        }

        // Sent a second time after the logo/name section so the address lines start from a freshly
        // initialized printer state, whatever the logo branch left behind.
        initialization();
        standardSize();
        alignCenter();
        textTruncate(address,0);
        lineFeed();
        textTruncate(postalCode + " " + city + ", " + codeCountry, 0);
        lineFeed();

        if (!userInfo.getPhones().isEmpty()) {
            text(userInfo.getPhones());
            lineFeed();
        }

        if(MerchantAccount.Companion.getInstance().isInternal()){
            mediumSize();
            text(ctx.getString(R.string.demo_only));
            lineFeed();
            standardSize();
        }

        //Print top ticket
        horizontalLine();
    }

    /**
     * Adds the point-of-sale logo and returns whether it counts as printed. header uses that
     * result to decide whether to print the name or an extra feed. For the Nexgo_Printer
     * connection it returns true at once and adds nothing. The HTML copy of the logo is added
     * whenever a logo bitmap exists, whatever the printer type.
     */
    public boolean logo() {
        if(myPrinter.connection.equals(ConnectionMode.Nexgo_Printer.toString())){
            return true;
        }

        if(MyApplication.getPointOfSaleInfos().getBitmapLogo() != null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            MyApplication.getPointOfSaleInfos().getBitmapLogo().compress(Bitmap.CompressFormat.PNG, 100 , baos);
            byte[] byteArrayImage = baos.toByteArray();
            String encodedImage = Base64.encodeToString(byteArrayImage, Base64.DEFAULT);
            documentManager.getLastDocumentTask().getHtmlStringbuilder().append("<div style='text-align:center;'><img width='250px' src='data:image/jpeg;base64,");
            documentManager.getLastDocumentTask().getHtmlStringbuilder().append(encodedImage);
            documentManager.getLastDocumentTask().getHtmlStringbuilder().append("'/></div>");
        }

        // The PosApiHelper prints the logo itself. For a printer that is neither Star nor ESC/POS,
        // the method still falls through and returns false.
        if(documentManager.getLastDocumentTask().getPosApiHelper() != null && MyApplication.getPointOfSaleInfos() != null && MyApplication.getPointOfSaleInfos().getBitmapLogo() != null) {
            documentManager.getLastDocumentTask().getPosApiHelper().PrintBmp(MyApplication.getPointOfSaleInfos().getBitmapLogo());
        }
        // For ESC/POS, this adds the zero-spacing command and a feed before the logo. For Star, it
        // adds nothing.
        lineSpacing0();
        if (myPrinter.isStarCommand()){
            if (hasLogo()) {
                if (MyApplication.getPointOfSaleInfos() != null && MyApplication.getPointOfSaleInfos().getBitmapLogo() != null) {
                    documentManager.getLastDocumentTask().getICommandBuilder().appendBitmapWithAlignment( MyApplication.getPointOfSaleInfos().getBitmapLogo() ,false, ICommandBuilder.AlignmentPosition.Center);
                    lineFeed();
                }
                return true;
            }
        } else if (myPrinter.isEscPosCommand()){
            // ESC/POS uses a bitmap scaled to the printer width instead of the raw logo.
            if(hasLogo()){
                lineFeed();
                alignCenter();
                try {
                    Debug.d(TAG,"getScaledBitmapLogo");
                    documentManager.getLastDocumentTask().getICommandBuilder().appendBitmapWithAlignment(MyApplication.getPointOfSaleInfos().getScaledBitmapLogo(ctx, myPrinter.width), true, ICommandBuilder.AlignmentPosition.Center);
                    lineFeed();
                }catch (Exception e){
                    Debug.e(TAG,"Exception "+e.getMessage());
                }
                // true is returned even if the scaled image failed and the exception was only
                // logged, so under HIDE_NAME the name is not printed either.
                return true;
            }
        }

        return false;
    }

    /**
     * Adds feedBottom line feeds at the end of a job so the printed text passes the cutter. The
     * Nexgo_Printer connection gets no extra feeds.
     */
    public void endLineFeed(){
        Debug.d(TAG,"endLineFeed() is called");
        if(!myPrinter.connection.equals(ConnectionMode.Nexgo_Printer.toString())) {
            Debug.d(TAG,"myPrinter.feedBottom = "+myPrinter.feedBottom);
            for (int i = 0; i < myPrinter.feedBottom; i++) {
                lineFeed();
            }
        }
    }

    /**
     * Prints a full-width row of dashes, one per character of printer width, and an HTML divider.
     * It ends with a lineFeed and alignLeft, so after any divider the size is standard and the
     * alignment is left. Resetting the counter first keeps the trailing feed from adding an HTML
     * break.
     */
    public void horizontalLine(){
         lineFeeded = 0;
         documentManager.getLastDocumentTask().getHtmlStringbuilder().append("<div style='padding:8px;'><div class='divider'></div></div>");

        StringBuilder c = new StringBuilder();
        for (int i = 0; i < myPrinter.getWidth(); i++) {
            c.append("-");
        }
        // The dashes are appended straight to the builder rather than through text(), so no
        // DocumentTaskRow is added for the divider itself.
        standardSize();
        alignCenter();

        if(documentManager.getLastDocumentTask().getPosApiHelper() != null) {
            documentManager.getLastDocumentTask().getPosApiHelper().PrintStr(c.toString());
        } else if (myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(c.toString().getBytes());
        } else if (myPrinter.isEscPosCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().append(c.toString().getBytes());
        }
        lineFeed();
        alignLeft();
    }

    /**
     * The three align methods set the static ALIGNMENT word used by rows and HTML, and send the
     * matching builder alignment for Star or ESC/POS.
     */
    public void alignLeft()   {
        ALIGNMENT="left";
        if(myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Left);
        }
        else if(myPrinter.isEscPosCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Left);
    }

    public void alignCenter()   {
        ALIGNMENT="center";
        if(myPrinter.isStarCommand()) {
            documentManager.getLastDocumentTask().getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Center);

        }else if(myPrinter.isEscPosCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Center);
    }

    public void alignRight()   {
        ALIGNMENT="right";
        if(myPrinter.isStarCommand()){
            documentManager.getLastDocumentTask().getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Right);

        }else if(myPrinter.isEscPosCommand())
            documentManager.getLastDocumentTask().getICommandBuilder().appendAlignment(ICommandBuilder.AlignmentPosition.Right);
    }

    // Strips accents and non-ASCII characters when the printer has no language encoding
    public String e(final String string) {
        // Applies only when the printer has no language encoding (DEFAULT_NO_ENCODE). "€" becomes
        // "E", NFD splits each accented letter into a base letter and a combining mark, and every
        // non-ASCII character is then removed. For example, "Crème 5€" becomes "Creme 5E". Other
        // printers get the string unchanged. A null string throws.
        return myPrinter.getLangEncode() == MyPrinter.DEFAULT_NO_ENCODE ?
            Normalizer.normalize(string.replace("€", "E"), Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "") :
            string;
    }

    /**
     * Public name for e(), for callers outside this class.
     */
    public String normalizeForPrinter(final String string) {
        return e(string);
    }

    /**
     * Prints a complete justificatif receipt from header to cut, then records the print on the
     * note through updateNbPrintJ. The job is still unsent until finish runs.
     */
    protected void printJustificatif(NoteTicket ticket, Justificatif justificatif) {
        header(ticket);
        
        ticketTop(ticket, false, justificatif);

        alignLeft();
        lineFeed();
        mediumSize();
        alignRight();
        // The people count is padded to 3 characters and the label follows it, so labels line up
        // after counts of up to two digits.
        text(Tools.padRight(String.format("%s", justificatif.people), 3) + justificatif.libelle);
        lineFeed();
        lineFeed();
        horizontalLine();

        alignRight();
        bigSize();
        text(ctx.getString(R.string.a_total) + " " + Tools.roundDecimals(ctx, justificatif.amount) + currencySymbol);
        lineFeed();

        // The pre-tax amount line is added only when the country's default price type is 0.
        if (MyApplication.getPointOfSaleInfos().getCountry().getDefault_price_type() == 0) {
            standardSize();
            lineFeed();
            mediumSize();
            text(ctx.getString(R.string.ht) + " : " + e(Tools.roundDecimals(ctx, justificatif.getHtmlAmount()) + currencySymbol));
            lineFeed();
        }

        alignLeft();
        standardSize();
        lineFeed();
        //details of vat

        horizontalLine();
        for (NoteTaxe tax : justificatif.taxes) {
            boldOn();
            if(Country.Companion.isFranceAndDomTom()) {
                text(tax.getCode() +" "+ e(tax.getTvaRate().getName()+" "+tax.getTvaRate().getPercent()+"% : " + Tools.roundDecimals(ctx, tax.getTotalTVA()) + currencySymbol));
            } else{
                text(e(tax.getTvaRate().getName()+" "+tax.getTvaRate().getPercent()+"% : " + Tools.roundDecimals(ctx, tax.getTotalTVA()) + currencySymbol));
            }
            boldOff();
            lineFeed();

            text(ctx.getString(R.string.ht) + " = " + Tools.roundDecimals(ctx, tax.getTotalHT()) + currencySymbol + " / " + ctx.getString(R.string.ttc) + " = " + Tools.roundDecimals(ctx, tax.getTotalTTC()) + currencySymbol);
            lineFeed();

            if (tax.getTotalDiscount() != 0) {
                text(ctx.getString(R.string.discount) + " = " + Tools.roundDecimals(ctx, tax.getTotalDiscount()) + currencySymbol);
                lineFeed();
            }
        }

        horizontalLine();
        alignCenter();
        boldOn();
        text(ctx.getString(R.string.justificatif_mention_end));
        boldOff();
        lineFeed();
        lineFeed();
        fontB();
        mediumSize();
        text(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printCstmMsg, ctx.getString(R.string.default_end_ticket)));
        lineFeed();
        standardSize();

        String promotionalMessage = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.printPromoMsg, "");
        if (!promotionalMessage.isEmpty()) {
            lineFeed();
            text(promotionalMessage);
            lineFeed();
        }
        lineFeed();

        // Passing a null history makes the footer print "print count : 1" and write no audit
        // entry.
        footerTicket(ticket, null);

        footer(ticket, justificatif.getRestitutionSignature(ctx), MyApplication.getInstance().getAppName(), false);

        endLineFeed();

        cut();

        // The print counter is updated once the commands are queued, without waiting for the send
        // result from finish.
        MyApplication.getInstance().getDatabase().noteHelper.updateNbPrintJ(ticket);
    }

    /**
     * For each order detail with a prestation quantity above 0, prints one full counter-mark
     * ticket per unit of the detail's quantity, each with its own header and cut. It then recurses
     * into the detail's attributes, which are themselves order details, so nested items get
     * tickets too. Recursion stops at details whose attribute list is empty.
     */
    public void printContremarque(NoteTicket ticket, List<OrderDetail> orderDetails) {
        for (OrderDetail detail : orderDetails) {
            if(detail.getOrderable().getPrestationQuantity() > 0) {
                int displayType = detail.getOrderable().getPrestationDisplay();
                int quantity = detail.getOrderable().getPrestationQuantity();
                // Type 1 draws squares two per image. For example, quantity 5 gives
                // quantityPerPlan 2 and quantityReste 1, so two images with two squares and one
                // image with one.
                int quantityPerPlan = quantity / 2;
                int quantityReste = quantity % 2;

                // One ticket per unit ordered: a detail with quantity 3 prints three identical
                // counter-marks.
                for (int i = 0; i < detail.getQuantity(); i++) {
                    header(ticket);

                    bigSize();
                    alignCenter();
                    text(ctx.getString(R.string.contremarque));
                    lineFeed();
                    mediumSize();

                    ArrayList<String> attributes = new ArrayList<>();
                    for (InfoNote attribute : ticket.getAttributes()) {
                        if (!attribute.getFirstValue().trim().isEmpty()) {
                            attributes.add(e(attribute.getName()) + " : " + e(attribute.getFirstValue()));
                        }
                    }

                    for (String attribute : attributes) {
                        text(e(attribute));
                        lineFeed();
                    }
                    lineFeed();
                    text(detail.getOrderable().getShortName());
                    standardSize();
                    lineFeed();
                    text(CountrySpecification.getFiscalTicketTerm(ctx) + " " + ticket.getTicketReference());
                    lineFeed();
                    text(e(ticket.formatDateText()));
                    lineFeed();
                    lineFeed();

                    printProductRef(detail, false);

                    // Square images are drawn only when the prestation quantity exceeds 1. Display
                    // types other than 1 and 2 draw no squares.
                    if (quantity > 1) {
                        if (displayType == 1) {
                            Bitmap square = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.square);
                            Bitmap square2 = Tools.overlay(square, 2);

                            // Each image is surrounded by initialization calls and followed by a
                            // feed, so every image starts from a reset printer state.
                            for (int j = 0; j < quantityPerPlan; j++) {
                                initialization();
                                bitmapWidth(square2);
                                initialization();
                                lineFeed();
                            }
                            if (quantityReste > 0) {
                                square2 = Tools.overlay(square, quantityReste);

                                initialization();
                                bitmapWidth(square2);
                                initialization();
                                lineFeed();
                            }
                        } else if (displayType == 2) {
                            Bitmap squareLine = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.square_line);

                            // Type 2 draws one square_line image per unit of quantity.
                            for (int j = 0; j < quantity; j++) {
                                initialization();
                                bitmapWidth(squareLine);
                                initialization();
                                lineFeed();
                            }
                        }
                    }
                    endLineFeed();
                    cut();
                }
            }

            // This recursive call runs for every detail, including those with no prestation
            // quantity, so nested details are always visited.
            printContremarque(ticket, detail.getAttributes());
        }
    }

    /**
     * Prints a pre-formatted payment receipt text nbCopy times. Each copy is left-aligned at
     * standard size, starts with two blank feeds, prints each source line with a feed and then the
     * bottom feeds. An nbCopy of 0 or less prints nothing.
     */
    public void cbReceipt(String receipt, int nbCopy, boolean cutPaper) {
        Debug.d(TAG,"cbReceipt quantity = "+nbCopy);
        // Splits on CRLF, LF or lone CR, so receipts from any line-ending style become the same
        // list of lines.
        String[] lines = receipt.split("\r?\n|\r");
        for(int j=1;j<=nbCopy;j++) {
            alignLeft();
            standardSize();
            lineFeed();
            lineFeed();
            for (String line : lines) {
                Debug.d(TAG,"line = "+line);
                text(line);
                lineFeed();
            }
            endLineFeed();
            if(cutPaper) {
                // The three extra feeds before the cut are added only when the CCV protocol is not
                // activated. With cutPaper false, copies follow each other without a cut.
                if (!CCVManager.getInstance().isProtocolCCVActivated(ctx)) {
                    lineFeed();
                    lineFeed();
                    lineFeed();
                }
                cut();
            }
        }
    }

    /**
     * Prints a CODE_128 barcode only when the product has a reference and the detail comment is
     * not empty. The barcode and the bold text above it both show the detail comment, not the
     * reference. With createLineFeed, two feeds and the product name come first.
     */
    protected void printProductRef(OrderDetail detail, boolean createLineFeed) {
        if (detail.getOrderable().getProductRef() != null && !detail.getComment().isEmpty()) {
            if(createLineFeed) {
                lineFeed();
                lineFeed();
            }

            // The generator receives the comment, the format, the printer width and 100. When it
            // returns null, nothing is printed beyond the optional leading feeds.
            Bitmap bm = BarCodeGenerator.generate(detail.getComment(), BarcodeFormat.CODE_128, myPrinter.getWidth(), 100);
            if (bm != null) {
                alignCenter();
                boldOn();

                if(createLineFeed) {
                    text(detail.getOrderable().getName());
                    lineFeed();
                }
                text(detail.getComment());
                boldOff();
                lineFeed();

                // The image is surrounded by printer initialization, as in printContremarque. The
                // bitmap() call also adds the barcode image to the HTML preview.
                initialization();
                bitmap(bm);
                initialization();

                lineFeed();
            }
        }
    }
}
