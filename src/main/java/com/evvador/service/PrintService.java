/*
 * Runs an Android service that stays in the foreground, keeps the list of output devices, and
 * turns each print request into a task for the shared PrintingTasksManager queue of the matching
 * device id. When the device is not local, the request goes to the multi-POS client or server
 * instead. The printers list is built lazily from the stored printer records plus optional virtual
 * PayBridge and kitchen display entries. onCreate and resetPrinters rebuild and reconnect that
 * list. Entries sharing a signature are marked multiple, and getMultipleOriginPrinter sends their
 * tasks to the first entry, so one physical device has a single queue. prepare routes kitchen
 * items by eligibility and kitchen level, then records claimed and sent states in the database.
 */
package com.evvador.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.evvador.R;
import com.evvador.datas.Asset;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.CashFlowReport;
import com.evvador.datas.KitchenHistory;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.NoteDetailPrepare;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Order;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.PrintBarcode;
import com.evvador.datas.SaleMethod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.bookings.Booking;
import com.evvador.datas.documents.MyInvoice;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._KitchenDisplaySync;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MyWebSocketRequest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.ConnectionMode;
import com.evvador.printing.DeviceModel;
import com.evvador.printing.DevicePrinter;
import com.evvador.printing.DeviceType;
import com.evvador.printing.model.MyPrinter;
import com.evvador.printing.model.Prepare;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.printing.tasks.PrintingTasksManager;
import com.evvador.utility.AnalyticsManager;
import com.evvador.utility.Debug;
import com.evvador.utility.DetailSortedList;
import com.evvador.utility.MyApplication;
import com.evvador.utility.PingThread;
import com.branono.devicerecognizer.POSDevices;
import com.hardware.NewLandHardwareBridge;
import com.imin.library.IminSDKManager;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;
import com.pax.PaxDeviceManager;
import com.sunmi.printerx.PrinterSdk;
import com.sunmi.printerx.SdkException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clients bind through LocalBinder and call these methods on the instance directly, in the same
 * process. The shared state is the printers list and the optional ping thread.
 */
public class PrintService extends Service {
    public static final String TAG = "PrintService";

    /**
     * Set to the service itself in onCreate. Preferences, resources, tasks and network calls all
     * use it, so no method here works before onCreate has run.
     */
    private Context ctx;
    private final IBinder mBinder = new LocalBinder();
    /**
     * Notification id handed to startForeground.
     */
    public static final int PRINT_SERVICE_ID = 1;
    
    /**
     * Null until the first getPrinters or initPrinters call, and set back to null in onDestroy.
     * The order is stored records first, then PayBridge, then kitchen display. That order decides
     * which entry with a given signature becomes the origin.
     */
    private ArrayList<DevicePrinter> printers;

    /**
     * Only created when the activatePing preference is on. It is stopped before a new one starts
     * and again in onDestroy.
     */
    private PingThread pingThread = null;


    @Override
    public void onCreate() {
        // Must come before showNotification, which reads string resources through ctx.
        ctx = this;
        Debug.d(TAG, "onCreate is called");
        this.showNotification();
        
        // When this terminal is a multi-POS client, nothing is connected here. The list is still
        // built later by the first getPrinters call, but only resetPrinters opens connections.
        if(!MultiPosClientService.isMultiposClientActive(this))
            resetPrinters();
    }

    /**
     * Affiche la notification du service
     */
    private void showNotification() {
        Debug.d(TAG, "showNotification() is called");
        // Any failure while creating the channel or going to the foreground is only logged, and
        // the service keeps running without foreground status.
        try {
            // Notification channels only exist from API 26 onward. The channel id "PrintService"
            // must match the id given to the builder below, or the notification has no channel on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                NotificationChannel notificationChannel = new NotificationChannel("PrintService", ctx.getResources().getString(R.string.name_notification), NotificationManager.IMPORTANCE_LOW);
                notificationChannel.setDescription(ctx.getResources().getString(R.string.description_notification));
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Uses the app's own launch intent, so tapping the notification opens the app's entry
            // activity.
            Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            PendingIntent pendingIntent =
                    PendingIntent.getActivity(this, 0, notificationIntent,
                            PendingIntent.FLAG_ONE_SHOT + PendingIntent.FLAG_MUTABLE);

            Notification notification = new NotificationCompat.Builder(this, "PrintService")
                    .setSmallIcon(R.drawable.ic_action_print)
                    .setContentTitle(ctx.getResources().getString(R.string.name_notification))
                    .setContentText(ctx.getResources().getString(R.string.app_name))
                    .setAutoCancel(true)
                    .setOngoing(true)
                    .setContentIntent(pendingIntent)
                    .build();


            // The notification stays ongoing while the service runs in the foreground under
            // PRINT_SERVICE_ID.
            startForeground(PRINT_SERVICE_ID, notification);
        } catch (Exception e) {
            Debug.e(TAG, "Exception " + e.getMessage());
        }
    }

    /** Liste les imprimantes enregistrées dans la base de données */
    private void initPrinters()
    {
        Debug.d(TAG, "initPrinters() is called");
        // Writes a trace entry each time the list is rebuilt, whether called from resetPrinters or
        // lazily from getPrinters.
        Debug.traceLog(ctx, TAG, "printers_initialization");

        // The list is replaced and the manager's queue map is emptied, so queues keyed by device
        // id start afresh for the new DevicePrinter objects. Tasks left in the old queues are no
        // longer listed in the manager's map.
        printers = new ArrayList<>();
        PrintingTasksManager.Companion.getInstance().getQueues().clear();

        // Only records flagged activated become DevicePrinter entries; the others are skipped with
        // no trace.
        ArrayList<MyPrinter> result = MyApplication.getInstance().getDatabase().printerHelper.get(false);
        for(int i=0; i<result.size(); i++)
        {
            MyPrinter printer = result.get(i);
            if(printer.activated) {
                // transfère les tâches en attente vers l'imprimante de secours
                DevicePrinter devicePrinter = new DevicePrinter(this, printer, (devicePrinterId, tasks) -> {

                    // The callback can run at any later time, including after onDestroy has set
                    // the list back to null, hence the check.
                    if(printers != null) {
                        for (DevicePrinter pr : printers) {
                            if (pr.device.id == devicePrinterId) {
                                Debug.d(TAG, "printer backup found");
                                Debug.d(TAG, "tasks transferred = " + tasks.size());
                                for (PrintingTask task : tasks) {
                                    PrintingTasksManager.Companion.getInstance().pushTask(pr.device.id, new PrintingTask(ctx, pr, task.getWhat(), task.getObject(), task.getQuantity()));
                                }
                                tasks.clear();
                                break;
                            }
                        }
                    }
                });
                // exists searches the list before this entry is added, and printers is already
                // non-null, so no recursive rebuild happens. Example: records A and B share a
                // signature. A finds nothing (-1) and stays the origin. B finds A at index 0 and
                // is marked multiple.
                if(exists(devicePrinter.signature)>=0) {
                    Debug.d(TAG, "devicePrinter.isMultiple");
                    devicePrinter.isMultiple = true;
                }
                printers.add(devicePrinter);
            }
        }

        // Adds a virtual ticket printer whose address comes from the PayBridge IP preference. Its
        // id is 0, its model is fixed to "Default_ESCPOS", and the preference is off by default.
        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_PRINT, false))
        {
            Debug.d(TAG, "PROTOCOL_PAYBRIDGE_IP_ADDRESS");
            ArrayList<String> deviceType = new ArrayList<>();
            deviceType.add(DeviceType.Ticket.toString());
            MyPrinter paybridgePrinter = new MyPrinter(0L, "PayBridgePrinter",  ConnectionMode.PayBridge.toString(), deviceType, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.PROTOCOL_PAYBRIDGE_IP_ADDRESS, ""), 0x3E, MyPrinter.DEFAULT_BAUDRATE, true,false, MyPrinter.DEFAULT_NO_ENCODE);
            paybridgePrinter.setModel("Default_ESCPOS");

            // No backup callback is given, so tasks cannot be handed to another entry from this
            // one.
            DevicePrinter devicePrinter = new DevicePrinter(this, paybridgePrinter, null);
            printers.add(devicePrinter);
        }

        // Adds a virtual entry accepting both Prepare and Order types with an empty address, when
        // the merchant account has the kitchen display option. getKitchenDisplays and
        // hasKitchenDisplay find it by its connection mode string.
        if(MerchantAccount.Companion.getInstance().hasKitchenDisplayOption()) {
            Debug.d(TAG, "KITCHEN_DISPLAY_GESTION");
            ArrayList<String> deviceType = new ArrayList<>();
            deviceType.add(DeviceType.Prepare.toString());
            deviceType.add(DeviceType.Order.toString());
            MyPrinter kdPrinter = new MyPrinter(0L, "KitchenDisplay",  ConnectionMode.KitchenDisplay.toString(), deviceType, new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), "", 0x3E, MyPrinter.DEFAULT_BAUDRATE, true,false, MyPrinter.DEFAULT_NO_ENCODE);
            kdPrinter.setModel("Default_ESCPOS");

            DevicePrinter devicePrinter = new DevicePrinter(this, kdPrinter, null);
            printers.add(devicePrinter);
        }

    }

    /** Retourne la liste des imprimantes */
    public ArrayList<DevicePrinter> getPrinters()
    {
        // Every public method goes through this, so the list exists even when onCreate skipped
        // resetPrinters. The trace records that the lazy path was taken.
        if(printers==null) {
            Debug.traceLog(ctx, TAG, "printers == null");
            this.initPrinters();
        }
        return printers;
    }

    /**
     * Filters on the connection mode string only. It returns a new list, which is empty when the
     * kitchen display option is off.
     */
    public ArrayList<DevicePrinter> getKitchenDisplays()
    {
        ArrayList<DevicePrinter> result = new ArrayList<>();
        for(DevicePrinter printer : getPrinters()) {
            if(printer.device.connection.equals(ConnectionMode.KitchenDisplay.toString()))
                result.add(printer);
        }
        return result;
    }

    /** Remise à zéro des imprimantes, se connecte */
    public void resetPrinters() {
        Debug.d(TAG, "resetPrinters() is called");

        // Stopping the previous ping thread first keeps repeated resets from leaving earlier ones
        // running.
        if(pingThread!=null)
            pingThread.stop();

        // disconnect printer
        if(printers!=null) {
            for (DevicePrinter printer : printers) {
                if (!printer.isMultiple && printer.device.isAccessLocal()) {
                    printer.disconnect(null, true);
                }
            }
        }

        if(LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.activatePing, false)) {
            pingThread = new PingThread(this);
            pingThread.start();
        }

        // The list is rebuilt before the connecting thread starts, so that thread reads the new
        // entries.
        this.initPrinters();

        // Connecting can block, so it runs on a separate thread and resetPrinters returns at once.
        // Looper.prepare gives this thread a message queue for Android APIs that create handlers
        // on the current thread.
        Thread thread = new Thread(() -> {

            Looper.prepare();

            for (DevicePrinter printer : printers) {
                Debug.d(TAG, "printer = " + printer.device.address);

                // initialisation ingenico.
                if (printer.device.isType(DeviceType.Ingenico)) {
                    Debug.d(TAG, "printer.device.isType(DeviceType.Ingenico)");
                    MyApplication.getInstance().getIngenicoManager().setDevice(printer.device);
                }
                // Entries of the Star_MPOP model are not connected here. Their address and a
                // connection label go into preferences: "TCP" for WiFi_Ethernet, "USB" for
                // USB_Host, and "BT" for any other mode.
                if (printer.device.getModel().equals(DeviceModel.Star_MPOP.toString())) {
                    LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STAR_MPOP_DEVICE, printer.device.address);
                    if(printer.device.connection.equals(ConnectionMode.WiFi_Ethernet.toString()))
                        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "TCP");
                    else if(printer.device.connection.equals(ConnectionMode.USB_Host.toString()))
                        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "USB");
                    else
                        LocalPreferenceManager.getInstance(ctx).putString(LocalPreferenceConstant.STAR_MPOP_CONNECTION, "BT");
                } else if (printer.device.isAccessLocal() && printer.isStayConnect() && !printer.isMultiple) {
                    printer.mConnect(true, null, null);
                }
            }
        });
        thread.start();
    }

    /** Retourne vrai si un afficheur KDS est activé */
    private boolean hasKitchenDisplay() {
        boolean hasKitchenDisplay = false;
        for(DevicePrinter printer : getPrinters()) {
            if(printer.device.connection.equals(ConnectionMode.KitchenDisplay.toString())) {
                hasKitchenDisplay = true;
                break;
            }
        }
        return hasKitchenDisplay;
    }

    /** Retourne la position de la signature dans la liste des imprimantes */
    private int exists(String signature){
        for(int i=0; i<this.getPrinters().size(); i++) {
            if(this.getPrinters().get(i).signature.equals(signature))
                return i;
        }
        return -1;
    }

    /** Retourne une imprimante spécifique */
    public DevicePrinter getPrinter(long devicePrinterId){
        for(DevicePrinter printer : this.getPrinters())
            if(printer.device.id==devicePrinterId)
                return printer;
        return null;
    }

    /** Impression de test */
    public void printTest(DevicePrinter devicePrinter){
        Debug.d(TAG, "printTest() is called");
        DevicePrinter originPrinter = getMultipleOriginPrinter(devicePrinter);
        PrintingTasksManager.Companion.getInstance().pushTask(originPrinter.device.id, new PrintingTask(ctx, originPrinter, PrintingTaskType.TEST, devicePrinter));
    }

    /** Reprint d'un fichier */
    public void reprint(KitchenHistory kitchenHistory){
        Debug.d(TAG, "reprint() is called");
        Debug.d(TAG, "kitchenHistory = "+ kitchenHistory.getPrinter());
        for(DevicePrinter printer : getPrinters()) {

            if(kitchenHistory.getPrinter().equals(printer.signature)) {
                // A local entry reprints the stored Prepare. A remote one only sends the history
                // id to the multi-POS service, and nothing happens if that service is absent.
                if(printer.device.isAccessLocal()) {
                    printer = getMultipleOriginPrinter(printer);
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.PREPARE_REPRINT, kitchenHistory.getPrepare()));
                } else {
                    if (MyApplication.getInstance().getMultiposClientservice() != null)
                        MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getReprintPrepareTask(kitchenHistory.getId()));
                }

                break;
            }

        }
    }

    /** Impression des statistiques */
    public void statistic(JSONObject jsonObjectEndOfPeriod, JSONObject bankSales, JSONObject bankZSales){
        // The three objects are sent in a fixed order: end of period, bank sales, bank Z sales.
        // The same list object goes to every queued task.
        ArrayList<JSONObject> statistics = new ArrayList<>();
        statistics.add(jsonObjectEndOfPeriod);
        statistics.add(bankSales);
        statistics.add(bankZSales);
        Debug.d(TAG, "statistic() is called");
        // Each local Ticket entry gets a task. A multiple entry maps to its origin, so an origin
        // with one duplicate Ticket entry receives two tasks, and this holds for all methods built
        // this way.
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.DIARY_SALES, statistics));
            }
        }
    }

    /** Impression des statistiques */
    public void statistic(JSONObject jsonObjectEndOfPeriod){
        Debug.d(TAG, "statistic() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.TOP_PRODUCTS, jsonObjectEndOfPeriod));
            }
        }
    }

    /** Impression du détail des ventes */
    public void detailOrder(JSONObject jsonObjectTotals){
        // Unlike the ticket reports, this goes only to local entries of type Order.
        Debug.d(TAG, "order() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Order)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.ORDER_DETAIL, jsonObjectTotals));
            }
        }
    }

    /** Impression des réservations */
    public void booking(ArrayList<Booking> bookings) {
        // Each local Ticket entry receives the same bookings list.
        Debug.d(TAG, "booking() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.BOOKING, bookings));
            }
        }
    }

    /** Impression d'une prépa moment de la prise de commande à distance (ordre prepare + sur place) */
    public void orderPrepare(Order order, DevicePrinter devicePrinter){
        // When devicePrinter is null, all entries are scanned (the live list, not a copy).
        // Otherwise only the given entry is used, but it must still be of type Prepare to print.
        Debug.d(TAG, "orderPrepare() is called");
        // bon du tout d'un seul (lorsqu'on impose une imprimante).
        ArrayList<DevicePrinter> mPrinters = new ArrayList<>();
        if(devicePrinter==null)
            mPrinters = this.getPrinters();
        else
            mPrinters.add(devicePrinter);

        for (DevicePrinter printer : mPrinters) {
            if(printer.device.isType(DeviceType.Prepare)) {
                // A new Prepare is built for each Prepare-type entry, carrying that entry's name,
                // reclam-light flag, rubric filter and product filter.
                Prepare prepare = new Prepare(ctx, order, printer.device.name, printer.device.isReclamLight(), printer.device.getRubrics(), printer.device.getProducts());
                for (OrderDetail detail : order.getDetails()){
                    // Clears the kitchen level on the order's own item objects, so the change is
                    // still there for later entries in this loop and after the call returns.
                    detail.getOrderable().setKitchenLevel(null);

                    // Each line is classed as RECLAM if it is eligible, otherwise INFORMATION if
                    // it is eligible for information only, and is skipped when neither holds (type
                    // stays -1).
                    int type = -1;
                    if (printer.device.isEligible(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                        type = NoteDetailPrepare.TYPE_RECLAM;
                    else if (printer.device.isEligibleInforme(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                        type = NoteDetailPrepare.TYPE_INFORMATION;

                    if (type >= 0) {
                        Debug.d(TAG, "getPreparations immediat " + detail.getOrderable().getShortName());
                        prepare.addPreparation(new NoteDetailPrepare(detail, 2, type, false));
                    }
                }

                // An entry with no matching line sends nothing. A remote entry gets the whole
                // order plus its signature through the multi-POS client, if one exists.
                if (!prepare.getPreparations().isEmpty()) {
                    if(printer.device.isAccessLocal()) {
                        // devicePrinter is reused here as a scratch variable. This does not change
                        // mPrinters, which was fixed before the loop.
                        devicePrinter = getMultipleOriginPrinter(printer);
                        PrintingTasksManager.Companion.getInstance().pushTask(devicePrinter.device.id, new PrintingTask(ctx, devicePrinter, PrintingTaskType.ORDER_KITCHEN, prepare));
                    } else {
                        if(MyApplication.getInstance().getMultiposClientservice()!=null)
                            MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getPrintOrderPrepareTask(order, printer.signature));
                    }
                }
            }
        }
    }

    /** Impression d'une commande */
    public void order(Order order){
        // Local Order entries queue an ORDER task. Remote ones are forwarded with their signature
        // when the multi-POS client service exists.
        Debug.d(TAG, "order() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Order)) {
                if (printer.device.isAccessLocal()) {
                    printer = getMultipleOriginPrinter(printer);
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.ORDER, order));
                } else {
                    if (MyApplication.getInstance().getMultiposClientservice() != null)
                        MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getPrintOrderTask(order, printer.signature));
                }
            }
        }

        // After printing, an account with the option checked here sends a status update for the
        // order id on a background thread. Network failures are only logged, and the outer catch
        // also covers a failure in reading the account options.
        try {
            if (MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION")) {
                new Thread(() -> {
                    try {
                        JSONObject pJSONObject = new JSONObject();
                        MyHttpConnection myHttpConnection = new MyHttpConnection(ctx);
                        myHttpConnection.apiFulleApps(ctx, "GET", "/webhook?action=update&type=deliverect_status&id_status=40&id=" + order.getId(), pJSONObject);
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception " + e.getMessage());
                    }
                }).start();
            }
        } catch (Exception e) {
            Debug.d(TAG, "Exception "+e.getMessage());
        }
    }

    /** Impression d'un justificatif */
    public void justificatif(NoteTicket ticket) {
        // Ticket entries only. Local ones queue a JUSTIFICATIF task and remote ones are forwarded
        // with their signature.
        Debug.d(TAG, "justificatif() is called");
        for (DevicePrinter printer : this.getPrinters()) {

            if (printer.device.isType(DeviceType.Ticket)) {
                if (printer.device.isAccessLocal()) {
                    printer = getMultipleOriginPrinter(printer);
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.JUSTIFICATIF, ticket));
                } else {
                    if (MyApplication.getInstance().getMultiposClientservice() != null)
                        MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getPrintJustificatifTask(ticket, printer.signature));
                }
            }
        }
    }

    /** Impression d'un ticket sans prix */
    public void ticketWithoutPrice(NoteTicket ticket) {
        // Before printing, a TICKET_GIFT tracing operation is recorded with the ticket reference
        // as data_1. Printing goes to local Ticket entries only and is not forwarded to remote
        // ones.
        Debug.d(TAG, "ticketWithourPrice() is called");
        Debug.d(TAG, "getNbPrintN = "+ticket.nbPrintN);
        Debug.d(TAG, ticket.getIdentification());

        HashMap<String, String> dataPlus = new HashMap<>();
        dataPlus.put("data_1", String.valueOf(ticket.getTicketReference()));
        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.TICKET_GIFT, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.TICKET_GIFT, dataPlus).toString());
        for (DevicePrinter printer : this.getPrinters()) {

            if (printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.TICKET_NO_PRICE, ticket));
            }
        }
    }

    /** Impression d'un lettrage */
    public void lettering(JSONObject jsonObjectTotals){
        // Lettering goes to local Ticket entries only.
        Debug.d(TAG, "lettering() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.LETTERING, jsonObjectTotals));
            }
        }
    }

    /** Impression d'un avoir */
    public void assetGiftCheck(Asset asset){
        // Asset data is printed with the GIFT_CHECK task type on local Ticket entries only.
        Debug.d(TAG, "giftCheck() is called");
        Debug.d(TAG, asset.toString());
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.GIFT_CHECK, asset));
            }
        }
    }

    /** Impression d'un ticket ou d'une note */
    public void noteOrTicket(NoteTicket ticket) {
        Debug.d(TAG, "noteOrTicket() is called");
        Debug.d(TAG, "getNbPrintN = "+ticket.nbPrintN);
        Debug.d(TAG, ticket.getIdentification());
        // The task type depends on the ticket level. Example: a level equal to PAYABLE stays
        // WAITING_NOTE, and any level above PAYABLE becomes TICKET. Remote entries receive the
        // request that matches that choice.
        int what = PrintingTaskType.WAITING_NOTE;
        if (ticket.level > NoteTicket.PAYABLE)
            what = PrintingTaskType.TICKET;
        for (DevicePrinter printer : this.getPrinters()) {

            if (printer.device.isType(DeviceType.Ticket)) {
                if (printer.device.isAccessLocal()) {
                    printer = getMultipleOriginPrinter(printer);
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, what, ticket));
                } else {
                    if (MyApplication.getInstance().getMultiposClientservice() != null)
                        MyApplication.getInstance().getMultiposClientservice().send(ctx, what == PrintingTaskType.TICKET ? new MyWebSocketRequest().getPrintTicketTask(ticket, printer.signature) : new MyWebSocketRequest().getPrintWaitingNoteTask(ticket, printer.signature));
                }
            }
        }
    }

    /** Impression d'une contremarque */
    public void contremarque(NoteTicket ticket) {
        // Contremarque slips follow the same local-or-forwarded routing as justificatif.
        Debug.d(TAG, "contremarque() is called");
        Debug.d(TAG, ticket.getIdentification());
        for (DevicePrinter printer : this.getPrinters()) {

            if (printer.device.isType(DeviceType.Ticket)) {
                if (printer.device.isAccessLocal()) {
                    printer = getMultipleOriginPrinter(printer);
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.CONTREMARQUE, ticket));
                } else {
                    if(MyApplication.getInstance().getMultiposClientservice()!=null)
                        MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getPrintContremarqueTask(ticket, printer.signature));
                }
            }
        }
    }

    /** Ouvre le tiroir caisse (manuel) */
    public void cashDrawerManual(){
        // The manual opening is recorded both as a tracing operation (with empty extra data) and
        // as an analytic event. The automatic path records only the analytic event.
        Debug.d(TAG, "cashDrawerManual() is called");
        HashMap<String, String> dataPlus = new HashMap<>();
        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_DRAWER_MANUAL, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_DRAWER_MANUAL, dataPlus).toString());
        AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, "manual", "cash_drawer");

        // Both entry points share cashDrawer, so the physical opening is the same.
        cashDrawer();
    }

    /** Ouvre le tiroir caisse (automatique) */
    public void cashDrawerAutomatic(){
        Debug.d(TAG, "cashDrawerAutomatic() is called");
        AnalyticsManager.INSTANCE.addCustomAnalytic(ctx, "automatic", "cash_drawer");

        cashDrawer();
    }

    /** Ouvre le tiroir caisse */
    private void cashDrawer(){
        Debug.d(TAG, "cashDrawer() is called");
        // The terminal's built-in drawer is tried first and its result is ignored. Matching ticket
        // printers still get a drawer task even when the built-in drawer was opened.
        posCashDrawer();

        for(DevicePrinter printer : this.getPrinters()) {
            // Local Ticket entries get a CASH_DRAWER task with no payload, except PAX-command
            // entries and the Imin_Printer_2 and SUNMI_Printer connection modes.
            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()
                    && !printer.device.isPaxCommand()
                    && !printer.device.connection.equals(ConnectionMode.Imin_Printer_2.toString())
                    && !printer.device.connection.equals(ConnectionMode.SUNMI_Printer.toString()))
            {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.CASH_DRAWER, null));
            }
        }
    }

    /** Impression d'un versement d'acompte */
    public void advancePayment(AdvancePayment advancePayment){
        // After queueing, the drawer is opened on every call, even when no ticket printer exists.
        Debug.d(TAG, "advancePayment() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.ADVANCE_PAYMENT, advancePayment));
            }
        }

        cashDrawerAutomatic();
    }

    /** Impression du relevé du compte client */
    public void accountStatement(JSONObject jsonObjectTotals){
        // Account statement JSON is sent to local Ticket entries only.
        Debug.d(TAG, "accountBalance() is called");
        Debug.d(TAG, jsonObjectTotals.toString());
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.ACCOUNT_STATEMENT, jsonObjectTotals));
            }
        }
    }

    /** Impression du solde du compte */
    public void accountBalance(JSONObject jsonObjectTotals){
        // Account balance JSON is sent to local Ticket entries only.
        Debug.d(TAG, "accountBalance() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.ACCOUNT_BALANCE, jsonObjectTotals));
            }
        }
    }

    /** Impression de code barre*/
    public void barcode(PrintBarcode printBarcode){
        // Uses only local entries of type Barcode, not ticket printers.
        Debug.d(TAG, "barcode() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Barcode)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.BARCODE, printBarcode));
            }
        }
    }

    /** Impression facture */
    public void invoice(MyInvoice myInvoice) {
        // Invoices go to local Ticket entries only.
        Debug.d(TAG, "invoice() is called");
        Debug.d(TAG, myInvoice.getIdentification());
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.INVOICE, myInvoice));
            }
        }
    }

    /** Impression de la modification du fonds de caisse */
    public void cashFlowEdit(CashFlowEdit cashFlowEdit) {
        // Cash float changes are printed on local Ticket entries.
        Debug.d(TAG, "cashFlowEdit() is called");

        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.CASH_FLOW_EDIT, cashFlowEdit));
            }
        }
    }

    /** Impression de la clôture */
    public void launchFlashInfo(EndOfPeriod endOfPeriod) {
        // Despite its name, this queues a FLASH_INFO task carrying the end-of-period data.
        Debug.d(TAG, "launchFlashInfo() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.FLASH_INFO, endOfPeriod));
            }
        }
    }

    /** Impression du rapport du fonds de caisse */
    public void cashFlowReport(CashFlowReport cashFlowReport) {
        // Cash float reports are printed on local Ticket entries.
        Debug.d(TAG, "cashFlowReport() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.CASH_FLOW_REPORT, cashFlowReport));
            }
        }
    }

    /** Impression d'un reçu CB */
    public void launchCBReceipt(String text) {
        // The card receipt text goes to local Ticket entries, or is forwarded with each remote
        // entry's signature.
        Debug.d(TAG, "launchCBReceipt() is called");
        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)) {
                if (printer.device.isAccessLocal()) {
                    printer = getMultipleOriginPrinter(printer);
                    PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.CB_RECEIPT, text));
                } else {
                    if (MyApplication.getInstance().getMultiposClientservice() != null)
                        MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getCBReceiptTask(text, printer.signature));
                }
            }
        }
    }

    /** Impression du rapport de stock */
    public void launchStateStock(JSONArray jsonArray){
        // The stock JSON array goes to local Ticket entries.
        Debug.d(TAG, "launchStateStock() is called");

        for(DevicePrinter printer : this.getPrinters()) {

            if(printer.device.isType(DeviceType.Ticket)
                    && printer.device.isAccessLocal()) {
                printer = getMultipleOriginPrinter(printer);
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.STATE_STOCK, jsonArray));
            }
        }
    }

    /** Envoi du Message préparation */
    public void kitchen_message(NoteTicket ticket, String msg, ArrayList<DevicePrinter> mPrinters) {

        // The caller's list is used without a type filter. Every entry in it gets the message,
        // either locally or through the multi-POS client.
        Debug.d(TAG, "kitchen_message() is called = " + msg);
        for (DevicePrinter printer : mPrinters) {
            if (printer.device.isAccessLocal()) {
                // The Prepare takes the requested entry's name before the origin lookup, so the
                // slip shows that name even when its origin prints it.
                Prepare prepare = new Prepare(ctx, ticket, printer.device.name, false);
                prepare.setMessage(msg);
                printer = getMultipleOriginPrinter(printer);
                // The final argument 1 is the quantity or update value carried by the task.
                PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, PrintingTaskType.KITCHEN_MESSAGE, prepare, 1));
            }  else {
                if (MyApplication.getInstance().getMultiposClientservice() != null)
                    MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getKitchenMessageTask(ticket.idNote, msg, printer.signature));
            }
        }
    }

    /** Retourne le porteur de préparation le + petit */
    private int getLowerKitchenLevel(DetailSortedList detailSortedList) {
        // 99999 is the sentinel meaning no pending level was found. prepare checks for that same
        // value before updating the ticket.
        int lowerKitchenLevel = 99999;

        for (OrderDetail detail : detailSortedList.orderedDetails) {
            if(detail.getOrderable().getKitchenLevel() != null) {
                Debug.d(TAG, "detailSortedList getShortName = " + detail.getOrderable().getShortName());
                Debug.d(TAG, "detailSortedList getKitchenLevel = " + detail.getOrderable().getKitchenLevel().getPosition());
                Debug.d(TAG, "detailSortedList isSended = " + detail.isClaimed());

                int position = detail.getOrderable().getKitchenLevel().getPosition();
                // Keeps the smallest non-zero position among lines that are not yet claimed.
                // Example: unclaimed lines at 0 and 3 and a claimed line at 2 give 3. Lines
                // without a kitchen level are ignored.
                if (!detail.isClaimed() && position != 0 && position < lowerKitchenLevel) {
                    lowerKitchenLevel = position;
                }

            }
        }
        return lowerKitchenLevel;
    }

    /** Envoi d'orders sur imprimante de préparation ou Kitchen Display */
    public void prepare(int what, NoteTicket ticket){
        // Defaults to an update value of 1 and every known entry.
        prepare(what, ticket, 1, getPrinters());
    }

    /** Envoi d'orders sur imprimante de préparation ou Kitchen Display (surcharge 2) */
    public void prepare(int what, NoteTicket ticket, int updating, ArrayList<DevicePrinter> mPrinters) {
        Debug.d(TAG, "prepare() is called");

        // Without the prepare-management licence, nothing is printed and no line or ticket state
        // changes.
        if(!LicenceManager.hasPrepareManagement(ctx))
            return;

        // On a multi-POS client with a live client service, the whole request goes to the server
        // and nothing is done locally. If the service object is null, processing continues
        // locally.
        if (MultiPosClientService.isMultiposClientActive(ctx)) {

            if(MyApplication.getInstance().getMultiposClientservice()!=null) {
                MyApplication.getInstance().getMultiposClientservice().send(ctx, new MyWebSocketRequest().getPreparePrintTask(what, ticket, updating, mPrinters));
                return;
            }

        }
        // list collects lines to mark claimed and listAnnonce collects lines to mark sent. Both
        // are written only after every entry has been processed, and a line added by several
        // entries is written once per addition.
        ArrayList<OrderDetail> list = new ArrayList<>();
        ArrayList<OrderDetail> listAnnonce = new ArrayList<>();

        // orderedDetails, built by init, is the sequence used for eligibility and kitchen-level
        // routing below.
        DetailSortedList detailSortedList = new DetailSortedList(ticket.getDetails());
        detailSortedList.init();

        // A line that no Prepare entry in mPrinters is eligible for is marked claimed in advance.
        // It will never print, but this keeps it from staying pending.
        for (OrderDetail detail : detailSortedList.orderedDetails) {
            boolean exists = false;
            for (DevicePrinter printer : mPrinters) {
                if (printer.device.isType(DeviceType.Prepare)) {
                    if (printer.device.isEligible(detail.getOrderable().getRubric(), detail.getOrderable().getId())) {
                        exists = true;
                        break;
                    }
                }
            }
            if (!exists) {
                Debug.d(TAG, "ne sera jamais envoyé : " + detail.getShortName());
                list.add(detail);
            }
        }
        // Stays at the sentinel unless the RECLAM branch computes it, so only RECLAM calls can
        // move the ticket's sent level at the end.
        int lowerKitchenLevel = 99999;

        for (DevicePrinter printer : mPrinters) {

            Debug.d(TAG, "printer = " + printer.device.name);

            if(printer.device.isType(DeviceType.Prepare)) {

                // One Prepare per Prepare-type entry, named after the requested entry rather than
                // its origin.
                Prepare prepare = new Prepare(ctx, ticket, printer.device.name, printer.device.isReclamLight());

                // Cancelled lines are added for every entry eligible for them. The ticket's
                // cancellation list is cleared at the end, so they are sent only once.
                if (prepare.getTicket().getCancellation() != null) {
                    for (OrderDetail detail : prepare.getTicket().getCancellation()) {
                        Debug.d(TAG, "getCancellation " + detail.getOrderable().getShortName());
                        if (printer.device.isEligible(detail.getOrderable().getRubric(), detail.getOrderable().getId())) {
                            Debug.d(TAG, "getRubric yes");
                            prepare.addCancellation(new NoteDetailPrepare(detail, 2, NoteDetailPrepare.TYPE_RECLAM, false));
                        }
                    }
                }

                if (what == PrintingTaskType.PREPARE) {
                    Debug.d(TAG, "PrintingTask.PREPARE");

                    // With the kitchen-level sale method, only unclaimed eligible lines at
                    // position 0 print at once and get marked claimed. Lines without a kitchen
                    // level are skipped.
                    if (prepare.getTicket().getSaleMethod().getKitchenLevel()==SaleMethod.LEVEL_KITCHEN) {

                        Debug.d(TAG, "lowerKitchenLevel = " + lowerKitchenLevel);

                        for (OrderDetail detail : detailSortedList.orderedDetails) {

                            int type = -1;
                            if (printer.device.isEligible(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                                type = NoteDetailPrepare.TYPE_RECLAM;
                            else if (printer.device.isEligibleInforme(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                                type = NoteDetailPrepare.TYPE_INFORMATION;

                            if (type >= 0) {
                                if (!detail.isClaimed()) {
                                    if (detail.getOrderable().getKitchenLevel() != null) {
                                        if (detail.getOrderable().getKitchenLevel().getPosition() == 0) {
                                            Debug.d(TAG, "getPreparations immediat " + detail.getOrderable().getShortName());
                                            prepare.addPreparation(new NoteDetailPrepare(detail, 2, type, false));
                                            list.add(detail);
                                        }
                                    }
                                }
                            }
                        }

                        // With the announcement preference on, eligible lines not yet sent and at
                        // a non-zero position are added as announcements and later marked sent.
                        // The log below runs for every eligible line, added or not.
                        if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_ANNONCE_MEMO, false)) {
                            Debug.d(TAG, "lowerKitchenLevel = " + lowerKitchenLevel);
                            for (OrderDetail detail : detailSortedList.orderedDetails) {
                                int type = -1;
                                if (printer.device.isEligible(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                                    type = NoteDetailPrepare.TYPE_RECLAM;
                                else if (printer.device.isEligibleInforme(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                                    type = NoteDetailPrepare.TYPE_INFORMATION;

                                if (type >= 0) {
                                    if (detail.isNotSended()) {
                                        if (detail.getOrderable().getKitchenLevel() != null) {
                                            if (detail.getOrderable().getKitchenLevel().getPosition() != 0) {
                                                listAnnonce.add(detail);
                                                prepare.addPreparation(new NoteDetailPrepare(detail, 1, type, false));
                                            }
                                        }
                                    }
                                    Debug.d(TAG, "add annonce = " + detail.getOrderable().getShortName());
                                }
                            }
                        }
                    } else {
                        // Other sale methods print every eligible line immediately, reading the
                        // ticket's unsorted detail list.
                        for (OrderDetail detail : prepare.getTicket().getDetails()) {


                            int type = -1;
                            if (printer.device.isEligible(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                                type = NoteDetailPrepare.TYPE_RECLAM;
                            else if (printer.device.isEligibleInforme(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                                type = NoteDetailPrepare.TYPE_INFORMATION;

                            if (type >= 0) {
                                Debug.d(TAG, detail.getOrderable().getShortName());
                                Debug.d(TAG, "getRubric = " + detail.getOrderable().getRubric());

                                // pas d'impression des produits déjà envoyé.
                                if (detail.isClaimed() && !LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_SENDED_PRODUCTS, false))
                                    continue;

                                prepare.addPreparation(new NoteDetailPrepare(detail, 2, type, detail.isClaimed()));
                                list.add(detail);
                            }
                        }
                    }
                } else if (what == PrintingTaskType.RECLAM) {
                    Debug.d(TAG, "PrintingTask.RECLAM");

                    // Computed for each entry, before any database write of this call, from the
                    // same sorted lines.
                    lowerKitchenLevel = getLowerKitchenLevel(detailSortedList);
                    Debug.d(TAG, "lowerKitchenLevel = " + lowerKitchenLevel);

                    for (OrderDetail detail : detailSortedList.orderedDetails) {

                        int type = -1;
                        if (printer.device.isEligible(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                            type = NoteDetailPrepare.TYPE_RECLAM;
                        else if (printer.device.isEligibleInforme(detail.getOrderable().getRubric(), detail.getOrderable().getId()))
                            type = NoteDetailPrepare.TYPE_INFORMATION;

                        if (type >= 0) {

                            // In this branch, lines without a kitchen level are never printed.
                            if (detail.getOrderable().getKitchenLevel() != null) {

                                // Past the ONGOING level, every unclaimed eligible line is sent
                                // now, whatever its position.
                                if (ticket.level > NoteTicket.ONGOING) {
                                    if (!detail.isClaimed()) {
                                        list.add(detail);

                                        prepare.addPreparation(new NoteDetailPrepare(detail, 2, type, false));
                                        Debug.d(TAG, "add 1 = " + detail.getOrderable().getShortName());
                                    }
                                } else if (ticket.sended == NoteTicket.NOT_SENDED
                                        && (detail.getOrderable().getKitchenLevel().getPosition() != 0 || !detail.isClaimed())) {
                                    if (detail.getOrderable().getKitchenLevel().getPosition() != 0 && detail.getOrderable().getKitchenLevel().getPosition() != lowerKitchenLevel) {
                                        if (detail.isNotSended()) {
                                            listAnnonce.add(detail);
                                            prepare.addPreparation(new NoteDetailPrepare(detail, 1, type, false));
                                        }
                                    } else {
                                        list.add(detail);
                                        prepare.addPreparation(new NoteDetailPrepare(detail, 2, type, false));
                                    }
                                } else {
                                    // Later send rounds print the lowest pending level (claimed
                                    // lines only with PRINT_SENDED_PRODUCTS) and any unclaimed
                                    // line at 0. Other lines not yet sent become announcements
                                    // only if the memo preference is on.
                                    if (detail.getOrderable().getKitchenLevel().getPosition() == lowerKitchenLevel) {
                                        if (detail.isClaimed() && !LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_SENDED_PRODUCTS, false)) {
                                            continue;
                                        }
                                        prepare.addPreparation(new NoteDetailPrepare(detail, 2, type, detail.isClaimed()));
                                        list.add(detail);
                                        Debug.d(TAG, "add 3 = " + detail.getOrderable().getShortName());
                                    } else if (!detail.isClaimed() && detail.getOrderable().getKitchenLevel().getPosition() == 0) {
                                        prepare.addPreparation(new NoteDetailPrepare(detail, 2, type, detail.isClaimed()));
                                        list.add(detail);
                                    } else if (detail.isNotSended() && LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.PRINT_ANNONCE_MEMO, false)) {
                                        prepare.addPreparation(new NoteDetailPrepare(detail, 1, type, false));
                                        listAnnonce.add(detail);
                                    }
                                }
                            }
                        }
                    }
                }

                // An entry is used only if it has a line to send or a cancellation. setSended
                // receives the shared accumulator, which also holds lines added for earlier
                // entries and by the initial never-sent pass.
                if(prepare.hasPreparationsToReclam() || !prepare.getCancellations().isEmpty()) {

                    Debug.d(TAG, "pushTask() is called");
                    prepare.setSended(list);

                    // The entry's rubric and product filters are copied onto the Prepare before it
                    // is queued.
                    prepare.setRubrics(printer.device.getRubrics());
                    prepare.setProducts(printer.device.getProducts());

                    Debug.d(TAG, "printer.device.getRubrics() length = " + printer.device.getRubrics().size());
                    Debug.d(TAG, "prepare.rubrics length = " + prepare.getRubrics().size());

                    // Local entries use their origin's queue. Non-local ones are dispatched
                    // through the multi-POS server service over the entry's conn, and only when
                    // both are present.
                    if(printer.device.isAccessLocal()) {
                        printer = getMultipleOriginPrinter(printer);
                        PrintingTasksManager.Companion.getInstance().pushTask(printer.device.id, new PrintingTask(ctx, printer, what, prepare, updating));
                    } else {
                        if(MyApplication.getInstance().getMultiposServerService()!=null && printer.conn!=null)
                            MyApplication.getInstance().getMultiposServerService().dispatch_prepare(printer.conn, new PrintingTask(ctx, printer, what, prepare, updating));
                    }
                }
            }
        }

        // Claimed state is written after all routing, so eligibility tests within this call all
        // see the state from before the call.
        for (OrderDetail detail : list)
            MyApplication.getInstance().getDatabase().sharedNoteDetailHelper.setDetailClaimed(detail);

        for (OrderDetail detail : listAnnonce)
            MyApplication.getInstance().getDatabase().sharedNoteDetailHelper.setDetailSended(detail);

        // A kitchen display history row is stored and a background sync starts only when something
        // was cancelled, claimed or announced, and only if the option is on and a display entry
        // exists.
        if(MerchantAccount.Companion.getInstance().hasKitchenDisplayOption() && this.hasKitchenDisplay()) {
            if (!ticket.getCancellation().isEmpty() || !list.isEmpty() || !listAnnonce.isEmpty()) {
                MyApplication.getInstance().getDatabase().kitchenDisplayHistoryHelper.insert(ticket.idNote, ticket);
                new Thread(()-> _KitchenDisplaySync.send(ctx, null)).start();
            }
        }

        // Cleared even when no entry accepted the cancellations.
        ticket.getCancellation().clear();

        // Example: a RECLAM call whose lowest pending level is 2 sets sended to 2 in memory and in
        // the database. A PREPARE call leaves it unchanged.
        if(lowerKitchenLevel!=99999){
            ticket.sended = lowerKitchenLevel;
            MyApplication.getInstance().getDatabase().sharedNoteHelper.setSended(ticket, lowerKitchenLevel);
        }
    }

    /**
     * Returns the first non-multiple entry with the same signature, which is the entry itself when
     * it is the origin. If no such entry exists, the input is returned.
     */
    private DevicePrinter getMultipleOriginPrinter(DevicePrinter devicePrinter){
        for (DevicePrinter pr : getPrinters()) {
            if (!pr.isMultiple && pr.signature.equals(devicePrinter.signature)) {
                devicePrinter = pr;
                break;
            }
        }
        return devicePrinter;
    }

    /** Ouvre le tiroir caisse du pos */
    private boolean posCashDrawer() {
        Debug.d(TAG, "posCashDrawer() is called");
        if (POSDevices.INSTANCE.isNewLand()) {
            NewLandHardwareBridge hw = new NewLandHardwareBridge(ctx);
            hw.openCashBox();
            return true;
        }
        if(POSDevices.INSTANCE.isOxhooR15()) {
            // A broadcast with the CASHBOX action and cashbox_open set to true. No receiver result
            // is awaited.
            Intent intent = new Intent("android.intent.action.CASHBOX");
            intent.putExtra("cashbox_open", true);
            ctx.sendBroadcast(intent);
            return true;
        }
        if(POSDevices.INSTANCE.isSunmiD1()
                || POSDevices.INSTANCE.isSunmiT1()
                || POSDevices.INSTANCE.isSunmiS2()
                || POSDevices.INSTANCE.isSunmiV3Mix()
                || POSDevices.INSTANCE.isSunmiT2()
                || POSDevices.INSTANCE.isSunmiT1Mini()
                || POSDevices.INSTANCE.isSunmiD2Mini()) {
            try {
                Debug.d(TAG, "getWoyouService openDrawer");
                try {
                    // The drawer opens asynchronously inside onDefPrinter, so true only means the
                    // request was issued. SDK errors are printed and not reported to the caller.
                    PrinterSdk.getInstance().getPrinter(this, new PrinterSdk.PrinterListen() {

                        @Override
                        public void onDefPrinter(PrinterSdk.Printer printer) {
                            Debug.d(TAG, "onDefPrinter ");
                            try {
                                Debug.d(TAG, "cashDrawerApi ");
                                printer.cashDrawerApi().open(null);
                            } catch (SdkException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onPrinters(List<PrinterSdk.Printer> printers) {

                        }
                    });
                } catch (SdkException e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception "+e.getMessage());
            }
            return true;
        }
        // The plain Imin check comes first and uses the static call without a context. The Android
        // 13 variant passes the context.
        if(POSDevices.INSTANCE.isImin()){
            IminSDKManager.opencashBox();
            return true;
        }
        if(POSDevices.INSTANCE.isIminAndroid13()){
            IminSDKManager.opencashBox(ctx);
            return true;
        }
        if(POSDevices.INSTANCE.isPaxE()){
            PaxDeviceManager paxDeviceManager = PaxDeviceManager.getInstance();
            paxDeviceManager.openCashDrawer(ctx);
            return true;
        }

        // Unrecognised terminals leave the drawer to the printer tasks queued by cashDrawer.
        return false;
    }

    /**
     * Stops every queue thread, then disconnects every entry except the Ingenico type, including
     * multiple ones. The application's Ingenico object is released and set to null, so it must be
     * created again before later use.
     */
    public void destroy(){
        Debug.d(TAG, "destroy is called");

        for (Map.Entry<Long,PrintingTasksManager.PrintingTaskQueue> entry : PrintingTasksManager.Companion.getInstance().getQueues().entrySet())
            entry.getValue().stopThread();

        if(printers !=null) {
            for (DevicePrinter printer : printers) {
                if (!printer.device.isType(DeviceType.Ingenico))
                    printer.disconnect(null, true);
            }
        }

        if(MyApplication.getInstance().ingenico!=null) {
            MyApplication.getInstance().ingenico.releaseService();
            MyApplication.getInstance().ingenico.stopPclService();
            MyApplication.getInstance().ingenico = null;
        }
    }

    @Override
    public void onDestroy(){
        if(pingThread!=null)
            pingThread.stop();

        destroy();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Removes foreground status on API 26 and above, matching the channel created in
            // showNotification.
            stopForeground(1);
        }
        Debug.e(TAG, "on destroy is called");
        // Dropping the list makes any later getPrinters call rebuild it from the database.
        printers = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind receives the same binder object, which hands out this service instance.
        return mBinder;
    }

    /**
     * Works only for binding within the same process, since getService returns the object directly
     * instead of through IPC.
     */
    public class LocalBinder extends Binder {
        public PrintService getService() {
            return PrintService.this;
        }
    }

}
