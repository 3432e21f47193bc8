/*
 * Builds the blocking notice for an expired licence: a message, the given mail and phone, a
 * support button, and a back button that calls the subclass's onValid. Optional actions appear
 * only from account state: a subscription page for Stripe resalers, and a switch to free mode.
 * Errors while reading MerchantAccount are logged rather than thrown, so the dialog still builds
 * with only its default buttons.
 */
package com.evvador.dialogs;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.evvador.activities.HomeActivity;
import com.evvador.activities.WebViewActivity;
import com.evvador.datas.LicenceManager;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;

public abstract class LicenceExpiredDialog extends MyDialog {
    public static final String TAG = "LicenceExpiredDialog";

    /**
     * Points at this dialog; the free-licence callback uses it to close the expired dialog once
     * the switch succeeds.
     */
    public LicenceExpiredDialog that;
    private final String userKey;

    protected LicenceExpiredDialog(Activity activity, String userKey, String mail, String phone, boolean isAuthorizedToUseFreeMod) {
        // All three labels are the back text. Only the negative button stays visible, because the
        // positive is hidden below and MyDialog starts the neutral as GONE.
        super(activity, View.inflate(activity, R.layout.dialog_expired_licence, null), R.string.back, R.string.back, R.string.back);
        setTitle(String.format(activity.getString(R.string.expired_account), activity.getString(R.string.app_name)));
        try {
            // If getting the account throws, the error is logged and the subtitle is left unset.
            setSubTitle(MerchantAccount.Companion.getInstance().getMail());
        } catch (Exception e) {
            Debug.e(TAG,"Exception " + e.getMessage());
        }
        that = this;

        this.userKey = userKey;

        TextView page_title = getView().findViewById(R.id.textViewMessage);
        TextView textViewMail = getView().findViewById(R.id.textViewMail);
        TextView textViewPhone = getView().findViewById(R.id.textViewPhone);
        LinearLayout layout_free_licence = getView().findViewById(R.id.layout_free_licence);

        Button btn_free_licence = getView().findViewById(R.id.btn_free_licence);
        Button btn_view_offers = getView().findViewById(R.id.btn_view_offers);
        Button btn_view_subscription = getView().findViewById(R.id.btn_view_subscription);

        Button btn_ask_support = getView().findViewById(R.id.btn_ask_support);

        page_title.setText(activity.getString(R.string.error_expired_account));
        textViewMail.setText(mail);
        textViewPhone.setText(phone);
        btn_view_subscription.setVisibility(View.GONE);
        layout_free_licence.setVisibility(View.GONE);
        setPositiveVisibility(View.GONE);

        // A NullPointerException from the account lookups skips the remaining optional actions.
        // The support and back listeners are still set, because they come after this block.
        try {
            if(MerchantAccount.Companion.getInstance().resaler.isResalerStripe()) {
                btn_view_subscription.setVisibility(View.VISIBLE);
                btn_view_subscription.setOnClickListener(v -> {
                    Intent intent = new Intent(activity, WebViewActivity.class);
                    intent.putExtra("URL", MyApplication.getInstance().getDatabase().accountHelper.getSubscriptionLink());
                    activity.startActivityForResult(intent, 9869);
                });
            }
            try {
                // Free mode is offered only when all three hold: the caller's flag is true,
                // LicenceManager.enableFreeMode(activity) returns true, and the account is a
                // trial. A missing resource here is logged and leaves the layout hidden.
                if (isAuthorizedToUseFreeMod && LicenceManager.enableFreeMode(activity)) {
                    if(MerchantAccount.Companion.getInstance().isTrial()) {
                        layout_free_licence.setVisibility(View.VISIBLE);
                        btn_free_licence.setOnClickListener(v -> new SwitchLicenceDialog(activity) {
                            @Override
                            public void onSwitched() {
                                // Inside this anonymous subclass, dismiss() closes the switch
                                // dialog itself. The expired dialog is then closed through that,
                                // and HomeActivity resynchronizes with false; any other activity
                                // type only logs the ClassCastException.
                                dismiss();
                                LicenceExpiredDialog.this.that.dismiss();
                                try {
                                    ((HomeActivity)activity).lSynchronize(false);
                                }catch (ClassCastException e) {
                                    Debug.e("SwitchLicenceDialog","ClassCastException " + e.getMessage());
                                }
                            }
                        });
                    }
                }
            } catch (Resources.NotFoundException  e){
                Debug.e(TAG,"Resources.NotFoundException " + e.getMessage());
            }
        } catch (NullPointerException e) {
            Debug.e(TAG,"NullPointerException " + e.getMessage());
        }

        // The back button only runs onValid; closing the dialog is left to the subclass.
        setNegativeListener(v -> onValid());

        btn_ask_support.setOnClickListener(v -> new AskSupportDialog(activity, userKey).show());
        btn_view_offers.setVisibility(View.GONE);
    }

    public abstract void onValid();
}
