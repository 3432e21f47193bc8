/*
 * Shows a paged list of closed tickets, or invoices on the second tab, for one chosen day,
 * narrowed by an hour slot, the filter dialog's criteria and an optional custom search. Each full
 * reload goes through onRefresh or loadData. A reload resets the paging window, increments
 * loadGeneration, empties the adapter and starts a LoadHistoryTask. That task copies the date, the
 * filters and the generation when it is built, sends a GetTicketsFilter through GetTicketsTask,
 * and adds the results only if no newer reload has started since. Scrolling to the end moves the
 * offset in arrayLimit and starts another task without clearing, so pages build up. onCreateView
 * has to run first, because it creates the views, the dialog and the adapter that loadData uses.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evvador.R;
import com.evvador.activities.MyAppCompatActivity;
import com.evvador.activities_procedure.HistoryProcedure;
import com.evvador.adapter.TicketAdapter;
import com.evvador.asynctask.multipos.GetTicketTask;
import com.evvador.asynctask.multipos.GetTicketsTask;
import com.evvador.database.shared_tickets.TicketHelper;
import com.evvador.datas.CustomSearch;
import com.evvador.datas.GetTicketsFilter;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.country.CountrySpecification;
import com.evvador.datas.list.ListDialogItem;
import com.evvador.dialogs.FilterTicketDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.dialogs.TicketDialog;
import com.evvador.manager.OrientationManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.ItemClickSupport;
import com.evvador.utility.Values;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

import static com.evvador.tools.Tools.STRING_FULL_DATE_PATTERN;
import static com.evvador.tools.Tools.STRING_SHORT_DATE_PATTERN;
import static com.evvador.tools.Tools.secondsToString;

public class HistoryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Adapters
     */
    private HistoryProcedure historyProcedure;
    private TicketAdapter adapterForTickets;
    /**
     * UI
     */
    private RecyclerView listViewForTickets;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private View emptyView;
    private Spinner spinner;
    private Button dateFromFilter;
    private MyAppCompatActivity ctx;
    private TabLayout tabLayout;
    /**
     * Data
     */
    public final static String TAG = "HistoryFragment";
    /**
     * Day whose tickets are listed. onCreateView sets it to now and the date picker replaces it;
     * only its calendar date reaches the filter, through the "yyyy-MM-dd" format.
     */
    private Date selected;
    private final int REQUEST_LIMIT = 20;
    private final int REQUEST_LIMIT_OFFSET = 0;
    private boolean firstLaunch = true;
    /**
     * Paging window as {count, offset}. The same array object goes into every filter, and
     * load-more changes index 1 in place, so the offset runs 0, 20, 40 until a reload replaces the
     * array.
     */
    private int[] arrayLimit = {REQUEST_LIMIT, REQUEST_LIMIT_OFFSET};
    public static NoteTicket current = null;
    private FilterTicketDialog filterTicketDialog;
    private CustomSearch customSearch;
    private ArrayList<Values.HourSlot> hourArray;
    /**
     * Counter of full reloads. Each LoadHistoryTask stores the value it started with and ignores
     * success or error callbacks once the counter has moved on.
     */
    private int loadGeneration = 0;

    public HistoryProcedure getHistoryProcedure() {
        return historyProcedure;
    }

    public TicketAdapter getAdapterForTickets() {
        return adapterForTickets;
    }

    @Override
    public void onRefresh() {
        Debug.d(TAG, "onRefresh() is called");
        // A pull-to-refresh, a date pick or a validated filter dialog drops any custom search, so
        // the list goes back to the plain date listing.
        customSearch = null;
        loadData();
    }

    private void loadData() {
        Debug.d(TAG, "loadData() is called");
        // Only the landscape 720p layout shows the short date on the filter button.
        if (OrientationManager.isLandscape720p(ctx))
            dateFromFilter.setText(StringUtils.capitalize(secondsToString(selected.getTime(), STRING_SHORT_DATE_PATTERN)));

        // The subtitle shows either the active search description or the full selected date.
        if(customSearch != null)
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setSubtitle(CustomSearch.getTypeText(getActivity(), customSearch.getType(), customSearch.getQuery()));
        else
            ((AppCompatActivity) requireActivity()).getSupportActionBar().setSubtitle(StringUtils.capitalize(secondsToString(selected.getTime(), STRING_FULL_DATE_PATTERN)));

        // adapters and arrays are cleared...
        arrayLimit = new int[]{REQUEST_LIMIT, REQUEST_LIMIT_OFFSET};
        // Incremented before the adapter is cleared, so a task still running from the previous
        // load finds a different generation and drops its results instead of mixing them into the
        // new list.
        loadGeneration++;
        adapterForTickets.getItems().clear();
        adapterForTickets.notifyDataSetChanged();

        new LoadHistoryTask().execute();
    }

    public HistoryFragment() {
        // Required empty public constructor
    }

    /**
     * Select a date
     */
    private void _chooseDate() {
        // The picker opens on today, not on the date currently selected.
        MaterialDatePicker<Long> datePicker = MaterialDatePicker.Builder.datePicker()
                .setSelection(Calendar.getInstance().getTime().getTime())
                .setInputMode(MaterialDatePicker.INPUT_MODE_CALENDAR)
                .build();

        datePicker.addOnPositiveButtonClickListener((MaterialPickerOnPositiveButtonClickListener<Long>) selection -> {
            // The picker reports the chosen day as a UTC timestamp, which goes through
            // Tools.dateFromUTC before it becomes the selected date.
            Long ts = Tools.dateFromUTC(selection).getTime();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(ts);
            selected = c.getTime();
            onRefresh();
        });

        datePicker.show(ctx.getSupportFragmentManager(), "HomeDatePickerDialog");
    }

    @NonNull
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Debug.d(TAG, "onCreateView is called / savedInstanceState " + (savedInstanceState != null));

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_history, container, false);

        // init the other views / atts
        emptyView = view.findViewById(R.id.emptyView);
        spinner = view.findViewById(R.id.spinner);
        // The date button opens the picker, and a confirmed pick reloads the list.
        dateFromFilter = view.findViewById(R.id.dateFromFilter); dateFromFilter.setOnClickListener(_view -> _chooseDate());


        ctx = (MyAppCompatActivity) getActivity();
        tabLayout = view.findViewById(R.id.tabs);

        tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.tickets).toUpperCase()));
        // The invoices tab exists only when the country allows invoicing, so in LoadHistoryTask
        // tab position 0 always means tickets and any other position means invoices.
        if(CountrySpecification.Companion.canInvoice())
            tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.invoices).toUpperCase()));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab switch calls loadData directly, so an active custom search is kept for the
                // other tab.
                loadData();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The values of these slots are parsed as integers when each load task is built.
        hourArray = Values.INSTANCE.getHourSlot(requireContext());

        // Only validation triggers a reload. The dialog's getters are read each time a
        // LoadHistoryTask is created, and that applies to load-more pages too.
        filterTicketDialog = new FilterTicketDialog(this) {
            @Override
            public void onValid() {
                HistoryFragment.this.onRefresh();
                dismiss();
            }
        };

        Button moreFilters = view.findViewById(R.id.moreFilter);
        moreFilters.setOnClickListener(view1 -> filterTicketDialog.show() );

        // Action bar
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init spinner
        ArrayAdapter<Values.HourSlot> spinnerArrayAdapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_item, hourArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);

        // The spinner reports its initial selection once the adapter is set. firstLaunch skips
        // that first callback, because onCreateView already starts a load through onRefresh.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (!firstLaunch) onRefresh();
                firstLaunch = false;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        /**
         * HistoryProcedure
         */
        historyProcedure = new HistoryProcedure(this);

        /*
         * Historic of tickets
         */
        listViewForTickets = view.findViewById(R.id.listView);
        listViewForTickets.setLayoutManager(new LinearLayoutManager(ctx));
        listViewForTickets.setHasFixedSize(true);

        // A tap fetches the full ticket by the row's idTicket and shows it in a TicketDialog, or
        // shows a toast when the request fails. adapterForTickets is read only at tap time, so
        // setting it a few lines later is enough.
        ItemClickSupport.addTo(listViewForTickets).setOnItemClickListener((recyclerView, position, v) -> new GetTicketTask(){
            @Override
            public void onSuccess(NoteTicket result) {
                TicketDialog ticketDialog = new TicketDialog(HistoryFragment.this.ctx, result);
                ticketDialog.show();
            }

            @Override
            public void onError() {
                Toast.makeText(HistoryFragment.this.ctx.getApplicationContext(), HistoryFragment.this.ctx.getString(R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
            }
        }.launch(ctx, adapterForTickets.getItems().get(position).idTicket));


        // Adapter
        adapterForTickets = new TicketAdapter(ctx, listViewForTickets, R.layout.adapter_note);
        listViewForTickets.setAdapter(adapterForTickets);
        // Load-more neither clears the adapter nor changes the generation, so the next page is
        // appended. For example, offset 0 becomes 20 and the request asks for the next 20 tickets.
        // setLoaded runs right after the request is launched, not when it answers.
        adapterForTickets.setOnLoadMoreListener(() -> {
            Debug.d(TAG, "setOnLoadMoreListener() is called");
            arrayLimit[1] += REQUEST_LIMIT;
            new LoadHistoryTask().execute();
            adapterForTickets.setLoaded();
        });

        /*
         * SwipeRefreshLayout
         */
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Colors of circle during updating
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorOnPrimaryContainer);

        /**
         * Set date as today
         */
        selected = Calendar.getInstance().getTime();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(StringUtils.capitalize(secondsToString(selected.getTime(), STRING_FULL_DATE_PATTERN)));

        // Keeps the soft keyboard hidden while the history screen is showing.
        ctx.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // onRefresh() set the date and load the data
        onRefresh();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Debug.d(TAG, "onSaveInstanceState is called");
        super.onSaveInstanceState(outState);
    }

    /**
     * Loads the ticket history with the current filters through GetTicketsTask.
     */
    private class LoadHistoryTask {
        public final static String TAG = "LoadHistoryTask";

        /**
         * These initialisers run when the task is constructed, so a task keeps the date, the
         * filters and the generation that were current then, even if they change before its reply
         * arrives.
         */
        private final String date = secondsToString(selected.getTime(), "yyyy-MM-dd");
        private final long SaleMethod = filterTicketDialog.getSaleMethod();
        private final long PaymentMean = filterTicketDialog.getPaymentMean();
        private final long Operator = filterTicketDialog.getOperator();
        private final int serviceNumber = filterTicketDialog.getService();
        private final int generation = loadGeneration;
        private final int hour;

        LoadHistoryTask() {
            // When a service filter is set, the hour slot is forced back to the first entry, and
            // the hour below is then read from that entry.
            if(serviceNumber > 0)
                spinner.setSelection(0);

            // The slot's value string is parsed as an int. A value that isn't numeric would throw
            // here, before anything is requested.
            hour = Integer.parseInt(hourArray.get(spinner.getSelectedItemPosition()).getValue());

        }

        private void execute() {
            onPreExecute();

            GetTicketsFilter filter;

            // The filter asks for tickets whose status is at least CLOSED, newest ticket first,
            // using the current window in arrayLimit and the type chosen by the selected tab.
            filter = new GetTicketsFilter(
                    date,
                    null,
                    hour,
                    " >= " + NoteTicket.CLOSED,
                    TicketHelper.SORT_BY_TICKET_DESC,
                    true,
                    SaleMethod,
                    PaymentMean,
                    Operator,
                    customSearch,
                    arrayLimit,
                    serviceNumber,
                    tabLayout.getSelectedTabPosition() == 0 ? GetTicketsFilter.TYPE_TICKET : GetTicketsFilter.TYPE_INVOICE
            );

            new GetTicketsTask(){

                @Override
                public void onSuccess(ArrayList<NoteTicket> result) {
                    LoadHistoryTask.this.onPostExecuteTickets(result);
                }

                @Override
                public void onError() {
                    Toast.makeText(HistoryFragment.this.ctx.getApplicationContext(), HistoryFragment.this.ctx.getString(R.string.error_multipos_connect), Toast.LENGTH_SHORT).show();
                    // The indicator is stopped only for the current load, so a late error from a
                    // superseded task doesn't hide the indicator of a newer one.
                    if (generation == loadGeneration) mSwipeRefreshLayout.setRefreshing(false);
                }
            }.launch(ctx, filter);

        }

        /**
         * Shows the list and the refreshing indicator before the request goes out. Any earlier
         * empty view is hidden.
         */
        protected void onPreExecute() {
            emptyView.setVisibility(View.GONE);
            listViewForTickets.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setVisibility(View.VISIBLE);
            mSwipeRefreshLayout.setRefreshing(true);
        }

        protected void onPostExecuteTickets(List<NoteTicket> tickets) {
            // A null result returns here, before any view changes. A result from a superseded load
            // is dropped by the generation check.
            if(tickets == null) return;
            if(generation != loadGeneration) return;

            Debug.d(TAG, "tickets size = " + tickets.size());
            // An empty page shows the empty view only when the list holds nothing yet, so an empty
            // load-more page leaves the rows already shown in place.
            if(tickets.isEmpty()){
                if(adapterForTickets.getItems().isEmpty()){
                    emptyView.setVisibility(View.VISIBLE);
                    mSwipeRefreshLayout.setVisibility(View.GONE);
                }
            } else {
                // The append is posted to the list's message queue, and the generation is checked
                // again when it runs because a reload may start between posting and running.
                listViewForTickets.post(() -> {
                    Debug.d(TAG, "listViewForTickets post");
                    if(generation != loadGeneration) return;

                    adapterForTickets.getItems().addAll(tickets);
                    adapterForTickets.notifyDataSetChanged();

                    emptyView.setVisibility(View.GONE);
                    mSwipeRefreshLayout.setVisibility(View.VISIBLE);

                    adapterForTickets.setLoaded();
                });
            }
            // We stop the refreshing indication
            mSwipeRefreshLayout.setRefreshing(false);

        }

    }//end Load History inner class


    /**
     * Called with a search query from outside this class. It goes through loadData, so the date,
     * filters and hour slot stay in effect next to the search.
     */
    public void onClickOnSearch(String query) {
        // With several matching search types the user picks one from a list. With exactly one it
        // is applied directly. With none, the search is cleared and the date listing is reloaded.
        ArrayList choices = CustomSearch.getChoices(getActivity(), query);
        if(choices.size() > 1){
            new MyListDialog(getActivity(), choices) {

                @Override
                public void onListItemClick(int position) {
                    // MyListDialog hands on the picked option's id, which is the search type.
                    HistoryFragment.this.customSearch = new CustomSearch(position, query);
                    HistoryFragment.this.loadData();
                }

                @Override
                public void onListItemClick(ListDialogItem listDialogItem) {

                }
            }.show();
        } else if(choices.size() == 1){
            // With a single match, the option's id becomes the search type, the same value the
            // list dialog passes on.
            customSearch = new CustomSearch(((MyListDialog.MyListOption) choices.get(0)).id, query);
            loadData();
        } else {
            customSearch = null;
            loadData();
        }
    }

}
