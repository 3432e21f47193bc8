/*
 * Shows the cash-flow movements screen, but only after a licence check passes and the current
 * service is fetched and found open; otherwise a restricted or error dialog is shown instead.
 * onCreate sets up the toolbar and the end-side drawer, then GetServiceTask stores its result in
 * the static service field and calls initialize, which rebuilds the movement list through
 * MovementDisplayManager. The options menu opens the drawer or a history dialog. It can also open
 * a date picker whose chosen day is fetched with GetCashflowEditTask and sent to the print
 * service, or open the cash drawer after PermissionManager runs the request.
 */
package com.evvador.activities;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.evvador.R;
import com.evvador.asynctask.multipos.GetCashflowEditTask;
import com.evvador.asynctask.multipos.GetServiceTask;
import com.evvador.datas.CashFlowEdit;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.Service;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.CashFundHistoryDialog;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.manager.MovementDisplayManager;
import com.evvador.manager.PermissionManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;

import java.util.Calendar;

public class CashFlowActivity extends MyAppCompatActivity {

    public static final String TAG = "CashFlowActivity";

    /**
     * Static, so it is shared by every instance of this activity; it holds whatever GetServiceTask
     * returned last, which may be null or a closed service.
     */
    public static Service service;
    private LinearLayout linearlayoutMovements;
    private DrawerLayout mDrawerLayout;
    private LinearLayout mDrawerLinear;

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;

        // Returning here skips setContentView, so the view fields stay null and initialize must
        // not be reached on this path.
        if(!LicenceManager.hasCashFlowManagement(this)){
            new LicenceRestrictedDialog(this, R.string.restricted_cashflow, true).show();
            return;
        }

        setContentView(R.layout.activity_cashflow);
        // Keeps the display awake while this screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        MaterialToolbar toolbar = (MaterialToolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        linearlayoutMovements = findViewById(R.id.linearlayoutMovements);

        mDrawerLayout = findViewById(R.id.drawer_layout);
        mDrawerLinear = findViewById(R.id.left_drawer);

        ProgressDialog progressDialog = new ProgressDialog(this, getString(R.string.is_handling));
        new GetServiceTask(progressDialog) {
            @Override
            public void onSuccess(Service object) {
                // The field is assigned before the open check, so a closed service is still stored
                // even though the screen is not initialised.
                service = object;

                if(service != null && service.isOpened()) {
                    initialize();
                }else{
                    // A null or closed service leaves nothing to display; dismissing the dialog
                    // finishes the activity.
                    new MyAlertDialog(R.string.error, R.string.error_open_service, context, () -> {
                        finish();
                        return null;
                    }).show();
                }
            }
            @Override
            public void onError(String code) {
                Debug.d(CashFlowActivity.TAG, "code = " + code);
                new MyAlertDialog(R.string.error, R.string.error_open_service, context, () -> {
                    finish();
                    return null;
                }).show();
            }
        }.launch(this);
    }

    /**
     * Clears the existing rows first so a repeated call redraws the list instead of appending
     * duplicates, and closes the end drawer if it is open.
     */
    public void initialize(){

        linearlayoutMovements.removeAllViews();

        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(mDrawerLinear);
        }

        MovementDisplayManager movementDisplayManager = new MovementDisplayManager();
        movementDisplayManager.displayMovements(this, linearlayoutMovements, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        createResponsiveOptionsMenu(menu, R.menu.activity_cashflow);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();

        if (i == android.R.id.home) {
            // Home first closes an open drawer; only when the drawer is closed does it act as
            // back.
            if (mDrawerLayout  != null && mDrawerLayout .isDrawerOpen(GravityCompat.END)) {
                mDrawerLayout.closeDrawer(mDrawerLinear);
            } else {
                onBackPressed();
            }
            return true;

        } else if (i == R.id.menu_add) {
            if (mDrawerLayout  != null) {
                mDrawerLayout .openDrawer(GravityCompat.END);
            }
            return true;
        }else if(i == R.id.menu_history){
            CashFundHistoryDialog.newInstance(this).show(getSupportFragmentManager(), "CashFundHistoryDialog");
            return true;
        }else if(i == R.id.menu_printer){
           _chooseDate();
            return true;
        }else if(i == R.id.menu_cash_drawer){
            // The manual drawer opening runs only inside the PermissionManager.execute callback,
            // after the print service has started.
            PermissionManager.execute(this, 33, () -> {
                PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), printService -> {
                    printService.cashDrawerManual();
                });
            });
            return true;
        }else{
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Opens a calendar picker preset to today; the chosen day is printed as a cash-flow report.
     */
    private void _chooseDate() {
        MaterialDatePicker<Long> picker = MaterialDatePicker.Builder
                .datePicker()
                .setSelection(Calendar.getInstance().getTime().getTime())
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();

        picker.addOnPositiveButtonClickListener(epoch -> {
            // The picker returns a UTC epoch, converted by Tools.dateFromUTC before being
            // formatted as yyyy-MM-dd for GetCashflowEditTask.
            Long it = Tools.dateFromUTC(epoch).getTime();
            Log.d("DatePicker Activity", "Date String = " + picker.getHeaderText() + ":: Date epoch value = " + it);

            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(it);
            String date = Tools.secondsToString(cal.getTime().getTime(), "yyyy-MM-dd");

            new GetCashflowEditTask() {
                @Override
                public void onSuccess(CashFlowEdit object) {
                    // A day with neither input nor output payments shows an error and prints
                    // nothing.
                    if (object.getInputPayments().isEmpty() && object.getOutputPayments().isEmpty()) {
                        AlertView.showError(R.string.no_data_for_this_day, CashFlowActivity.this);
                        return;
                    }
                    PrintServiceManager.Companion.getInstance().startService(getApplicationContext(), printService -> {
                        printService.cashFlowEdit(object);
                    });
                }

                @Override
                public void onError(String code) {
                    Debug.d(CashFlowActivity.TAG, "code = " + code);
                    AlertView.showError(R.string.error, CashFlowActivity.this);
                }
            }.launch(this, date);
        });
        picker.show(getSupportFragmentManager(), "HomeDatePickerDialog");
    }
}
