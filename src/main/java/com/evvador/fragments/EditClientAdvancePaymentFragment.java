/*
 * Shows one client's advance payments. onCreateView reads the client id from the "CLIENT"
 * argument, loads that client from the local database, and wires the RecyclerView to an adapter
 * held by a FragmentBinding that is also set on the data-binding layout. load() shows the client's
 * account text on a green rounded badge, clears the list and requests the advance payments from
 * the remote API, filling the adapter on success. The refresh button repeats load() once a client
 * and binding exist.
 */
package com.evvador.fragments;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.databinding.BaseObservable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.EditClientActivity;
import com.evvador.adapter.AdvancePaymentRecyclerAdapter;
import com.evvador.databinding.FragmentAdvancePaymentBinding;
import com.evvador.datas.clients.Client;
import com.evvador.datas.payment.AdvancePayment;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class EditClientAdvancePaymentFragment extends Fragment {

    public static final String TAG = "EditClientAdvancePFrag";

    private Client clientToEdit;

    private Button refreshIcon;
    private RecyclerView advancePaymentRecyclerView;
    private TextView clientAccountText;
    private Context context;

    private FragmentBinding fragmentBinding;


    public EditClientAdvancePaymentFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        FragmentAdvancePaymentBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_advance_payment, container, false);
        View rootView = binding.getRoot();


        refreshIcon = rootView.findViewById(R.id.refreshIcon);

        clientAccountText = rootView.findViewById(R.id.clientAccountText);

        advancePaymentRecyclerView = rootView.findViewById(R.id.advancePaymentRecyclerView);
        advancePaymentRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        refreshIcon.setOnClickListener(v -> {
            if (clientToEdit != null && fragmentBinding != null)
                load();
        });


        //retrieve client from args
        Bundle arguments = this.getArguments();
        // The arguments bundle must be present. An id of zero or less leaves clientToEdit and
        // fragmentBinding null, so refresh does nothing and the list stays empty.
        long idclient = arguments.getLong("CLIENT");
        if (idclient > 0) {

            clientToEdit = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(idclient);
            fragmentBinding = new FragmentBinding(new AdvancePaymentRecyclerAdapter(this, new ArrayList<AdvancePayment>()));
            binding.setFragmentBinding(fragmentBinding);

            advancePaymentRecyclerView.setAdapter(fragmentBinding.getAdvancePaymentRecyclerAdapter());

            //load datas
            if (clientToEdit.getId() > 0)
                load();
        }

        return rootView;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Kept for the asynchronous task and the API request builder used in load().
        this.context = activity;
    }


    /**
     * Calls the activity's initialize() and clears the list before the request, so old entries
     * vanish while it runs.
     */
    public void load() {
        ((EditClientActivity) getActivity()).initialize();

        clientAccountText.setText(clientToEdit.getAccountText(getActivity()));

        Drawable dr = ResourcesCompat.getDrawable(getResources(), R.drawable.round_corner, null);
        dr.setColorFilter(getResources().getColor(R.color.dark_green), PorterDuff.Mode.SRC_ATOP);
        clientAccountText.setBackground(dr);
        clientAccountText.setTextColor(Color.WHITE);

        fragmentBinding.setAdvancePayments(new ArrayList<>());

        new ApiFulleAppsAsyncTask(context) {
            @Override
            public void onSuccess(JSONObject result) {
                try {
                    // Each element of the "list" array becomes one AdvancePayment. Any exception
                    // during parsing is only logged, leaving the list empty, and onError does
                    // nothing.
                    JSONArray jsonArray = result.getJSONArray("list");
                    ArrayList<AdvancePayment> advancePayments = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        advancePayments.add(new AdvancePayment(jsonArray.getJSONObject(i)));
                    }

                    fragmentBinding.setAdvancePayments(advancePayments);

                } catch (Exception e) {
                    Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {
            }
        }.executeRoutine(new ApiFulleApps(context).getAdvancePayments(clientToEdit.getId(), 20), null);

    }

    /**
     * Observable holder that exposes the adapter to the layout. setAdvancePayments replaces the
     * adapter's data and notifies both the RecyclerView and data binding.
     */
    public static class FragmentBinding extends BaseObservable {
        private final AdvancePaymentRecyclerAdapter advancePaymentRecyclerAdapter;


        public FragmentBinding(AdvancePaymentRecyclerAdapter advancePaymentRecyclerAdapter) {
            this.advancePaymentRecyclerAdapter = advancePaymentRecyclerAdapter;
        }

        @Bindable
        public AdvancePaymentRecyclerAdapter getAdvancePaymentRecyclerAdapter() {
            return advancePaymentRecyclerAdapter;
        }

        public void setAdvancePayments(ArrayList<AdvancePayment> advancePayments) {
            advancePaymentRecyclerAdapter.setAdvancePayments(advancePayments);
            advancePaymentRecyclerAdapter.notifyDataSetChanged();
            notifyPropertyChanged(7);
        }
    }
}
