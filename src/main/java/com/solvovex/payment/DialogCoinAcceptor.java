/*
 * Runs one coin acceptor payment as a dialog and turns each device outcome into a call on the
 * manager's callback: `onSuccess`, `onError` or `getCoinsInserted`. Its methods override the
 * transaction hooks of `DialogTransactionPayment`. Outcomes end in `payment` or `onError` either
 * directly or when the user answers an alert; other outcomes, such as a busy device, only show an
 * alert or a toast. The methods share the `movement` being paid, the `errorIsOccur` flag and the
 * stored `IS_COIN_ACCEPTOR_ONLINE` preference. `payment` sets that preference back to true, and
 * the failure paths set it to false. Most error cases write a `CASH_RECYCLER` tracing line before
 * their alert.
 */
package com.solvovex.payment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.datas.payment.Movement;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.utility.MyApplication;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.DialogErrorGif;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.dialog.DialogTransactionPayment;
import com.solvovex.glory.Tools;
import com.solvovex.utility.cash.Stacker;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class DialogCoinAcceptor extends DialogTransactionPayment {

    /**
     * The movement to report to the callback; `payment` overwrites its comment and may replace its
     * amount before handing it on.
     */
    private final Movement movement;
    private final PaymentCoinAcceptorManager manager;
    /**
     * Snapshot of the online preference taken at construction; the NOTINTERNET case branches on
     * this value even if the preference is rewritten while the dialog is open.
     */
    private final boolean isCoinAcceptorOnline;
    /**
     * Kept so that a second PROGRAM_INNER_ERROR arriving while the gif is still showing can be
     * told apart from the first, and so that an auto-recovery failure can close it.
     */
    private DialogErrorGif dialogErrorGif;
    private final String TAG = "DialogTransactionPayment";
    /**
     * Set only by AUTO_RECOVERY_FAILURE; once true, `payment` no longer marks the acceptor online
     * and PROGRAM_INNER_ERROR does nothing.
     */
    private boolean errorIsOccur = false;

    public DialogCoinAcceptor(Activity context, PaymentCoinAcceptorManager manager, Movement movement, float allAmountToPay, CoinAcceptor coinAcceptor) {
        super(context, allAmountToPay, coinAcceptor);

        Tools.writeLogCoinAcceptor(TAG + " in DialogCoinAcceptor()");
        this.movement = movement;
        this.manager = manager;
        isCoinAcceptorOnline = LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
    }

    @Override
    public void payment(String message, float sumPay, float sumRendu) {
        Tools.writeLogCoinAcceptor(TAG + " in payment()");

        // After an auto-recovery failure the false written by that case must stay, so the acceptor
        // is marked online again only when no such failure happened in this dialog.
        if(errorIsOccur == false) {
            Tools.writeLogCoinAcceptor(TAG + " in payment()/ erreur survenue avant / mode manuelle off");
            LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
        }
        movement.setComment("solvovex");
        // A negative sum is a refund and is reported as a success as it is, whatever `sumPay`
        // holds.
        if (movement.getSum() < 0f) {
            Tools.writeLogCoinAcceptor(TAG + " in payment()/ refund");
            manager.getCallback().onSuccess(movement, false, "solvovex");
        } else {
            // For a sale, a zero or negative `sumPay` reports nothing. If the paid sum differs
            // from the requested total, the movement takes the paid sum; for example,
            // `amountToPay` 10.0 with `sumPay` 12.0 reports 12.0.
            if (sumPay > 0) {
                //success avec/sans monnaie rendu
                if (sumPay != amountToPay)
                    movement.setAmount(sumPay);
                Tools.writeLogCoinAcceptor(TAG + " in payment()/ success avec/sans rendu monnaie");
                manager.getCallback().onSuccess(movement, false, "solvovex");
            }
        }
    }

    @Override
    public void cancel(String message) {
        Tools.writeLogCoinAcceptor(TAG + " in cancel()");
        Toast.makeText(ctx, message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void error(final Bundle bundle) {
        Tools.writeLogCoinAcceptor(TAG + " in error()");

        // The codes match the cases below through the labels in their comments; any other code
        // gets only the log line.
        int errorType = bundle.getInt("TypeError");
        final String msg = bundle.getString("TypeErrorMessage");

        // Holds the single `data_1` entry of the tracing line written by whichever case runs.
        final HashMap<String, String> infos = new HashMap<>();

        switch (errorType) {

            case 13://AUTO_RECOVERY_FAILURE
                Tools.writeLogCoinAcceptor(TAG + " in error()/AUTO_RECOVERY_FAILURE  ");
                // Closes this dialog and any gif dialog, marks the acceptor offline and sets
                // `errorIsOccur` before asking the user to acknowledge.
                dismiss();
                errorIsOccur = true;
                LocalPreferenceManager.getInstance(ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);

                if (dialogErrorGif != null && dialogErrorGif.isShowing())
                    dialogErrorGif.dismiss();

                final String msgAutoRecoveryFailure = bundle.getString("TypeErrorMessage");
                final float amountPieceInserted = bundle.getFloat("amountPieceInserted");
                final float amountRefund = bundle.getFloat("amountRefund");

                // On acknowledgement, coins already taken are still booked: `amountPieceInserted`
                // 3.5 calls `payment` with 3.5 and `amountRefund`, while 0 reports `onError`.
                // Because `errorIsOccur` is now true, that `payment` leaves the acceptor offline.
                Callable onClickPoS = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        if(amountPieceInserted != 0f) {
                            payment(msgAutoRecoveryFailure, amountPieceInserted, amountRefund);
                        } else {
                            manager.getCallback().onError();
                        }
                        return null;
                    }
                };
                infos.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_tracage));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction)).toString(), ctx, onClickPoS).show();
                break;

            case 99://PROGRAM_INNER_ERROR
                Tools.writeLogCoinAcceptor(TAG + " in error()/PROGRAM_INNER_ERROR  ");
                //show gif
                if (errorIsOccur == false) {

                    String errorCode = bundle.getString("errorCode");
                    String urlOfGif = bundle.getString("urlOfGif");

                    if (errorCode != null && !errorCode.isEmpty() && urlOfGif != null && !urlOfGif.isEmpty()) {

                        // The first report shows the gif dialog. A second report while it is still
                        // showing is taken as the gif recovery having failed: the gif closes and
                        // an alert leads to `onError`.
                        if (dialogErrorGif == null || !dialogErrorGif.isShowing()) {

                            Tools.writeLogCoinAcceptor(TAG + " in error()/PROGRAM_INNER_ERROR /Show dialog gif ");
                            infos.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_error));
                            MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                            dialogErrorGif = new DialogErrorGif(ctx, coinAcceptorFromPrincipaleModule, errorCode, urlOfGif);
                            dialogErrorGif.show();
                        } else {
                            dialogErrorGif.dismiss();

                            Callable onClickGifFailed = new Callable<Void>() {
                                @Override
                                public Void call() throws Exception {
                                    Tools.writeLogCoinAcceptor(TAG + " in error()/PROGRAM_INNER_ERROR / reset from dialog gif failed ");
                                    manager.getCallback().onError();
                                    return null;
                                }
                            };
                            new MyAlertDialog(R.string.coin_acceptor,
                                    R.string.coin_acceptor_exclusive_error_transaction, ctx, onClickGifFailed).show();
                        }
                    }
                }
                break;

            case 23://NOTINTERNET
                Tools.writeLogCoinAcceptor(TAG + " in error()/Not internet");
                if (isShowing())
                    dismiss();

                // When the acceptor was online at construction, the user chooses between manual
                // mode and cancel. When it was offline, `onError` is reported with no dialog.
                if (isCoinAcceptorOnline) {


                    Tools.writeLogCoinAcceptor(TAG + " in error()/Not internet / solvovex connct\u00e9 ");
                    String title = ctx.getResources().getString(R.string.coin_acceptor);
                    String message = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_disable_from_error)).toString();
                    new ConfirmDialog(R.string.valid, R.string.action_cancel, title, message, ctx, true) {

                        @Override
                        public void onCancel() {
                            if (DialogCoinAcceptor.this.amountInsertedByCustomer != 0f) {
                                //cancel mais argent deja inséré
                                Tools.writeLogCoinAcceptor(TAG + " in error()/Not internet / onCancel / refus du mode manuelle ");
                                // Cancel still books coins already inserted, with no change to
                                // give back; with nothing inserted, only the toast follows.
                                DialogCoinAcceptor.this.payment(msg, DialogCoinAcceptor.this.amountInsertedByCustomer, 0f);
                            }
                            Toast.makeText(DialogCoinAcceptor.this.ctx, "Solvovex d\u00e9connect\u00e9", Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onValid() {
                            // Valid books any inserted coins and otherwise reports `onError`.
                            if (DialogCoinAcceptor.this.amountInsertedByCustomer != 0f) {
                                Tools.writeLogCoinAcceptor(TAG + " in error()/Not internet / onValid /mode manuelle ");
                                DialogCoinAcceptor.this.payment(msg, DialogCoinAcceptor.this.amountInsertedByCustomer, 0f);
                            } else {
                                manager.getCallback().onError();
                            }
                            // Written after `payment`, so the true that `payment` may have stored
                            // is replaced by false and the acceptor stays in manual mode.
                            LocalPreferenceManager.getInstance(DialogCoinAcceptor.this.ctx).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
                        }
                    }.show();

                } else {

                    Tools.writeLogCoinAcceptor(TAG + " in error()/Not internet / solvovex d\u00e9co / pas de mode manuelle ");

                    manager.getCallback().onError();
                }
                break;

            case 3://OCCUPATION_BY_OTHER
                Tools.writeLogCoinAcceptor(TAG + " in error()/OCCUPATION_BY_OTHER  ");
                // The alert has no action, so this case reports neither success nor error to the
                // callback.
                dismiss();
                String message = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_occupy_by_other)).toString();
                new MyAlertDialog(R.string.coin_acceptor, message, ctx, null).show();
                break;

            case 10://CHANGE_SHORTAGE
                Tools.writeLogCoinAcceptor(TAG + " in error()/CHANGE_SHORTAGE  ");
                dismiss();

                // The change that could not be given, rounded to two decimals and made positive;
                // for example, -1.25 becomes 1.25. A final copy is taken because the `Callable`
                // below reads it later.
                final float copyAbsoluteValueRestToPayByCustomer = Math.abs(com.evvador.tools.Tools.round(restoToPayByCustomer, 2));
                Callable onClickSolvovex = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        // The trace is written only when the user acknowledges. The full inserted
                        // amount is then booked as paid, with the missing change passed as
                        // `sumRendu`.
                        infos.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_change_shortage_error, String.valueOf(copyAbsoluteValueRestToPayByCustomer)));
                        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                        payment(msg, amountInsertedByCustomer, copyAbsoluteValueRestToPayByCustomer);

                        return null;
                    }
                };
                String messageChangeShortage = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_no_enough_change, String.valueOf(copyAbsoluteValueRestToPayByCustomer))).toString();
                new MyAlertDialog(R.string.coin_acceptor, messageChangeShortage, ctx, onClickSolvovex).show();
                break;

            case 9://CANCEL_SHORT_SHORTAGE
                Tools.writeLogCoinAcceptor(TAG + " in error()/CANCEL_SHORT_SHORTAGE  ");
                dismiss();
                // Unlike CHANGE_SHORTAGE, no callback is reported, and the message and trace show
                // the amount the customer inserted.
                float absoluteValueRestToPayByCustomer = Math.abs(restoToPayByCustomer);
                infos.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_change_shortage_error, String.valueOf(amountInsertedByCustomer)));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                String messageCancelShortage = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_no_enough_change, String.valueOf(amountInsertedByCustomer))).toString();
                new MyAlertDialog(R.string.coin_acceptor, messageCancelShortage, ctx, null).show();
                break;

            case 11://EXCLUSIVE_ERROR
                Tools.writeLogCoinAcceptor(TAG + " in error()/EXCLUSIVE_ERROR  ");
                dismiss();

                // On acknowledgement, the transaction is reported as failed.
                Callable onClickSolvovex2 = new Callable<Void>() {
                    @Override
                    public Void call() throws Exception {
                        manager.getCallback().onError();
                        return null;
                    }
                };
                infos.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction));
                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
                new MyAlertDialog(R.string.coin_acceptor,
                        Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction)).toString(), ctx, onClickSolvovex2).show();
                break;
        }
    }

    @Override
    public void incompleteTransaction(final float amount, final float refundByCoinAcceptor, final float totalAmount) {
        Tools.writeLogCoinAcceptor(TAG + " in incompleteTransaction  ");
        Callable onClickSolvovex = new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                payment("", amount, refundByCoinAcceptor);

                return null;
            }
        };

        HashMap<String, String> infos = new HashMap<>();
        infos.put("data_1", Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction, String.valueOf(totalAmount),
                MerchantAccount.Companion.getInstance().currency.getCode())).toString());
        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, infos).toString());
        String message = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_incomplete_transaction, String.valueOf(totalAmount),
                MerchantAccount.Companion.getInstance().currency.getCode())).toString();
        new MyAlertDialog(R.string.coin_acceptor,
                message, ctx, onClickSolvovex).show();
    }

    @Override
    public void listStackerInformations(List<Stacker> listStacker) {
        Tools.writeLogCoinAcceptor(TAG + " in listStackerInformations  ");
        // Shows the stacker list in its own dialog without changing the transaction.
        DialogStatusCoinAcceptor dialogStatusCoinAcceptor = new DialogStatusCoinAcceptor(ctx, listStacker);
        dialogStatusCoinAcceptor.show();
    }

    @Override
    public void coinsInserted(float amountInCents, String message) {
        // Forwarded unchanged to the callback; the value is not converted here.
        manager.getCallback().getCoinsInserted(amountInCents, message);
    }
}
