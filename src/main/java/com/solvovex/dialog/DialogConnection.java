/*
 * The constructor writes the currency into the caller's settings object and works out the machine
 * family; nothing connects until show. Show builds the CoinAcceptor with a listener that turns the
 * first CONNECTED into dismiss plus onSuccess, and each ERROR into onError.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.evvador.R;
import com.solvovex.CoinAcceptor;
import com.solvovex.HandlerCoinAcceptor;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.error.ErrorCoinAcceptor;
import com.solvovex.utility.preference.PreferenceFieldConstant;
import com.solvovex.utility.preference.ReadWritePreference;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connects to the cash machine of these settings while it waits: onSuccess gets the machine once
 * it answered, onError the failure (ErrorCoinAcceptor's code and text).
 */
public abstract class DialogConnection extends Dialog {

    private final Activity activity;
    private final JSONObject preferences;
    private final CoinAcceptorTypeConstant type;
    private CoinAcceptor coinAcceptor;

    /**
     * @param type     the family of the machine; null for the family of the model in the settings
     * @param currency ISO 4217 code of the cash
     */
    public DialogConnection(Activity activity, JSONObject preferences, CoinAcceptorTypeConstant type, String currency) {
        super(activity);
        this.activity = activity;
        this.preferences = preferences;
        try {
            // This changes the caller's JSONObject, so the currency travels with the settings
            // handed to CoinAcceptor in show.
            preferences.put(PreferenceFieldConstant.CURRENCY.toString(), currency);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // An anonymous subclass with nothing to load, used only to read the model from these
        // settings.
        CoinAcceptorModel model = new ReadWritePreference(preferences) {
            @Override
            public void getAllPreferences() {
            }
        }.getModelTypeCoinAcceptor();
        this.type = type != null ? type : CoinAcceptorTypeConstant.fromModel(model);
        setTitle(R.string.connection_glory);
        setContentView(new ProgressBar(activity));
    }

    public abstract void onSuccess(CoinAcceptor coinAcceptor);

    public abstract void onError(int error, String textError);

    @Override
    public void show() {
        super.show();
        // Neither the argument nor the model gave a family, so this fails at once instead of
        // building a machine.
        if (type == null) {
            onError(ErrorCoinAcceptor.PROGRAM_INNER_ERROR, new ErrorCoinAcceptor(activity).getString(ErrorCoinAcceptor.PROGRAM_INNER_ERROR));
            return;
        }
        // Each show builds a fresh CoinAcceptor, kept in the field so the listener can hand it to
        // onSuccess.
        coinAcceptor = new CoinAcceptor(activity, preferences, msg -> {
            // isShowing gates both branches, so once the first CONNECTED has dismissed the dialog,
            // later events are ignored; an ERROR leaves the dialog open for the subclass to close.
            if (msg.what == HandlerCoinAcceptor.CONNECTED && isShowing()) {
                dismiss();
                onSuccess(coinAcceptor);
            } else if (msg.what == HandlerCoinAcceptor.ERROR && isShowing()) {
                Bundle error = (Bundle) msg.obj;
                onError(error.getInt("TypeError"), error.getString("TypeErrorMessage"));
            }
            return true;
        }, type);
    }
}
