// Stand-in for the card payment SDK's refund screen (com.zalsavel.payments.android), not served.
// It can reach no card network, so it answers every refund it is started for as failed.
package com.zalsavel.payments.android.ui.refunds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.zalsavel.payments.android.payment.TransactionReference;
import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload;

public class RefundsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK, new Intent()
                .putExtra("RefundsActivity::Result::Request", getIntent().getExtras() == null ? new Bundle() : getIntent().getExtras())
                .putExtra("RefundsActivity::Result::Payload", new RefundResult.Failed(new RefundResult.Reason("No card network reachable"))));
        finish();
    }

    public static class IntentBuilder {
        private final Intent intent;

        public IntentBuilder(Context context) {
            intent = new Intent(context, RefundsActivity.class);
        }

        public IntentBuilder cardPayment(CardPaymentPayload payment) {
            intent.putExtra("card_payment", payment.getReferenceId());
            return this;
        }

        public IntentBuilder reference(TransactionReference reference) {
            intent.putExtra("reference", reference.getId());
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
