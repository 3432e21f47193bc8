/*
 * Builds four text fields, prefilled from the given address or left blank. The positive button
 * requires a non-blank address and city; it marks each empty one with an error and keeps the
 * dialog open. Otherwise it posts the trimmed values, adding the id when an existing address is
 * edited. A reply with a positive "code" closes the dialog and calls onAddressAdded, while a zero
 * or missing code, or a failed request, calls onAddressAddError and leaves the dialog open for
 * another try. The negative button just closes it.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.evvador.R;
import com.evvador.datas.clients.Addresse;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.Debug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A new delivery address of a client (or the given one, changed), kept by the back office
 * (POST /client_addresses/{idClient}); the order form then lists it among the client's addresses.
 */
public abstract class NewAddressDialog extends MyDialog {

    public NewAddressDialog(Context ctx, long idClient, Addresse addresse) {
        super(ctx, new LinearLayout(ctx));
        setTitle(R.string.address);
        LinearLayout form = (LinearLayout) getView();
        form.setOrientation(LinearLayout.VERTICAL);
        // A null addresse means a new address, and every field starts empty.
        EditText name = field(form, R.string.name, addresse == null ? "" : addresse.getName());
        EditText address = field(form, R.string.address, addresse == null ? "" : addresse.getAddress());
        EditText postal = field(form, R.string.postal_code, addresse == null ? "" : addresse.getPostal());
        EditText city = field(form, R.string.city, addresse == null ? "" : addresse.getCity());

        setNegativeListener(v -> dismiss());
        setPositiveListener(v -> {
            // Both fields are checked before returning, so both get their error marks in a single
            // tap.
            if (address.getText().toString().trim().isEmpty() || city.getText().toString().trim().isEmpty()) {
                if (address.getText().toString().trim().isEmpty()) address.setError(ctx.getString(R.string.error_entry));
                if (city.getText().toString().trim().isEmpty()) city.setError(ctx.getString(R.string.error_entry));
                return;
            }
            JSONObject params = new JSONObject();
            try {
                // Only an edited address sends its id; a new one sends none.
                if (addresse != null) params.put("id", addresse.getId());
                params.put("name", name.getText().toString().trim());
                params.put("address", address.getText().toString().trim());
                params.put("postal", postal.getText().toString().trim());
                params.put("city", city.getText().toString().trim());
            } catch (JSONException e) {
                Debug.e("NewAddressDialog", "JSONException " + e.getMessage());
            }
            new ApiFulleAppsAsyncTask(ctx) {
                @Override
                public void onSuccess(JSONObject result) {
                    // optInt gives 0 for a missing or non-numeric code, so such a reply counts as
                    // a failure.
                    if (result.optInt("code") > 0) {
                        // The dialog closes before the callback runs, so the caller reacts with
                        // the form already gone.
                        dismiss();
                        onAddressAdded();
                    } else {
                        onAddressAddError();
                    }
                }

                @Override
                public void onError() {
                    onAddressAddError();
                }
            }.executeRoutine(new ApiFulleAppsRequest("POST", "/client_addresses/" + idClient, params), null);
        });
    }

    private static EditText field(LinearLayout form, int hint, String value) {
        EditText editText = new EditText(form.getContext());
        editText.setHint(hint);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(value);
        form.addView(editText);
        return editText;
    }

    public abstract void onAddressAdded();

    public abstract void onAddressAddError();
}
