/*
 * Shows a spinner of invoice addresses that starts with the client's own address and grows when
 * the back office answers. The request is sent from the constructor. On success its entries are
 * appended after the first one and the adapter is told to redraw. On error the client's own
 * address stays the only choice, so OK can always pass an address to onValid, even before any
 * answer arrives.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.evvador.R;
import com.evvador.datas.clients.Addresse;
import com.evvador.datas.clients.Client;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks which address of the client goes on an invoice: his own, or one of the addresses the back
 * office keeps for him (GET /client_addresses/{id}).
 */
public abstract class AskAddresseClient extends MyDialog {

    /**
     * The spinner adapter uses this same list, so entries added here show once
     * notifyDataSetChanged is called. Index 0 is always the client's own address.
     */
    private final ArrayList<Addresse> addresses = new ArrayList<>();

    public AskAddresseClient(Context ctx, Client client) {
        super(ctx, new Spinner(ctx));
        setTitle(R.string.address_invoice);
        Spinner spinner = (Spinner) getView();
        addresses.add(new Addresse(0, client.getInvoicingName(), client.getAddress(), client.getPostalCode(), client.getCity(), client.getCountry(), ""));
        ArrayAdapter<Addresse> adapter = new ArrayAdapter<>(ctx, android.R.layout.simple_spinner_dropdown_item, addresses);
        spinner.setAdapter(adapter);
        setNegativeListener(v -> dismiss());
        setPositiveListener(v -> {
            dismiss();
            // The spinner position indexes this list directly because the adapter shows it in the
            // same order.
            onValid(addresses.get(spinner.getSelectedItemPosition()));
        });
        new ApiFulleAppsAsyncTask(ctx) {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A response without a "list" array throws JSONException, which is logged and
                    // leaves the choices unchanged.
                    addresses.addAll(Addresse.fromArrayJSON(response.getJSONArray("list")));
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    Debug.e("AskAddresseClient", "JSONException " + e.getMessage());
                }
            }

            @Override
            public void onError() {
            }
        }.executeRoutine(new ApiFulleApps(ctx).getClientAddresses(client.getId()), null);
    }

    public abstract void onValid(Addresse addresse);
}
