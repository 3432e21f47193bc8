/*
 * Drives opening and closing of the current service, starting from _execute. With a current
 * service, closing goes through several checks and dialogs in order: refuse if a shared note is
 * open, a permission step, an optional server check for open orders, a minimum version check, the
 * cash flow check, the close dialog and a confirmation. closeService then saves, traces, calls
 * onChange and syncs. Without a current service, a permission step leads to ServiceDialog, whose
 * onFinish calls onChange and the caller's callback. For a "basic" licence level, opening and
 * confirmed closing wait TIMER_BASIC behind the shared progress dialog. Subclasses supply
 * onChange.
 */
package com.evvador.manager;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.pm.PackageInfoCompat;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.asynctask.EndDayTask;
import com.evvador.datas.Service;
import com.evvador.datas.UpdateLink;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.dialogs.CheckCashFlowDialog;
import com.evvador.dialogs.CloseServiceDialog;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.ServiceDialog;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServiceHandler {

    private static final String TAG = "ServiceHandler";
    /**
     * One dialog for the whole handler, shown during the basic-licence delay in both confirm
     * dialogs and in _execute.
     */
    private final ProgressDialog progressDialog;

    public ServiceHandler(Context ctx) {

        // The licence name is read once here, so the message keeps that name for the life of this
        // handler.
        this.progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.please_wait) + "...\n\n" + MerchantAccount.Companion.getInstance().licence.getName());

    }

    /**
     * 30000 ms, so basic-licence users wait 30 seconds before the service opens or closes.
     */
    private static final int TIMER_BASIC = 30000;

    public void confirmCloseService(Activity ctx, Service currentService, boolean endOfDay, ArrayList<Movement> automaticMovements) {

        String dateService = Tools.secondsToString(currentService.getCalendar().getTimeInMillis(), Tools.STRING_FULL_DATE_PATTERN);
        String numberService = String.valueOf(currentService.getNumber());

        if(endOfDay) { //close day

            try {
                // The limit hour is stored as a string; the default "0" turns the check off,
                // because the test below needs dayLimitHour > 0.
                String closeServiceLimit = LocalPreferenceManager.getInstance(ctx).getString(LocalPreferenceConstant.PREFERENCE_LIMIT_CLOSE_THE_DAY, "0");
                int dayLimitHour = Integer.parseInt(closeServiceLimit);
                Calendar limitCalendar = Calendar.getInstance();
                // limitCalendar becomes today at dayLimitHour:00:00.000, the earliest time the day
                // may be closed.
                limitCalendar.set(Calendar.HOUR_OF_DAY, dayLimitHour);
                limitCalendar.set(Calendar.MINUTE, 0);
                limitCalendar.set(Calendar.SECOND, 0);
                limitCalendar.set(Calendar.MILLISECOND, 0);
                String dateToTest = Tools.secondsToString(currentService.getCalendar().getTimeInMillis(), Tools.DATE_PATTERN);
                // Example: limit "6", the service's date string equals Tools.today() and it is
                // 04:30, so the current time is before 06:00 and the alert is shown and closing
                // stops. At 07:00, or for a service dated another day, closing goes on.
                if ( (dateToTest.equals(Tools.today())) && (dayLimitHour > 0) && (Calendar.getInstance().compareTo(limitCalendar) < 0)) {
                    String messageLimit = ctx.getResources().getString(R.string.error_limit_close_the_day,String.valueOf(dayLimitHour));
                    new MyAlertDialog(R.string.impossible_operation, messageLimit , ctx, null).show();
                    return;
                }
            } catch (NumberFormatException e) {
                // A limit that is not a number is only logged and the limit check is skipped, so
                // the day can still be closed.
                Debug.e(TAG, "NumberFormatException " + e.getMessage());
            }

            ConfirmDialog confirmDialog = new ConfirmDialog(R.string.ok, R.string.action_cancel, ctx.getString(R.string.close_day, dateService), ctx.getString(R.string.close_day_description), ctx) {
                @Override
                public void onValid() {
                    // A basic licence shows the progress dialog and closes after 30 s; any other
                    // level closes at once.
                    if (MerchantAccount.Companion.getInstance().getLicence().getLevel().equals("basic")) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            progressDialog.dismiss();
                            closeService(ctx, currentService, endOfDay, automaticMovements);
                        }, TIMER_BASIC);
                        progressDialog.show();
                    } else
                        closeService(ctx, currentService, endOfDay, automaticMovements);
                }

                @Override
                public void onCancel() {

                }
            };
            // The end-of-day title is dark red, size 30 and bold; the service-close title below is
            // only made bold.
            confirmDialog.getTextView().setTextColor(ContextCompat.getColor(ctx, R.color.dark_red));
            confirmDialog.getTextView().setTextSize(30);
            confirmDialog.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
            confirmDialog.show();

        } else { //close service

            ConfirmDialog confirmDialog = new ConfirmDialog(R.string.ok, R.string.action_cancel, ctx.getString(R.string.close_service, numberService, dateService), ctx.getString(R.string.close_service_description), ctx) {
                @Override
                public void onValid() {
                    if (MerchantAccount.Companion.getInstance().getLicence().getLevel().equals("basic")) {
                        Handler handler = new Handler();
                        handler.postDelayed(() -> {
                            progressDialog.dismiss();
                            closeService(ctx, currentService, endOfDay, automaticMovements);
                        }, TIMER_BASIC);
                        progressDialog.show();
                    } else
                        closeService(ctx, currentService, endOfDay, automaticMovements);
                }

                @Override
                public void onCancel() {

                }
            };
            confirmDialog.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
            confirmDialog.show();
        }
    }

    /**
     * Runs only after confirmation. Writes to the database happen first, and the toast, trace,
     * onChange, sync and end-of-day task run only when both service inserts succeed.
     */
    private void closeService(Activity ctx, Service currentService, boolean endOfDay, ArrayList<Movement> automaticMovements) {

        // add automatic movement
        if (automaticMovements != null) {
            for (Movement movement : automaticMovements) {
                // Each automatic movement from the cash flow check is inserted before the service
                // is marked closed.
                MyApplication.getInstance().getDatabase().paymentHelper.insert(ctx, -99L, movement, true);
            }
        }
        currentService.setOpened(false);
        currentService.setDateClosed(Tools.now());
        currentService.setEndOfDay(endOfDay);
        // The closing cash amount is the cash fund's value at this point, after the automatic
        // movements were inserted.
        currentService.setCashFlowEnd(MyApplication.getInstance().getDatabase().cashFundHelper.get(MovementConstant.CONSTANT_CASH));

        long idService = MyApplication.getInstance().getDatabase().serviceHelper.insert(currentService);
        // Stops when either insert returns 0 or less; the cash flow insert runs only once the
        // service insert returned a positive id. Movements inserted above stay in the database in
        // that case.
        if (!((idService > 0) && (MyApplication.getInstance().getDatabase().serviceCashflowHelper.insert(currentService) > 0)))
            return;

        Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.service_closed), Toast.LENGTH_SHORT).show();

        HashMap<String, String> datas = new HashMap<>();
        // The trace line holds the service date as data_1 and its number as data_2.
        datas.put("data_1", currentService.getDate());
        datas.put("data_2", String.valueOf(currentService.getNumber()));
        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.SERVICE_CLOSE, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.SERVICE_CLOSE, datas).toString());

        // Subclasses learn of the closed service, now with opened false, before the background
        // sync starts.
        onChange(currentService);

        // Network calls run on their own thread so the UI thread is not blocked; movements are
        // sent before tickets on that one thread.
        new Thread(() -> {
            _TicketSync.sendMovements(ctx, new MyHttpConnection(ctx), null);
            _TicketSync.send(ctx, new MyHttpConnection(ctx), null);
        }).start();

        if (endOfDay) {
            // A new local dialog is used here, not the shared field, so the end-of-day task has
            // its own progress display.
            ProgressDialog progressDialog = new ProgressDialog(ctx, ctx.getString(R.string.is_handling));
            new EndDayTask(ctx, progressDialog, currentService.getDate(), false).execute();
        }
    }

    private void _executeForClose(Activity ctx) {

        long versionCode = 0;
        try {
            // If the installed version is below the account's minimum, an update dialog is shown
            // and the close flow stops here.
            versionCode = PackageInfoCompat.getLongVersionCode(ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0));
            if (versionCode < MerchantAccount.Companion.getInstance().app.getMinimumVersionCode()) {
                Debug.d(TAG, "APP UPDATE REQUIRED");
                MyAlertDialog myAlertDialog = new MyAlertDialog(ctx.getString(R.string.available_update),
                        ctx.getString(R.string.required_update), ctx, () -> {
                    // update app
                    UpdateLink link = UpdateLink.Companion.getUpdate(ctx);
                    if (link != null)
                        link.launch(ctx);

                    return null;
                });
                myAlertDialog.setPositiveButton(R.string.update_version, null);
                myAlertDialog.show();
                return;
            }
        } catch (Exception e) {
            // Any failure while reading the version, such as the package lookup, is only logged,
            // and closing goes on without the check.
            Debug.e(TAG, "Exception " + e.getMessage());
        }

        CheckCashFlowDialog dialog = new CheckCashFlowDialog(ctx, ServiceManager.getInstance().getCurrent()) {
            @Override
            public void onValid(ArrayList<Movement> automatics) {
                // The current service is read again once the cash flow check is done; if it has
                // become null, nothing more happens.
                Service currentService = ServiceManager.getInstance().getCurrent();
                if (currentService != null) {
                    CloseServiceDialog closeDialog = new CloseServiceDialog(ctx, currentService) {
                        @Override
                        public void onCloseService(Service currentService, boolean endOfDay) {
                            // The automatic movements from the cash flow check are carried through
                            // to closeService.
                            confirmCloseService(ctx, currentService, endOfDay, automatics);
                        }
                    };
                    closeDialog.show();
                }
            }
        };
        dialog.show();
    }

    private void _askForClose(Activity ctx) {

        // An open shared note blocks closing entirely.
        if (MyApplication.getInstance().getDatabase().sharedNoteHelper.hasOpened()) {
            new MyAlertDialog(R.string.error, R.string.error_used_service, ctx, null).show();
            return;
        }

        PermissionManager.execute(ctx, 24, () -> {

            // The open-orders server check is made only when one of the two online order options
            // is on; otherwise closing goes straight on.
            if (MerchantAccount.Companion.getInstance().hasOption("ONLINE_ORDER_GESTION") || MerchantAccount.Companion.getInstance().hasOption("DELIVERECT_GESTION"))
                checkNotClosedOrders(ctx);
            else
                _executeForClose(ctx);
        });
    }

    private void checkNotClosedOrders(Activity ctx) {

        // The query covers today from 00:00 up to the current hour. A JSONException is only
        // logged, and the request is still sent with whatever fields were set.
        JSONObject payload = new JSONObject();
        try {
            payload.put("from_date", Tools.today());
            payload.put("to_date", Tools.today());
            payload.put("from_hour", "00:00");
            payload.put("to_hour", Tools.hourShort());
            payload.put("check_close_service", 1);
        } catch (JSONException e) {
            Debug.e("ServiceHandler", "JSONException " + e.getMessage());
        }
        ApiFulleAppsRequest request = new ApiFulleAppsRequest("GET", "/orders", payload);
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onError() {
                Debug.d("ApiFulleAppsAsyncTask", "onError");
                // A failed request does not block closing; the flow goes on as if there were no
                // open orders.
                _executeForClose(ctx);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONArray array = response.getJSONArray("list");
                    // A non-empty list asks the user to confirm closing despite open orders;
                    // cancelling leaves the service open.
                    if (array.length() > 0) {
                        ConfirmDialog confirmDialog = new ConfirmDialog(R.string.valid, R.string.action_cancel, ctx.getString(R.string.orders_not_closed), ctx.getString(R.string.orders_not_closed_desc), ctx) {
                            @Override
                            public void onValid() {
                                _executeForClose(ctx);
                            }

                            @Override
                            public void onCancel() {

                            }
                        };
                        confirmDialog.show();
                    } else {
                        _executeForClose(ctx);
                    }
                } catch (Exception e) {
                    // A response without "list" shows a retry toast and closing stops there.
                    Debug.e("ApiFulleAppsAsyncTask", "Exception " + e.getMessage());
                    Toast.makeText(ctx, R.string.error_retry, Toast.LENGTH_SHORT).show();
                }
            }
        }.executeRoutine(request, null);
    }

    private void _executeForOpen(HomeActivity ctx, Callable<Void> c) {

        ServiceDialog serviceDialog = new ServiceDialog(ctx) {
            @Override
            public void onCancel() {
            }

            @Override
            public void onFinish(Service service) {
                // onChange gets the new service first, then the caller's callback runs; c may be
                // null, and an exception it throws is only logged.
                onChange(service);
                try {
                    if (c != null) c.call();
                } catch (Exception e) {
                    Debug.e("ServiceDialog", "Exception", e);
                }
            }
        };
    }

    private void _askForOpen(HomeActivity ctx, Callable<Void> c) {
        PermissionManager.execute(ctx, 5, () -> _executeForOpen(ctx, c));
    }

    /**
     * Called with the closed service after closeService saves it, and with the new service after
     * ServiceDialog finishes.
     */
    public abstract void onChange(Service currentService);

    public void _execute(HomeActivity ctx, Callable<Void> c) {

        long diff = Tools.diffLastSync(ctx);
        // When Tools.diffLastSync reports 7 or more, a sync is started instead, and neither the
        // open nor the close flow runs.
        if (diff >= 7) {
            ctx.lSynchronize(false);
            return;
        }

        // A current service means this call closes it; otherwise it opens one.
        if (ServiceManager.getInstance().getCurrent() != null) {
            _askForClose(ctx);
        } else {
            if (MerchantAccount.Companion.getInstance().getLicence().getLevel().equals("basic")) {
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    progressDialog.dismiss();
                    _askForOpen(ctx, c);
                }, TIMER_BASIC);
                progressDialog.show();
            } else
                _askForOpen(ctx, c);
        }
    }
}
