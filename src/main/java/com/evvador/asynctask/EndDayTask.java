/*
 * Runs the closing of one day for `selectedDate` while a progress dialog is shown. An automatic
 * run (`manualOperation` false) records a fiscal tracing event, stores a daily `TotalPeriod` and
 * generates an archive. A manual run only builds and shows the report. `execute` builds an
 * `EndOfPeriod` through `Observable.fromCallable` and passes control to `onPostExecute`, then
 * `onSuccess`. `onSuccess` either hands over to the CCV close-day exchange or displays the report.
 * The `endOfDay` field is shared by every step after `doInBackground`, so `execute` must be called
 * first.
 */
package com.evvador.asynctask;

import android.app.Activity;
import android.text.Html;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.end_of_period.EndOfPeriod;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.ScEndOfDayDialog;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.velrelin.ccv.CCVManager;
import com.nf_525.archives.ArchiveGenerator;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;
import com.lornerex.dialog.DialogTransaction;
import com.lornerex.dialog.DialogTransactionInterface;
import com.lornerex.utility.PreferencesManager;
import com.lornerex.utility.RepeatLastMessageResponse;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;

/**
 * handling end of day closing
 */
public class EndDayTask {

    public static final String TAG = "EndDayTask";

    /**
     * Held weakly and read with get() at every step, including the later dialog and print
     * callbacks.
     */
    private final WeakReference<Activity> ctx;
    private final String selectedDate;
    /**
     * When true, the run skips the tracing event, the `TotalPeriod` insertion, the archive and the
     * CCV exchange, and shows a toast if the day has no services.
     */
    private final boolean manualOperation;
    private final ProgressDialog progressDialog;
    private final long idOperator;
    /**
     * Null until `doInBackground` assigns it; `onPostExecute`, `onSuccess` and the dialogs all
     * read it.
     */
    private EndOfPeriod endOfDay;

    /**
     * Delegates with idOperator 0.
     */
    public EndDayTask(Activity ctx, final ProgressDialog progressDialog, String date, boolean manualOperation) {
        this(ctx, progressDialog, date, manualOperation, 0);
    }

    public EndDayTask(Activity ctx, final ProgressDialog progressDialog, String date, boolean manualOperation, long idOperator) {
        Debug.d(TAG, "EndDayTask is called / " + date);
        this.selectedDate = date;
        this.manualOperation = manualOperation;
        this.ctx = new WeakReference<>(ctx);
        this.progressDialog = progressDialog;
        this.idOperator = idOperator;
    }

    public void execute() {

        progressDialog.setTitle(ctx.get().getString(R.string.is_handling));
        progressDialog.show();

        // Only automatic closings are traced, with the date as the data_1 parameter of the
        // AUDIT_PERIOD_CLOSING event.
        if (!manualOperation) {

            HashMap<String, String> parameter = new HashMap<>();
            parameter.put("data_1", selectedDate);
            MyApplication.getInstance().getTracing().addFiscalLawOperation(ctx.get(), NF525_Events.AUDIT_PERIOD_CLOSING, TracingDatabaseManager.getJsonLine(ctx.get(), NF525_Events.AUDIT_PERIOD_CLOSING, parameter).toString());

        }

        // `onPostExecute` receives the value returned by `doInBackground`; the error handler only
        // logs the message.
        Observable.Companion.fromCallable(
                this::doInBackground,
                this::onPostExecute,
                throwable -> {
                    Debug.e(TAG,"Throwable " + throwable.getMessage());
                    return null;
                }
        );

    }

    /**
     * Builds the period totals for the date, using the point-of-sale name or "" when no
     * point-of-sale info is set. It returns the constant 0.
     */
    private int doInBackground(Integer... params) {
        Debug.d(TAG,"doInBackground() is called");
        endOfDay = new EndOfPeriod(ctx.get(), selectedDate,
                MyApplication.getPointOfSaleInfos() != null ? MyApplication.getPointOfSaleInfos().getName() : "", idOperator);
        return 0;
    }

    private Unit onPostExecute(Integer result) {
        Debug.d(TAG,"onPostExecute() is called");

        if (!manualOperation) {

            progressDialog.setTitle(ctx.get().getString(R.string.create_archive));

            // The daily total copies the counts and amounts computed by `EndOfPeriod` and is
            // labelled with "D-" followed by the selected date.
            endOfDay.totalPeriod = new TotalPeriod(TotalPeriod.ID_UNKNOW, TotalPeriod.TYPE_DAILY, Calendar.getInstance(Locale.getDefault()), "D-" + selectedDate, endOfDay.getNotesCount(), endOfDay.getAmount(), endOfDay.getAmountHT(), endOfDay.getAmountAbsoluteTTC(), endOfDay.getNoteTaxes());
            endOfDay.totalPeriod.setDatePeriod(selectedDate);

            // `insertDaily` returns the new row id, which is written back onto the period; a value
            // above 0 means the row was stored.
            long response = MyApplication.getInstance().getDatabase().totalPeriodHelper.insertDaily(endOfDay.totalPeriod);
            endOfDay.totalPeriod.setId(response);

            // After a successful insert, `ArchiveGenerator` receives `onSuccess` as its callback,
            // so the early return keeps `onSuccess` from running twice.
            if (response > 0) {
                new ArchiveGenerator(ctx.get(), endOfDay, this::onSuccess);
                return null;
            }

        }

        // Reached by manual runs and by automatic runs whose insert returned 0 or less; those skip
        // the archive.
        onSuccess();

        return null;
    }

    private void onSuccess() {
        progressDialog.dismiss();

        // On the CCV path `transmitCCV` decides on display itself, so the empty-services check
        // below is not applied.
        if (!manualOperation && CCVManager.getInstance().isProtocolCCVActivated(ctx.get())) {
            transmitCCV();
            return;
        }

        // With no services, a manual run shows a toast and an automatic run shows nothing.
        if (endOfDay.getServices().isEmpty()) {
            if(manualOperation) {
                Toast.makeText(ctx.get().getApplicationContext(), R.string.no_data_for_this_day, Toast.LENGTH_LONG).show();
            }

        } else {
            displayDocument();
        }

    }

    private void displayDocument() {

        // Passes the code 4 and a lambda that opens the end-of-day dialog for the date and its
        // computed totals.
        PermissionManager.execute(
                this.ctx.get(),
                4,
                () -> {
                    ScEndOfDayDialog scEndOfDayDialog = new ScEndOfDayDialog(ctx.get(), selectedDate, endOfDay);
                    scEndOfDayDialog.show();
                }
        );

    }

    /**
     * Reads the CCV settings string (default "") into a `PreferencesManager`. If automatic day
     * closing is enabled, it sends a close-day request through a `DialogTransaction`; otherwise it
     * displays the report directly.
     */
    private void transmitCCV() {

        String preferencesCCVString = LocalPreferenceManager
                .getInstance(ctx.get())
                .getString(LocalPreferenceConstant.PROTOCOL_CCV_PREFERENCES, "");

        PreferencesManager preferencesManager = new PreferencesManager(preferencesCCVString);

        if(preferencesManager.isCloseDayAutomatically()) {

            // A success shows a toast and then the report. A failure shows an alert and no report.
            // Payment, repeat and cancel events are ignored.
            DialogTransactionInterface dialogTransactionInterface = new DialogTransactionInterface() {
                @Override
                public void onSuccess() {
                    Toast.makeText(ctx.get(), "CCV SUCCESS", Toast.LENGTH_LONG).show();
                    displayDocument();
                }

                @Override
                public void onPayment(float _amount, String _cardType, String _last4cc, String _ticket, String _currency, String _errorCodeOrInfo) {
                }

                @Override
                public void toPrint(String _ticketClient, String _ticketComerce, String _detail) {

                    // Each non-empty ticket starts the print service separately, so up to three
                    // receipts can be printed.
                    if (_ticketClient != null && !_ticketClient.isEmpty()) {
                        PrintServiceManager.Companion.getInstance().startService(ctx.get().getApplicationContext(), (PrintService _printService) -> {
                            _printService.launchCBReceipt(_ticketClient);
                        });
                    }

                    if (_ticketComerce != null && !_ticketComerce.isEmpty()) {
                        PrintServiceManager.Companion.getInstance().startService(ctx.get().getApplicationContext(), (PrintService _printService) -> {
                            _printService.launchCBReceipt(_ticketComerce);
                        });
                    }

                    if (_detail != null && !_detail.isEmpty()) {
                        PrintServiceManager.Companion.getInstance().startService(ctx.get().getApplicationContext(), (PrintService _printService) -> {
                            _printService.launchCBReceipt(_detail);
                        });
                    }
                }

                @Override
                public void onFailed(int error, String response) {
                    // The string resource is parsed as HTML and flattened to plain text for the
                    // alert.
                    new MyAlertDialog("LORNEREX", Html.fromHtml(ctx.get().getResources().getString(R.string.ccv_error_cloture_day)).toString(), ctx.get(), null).show();
                }

                @Override
                public void onRepeatLastMessage(RepeatLastMessageResponse _repeatLastMessageResponse) {

                }

                @Override
                public void onCancel() {

                }
            };

            // The cast requires the activity to be an `AppCompatActivity`; any other `Activity`
            // throws `ClassCastException` here.
            FragmentManager fm = ((AppCompatActivity) ctx.get()).getSupportFragmentManager();
            DialogTransaction dialogTransaction = new DialogTransaction(ctx.get(), preferencesManager);
            dialogTransaction.setCallbackResult(dialogTransactionInterface);
            // The callback is set before the request is sent, so results reach the interface
            // above; the dialog is shown after the request.
            dialogTransaction.sendCloseDayRequest();

            dialogTransaction.show(fm, "lornerex_dialog_transaction");

        } else {
            displayDocument();
        }

    }
}
