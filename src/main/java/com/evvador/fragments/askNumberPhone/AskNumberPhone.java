/*
 * Fragment that asks for a phone number through either a compact text field or a numeric keyboard
 * layout, chosen by modeCompact, with a country spinner filled from ListCountry. Callers read the
 * result with getNumberPhone, which validates the typed number with libphonenumber against the
 * selected country and returns the country code with the E.164 form, or throws
 * NotAPhoneNumberException after the error is shown in the active input.
 */
package com.evvador.fragments.askNumberPhone;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.evvador.R;
import com.evvador.datas.clients.Client;
import com.evvador.datas.views.ListCountry;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumericKeyboardView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Set;

public class AskNumberPhone extends Fragment {

    public static final String TAG = "AskNumberPhone";
    /**
     * These negative codes pick the message in showErrorPhoneNumber; any other code shows the
     * invalid-number message.
     */
    private static final int CODE_ERR_PHONE_NOT_VALID = -15;
    private static final int CODE_ERR_PHONE_USED = -14;
    private static final int CODE_ERR_PHONE_NOT_MOBILE = -16;
    private Activity ctx;
    private ArrayAdapter<String> spinnerAdapter;
    private ListCountry listCountry;
    private String country;
    private String phone;
    /**
     * Written only when validNumber accepts a mobile number, so getNumberPhone returns it only
     * after a successful validation.
     */
    private String phoneNumberInternational = "";
    private NumericKeyboardView keyboardView;
    private Client client;
    private TextView or_clibk_btn_client;
    private TextView title;
    private Spinner spinnerCountry;
    private TextInputLayout phoneTextView;
    private boolean modeCompact;

    /**
     * The system rebuilds the fragment with this: ctx is then its activity and modeCompact comes
     * back from the arguments.
     */
    public AskNumberPhone() {
    }

    public AskNumberPhone(Activity ctx,  Client client, boolean modeCompact){
        this.ctx = ctx;
        this.client = client;
        this.modeCompact = modeCompact;
        Bundle args = new Bundle();
        args.putBoolean("modeCompact", modeCompact);
        setArguments(args);
    }

    /**
     * Fills the active input with the client's mobile number, or clears it for null. Before
     * onViewCreated the views are null and only the field is stored; onViewCreated calls this
     * again so the stored client reaches the input.
     */
    public void setClient(Client client) {
        this.client = client;
        if(this.client != null) {
            if (modeCompact) {
                if (phoneTextView != null && phoneTextView.getEditText() != null) {
                    phoneTextView.getEditText().setText(this.client.getMobile());
                }
            } else {
                if (keyboardView != null) {
                    keyboardView.setInputText(client.getMobile());
                }
            }
        } else {
            if (modeCompact) {
                if (phoneTextView != null && phoneTextView.getEditText() != null) {
                    phoneTextView.getEditText().setText("");
                }
            } else {
                if (keyboardView != null) {
                    keyboardView.setInputText("");
                }
            }
        }
    }

    public AskNumberPhone(Activity ctx,  Client client){
        this(ctx, client, false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Needed after recreation, when the empty constructor left ctx null and modeCompact false.
        if (ctx == null) ctx = getActivity();
        if (getArguments() != null) modeCompact = getArguments().getBoolean("modeCompact");
        return modeCompact ?
                inflater.inflate(R.layout.ask_number_phone_compact_fragment, container, false) :
                inflater.inflate(R.layout.dialog_ask_number_phone, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Debug.d(TAG, "onViewCreated() is called");
        if (modeCompact) {
            phoneTextView = view.findViewById(R.id.phone);
            phoneTextView.setHelperText(requireContext().getResources().getString(R.string.help_phone_number));
        } else {
            title = view.findViewById(R.id.title_ask_number_phone);
            or_clibk_btn_client = view.findViewById(R.id.or_clibk_btn_client);
            or_clibk_btn_client.setVisibility(View.VISIBLE);
            keyboardView = view.findViewById(R.id.MyKeyboardView);
        }
        setClient(client);
        spinnerCountry = view.findViewById(R.id.spinnerCountry);
        listCountry = new ListCountry(ctx);
        // Spinner entries are the keys of the activated-country map, in its key order; the values
        // are the region codes that validNumber and getNumberPhone look up by the selected key.
        Set<String> keySet = listCountry.getActivatedCountries().keySet();
        String[] spinnerArray = keySet.toArray(new String[0]);
        spinnerAdapter = new ArrayAdapter<>(ctx,
                android.R.layout.simple_spinner_dropdown_item, spinnerArray);
        spinnerCountry.setAdapter(spinnerAdapter);
        // Runs after the adapter is set, since the selection is resolved by adapter position.
        setPositionSpinner();
    }


    /**
     * Only keyboard mode reacts, and null or empty messages are ignored. "RAZ" clears the input
     * and restores the default title and the client link; any other text clears the input, hides
     * the link and becomes the title.
     */
    public void setText ( String message ) {
        if(message != null && !message.isEmpty() && !modeCompact) {
            if(message.equals("RAZ")){
                keyboardView.setInputText("");
                or_clibk_btn_client.setVisibility(View.VISIBLE);
                title.setText(ctx.getResources().getString(R.string.ask_number_phone));
            } else {
                keyboardView.setInputText("");
                or_clibk_btn_client.setVisibility(View.GONE);
                title.setText(message);
            }
        }
    }


    /**
     * Parses with the selected country as default region, so a number without a + prefix is read
     * in that country's plan. Unparseable or invalid numbers get the invalid-number error; valid
     * numbers whose type is neither MOBILE nor FIXED_LINE_OR_MOBILE, e.g. a FIXED_LINE landline,
     * get the not-mobile error. On success the E.164 form goes into phoneNumberInternational; on
     * failure the error is shown before false is returned.
     */
    private boolean validNumber(String phone){
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        boolean validate;
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phone, listCountry.getActivatedCountries().get(spinnerCountry.getSelectedItem().toString()));
            validate = phoneUtil.isValidNumber(number);
            if (!validate) {
                showErrorPhoneNumber(CODE_ERR_PHONE_NOT_VALID);
                return validate;
            }

            PhoneNumberUtil.PhoneNumberType type =  phoneUtil.getNumberType(number);
            if(type.equals(PhoneNumberUtil.PhoneNumberType.MOBILE)
                    || type.equals(PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE)) {
                phoneNumberInternational = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
            } else {
                showErrorPhoneNumber(CODE_ERR_PHONE_NOT_MOBILE);
                validate = false;
            }

        } catch (NumberParseException e) {
            Debug.e("NumberParseException was thrown: ", e.toString());
            validate = false;
            showErrorPhoneNumber(CODE_ERR_PHONE_NOT_VALID);
        }

        return validate;
    }

    public void showErrorPhoneNumber(final int errorCode){
        switch (errorCode){
            case CODE_ERR_PHONE_NOT_VALID:
                setError(ctx.getString(R.string.error_phone_number));
                break;
            case CODE_ERR_PHONE_USED:
                setError(ctx.getString(R.string.error_phone_number_is_already_used));
                break;
            case CODE_ERR_PHONE_NOT_MOBILE:
                setError(ctx.getString(R.string.error_phone_number_not_mobile));
                break;
            default:
                setError(ctx.getString(R.string.error_phone_number));
        }
    }

    /**
     * Compact mode puts the message on the text layout; keyboard mode clears the typed digits
     * first, then shows the message on the keyboard view.
     */
    public void setError(String message) {
        if (modeCompact) {
            phoneTextView.setErrorEnabled(true);
            phoneTextView.setError(message);
        } else {
            keyboardView.setInputText("");
            keyboardView.setErrorText(message);
        }
    }

    /**
     * Selects the point of sale's country when its code is among the activated values, otherwise
     * the entry named by the country_french string; positions are found by display name.
     */
    private void setPositionSpinner(){
        int positionSpinner = 0;
        String countryCodePointOfSale = MyApplication.getPointOfSaleInfos().getCountry().getCode();
        if(listCountry.getActivatedCountries().containsValue(countryCodePointOfSale)){
            String country = listCountry.getCountryByCode(countryCodePointOfSale);
            positionSpinner = spinnerAdapter.getPosition(country);
        }else{
            positionSpinner = spinnerAdapter.getPosition(ctx.getResources().getString(R.string.country_french));
        }
        spinnerCountry.setSelection(positionSpinner);
    }

    /**
     * Reads the region code for the selected entry and the text of whichever input the mode uses.
     * An empty input throws without showing an error; an invalid one throws after validNumber has
     * shown its message. The array holds the region code and the E.164 number, not the raw text.
     */
    public String[] getNumberPhone() throws NotAPhoneNumberException {
        country = listCountry.getActivatedCountries().get(spinnerCountry.getSelectedItem().toString());
        if (modeCompact) {
            if (phoneTextView.getEditText() != null) {
                phone = phoneTextView.getEditText().getText().toString();
            }
        } else {
            phone = keyboardView.getInputText();
        }
        if (phone.isEmpty()) {
            throw new NotAPhoneNumberException();
        } else  {
            if(!validNumber(phone)) throw new NotAPhoneNumberException();
        }
        Debug.d(TAG, "getNumberPhone :  / phone " + phone + " / country " + country );
        return new String[]{country, phoneNumberInternational};
    }

    /**
     * An inner class, so getMessage can read the fragment's ctx; every instance reports the same
     * localized ask_number_error text.
     */
    public class NotAPhoneNumberException extends Exception {
        private final String TAG = "NotAPhoneNumberException";
        public String getMessage() {
            return ctx.getResources().getString(R.string.ask_number_error);
        }
    }
}
