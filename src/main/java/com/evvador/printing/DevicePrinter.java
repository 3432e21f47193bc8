/*
 * Drives one configured printer: it opens the link for the device's connection mode, sends the
 * last built document in the form that mode takes (raw command bytes, a bitmap, a broadcast or a
 * web call), and closes the link afterwards. mConnect and connectUSB set up the per-mode handles
 * (Bluetooth driver, network printer, USB connection and interface, vendor managers) that
 * sendDocument and disconnect later read, so a document is only sent after its mode has been
 * connected. Results come back either at once from sendDocument or later through onEndPrintingTask
 * and onConnectFailed. Those two callbacks share the unavailablePrinter and failedAttempts state,
 * which decides when a failure is audited and when queued tasks are handed to a backup printer.
 */
package com.evvador.printing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.RemoteException;

import androidx.core.content.ContextCompat;

import com.WintecPrintManager;
import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.KitchenHistory;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.DocumentManager;
import com.evvador.printing.model.MyPrinter;
import com.evvador.printing.model.Prepare;
import com.evvador.printing.tasks.PrintingTask;
import com.evvador.printing.tasks.PrintingTaskType;
import com.evvador.printing.tasks.PrintingTasksManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.MyUSBManager;
import com.velrelin.PayBridgeManager;
import com.branono.devicerecognizer.POSDevices;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.hardware.NewLandHardwareBridge;
import com.gallavio.GallaVioManager;
import com.gallavio.LandiManager;
import com.fenlalio.smartsdk.MyPOSAPI;
import com.fenlalio.smartsdk.print.PrinterCommand;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.pax.PaxDeviceManager;
import com.pellato.PellatoPrinter;
import com.starmicronics.stario.StarIOPort;
import com.starmicronics.starioextension.StarIoExtManager;
import com.solralio.ManagerSolralio;
import com.alrotro.AlrotroManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.java_websocket.WebSocket;
import org.json.JSONException;
import org.json.JSONObject;

public class DevicePrinter implements Cloneable, PrintingListener {
    /**
     * Return codes of sendDocument: RESULT_NOT_HANDLE is returned by branches that report
     * completion later through onEndPrintingTask or onConnectFailed, so the caller should not
     * treat it as success or failure.
     */
    public static final int
        RESULT_NOT_HANDLE = -1,
        RESULT_OK = 1,
        RESULT_NOT_OK = 0;
    public static final double COEFF = 2;
    public static final String TAG = "DevicePrinter";
    /**
     * Product name matched against attached USB devices by getUsbAddress when the connection mode
     * is Prosima_Printer.
     */
    public static String PRINTER_PROSIMA = "PT80KM";

    public boolean isMultiple = false;
    @Expose
    public MyPrinter device;
    @Expose public String signature;

    protected Context context;

    /**
     * Link used when device.isBluetoothDevice() holds; it is created in the constructor for every
     * device and reopened by mConnect on first launch.
     */
    public BluetoothPrintDriver btPrintDriver;

    /**
     * When true, disconnect leaves the link open unless forced, and mConnect runs its runnable at
     * once without reconnecting.
     */
    public boolean stayConnect;
    /** Termal wifi printer */
    public NetworkPrinter wfPrinter;
    private ManagerSolralio managerSolralio = null;
    public WintecPrintManager wintecPrintManager;
    /**
     * USB connection and claimed interface set by connectUSB; sendDocument writes to endpoint 0 of
     * intf, and a null usbstream makes USB-style modes fail with RESULT_NOT_OK.
     */
    private UsbDeviceConnection usbstream;
    private UsbInterface intf;
    public PellatoPrinter pellatoPrinter;
    public NewLandHardwareBridge newLandHardwareBridge;
    /**
     * Set by the first onConnectFailed and cleared by onEndPrintingTask, so the
     * unavailable-printer audit line is written once per outage, not on every failed attempt.
     */
    public boolean unavailablePrinter = false;
    /**
     * Counts consecutive connect failures; it wraps back to 0 on the third failure and on any
     * successful print.
     */
    public int failedAttempts = 0;

    /**
     * Receives the id of the backup printer and the tasks still queued for this printer, or an
     * empty list when none are queued, so they can be printed elsewhere.
     */
    public interface OnBackUpConnectErrorListener {
        void onObjectReady(long idBackUp, List<PrintingTask> tasks);
    }

    public OnBackUpConnectErrorListener onBackUpConnectErrorListener;

    public WebSocket conn;


    /**
     * Instantiates a new thermal printer.
     *
     * @param context1     the context
     * @param device the device
     */
    public DevicePrinter(Context context1, MyPrinter device, OnBackUpConnectErrorListener onBackUpConnectErrorListener) {
        // Pax printers are initialised at construction as well as in mConnect, so the hardware is
        // prepared even before the first connect call.
        this.device = device;
        context = context1;
        this.onBackUpConnectErrorListener = onBackUpConnectErrorListener;

        btPrintDriver = new BluetoothPrintDriver(context);
        wfPrinter = new NetworkPrinter();
        if(device.connection.equals(ConnectionMode.Pax.toString())) {
            Debug.d(TAG, "ConnectionMode.Pax");
            PaxDeviceManager.getInstance().initPrinter(context);
        }


        // Links stay open by default; only a WiFi_Ethernet device that is neither an Ingenico type
        // nor a Star mPOP command device is opened and closed per print job.
        stayConnect = true;
        if(!device.isType(DeviceType.Ingenico)
            && !device.isStarMpopCommand()
            && device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())
        ){
            stayConnect = false;
        }

        // Mode and address concatenated form the identity of the printer, also stored with each
        // kitchen history entry.
        signature = device.connection + device.address;
    }

    public String getSignature() {
        return signature;
    }

    public boolean isStayConnect() {
        return stayConnect;
    }

    @Override
    public void onEndPrintingTask(PrintingTask printingTask) {
        Debug.d(TAG, device.toString()+" / onEndPrintingTask is called");
        // A successful print ends any outage, so the next failure will again be audited and
        // counted from 1.
        unavailablePrinter = false;
        failedAttempts = 0;
        if(printingTask != null) {
            try {
                // History is recorded only for a saved printer (id above 0), with the kitchen
                // history preference on, and for RECLAM or PREPARE tasks, whose object is cast to
                // Prepare; any exception is logged so the task callback below still fires.
                if(device.id > 0
                        && LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.ENABLE_KITCHEN_HISTORY, false)
                        && (printingTask.getWhat() == PrintingTaskType.RECLAM || printingTask.getWhat() == PrintingTaskType.PREPARE) ) {
                    MyApplication.getInstance().getDatabase().kitchenTracingHelper.insert(new KitchenHistory(0, this.signature, device.name, (Prepare) printingTask.getObject(), Tools.now()));
                }
            } catch (Exception e) {
                Debug.e(TAG, "Exception = " + e.getMessage());
            }
            printingTask.getCallbackPrintingTask().onEndPrintingTask();
        }
    }

    @Override
    public void onConnecting() {

    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onConnectFailed(PrintingTask printingTask, String message) {
        Debug.d(TAG, device.toString()+" / onConnectFailed is called / failedAttempts = "+failedAttempts);
        // Worked count: from 0, the first failure makes it 1 and writes the audit line, the second
        // makes it 2, the third makes it 3, which passes the check below, resets to 0 and triggers
        // the backup handover.
        failedAttempts++;
        if(!unavailablePrinter){
            Debug.d(TAG, device.toString()+" / unavailablePrinter");
            unavailablePrinter = true;
            try {
                HashMap<String, String> params = new HashMap<>();
                params.put("data_1", device.address);
                params.put("data_2", message);
                MyApplication.getInstance().getTracing().addFiscalLawOperation(context, NF525_Events.AUDIT_UNVAILABLE_PRINTER, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_UNVAILABLE_PRINTER, params).toString());

            } catch (Exception e) {
                Debug.e(TAG, "Exception "+e.getMessage());
            }
        }

        // The counter resets even when no backup is configured, so a printer without a backup
        // restarts the three-failure cycle.
        if (failedAttempts > 2) {
            failedAttempts = 0;
            if (device.idBackup > 0) {

                try {
                    HashMap<String, String> params = new HashMap<>();
                    params.put("data_1", device.address);
                    params.put("data_2", context.getString(R.string.backup_printer));
                    MyApplication.getInstance().getTracing().addFiscalLawOperation(context, NF525_Events.AUDIT_UNVAILABLE_PRINTER, TracingDatabaseManager.getJsonLine(context, NF525_Events.AUDIT_UNVAILABLE_PRINTER, params).toString());

                } catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
                if(onBackUpConnectErrorListener != null) {
                    // Tasks are looked up by this printer's id in the shared queue manager, and
                    // the listener gets the backup id with those tasks.
                    PrintingTasksManager.PrintingTaskQueue printerTasks = PrintingTasksManager.Companion.getInstance().getPrinterTasks(device.id);
                    if(printerTasks != null)
                        onBackUpConnectErrorListener.onObjectReady(device.idBackup, printerTasks.getTasks());
                    else
                        onBackUpConnectErrorListener.onObjectReady(device.idBackup, new ArrayList<>());
                }
            }
        }
    }

    /**
     * Object.clone gives a shallow copy, so the clone shares device, drivers, listener and USB
     * handles with the original.
     */
    @Override
    public DevicePrinter clone() throws CloneNotSupportedException {
        return (DevicePrinter) super.clone();
    }


    /**
     * Disconnect.
     */
    public void disconnect(PrintingTask printingTask, boolean force) {
        Debug.d(TAG, "disconnect() is called");
        if(printingTask == null)
            Debug.d(TAG, "disconnect() printingTask == null");
        if(force || !isStayConnect()) {
            Debug.d(TAG, toString());
            // The Star mPOP test comes first, so such a device resets the shared Star manager even
            // if its connection mode is WiFi_Ethernet.
            if (device.getModel().equals(DeviceModel.Star_MPOP.toString())) {
                MyApplication.getInstance().resetStarManager();
                if(printingTask != null)
                    printingTask.getCallbackPrintingTask().onDisconnected();
            } else if (device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())) {
                // For Star command printers on the network, the close runs on a new thread after a
                // one second pause, so disconnect returns before the socket is closed.
                if(device.isStarCommand()){

                    Thread thread = new Thread(() -> {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        wfPrinter.disconnect();
                    });
                    thread.start();

                }else{
                    wfPrinter.disconnect();
                }
            } else if (device.isBluetoothDevice()) {
                btPrintDriver.ClearData();
                btPrintDriver.close();
                if(printingTask != null)
                    printingTask.getCallbackPrintingTask().onDisconnected();
            } else if (device.connection.equals(ConnectionMode.Wintec_Printer.toString())) {
                if(wintecPrintManager != null)
                    wintecPrintManager.disconnect();
            } else if (device.connection.equals(ConnectionMode.Solralio_printer.toString())) {
                if(managerSolralio != null)
                    managerSolralio.release();
            }
        } else {
            if(printingTask != null)
                printingTask.getCallbackPrintingTask().onDisconnected();
        }
    }

    /**
     * Sends the last document of documentManager by the first branch whose test matches, so a
     * device matching several tests takes the earliest one. Returns RESULT_OK or RESULT_NOT_OK for
     * branches that finish here, and RESULT_NOT_HANDLE where the outcome arrives later through the
     * callbacks. An Ingenico device that is not a Ticket type sends nothing and returns RESULT_OK,
     * as does any mode no branch handles.
     */
    public int sendDocument(PrintingTask task, DocumentManager documentManager) {
        int r = RESULT_OK;
        Debug.d(TAG, "sendBytes is called");
        if (device.isType(DeviceType.Ingenico)) {
            Debug.d(TAG, "DevicePrinter.DeviceType.Ingenico");
            if (device.isType(DeviceType.Ticket)) {
                Debug.d(TAG, "DevicePrinter.DeviceType.Ticket");
                Debug.d(TAG, "htmlStringbuilder = " + documentManager.getLastDocumentTask().getHtmlStringbuilder().toString());
                // The Ingenico manager prints a bitmap rendered with the value 400 and calls back
                // on success or failure, so this branch returns RESULT_NOT_HANDLE.
                MyApplication.getInstance().getIngenicoManager().bitmap(
                        documentManager.getLastDocumentTask().getBitmapDocument(400),
                        ()->{
                            onEndPrintingTask(task);
                            if(task != null)
                                task.getCallbackPrintingTask().onDisconnected();
                        },
                        ()->onConnectFailed(task, "onPrintingTask"));
                r = RESULT_NOT_HANDLE;
            }
        } else  if (device.connection.equals(ConnectionMode.Cloud_Printer.toString())) {
            try {
                JSONObject parameters = new JSONObject();
                parameters.put("id_printer", device.address);
                parameters.put("type_document", task.getWhat());
                // The cloud print request carries only the printer address and task type; the
                // response decides the outcome, with a positive code counted as printed and
                // anything else passed to onConnectFailed with the server message.
                new ApiFulleAppsAsyncTask(context) {

                    @Override
                    public void onSuccess(JSONObject result) {
                        Debug.d("ApiFulleAppsAsyncTask", "result "+result.toString());
                        try {
                            if(result != null && result.getInt("code") > 0){
                                Debug.d("ApiFulleAppsAsyncTask", "onEndPrintingTask");
                                DevicePrinter.this.onEndPrintingTask(task);
                                if(task != null)
                                    task.getCallbackPrintingTask().onDisconnected();
                            } else {
                                Debug.d("ApiFulleAppsAsyncTask", "onConnectFailed");
                                DevicePrinter.this.onConnectFailed(task, result.getString("message"));
                            }
                        } catch (JSONException e) {
                            Debug.e("ApiFulleAppsAsyncTask", "JSONException "+e.getMessage());;
                            DevicePrinter.this.onConnectFailed(task, e.getMessage());
                        }
                    }

                    @Override
                    public void onError() {
                        Debug.d("ApiFulleAppsAsyncTask", "onError onConnectFailed");
                        DevicePrinter.this.onConnectFailed(task, "onError");
                    }

                }.executeRoutine(new ApiFulleApps(context).printCloudPrinter(parameters), null);

            } catch (JSONException e) {
                // If building the parameters fails the request is never sent, yet the branch still
                // returns RESULT_NOT_HANDLE.
                Debug.e(TAG, "JSONException "+e.getMessage());
            }
            r = RESULT_NOT_HANDLE;
        } else if (device.connection.equals(ConnectionMode.Ingenico_Axium.toString())) {
            Debug.d(TAG, "Ingenico_Axium");
            Debug.d(TAG, "DevicePrinter.DeviceType.Ticket");
            GallaVioManager.Companion.getInstance().print(context, documentManager.getLastDocumentTask().getBitmapDocument(GallaVioManager.Companion.getWidth()), success -> {
                if(success) {
                    onEndPrintingTask(task);
                    if(task != null)
                        task.getCallbackPrintingTask().onDisconnected();
                } else {
                    onConnectFailed(task, "Failure");
                }
            });
            r = RESULT_NOT_HANDLE;
        } else if (device.connection.equals(ConnectionMode.NewLand_Printer.toString())) {
            Debug.d(TAG, "NewLand_Printer");
            if (newLandHardwareBridge != null) {
                Debug.d(TAG, "newLandPrinter != null");

                // The bitmap is rendered with the value 390 for this mode; when
                // newLandHardwareBridge is null nothing is printed and no callback runs, though
                // the result is still RESULT_NOT_HANDLE.
                newLandHardwareBridge.printByScript(documentManager.getLastDocumentTask().getBitmapDocument(390), new Runnable() {
                    @Override
                    public void run() {
                        onEndPrintingTask(task);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        onConnectFailed(task, "Failure");
                    }
                });

            }
            r = RESULT_NOT_HANDLE;
        } else if(device.connection.equals(ConnectionMode.Nexgo_Printer.toString())) {
            Debug.d(TAG, "Nexgo_Printer");
            // The manager gets the whole documentManager and no callback, so RESULT_OK is returned
            // without waiting for the print.
            AlrotroManager.getInstance().print(context, documentManager);
            r = RESULT_OK;
        } else if(device.connection.equals(ConnectionMode.Landi_Printer.toString())) {

            LandiManager.Companion.getInstance().print(documentManager.getLastDocumentTask(),
                    ()-> onEndPrintingTask(task),
                    ()->onConnectFailed(task, "Landi error"));
            r = RESULT_NOT_HANDLE;

        } else if(device.connection.equals(ConnectionMode.Pellato_Printer.toString())) {
            Debug.d(TAG, "Pellato_Printer");
            // The Pellato printer must have been created by mConnect first; its boolean result
            // maps directly to RESULT_OK or RESULT_NOT_OK.
            if(pellatoPrinter.print(documentManager.getLastDocumentTask().getICommandBuilder().getCommands())){
                r = RESULT_OK;
            } else {
                r = RESULT_NOT_OK;
            }
        }  else if(device.connection.equals(ConnectionMode.CiontekCS20.toString())) {
            Debug.d(TAG, "CiontekCS20");
            int status = documentManager.getLastDocumentTask().getPosApiHelper().PrintStart();
            Debug.d(TAG, "PrintStart = " + status);
            // A PrintStart status of 0 is taken as success; any other value gives RESULT_NOT_OK.
            if(status == 0){
                r = RESULT_OK;
            } else {
                r = RESULT_NOT_OK;
            }
        } else if(device.connection.equals(ConnectionMode.Pax.toString())) {
            Debug.d(TAG, "DevicePrinter.ConnectionMode.Pax.toString()");
            // The bitmap value is 400, raised to 600 when the device is a Pax E700 or E800.
            int c = 400;
            if(POSDevices.INSTANCE.isPaxE700() || POSDevices.INSTANCE.isPaxE800()){
                c = 600;
            }
            if(PaxDeviceManager.getInstance().startPrint(documentManager.getLastDocumentTask().getBitmapDocument(c))){
                r = RESULT_OK;
            } else {
                r = RESULT_NOT_OK;
            }
        } else if (device.isStarMpopCommand()) {

            byte[] bytes = documentManager.getLastDocumentTask().getICommandBuilder().getCommands();

            StarIoExtManager starIoExtManager = MyApplication.getInstance().getStarManager();
            // Writes the command bytes to the port of the shared Star manager; if no manager is
            // available nothing is written and the result stays RESULT_OK.
            if(starIoExtManager != null) {
                StarIOPort port = starIoExtManager.getPort();

                try {
                    port.writePort(bytes, 0, bytes.length);
                    r = RESULT_OK;
                } catch (Exception e) {
                    e.printStackTrace();
                    r = RESULT_NOT_OK;
                }
            }
        } else if (device.isBluetoothDevice()) {
            byte[] bytes = documentManager.getLastDocumentTask().getICommandBuilder().getCommands();
            // On a failed write the buffer is cleared and the printer reopened at once, so the
            // next task finds a live link, while this one returns RESULT_NOT_OK.
            if(!btPrintDriver.excute(bytes, bytes.length)){
                r = RESULT_NOT_OK;
                btPrintDriver.ClearData();
                btPrintDriver.OpenPrinter(device.address); //reconnect
            } else {
                btPrintDriver.ClearData();
            }

        } else if(device.connection.equals(ConnectionMode.PayBridge.toString())) {
            Debug.d(TAG, "PayBridge");
            onConnecting();
            onConnected();
            // bridgePrint runs inside Observable.fromCallable; any response, even null, counts as
            // a finished print, and only a thrown error reaches onConnectFailed. The method itself
            // returns RESULT_OK here.
            PayBridgeManager payBridgeManager = new PayBridgeManager(context);
            Observable.Companion.fromCallable(
                    () -> {
                        return payBridgeManager.bridgePrint(documentManager);
                    }, (response)->{
                        Debug.d(TAG, "result");
                        if(response != null)
                            Debug.d(TAG, response.toString());
                        onEndPrintingTask(task);
                        if(task != null)
                            task.getCallbackPrintingTask().onDisconnected();
                        return null;
                    }, throwable -> {
                        Debug.d(TAG, "onConnectFailed");
                        onConnectFailed(task, "");
                        return null;
                    }
            );
        } else if (device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())) {
            byte[] bytes = documentManager.getLastDocumentTask().getICommandBuilder().getCommands();
            // Only a false result from executeDirectIo is treated as failure; the connection
            // itself was opened earlier by mConnect.
            if(!wfPrinter.executeDirectIo(bytes, false))
                r = RESULT_NOT_OK;
        } else if (device.connection.equals(ConnectionMode.Solralio_printer.toString())) {
            // A null bitmap is skipped and the result stays RESULT_OK; managerSolralio is created
            // in mConnect.
            Bitmap bitmap = documentManager.getLastDocumentTask().getBitmapDocument(400);
            if(bitmap != null) {
                managerSolralio.printBitmap(bitmap);
            }
        } else if (device.connection.equals(ConnectionMode.SUNMI_Printer.toString())) {
            byte[] bytes = documentManager.getLastDocumentTask().getICommandBuilder().getCommands();
            try {
                // A RemoteException from the service is only logged, so the branch still returns
                // RESULT_OK.
                MyApplication.getInstance().getSunmiServiceInstance().getWoyouService().sendRAWData(bytes, null);
            } catch (RemoteException e) {
                Debug.e(TAG, "RemoteException "+e.getMessage());
            }
        } else if (device.connection.equals(ConnectionMode.Wintec_Serial_Printer.toString())) {
            byte[] bytes = documentManager.getLastDocumentTask().getICommandBuilder().getCommands();
            if(wintecPrintManager != null)
                wintecPrintManager.printBytes(bytes);
        } else if (device.connection.equals(ConnectionMode.MyPos_Printer.toString())) {
            Debug.d(TAG, "ConnectionMode.MyPos_Printer");
            // The bitmap is rendered with the value 420 and measured in megabytes; above 1.9 it is
            // split into equal parts, otherwise sent whole.
            Bitmap bitmap = documentManager.getLastDocumentTask().getBitmapDocument(420);
            double sizeMo = Tools.getBitmapSizeInMegabytes(bitmap);
            Debug.d(TAG, "sizeMo = "+sizeMo);
            ArrayList<Bitmap> bitmaps = new ArrayList<>();
            if(sizeMo > 1.9){
                bitmaps = Tools.splitBitmapIntoEqualParts(bitmap);
            } else {
                bitmaps.add(bitmap);
            }
            // Each part goes out as its own broadcast whose commands extra is a JSON array holding
            // a single IMAGE command, with bottom_space set to false.
            for (Bitmap bitmap1 :bitmaps){
                ArrayList<PrinterCommand> commands = new ArrayList<>();
                PrinterCommand printerCommand = new PrinterCommand(PrinterCommand.CommandType.IMAGE, bitmap1);
                commands.add(printerCommand);
                String printerCommandString = new Gson().toJson(commands);
                Intent intent = new Intent("com.fenlalio.action.PRINT");
                intent.putExtra("commands", printerCommandString);
                intent.putExtra("bottom_space", false);
                MyPOSAPI.sendExplicitBroadcast(context, intent);
            }
        } else {
            // Any mode not handled above lands here; only USB_Host, Wintec_Printer and
            // Prosima_Printer are written to, and only when connectUSB left an open connection.
            if (usbstream != null) {
                if (device.connection.equals(ConnectionMode.USB_Host.toString())
                    || device.connection.equals(ConnectionMode.Wintec_Printer.toString())
                        || device.connection.equals(ConnectionMode.Prosima_Printer.toString())) {
                    byte[] bytes = documentManager.getLastDocumentTask().getICommandBuilder().getCommands();
                    Debug.d(TAG, "ConnectionMode.USB_Host");
                    Debug.d(TAG, "bytes.length = " + bytes.length);
                    int b = 0;
                    // From Android P the whole buffer goes in one bulk transfer with timeout 0,
                    // meaning no time limit; earlier versions split buffers above 16384 bytes.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        b = usbstream.bulkTransfer(this.intf.getEndpoint(0), bytes, bytes.length, 0);
                    } else if (bytes.length > 16384) {

                        // older devices: send the data in chunks of 16384 bytes
                        int offset = 16384;
                        int timeout = 0;
                        int length = bytes.length;
                        // Worked trace for 40000 bytes: first 16384 are sent and 23616 remain,
                        // which are moved to the front; next 16384 go and 7232 remain; the last
                        // pass sends 7232, length drops to -9152 and the loop ends. A negative
                        // transfer result stops the loop at once.
                        while (length > 0) {
                            if(length >= offset)
                                b = usbstream.bulkTransfer(this.intf.getEndpoint(0), bytes, offset, timeout);
                            else
                                b = usbstream.bulkTransfer(this.intf.getEndpoint(0), bytes, length, timeout);
                            if (b < 0) {
                                break;
                            }

                            length -= offset;
                            if(length < 0)  {
                                break;
                            }else{
                                // shift the remaining bytes to the start of the buffer
                                System.arraycopy(bytes, offset, bytes, 0, length);
                            }
                        }
                    } else {
                        b = usbstream.bulkTransfer(this.intf.getEndpoint(0), bytes, bytes.length, 0);
                    }

                    Debug.d(TAG, "bulkTransfer = " + b);
                    // bulkTransfer returns a negative value on error; in the chunked case b holds
                    // the result of the last transfer tried.
                    if (b < 0) {
                        r = RESULT_NOT_OK;
                    }
                }

            } else if (device.connection.equals(ConnectionMode.USB_Host.toString())
                    || device.connection.equals(ConnectionMode.Wintec_Printer.toString())
                    || device.connection.equals(ConnectionMode.Prosima_Printer.toString())) {
                // A USB-style mode with no open connection fails straight away instead of falling
                // through as success.
                r = RESULT_NOT_OK;
            }
        }
        return r;
    }

    /**
     * Returns "vendorId/productId/deviceName" for the first attached USB device whose trimmed
     * product name equals the given name, or an empty string if none matches. Errors reading a
     * device, such as a missing product name, are logged and that device is skipped.
     */
    private String getUsbAddress(Context context, String equals) {

        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        for (UsbDevice device : deviceList.values()) {
            if (device != null) {
                for (int i = 0; i < device.getInterfaceCount(); i++) {
                    try {
                        if (device.getProductName().trim().equals(equals)) {
                            Debug.d(TAG, "equals = " + equals);
                            return device.getVendorId() + "/" + device.getProductId() + "/" + device.getDeviceName();
                        }
                    } catch (Exception e) {
                        Debug.e(TAG, "Exception = " + e.getMessage());
                    }
                }
            }
        }
        return "";
    }

    /**
     * Opens the link for the device's mode and runs runnable when ready. It returns at once
     * without doing anything if address or connection is null or the mode is PayBridge, and with a
     * runnable on a stay-connected printer it just runs the runnable, relying on the link being
     * already open.
     */
    public void mConnect(boolean firstLaunch, PrintingTask printingTask, Runnable runnable) {
        if (this.device.address == null || this.device.connection == null) {
            return;
        }
        if (runnable != null && isStayConnect()) {
            runnable.run();
            return;
        }

        if (this.device.connection.equals(ConnectionMode.PayBridge.toString())) {
            return;
        }

        Debug.d(TAG, "mConnect is called / firstLaunch = " + firstLaunch);
        Debug.d(TAG, device.address+" / "+device.connection);
        // Bluetooth links are only opened on first launch; later calls for a Bluetooth device fall
        // past every branch and do nothing.
        if (firstLaunch && device.isBluetoothDevice()) {
            Debug.d(TAG, "isBluetoothDevice");
            btPrintDriver.ClearData();
            btPrintDriver.close();
            // The Imin_Printer modes overwrite the stored address with a fixed value before
            // opening, so whatever address was configured is replaced on the device object.
            if(device.connection.equals(ConnectionMode.Imin_Printer.toString())
            || device.connection.equals(ConnectionMode.Imin_Printer_2.toString())){
                device.address = "00:11:22:33:44:55";
            }
            onConnecting();
            if (!btPrintDriver.OpenPrinter(device.address)) {
                btPrintDriver.ClearData();
                btPrintDriver.close();
                onConnectFailed(printingTask, context.getString(R.string.error_connexion));
            } else {
                onConnected();
                if(runnable != null)
                    runnable.run();
            }
        } else if(this.device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())) {
            // Port 9100 and 6000 are passed along with runnable, task and this object as listener,
            // so the network printer handles completion of the connect itself.
            wfPrinter.connect(this.device.address, 9100, 6000, runnable, printingTask, this);
        } else if(this.device.connection.equals(ConnectionMode.NewLand_Printer.toString())) {

            // The NewLand, Landi and Pellato branches only initialise their printer and never run
            // runnable or report connected here.
            newLandHardwareBridge = new NewLandHardwareBridge(context);
            newLandHardwareBridge.initPrinter();

        }  else if(this.device.connection.equals(ConnectionMode.Landi_Printer.toString())) {

            LandiManager.Companion.getInstance().openPrinter();

        }else if(this.device.connection.equals(ConnectionMode.Solralio_printer.toString())) {
            onConnecting();
            managerSolralio = new ManagerSolralio(context);
            onConnected();
            if(runnable != null)
                runnable.run();
        }  else if(this.device.connection.equals(ConnectionMode.SUNMI_Printer.toString())) {
            onConnecting();
            // onConnected is reported only when the service is bound, but runnable runs either
            // way, so a print can be attempted against an unbound service.
            if(MyApplication.getInstance().getSunmiServiceInstance().getWoyouService() != null)
                onConnected();
            if(runnable != null)
                runnable.run();
        } else if(this.device.connection.equals(ConnectionMode.Pax.toString())) {
            Debug.d(TAG, "ConnectionMode.Pax");
            PaxDeviceManager.getInstance().initPrinter(context);
            onConnecting();
            onConnected();
            if(runnable != null)
                runnable.run();
        } else if(this.device.connection.equals(ConnectionMode.Wintec_Serial_Printer.toString())) {
            // A fresh WintecPrintManager replaces any earlier one on each connect of this mode,
            // and disconnect uses the latest instance.
            wintecPrintManager = new WintecPrintManager();
            wintecPrintManager.connect();
            onConnecting();
            onConnected();
            if(runnable != null)
                runnable.run();
        } else if(this.device.connection.equals(ConnectionMode.Pellato_Printer.toString())) {
            Debug.d(TAG, "Pellato_Printer");
            pellatoPrinter = new PellatoPrinter(context);
            pellatoPrinter.connect();
        }  else if (device.connection.equals(ConnectionMode.USB_Host.toString())
                || device.connection.equals(ConnectionMode.Wintec_Printer.toString())
                || device.connection.equals(ConnectionMode.Prosima_Printer.toString())) {
            // USB-style links are opened only for the Default_ESCPOS and Star models; for other
            // models this branch does nothing and reports no failure.
            if(device.getModel().equals(DeviceModel.Default_ESCPOS.toString()) || device.getModel().equals(DeviceModel.Star.toString())) {
                Debug.d(TAG, "connection == USB_Host");
                MyUSBManager usbManager = new MyUSBManager(context.getApplicationContext());
                UsbManager mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
                String usbAddress = device.address;
                // Wintec devices are found by product name, first PRINTER then PRINTER2 when the
                // first gives an empty result; Prosima devices by PRINTER_PROSIMA; other modes use
                // the stored address.
                if(device.connection.equals(ConnectionMode.Wintec_Printer.toString())) {
                    usbAddress = getUsbAddress(context, WintecPrintManager.PRINTER);
                    if(usbAddress.isEmpty()) {
                        usbAddress = getUsbAddress(context, WintecPrintManager.PRINTER2);
                    }
                } else if(device.connection.equals(ConnectionMode.Prosima_Printer.toString())) {
                    usbAddress = getUsbAddress(context, PRINTER_PROSIMA);
                }
                UsbDevice usbDevice = usbManager.search(usbAddress);
                Debug.d(TAG, "usbManager "+usbAddress);
                if (usbDevice != null && mUsbManager != null) {
                    // Without permission the connection step is deferred: the callable set on a
                    // new MyUSBManager calls connectUSB with the same device, task and runnable
                    // once invoked.
                    if (!mUsbManager.hasPermission(usbDevice)) {
                        usbManager = new MyUSBManager(context.getApplicationContext());
                        final UsbDevice finalDevice = usbDevice;
                        final UsbManager finalMUsbManager = mUsbManager;
                        usbManager.callable = () -> {
                            connectUSB(finalMUsbManager, finalDevice, printingTask, runnable);
                            return null;
                        };

                        // On Android S and later a PendingIntent must state its mutability, so
                        // FLAG_MUTABLE is given there and no flag on older versions.
                        PendingIntent permissionIntent = PendingIntent.getBroadcast(context, 0,
                                new Intent("com.android.example.USB_PERMISSION").setPackage(context.getPackageName()),
                                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0);
                        final IntentFilter filter = new IntentFilter("com.android.example.USB_PERMISSION");
                        // The receiver is registered as exported, since the permission result
                        // arrives as a broadcast to the filter action rather than from inside the
                        // app.
                        ContextCompat.registerReceiver(context, usbManager.mUsbReceiver, filter, ContextCompat.RECEIVER_EXPORTED);
                        usbManager.service.requestPermission(usbDevice, permissionIntent);
                    } else {
                        connectUSB(mUsbManager, usbDevice, printingTask, runnable);
                    }
                } else {
                    Debug.e(TAG, "usbDevice == null");
                    // A device that cannot be found, or a missing USB service, counts as a failed
                    // connect and goes through the same failure counting as other modes.
                    onConnectFailed(printingTask, context.getString(R.string.error_connexion));
                }
            }
        }
    }

    /**
     * Any previous connection is released and closed first, so at most one USB connection is held;
     * then interface 0 is claimed, the one whose endpoint 0 sendDocument writes to.
     */
    private void connectUSB(UsbManager mUsbManager, UsbDevice usbDevice, PrintingTask printingTask, Runnable runnable) {
        if (usbstream != null) {
            usbstream.releaseInterface(intf);
            usbstream.close();
            usbstream = null;
        }
        intf = usbDevice.getInterface(0);
        if (mUsbManager.hasPermission(usbDevice)) {
            usbstream = mUsbManager.openDevice(usbDevice);
        } else {
            Debug.e(TAG, "Not permit");
        }
        // claimInterface with force true lets the app take the interface from a kernel driver; if
        // opening or claiming fails, usbstream may stay non-null but the connect is reported as
        // failed.
        if (usbstream != null && usbstream.claimInterface(intf, true)) {
            Debug.d(TAG, "USB Connected : " + device.address);
            onConnecting();
            onConnected();
            if(runnable != null)
                runnable.run();

        } else {
            Debug.d(TAG, "claimInterface false");
            onConnectFailed(printingTask, context.getString(R.string.error_connexion));
        }

    }

}
