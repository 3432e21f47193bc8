/*
 * Shows a client's lettering entries in a vertical list. onCreateView looks up the client from the
 * "CLIENT" argument and builds the list with an adapter bound to that client. onStart then runs a
 * GetClientLetteringTask that is given the same client and adapter, so the view and adapter must
 * already exist when onStart runs.
 */
package com.evvador.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.LetteringRecyclerAdapter;
import com.evvador.asynctask.clients.GetClientLetteringTask;
import com.evvador.datas.clients.Client;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public class EditClientLetteringFragment extends Fragment {
    public static final String TAG = "EditClientLetteringFragment";
    private Client clientToEdit;
    private Context context;
    private LetteringRecyclerAdapter letteringRecyclerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_client_lettering, container, false);
        context = view.getContext();
        Debug.d(TAG, "onCreateView() is called");
        RecyclerView historyRecyclerView = view.findViewById(R.id.historyRecyclerView);

        // Get the client id in the argument
        long argumentIdClient = getArguments().getLong("CLIENT");
        Debug.d(TAG, "argumentIdClient = " + argumentIdClient);
        // Get the client by its cloud id
        if (argumentIdClient > 0) {
            // The id is looked up as a cloud id. For an id of zero or below no lookup is done and
            // clientToEdit stays null, and that null is then passed to both the adapter and the
            // task.
            clientToEdit = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(argumentIdClient);
            Debug.d(TAG, "clientToEdit = " + clientToEdit.toString());
        }

        historyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter is kept in a field so onStart can hand this same instance to the task.
        letteringRecyclerAdapter = new LetteringRecyclerAdapter(getActivity(), clientToEdit, null);
        historyRecyclerView.setAdapter(letteringRecyclerAdapter);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Debug.d(TAG, "onStart() is called");

        // A new task is built on every onStart, so the lettering is fetched again each time the
        // fragment starts or returns to the foreground.
        GetClientLetteringTask getClientLetteringTask = new GetClientLetteringTask(getActivity(), clientToEdit, letteringRecyclerAdapter);
        getClientLetteringTask.execute();
    }


}
