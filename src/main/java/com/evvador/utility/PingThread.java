/*
 * Runs a background loop that pings network peers with the system ping binary and either passes
 * each average round-trip time to a callback or appends it to a per-day log file. The one-argument
 * constructor creates the ping log folder, picks today's file and deletes logs older than fifteen
 * days. The callback constructor skips that setup and shortens the loop period. start launches a
 * new thread that, each cycle, pings local Wi-Fi/Ethernet printers, the shared-note IP when this
 * device is a multipos client, and the server address read from the preferences JSON. stop clears
 * the running flag and interrupts the sleep.
 */
package com.evvador.utility;

import com.evvador.interfaces.PingThreadInterfaceCallback;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.ConnectionMode;
import com.evvador.printing.DevicePrinter;
import com.evvador.service.PrintService;
import com.evvador.tools.Tools;
import com.solvovex.utility.preference.ReadWritePreference;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class PingThread {
    public static final String TAG = "PingThread";

    private Runnable pingRunnable;
    private Thread pingThread;
    /**
     * Pause between cycles in milliseconds: 30 s when logging to file, lowered to 2 s by the
     * callback constructor.
     */
    private int LOOP_TRACING_TIME = 30000;  // 30 sec by default
    /**
     * Volatile so that a stop call from another thread is seen by the loop at its next check.
     */
    private volatile boolean IS_RUNNING = true;
    private final PrintService printService;
    private PingThreadInterfaceCallback callback = null;

    // Log
    private File mainDirectory;
    private File file;

    public PingThread(PrintService printService) {
        Debug.d(TAG, "initialize() is called");
        this.printService = printService;

        // Logs sit in a ping folder under the app's external files directory; the result of mkdirs
        // is not checked, so a failure surfaces later as an exception caught in createLog.
        mainDirectory = new File(printService.getApplicationContext().getExternalFilesDir(null)+"/ping");
        mainDirectory.mkdirs();
        // One file per day named by Tools.today(); the name is fixed here, so the same file is
        // used for as long as this instance lives.
        file = new File(mainDirectory.getAbsolutePath(), Tools.today());
        removeOldFiles();

        callback = null;
    }

    public PingThread(PrintService printService, PingThreadInterfaceCallback callback) {
        Debug.d(TAG, "initialize() is called");
        this.printService = printService;
        this.callback = callback;

        LOOP_TRACING_TIME = 2000;
    }

    private void removeOldFiles (){
        Debug.d(TAG, "removeOldFiles() is called");
        Calendar calendarFile = Calendar.getInstance();
        Calendar calendarDate = Calendar.getInstance();
        // The cutoff is now minus 15 days; a file whose name parses to an earlier date is deleted,
        // e.g. one named 16 days ago goes and one named 14 days ago stays.
        calendarDate.add(Calendar.DATE, -15); // Number of Days before remove
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        try {
            File[] files = mainDirectory.listFiles();
            if(files != null){
                for (File file: files) {

                    try {
                        // Names without a leading yyyy-MM-dd date throw ParseException and that
                        // file is kept; other failures are caught per file so the rest are still
                        // checked.
                        calendarFile.setTime(simpleDateFormat.parse(file.getName()));
                        if(calendarFile.before(calendarDate)){
                            file.delete();
                        }
                    } catch (ParseException e) {
                        Debug.e(TAG, "ParseException "+e.getMessage());
                    } catch (Exception e){
                        Debug.e(TAG, "Exception "+e.getMessage());
                    }

                }
            }
        } catch (Exception e) {
            Debug.e(TAG, " Exception "+e.getMessage());
        }

    }

    /**
     * Runs a single ping and returns the average round-trip time parsed from its summary line, or
     * 0.0 when no line contains avg, the process cannot be run or parsing throws.
     */
    public double ping(String ipAdress) {
        Debug.e(TAG, "ping() is called / "+ipAdress);

        double avg = 0.0;

        // With -c 1 only one echo is sent, so the minimum, average and maximum in the summary are
        // the same value.
        String pingCommand = "/system/bin/ping -c 1 " + ipAdress;
        Process p = null;
        try {
            p= Runtime.getRuntime().exec(pingCommand);
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(p.getInputStream()));
            String inputline = in.readLine();
            while ((inputline != null)) {
                if (inputline.length() > 0 && inputline.contains("avg")) {
                    break;
                }
                inputline = in.readLine();
            }

            if (inputline != null) {
                // For a summary such as rtt min/avg/max/mdev = 1.2/3.4/5.6/0.7 ms, the text from
                // the equals sign is cut after its first slash and up to the next one, giving 3.4,
                // the second slash-separated value.
                String afterequal = inputline.substring(inputline.indexOf("=")).trim();
                String afterfirstslash = afterequal.substring(afterequal.indexOf('/') + 1).trim();
                avg = Double.parseDouble(afterfirstslash.substring(0, afterfirstslash.indexOf('/')));
            }
            in.close();
        } catch (Exception  e) {
            Debug.e(TAG, " Exception "+e.getMessage());
        } finally {
            // The child process is destroyed in finally, so it is released even when reading or
            // parsing fails.
            if (p != null) {
                p.destroy();
            }
        }

        return avg;
    }

    public void start() {
        IS_RUNNING = true;
        pingRunnable = () -> {
            // Multipos client status is read once when the thread starts; a later change is only
            // seen after stop and a new start.
            boolean multiposClientActive = MultiPosClientService.isMultiposClientActive(printService);

            while(IS_RUNNING) {
                try {
                    if(printService.getPrinters() != null){
                        for (DevicePrinter printer : printService.getPrinters()) {
                            // Only printers reached locally whose connection string equals the
                            // WiFi_Ethernet enum name are pinged.
                            if (printer.device.isAccessLocal() && printer.device.connection.equals(ConnectionMode.WiFi_Ethernet.toString())) {
                                double avg = ping(printer.device.address);

                                if (callback != null) {
                                    callback.onNewPing(PingThreadInterfaceCallback.WhoResponded.PRINTER, printer.device.address, String.valueOf(avg));
                                } else {
                                    // Histo
                                    createLog(printer.device.address, avg);
                                }
                            }
                        }
                    }

                    if(multiposClientActive){
                        // The peer address comes from the ENABLE_SHARED_NOTE_IP preference; an
                        // empty value skips this ping.
                        String ip = LocalPreferenceManager.getInstance(printService).getString(LocalPreferenceConstant.ENABLE_SHARED_NOTE_IP, "");
                        if(!ip.isEmpty()){
                            double avg = ping(ip);
                            if (callback != null) {
                                callback.onNewPing(PingThreadInterfaceCallback.WhoResponded.DEVICE, ip, String.valueOf(avg));
                            } else {
                                // Histo
                                createLog(ip, avg);
                            }
                        }
                    }

                    MyApplication app = MyApplication.getInstance();
                    JSONObject json = app.getPreferencesFileCoinAcceptor(printService.getApplicationContext());

                    if(json != null && json.length() > 0) {
                        // An anonymous subclass with an empty getAllPreferences is used only to
                        // read the server IP out of the JSON.
                        ReadWritePreference readWritePreference = new ReadWritePreference(json) {
                            @Override
                            public void getAllPreferences() {  }
                        };
                        String ip = readWritePreference.getIpServerAddress();
                        double avg = ping(ip);
                        if (callback != null) {
                            callback.onNewPing(PingThreadInterfaceCallback.WhoResponded.SOLVOVEX, ip, String.valueOf(avg));
                        } else {
                            // Histo
                            createLog(ip, avg);
                        }
                    }

                } catch (Exception e) {
                    // Any failure in a cycle is logged and the loop goes on to the sleep, so one
                    // unreachable peer or bad preference does not end the thread.
                    Debug.e(TAG, "Exception : "+e.getMessage());
                }

                try {
                    // An interrupt from stop cuts the sleep short; the loop then reads IS_RUNNING
                    // as false and exits. An interrupt without stop just starts the next cycle
                    // early.
                    Thread.sleep(LOOP_TRACING_TIME);
                } catch (InterruptedException e) {
                    Debug.e(TAG, "InterruptedException : "+e.getMessage());
                }
            }

        };

        pingThread = new Thread(pingRunnable);
        pingThread.start();
    }

    public void stop() {
        // The flag is cleared before the interrupt so the woken loop sees it and leaves; a later
        // start builds a new thread and sets the flag again.
        IS_RUNNING = false;
        if(pingThread != null) {
            pingRunnable = null;
            pingThread.interrupt();
            pingThread = null;
        }
    }

    /**
     * Appends one line of Tools.now(), the address and the average, separated by semicolons,
     * opening and closing the file on each call; 0.0 is written when ping found no average.
     */
    private void createLog(String ip, double sCurrentLine) {
        try {
            final FileOutputStream fOut = new FileOutputStream(file, true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);

            BufferedWriter bufferedWriter = new BufferedWriter(myOutWriter);
            bufferedWriter.write(Tools.now() + ";" + ip +";"+sCurrentLine+"\n");

            bufferedWriter.flush();
            bufferedWriter.close();
            fOut.flush();
            fOut.close();

        } catch (Exception e) {
            Debug.e(TAG, "e = " + e.getMessage());
        }
    }

}
