/*
 * Opens a new numbered service for today. The constructor checks the last opened service, offers
 * the next five service numbers in a spinner, prefills the opening cash amount, and then shows
 * itself, after a stock dialog when stock settings ask for one. The positive button runs
 * NewServiceTask. It dismisses the dialog, books any cash fund difference for the entered amount
 * and inserts the service. When serviceHelper reports a month or exercise period, it also builds
 * that period's totals and archive, then logs a tracing event. The result code decides between an
 * error alert and the subclass's onFinish, and the back button leads to onCancel.
 */
package com.evvador.dialogs;

import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.MovementType;
import com.evvador.datas.Service;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;
import com.nf_525.archives.ArchiveGenerator;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import kotlin.Unit;

public abstract class ServiceDialog extends MyDialog {

    public static final String TAG = "ServiceDialog";

    private final EditText cashFlowEditText;
    private final Spinner spinnerService;
    /**
     * Holds the five candidate services in spinner order, so a spinner position indexes it
     * directly; it stays null when the constructor returns early.
     */
    private ArrayList<Service> services;
    private final HomeActivity context;
    /**
     * Today's date as yyyy-MM-dd, fixed at construction and reused for every candidate and for the
     * inserted service.
     */
    private final String serviceDate;

    // region LIFECYCLE
    protected ServiceDialog(HomeActivity ctx) {
        super(
                ctx,
                View.inflate(ctx, R.layout.service_dialog, null),
                R.string.valid, R.string.back, R.string.calculator, Gravity.CENTER
        );
        setTitle(R.string.opening_service);
        context = ctx;

        spinnerService = getView().findViewById(R.id.spinnerService);
        LinearLayout cashFlowLayout = getView().findViewById(R.id.cashFlow_layout);
        TextView cashFlowActualTextView = getView().findViewById(R.id.cashFlow_actual);
        cashFlowEditText = getView().findViewById(R.id.cashFlow_editText);
        setButtonsVertical();

        serviceDate = Tools.secondsToString(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd");
        Service lastService = MyApplication.getInstance().getDatabase().serviceHelper.getLastOpenedService(false);

        // Numbering starts at 1 when no last opened service is found.
        int startNumber = 1;
        if (lastService != null) {
            // A last service dated after today blocks opening: the constructor returns before
            // show(), so the dialog never appears.
            if(checkServiceChronology(lastService)){
                // ERROR
                AlertView.showAlert(
                        ctx.getString(R.string.error),
                        ctx.getResources().getString(R.string.error_service_chronology, lastService.getDate()),
                        ctx,
                        null
                );
                return;
            } else if (lastService.getDate().equals(serviceDate)) {
                // ERROR JOURNÉE CLOTURE !!!
                if(lastService.isEndOfDay() && Country.Companion.isFranceAndDomTom()) {
                    AlertView.showAlert(
                            ctx.getString(R.string.error),
                            ctx.getString(R.string.error_closed_day),
                            ctx,
                            null
                    );
                    return;
                } else {
                    startNumber = lastService.getNumber() + 1;
                }
            } else {
                // The last service is from an earlier day: if it ended the day, numbering restarts
                // at 1; otherwise the user is asked to close it first and this dialog is not
                // shown.
                if(lastService.isEndOfDay()) {
                    startNumber = 1;
                } else {
                    ctx.getServiceHandler().confirmCloseService(ctx, lastService, true, null);
                    return;
                }
            }
        }

        setSubTitle(Tools.secondsToString(Calendar.getInstance().getTimeInMillis(), Tools.STRING_FULL_DATE_PATTERN).toUpperCase());

        services = new ArrayList<>();
        ArrayList<String> list = new ArrayList<>();
        // Offers five consecutive numbers, from startNumber to startNumber + 4.
        int max = startNumber + 5;
        for (int i = startNumber; i < max; i++) {
            // Each entry is built with the same arguments NewServiceTask uses except its number;
            // only getNumber() is read from it later.
            services.add(new Service(
                    -99,
                    serviceDate,
                    i,
                    Tools.now(),
                    null,
                    true,
                    0F,
                    -99F,
                    false,
                    0
            ));
            list.add(String.format(Locale.getDefault(), "%s %d", ctx.getString(R.string.service), i));
        }

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, list);
        spinnerService.setAdapter(dataAdapter);

        // Current cash fund amount, shown as the actual balance and reused as a prefill below.
        float cashFlowAmount = MyApplication.getInstance().getDatabase().cashFundHelper.get(MovementConstant.CONSTANT_CASH);
        String str = Tools.roundDecimals(ctx, cashFlowAmount) + MerchantAccount.Companion.getInstance().currency.getSymbol();
        cashFlowActualTextView.setText(str);
        // Without the cash fund the amount row is hidden, and doInBackground uses 0 instead of the
        // edit text.
        if(!CashFundHelper.isEnable(ctx)) {
            cashFlowLayout.setVisibility(View.GONE);
        } else {
            // The coin counting button appears only when the currency lists cash values; a counted
            // total above 0 replaces the entered amount.
            if(!MerchantAccount.Companion.getInstance().currency.getCashValues().isEmpty()) {
                setNeutralVisibility(View.VISIBLE);
                setNeutralListener(v -> new CoinInventoryDialog(ctx){
                    @Override
                    public void onValid(float amount) {
                        if(amount > 0) {
                            cashFlowEditText.setText(String.valueOf(amount));
                        }
                    }
                }.show());
            }

            // A missing preference yields -99 and an unparsable one is forced to -99, so both fall
            // into the current-balance branch below.
            float cashFlowValue;
            try {
                cashFlowValue = Float.parseFloat(LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.CASHFLOW_DAILY, "-99"));
            } catch (NumberFormatException e) {
                Debug.e(TAG, "NumberFormatException", e);
                cashFlowValue = -99;
            }

            // With CASHFLOW_REPORT on, or with no positive daily amount, the current fund is
            // carried over; otherwise the configured daily amount is used, e.g. daily 150 and fund
            // 87.5 prefill 150.0.
            if (LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.CASHFLOW_REPORT, false) || cashFlowValue <= 0) {
                cashFlowEditText.setText(String.valueOf(cashFlowAmount));
            } else {
                cashFlowEditText.setText(String.valueOf(cashFlowValue));
            }
        }

        // Without permission 15 the field is locked, so the prefilled amount is the one that gets
        // saved.
        if (!MyApplication.getInstance().getUserLogManager().hasPermission(15)) {
            cashFlowEditText.setEnabled(false);
        }

        // Back dismisses the dialog before notifying the subclass through onCancel.
        setNegativeListener(v -> {
            dismiss();
            onCancel();
        });
        setPositiveListener(v -> new NewServiceTask().execute());

        // When local stock is on and either asks at each service or has no current model, the
        // stock dialog comes first and this dialog is shown only from its onValid; otherwise it is
        // shown at once.
        if(StockUtility.isEnabledLocal(ctx) && (StockUtility.isAskEachService(ctx) || !MyApplication.getInstance().getDatabase().stockModelHelper.hasCurrent())) {
            final ServiceDialog that = this;
            new LoadStockDialog(ctx) {
                @Override
                public void onValid() {
                    that.show();
                }
            };
        } else {
            show();
        }
    }
    //endregion

    private boolean checkServiceChronology(Service lastService){
        // The chronology rule applies only in France and its overseas territories; elsewhere any
        // last date is accepted.
        if(!Country.Companion.isFranceAndDomTom()){
            return false;
        }
        try{
            Debug.d(TAG, "checkServiceChronology = " + lastService.getNumber() + " du " + lastService.getDate());
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(Tools.DEFAULT_DATE_PATTERN, Locale.getDefault());
            Calendar cal = Calendar.getInstance();
            // The date is parsed at midnight with the default pattern, so the check returns true
            // only when the last service is dated later than today.
            cal.setTime(simpleDateFormat.parse(lastService.getDate() + " 00:00:00"));
            if(Calendar.getInstance().before(cal)){
                Debug.d(TAG, "checkServiceChronology return true");
                return true;
            }
        }catch (Exception e){
            // A parse failure is logged and treated as in order, so it never blocks opening.
            Debug.e(TAG, "Exception : " + e.getMessage());
        }

        Debug.d(TAG, "checkServiceChronology return false");
        return false;
    }

    // region ABSTRACTS
    public abstract void onFinish(Service service);
    /**
     * Called after the back button has dismissed the dialog; onFinish receives the inserted
     * service only after NewServiceTask succeeds.
     */
    public abstract void onCancel();
    //endregion

    // region TASK
    private class NewServiceTask {

        ProgressDialog progressDialog;
        Service newService;
        /**
         * Read in execute() before the callable starts, so doInBackground works from this copy
         * rather than from the view.
         */
        String cashFlowText;

        public void execute() {
            Debug.d(TAG, "execute() is called");

            // The service dialog closes first, and the progress dialog stays up until
            // onPostExecute dismisses it.
            dismiss();

            progressDialog = new ProgressDialog(context, null);
            progressDialog.setTitle(context.getString(R.string.is_handling));
            progressDialog.show();

            // The spinner position indexes services, whose order matches the spinner labels.
            int serviceNumber = (services.get(spinnerService.getSelectedItemPosition())).getNumber();

            // A fresh service with the chosen number; doInBackground sets its opening cash.
            newService = new Service(
                    -99,
                    serviceDate,
                    serviceNumber,
                    Tools.now(),
                    null,
                    true,
                    0F,
                    -99F,
                    false,
                    0
            );

            cashFlowText = cashFlowEditText.getText().toString();
            // An exception in the background work is turned into a null result, which reaches
            // the error callback below.
            Observable.Companion.fromCallable(
                    () -> {
                        try {
                            return doInBackground();
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception " + e.getMessage());
                            return null;
                        }
                    },
                    this::onPostExecute,
                    throwable -> {
                        Debug.e(TAG, "Throwable " + throwable.getMessage());
                        // A thrown error is reported as code 1, the same as a failed insert.
                        return onPostExecute(1);
                    }
            );
        }

        /**
         * Returns 0 on success, 1 when the cash amount can't be read or the insert fails, 2 without
         * a service. onPostExecute shows nothing for 2.
         */
        private Integer doInBackground() {

            MyApplication.getInstance().getDatabase().reset(context);
            if (newService != null) {
                try {
                    float cashAmount = 0;
                    // With the cash fund disabled the amount stays 0 and the edit text is ignored.
                    if (CashFundHelper.isEnable(context)) {
                        // An unparsable amount opens no service: the catch below returns 1.
                        cashAmount = Float.parseFloat(cashFlowText);
                    }

                    // cashFundHelper.diff compares the entered amount with the recorded fund. Any
                    // nonzero difference is booked as a REGUL_SERVICE cash movement, dated on the
                    // new service and tied to the logged operator, before the service is inserted.
                    float diff = MyApplication.getInstance().getDatabase().cashFundHelper.diff(context, MovementConstant.CONSTANT_CASH, cashAmount);
                    if (diff != 0) {
                        Movement movement = new Movement(
                                2,
                                1,
                                MovementConstant.getCash(context),
                                diff,
                                Tools.now(),
                                newService.getDate(),
                                "REGUL_SERVICE",
                                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                                null
                        );
                        movement.setType(MovementType.MOVEMENT_DEFAULT);
                        MyApplication.getInstance().getDatabase().paymentHelper.insert(context, -99, movement, true);
                    }
                    // Read after the adjustment, so the opening cash includes any booked
                    // difference.
                    float currentCash = MyApplication.getInstance().getDatabase().cashFundHelper.get(MovementConstant.CONSTANT_CASH);
                    newService.setCashFlowBegin(currentCash);
                } catch (NumberFormatException e) {
                    Debug.e(TAG, "NumberFormatException", e);
                    return 1;
                }

                // Both period checks run before the insert; a non-null result names a period whose
                // totals are then built.
                String[] isFirstOfExercice = MyApplication.getInstance().getDatabase().serviceHelper.isFirstOfNewExercice(newService);
                String isFirstOfMonth = MyApplication.getInstance().getDatabase().serviceHelper.isFirstOfMonth(newService);

                // Only a positive insert result counts as success; any other result returns 1 with
                // no totals, archive or trace.
                if (MyApplication.getInstance().getDatabase().serviceHelper.insert(newService) > 0) {
                    if (isFirstOfMonth != null) {
                        // Monthly: the period's bills are totalled under M- plus the period, saved
                        // to get an id, then archived with the last flag false.
                        ArrayList bills = MyApplication.getInstance().getDatabase().totalPeriodHelper.get(true, isFirstOfMonth, null);
                        TotalPeriod total = TotalPeriod.fromArray(bills, Calendar.getInstance(Locale.getDefault()), "M-" + isFirstOfMonth, 2);
                        total.setId(MyApplication.getInstance().getDatabase().totalPeriodHelper.insertMonthly(total));
                        new ArchiveGenerator(context, total, bills, false);
                    }

                    if (isFirstOfExercice != null) {
                        Debug.d(TAG, "isFirstOfNewExercice = " + isFirstOfExercice[0] + "_" + isFirstOfExercice[1]);
                        // Yearly: the same steps, with both parts of the exercise in the label
                        // (parts a and b give Y-a_b) and the archive flag true.
                        ArrayList bills = MyApplication.getInstance().getDatabase().totalPeriodHelper.get(true, null, isFirstOfExercice);
                        TotalPeriod total = TotalPeriod.fromArray(bills, Calendar.getInstance(Locale.getDefault()), "Y-" + isFirstOfExercice[0] + "_" + isFirstOfExercice[1], 3);
                        total.setId(MyApplication.getInstance().getDatabase().totalPeriodHelper.insertYearly(total));
                        new ArchiveGenerator(context, total, bills, true);
                    }

                    // Trace record of the opening: data_1 is the service date and data_2 its
                    // number.
                    HashMap<String, String> data = new HashMap<>();
                    data.put("data_1", newService.getDate());
                    data.put("data_2", String.valueOf(newService.getNumber()));
                    MyApplication.getInstance().getTracing().addCustomOperation(
                            context,
                            CustomEvents.SERVICE_OPEN,
                            TracingDatabaseManager.getJsonLine(context, CustomEvents.SERVICE_OPEN, data).toString()
                    );

                    return 0;
                }

                return 1;
            }
            return 2;
        }

        /**
         * Runs for every outcome. It always dismisses the progress dialog; code 1 shows a retry
         * error, and code 0 shows a confirmation and passes the service to onFinish. Returns null
         * as the Unit the callback expects.
         */
        private Unit onPostExecute(final Integer errorCode) {
            progressDialog.dismiss();
            if (errorCode == 1) {
                AlertView.showError(R.string.error_retry, context);
            } else if (errorCode == 0) {
                Toast.makeText(context.getApplicationContext(),  context.getString(R.string.service_opened), Toast.LENGTH_SHORT).show();
                onFinish(newService);
            }
            return null;
        }
    }
    //endregion
}
