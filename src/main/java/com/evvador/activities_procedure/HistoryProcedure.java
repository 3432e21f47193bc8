/*
 * Runs the reversal of a stored ticket from the history screen. The steps are a permission check,
 * a prompt for a mandatory comment, an optional stock question, and then the building and
 * insertion of a reversal ticket. When a coin acceptor is available and the ticket holds an amount
 * taken by it, the refund is first paid out through the coin acceptor dialogs, and only their
 * callbacks launch the reversal again. The launchReverseByCoinAcceptor flag is the state that lets
 * that second pass through _launchReverse skip the refund step. After a successful insert the
 * original is closed and linked, the reversal printed, a fiscal audit event traced and tickets
 * synced in the background.
 */
package com.evvador.activities_procedure;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.account.MerchantAccount;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.ProgressDialog;
import com.evvador.dialogs.PromptDialog;
import com.evvador.fragments.HistoryFragment;
import com.evvador.http.MyHttpConnection;
import com.evvador.http._TicketSync;
import com.evvador.manager.PermissionManager;
import com.evvador.manager.ServiceManager;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.MyApplication;
import com.evvador.utility.StockUtility;
import com.solvovex.CoinAcceptor;
import com.solvovex.dialog.DialogErrorGif;
import com.solvovex.dialog.DialogStatusCoinAcceptor;
import com.solvovex.dialog.DialogTransactionPayment;
import com.solvovex.utility.cash.Stacker;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;
import com.nf_525.tracing.TracingDatabaseManager;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

public class HistoryProcedure
{
    private final String TAG = "HistoryProcedure";

    private final HistoryFragment fragment;
    private final Context context;

    /**
     * Tells refundByCoinAcceptor whether the coin acceptor payout has already been started for the
     * current request. It is true between showing the payment dialog and the callback that
     * re-enters _launchReverse.
     */
    private Boolean launchReverseByCoinAcceptor = false;
    /**
     * The context is read from the fragment's activity once, at construction, so the fragment
     * should be attached to its activity when this object is built.
     */
    public HistoryProcedure(HistoryFragment fragment)
    {
        this.fragment = fragment;
        this.context = fragment.getActivity();
    }
    /**
     * Entry point for a reversal. It clears the coin acceptor flag so each new request starts with
     * the refund step, then runs _confirmReverse only if PermissionManager.execute grants
     * permission 9.
     */
    public void _askForReverse(long idToReverse)
	{
        launchReverseByCoinAcceptor = false;
        PermissionManager.execute(this.fragment.getActivity(), 9, () -> _confirmReverse(idToReverse));
    }

    /**
     * Returns true when the reversal has been handed over to the coin acceptor refund flow, and
     * the caller must then stop. Returns false when the caller should build the reversal at once.
     * On a first pass (flag false) it needs a coin acceptor and a positive coin-acceptor amount.
     * On the re-entry made from a payment callback the flag is true, so it only clears the flag
     * and returns false.
     */
    private boolean refundByCoinAcceptor(final NoteTicket ticket, final long idToReverse, final String comment, final boolean handleStock){
        if (!launchReverseByCoinAcceptor) {
            if (MyApplication.getInstance().getCoinAcceptor((Activity) context) != null) {
                final float amountByCoinAcceptor = ticket.getAmountByCoinAcceptor();
                // A ticket with no amount taken by the coin acceptor (zero or less) returns false
                // and is reversed directly, without any payout.
                if (amountByCoinAcceptor > 0) {
                new ConfirmDialog(R.string.valid, R.string.action_cancel, context.getResources().getString(R.string.warning),context.getResources().getString(R.string.confirm_delete), context) {
                    @Override
                    public void onCancel()
                    {
                        // Declining the warning only clears the flag, and no reversal is launched.
                        launchReverseByCoinAcceptor = false;
                    }

                    @Override
                    public void onValid()
                    {
                        CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor((Activity) context);
                        // The refund is passed as a negative amount, e.g. 12.50 taken by the coin
                        // acceptor becomes -12.50 to pay out.
                        new DialogTransactionPayment(fragment.getActivity(), -amountByCoinAcceptor, coinAcceptor) {
                            @Override
                            public void payment(String identification, float amountAccepted, float change) {
                                // After a full payout the coin acceptor is marked online and the
                                // reversal is relaunched. The flag is true by then, so
                                // refundByCoinAcceptor returns false and the reversal ticket is
                                // built this time.
                                LocalPreferenceManager.getInstance(context).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true);
                                _launchReverse(idToReverse, comment, handleStock);
                            }

                            @Override
                            public void cancel(String errorMessage) {
                                //default without error
                                Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.error_reversal, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void error(Bundle infoError) {
                                // The error type from the bundle chooses the handling. Types with
                                // no case below do nothing, which leaves the payment dialog open.
                                final int typeError = infoError.getInt("TypeError");
                                infoError.getString("TypeErrorMessage");

                                HashMap<String, String> tracingData = new HashMap<String, String>();

                                switch (typeError) {
                                    // coin acceptor used by another device
                                    case 3:
                                        // Closes the payment dialog and only informs the user; the
                                        // reversal is not launched in this case.
                                        dismiss();
                                        String messageError = Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_occupy_by_other)).toString();

                                        new MyAlertDialog(R.string.coin_acceptor, messageError, ctx, null).show();
                                        break;
                                    case 11:
                                        // The exclusive-transaction error is written to the
                                        // tracing log and then shown; the reversal is not
                                        // launched.
                                        dismiss();
                                        tracingData.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_exclusive_error_transaction));

                                        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, tracingData).toString());
                                        new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString( R.string.coin_acceptor_exclusive_error_transaction)).toString(), ctx, null).show();
                                        break;
                                    // not enough change
                                    case 10:
                                        dismiss();
                                        // Math.abs keeps the amount positive in the traced and
                                        // displayed message, since the refund was started with a
                                        // negative amount.
                                        tracingData.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_change_shortage_error, String.valueOf(Math.abs(amountToPay))));

                                        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, tracingData).toString());
                                        // Handed to the alert below so the reversal can still be
                                        // launched from it even though the change could not be
                                        // paid out.
                                        Callable<Void> reverseCallable = new Callable<Void>() {
                                            @Override
                                            public Void call() throws Exception {
                                                _launchReverse(idToReverse, comment, handleStock);
                                                return null;
                                            }
                                        };

                                        new MyAlertDialog(R.string.coin_acceptor, Html.fromHtml(ctx.getResources().getString( R.string.coin_acceptor_no_enough_change, String.valueOf(Math.abs(amountToPay)))).toString(), ctx, reverseCallable).show();
                                        break;
                                    case 99:
                                        // A generic coin acceptor error is traced, then a gif
                                        // dialog shows the errorCode and urlOfGif taken from the
                                        // bundle. Unlike the other cases, the payment dialog is
                                        // not dismissed here.
                                        tracingData.put("data_1", ctx.getResources().getString(R.string.coin_acceptor_error));
                                        MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, tracingData).toString());

                                        String errorCode = infoError.getString("errorCode");
                                        String urlOfGif = infoError.getString("urlOfGif");

                                        new DialogErrorGif((Activity) context, coinAcceptorFromPrincipaleModule, errorCode, urlOfGif).show();
                                        break;
                                    // coin acceptor must be disabled or the reversal goes on without it
                                    case 23:
                                        dismiss();

                                        // IS_COIN_ACCEPTOR_ONLINE counts as true when unset. While
                                        // it is online, the user is asked whether to disable it.
                                        // When it is already offline, the reversal goes on at once
                                        // without a payout.
                                        if(LocalPreferenceManager.getInstance(context).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, true)) {
                                            new ConfirmDialog(R.string.valid, R.string.action_cancel, ctx.getResources().getString(R.string.coin_acceptor), Html.fromHtml(ctx.getResources().getString(R.string.coin_acceptor_disable_from_error)).toString(), ctx, true){
                                                @Override
                                                public void onCancel() {
                                                    // Cancelling only shows a message; the reversal is
                                                    // not launched.
                                                    Toast.makeText(context, "Solvovex d\u00e9connect\u00e9", Toast.LENGTH_LONG).show();
                                                }

                                                @Override
                                                public void onValid() {
                                                    // Behind permission 28, the coin acceptor is marked
                                                    // offline and the reversal relaunched. The flag is
                                                    // already true, so the relaunch skips the payout.
                                                    PermissionManager.execute(ctx, 28, () -> {
                                                        LocalPreferenceManager.getInstance(context).putBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false);
                                                        _launchReverse(idToReverse, comment, handleStock);
                                                    });
                                                }
                                            }.show();
                                        } else {
                                            _launchReverse(idToReverse, comment, handleStock);
                                        }
                                }
                            }

                            @Override
                            public void coinsInserted(float coinsAmount, String currentIdentification) {
                                //no action
                            }

                            @Override
                            public void incompleteTransaction(float amountPaid, float incompleteAmount, float change) {
                                // The callable calls payment with the amount actually paid, which
                                // relaunches the reversal in the same way as a full payout.
                                Callable<Void> payment = new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        payment("", amountPaid, incompleteAmount);

                                        return null;
                                    }
                                };
                                HashMap<String, String> tracingData = new HashMap<String, String>();
                                // The traced and displayed message carries the change amount and
                                // the merchant's currency code.
                                tracingData.put("data_1", Html.fromHtml(ctx.getResources().getString( R.string.coin_acceptor_incomplete_transaction, String.valueOf(change), MerchantAccount.Companion.getInstance().currency.getCode())).toString());
                                MyApplication.getInstance().getTracing().addCustomOperation(ctx, CustomEvents.CASH_RECYCLER, TracingDatabaseManager.getJsonLine(ctx, CustomEvents.CASH_RECYCLER, tracingData).toString());

                                new MyAlertDialog(R.string.coin_acceptor, ctx.getResources().getString( R.string.coin_acceptor_incomplete_transaction, String.valueOf(change), MerchantAccount.Companion.getInstance().currency.getCode()), ctx, payment).show();
                            }

                            @Override
                            public void listStackerInformations(List<Stacker> listStackerInformation) {
                                // Stacker information is only displayed and does not affect the
                                // reversal.
                                new DialogStatusCoinAcceptor(ctx, listStackerInformation).show();
                            }
                        }.show();
                        // Set just after the payment dialog is shown, so any callback that
                        // re-enters _launchReverse takes the flag-true branch.
                        launchReverseByCoinAcceptor = true;
                    }
                }.show();

                // Tells _launchReverse to stop. From here the reversal only continues from the
                // confirm and payment callbacks above.
                return true;
                }
            }
        } else {
            launchReverseByCoinAcceptor = false;
        }

        return false;
    }

    /**
     * Asks for the reversal comment, then for stock handling when local stock is enabled. Valid
     * passes handleStock true, Skip passes false, and without local stock it is always false.
     */
    private void _confirmReverse(final long idToReverse)
	{
        new PromptDialog(fragment.getActivity(), R.string.enter_cancel_comment, "", InputType.TYPE_CLASS_TEXT, 0)
        {
            public boolean onOkClicked(final String input, boolean checked)
            {
                final String cmt = input.trim();
                // A blank comment, including one made only of spaces since the input is trimmed,
                // is refused by returning false, and no reversal starts.
                if (cmt.isEmpty())
                    return false;

                if (StockUtility.isEnabledLocal(fragment.getActivity())) {
                    new ConfirmDialog(R.string.valid, R.string.skip, null, fragment.getActivity().getString(R.string.stock_reversal_confirmation), fragment.getActivity()) {
                        @Override
                        public void onValid()
                        {
                            _launchReverse(idToReverse, cmt, true);
                            dismiss();
                        }

                        @Override
                        public void onCancel() {
                            _launchReverse(idToReverse, cmt, false);
                            dismiss();
                        }
                    }.show();
                } else {
                  _launchReverse(idToReverse, cmt, false);
                }

               return true;
            }

            
        }.show();
    }

    /**
     * Builds a reversal ticket from a fresh database copy of ticket idToReverse and inserts it
     * with InsertNoteTask. In the coin acceptor flow it runs twice: the first call hands over to
     * the refund dialog and returns, and the second, from a payment callback, builds the ticket.
     */
    private void _launchReverse(final long idToReverse, final String comment, final boolean handleStock)
	{
        final NoteTicket current = MyApplication.getInstance().getDatabase().noteHelper.get(idToReverse);

        if(refundByCoinAcceptor(current, idToReverse, comment, handleStock)){
            return;
        }

        // The original ticket number is kept before it is overwritten. It is stored below as
        // reversalInvoiceId and passed to setReversal once the insert succeeds.
        final long toReversalInvoice = current.getTicketNumber();
        // Clearing both ids keeps the inserted reversal from carrying the original ticket's ids.
        current.idNote = NoteTicket.ID_UNKNOW;
        current.idTicket = NoteTicket.ID_UNKNOW;
        current.setTicketNumber(-99);
        // The reversal belongs to the currently open service and is created already closed.
        current.setService(ServiceManager.getInstance().getCurrent());
		current.level = NoteTicket.CLOSED;
		current.setTicketNumber(0);
		// Print counters are reset to -1 rather than copied from the original ticket.
		current.nbPrintN = -1;
		current.setNbPrintT(-1);
		current.setNbPrintF(-1);
		current.nbPrintJ = -1;
		current.typeOperation = "Annulation";
        current.setDate(Tools.now());
        current.reversalInvoiceId = toReversalInvoice;
        current.typeOperation = fragment.getActivity().getString(R.string.reverse);
        // Fidelity points are read fresh from the client table, and only when a client is
        // attached.
        if(current.getClient() != null){
            current.currentFidelityPoints = MyApplication.getInstance().getDatabase().clientHelper.getFidelityPoints(current.getClient().getId());
        }

        // reversal() runs after the copy has been reset and before the comment is set on it.
        current.reversal();
        current.setComment(comment);

        // The handleStock choice from the stock question is passed to launch at the end of this
        // block.
        new InsertNoteTask(new ProgressDialog(fragment.getActivity(),""), true, false)
        {
            @Override
            public void onSuccess(NoteTicket note)
            {
                Debug.d(TAG, "reverse InsertNoteTask onSuccess");
                // A positive idTicket on the returned note is taken as a successful insert; any
                // other value only shows the error message.
                if(note.idTicket > 0)
                {
                    // The original ticket is closed and linked to the new ticket id, its own
                    // invoice number and the comment.
                    MyApplication.getInstance().getDatabase().noteHelper.updateLevel(idToReverse, NoteTicket.CLOSED);
                    MyApplication.getInstance().getDatabase().noteHelper.setReversal(fragment.getActivity(), note.idTicket, toReversalInvoice, idToReverse, comment);
                    // What gets printed is the reversal as re-read from the database by its new
                    // id, not the in-memory object.
                    PrintServiceManager.Companion.getInstance().startService(context.getApplicationContext(), service -> {
                        service.noteOrTicket(MyApplication.getInstance().getDatabase().noteHelper.get(note.idTicket));
                    });

                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("data_1", current.getIdentification());
                    data.put("data_2", comment);

                    // The fiscal audit event AUDIT_REVERSE_TICKET records the ticket
                    // identification as data_1 and the comment as data_2.
                    MyApplication.getInstance().getTracing().addFiscalLawOperation(HistoryProcedure.this.context, NF525_Events.AUDIT_REVERSE_TICKET, TracingDatabaseManager.getJsonLine(HistoryProcedure.this.context, NF525_Events.AUDIT_REVERSE_TICKET, data).toString());

                    Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.successful_reversal, Toast.LENGTH_SHORT).show();
                    fragment.onRefresh();

                    // Ticket sync runs on its own thread with a null handler, so its result is not
                    // reported to the screen.
                    new Thread(() -> _TicketSync.send(fragment.getActivity(), new MyHttpConnection(fragment.getActivity()), null)).start();

                }
                else
                    Toast.makeText(fragment.getActivity().getApplicationContext(), R.string.error_reversal, Toast.LENGTH_SHORT).show();
            }
            
            @Override
            public void onError()
            {
            	// Insert errors are only logged; the user gets no message from this path.
            	Debug.e(TAG, "reverse onError");
			}
		}.launch(fragment.getActivity(), current, handleStock);
	}


}
