// Stand-in for the payment terminal SDK (com.fenlalio.smartsdk), not served: the extras of a
// request to the terminal app, filled by the builders of the payment, refund and void requests.
package com.fenlalio.smartsdk;

import android.os.Bundle;

public abstract class TerminalRequest {
    public final Bundle extras = new Bundle();

    @SuppressWarnings("unchecked")
    public abstract static class Builder<B extends Builder<B, R>, R extends TerminalRequest> {
        final R request;

        protected Builder(R request) {
            this.request = request;
        }

        protected B put(String key, Object value) {
            if (value instanceof Double) request.extras.putDouble(key, (Double) value);
            else if (value instanceof Integer) request.extras.putInt(key, (Integer) value);
            else if (value instanceof Boolean) request.extras.putBoolean(key, (Boolean) value);
            else request.extras.putString(key, String.valueOf(value));
            return (B) this;
        }

        public B currency(Currency currency) {
            return put("currency", currency.name());
        }

        public B fixedPinpad(boolean fixed) {
            return put("fixed_pinpad", fixed);
        }

        public B foreignTransactionId(String id) {
            return put("foreign_transaction_id", id);
        }

        public B printMerchantReceipt(int mode) {
            return put("print_merchant_receipt", mode);
        }

        public B printCustomerReceipt(int mode) {
            return put("print_customer_receipt", mode);
        }

        public B productAmount(double amount) {
            return put("amount", amount);
        }

        public B reference(String reference, int type) {
            put("reference_number_type", type);
            return put("reference_number", reference);
        }

        public B tippingModeEnabled(boolean enabled) {
            return put("tipping_mode", enabled);
        }

        public B tipAmount(double amount) {
            return put("tip_amount", amount);
        }

        public R build() {
            return request;
        }
    }
}
