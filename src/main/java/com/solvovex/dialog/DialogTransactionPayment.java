/*
 * The constructor only lays out the amounts and a cancel button. Show routes the machine's
 * Messages to onMachineEvent and then starts the transaction; from there every change comes from
 * those events. INVENTORY refreshes the two counters from the CoinAcceptor. PAID, CANCELLED and
 * INCOMPLETE close the dialog before calling the subclass, while ERROR is passed on with the
 * dialog still open.
 */
package com.solvovex.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvador.R;
import com.solvovex.CoinAcceptor;
import com.solvovex.HandlerCoinAcceptor;
import com.solvovex.payment.TransactionParameters;
import com.solvovex.utility.cash.Stacker;

import java.util.List;

/**
 * A payment (positive amount) or payout (negative amount) on the cash machine. Shown, it takes the
 * machine's events and runs the transaction; the subclass gets its outcome through the abstract
 * methods. While the customer pays in, amountInsertedByCustomer and restoToPayByCustomer follow
 * the machine's counts.
 */
public abstract class DialogTransactionPayment extends Dialog {

    protected final Activity ctx;
    protected final float amountToPay;
    protected final CoinAcceptor coinAcceptorFromPrincipaleModule;
    protected float amountInsertedByCustomer = 0f;
    /**
     * Starts at the full amount and is later taken from the CoinAcceptor's getRestToPay, not
     * computed here.
     */
    protected float restoToPayByCustomer;

    private final TextView insertedView;
    private final TextView restView;

    public DialogTransactionPayment(Activity ctx, float amountToPay, CoinAcceptor coinAcceptor) {
        super(ctx);
        this.ctx = ctx;
        this.amountToPay = amountToPay;
        this.coinAcceptorFromPrincipaleModule = coinAcceptor;
        this.restoToPayByCustomer = amountToPay;
        // Back and outside touches cannot close it: the dialog closes only when the machine
        // reports an outcome, so a cancel goes through the machine first.
        setCancelable(false);
        setTitle(R.string.coin_acceptor);

        LinearLayout root = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_transaction_payment, null);
        TextView amountView = new TextView(ctx);
        amountView.setText(ctx.getString(R.string.amount) + " : " + amountToPay);
        insertedView = new TextView(ctx);
        restView = new TextView(ctx);
        Button cancelButton = new Button(ctx);
        cancelButton.setText(R.string.action_cancel);
        // Only asks the machine to cancel; the dialog stays until the CANCELLED event arrives.
        cancelButton.setOnClickListener(v -> coinAcceptor.cancelPayment());
        root.addView(amountView);
        root.addView(insertedView);
        root.addView(restView);
        root.addView(cancelButton);
        setContentView(root);
        showAmounts();
    }

    public abstract void payment(String message, float sumPay, float sumRendu);

    public abstract void cancel(String message);

    public abstract void error(Bundle bundle);

    public abstract void incompleteTransaction(float amountInserted, float refundByCoinAcceptor, float notGivenBack);

    public abstract void listStackerInformations(List<Stacker> listStacker);

    public abstract void coinsInserted(float amountInserted, String message);

    @Override
    public void show() {
        super.show();
        // Set before payment starts, so the first events of this transaction come here.
        coinAcceptorFromPrincipaleModule.setHandlerCoinAccpetor(this::onMachineEvent);
        coinAcceptorFromPrincipaleModule.payment(new TransactionParameters(amountToPay));
    }

    private void showAmounts() {
        insertedView.setText(ctx.getString(R.string.client_coin_inserted) + " : " + amountInsertedByCustomer);
        restView.setText(ctx.getString(R.string.stay_to_cash) + " : " + restoToPayByCustomer);
    }

    private boolean onMachineEvent(Message msg) {
        // Only PAID, INCOMPLETE and ERROR read the Bundle; bundle stays null for text payloads
        // such as CANCELLED's.
        Bundle bundle = msg.obj instanceof Bundle ? (Bundle) msg.obj : null;
        switch (msg.what) {
            case HandlerCoinAcceptor.INVENTORY:
                amountInsertedByCustomer = coinAcceptorFromPrincipaleModule.getValueInStackerCollect();
                restoToPayByCustomer = coinAcceptorFromPrincipaleModule.getRestToPay();
                showAmounts();
                // The message passed is the rest-to-pay line just shown, label included.
                coinsInserted(amountInsertedByCustomer, restView.getText().toString());
                break;
            case HandlerCoinAcceptor.PAID:
                dismiss();
                payment(bundle.getString("msg"), bundle.getFloat("coinInserted"), bundle.getFloat("overPm"));
                List<Stacker> stackers = coinAcceptorFromPrincipaleModule.getStackers();
                // Checked after payment so the subclass hears the outcome first;
                // listStackerInformations is called at most once, with the whole list.
                for (Stacker stacker : stackers) {
                    if (stacker.isLow() || stacker.getHasErrorOccur()) {
                        listStackerInformations(stackers);
                        break;
                    }
                }
                break;
            case HandlerCoinAcceptor.CANCELLED:
                dismiss();
                cancel(String.valueOf(msg.obj));
                break;
            case HandlerCoinAcceptor.INCOMPLETE:
                dismiss();
                float refund = bundle.getFloat("refundByCoinAcceptor");
                // The part not given back is what was owed minus what the machine refunded:
                // amountToRefund 5.00 and refundByCoinAcceptor 3.00 give 2.00.
                incompleteTransaction(bundle.getFloat("amountInserted"), refund, bundle.getFloat("amountToRefund") - refund);
                break;
            case HandlerCoinAcceptor.ERROR:
                // No dismiss here: the subclass decides whether the failure ends the dialog.
                error(bundle);
                break;
            default:
                break;
        }
        return true;
    }
}
