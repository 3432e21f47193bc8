/*
 * Builds the general form for creating or editing a client: type, civility, birth-date, group and
 * phone-country spinners, a list of invoicing-term inputs generated from JSON templates, and lists
 * for references and attributes. onCreateView fills the fixed spinners, then either fetches the
 * client by id in the background or builds a blank client of the requested type. Both paths end in
 * loadClientInformations, which renders the term views, positions the spinners through load and
 * setPositionSpinner, and starts the attribute and reference lists. The host later calls getClient
 * and getAttributesClients to read the edits back, so these depend on the setup above having run.
 * Each invoicing-term JsonObject is both an element of the client's array and the tag of its
 * generated view, so getClient writes input values straight into those shared objects.
 */
package com.evvador.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.activities.datas.EditClientActivity;
import com.evvador.adapter.ListClientAttributesAdapter;
import com.evvador.adapter.ListClientReferencesAdapter;
import com.evvador.asynctask.clients.GetClientIDTask;
import com.evvador.databinding.FragmentEditClientGeneralBinding;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.clients.Civility;
import com.evvador.datas.clients.Client;
import com.evvador.datas.clients.ClientAttributesClient;
import com.evvador.datas.clients.Group;
import com.evvador.datas.views.ListCountry;
import com.evvador.http.api.ApiFulleApps;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditClientGeneralFragment extends Fragment {
    public static final String TAG = "EditClientGeneralFrag";
    private Spinner spinnerFilterClient;
    private Client clientToEdit;
    private FragmentEditClientGeneralBinding binding;
    private LinearLayout invoicingTermsLayout;
    private LinearLayout invoicingTermsLayoutForm;
    /**
     * Generated invoicing-term views, in the order they were added to the form; getClient walks
     * this list to rebuild the terms array, so a term with no view here is left out of the result.
     */
    private ArrayList<View> invoiceTermsEmitter;
    private Spinner phoneCountry;
    private Spinner phone2Country;
    private ListCountry listCountry;
    private ArrayAdapter<String> spinnerAdapter;
    private Spinner spinnerFromClientGroup;
    private ArrayAdapter<Group> groupAdapter;
    private Spinner spinnerClientBirthDay;
    private ArrayAdapter<String> yearAdapter;
    private Spinner spinnerClientBirthYear;
    private ArrayAdapter<String> monthAdapter;
    private Spinner spinnerClientBirthMonth;
    private LinearLayout layoutTypeclient;
    private LinearLayout layoutAttributes;
    private RecyclerView listClientReferencesRecycler;
    private RecyclerView listClientAttributesRecycler;
    private ArrayAdapter<Civility> civilitySpinnerAdapter;
    private Spinner contactCivilitySpinner;
    private ArrayList<Group> arrayListForClientGroups;
    private Button addReferenceButton;
    /**
     * Client id from the "CLIENT" argument, 0 when absent; a value above 0 means an existing
     * client is loaded and its attributes are fetched from the API.
     */
    private long argumentIdClient;
    private String argumentBarcode;
    private ArrayList<Civility> civilities;
    private ListClientAttributesAdapter adapter;
    private ListClientReferencesAdapter referencesAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Debug.d(TAG,"onCreateView() is called");

        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_edit_client_general, container, false);

        View view = binding.getRoot();

        // Spinner position i stands for civilities.get(i), so getClient and load convert between
        // positions and civility ids through this list.
        civilities = Civility.Companion.get(requireContext());
        spinnerFilterClient = view.findViewById(R.id.spinnerFilterClient);
        phoneCountry = view.findViewById(R.id.spinnerPhoneCountry);
        phone2Country = view.findViewById(R.id.spinnerPhone2Country);
        spinnerFromClientGroup = view.findViewById(R.id.clientGroup);
        spinnerClientBirthDay = view.findViewById(R.id.spinnerClientBirthDay);
        spinnerClientBirthMonth = view.findViewById(R.id.spinnerClientBirthMonth);
        spinnerClientBirthYear = view.findViewById(R.id.spinnerClientBirthYear);
        layoutTypeclient = view.findViewById(R.id.layoutTypeclient);
        layoutAttributes = view.findViewById(R.id.linear_layout_attributes);
        contactCivilitySpinner = view.findViewById(R.id.civility);
        addReferenceButton = view.findViewById(R.id.addReferenceButton);
        listClientReferencesRecycler = view.findViewById(R.id.list_client_references);
        listClientReferencesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));
        listClientAttributesRecycler = view.findViewById(android.R.id.list);
        listClientAttributesRecycler.setLayoutManager(new LinearLayoutManager(getActivity()));

        invoicingTermsLayout = view.findViewById(R.id.InvoicingTermsLayout);
        invoicingTermsLayoutForm = view.findViewById(R.id.InvoicingTermsLayoutForm);

        invoiceTermsEmitter = new ArrayList<>();

        listCountry = new ListCountry(getContext());

        // Country names (map keys) are shown in the spinners, while the map values are the codes
        // stored on the client; getClient looks the code up again from the selected name.
        String[] textCountry = listCountry.getAllCountries().keySet().toArray(new String[] {});

        // One adapter serves both phone spinners, so a single getPosition lookup in
        // setPositionSpinner works for either.
        spinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, textCountry);
        phoneCountry.setAdapter(spinnerAdapter);
        phone2Country.setAdapter(spinnerAdapter);

        civilitySpinnerAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, civilities);
        contactCivilitySpinner.setAdapter(civilitySpinnerAdapter);

        // "--" sits at index 0 so that a day's position equals its number: position 15 shows "15".
        // getClient passes the position as the day, so position 0 means no day, and load selects
        // position getBirthDay().
        List<String> days = new ArrayList<>();
        days.add("--");
        int i = 1;
        while(i <= 31) {
            days.add(String.valueOf(i));
            i++;
        }

        ArrayAdapter<String> dayAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, days);
        spinnerClientBirthDay.setAdapter(dayAdapter);

        List<String> years = new ArrayList<>();
        // Index 0 is "--", followed by the current year counting down 100 years, for 102 entries.
        // getClient parses the selected text, and "--" fails the parse and leaves the year at 0.
        int year = Calendar.getInstance().get(Calendar.YEAR);
        years.add("--");
        for (i = year; i >= year - 100; i--) {
            years.add(String.valueOf(i));
        }
        yearAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, years);
        spinnerClientBirthYear.setAdapter(yearAdapter);

        // The month position is offset by one: getClient sends position + 1, and load selects
        // month - 1, so position 0 is month 1.
        monthAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, getResources().getStringArray(R.array.Months));
        spinnerClientBirthMonth.setAdapter(monthAdapter);

        // A synthetic "no group" entry with id 0 is put at index 0; load starts from it and only
        // moves off it when the client's group id matches a listed group.
        arrayListForClientGroups = MyApplication.getInstance().getDatabase().clientGroupHelper.get(false);
        arrayListForClientGroups.add(0, new Group(0, getString(R.string.no_group), 0, 0));
        groupAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, arrayListForClientGroups);
        spinnerFromClientGroup.setAdapter(groupAdapter);

        argumentIdClient = 0;
        if(getArguments() != null) {
            argumentIdClient = getArguments().getLong("CLIENT");
        }

        binding.setMerchantAccount(MerchantAccount.Companion.getInstance());

        // An id above 0 loads the stored client in the background; otherwise a blank client is
        // built right away. Both paths call loadClientInformations only once clientToEdit is set.
        if (argumentIdClient > 0) {
            new GetClientIDTask(argumentIdClient, requireContext()) {
                @Override
                public void onValidate(Client client) {
                    // A client that cannot be loaded closes the whole host activity instead of
                    // showing an empty form.
                    if(client == null) {
                        requireActivity().finish();
                    }
                    else {
                        clientToEdit = client;

                        JsonArray finalJsonArray = new JsonArray();
                        if (clientToEdit.getCategory() == Client.CATEGORY_PERSON) {
                            // The category picks the template. A category that is neither person
                            // nor entity leaves the array empty, so the invoicing-terms section is
                            // hidden. The template is copied, and the copied objects later become
                            // the view tags that getClient writes into.
                            finalJsonArray = MerchantAccount.Companion.getInstance().invoicingTerms.get("customer_physical").getAsJsonArray().deepCopy();
                        }
                        else if (clientToEdit.getCategory() == Client.CATEGORY_ENTITY) {
                            finalJsonArray = MerchantAccount.Companion.getInstance().invoicingTerms.get("customer_society").getAsJsonArray().deepCopy();
                        }

                        //pre-fill invoicing_terms from client
                        for (JsonElement element : finalJsonArray) {
                            // Each template term takes the stored value of the client term with
                            // the same id. Stored terms whose ids are not in the template are
                            // dropped when the array is replaced below. Example: template ids a
                            // and b, client terms b="x" and c="y" give a (template value) and
                            // b="x"; c is lost.
                            for (JsonElement element2 : clientToEdit.getInvoicingTerms()) {
                                if (element.getAsJsonObject().get("id").getAsString().equals(element2.getAsJsonObject().get("id").getAsString())) {
                                    element.getAsJsonObject().addProperty("value", element2.getAsJsonObject().get("value").getAsString());
                                }
                            }
                        }
                        clientToEdit.setInvoicingTerms(finalJsonArray);

                        loadClientInformations();
                    }
                }
            }.execute();
        } else {
            // A "TYPE" of 0, or no "TYPE" at all, makes a person; any other value makes an entity.
            int clientType = 0;
            if(getArguments() != null && getArguments().containsKey("TYPE")) {
                clientType = getArguments().getInt("TYPE");
            }
            clientToEdit = new Client(Client.UNDEFINED_ID, Client.CIVILITY_MR,
                    clientType == 0 ? Client.CATEGORY_PERSON : Client.CATEGORY_ENTITY,
                    false, "", "", "", "", "", "", "", "", "", "", null, "", "");
            // The category set just above is always person or entity, so one template is copied
            // with its default values unchanged.
            if (clientToEdit.getCategory() == Client.CATEGORY_PERSON) {
                clientToEdit.setInvoicingTerms(MerchantAccount.Companion.getInstance().invoicingTerms.get("customer_physical").getAsJsonArray().deepCopy());
            }
            else if (clientToEdit.getCategory()  == Client.CATEGORY_ENTITY) {
                clientToEdit.setInvoicingTerms(MerchantAccount.Companion.getInstance().invoicingTerms.get("customer_society").getAsJsonArray().deepCopy());
            }
            loadClientInformations();
        }

        // References can only be added through this button while the list is empty, so it adds at
        // most one. referencesAdapter is null until initListReferences runs, which for an existing
        // client happens only after the background fetch.
        addReferenceButton.setOnClickListener(v -> {
            if (referencesAdapter == null) {
                return;
            }
            if(referencesAdapter.getItemCount() == 0) {
                referencesAdapter.editReference(null, -1);
            }
            else {
                Toast.makeText(getContext().getApplicationContext(), R.string.impossible_operation, Toast.LENGTH_LONG).show();
            }
        });

        return view;
    }

    /**
     * charge les informations du client
     */
    private void loadClientInformations(){

        Debug.d(TAG, "loadClientInformations() is called");
        Debug.d(TAG, clientToEdit.getInvoicingTerms().toString());

        // Each term becomes a view through newTermElement. A null view (unknown type) is skipped.
        // A term that throws, for example one missing "value" or "name", is logged and skipped on
        // its own. Skipped terms never reach invoiceTermsEmitter, so getClient later leaves them
        // out.
        if (clientToEdit.getInvoicingTerms().size() > 0) {
            invoicingTermsLayout.setVisibility(View.VISIBLE);
            // Clears views left in the form by an earlier render before adding new ones.
            invoicingTermsLayoutForm.removeAllViews();

            for (int  i = 0; i < clientToEdit.getInvoicingTerms().size(); i++) {
                try {
                    JsonObject object = clientToEdit.getInvoicingTerms().get(i).getAsJsonObject();
                    View view = newTermElement(object);
                    if (view != null) {
                        invoicingTermsLayoutForm.addView(view);
                        invoiceTermsEmitter.add(view);
                    }
                }
                catch (Exception e) {
                    Debug.e(TAG, "Exception " + e.getMessage());
                }
            }
        }
        else {
            invoicingTermsLayout.setVisibility(View.GONE);
        }

        binding.setClient(clientToEdit);

        // Keeps the category in step with the type spinner, where position 0 is person and any
        // other is entity; getClient still recomputes the category from the position.
        spinnerFilterClient.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
                clientToEdit.setCategory(position == 0 ? Client.CATEGORY_PERSON : Client.CATEGORY_ENTITY);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // A "TYPE" argument selects that position (0 person, 1 entity) and locks the spinner so
        // the type cannot change.
        if(getArguments() != null && getArguments().containsKey("TYPE")) {
            spinnerFilterClient.setSelection(getArguments().getInt("TYPE"));
            spinnerFilterClient.setEnabled(false);
        }

        //Si l'utilisateur modifie un client existant
        if (clientToEdit.getId() > 0) {
            // The type selector is hidden for an existing client. load then sets the other
            // spinners from its fields, and the phone spinners are set from its stored country
            // codes.
            layoutTypeclient.setVisibility(View.GONE);
            load();
            setPositionSpinner(clientToEdit.getPhoneCountry(), true);
            setPositionSpinner(clientToEdit.getPhone2Country(), false);

        } else {
            // A new client has no codes yet, so both phone spinners fall back to the point-of-sale
            // country.
            setPositionSpinner(null, true);
            setPositionSpinner(null, false);
        }

        // A "product_barcode" argument becomes the client's reference. For an existing client the
        // host activity's edit is started at once, which requires the host to be an
        // EditClientActivity. This runs before the attribute and reference lists are created.
        argumentBarcode = getArguments() != null ? getArguments().getString("product_barcode") : null;
        if(argumentBarcode != null) {
            clientToEdit.setReference(argumentBarcode);

            //On terminie l'edition du client
            if (clientToEdit.getId() > 0) {
                //Si l'utisateur est en train d'éditer un client on la termine
                ((EditClientActivity)getActivity())._executeEditClient();
            }
        }

        // The attribute and reference lists are created last, after the client is final.
        loadClientAttributes();
        initListReferences();
    }

    /**
     * Instanciate UI element regarding the tag object type.
     * @param object the tag object
     * @return The element UI
     */
    private View newTermElement(JsonObject object) {

        // A term object may carry "type", which defaults to "text", plus "name" (shown as the
        // hint, label or prompt) and "value" (the initial input). Each built view is tagged with
        // the same object so that getClient can write into it.
        Debug.d(TAG,"newTermElement() is called");

        String type;
        if (object.has("type")) {
            type = object.get("type").getAsString();
        }
        else {
            type = "text";
        }

        Debug.d(TAG, "type = " + type);

        switch (type) {
            // The edit text is wrapped in a TextInputLayout, and getClient reads it back through
            // getEditText.
            case "text" : {
                TextInputEditText textView = new TextInputEditText(requireContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                TextInputLayout textInputLayout = new TextInputLayout(requireContext());
                LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                textView.setText(object.get("value").getAsString());
                textInputLayout.setLayoutParams(layoutParams2);
                textInputLayout.addView(textView, layoutParams);
                textInputLayout.setHint(object.get("name").getAsString());
                textInputLayout.setTag(object);
                return textInputLayout;
            }
            case "checkbox" : {
                CheckBox s = new CheckBox(requireContext());
                s.setText(object.get("name").getAsString());
                // The value is read as an integer: 1 checks the box and any other number leaves it
                // unchecked. getClient writes back the number 1 or 0.
                s.setChecked(object.get("value").getAsInt() == 1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0,10,0,10);
                s.setLayoutParams(layoutParams);
                s.setTag(object);
                return s;
            }
            case "select" : {
                List<String> list = new ArrayList<>();
                // The options are the "id" strings of "select_values", shown as they are. Without
                // "select_values" the spinner is empty, has no selected item, and getClient keeps
                // the term's old value.
                if (object.has("select_values")) {
                    JsonArray array = object.get("select_values").getAsJsonArray();
                    for (int i = 0; i < array.size(); i++) {
                        list.add(array.get(i).getAsJsonObject().get("id").getAsString());
                    }
                }
                Spinner spinner = new Spinner(requireContext());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0,10,0,10);
                spinner.setLayoutParams(layoutParams);
                spinner.setTag(object);
                spinner.setPrompt(object.get("name").getAsString());
                ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_item,list);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                // Selects the option whose text equals the stored value. With no match the spinner
                // keeps its default position.
                for (int i = 0; i < list.size(); i++) {
                    if (object.get("value").getAsString().equals(list.get(i))) {
                        spinner.setSelection(i);
                        break;
                    }
                }
                return spinner;
            }
            // Unknown types produce no view, and the caller skips them.
            default:return null;
        }
    }

    private void loadClientAttributes() {
        // The section is shown only when the local database reports client attributes. An existing
        // client's values come from the API "list" array. A null response, a JSON error or onError
        // leaves adapter null, so getAttributesClients returns null. A new client starts with an
        // empty list.
        if (MyApplication.getInstance().getDatabase().clientAttributesHelper.hasClientAtributes()) {
            layoutAttributes.setVisibility(View.VISIBLE);
            if (argumentIdClient > 0) {
                new ApiFulleAppsAsyncTask(requireActivity()) {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            try {
                                initListAttributes(ClientAttributesClient.fromArrayJSON(argumentIdClient, response.getJSONArray("list")));
                            } catch (JSONException e) {
                                Debug.e("ApiFulleAppsAsyncTask", "JSONException " + e.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError() {

                    }
                }.executeRoutine(new ApiFulleApps(requireActivity()).getClientAttributes(argumentIdClient), null);
            }
            else {
                initListAttributes(new ArrayList<>());
            }
        } else {
            layoutAttributes.setVisibility(View.GONE);
        }
    }

    private void initListReferences() {
        referencesAdapter = new ListClientReferencesAdapter((AppCompatActivity) getActivity(), clientToEdit.getReferences());
        listClientReferencesRecycler.setHasFixedSize(true);
        listClientReferencesRecycler.setAdapter(referencesAdapter);
    }

    private void initListAttributes(ArrayList<ClientAttributesClient> attributesClients) {
        adapter = new ListClientAttributesAdapter(getActivity(), attributesClients);
        listClientAttributesRecycler.setHasFixedSize(true);
        listClientAttributesRecycler.setAdapter(adapter);
    }

    /**
     * Returns null until the attribute list is built, which covers a hidden section or a fetch not
     * yet done or failed. Otherwise it returns an array with one JSON object per attribute,
     * possibly empty.
     */
    public JSONArray getAttributesClients() {
        if (adapter == null || adapter.getClientAttributesClient() == null) {
            return null;
        }
        JSONArray response = new JSONArray();
        if (adapter.getClientAttributesClient().size() > 0) {
            for (ClientAttributesClient client : adapter.getClientAttributesClient()) {
                response.put(client.toJson());
            }
        }
        return response;
    }

    /**
     * Chargement des informations en vue de la modification au moment
     * où l'utilisateur clique sur le bouton "Terminer"
     *
     * @return le client mis à jour avec les valeurs saisies
     */
    public Client getClient() {
        // The year stays 0 when "--" is selected, because parseInt fails on it.
        int year = 0;
        try {
            year = Integer.parseInt(yearAdapter.getItem(spinnerClientBirthYear.getSelectedItemPosition()));
        }
        catch (NumberFormatException e) {
            Debug.e(TAG,"NumberFormatException : " + e.getMessage());
        }
        catch (NullPointerException e) {
            Debug.e(TAG, "NullPointerException : " + e.getMessage());
        }

        try {
            // The civility is taken by position, using the same indexing as the civilities list
            // behind the spinner.
            clientToEdit.setCivility(civilities.get(contactCivilitySpinner.getSelectedItemPosition()).getId());
        } catch (NullPointerException e) {
            Debug.e(TAG,"NullPointerException : " + e.getMessage());
        }

        // Position 1 means entity and any other position means person, matching load's selection.
        clientToEdit.setCategory(spinnerFilterClient.getSelectedItemPosition() == 1 ? Client.CATEGORY_ENTITY : Client.CATEGORY_PERSON);

        // Position 0 yields the "no group" entry with id 0.
        clientToEdit.setGroup(groupAdapter.getItem(spinnerFromClientGroup.getSelectedItemPosition()));
        // Example: day "--" (position 0), month position 2 and year "--" give buildBirthDate(0, 3,
        // 0).
        int cD = spinnerClientBirthDay.getSelectedItemPosition();
        int cM = spinnerClientBirthMonth.getSelectedItemPosition() + 1;
        int cY = year;
        String birthDate = Client.buildBirthDate(cD, cM, cY);
        clientToEdit.setBirthDate(birthDate);
        // The selected country name is mapped back to its code through the same map that filled
        // the spinner.
        clientToEdit.setPhoneCountry(listCountry.getAllCountries().get(phoneCountry.getSelectedItem().toString()));
        clientToEdit.setPhone2Country(listCountry.getAllCountries().get(phone2Country.getSelectedItem().toString()));

        JsonArray jsonToSend = new JsonArray();

        //loop for each invoicing term view
        for (View v : invoiceTermsEmitter) {
            JsonObject term = (JsonObject) v.getTag();
            if (v instanceof TextInputLayout) {
                Debug.d(TAG, "TextInputLayout = " + ((TextInputLayout) v).getEditText().getText().toString());
                term.addProperty("value", ((TextInputLayout) v).getEditText().getText().toString());
            }
            else if (v instanceof CheckBox) {
                Debug.d(TAG, "CheckBox = " + (((CheckBox) v).isChecked() ? 1 : 0));
                term.addProperty("value", ((CheckBox) v).isChecked() ? 1 : 0);
            }
            else if (v instanceof Spinner && ((Spinner) v).getSelectedItem() != null) {
                Debug.d(TAG, "Spinner = " + ((Spinner) v).getSelectedItem().toString());
                term.addProperty("value", ((Spinner) v).getSelectedItem().toString());
            }
            jsonToSend.add(term);
        }

        Debug.d(TAG,"jsonTransmitterArray = " + jsonToSend);
        clientToEdit.setInvoicingTerms(jsonToSend);

        return clientToEdit;
    }

    public void load(){
        // Sets the type spinner to match the stored category: entity is position 1 and anything
        // else is position 0.
        spinnerFilterClient.setSelection(clientToEdit.getCategory() == Client.CATEGORY_ENTITY ? 1 : 0);
        // The group spinner starts at "no group" and only moves if the client's group id is found
        // further down.
        spinnerFromClientGroup.setSelection(0);
        // Selects the civility whose id matches. There is no break, so if ids repeat the last
        // match wins.
        for (int i = 0; i < civilities.size(); i++) {
            if(clientToEdit.getCivility() == civilities.get(i).getId()) {
                contactCivilitySpinner.setSelection(i);
            }
        }

        if (clientToEdit.getBirthYear() > 0) {
            // The "--" entry fails the parse and is skipped. A birth year older than the listed
            // range leaves the year spinner where it was.
            for (int i = 0; i < yearAdapter.getCount(); i++) {
                try {
                    if (clientToEdit.getBirthYear() == Integer.parseInt(yearAdapter.getItem(i))) {
                        spinnerClientBirthYear.setSelection(i);
                        break;
                    }
                }
                catch (NumberFormatException e) {
                    Debug.e(TAG, "NumberFormatException " + e.getMessage());
                }
            }
        }
        if (clientToEdit.getBirthMonth() > 0) {
            // Example: birth month 3 selects position 2, and birth day 15 selects position 15,
            // which shows "15".
            spinnerClientBirthMonth.setSelection(clientToEdit.getBirthMonth() - 1);
        }
        if (clientToEdit.getBirthDay() > 0) {
            spinnerClientBirthDay.setSelection(clientToEdit.getBirthDay());
        }

        if (clientToEdit.getGroup() != null) {

            for (int i = 0; i < groupAdapter.getCount(); i++) {
                if (clientToEdit.getGroup().getId() == groupAdapter.getItem(i).getId()) {
                    spinnerFromClientGroup.setSelection(i);
                    break;
                }
            }
        }
    }

    private void setPositionSpinner (String code, boolean phone) {
        int positionSpinner;

        // A missing or empty code falls back to the point-of-sale country. A code not in the
        // country map falls back to the entry named by the country_french string. The phone flag
        // picks the first spinner when true and the second when false.
        if (code == null || code.isEmpty()) {
            code = MyApplication.getPointOfSaleInfos().getCountry().getCode();
        }

        if (listCountry.getAllCountries().containsValue(code)) {
            String countryName = listCountry.getCountryByCode(code);

            // The code is turned into its display name, because the shared adapter holds names and
            // getPosition matches by name.
            positionSpinner = spinnerAdapter.getPosition(countryName);
        }
        else {
            positionSpinner = spinnerAdapter.getPosition(getContext().getResources().getString(R.string.country_french));
        }
        if (phone) {
            phoneCountry.setSelection(positionSpinner);
        }
        else {
            phone2Country.setSelection(positionSpinner);
        }
    }
}
