package com.evvador.printing.tasks;

import android.content.Context;

import com.evvador.datas.Asset;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.CashFlowReport;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.PrintBarcode;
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

/**
 * Print job: 'what' picks the template in runTask and fixes how 'object' is cast, so the object's
 * type must match it (for example 0 needs a NoteTicket, 13 a JSONArray). A mismatch throws and is
 * reported as a failed job.
 */
public class PrintingTask implements Runnable {

    private static final String TAG = "PrintingTask";

    protected PrintingTasksManager.CallbackPrintingTask callbackPrintingTask;
    @Expose
    protected DevicePrinter printer;
    @Expose
    protected int what;
    protected Context ctx;
    /**
     * True until runTask has finished once, whether that run succeeded or failed.
     */
    protected boolean firstLaunch;
    @Expose
    protected Object object;
    @Expose
    protected int quantity;
    protected long id;

    /**
     * Defaults to a single copy.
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
     * Rebuilds 'object' from its serialized JSON for the job types handled below. Any other type
     * keeps whatever object the task already holds.
     */
    public void getTeskClassJson(JsonObject teskClass) {
        Debug.d(TAG, "getTeskClassJson() is called");
        Debug.d(TAG, "what = " + what);
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        switch (what) {
            case 1:
            case 16:
            case 17:
                // Types 1, 16 and 17 carry a Prepare.
                setObject(gson.fromJson(teskClass, Prepare.class));
                break;
            case 0:
            case 6:
            case 10:
            case 29:
                NoteTicket noteTicket = gson.fromJson(teskClass, NoteTicket.class);
                // A positive idNote reloads the shared note from the database; otherwise a
                // positive idTicket reloads the ticket. With neither, the freshly deserialized
                // copy is kept.
                if (noteTicket.idNote > 0) {
                    noteTicket = MyApplication.getInstance().getDatabase().sharedNoteHelper.get(noteTicket.idNote);
                } else if (noteTicket.idTicket > 0)
                    noteTicket = MyApplication.getInstance().getDatabase().noteHelper.get(noteTicket.idTicket);
                // A database lookup that finds nothing leaves the previous object in place rather
                // than setting null.
                if (noteTicket != null) {
                    setObject(noteTicket);
                }
                break;
        }

    }

    public void run() {
        Debug.d(TAG, "run");
        // A printer that stays connected prints on the calling thread. Otherwise runTask only runs
        // once mConnect calls it back.
        if (printer.isStayConnect()) {
            Debug.d(TAG, "runTask");
            runTask();
        } else {
            Debug.d(TAG, "mConnect");
            // Only the test print (-1) asks for connection feedback.
            boolean useFeedback = what == -1;
            printer.mConnect(useFeedback, this, this::runTask);
        }
    }

    public void runTask() {
        Debug.d(TAG, "runTask");
        PrinterManager t = null;
        Debug.d(TAG, "what = " + what);
        try {
            switch (what) {
                case -1:
                    t = new TestManager(ctx, this);
                    ((TestManager) t).print();
                    break;
                case 1:
                    // The copy count is parsed from the NB_PRINT_PREPARE preference string,
                    // default "1". A non-numeric value throws and lands in the catch below, like a
                    // print failure.
                    Debug.d(TAG, "case PREPARE");
                    // Kitchen level 2 turns the PrepareManager flag on. Type 16 always sets it,
                    // while 24, 17 and 23 never do.
                    t = new PrepareManager(ctx, this, ((Prepare) object).getTicket().getSaleMethod().getKitchenLevel() == 2);
                    ((PrepareManager) t).print(Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_PREPARE, "1")), (Prepare) object);
                    break;
                case 16:
                    Debug.d(TAG, "case RECLAM");
                    t = new PrepareManager(ctx, this, true);
                    ((PrepareManager) t).print(Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_PREPARE, "1")), (Prepare) object);
                    break;
                case 24:
                    t = new PrepareManager(ctx, this, false);
                    ((PrepareManager) t).print(Integer.parseInt(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.NB_PRINT_PREPARE, "1")), (Prepare) object);
                    break;
                case 17:
                    t = new PrepareManager(ctx, this, false);
                    ((PrepareManager) t).message((Prepare) object);
                    break;
                case 23:
                    t = new PrepareManager(ctx, this, false);
                    ((PrepareManager) t).reprint((Prepare) object);
                    break;
                case 26:
                    t = new BarcodeManager(ctx, this);
                    ((BarcodeManager) t).print((PrintBarcode) object);
                    break;
                case 22:
                    t = new PrinterManager(ctx, this);
                    t.cbReceipt((String) object, quantity, true);
                    break;
                case 0:
                    t = new TicketManager(ctx, this);
                    ((TicketManager) t).print((NoteTicket) object, quantity);
                    break;
                case 18:
                    t = new TicketManager(ctx, this);
                    ((TicketManager) t).printWithoutPrice((NoteTicket) object);
                    break;
                case 29:
                    t = new WaitingNoteManager(ctx, this);
                    ((WaitingNoteManager) t).print((NoteTicket) object, quantity);
                    break;
                case 2:
                    t = new JustificatifManager(ctx, this);
                    ((JustificatifManager) t).print((NoteTicket) object);
                    break;
                case 3:
                    t = new PrinterManager(ctx, this);
                    t.cashDrawer();
                    break;
                case 4:
                    t = new CashFlowReportManager(ctx, this);
                    ((CashFlowReportManager) t).print((CashFlowReport) object);
                    break;
                case 5:
                    t = new CashFlowEditManager(ctx, this);
                    ((CashFlowEditManager) t).print((CashFlowEdit) object);
                    break;
                case 7:
                    t = new AdvancePaymentManager(ctx, this);
                    ((AdvancePaymentManager) t).print((AdvancePayment) object);
                    break;
                case 8:
                    t = new AccountBalanceManager(ctx, this);
                    ((AccountBalanceManager) t).print((JSONObject) object);
                    break;
                case 10:
                    t = new InvoiceManager(ctx, this);
                    ((InvoiceManager) t).print((MyInvoice) object, quantity);
                    break;
                case 9:
                    t = new OrderManager(ctx, this);
                    ((OrderManager) t).print((Order) object);
                    break;
                case 20:
                    t = new OrderManager(ctx, this);
                    ((OrderManager) t).printDetail((JSONObject) object);
                    break;
                case 12:
                    t = new EndOfDayManager(ctx, this);
                    ((EndOfDayManager) t).print((EndOfPeriod) object);
                    break;
                case 13:
                    t = new StateStockManager(ctx, this);
                    ((StateStockManager) t).print((JSONArray) object);
                    break;
                case 14:
                    t = new StatisticManager(ctx, this);
                    ((StatisticManager) t).printTopProduct((JSONObject) object);
                    break;
                case 15:
                    t = new StatisticManager(ctx, this);
                    ((StatisticManager) t).printOverview((ArrayList) object);
                    break;
                case 19:
                    t = new LetteringManager(ctx, this);
                    ((LetteringManager) t).print((JSONObject) object);
                    break;
                case 21:
                    t = new BookingManager(ctx, this);
                    ((BookingManager) t).print((ArrayList) object);
                    break;
                case 28:
                    t = new AccountStatementManager(ctx, this);
                    ((AccountStatementManager) t).print((JSONObject) object);
                    break;
                case 25:
                    t = new AdvancePaymentManager(ctx, this);
                    ((AdvancePaymentManager) t).printGiftCheck((Asset) object);
                    break;
                case 27:
                    t = new PrinterManager(ctx, this);
                    t.printContremarque((NoteTicket) object, ((NoteTicket) object).getDetails());
                    break;
            }
            // An unmatched 'what' leaves t null, so nothing is printed or finished, yet
            // firstLaunch is still cleared.
            if (t != null) {
                // finish runs only after a print call returns normally; a job that throws skips
                // it.
                t.finish();
            }
        } catch (Exception e) {
            // Any exception, including a bad cast or number parse, is reported to the printer as a
            // connection failure tagged with the job type.
            printer.onConnectFailed(this, ("what = " + what) + " / e = " + e.getMessage());
            // The callback is optional; without one the failure only reaches the printer.
            if (callbackPrintingTask != null) {
                callbackPrintingTask.onDisconnected();
            }
        }
        // Reached on both success and failure, so a retried task sees isFirstLaunch() as false.
        firstLaunch = false;
    }
}
