/*
 * Shows a client's loyalty data in one of three views chosen with a spinner: offers in progress,
 * validated offers, and point history. onCreateView sends three GET requests through
 * Synchronization.operateNewAPI. One goes to /clients/fidelity/{id} and fills the history list.
 * Two go to /fidelity_history with filter 0 and filter 1, and fill the in-progress and validated
 * offer lists. Each reply runs on the main thread through a Handler and refreshes its adapter,
 * then calls loadView for the current spinner choice. loadView shows the matching header or an
 * empty view, and for the two offer choices it puts the right adapter on the shared offers
 * RecyclerView.
 */
package com.evvador.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.HistoryFidelityAdapter;
import com.evvador.adapter.HistoryFidelityOffersAdapter;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.FidelityRules;
import com.evvador.datas.clients.HistoryFidelity;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.handler.EditDataHandler;
import com.evvador.http.Synchronization;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditHistoryFidelity extends Fragment {
    private final String TAG = "EditHistoryFidelity";
    /**
     * One RecyclerView shows both offer lists. loadView swaps which offer adapter it holds.
     */
    private RecyclerView recycclerFidelityOffers;
    private HistoryFidelityOffersAdapter historyFidelityOffersAdapter;
    /**
     * The adapter for validated offers is attached only when loadView selects that option.
     */
    private HistoryFidelityOffersAdapter HistoryFidelityOffersValidateAdapter;
    private HistoryFidelityAdapter adapterHistoryFidelity;
    private long argumentIdClient;
    private LinearLayout headerFidelityOffers;
    private LinearLayout headerHistoryFidelity;
    private LinearLayout emptyView;
    private Context ctx;
    private RecyclerView recyclerHistoryFidelity;
    /**
     * These three lists are shared by reference with their adapters. The handlers append to them
     * and loadView checks whether they are empty.
     */
    private List<HistoryFidelity> listHistoryFidelity;
    private List<FidelityRules> listFidelityOffers;
    private List<FidelityRules> listFidelityOffersValidate;
    private ProgressDialog progressDialog;
    private Handler handlerFidelityHistory;
    private Handler handlerPointsFidelity;
    private Spinner spinnerChoiceFidelity;
    /**
     * Spinner labels read from string resources. loadView finds the selected option by comparing
     * the label at the spinner position with these three strings.
     */
    private String[] arrayOfOption;
    private String historyFidelity;
    private String fidelityOffersInProgress;
    private String fidelityOffersValidate;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_history_fidelity, container, false);
        // The activity's base context is used for resources, layout managers and the request
        // calls.
        ctx = getActivity().getBaseContext();
        // Get the client id in the argument
        argumentIdClient = getArguments().getLong("CLIENT");

        // Get the client by its cloud id
        Client clientToEdit = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(argumentIdClient);

        this.recyclerHistoryFidelity = view.findViewById(R.id.listHistory);
        this.recycclerFidelityOffers = view.findViewById(R.id.listFidelityOffers);
        spinnerChoiceFidelity = view.findViewById(R.id.spinnerChoice);
        emptyView = view.findViewById(R.id.emptyView);
        headerHistoryFidelity = view.findViewById(R.id.headerTabHistoryFidelity);
        headerFidelityOffers = view.findViewById(R.id.headerTabFidelityOffers);
        fidelityOffersInProgress = ctx.getResources().getString(R.string.fidelity_offers_in_progress);
        fidelityOffersValidate = ctx.getResources().getString(R.string.fidelity_offers_validate);
        historyFidelity = ctx.getResources().getString(R.string.history_fidelity);
        // This order fixes the spinner positions: 0 is offers in progress, 1 is validated offers,
        // 2 is history. setSelection(2) relies on it.
        arrayOfOption = new String[]{fidelityOffersInProgress, fidelityOffersValidate, historyFidelity};
        ArrayAdapter<String> adapterListSpinner = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_dropdown_item, arrayOfOption);
        spinnerChoiceFidelity.setAdapter(adapterListSpinner);
        spinnerChoiceFidelity.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each change of selection reapplies the layout for the chosen option, using
                // whatever the lists hold at that moment.
                loadView(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Register the fidelity history adapter
        LinearLayoutManager layoutManager = new LinearLayoutManager(ctx);
        recyclerHistoryFidelity.setLayoutManager(layoutManager);
        //Séparation entre les lignes
        DividerItemDecoration dividerItemDecoration =
                new DividerItemDecoration(recyclerHistoryFidelity.getContext(),
                        layoutManager.getOrientation());
        recyclerHistoryFidelity.addItemDecoration(dividerItemDecoration);
        //Retrieve fidelity_history
        listHistoryFidelity = new ArrayList<>();
        adapterHistoryFidelity = new HistoryFidelityAdapter(getActivity(), listHistoryFidelity);
        recyclerHistoryFidelity.setAdapter(adapterHistoryFidelity);
        //Retrieve fidelity offers in progress
        listFidelityOffers = new ArrayList<>();
        historyFidelityOffersAdapter = new HistoryFidelityOffersAdapter(getActivity(), listFidelityOffers);
        recycclerFidelityOffers.setLayoutManager(new LinearLayoutManager(ctx));
        recycclerFidelityOffers.setAdapter(historyFidelityOffersAdapter);
        //FidelityOffers Validate
        listFidelityOffersValidate = new ArrayList<>();
        HistoryFidelityOffersValidateAdapter = new HistoryFidelityOffersAdapter(getActivity(), listFidelityOffersValidate);
        progressDialog = new ProgressDialog(getActivity(), getResources().getString(R.string.synchro_history_fidelity));
        // Handles both /fidelity_history replies. The Handler is bound to the main looper, so the
        // callback may change lists and views directly.
        handlerFidelityHistory =
                new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {

                    @Override
                    public void onSynchronized(JSONObject response) {

                    }

                    @Override
                    public void onDeleted(JSONObject response) {

                    }

                    @Override
                    public void onSynchronizeError(JSONObject response) {

                    }

                    @Override
                    public void onAddError(JSONObject response) {

                    }

                    @Override
                    public void onAdded(JSONObject response) {
                        Debug.d(TAG, "onAdded");
                        try {
                            Debug.d(TAG, response.toString());

                            // Each item must hold "percent", "ongoing_value", "id" and a
                            // "fidelity_rule" object with "name" and "input_value". A missing key
                            // jumps to the catch below, and items read before it stay in the list.
                            JSONArray array = response.getJSONArray("list");
                            for (int i = 0; i < array.length(); i++) {
                                int percent = array.getJSONObject(i).getInt("percent");
                                int ongoingValue = array.getJSONObject(i).getInt("ongoing_value");
                                String nameFidelityRule = array.getJSONObject(i).getJSONObject("fidelity_rule").getString("name");
                                int inputValue = array.getJSONObject(i).getJSONObject("fidelity_rule").getInt("input_value");
                                long idFidelity = array.getJSONObject(i).getLong("id");
                                // Both offer requests share this handler, so the reply's echoed
                                // "request.filter" sets the target list: 0 means in progress, and
                                // any other value means validated.
                                if (response.getJSONObject("request").getInt("filter") == 0) {
                                    listFidelityOffers.add(new FidelityRules(ctx, nameFidelityRule, ongoingValue, inputValue, percent, idFidelity));
                                } else {
                                    listFidelityOffersValidate.add(new FidelityRules(ctx, nameFidelityRule, ongoingValue, inputValue, percent, idFidelity));
                                }
                            }


                            // Only the adapter of the list that was filled is refreshed. This step
                            // is skipped if an item failed to parse.
                            if (response.getJSONObject("request").getInt("filter") == 0) {
                                Debug.d(TAG, "notifyDataSetChanged1");
                                historyFidelityOffersAdapter.notifyDataSetChanged();
                            } else {
                                Debug.d(TAG, "notifyDataSetChanged2");
                                HistoryFidelityOffersValidateAdapter.notifyDataSetChanged();
                            }
                            // Both replies and the spinner can arrive in any order, so the current
                            // view is reapplied once this list has data.
                            loadView(spinnerChoiceFidelity.getSelectedItemPosition());


                        } catch (InflateException e) {
                            Debug.e(TAG, "InflateException " + e.getMessage());
                        } catch (Exception e) {
                            Debug.e(TAG, "Exception " + e.getMessage());
                        }
                    }

                    @Override
                    public void onShowMessage(int message) {

                    }
                });
        // Handles the /clients/fidelity reply that fills the point history. It also runs on the
        // main thread, and only onAdded does work beyond logging.
        handlerPointsFidelity = new Handler(Looper.getMainLooper(), new EditDataHandler(ctx, progressDialog) {

            @Override
            public void onSynchronized(JSONObject response) {
                Debug.e(TAG, "onSynchronized");

            }

            @Override
            public void onDeleted(JSONObject response) {
                Debug.e(TAG, "onDeleted");

            }

            @Override
            public void onSynchronizeError(JSONObject response) {
                Debug.e(TAG, "onSynchronizeError");

            }

            @Override
            public void onAddError(JSONObject response) {
                Debug.e(TAG, "onAddError");

            }

            @Override
            public void onAdded(JSONObject response) {
                Debug.e(TAG, "onAdded");

                try {
                    JSONArray array = response.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        // Each item must hold "date", "old_value", "new_value", "value" and a
                        // "ticket" object with "id" and "r_ticket".
                        String date = array.getJSONObject(i).getString("date");
                        String ticket_r_ticket = array.getJSONObject(i).getJSONObject("ticket").getString("r_ticket");
                        String quantity = "";
                        String name;
                        // When "detail" is null, the name comes from the item's fidelity rule and
                        // the quantity stays an empty string. Otherwise both come from "detail".
                        if (array.getJSONObject(i).isNull("detail")) {
                            name = array.getJSONObject(i).getJSONObject("fidelity_rule").getString("name");
                        } else {
                            quantity = array.getJSONObject(i).getJSONObject("detail").getString("quantity");
                            name = array.getJSONObject(i).getJSONObject("detail").getString("name");
                        }

                        String ticket_id = array.getJSONObject(i).getJSONObject("ticket").getString("id");
                        String old_value = array.getJSONObject(i).getString("old_value");
                        String new_value = array.getJSONObject(i).getString("new_value");
                        String value = array.getJSONObject(i).getString("value");

                        listHistoryFidelity.add(new HistoryFidelity(date, ticket_id, ticket_r_ticket, quantity, name, old_value, new_value, value));
                    }
                    // Applies the layout of the selected option now that the history list may hold entries.
                    loadView(spinnerChoiceFidelity.getSelectedItemPosition());
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // This refresh runs after either catch as well, so history entries parsed before a
                // bad item are still shown.
                adapterHistoryFidelity.notifyDataSetChanged();

            }

            @Override
            public void onShowMessage(int message) {
                Debug.e(TAG, "onShowMessage");

            }
        });

        // The client id from the arguments is used as given in every request path and body below.
        if (clientToEdit != null) {
            JSONObject requestHistoryFidelity = new JSONObject();
            String data = "/clients/fidelity/" + argumentIdClient;
            // The history request sends the client id in the path. It goes out before the same
            // JSON object gets its fields below.
            Synchronization.operateNewAPI(ctx, "GET", data, handlerPointsFidelity, requestHistoryFidelity, null);

            try {
                requestHistoryFidelity.put("id_client", argumentIdClient);
                requestHistoryFidelity.put("filter", 0);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The filter 0 request for offers in progress; its reply is routed by that filter
            // value in handlerFidelityHistory.
            Synchronization.operateNewAPI(ctx, "GET", "/fidelity_history", handlerFidelityHistory, requestHistoryFidelity, null);
            try {
                // A new object is built for the filter 1 request rather than changing the one
                // passed to the earlier calls.
                requestHistoryFidelity = new JSONObject();
                requestHistoryFidelity.put("id_client", argumentIdClient);
                requestHistoryFidelity.put("filter", 1);

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The filter 1 request for validated offers goes to the same handler as the filter 0
            // request.
            Synchronization.operateNewAPI(ctx, "GET", "/fidelity_history", handlerFidelityHistory, requestHistoryFidelity, null);
            // Selects position 2, the history option, as the first view once the requests are
            // sent. This happens only when the client was found.
            spinnerChoiceFidelity.setSelection(2);
        }


        return view;
    }

    /**
     * position must be a valid index into arrayOfOption (0 to 2). In each branch an empty list
     * shows only emptyView and hides both headers. A non-empty list shows its header and hides the
     * other header and emptyView. The history branch does not change any adapter, because the
     * history has its own RecyclerView.
     */
    private void loadView(int position) {
        // Options are matched by label text, so if two of the resource strings were equal, the
        // first matching branch would always win.
        if (arrayOfOption[position].equals(historyFidelity)) {
            if (listHistoryFidelity.isEmpty()) {
                headerFidelityOffers.setVisibility(View.GONE);
                headerHistoryFidelity.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                headerFidelityOffers.setVisibility(View.GONE);
                headerHistoryFidelity.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }
        } else if (arrayOfOption[position].equals(fidelityOffersInProgress)) {
            if (listFidelityOffers.isEmpty()) {

                headerFidelityOffers.setVisibility(View.GONE);
                headerHistoryFidelity.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                headerFidelityOffers.setVisibility(View.VISIBLE);
                headerHistoryFidelity.setVisibility(View.GONE);
                // Puts the in-progress adapter back on the shared RecyclerView, in case the
                // validated adapter was attached last.
                recycclerFidelityOffers.setAdapter(historyFidelityOffersAdapter);
                historyFidelityOffersAdapter.notifyDataSetChanged();
            }
        } else if (arrayOfOption[position].equals(fidelityOffersValidate)) {
            if (listFidelityOffersValidate.isEmpty()) {

                headerFidelityOffers.setVisibility(View.GONE);
                headerHistoryFidelity.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                headerFidelityOffers.setVisibility(View.VISIBLE);
                headerHistoryFidelity.setVisibility(View.GONE);
                // Swaps the validated-offers adapter onto the shared RecyclerView. This is the
                // only place it is attached.
                recycclerFidelityOffers.setAdapter(HistoryFidelityOffersValidateAdapter);
                HistoryFidelityOffersValidateAdapter.notifyDataSetChanged();
            }
        }

    }
}
