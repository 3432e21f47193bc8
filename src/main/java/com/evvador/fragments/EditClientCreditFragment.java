/*
 * Shows a client's credit history in a list and lets the user print either a credit balance for
 * one day or a credit statement for a date range. onCreateView looks up the client by the cloud ID
 * in the arguments, builds the recycler adapter and wires the print-menu and select-all buttons.
 * onStart then runs GetClientCreditTask to fill that adapter. Each print path requests data from
 * the API with dates formatted as yyyy-MM-dd and passes the returned JSON to the print service.
 * The clientToEdit and creditRecyclerAdapter fields set in onCreateView are read by onStart and by
 * both print paths.
 */
package com.evvador.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.CreditRecyclerAdapter;
import com.evvador.asynctask.clients.GetClientCreditTask;
import com.evvador.datas.clients.Client;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.TimeRangeDialog;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.FontManager;
import com.evvador.tools.Tools;
import com.evvador.utility.MyApplication;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.mikepenz.iconics.typeface.library.fontawesome.FontAwesome;
import com.mikepenz.materialdrawer.iconics.IconicsImageHolder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class EditClientCreditFragment extends Fragment {

    public static final String TAG = "EditClientCredFrag";

    /**
     * Stays null when the "CLIENT" argument is zero or negative; the print menu then does nothing,
     * but onStart still hands null to GetClientCreditTask.
     */
    private Client clientToEdit;

    private Context context;
    private CreditRecyclerAdapter creditRecyclerAdapter;
    /**
     * Toggle state, flipped on each tap and pushed both to the button's pressed look and to the
     * adapter.
     */
    private boolean selectAll;

    private Button selectAllBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_client_credit, container, false);
        // Kept from the inflated view so later dialogs and API tasks can use it after this method
        // returns.
        this.context = view.getContext();

        //RecyclerView
        RecyclerView recyclerView = view.findViewById(R.id.historyRecyclerView);

        Button messageTextView = view.findViewById(R.id.buttonTextView);
        selectAllBtn = view.findViewById(R.id.selectAll);

        Button creditBtn = view.findViewById(R.id.creditBtn);
        creditBtn.setTypeface(FontManager.getFontAwesome(getActivity()));

        // Hidden at first; the same button is handed to the adapter below.
        messageTextView.setVisibility(View.GONE);

        selectAll = false;

        // getArguments() must not be null; a missing "CLIENT" key reads as 0 through
        // Bundle.getLong, which skips the database lookup.
        long clientID = getArguments().getLong("CLIENT");
        if(clientID > 0) {
            clientToEdit = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(clientID);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is stored as it is created so the select-all listener and onStart reach the
        // same instance.
        recyclerView.setAdapter(creditRecyclerAdapter = new CreditRecyclerAdapter(getActivity(), clientToEdit, messageTextView));

        creditBtn.setOnClickListener(view1 -> {
            ArrayList<MyListDialog.MyListOption> actionList = new ArrayList<>();

            actionList.add(new MyListDialog.MyListOption(
                    ListDialogItem.MENU_CLIENT_CREDIT_BALANCE,
                    getString(R.string.accounts_credits),
                    getString(R.string.credit_balance_description),
                    new IconicsImageHolder(FontAwesome.Icon.faw_print)));

            actionList.add(new MyListDialog.MyListOption(
                    ListDialogItem.MENU_CLIENT_CREDIT_STATEMENT,
                    getString(R.string.account_credits),
                    getString(R.string.credit_statement_description),
                    new IconicsImageHolder(FontAwesome.Icon.faw_print)));

            new MyListDialog(context, actionList) {
                @Override
                public void onListItemClick(int pos) {

                }

                @Override
                public void onListItemClick(ListDialogItem listDialogItem) {
                    // Both menu actions need the client's ID, so with no client the tap is
                    // ignored.
                    if(clientToEdit == null) return;
                    if(listDialogItem.equals(ListDialogItem.MENU_CLIENT_CREDIT_BALANCE)) {

                        selectAccountBalanceDate();

                    } else if(listDialogItem.equals(ListDialogItem.MENU_CLIENT_CREDIT_STATEMENT)) {

                        selectAccountStatementDate();

                    }
                }
            }.show();
        });

        selectAllBtn.setTypeface(FontManager.getFontAwesome(getActivity()));
        selectAllBtn.setOnClickListener(v -> {
            // Flipped before use, so the first tap selects all and the second clears.
            selectAll = !selectAll;
            // Set after the framework has cleared the tap's own pressed state, even for a quick tap.
            selectAllBtn.postDelayed(() -> selectAllBtn.setPressed(selectAll), ViewConfiguration.getPressedStateDuration());
            creditRecyclerAdapter.selectAll(selectAll);
        });

        return view;
    }

    private void selectAccountStatementDate() {
        new TimeRangeDialog((AppCompatActivity) requireActivity()) {
            @Override
            public void onValid(Date date1,Date date2) {

                // Both ends of the range are sent as day strings, for example a range from the 1st
                // to the 31st of a month becomes two yyyy-MM-dd values.
                String startDate = Tools.secondsToString(date1.getTime(), "yyyy-MM-dd");
                String endDate = Tools.secondsToString(date2.getTime(), "yyyy-MM-dd");

                ApiFulleAppsAsyncTask apiFulleAppsAsync = new ApiFulleAppsAsyncTask(EditClientCreditFragment.this.context){
                    @Override
                    public void onSuccess(JSONObject jObj) {
                        // The application context is given to the print service, not this
                        // fragment's context, so the service does not hold the activity.
                        PrintServiceManager.Companion.getInstance()
                            .startService(EditClientCreditFragment.this.context.getApplicationContext(), printService -> {
                                printService.accountStatement(jObj);
                            });
                    }
                    @Override
                    public void onError() {}
                };

                // The range and the client's ID go into one request; its JSON reaches onSuccess
                // above.
                apiFulleAppsAsync.executeRoutine(new ApiFulleApps(EditClientCreditFragment.this.context).getAccountStatementByID(clientToEdit.getId(), startDate, endDate), null);

            }
        }.show();
    }

    private void selectAccountBalanceDate() {

        //DATE
        MaterialDatePicker datePicker = MaterialDatePicker.Builder.datePicker()
                .setSelection(Calendar.getInstance().getTime().getTime())
                .setTitleText(getString(R.string.accounts_credits).toUpperCase())
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();

        datePicker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
            // The picker reports the chosen day as milliseconds at UTC midnight; the value is
            // passed through Tools.dateFromUTC before the calendar formats it as yyyy-MM-dd below.
            Long displayDate = Tools.dateFromUTC(selection).getTime();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(displayDate);

            ApiFulleAppsAsyncTask apiFulleAppsAsync = new ApiFulleAppsAsyncTask(context){
                @Override
                public void onSuccess(JSONObject jObj) {
                    PrintServiceManager.Companion.getInstance()
                        .startService(EditClientCreditFragment.this.context.getApplicationContext(), printService -> {
                            printService.accountBalance(jObj);
                        });
                }
                @Override
                public void onError() {}
            };

            // Only the single chosen day is sent with the client's ID; the JSON answer is printed
            // as an account balance in onSuccess.
            apiFulleAppsAsync.executeRoutine(new ApiFulleApps(context).getAccountBalanceByID(clientToEdit.getId(), Tools.secondsToString(calendar.getTime().getTime(), "yyyy-MM-dd")), null);
        });
        // The picker is shown through the fragment manager under a fixed tag.
        datePicker.show(getFragmentManager(), "HomeDatePickerDialog");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the credit list is reloaded each time the fragment becomes
        // visible again.
        new GetClientCreditTask(getActivity(), clientToEdit, creditRecyclerAdapter).execute();
    }
}
