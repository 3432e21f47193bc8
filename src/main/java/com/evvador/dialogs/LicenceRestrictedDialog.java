/*
 * Shows a restriction notice with the caller's message resource, the resaler's support mail and
 * phone, and a support-request button. The edit-subscription button appears only for Stripe
 * resalers and opens the subscription link in WebViewActivity. The buttons are stacked vertically
 * where left_drawer is false, and back closes the dialog, optionally stepping the activity back
 * too.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.activities.WebViewActivity;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.utility.MyApplication;

public class LicenceRestrictedDialog extends MyDialog {

    public static final String TAG = "LicenceRestrictedDialog";

    public LicenceRestrictedDialog(Activity activity, int messageRes, boolean backOnDismiss) {
        super(activity, View.inflate(activity, R.layout.dialog_restricted_licence, null), R.string.edit_subscription, R.string.back, R.string.back);
        setTitle(activity.getString(R.string.restriction));

        TextView page_title = getView().findViewById(R.id.textViewMessage);
        TextView textViewMail = getView().findViewById(R.id.textViewMail);
        TextView textViewPhone = getView().findViewById(R.id.textViewPhone);
        Button btn_ask_support = getView().findViewById(R.id.btn_ask_support);
        page_title.setText(messageRes);
        // No try/catch here, so an exception from the MerchantAccount calls escapes the
        // constructor, unlike in LicenceExpiredDialog.
        textViewMail.setText(MerchantAccount.Companion.getInstance().getResaler().getSupportMail());
        textViewPhone.setText(MerchantAccount.Companion.getInstance().getResaler().getSupportPhone());
        btn_ask_support.setOnClickListener(v -> new AskSupportDialog(activity).show());

        // The neutral and positive buttons start hidden; the positive is shown again only for a
        // Stripe resaler.
        setNeutralVisibility(View.GONE);
        setPositiveVisibility(View.GONE);
        setNeutralVisibility(View.GONE);

        if(MerchantAccount.Companion.getInstance().resaler.isResalerStripe()) {
            setPositiveVisibility(View.VISIBLE);
            setPositiveListener(v -> {
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("URL", MyApplication.getInstance().getDatabase().accountHelper.getSubscriptionLink());
                // This is the same request code 9869 that LicenceExpiredDialog uses for the same
                // subscription link.
                activity.startActivityForResult(intent, 9869);
            });
        }

        setButtonsVertical();
        setNegativeListener(v -> {
            dismiss();
            if(backOnDismiss) {
                activity.onBackPressed();
            }
        });
    }

    /**
     * Defaults backOnDismiss to false, so back only closes the dialog.
     */
    public LicenceRestrictedDialog(Activity activity, int messageRes) {
        this(activity, messageRes, false);
    }
}
