/*
 * Builds a two-field form in code, prefilled from the local asset settings. On OK it sends the
 * values to the back office, together with the payment means stored locally. The settings are
 * written locally only when the answer's code is positive, preferring the object the server sends
 * back over what was sent; then the dialog closes and onValid runs. Any failure keeps the dialog
 * open with an error, so the entry can be sent again.
 */
package com.evvador.dialogs;

import android.content.Context;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.evvador.R;
import com.evvador.http.api.ApiFulleAppsAsyncTask;
import com.evvador.http.api.ApiFulleAppsRequest;
import com.evvador.utility.MyApplication;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Settings of the assets (credit notes): how many days they stay valid, and whether one is used
 * only at the point of sale that made it. Saved on the back office (POST /assets/settings), then
 * locally.
 */
public abstract class AssetConfigDialog extends MyDialog {

    public AssetConfigDialog(Context ctx) {
        super(ctx, new LinearLayout(ctx));
        setTitle(R.string.assets);
        LinearLayout layout = (LinearLayout) getView();
        layout.setOrientation(LinearLayout.VERTICAL);

        TextInputLayout daysLayout = new TextInputLayout(ctx);
        daysLayout.setHint(ctx.getString(R.string.asset_validity_days));
        TextInputEditText days = new TextInputEditText(daysLayout.getContext());
        days.setInputType(InputType.TYPE_CLASS_NUMBER);
        days.setText(String.valueOf(MyApplication.getInstance().getDatabase().assetSettingHelper.getExpirationDays()));
        daysLayout.addView(days);
        layout.addView(daysLayout);

        CheckBox privacy = new CheckBox(ctx);
        privacy.setText(R.string.asset_privacy);
        // The stored privacy flag is an int and only 1 counts as checked; on OK the box sends back
        // 1 or 0.
        privacy.setChecked(MyApplication.getInstance().getDatabase().assetSettingHelper.getPrivacy() == 1);
        layout.addView(privacy);

        setNegativeListener(v -> dismiss());
        setPositiveListener(v -> {
            JSONObject settings = new JSONObject();
            try {
                // An empty or non-numeric entry throws NumberFormatException, handled like a JSON
                // error: the days field shows the error and nothing is sent.
                settings.put("expiration_days", Integer.parseInt(days.getText().toString()));
                settings.put("privacy", privacy.isChecked() ? 1 : 0);
                // Payment means are not edited in this form; the locally stored ones are read and
                // sent back as they are.
                settings.put("payment_means", new JSONArray(MyApplication.getInstance().getDatabase().assetSettingHelper.getPaymentMeans()));
            } catch (JSONException | NumberFormatException e) {
                daysLayout.setError(ctx.getString(R.string.error_entry));
                return;
            }
            new ApiFulleAppsAsyncTask(ctx) {
                @Override
                public void onSuccess(JSONObject result) {
                    // optInt gives 0 when code is missing or not a number, and that counts as a
                    // failure.
                    if (result.optInt("code") > 0) {
                        // If the answer carries no object, the settings just sent are stored
                        // instead, so local storage matches the request.
                        MyApplication.getInstance().getDatabase().assetSettingHelper.insert(result.optJSONObject("object") != null ? result.optJSONObject("object") : settings);
                        // The dialog closes and onValid runs only after the local insert.
                        dismiss();
                        onValid();
                    } else {
                        AlertView.showError(R.string.error_retry, ctx);
                    }
                }

                @Override
                public void onError() {
                    // A failed request dismisses nothing, so the entries stay and OK can be
                    // pressed again.
                    AlertView.showError(R.string.error_retry, ctx);
                }
            }.executeRoutine(new ApiFulleAppsRequest("POST", "/assets/settings", settings), null);
        });
    }

    public abstract void onValid();
}
