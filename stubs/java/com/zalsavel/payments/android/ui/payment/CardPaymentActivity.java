// Stand-in for the card payment SDK's payment screen (com.zalsavel.payments.android), not served.
// It can reach no card reader nor card network, so it answers every payment it is started for as
// failed, for the reason that no reader is connected.
package com.zalsavel.payments.android.ui.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalsavel.payments.android.payment.TransactionReference;

public class CardPaymentActivity extends Activity {
    public static final String RESULT_PAYLOAD = "CardPaymentActivity::Result::Payload";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent().putExtra(RESULT_PAYLOAD, new CardPaymentResult.Failed("No card reader connected")));
        finish();
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, CardPaymentActivity.class);
        }

        public IntentBuilder amount(long amountInCents) {
            intent.putExtra("amount", amountInCents);
            return this;
        }

        public IntentBuilder reference(TransactionReference reference) {
            intent.putExtra("reference", reference.getId());
            return this;
        }

        public IntentBuilder enableTipping(boolean enabled) {
            intent.putExtra("tipping", enabled);
            return this;
        }

        public IntentBuilder enableInstalments(boolean enabled) {
            intent.putExtra("instalments", enabled);
            return this;
        }

        public IntentBuilder enableLogin(boolean enabled) {
            intent.putExtra("login", enabled);
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
