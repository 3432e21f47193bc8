/*
 * Starts coin acceptor payments and owns the callback that each `DialogCoinAcceptor` reports to
 * through `getCallback`. `showCoinAcceptor` reads optional `Bundle` flags and refreshes the online
 * preference. For a CashKeeper device, unless the flag turns it off, it first shows a payment mean
 * dialog that fixes the amount; otherwise it goes straight to `openDialogTransaction`. That method
 * builds the payment dialog with this manager and shows it, going through `PermissionManager` for
 * refunds.
 */
package com.solvovex.payment;

import android.app.Activity;
import android.os.Bundle;

import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.manager.PermissionManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.Debug;
import com.solvovex.CoinAcceptor;
import com.solvovex.glory.Tools;
import com.solvovex.utility.CoinAcceptorTypeConstant;

public class PaymentCoinAcceptorManager {

    private final CoinAcceptorInterface callback;
    private boolean isCoinAcceptorOnline;

    public PaymentCoinAcceptorManager(CoinAcceptorInterface callback) {
        this.callback = callback;
    }

    private final String TAG = "CoinAcceptorManager";

    public void showCoinAcceptor(Activity context, float amount, CoinAcceptor coinAcceptor, Movement movement) {
        // With no extra options, `openPaymentMeanDialog` stays true.
        showCoinAcceptor(context, amount, coinAcceptor, movement, null);
    }

    public void showCoinAcceptor(final Activity ctx,
                                 final float amountToPay,
                                 final CoinAcceptor coinAcceptor,
                                 Movement movement,
                                 Bundle moreInfos) {
        Tools.writeLogCoinAcceptor(TAG + " in showCoinAcceptor()");
        boolean openPaymentMeanDialog = true;
        if (moreInfos != null) {
            Tools.writeLogCoinAcceptor(TAG + " in showCoinAcceptor()/MoreInfos");
            // Keys that `getEnum` does not recognise are skipped; only the CashKeeper flag is
            // read.
            for (String key : moreInfos.keySet()) {
                KeyInfos keyInfo = KeyInfos.getEnum(key);
                if(keyInfo != null) {
                    switch (keyInfo) {
                        case CashKeeperOpenPaymentMeanDialog:
                            openPaymentMeanDialog = moreInfos.getBoolean(keyInfo.toString());
                            break;
                    }
                }
            }
        }

        isCoinAcceptorOnline = LocalPreferenceManager.getInstance(ctx).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);


        // The payment mean dialog is shown only for CashKeeper devices with the flag left true;
        // every other case opens the payment dialog directly.
        if(coinAcceptor.getTypeCoinAcceptor() == CoinAcceptorTypeConstant.CashKeeper && openPaymentMeanDialog) {
            showCashKeeperCoinAcceptor(ctx, amountToPay, coinAcceptor, new Movement(movement), isCoinAcceptorOnline);
        } else {
            openDialogTransaction(ctx, new Movement(movement), amountToPay, coinAcceptor);
        }
    }

    private void showCashKeeperCoinAcceptor(final Activity ctx, final float amountToPay, final CoinAcceptor coinAcceptor, Movement movement, boolean isOnline) {

        new PaymentMeanDialog(ctx, -99L, null, movement, amountToPay, -1, true) {

            @Override
            public void onRemove(int pos) {

            }

            @Override
            public void onValid(Movement m, boolean b) {

                // A negative `amountToPay` is a refund. A chosen sum at or beyond it is capped:
                // with `amountToPay` -10, a sum of -12 gives amount 10 and a sum of -4 gives 4.
                if(amountToPay < 0f) {//remboursement
                    if(m.getSum() <= amountToPay)
                        m.setAmount(Math.abs(amountToPay));
                    else
                        m.setAmount(Math.abs(m.getSum()));
                } else {
                    // For a sale, a larger choice is capped, so 12 chosen for 10 gives 10; a
                    // smaller sum is kept as it is.
                    if(m.getSum() >= amountToPay)
                        m.setAmount(Math.abs(amountToPay));
                }

                // Only the sign of the quantity is kept, before `m.getSum()` becomes the amount
                // the payment dialog asks for.
                m.setQuantity(m.getQuantity() > 0 ? 1 : -1);

                PaymentCoinAcceptorManager.this.openDialogTransaction(ctx, m, m.getSum(), coinAcceptor);
            }
        }.show();
    }

    private void openDialogTransaction(final Activity ctx, Movement movement, final float amountToPay, final CoinAcceptor coinAcceptor) {
        Debug.traceLog(ctx, TAG, "openDialogTransaction() is called");

        final DialogCoinAcceptor dTransaction = new DialogCoinAcceptor(ctx, this, movement, amountToPay, coinAcceptor);

        if(amountToPay < 0f) {//remboursement
            Debug.traceLog(ctx, TAG, "openDialogTransaction value < 0");
            // Refunds are shown only through `PermissionManager` with the code 26; sales are shown
            // at once.
            PermissionManager.execute(ctx, 26, dTransaction::show);
        } else {
            Debug.traceLog(ctx, TAG, "openDialogTransaction value > 0");
            dTransaction.show();
        }
    }

    public enum KeyInfos {
        CashKeeperOpenPaymentMeanDialog("cashkeeper_open_paymentMeanDialog");

        private final String keyName;

        KeyInfos(String keyName) {
            this.keyName = keyName;
        }

        @Override
        public String toString() {
            return keyName;
        }

        /**
         * Matches on the key string returned by `toString`, not on the constant name, and returns
         * null for an unknown key.
         */
        public static KeyInfos getEnum(String keyInfo) {
            for (KeyInfos key : values()) {
                if(keyInfo.equals(key.toString()))
                    return key;
            }
            return null;
        }
    }

    public CoinAcceptorInterface getCallback() {
        return callback;
    }
}
