/*
 * Wraps an IngenicoPCLUtility for a payment terminal described by a MyPrinter: setDevice activates
 * the Bluetooth companion and restarts the PCL service, transaction charges an amount, and bitmap
 * prints an image through the inner PrintBitmapTask. Every wrapper checks that the utility is
 * non-null and returns null or false when it is not. A print opens the terminal printer, prints,
 * closes it, then runs the success or error callback.
 */
package com.evvador.ingenico;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.printing.ConnectionMode;
import com.evvador.printing.model.MyPrinter;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.example.ingenicopcl.IngenicoPCLUtility;

import java.util.Set;

import kotlin.Unit;

public class IngenicoManager {
    public final static String TAG = "IngenicoManager";
    public final static String COMMENT = "INGENICO_TRANSACTION";
    /**
     * Number of dashes horizontalLine emits for one separator line.
     */
    public final static int STANDARD_WIDTH = 24;
    protected Context ctx;
    private MyPrinter device;
    public IngenicoPCLUtility ingenicoPCLUtility;

    public IngenicoManager(Context ctx) {
        Debug.d(TAG, "IngenicoManager is called");
        this.ctx = ctx;
        ingenicoPCLUtility = new IngenicoPCLUtility(ctx);
    }

    /**
     * Stores the device first, because activePcl reads it. It then releases, stops, starts and
     * initialises the PCL service, so every call rebinds the service even when the same device is
     * passed again.
     */
    public void setDevice(MyPrinter device) {
        Debug.d(TAG, "setDevice() is called");
        this.device = device;
        activePcl();
        releaseService();
        stopPclService();
        startPclService();
        initService();
    }

    private void startPclService() {
        if (ingenicoPCLUtility != null) {
            ingenicoPCLUtility.startPclService();
        }
    }

    private void initService() {
        if (ingenicoPCLUtility != null) {
            ingenicoPCLUtility.initService();
        }
    }

    /**
     * Acts only for devices whose connection string equals the Bluetooth mode name; other modes
     * skip activation. A null device skips everything, and a null connection throws inside the
     * try, so it ends in the error toast.
     */
    private void activePcl() {
        if (device != null && ingenicoPCLUtility != null) {
            try {
                Debug.d(TAG, "activePcl() is called");
                Debug.d(TAG, device.address);
                if (device.connection.equals(ConnectionMode.Bluetooth.toString())) {
                    Debug.d(TAG, "ActivateCompanion() is called");
                    int activationResult = ingenicoPCLUtility.activateCompanion(device.address);
                    Debug.d(TAG, "ActivateCompanion() = " + activationResult);
                    // The utility's activation result 0 is treated as failure; any other value
                    // counts as success.
                    if (activationResult == 0) {
                        Debug.d(TAG, "ActivateCompanion failure");
                        Toast.makeText(ctx.getApplicationContext(), R.string.error_connecting_to_terminal_ingenico_tpe, Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception ignore) {
                // Any exception from activation, including from a null connection, shows the same
                // toast as an activation failure.
                Toast.makeText(ctx.getApplicationContext(), R.string.error_connecting_to_terminal_ingenico_tpe, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public MyPrinter getDevice() {
        if (device == null) {
            Debug.d(TAG, "getDevice == null");
        }
        return device;
    }

    public void releaseService() {
        if (ingenicoPCLUtility != null) {
            ingenicoPCLUtility.releaseService();
        }
    }

    /**
     * The float amount is converted by Tools.getAmountInt before it reaches the terminal. The
     * method returns null instead of a TransactionResult when no utility is present.
     */
    public IngenicoPCLUtility.TransactionResult transaction(float amount) {
        if (ingenicoPCLUtility != null) {
            return ingenicoPCLUtility.transaction(Tools.getAmountInt(amount));
        }
        return null;
    }

    public Set<BluetoothDevice> getDevices() {
        if (ingenicoPCLUtility != null) {
            return ingenicoPCLUtility.getDevices();
        }
        return null;
    }

    public void stopPclService() {
        if (ingenicoPCLUtility != null) {
            ingenicoPCLUtility.stopPclService();
        }
    }

    private boolean printBitmapObject(Bitmap bitmap, byte[] mResult) {
        if (ingenicoPCLUtility != null) {
            return ingenicoPCLUtility.printBitmapObject(bitmap, mResult);
        }
        return false;
    }

    private boolean openPrinter(byte[] mResult) {
        if (ingenicoPCLUtility != null) {
            return ingenicoPCLUtility.setPrinterActivation(true, mResult);
        }
        return false;
    }

    private boolean closePrinter(byte[] mResult) {
        if (ingenicoPCLUtility != null) {
            return ingenicoPCLUtility.setPrinterActivation(false, mResult);
        }
        return false;
    }

    /**
     * Builds STANDARD_WIDTH dashes, so with 24 it returns "------------------------" (24
     * characters).
     */
    public String horizontalLine() {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < STANDARD_WIDTH; i++) {
            res.append("-");
        }
        return res.toString();
    }

    /**
     * A fresh one-byte result buffer is created for each print, so concurrent prints do not share
     * it.
     */
    public void bitmap(Bitmap bitmap, Runnable runnable, Runnable errRunnable) {
        Debug.e(TAG, "bitmap() is called");
        new PrintBitmapTask(new byte[1], bitmap, runnable, errRunnable).execute();
    }

    private class PrintBitmapTask {

        private final Bitmap bitmap;
        private final byte[] mResult;
        private final Runnable runnable;
        private final Runnable errRunnable;

        PrintBitmapTask(byte[] mResult, Bitmap bitmap, Runnable runnable, Runnable errRunnable) {
            this.bitmap = bitmap;
            this.mResult = mResult;
            this.runnable = runnable;
            this.errRunnable = errRunnable;
        }

        public void execute() {

            // Hands doInBackground to Observable.fromCallable as the work and onPostExecute as the
            // receiver of its Boolean result.
            Observable.Companion.fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected Boolean doInBackground() {
            Debug.d(TAG, "doInBackground is called");
            // This local buffer shadows the field: open and close write into it, while
            // printBitmapObject writes into the field buffer.
            byte[] mResult = new byte[1];
            boolean result = openPrinter(mResult);
            if (result) {
                Debug.d(TAG, "openPrinter successfull");
                printBitmapObject(bitmap, this.mResult);
                closePrinter(mResult);
            }
            // Reports only whether the printer opened; the boolean from printBitmapObject is not
            // part of the result.
            return result;
        }

        /**
         * Returns null to satisfy the Kotlin Unit return type expected by the callback.
         */
        protected Unit onPostExecute(Boolean success) {
            if (success) {
                runnable.run();
            } else {
                errRunnable.run();
            }
            return null;
        }
    }
}
