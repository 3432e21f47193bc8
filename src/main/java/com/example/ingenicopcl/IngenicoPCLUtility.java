/*
 * Wraps the PCL service so callers can start it, bind to it, run a payment transaction, list
 * paired companions and print bitmaps. startPclService and initService each send an intent
 * carrying the package name and fileName. Binding completes later in PclServiceConnection, which
 * sets mPclService. Until then transaction returns null and the print and printer methods return
 * false. bitmap hands work to PrintBitmapTask, which opens the printer, prints, closes it and then
 * runs one of two callbacks, while the flags mServiceStarted and mBound stop the lifecycle methods
 * from starting or binding twice.
 */
package com.example.ingenicopcl;

import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Log;

import com.alnolix.pclservice.IPclService;
import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.TransactionIn;
import com.alnolix.pclservice.TransactionOut;
import com.alnolix.pclutilities.PclUtilities;

import java.util.HashSet;
import java.util.Set;

import kotlin.Unit;

public class IngenicoPCLUtility {
    /**
     * Number of dashes produced by horizontalLine.
     */
    public static final int STANDARD_WIDTH = 24;

    /**
     * Static, so each constructor call overwrites it with that context's application package name,
     * which is then sent to the service and to PclUtilities.
     */
    public static String packageName;

    public static final String fileName = "pairing_addr.txt";

    protected Context ctx;

    public static final String TAG = "IngenicoManager";

    private PclServiceConnection mServiceConnection;
    /**
     * Set only in onServiceConnected and cleared on release or disconnect; every service call
     * below checks it for null first.
     */
    public IPclService mPclService = null;

    public PclUtilities mPclUtil;

    protected boolean mBound = false;
    private boolean mServiceStarted = false;

    /**
     * True only while doTransaction is in progress; it is reset both on normal return and when an
     * exception is caught.
     */
    public boolean isHandlingTransaction = false;

    public IngenicoPCLUtility(Context appContext) {
        ctx = appContext;
        packageName = appContext.getApplicationContext().getPackageName();
        mPclUtil = new PclUtilities(ctx, packageName, fileName);
    }

    /**
     * Start PCL service to interact with the compagnon
     */
    public void startPclService() {
        // The flag is set only when startService returns a component, so a failed start can be
        // retried by calling again.
        if (!mServiceStarted) {
            Log.d(TAG, "startPclService() is called");
            Intent pclServiceIntent = new Intent(ctx, PclService.class);
            pclServiceIntent.putExtra("PACKAGE_NAME", packageName);
            pclServiceIntent.putExtra("FILE_NAME", fileName);
            ComponentName startService = ctx.getApplicationContext().startService(pclServiceIntent);
            if (startService != null) {
                mServiceStarted = true;
            }
        }
    }

    /**
     * Initialize PCL service
     */
    public void initService() {
        // Here mBound reflects whether bindService accepted the request, not whether mPclService
        // is ready; the service reference arrives later through the connection callback.
        if (!mBound) {
            Log.d(TAG, "initService() is called");
            mServiceConnection = new PclServiceConnection();
            Intent serviceIntent = new Intent(ctx, PclService.class);
            serviceIntent.putExtra("PACKAGE_NAME", packageName);
            serviceIntent.putExtra("FILE_NAME", fileName);
            mBound = ctx.getApplicationContext().bindService(serviceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Release PCL service
     */
    public void releaseService() {
        if (mBound) {
            Log.d(TAG, "releaseService() is called");
            // Unbinding does not trigger onServiceDisconnected, so the reference and flag are
            // cleared by hand here.
            ctx.getApplicationContext().unbindService(mServiceConnection);
            mPclService = null;
            mBound = false;
        }
    }

    /**
     * Effectue une transaction
     *
     * @param amount le montant de la transaction
     *               si le montant est positif, la transaction sera un compte crediteur
     *               sinon, la transaction sera un compte debiteur
     * @return une instance de TransactionResult contenant le résultat, ou null en cas d'echec
     */
    public TransactionResult transaction(int amount) {
        // Sign picks the operation and the magnitude is sent: 1500 gives amount "1500" with "C",
        // -1500 gives "1500" with "D", and 0 gives "0" with "D" because only amounts above zero
        // are credits.
        TransactionIn transIn = new TransactionIn();
        TransactionOut transOut = new TransactionOut();
        transIn.setAmount(String.valueOf(Math.abs(amount)));
        // EURO holds the ISO 4217 numeric currency code.
        transIn.setCurrencyCode(EURO);
        transIn.setOperation(amount > 0 ? "C" : "D");
        transIn.setTermNum("58");
        transIn.setAuthorizationType("2");
        transIn.setCtrlCheque("2");
        transIn.setUserData1("");

        Log.d(TAG, "Amount:" + transIn.getAmount());
        Log.d(TAG, "Currency:" + transIn.getCurrencyCode());
        Log.d(TAG, "Operation:" + transIn.getOperation());
        Log.d(TAG, "TermNum:" + transIn.getTermNum());
        Log.d(TAG, "AuthoType:" + transIn.getAuthorizationType());
        Log.d(TAG, "CtrlCheque:" + transIn.getCtrlCheque());
        Log.d(TAG, "UserData:" + transIn.getUserData1());
        boolean ret = false;
        try {
            // With no bound service the call is skipped, ret stays false and the method ends by
            // returning null.
            if (mPclService != null) {
                isHandlingTransaction = true;
                Log.d(TAG, "doTransaction is called");
                // Blocks until the terminal answers and fills transOut, whose fields are read only
                // when this returns true.
                ret = mPclService.doTransaction(transIn, transOut);
                isHandlingTransaction = false;
            }
            Log.d(TAG, "doInBackground is called / ret = " + ret);
        } catch (Exception exc) {
            isHandlingTransaction = false;
            Log.e(TAG, "Exception = " + exc.getMessage());
        }

        // Success needs both a true return and a C3 error code of "0000"; any other code returns
        // null.
        if (ret) {
            Log.d(TAG, "getC3Error = " + transOut.getC3Error());
            if (transOut.getC3Error().equals("0000")) {
                Log.d(TAG, "transOut.getAmount:" + transOut.getAmount());
                Log.d(TAG, "transOut.getCurrencyCode:" + transOut.getCurrencyCode());
                Log.d(TAG, "transOut.getUserData:" + transOut.getUserData());
                Log.d(TAG, "transOut.getFFU:" + transOut.getFFU());
                Log.d(TAG, "transOut.getTerminalNumber:" + transOut.getTerminalNumber());
                Log.d(TAG, "transOut.getLength:" + transOut.getLength());

                // Only the amount reported by the terminal is kept in the result.
                return new TransactionResult(transOut.getAmount());
            }
        }
        return null;
    }

    /**
     * Delegates to PclUtilities and returns its int status unchanged.
     */
    public int activateCompanion(String macAdress) {
        return mPclUtil.ActivateCompanion(macAdress);
    }

    /**
     * Inner class, so each result is tied to the utility instance that created it.
     */
    public class TransactionResult {
        String amount;

        public TransactionResult(String amt) {
            amount = amt;
        }

        public String getAmount() {
            return amount;
        }
    }

    public static final String EURO = "978";
    public static final String COMMENT = "INGENICO_TRANSACTION";

    /**
     * Never returns null: the set is empty when PclUtilities is missing or reports no paired
     * companions, and the HashSet keeps each device once.
     */
    public Set<BluetoothDevice> getDevices() {
        Set<BluetoothDevice> devices = new HashSet<>();
        if (mPclUtil != null) {
            Set<PclUtilities.BluetoothCompanion> btComps = mPclUtil.GetPairedCompanions();

            if (btComps != null) {
                Log.d(TAG, "getDevices btComps size = " + btComps.size());
                if (btComps.size() > 0) {
                    for (PclUtilities.BluetoothCompanion btComp : btComps) {
                        devices.add(btComp.getBluetoothDevice());
                    }
                }
            }
        }
        return devices;
    }

    private class PclServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder binder) {
            Log.d(TAG, "onServiceConnected() is called");
            // The cast relies on the service handing back its LocalBinder, which exposes the
            // service object directly.
            PclService.LocalBinder localBinder = (PclService.LocalBinder) binder;
            mPclService = localBinder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.d(TAG, "onServiceDisconnected() is called");
            // Cleared on an unexpected loss so later calls see no service instead of a dead one.
            mPclService = null;
            mBound = false;
        }
    }

    /**
     * stopPclService() pour stopper le service PCL ( PCLService )
     */
    public void stopPclService() {
        if (mServiceStarted) {
            Intent pclServiceIntent = new Intent(ctx, PclService.class);
            // The started flag is reset only when stopService reports that it stopped the service.
            boolean isServiceStop = ctx.stopService(pclServiceIntent);
            if (isServiceStop) {
                mServiceStarted = false;
            }
        }
    }

    public boolean printBitmapObject(Bitmap bitmap, byte[] Buffer) {
        boolean isPrint = false;
        if (null != mPclService) {
            // Pending messages are flushed before the bitmap is sent.
            mPclService.flushMessages();
            isPrint = mPclService.printBitmapObject(bitmap,Buffer);
            Log.d(TAG, "printText = " + isPrint);
        }
        return isPrint;
    }

    /**
     * Used by PrintBitmapTask to bracket a print job.
     */
    private boolean openPrinter(byte[] Buffer) {
        return setPrinterActivation(true, Buffer);
    }

    private boolean closePrinter(byte[] Buffer) {
        return setPrinterActivation(false, Buffer);
    }

    public boolean setPrinterActivation(boolean active, byte[] Buffer) {
        boolean ret = false;
        if (null != mPclService) {

            if (active)
            {
                Log.d(TAG, "setPrinterActivation result = " + false);
                ret = mPclService.openPrinter(Buffer);
            }
            else {
                ret = mPclService.closePrinter(Buffer);
            }
        }

        // Returns false without logging a call when the service is not bound.
        Log.d(TAG, "setPrinterActivation result = " + ret);
        return ret;
    }

    /**
     * For STANDARD_WIDTH 24 this returns a string of 24 dashes.
     */
    public String horizontalLine() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < STANDARD_WIDTH; i++) {
            sb.append("-");
        }

        return sb.toString();
    }

    public void bitmap(Bitmap bmp, Runnable okRun, Runnable nokRun) {
        Log.e(TAG, "bitmap() is called");
        // One-byte buffer passed through to printBitmapObject.
        byte[] Buffer = new byte[1];
        new PrintBitmapTask(Buffer, bmp, okRun, nokRun).execute();
    }

    /**
     * Shaped like an AsyncTask: doInBackground returns whether the printer opened, and
     * onPostExecute picks the callback from that value.
     */
    private class PrintBitmapTask {

        private final Bitmap bitmap;
        private final byte[] Buffer;
        private final Runnable runnable;
        private final Runnable errRunnable;

        PrintBitmapTask(byte[] Buffer, Bitmap bitmap, Runnable okRun, Runnable nokRun) {
            this.bitmap = bitmap;
            this.Buffer = Buffer;
            this.runnable = okRun;
            this.errRunnable = nokRun;

        }


        public void execute() {
            // Both methods are handed to Observable.Companion.fromCallable, and onPostExecute
            // receives the Boolean from doInBackground.
            Observable.Companion
                    .fromCallable(this::doInBackground, this::onPostExecute);
        }

        protected Boolean doInBackground() {
            Log.d(TAG, "doInBackground is called");
            // Open and close share this buffer, separate from the one given to the print call.
            byte[] printerBuffer = new byte[1];
            boolean isActivated = openPrinter(printerBuffer);
            if (isActivated) {
                Log.d(TAG, "openPrinter successfull");
                // The print result is ignored, so the success callback depends only on the printer
                // opening.
                printBitmapObject(bitmap,Buffer);
                // Closing happens only after a successful open.
                closePrinter(printerBuffer);
            }
            return isActivated;
        }

        /**
         * Returns a Unit-typed null to fit the Kotlin function type, after running runnable for
         * true and errRunnable for false.
         */
        protected Unit onPostExecute(Boolean result) {
            if(result) {
                runnable.run();
            } else {
                errRunnable.run();
            }
            return null;
        }
    }
}
