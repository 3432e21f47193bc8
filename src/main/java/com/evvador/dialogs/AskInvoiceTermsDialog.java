/*
 * Asks for the legal terms needed to generate an invoice for a ticket's client, then returns the
 * filled terms to the subclass through onValid. The constructor shows a progress layout and hands
 * doInBackground, which requests the terms for the client, and initView to
 * Observable.fromCallable. initView builds one input per term into three sections: transmitter,
 * physical customer and society customer. The positive button validates the required fields. It
 * then assembles a JsonObject holding the three arrays and the country code taken from
 * baseInvoicingTerms.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.NoteTicket;
import com.evvador.http.MyHttpConnection;
import com.evvador.utility.Debug;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskInvoiceTermsDialog extends MyDialog {

    public static final String TAG = "AskInvoiceTermsDialog";
    private final LinearLayout progress_layout, terms_layout;
    private final LinearLayout customer_physical_layout, customer_society_layout;
    private final ArrayList<TextInputLayout> invoiceTermsSocietyCustomer;
    private final ArrayList<TextInputLayout> invoiceTermsPhysicalCustomer;
    /**
     * Only initView fills this list, and onPositiveButton does nothing while it is empty. Pressing
     * the button before the terms load therefore has no effect.
     */
    private final ArrayList<TextInputLayout> invoiceTermsTransmitter;
    public Callable<Void> callable;
    public Context ctx;
    public NoteTicket current;
    /**
     * Holds the object member of the server response. It is set in initView and read again for
     * code_country when the form is submitted.
     */
    public JSONObject baseInvoicingTerms;

    public AskInvoiceTermsDialog(final Context ctx, final NoteTicket current) {
        super(ctx, View.inflate(ctx, R.layout.juridic_informations_dialog, null));
        this.setTitle(R.string.generate_invoice);

        this.ctx = ctx;
        this.current = current;
        this.invoiceTermsSocietyCustomer = new ArrayList<>();
        this.invoiceTermsPhysicalCustomer = new ArrayList<>();
        this.invoiceTermsTransmitter = new ArrayList<>();

        /**
         * BUTTONS
         */
        setPositiveListener(view -> {
            onPositiveButton();
        });
        setNegativeListener(v -> dismiss());

        /**
         * VIEWS
         */
        terms_layout = findViewById(R.id.terms_layout);
        customer_physical_layout = findViewById(R.id.customer_physical_layout);
        customer_society_layout  = findViewById(R.id.customer_society_layout);
        progress_layout          = findViewById(R.id.progress_layout);
        // The progress layout stays visible until initView runs. On the error path it remains
        // visible and a long toast is shown.
        progress_layout.setVisibility(View.VISIBLE);
        Observable.Companion.fromCallable(this::doInBackground, this::initView, throwable -> {
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            Toast.makeText(ctx.getApplicationContext(), ctx.getString(R.string.error_synchronize), Toast.LENGTH_LONG).show();
            return null;
        });
        // Keeps the soft keyboard hidden when the dialog opens.
        this.get().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private JSONObject doInBackground() {
        final MyHttpConnection httpConnection = new MyHttpConnection(ctx);
        JSONObject jsonInvoicingTerms = new JSONObject();
        try {
            // current must have a client. If putting its id fails, the request is sent with an
            // empty body.
            jsonInvoicingTerms.put("id_client", current.getClient().getId());
        } catch (JSONException ignored) {}
        return httpConnection.apiFulleApps(ctx, "GET", "/invoicing_terms/0", jsonInvoicingTerms);
    }

    private void onPositiveButton() {
        if (!invoiceTermsTransmitter.isEmpty()) {
            Gson gson = new Gson();
            JsonObject jsonObject = new JsonObject();
            try {
                JsonArray jsonTransmitter = new JsonArray();
                JsonArray jsonCustomer_physical = new JsonArray();
                JsonArray jsonCustomer_society = new JsonArray();

                boolean isAllValid = true;
                // ===> TRANSMITTER
                for (TextInputLayout textInputLayout : invoiceTermsTransmitter) {
                    // The tag holds the term as a JSON string, so each press parses a fresh
                    // JsonObject and adding value never alters the stored tag. Every term must
                    // carry a numeric required member.
                    JsonObject jsonTerm = gson.fromJson((String) textInputLayout.getTag(), JsonObject.class);
                    if (jsonTerm.get("required").getAsInt() == 1 && textInputLayout.getEditText().getText().toString().isEmpty()) {
                        textInputLayout.setErrorEnabled(true);
                        textInputLayout.setError(ctx.getText(R.string.error_field_required));
                        // isAllValid is still true only at the first failure, so only the first
                        // failing field takes focus. Later failing fields are still flagged, and
                        // all values are still collected.
                        if (isAllValid) {
                            textInputLayout.requestFocus();
                        }
                        isAllValid = false;
                    }
                    jsonTerm.addProperty("value", textInputLayout.getEditText().getText().toString());
                    jsonTransmitter.add(jsonTerm);
                }
                // Society fields take precedence: when any exist, only they are checked and sent,
                // and customer_physical goes out empty. For example, with two society terms and
                // three physical terms, only the two society terms are validated.
                if (!invoiceTermsSocietyCustomer.isEmpty()) {
                    /**
                     * ===> CUSTOMER SOCIETY <===
                     */
                    for (TextInputLayout textInputLayout : invoiceTermsSocietyCustomer) {
                        JsonObject jsonTerm = gson.fromJson((String) textInputLayout.getTag(), JsonObject.class);
                        if (jsonTerm.get("required").getAsInt() == 1 && textInputLayout.getEditText().getText().toString().isEmpty()) {
                            textInputLayout.setErrorEnabled(true);
                            textInputLayout.setError(ctx.getText(R.string.error_field_required));
                            if (isAllValid) {
                                textInputLayout.requestFocus();
                            }
                            isAllValid = false;
                        }
                        jsonTerm.addProperty("value", textInputLayout.getEditText().getText().toString());
                        jsonCustomer_society.add(jsonTerm);
                    }
                } else {
                    /**
                     * ===> CUSTOMER PHYSICAL <===
                     */
                    for (TextInputLayout textInputLayout : invoiceTermsPhysicalCustomer) {
                        JsonObject jsonTerm = gson.fromJson((String) textInputLayout.getTag(), JsonObject.class);
                        if (jsonTerm.get("required").getAsInt() == 1 && textInputLayout.getEditText().getText().toString().isEmpty()) {
                            textInputLayout.setErrorEnabled(true);
                            textInputLayout.setError(ctx.getText(R.string.error_field_required));
                            if (isAllValid) {
                                textInputLayout.requestFocus();
                            }
                            isAllValid = false;
                        }
                        jsonTerm.addProperty("value", textInputLayout.getEditText().getText().toString());
                        jsonCustomer_physical.add(jsonTerm);
                    }
                }
                jsonObject.add("transmitter", jsonTransmitter);
                jsonObject.add("customer_physical", jsonCustomer_physical);
                jsonObject.add("customer_society", jsonCustomer_society);
                // A missing code_country throws JSONException, which is logged; the dialog stays
                // open and onValid is not called.
                jsonObject.addProperty("code_country", baseInvoicingTerms.getString("code_country"));
                // Nothing is submitted while any required field is empty, and the flagged errors
                // stay on screen.
                if (isAllValid) {
                    dismiss();
                    onValid(jsonObject);
                }
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException = " + e.getMessage());
            }
        }
    }

    public abstract void onValid(JsonObject jsonObject);

    /**
     * Builds a labelled input from one term, which needs string name and value members. With
     * isLock, a non-empty value makes the field non-focusable so prefilled transmitter data cannot
     * be edited, while an empty locked field stays editable. The tag keeps the term as a string
     * snapshot taken at creation.
     */
    private TextInputLayout newEditText(JSONObject jsonObject, boolean isLock) throws JSONException {
        TextInputEditText textInputEditText = new TextInputEditText(ctx);
        LinearLayout.LayoutParams textInputEditTextParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
        );
        TextInputLayout textInputLayout = new TextInputLayout(ctx);
        LinearLayout.LayoutParams floatLabelLayoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
        );

        textInputEditText.setText(jsonObject.getString("value"));
        if (isLock && !jsonObject.getString("value").isEmpty()) {
            textInputEditText.setFocusable(false);
        }
        textInputLayout.setLayoutParams(floatLabelLayoutParams);
        textInputLayout.addView(textInputEditText, textInputEditTextParams);
        textInputLayout.setHint(jsonObject.getString("name"));
        textInputLayout.setTag(jsonObject.toString());
        return textInputLayout;
    }

    private Unit initView(JSONObject jsonObject) {
        Debug.d(TAG, "initView() is called");
        progress_layout.setVisibility(View.GONE);
        try {
            // Without an object member, the method logs and returns before building any input, so
            // the positive button then does nothing.
            baseInvoicingTerms = jsonObject.getJSONObject("object");
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = " + e.getMessage());
            return null;
        }
        Debug.d(TAG, "invoicingTerms = " + jsonObject);
        // TRANSMITTER
        try {
            // Each section has its own try, so a missing or malformed array only skips that
            // section. Inputs added before a failure inside a loop remain in place.
            JSONArray array = baseInvoicingTerms.getJSONArray("transmitter");
            for (int i = 0; i < array.length(); i++) {
                TextInputLayout textInputLayout = newEditText(array.getJSONObject(i), true);
                terms_layout.addView(textInputLayout);
                invoiceTermsTransmitter.add(textInputLayout);
            }
            // The transmitter section becomes visible whenever its array is read, even if the
            // array is empty.
            terms_layout.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = " + e.getMessage());
        }
        try {
            JSONArray array = baseInvoicingTerms.getJSONArray("customer_physical");
            for (int i = 0; i < array.length(); i++) {
                TextInputLayout textInputLayout = newEditText(array.getJSONObject(i), false);
                customer_physical_layout.addView(textInputLayout);
                invoiceTermsPhysicalCustomer.add(textInputLayout);
            }
            // Customer sections are shown only when they have at least one term.
            if (array.length() > 0) {
                customer_physical_layout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = " + e.getMessage());
        }
        try {
            JSONArray array = baseInvoicingTerms.getJSONArray("customer_society");
            for (int i = 0; i < array.length(); i++) {
                TextInputLayout textInputLayout = newEditText(array.getJSONObject(i), false);
                customer_society_layout.addView(textInputLayout);
                invoiceTermsSocietyCustomer.add(textInputLayout);
            }
            if (array.length() > 0) {
                customer_society_layout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            Debug.e(TAG, "JSONException = " + e.getMessage());
            // Only the society section is explicitly hidden on failure. The physical section's
            // catch leaves its visibility unchanged.
            customer_society_layout.setVisibility(View.GONE);
        }

        return null;
    }
}
