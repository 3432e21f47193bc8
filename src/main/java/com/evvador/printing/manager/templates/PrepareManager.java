/*
 * Builds kitchen preparation slips by sending commands through the inherited PrinterManager
 * primitives such as text, lineFeed and cut, while a PrepareTemplate supplies the styled sections.
 * print is the main entry point. It loads the ticket or order into the template and prints a
 * cancellation slip per copy when cancellations exist. It then prints, per copy, a header, the
 * preparations grouped by kitchen level when they have one, a footer, bottom padding, an optional
 * buzzer and a cut. printItem and row render one preparation and its nested attributes, and row
 * reads the prepare field that print assigns.
 */
package com.evvador.printing.manager.templates;

import android.content.Context;

import com.evvador.R;
import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.PrintingItemTask;
import com.evvador.datas.Product;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.printing.ConnectionMode;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.model.Prepare;
import com.evvador.printing.model.PrepareTemplate;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.printing.utility.Command;
import com.evvador.utility.Debug;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PrepareManager extends PrinterManager {
    public static final String TAG = "PrepareManager";

    /**
     * Assigned by print before any item is rendered; row reads its rubric and product lists, so
     * row must not run before print sets it.
     */
    public Prepare prepare;
    public PrintingItemTask task = null;
    public boolean reclamMode;
    /**
     * Chosen once in the constructor and reused for every slip; setDatas refills its data before
     * each print, cancellation or message.
     */
    public PrepareTemplate prepareTemplate;

    public PrepareManager(Context ctx, PrintingTask printingTask, boolean reclamMode) {
        super(ctx, printingTask);

        Debug.d(TAG, "PrepareManager");
        this.reclamMode = reclamMode;

        // The merchant template is used when there is one. Without one, the built-in default
        // layout applies. A JSON parse error is logged and the default layout applies.
        JSONObject prepareTemplateJson = MerchantAccount.Companion.getInstance().getPrepareTemplate();
        if(prepareTemplateJson == null){
            Debug.d(TAG, "getPrepareTemplate == null");
            prepareTemplate = PrepareTemplate.getDefault(ctx);
        }else{
            try {
                prepareTemplate = new PrepareTemplate(this.ctx, prepareTemplateJson);
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException " + e.getMessage());
                prepareTemplate = PrepareTemplate.getDefault(ctx);
            }
        }
    }

    /**
     * Prints one preparation as quantity plus short name, then its kitchen suffix, and for
     * TYPE_RECLAM also its comment and attribute trees. The main line is styled as sent, reclaimed
     * or information. A note that is not yet sent and whose printType is neither TYPE_RECLAM nor
     * TYPE_INFORMATION gets no main line but still gets its suffix.
     */
    public void printItem(NoteDetailPrepare noteDetail, int printType) {
        Debug.d(TAG, "printItem() is called / printType = " + printType);
        float qty = noteDetail.getOrder().getQuantity();
        // The decimal quantity replaces the plain one whenever it is not exactly 1, e.g. quantity
        // 3 with decimal 0.5 prints 0.5.
        if(noteDetail.getOrder().getQuantityDecimal() != 1) {
            qty = noteDetail.getOrder().getQuantityDecimal();
        }

        int qtyInt = (int) qty;
        String text;

        // Whole values print without a fraction (2.0 gives "2"), while others use the float's own
        // text (1.5 gives "1.5").
        if(qty == qtyInt){
            text = String.format(Locale.getDefault(), "%d", qtyInt) + " " + noteDetail.getOrder().getShortName();
        }else{
            text = String.format(Locale.getDefault(), "%s", qty) + " " + noteDetail.getOrder().getShortName();
        }

        if (noteDetail.isAlreadySended()) {
            prepareTemplate.getOrderableSended().handle(this, text);
        }else{
            if(printType == NoteDetailPrepare.TYPE_RECLAM){
                prepareTemplate.getOrderable().handle(this, text);
            } else if(printType == NoteDetailPrepare.TYPE_INFORMATION){
                prepareTemplate.getOrderableInformation().handle(this, text);
            }
        }

        // The suffix is printed for every print type and whether or not the item was already sent,
        // indented three spaces inside brackets.
        if (!noteDetail.getOrder().getKitchenSuffix().isEmpty()) {
            prepareTemplate.getOrderableSuffix().handle(this,"   [" + noteDetail.getOrder().getKitchenSuffix() + "]");
        }

        if(printType == NoteDetailPrepare.TYPE_RECLAM){
            // Affichage du commentaire
            if (!noteDetail.getOrder().getComment().isEmpty()) {
                prepareTemplate.getOrderableComment().handle(this, " " + normalizeForPrinter(noteDetail.getOrder().getComment()));
            }

            // Affichage des attributs
            if (!noteDetail.getOrder().getArrayAttributes().isEmpty()) {
                // Mode non hiérarchique ou orderable qui n'est pas de type 2
                if ((noteDetail.getOrder().getKitchenLevel() == null) || (noteDetail.getOrder().getType() != Product.FORMULA_PRODUCT)) {
                    // Impression de tous les attributs
                    for (int i = 0; i < noteDetail.getOrder().getArrayAttributes().size(); i++) {
                        // Each entry of getArrayAttributes is one attribute tree; its top-level
                        // details go through row with a three-space indent, and row recurses into
                        // deeper levels.
                        ArrayList<OrderDetail> detailTree = noteDetail.getOrder().getArrayAttributes().get(i);
                        for (OrderDetail attribute : detailTree) {
                            row("   ", attribute, noteDetail.isAlreadySended(), noteDetail.getOrder().getType());
                        }

                        // Separators go only between trees, so three trees give two lines.
                        if (i < (noteDetail.getOrder().getArrayAttributes().size() - 1)) {
                            horizontalLine();
                        }
                    }
                }
            }
        }
    }

    /**
     * copies controls how many cancellation slips and how many preparation slips are printed; each
     * copy repeats the full header, body and cut.
     */
    public void print(int copies, Prepare prepare){
        Debug.d(TAG, "print() is called");

        // The ticket takes precedence over the order as template data; if both are null the
        // template keeps the data it last held.
        if(prepare.getTicket() != null) {
            prepareTemplate.setDatas(prepare.getTicket());
        }else if(prepare.getOrder() != null){
            prepareTemplate.setDatas(prepare.getOrder());
        }

        // Peut contenir plusieurs niveaux hierarchiques
        this.prepare = prepare;

        initialization();

        // Cancellation slips come out before the preparation slips, and even when there is nothing
        // to reclaim.
        if (!prepare.getCancellations().isEmpty()) {
            cancellation(copies, prepare);
        }

        if (prepare.hasPreparationsToReclam()) {

            for (int p = 0 ; p < copies ; p++){

                header(prepare, false);

                // Level names map to their preparations in insertion order, so levels print in the
                // order first met. Preparations without a kitchen level print at once, ahead of
                // every grouped level.
                LinkedHashMap<String, ArrayList<NoteDetailPrepare>> stringArrayListHashMap = new LinkedHashMap<>();
                String sLevel = "";
                for (NoteDetailPrepare notepp : prepare.getPreparations()) {
                    // Si le niveau n'est pas définit dans le produit (mode non hiérarchique) => impression simple
                    if(notepp.getOrder().getKitchenLevel() == null){
                        printItem(notepp, notepp.getPrintType());
                    } else {
                        String level = notepp.getOrder().getKitchenLevel().getName();
                        // A fresh list is started each time the level name differs from the
                        // preceding preparation's level.
                        if (!sLevel.equals(level)) {
                            Debug.d(TAG, "level = " + level);
                            stringArrayListHashMap.put(level, new ArrayList<>());
                            sLevel = level;
                        }
                        if (stringArrayListHashMap.containsKey(sLevel)) {
                            Debug.d(TAG, "add = " + notepp.getOrder().getShortName());
                            stringArrayListHashMap.get(sLevel).add(notepp);
                        }
                    }
                }

                if (!stringArrayListHashMap.isEmpty()) {
                    Debug.d(TAG, "hashmap != null");

                    for (Map.Entry<String, ArrayList<NoteDetailPrepare>> entry : stringArrayListHashMap.entrySet()) {

                        Debug.d(TAG, "getKey " + entry.getKey());

                        // A level holding only TYPE_INFORMATION preparations is skipped entirely,
                        // heading included.
                        boolean foundToReclam = false;
                        for(NoteDetailPrepare noteDetailPrepare : entry.getValue()){
                            if(noteDetailPrepare.getPrintType() == NoteDetailPrepare.TYPE_RECLAM){
                                foundToReclam = true;
                                break;
                            }
                        }

                        Debug.d(TAG, "foundToReclam " + foundToReclam);

                        if(!foundToReclam) continue;

                        lineFeed();

                        // Affichage du niveau réclamé ou envoyé
                        if (entry.getValue().get(0).getSendingLevel() == 2) {
                            prepareTemplate.getKitchenLevelClaimed().handle(this,"   " + ctx.getString(entry.getValue().get(0).getSendingText()) + " " + entry.getKey() + "   ");
                        } else {
                            prepareTemplate.getKitchenLevelSended().handle(this, "   " + ctx.getString(entry.getValue().get(0).getSendingText()) + " " + entry.getKey() + "   ");
                        }

                        // En mode reclam light, les réclamations ne sont imprimées que si le niveau
                        // contient au moins une préparation de BaseLevel 0
                        boolean areLevel0 = true;
                        if (prepare.isReclamLight()) {
                            areLevel0 = false;
                            for (NoteDetailPrepare noteBaseLevel : entry.getValue()) {
                                if (noteBaseLevel.getBaseLevel() == 0) {
                                    areLevel0 = true;
                                    break;
                                }
                            }
                        }

                        // Reclaimed items print before information items, so within a level the
                        // order follows type rather than list position.
                        for (NoteDetailPrepare note : entry.getValue()) {
                            if(note.getPrintType() == NoteDetailPrepare.TYPE_RECLAM) {
                                // A false areLevel0 suppresses only reclaimed items; the
                                // information items in the next loop still print.
                                if (areLevel0) {
                                    printItem(note, note.getPrintType());
                                }
                            }
                        }

                        for (NoteDetailPrepare note : entry.getValue()) {
                            if(note.getPrintType() == NoteDetailPrepare.TYPE_INFORMATION) {
                                printItem(note, note.getPrintType());
                            }
                        }

                    }

                }

                // Footer, bottom padding, buzzer and cut close each copy, so every copy is a
                // separate slip.
                footer();
                for(int i = 0 ; i < prepareTemplate.getPaddingBottom() ; i++){
                    lineFeed();
                }

                // The buzzer sounds only when the printer has it enabled and its connection is not
                // the SUNMI printer mode.
                if (myPrinter.isBuzzer()) {
                    if(!myPrinter.connection.equals(ConnectionMode.SUNMI_Printer.toString())) {
                        buzzer();
                    }
                }

                cut();
            }
        }
    }

    /**
     * Draws a separator, then the template's FOOTER section.
     */
    private void footer(){
        horizontalLine();

        prepareTemplate.handle(PrepareTemplate.PrepareTemplateSections.FOOTER, this);
    }

    /**
     * Runs once per copy. It re-initialises the printer, feeds the top padding and prints the
     * title (cancel wording when cancel is true) followed by the printer name. The template HEADER
     * section follows between two separators.
     */
    private void header(Prepare prepare, boolean cancel) {
        Debug.d(TAG, "header() is called");
        Debug.d(TAG, "cancel = " + cancel);

        initialization();

        for (int i = 0; i < prepareTemplate.getPaddingTop(); i++) {
            lineFeed();
        }

        if (cancel) {
            prepareTemplate.getTitle().handle(this, ctx.getString(R.string.cancel_1) + " " + prepare.getPrinterName());
        } else {
            prepareTemplate.getTitle().handle(this, ctx.getString(R.string.prepare) + " " + prepare.getPrinterName());
        }

        horizontalLine();

        prepareTemplate.handle(PrepareTemplate.PrepareTemplateSections.HEADER, this);

        horizontalLine();
    }

    /**
     * Prints one attribute detail, then recurses into its own attributes with a five-space indent,
     * passing the detail's orderable type as the next typeProduct.
     */
    private void row(String tab, OrderDetail orderDetail, boolean send, int typeProduct) {
        Debug.d(TAG, "getOrderable " + orderDetail.getOrderable().getShortName());
        Debug.d(TAG, "getRubric " + orderDetail.getOrderable().getRubric());
        Debug.d(TAG, "typeProduct " + typeProduct);

        // When typeProduct is 1 no filter applies. Otherwise a detail whose rubric and id are both
        // absent from prepare's lists is dropped with its whole subtree, because the return comes
        // before the recursion.
        if(typeProduct != 1) {
            // Si seuleument un certain nombre de rubrique ou de produit doivent être envoyé à une imprimante
            // Et que l'orderable n'est pas dans cette liste alors on n'imprime pas
            if(!prepare.getRubrics().contains(orderDetail.getOrderable().getRubric()) && !prepare.getProducts().contains(orderDetail.getOrderable().getId())){
                return;
            }
        }

        // Already-sent details use the sent style for both the line and its comment; the others
        // use the attribute style.
        if (send) {
            prepareTemplate.getOrderableSended().handle(this, tab + orderDetail.getQuantity() + " " + orderDetail.getOrderable().getShortName());
        }else{
            prepareTemplate.getOrderableAttribute().handle(this, tab + orderDetail.getQuantity() + " " + orderDetail.getOrderable().getShortName());
        }

        if (!orderDetail.getComment().isEmpty()) {
            if (send) {
                prepareTemplate.getOrderableSended().handle(this, " " + normalizeForPrinter(orderDetail.getComment()));
            } else {
                prepareTemplate.getOrderableAttribute().handle(this, " " + normalizeForPrinter(orderDetail.getComment()));
            }
        }

        for (OrderDetail detail : orderDetail.getAttributes()) {
            row("     ", detail, send, orderDetail.getOrderable().getType());
        }
    }

    /**
     * Prints copies cancellation slips, each listing every cancelled preparation in medium
     * reversed text with a leading minus, followed by its suffix and attribute trees.
     */
    private void cancellation(int copies, Prepare prepare) {

        Debug.d(TAG, "cancellation is called");

        if(prepare.getTicket() != null) {
            prepareTemplate.setDatas(prepare.getTicket());
        }else if(prepare.getOrder() != null) {
            prepareTemplate.setDatas(prepare.getOrder());
        }

        for (int j = 0 ; j < copies ; j++) {

            header(prepare, true);

            // Met la police d'impression en taille moyenne
            mediumSize();
            reverseOn();

            for (NoteDetailPrepare notepp : prepare.getCancellations()) {
                float qty = notepp.getOrder().getQuantity();
                if(notepp.getOrder().getQuantityDecimal() != 1) {
                    qty = notepp.getOrder().getQuantityDecimal();
                }

                int qtyInt = (int) qty;
                String text;

                // Uses the same whole-number rule as printItem, e.g. 2.0 prints "-2" and 0.5
                // prints "-0.5".
                if(qty == qtyInt){
                    text = String.format(Locale.getDefault(), "%d", qtyInt);
                }else{
                    text = String.format(Locale.getDefault(), "%s", qty);
                }

                text("-" + text + " " + notepp.getOrder().getShortName());
                lineFeed();

                // Affichage du suffixe
                if (!notepp.getOrder().getKitchenSuffix().isEmpty()) {
                    text("   [" + notepp.getOrder().getKitchenSuffix() + "]");
                    lineFeed();
                }

                // Affichage des produits associés
                for (int i = 0; i < notepp.getOrder().getArrayAttributes().size(); i++) {
                    ArrayList<OrderDetail> detailTree = notepp.getOrder().getArrayAttributes().get(i);
                    for (OrderDetail attribute : detailTree) {
                        if ((notepp.getOrder().getKitchenLevel() != null) && (notepp.getOrder().getType() == Product.FORMULA_PRODUCT)) {
                            // Les attributs des orderables de type 2 ne sont pas affichés en mode hiérarchique
                            continue;
                        }

                        // Cancelled attributes always use the unsent attribute style and a
                        // five-space indent.
                        row("     ", attribute, false, notepp.getOrder().getType());
                    }
                    if (i < (notepp.getOrder().getArrayAttributes().size() - 1)) {
                        horizontalLine();
                    }
                }
            }

            // Reverse mode is switched off before the footer, so the footer prints in normal
            // video.
            reverseOff();
            footer();

            for(int i = 0 ; i < prepareTemplate.getPaddingBottom() ; i++){
                lineFeed();
            }

            if (myPrinter.isBuzzer()) {
                if(!myPrinter.connection.equals(ConnectionMode.SUNMI_Printer.toString())) {
                    // Pushes the buzzer command directly, whereas print calls buzzer(); both apply
                    // the same enabled and non-SUNMI conditions.
                    push(Command.BUZZER);
                }
            }

            cut();
        }
    }

    /**
     * Prints a single slip with the standard header and the free message in big size. standardSize
     * restores the size before the footer.
     */
    public void message(Prepare prepare) {
        Debug.d(TAG, "message is called");

        if(prepare.getTicket() != null) {
            prepareTemplate.setDatas(prepare.getTicket());
        }else if(prepare.getOrder() != null) {
            prepareTemplate.setDatas(prepare.getOrder());
        }

        initialization();
        header(prepare, false);

        bigSize();
        text(prepare.getMessage());
        lineFeed();
        standardSize();
        footer();

        for(int i = 0 ; i < prepareTemplate.getPaddingBottom() ; i++){
            lineFeed();
        }

        if (myPrinter.isBuzzer()) {
            if(!myPrinter.connection.equals(ConnectionMode.SUNMI_Printer.toString())) {
                push(Command.BUZZER);
            }
        }

        cut();
    }

    /**
     * Prints a centred, big, reversed reprint banner, then one copy through print. The banner
     * therefore comes before any cancellation slip, and it still appears alone when nothing needs
     * reclaiming.
     */
    public void reprint(Prepare prepare) {
        alignCenter();
        bigSize();
        reverseOn();
        text("--" + ctx.getString(R.string.reprint) + "--");
        reverseOff();
        lineFeed();
        print(1, prepare);
    }
}
