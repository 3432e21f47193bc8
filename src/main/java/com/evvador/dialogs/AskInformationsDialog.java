/*
 * Collects a point of sale's contact details and invoicing terms, sends them to the server, and
 * reports success to the subclass through onValid. The constructor parses the point of sale from
 * the given JSON, fills a spinner of activities and builds one input per invoicing term. The
 * positive button first checks the mandatory fields. syncDatas then copies the form into the
 * PointOfSale and hands updatePointOfSale and onPostExecutePointOfSale to Observable.fromCallable.
 * updatePointOfSale posts the point of sale and then the account, and onPostExecutePointOfSale
 * dismisses the dialog only when both responses report a positive code.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.adapter.MyDataAdapter;
import com.evvador.asynctask.coroutines.Observable;
import com.evvador.datas.Activities;
import com.evvador.datas.MyDataMenu;
import com.evvador.datas.point_of_sale.PointOfSale;
import com.evvador.datas.point_of_sale.PointOfSaleCountry;
import com.evvador.http.MyHttpConnection;
import com.evvador.http.MyHttpConnectionError;
import com.evvador.utility.Debug;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AskInformationsDialog extends MyDialog {

    public static final String TAG = "AskInformationsDialog";

    private final Context ctx;
    /**
     * These form fields are read by isValid, syncDatas and updatePointOfSale. Phone is the only
     * one that isValid does not require.
     */
    private final EditText denomination, lastname, firstname, phone, mobile, address, postal, city;
    private final Spinner spinnerActivities;
    private final LinearLayout invoicingTermsLayout;
    private final LinearLayout invoicingTermsLayoutForm;
    /**
     * Holds one input per invoicing term, in server order. Each input's tag is the term's
     * JsonObject, which syncDatas updates with the typed value.
     */
    private final ArrayList<TextInputLayout> invoiceTermsTransmitter;
    private final ArrayList<MyDataMenu> activities;

    private final PointOfSale pointOfSale;
    private final String currentLogin;

    /**
     * A missing or mistyped key in jsonObject makes the org.json getters throw JSONException,
     * which reaches the caller before any view is set up. Integer flags become booleans by
     * comparison with 1, so mandatory_client 1 gives true while 0 or 2 give false.
     */
    protected AskInformationsDialog(Context ctx, int activityId, JSONObject jsonObject, String currentLogin) throws JSONException {
        super(ctx, View.inflate(ctx,R.layout.ask_informations_dialog, null));
        this.setTitle(R.string.personal_information);

        Gson gson = new Gson();
        // The country object is re-parsed through its string form so that PointOfSaleCountry
        // receives a Gson JsonObject. invoicing_terms is converted the same way below.
        JsonObject jsonObjectCountry = gson.fromJson(jsonObject.getJSONObject("country").toString(), JsonObject.class);
        pointOfSale = new PointOfSale(jsonObject.getLong("id"),
                jsonObject.getString("name"),
                jsonObject.getString("address"),
                jsonObject.getString("postal"),
                jsonObject.getString("city"),
                jsonObject.getString("phone_2"),
                jsonObject.getString("phone"),
                jsonObject.getString("website"),
                jsonObject.getString("reference"),
                jsonObject.getInt("mandatory_client")==1,
                jsonObject.getString("logo_base64"),
                true,
                jsonObject.getInt("close_day"),
                jsonObject.getInt("close_month"),
                jsonObject.getInt("enable_order")==1,
                new PointOfSaleCountry(jsonObjectCountry));
        pointOfSale.setInvoicingTerms(gson.fromJson(jsonObject.getJSONArray("invoicing_terms").toString(), JsonArray.class));
        this.currentLogin = currentLogin;

        /**
         * VIEWS
         */
        this.ctx = ctx;
        this.denomination = getView().findViewById(R.id.denomination);
        this.lastname = getView().findViewById(R.id.lastname);
        this.firstname = getView().findViewById(R.id.firstname);
        this.phone = getView().findViewById(R.id.phone);
        this.mobile = getView().findViewById(R.id.mobile);
        this.address = getView().findViewById(R.id.address);
        this.postal = getView().findViewById(R.id.postal_code);
        this.city = getView().findViewById(R.id.city);
        this.spinnerActivities = getView().findViewById(R.id.spinnerActivities);
        this.invoicingTermsLayout = getView().findViewById(R.id.InvoicingTermsLayout);
        this.invoicingTermsLayoutForm = getView().findViewById(R.id.InvoicingTermsLayoutForm);
        this.invoiceTermsTransmitter = new ArrayList<>();
        activities = Activities.getActivities(ctx);
        // VISIBILITY
        setPositiveVisibility(View.VISIBLE);
        // ACTIVITIES ADAPTER
        spinnerActivities.setAdapter(new MyDataAdapter(ctx, activities));
        // A positive activityId disables the spinner and selects the activity whose id matches. If
        // none matches, the spinner is still disabled and keeps its default selection. Every
        // entry's getId() must be a DataMenuItemActivities, or the cast throws.
        if(activityId > 0) {
            spinnerActivities.setEnabled(false);
            for(int i = 0; i < activities.size(); i++) {
                if(activityId == ((MyDataMenu.DataMenuItemActivities) activities.get(i).getId()).getId()) {
                    spinnerActivities.setSelection(i);
                    break;
                }
            }
        }
        // SET DIALOG BUTTONS
        setPositiveListener(view -> {
            // When a mandatory field is empty, an alert is shown, nothing is sent and the dialog
            // stays open.
            if(!isValid()) {
                AlertView.showAlert(ctx.getString(R.string.error), ctx.getString(R.string.indicate_mandatory_pos), ctx, null);
                return;
            }
            syncDatas();
        });
        setNegativeListener(v -> dismiss());
        // POINT OF SALE TERMS
        Debug.d(TAG, pointOfSale.getInvoicingTerms().toString());
        if (pointOfSale.getInvoicingTerms().size() > 0) {
            invoicingTermsLayout.setVisibility(View.VISIBLE);
            // The form is cleared before rebuilding so each term appears once. A JSONException
            // stops the loop but keeps the inputs already added.
            invoicingTermsLayoutForm.removeAllViews();
            try {
                for(int i = 0; i < pointOfSale.getInvoicingTerms().size(); i++) {
                    TextInputLayout textInputLayout = newEditText(pointOfSale.getInvoicingTerms().get(i).getAsJsonObject());
                    invoicingTermsLayoutForm.addView(textInputLayout);
                    invoiceTermsTransmitter.add(textInputLayout);
                }
            } catch (JSONException e) {
                Debug.e(TAG, "JSONException = " + e.getMessage());
            }
        } else {
            invoicingTermsLayout.setVisibility(View.GONE);
        }
    }

    private JSONObject[] updatePointOfSale() {
        try {

            // The point of sale is posted first. Because of the setters in syncDatas, the phone
            // key carries the mobile field's text and phone_2 carries the phone field's text.
            JSONObject jsonPOS = new JSONObject();
            jsonPOS.put("id", pointOfSale.getId());
            jsonPOS.put("name", pointOfSale.getName());
            jsonPOS.put("address", pointOfSale.getAddress());
            jsonPOS.put("postal", pointOfSale.getPostalCode());
            jsonPOS.put("city", pointOfSale.getCity());
            jsonPOS.put("phone", pointOfSale.getMobile());
            jsonPOS.put("phone_2", pointOfSale.getPhone());
            // Gson's JsonArray is turned into an org.json array through its string form.
            jsonPOS.put("invoicing_terms", new JSONArray(pointOfSale.getInvoicingTerms().toString()));
            JSONObject responsePOS = new MyHttpConnection(ctx).apiFulleAppsNOSECURE(currentLogin, "POST", "/points_of_sale/" + pointOfSale.getId(), jsonPOS);

            JSONObject jsonAccount = new JSONObject();
            // The activity comes from the spinner's current position. If its id is 0 or less, null
            // is returned even though the point-of-sale request has already been sent.
            // onPostExecutePointOfSale then shows the synchronize error.
            int id = ((MyDataMenu.DataMenuItemActivities) activities.get(spinnerActivities.getSelectedItemPosition()).getId()).getId();
            if(id <= 0) {
                return null;
            }
            jsonAccount.put("id_activity", id);
            jsonAccount.put("denomination", denomination.getText().toString());
            jsonAccount.put("firstname", firstname.getText().toString());
            jsonAccount.put("lastname", lastname.getText().toString());
            jsonAccount.put("address", address.getText().toString());
            jsonAccount.put("postal", postal.getText().toString());
            jsonAccount.put("city", city.getText().toString());
            jsonAccount.put("phone", phone.getText().toString());
            jsonAccount.put("mobile", mobile.getText().toString());
            JSONObject responseAccount = new MyHttpConnection(ctx).apiFulleAppsNOSECURE(currentLogin, "POST", "/account", jsonAccount);

            // Index 0 holds the point-of-sale response and index 1 the account response.
            // onPostExecutePointOfSale relies on that order.
            return new JSONObject[]{responsePOS, responseAccount};
        } catch (JSONException e) {
            // A JSONException while building either request body also yields null, which leads to
            // the synchronize alert.
            return null;
        }
    }

    /**
     * Receives the pair from updatePointOfSale, and a null pair gives the synchronize alert. It
     * returns null because the Kotlin callback type expects Unit.
     */
    private Unit onPostExecutePointOfSale(JSONObject[] jsonObjects) {
        if(jsonObjects == null) {
            AlertView.showAlert(
                    ctx.getString(R.string.error),
                    ctx.getString(R.string.error_synchronize),
                    ctx, null);
        } else {
            try {
                // Success needs both codes above zero, and then dismiss runs before onValid. A
                // negative point-of-sale code is checked first, so with codes -1 and -2 only the
                // point-of-sale message appears. If no code is negative but one is zero, no branch
                // runs and the dialog stays open.
                if(jsonObjects[0].getInt("code") > 0 && jsonObjects[1].getInt("code") > 0) {
                    dismiss();
                    onValid();
                } else if (jsonObjects[0].getInt("code") < 0) {
                    Debug.e(TAG, jsonObjects[0].toString());
                    AlertView.showAlert(ctx.getString(R.string.error),
                            MyHttpConnectionError.getErrorPointOfSaleAPI(ctx, jsonObjects[0].getString("message")),
                            ctx, null);
                } else if (jsonObjects[1].getInt("code") < 0) {
                    Debug.e(TAG, jsonObjects[1].toString());
                    AlertView.showAlert(ctx.getString(R.string.error),
                            MyHttpConnectionError.getErrorAPI(ctx, jsonObjects[1].getString("message")),
                            ctx, null);
                }
            } catch (Exception e) {
                AlertView.showAlert(ctx.getString(R.string.error),
                        ctx.getString(R.string.error_retry),
                        this.ctx, null);
            }
        }

        return null;
    }

    private void syncDatas() {
        // The form text overwrites the PointOfSale fields first, so updatePointOfSale sends the
        // typed values rather than those parsed in the constructor.
        pointOfSale.setName(denomination.getText().toString());
        pointOfSale.setAddress(address.getText().toString());
        pointOfSale.setPostalCode(postal.getText().toString());
        pointOfSale.setCity(city.getText().toString());
        pointOfSale.setPhone(phone.getText().toString());
        pointOfSale.setMobile(mobile.getText().toString());

        JsonArray jsonArray = new JsonArray();
        // Each tag is the term JsonObject from the constructor. addProperty replaces its value
        // member, and the same objects are collected, in form order, into the new array.
        for(TextInputLayout textInputLayout : invoiceTermsTransmitter) {
            JsonObject jsonObject = (JsonObject) textInputLayout.getTag();
            jsonObject.addProperty("value", textInputLayout.getEditText().getText().toString());
            jsonArray.add(jsonObject);
        }
        pointOfSale.setInvoicingTerms(jsonArray);

        // The error handler shows a short toast and logs the message. Returning null satisfies the
        // Kotlin Unit type.
        Observable.Companion.fromCallable(this::updatePointOfSale, this::onPostExecutePointOfSale, throwable -> {
            Toast.makeText(ctx, R.string.error_synchronize, Toast.LENGTH_SHORT).show();
            Debug.e(TAG, "Throwable " + throwable.getMessage());
            return null;
        });
    }

    /**
     * Called after the dialog is dismissed, and only when both server responses report a positive
     * code.
     */
    public abstract void onValid();

    private boolean isValid() {
        return !denomination.getText().toString().isEmpty() &&
                !firstname.getText().toString().isEmpty() &&
                !lastname.getText().toString().isEmpty() &&
                !address.getText().toString().isEmpty() &&
                !postal.getText().toString().isEmpty() &&
                !city.getText().toString().isEmpty() &&
                !mobile.getText().toString().isEmpty();
    }

    /**
     * Builds a labelled input for one term, so the term needs string name and value members. The
     * value pre-fills the text and the name becomes the hint. The JsonObject itself is kept as the
     * tag so syncDatas can write the edited value back into it.
     */
    private TextInputLayout newEditText(JsonObject jsonObject) throws JSONException {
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

        textInputEditText.setText(jsonObject.get("value").getAsString());
        textInputLayout.setLayoutParams(floatLabelLayoutParams);
        textInputLayout.addView(textInputEditText, textInputEditTextParams);
        textInputLayout.setHint(jsonObject.get("name").getAsString());
        textInputLayout.setTag(jsonObject);
        return textInputLayout;
    }
}
