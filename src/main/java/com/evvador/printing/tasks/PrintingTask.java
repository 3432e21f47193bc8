/*
 * Wraps one print job as a Runnable that holds a target printer, a job type code in what, a
 * payload object and a copy count. run either calls runTask at once when the printer keeps its
 * connection open, or asks the printer to connect and hands runTask over as the step to run
 * afterwards. runTask picks a template manager by what, casts the payload to the type that branch
 * expects, prints through it and then calls finish. Any exception is reported to the printer and
 * to the optional callback. getTeskClassJson lets a job be rebuilt from JSON by restoring the
 * payload for the prepare-style and ticket-style types.
 */
package com.evvador.printing.tasks;

import android.content.Context;

import com.evvador.datas.Asset;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.CashFlowReport;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.PrintBarcode;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.manager.PrinterManager;
import com.evvador.printing.manager.templates.AccountBalanceManager;
import com.evvador.printing.manager.templates.AccountStatementManager;
import com.evvador.printing.manager.templates.AdvancePaymentManager;
import com.evvador.printing.manager.templates.BarcodeManager;
import com.evvador.printing.manager.templates.BookingManager;
import com.evvador.printing.manager.templates.CashFlowEditManager;
import com.evvador.printing.manager.templates.CashFlowReportManager;
import com.evvador.printing.manager.templates.EndOfDayManager;
import com.evvador.printing.manager.templates.InvoiceManager;
import com.evvador.printing.manager.templates.JustificatifManager;
import com.evvador.printing.manager.templates.LetteringManager;
import com.evvador.printing.manager.templates.OrderManager;
import com.evvador.printing.manager.templates.PrepareManager;
import com.evvador.printing.manager.templates.StateStockManager;
import com.evvador.printing.manager.templates.StatisticManager;
import com.evvador.printing.manager.templates.TestManager;
import com.evvador.printing.manager.templates.TicketManager;
import com.evvador.printing.manager.templates.WaitingNoteManager;
import com.evvador.printing.model.Prepare;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrintingTask implements Runnable {

    private static final String TAG = "PrintingTask";

    /**
     * Optional listener, null until setCallbackPrintingTask is called; runTask checks for null
     * before calling onDisconnected after a failure.
     */
    protected PrintingTasksManager.CallbackPrintingTask callbackPrintingTask;
    /**
     * Only the fields marked with Expose are read or written by a Gson built with
     * excludeFieldsWithoutExposeAnnotation, so the context, callback, launch flag and id are left
     * out of such JSON.
     */
    @Expose
    protected DevicePrinter printer;
    @Expose
    protected int what;
    protected Context ctx;
    /**
     * True from the constructor and set false at the end of every runTask, on success or failure,
     * so it tells whether one run has finished yet.
     */
    protected boolean firstLaunch;
    /**
     * Payload whose runtime type must match the branch chosen by what, for example a Prepare for
     * PREPARE or a NoteTicket for TICKET; a wrong type throws ClassCastException inside runTask
     * and ends up in its failure path.
     */
    @Expose
    protected Object object;
    /**
     * Copy count, read only by the CB_RECEIPT, TICKET, WAITING_NOTE and INVOICE branches; the
     * prepare branches take their copy count from a preference instead.
     */
    @Expose
    protected int quantity;
    /**
     * Not set by either constructor, so it stays 0 until setId is called.
     */
    protected long id;

    /**
     * Uses a copy count of 1.
     */
    public PrintingTask(Context context, DevicePrinter printer, int what, Object object) {
        this(context, printer, what, object, 1);
    }

    public PrintingTask(Context context, DevicePrinter printer, int what, Object object, int quantity) {
        Debug.d(TAG, "PrintingTask");
        this.printer = printer;
        this.what = what;
        this.ctx = context;
        this.object = object;
        this.quantity = quantity;
        this.firstLaunch = true;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public PrintingTasksManager.CallbackPrintingTask getCallbackPrintingTask() {
        return callbackPrintingTask;
    }

    public void setCallbackPrintingTask(PrintingTasksManager.CallbackPrintingTask callbackPrintingTask) {
        this.callbackPrintingTask = callbackPrintingTask;
    }

    public int getQuantity() {
        return quantity;
    }


    public Object getObject() {
        return object;
    }

    public int getWhat() {
        return what;
    }

    public boolean isFirstLaunch() {
        return firstLaunch;
    }

    public void setPrinter(DevicePrinter printer) {
        this.printer = printer;
    }

    public void setContext(Context ctx) {
        this.ctx = ctx;
    }


    public void setObject(Object object) {
        this.object = object;
    }

    public DevicePrinter getPrinter() {
        return printer;
    }

    /**
     * Replaces the payload with one parsed from JSON, picking the class by what; for any other
     * what value the payload stays as it was.
     */
    public void getTeskClassJson(JsonObject teskClass) {
        Debug.d(TAG, "getTeskClassJson() is called");
        Debug.d(TAG, "what = " + what);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        switch (what) {
            case PrintingTaskType.PREPARE:
            case PrintingTaskType.RECLAM:
            case PrintingTaskType.KITCHEN_MESSAGE:
                // The parsed Prepare becomes the payload directly, with no database lookup.
                setObject(gson.fromJson(teskClass, Prepare.class));
                break;
            case PrintingTaskType.TICKET:
            case PrintingTaskType.ASSET:
            case PrintingTaskType.INVOICE:
            case PrintingTaskType.WAITING_NOTE:
                // The parsed ticket serves mainly to carry its ids, and the full record is then
                // loaded from the database.
                NoteTicket noteTicket = gson.fromJson(teskClass, NoteTicket.class);
                // idNote wins over idTicket: with idNote 5 and idTicket 12 the shared note helper
                // is asked for 5 and 12 is ignored. With neither id positive, the parsed ticket
                // itself is kept.
                if (noteTicket.idNote > 0) {
                    noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(noteTicket.idNote);
                } else if (noteTicket.idTicket > 0)
                    noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(noteTicket.idTicket);
                // A database lookup that finds nothing leaves the earlier payload in place rather
                // than storing null.
                if (noteTicket != null) {
                    setObject(noteTicket);
                }
                break;
        }

    }

    /**
     * With a kept connection the job runs on the calling thread; otherwise runTask runs only once
     * mConnect calls it back.
     */
    public void run() {
        Debug.d(TAG, "run");
        if (printer.isStayConnect()) {
            Debug.d(TAG, "runTask");
            runTask();
        } else {
            Debug.d(TAG, "mConnect");
            // Connection feedback is asked for only on test prints.
            boolean useFeedback = what == PrintingTaskType.TEST;
            printer.mConnect(useFeedback, this, this::runTask);
        }
    }

    public void runTask() {
        Debug.d(TAG, "runTask");
        // Stays null when what matches no branch, so nothing is printed and finish is skipped.
        PrinterManager t = null;
        Debug.d(TAG, "what = " + what);
        try {
            switch (what) {
                case PrintingTaskType.TEST:
                    t = new TestManager(ctx, this);
                    ((TestManager) t).print();
                    break;
                case PrintingTaskType.PREPARE:
                    Debug.d(TAG, "case PREPARE");
                    // The third argument is true here only when the ticket's sale method has the
                    // kitchen level LEVEL_KITCHEN; RECLAM always passes true, while ORDER_KITCHEN,
                    // KITCHEN_MESSAGE and PREPARE_REPRINT pass false. The copy count comes from
                    // the NB_PRINT_PREPARE preference, read as text with "1" as the default, so a
                    // setting of "3" prints three copies and a non-numeric value throws
                    // NumberFormatException into the failure path.
                    t = new PrepareManager(ctx, this, ((Prepare) object).getTicket().getSaleMethod().getKitchenLevel() == SaleMethod.LEVEL_KITCHEN);
                    ((PrepareManager) t).print(Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_PREPARE, "1")), (Prepare) object);
                    break;
                case PrintingTaskType.RECLAM:
                    Debug.d(TAG, "case RECLAM");
                    t = new PrepareManager(ctx, this, true);
                    ((PrepareManager) t).print(Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_PREPARE, "1")), (Prepare) object);
                    break;
                case PrintingTaskType.ORDER_KITCHEN:
                    t = new PrepareManager(ctx, this, false);
                    ((PrepareManager) t).print(Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_PREPARE, "1")), (Prepare) object);
                    break;
                case PrintingTaskType.KITCHEN_MESSAGE:
                    t = new PrepareManager(ctx, this, false);
                    ((PrepareManager) t).message((Prepare) object);
                    break;
                case PrintingTaskType.PREPARE_REPRINT:
                    t = new PrepareManager(ctx, this, false);
                    ((PrepareManager) t).reprint((Prepare) object);
                    break;
                case PrintingTaskType.BARCODE:
                    t = new BarcodeManager(ctx, this);
                    ((BarcodeManager) t).print((PrintBarcode) object);
                    break;
                case PrintingTaskType.CB_RECEIPT:
                    t = new PrinterManager(ctx, this);
                    // The receipt text is the payload itself, printed quantity times, with the
                    // boolean flag always true.
                    t.cbReceipt((String) object, quantity, true);
                    break;
                case PrintingTaskType.TICKET:
                    t = new TicketManager(ctx, this);
                    ((TicketManager) t).print((NoteTicket) object, quantity);
                    break;
                case PrintingTaskType.TICKET_NO_PRICE:
                    t = new TicketManager(ctx, this);
                    ((TicketManager) t).printWithoutPrice((NoteTicket) object);
                    break;
                case PrintingTaskType.WAITING_NOTE:
                    t = new WaitingNoteManager(ctx, this);
                    ((WaitingNoteManager) t).print((NoteTicket) object, quantity);
                    break;
                case PrintingTaskType.JUSTIFICATIF:
                    t = new JustificatifManager(ctx, this);
                    ((JustificatifManager) t).print((NoteTicket) object);
                    break;
                case PrintingTaskType.CASH_DRAWER:
                    // Cash drawer and card receipt jobs use the base PrinterManager, since no
                    // template is needed.
                    t = new PrinterManager(ctx, this);
                    t.cashDrawer();
                    break;
                case PrintingTaskType.CASH_FLOW_REPORT:
                    t = new CashFlowReportManager(ctx, this);
                    ((CashFlowReportManager) t).print((CashFlowReport) object);
                    break;
                case PrintingTaskType.CASH_FLOW_EDIT:
                    t = new CashFlowEditManager(ctx, this);
                    ((CashFlowEditManager) t).print((CashFlowEdit) object);
                    break;
                case PrintingTaskType.ADVANCE_PAYMENT:
                    t = new AdvancePaymentManager(ctx, this);
                    ((AdvancePaymentManager) t).print((AdvancePayment) object);
                    break;
                case PrintingTaskType.ACCOUNT_BALANCE:
                    t = new AccountBalanceManager(ctx, this);
                    ((AccountBalanceManager) t).print((JSONObject) object);
                    break;
                case PrintingTaskType.INVOICE:
                    t = new InvoiceManager(ctx, this);
                    ((InvoiceManager) t).print((MyInvoice) object, quantity);
                    break;
                case PrintingTaskType.ORDER:
                    t = new OrderManager(ctx, this);
                    ((OrderManager) t).print((Order) object);
                    break;
                case PrintingTaskType.ORDER_DETAIL:
                    t = new OrderManager(ctx, this);
                    ((OrderManager) t).printDetail((JSONObject) object);
                    break;
                case PrintingTaskType.FLASH_INFO:
                    t = new EndOfDayManager(ctx, this);
                    ((EndOfDayManager) t).print((EndOfPeriod) object);
                    break;
                case PrintingTaskType.STATE_STOCK:
                    t = new StateStockManager(ctx, this);
                    ((StateStockManager) t).print((JSONArray) object);
                    break;
                case PrintingTaskType.TOP_PRODUCTS:
                    t = new StatisticManager(ctx, this);
                    ((StatisticManager) t).printTopProduct((JSONObject) object);
                    break;
                case PrintingTaskType.DIARY_SALES:
                    t = new StatisticManager(ctx, this);
                    ((StatisticManager) t).printOverview((ArrayList) object);
                    break;
                case PrintingTaskType.LETTERING:
                    t = new LetteringManager(ctx, this);
                    ((LetteringManager) t).print((JSONObject) object);
                    break;
                case PrintingTaskType.BOOKING:
                    t = new BookingManager(ctx, this);
                    ((BookingManager) t).print((ArrayList) object);
                    break;
                case PrintingTaskType.ACCOUNT_STATEMENT:
                    t = new AccountStatementManager(ctx, this);
                    ((AccountStatementManager) t).print((JSONObject) object);
                    break;
                case PrintingTaskType.GIFT_CHECK:
                    t = new AdvancePaymentManager(ctx, this);
                    ((AdvancePaymentManager) t).printGiftCheck((Asset) object);
                    break;
                case PrintingTaskType.CONTREMARQUE:
                    t = new PrinterManager(ctx, this);
                    // The details passed in come from the same NoteTicket that is the payload.
                    t.printContremarque((NoteTicket) object, ((NoteTicket) object).getDetails());
                    break;
            }
            // finish runs only when the print call returned normally; after an exception it is
            // skipped.
            if (t != null) {
                t.finish();
            }
        } catch (Exception e) {
            // Every exception lands here, including bad casts and parse errors, and is reported as
            // a connect failure with the job type and message.
            printer.onConnectFailed(this, ("what = " + what) + " / e = " + e.getMessage());
            if (callbackPrintingTask != null) {
                callbackPrintingTask.onDisconnected();
            }
        }
        // Runs after both the success and the failure path.
        firstLaunch = false;
    }
}
