/*
 * Runs the quick-payment buttons of the note-taking screen. It loads the payment means, builds one
 * button per mean, and on a click checks stock, may show a loyalty popup, then cashes the open
 * ticket with that mean. Cashing follows one of several paths: a hotel transfer through the PMS
 * configuration, a client account through an account check, an amount dialog for means that give
 * change, a coin acceptor for cash when one is present, or the card payment manager, which falls
 * back to recording the full amount. Completed payments go through finish, which sets the ticket
 * level, decides on the cash drawer and saves the note. The shared isCashing flag blocks a second
 * fast cash while one is in progress.
 */
package com.evvador.manager;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.evvador.R;
import com.evvador.activities.TakeNoteActivity;
import com.evvador.asynctask.CheckClientAccountTask;
import com.evvador.asynctask.multipos.InsertNoteTask;
import com.evvador.asynctask.stocks.CheckStockTask;
import com.evvador.database.CashFundHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.country.Country;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.datas.payment.PaymentMeanIcon;
import com.evvador.dialogs.AlertView;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.OverPaymentDialog;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.printing.manager.PrintServiceManager;
import com.evvador.service.PrintService;
import com.evvador.tools.Tools;
import com.evvador.utility.Debug;
import com.evvador.utility.FidelityPopupClickListener;
import com.evvador.utility.ItemFilledButton;
import com.evvador.utility.MyApplication;
import com.evvador.utility.drawer_utility.MyIcons;
import com.velrelin.CreditCardPaymentManager;
import com.velrelin.PaymentParams;
import com.velrelin.PaymentResult;
import com.velrelin.RunnableArg;
import com.solvovex.CoinAcceptor;
import com.solvovex.payment.CoinAcceptorInterface;
import com.solvovex.payment.PaymentCoinAcceptorManager;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.galvivan.PmsConfigurationManager;

import java.util.ArrayList;
import java.util.List;

public class FavoritePaymentMeanManager {
    public static final String TAG = "FavoritePaymentMeanManager";
    private final TakeNoteActivity activity;
    /**
     * Holds the static movement constants first, then the stored payment means. Index i here
     * matches index i in paymentsMeanViews, which notifyDataChanged relies on.
     */
    private List<PaymentMean> paymentsMeans;
    /**
     * Rebuilt by init and null before init runs, so notifyDataChanged must not be called earlier.
     */
    private List<ItemFilledButton> paymentsMeanViews;
    /**
     * Set only when getLayoutForButton builds the hotel button. It stays null if no hotel mean is
     * loaded, and setPmsButton then does nothing.
     */
    private ItemFilledButton pmsButton;
    /**
     * Recomputed by finish(true) from the last payment and the autoCashDrawer preference. It is
     * set back to false when an overpayment dialog is validated.
     */
    public boolean cashDrawer = false;
    /**
     * Amount still due for the current fast cash. The asynchronous callbacks compare against it,
     * and it can be negative when the ticket total is negative.
     */
    private float toCash;
    /**
     * Guard against starting a second cashing while one is running. Each exit path of executeCash
     * and its callbacks clears it again.
     */
    private boolean isCashing;
    /**
     * Cleared by the coin acceptor's onError so the retried cash skips the acceptor and uses the
     * dialog or card path. It is set back to true when the acceptor reports success.
     */
    private boolean isCoinAcceptorCalledCashMethod = true;

    /**
     * The static constants are inserted at index 0, so they come before the stored means in button
     * order. No views are built until init.
     */
    public FavoritePaymentMeanManager(TakeNoteActivity activity) {
        this.activity = activity;
        paymentsMeans = MyApplication.getInstance().getDatabase().paymentMeanHelper.get(true);
        paymentsMeans.addAll(0, MovementConstant.getStatic(activity.getContext(), true, true, true, true));
    }

    public NoteTicket getTicketToEdit() {
        return activity.getTicketToEdit();
    }

    public boolean isCashing() {
        return isCashing;
    }

    /**
     * Only means whose conversion is not 1 are relabelled, with the ticket total divided by the
     * conversion and rounded to 2 decimals. For example, a total of 20 with a conversion of 1.25
     * shows the name followed by 16. Means with a conversion of 1 keep the label set in
     * getLayoutForButton.
     */
    public void notifyDataChanged() {
        for (int i = 0; i < this.paymentsMeans.size(); i++) {
            if (this.paymentsMeans.get(i).getConversion() != 1) {
                this.paymentsMeanViews.get(i).getBtnView().setText(String.format("%s / %s", this.paymentsMeans.get(i).getName(), Tools.round(getTicketToEdit().getDynamicTotalTTC() / this.paymentsMeans.get(i).getConversion(), 2)));
            }
        }
    }

    /**
     * Picks only the button colour and icon; every button gets the same click handling in init.
     * Cash is shown in dark red when the coin acceptor is activated but is missing, marked offline
     * in preferences, or reports itself offline. A credit card is shown in dark red when the
     * concert protocol is on but the payment terminal preference is off. The hotel mean gets the
     * hotel icon and PMS colour and is remembered in pmsButton.
     */
    private ItemFilledButton getLayoutForButton(PaymentMean paymentMean) {
        ItemFilledButton i;
        // Short-circuit order matters here: the null test on getCoinAcceptor comes before
        // coinAcceptorIsOnline is called on it.
        if (paymentMean.getId() == MovementConstant.CONSTANT_CASH && MyApplication.getInstance().isCoinAcceptorActivated(activity) && (MyApplication.getInstance().getCoinAcceptor(activity) == null || !LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.IS_COIN_ACCEPTOR_ONLINE, false) || !MyApplication.getInstance().getCoinAcceptor(activity).coinAcceptorIsOnline())) {
            i = new ItemFilledButton(activity, paymentMean.getName(), PaymentMeanIcon.INSTANCE.getIconForName(paymentMean), activity.getResources().getColor(R.color.dark_red), null);
        } else if (paymentMean.getId() == MovementConstant.CONSTANT_CREDIT_CARD && MyApplication.getInstance().isProtocolConcertActivated() && !LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.activatePaymentTerminal, false)) {
            i = new ItemFilledButton(activity, paymentMean.getName(), PaymentMeanIcon.INSTANCE.getIconForName(paymentMean), activity.getResources().getColor(R.color.dark_red), null);
        } else if (paymentMean.getId() == MovementConstant.CONSTANT_HOTEL) {
            i = new ItemFilledButton(activity, paymentMean.getName(), MyIcons.Companion.getHotel().getIconRes(), activity.getResources().getColor(R.color.custom_pms_transfer_button_background_color), null);
            pmsButton = i;
        } else {
            i = new ItemFilledButton(activity, paymentMean.getName(), PaymentMeanIcon.INSTANCE.getIconForName(paymentMean), activity.getResources().getColor(R.color.custom_favorite_payment_mean_button_background_color), null);
        }
        i.getBtnView().setText(paymentMean.getName());
        return i;
    }

    /**
     * Must run before notifyDataChanged or setPmsButton. It returns early, leaving an empty view
     * list, when the screen has no layout_pm. Each click blocks the button, runs CheckStockTask,
     * and only on its success shows the fidelity popup if the note asks for it, then calls cash
     * with userAction true.
     */
    public void init(NoteTicket myNote) {
        isCashing = false;
        // A fresh list on each init keeps view indices aligned with paymentsMeans.
        this.paymentsMeanViews = new ArrayList<>();
        LinearLayout layout = activity.getContext().findViewById(R.id.layout_pm);
        if (layout == null) {
            return;
        }
        layout.setVisibility(View.VISIBLE);
        View scrollView = View.inflate(activity.getContext(), R.layout.horizontal_scrollview, null);
        LinearLayout scrollViewLayout = scrollView.findViewById(R.id.scrollViewLayout);
        for (int i = 0; i < paymentsMeans.size(); i++) {
            PaymentMean paymentMean = paymentsMeans.get(i);
            ItemFilledButton itemFilledButton = getLayoutForButton(paymentMean);
            this.paymentsMeanViews.add(itemFilledButton);
            scrollViewLayout.addView(itemFilledButton.getRootView());
            itemFilledButton.getBtnView().setOnClickListener(null);
            itemFilledButton.getBtnView().setOnClickListener(view -> {
                Tools.blockButton(itemFilledButton.getBtnView());
                new CheckStockTask(activity, myNote) {
                    @Override
                    public void onSuccess() {
                        if (myNote.displayFidelityPopUp()) {
                            new FidelityPopupClickListener(FavoritePaymentMeanManager.this.activity, myNote) {
                                @Override
                                public void onFinished() {
                                    FavoritePaymentMeanManager.this.activity.getNoteDetailAdapter().notifyDataChanged();
                                    cash(paymentMean, true);
                                }
                            }.execute();
                        } else {
                            cash(paymentMean, true);
                        }
                    }
                }.execute();
            });
        }
        // Outside a 720p landscape layout, the buttons replace the content of layout_pm. In that
        // landscape layout they go into the action bar instead, while layout_pm is still made
        // visible.
        if (!OrientationManager.isLandscape720p(activity)) {
            layout.removeAllViews();
            layout.addView(scrollView);
        } else {
            activity.getContext().getSupportActionBar().setCustomView(scrollView);
            // show custom view, title, home as up and home
            activity.getContext().getSupportActionBar().setDisplayOptions(30);
        }
    }

    /**
     * Shows room and client once a PMS booking is attached to the ticket, otherwise the default
     * transfer label.
     */
    public void setPmsButton() {
        if (pmsButton != null) {
            if (getTicketToEdit().pmsBooking != null) {
                pmsButton.getBtnView().setText(String.format("%s / %s", getTicketToEdit().pmsBooking.getRoom(), getTicketToEdit().pmsBooking.getClient()));
            } else {
                pmsButton.getBtnView().setText(R.string.payment_transfer_pms);
            }
        }
    }

    /**
     * Defers to executeCash through PermissionManager.execute with code 36.
     */
    public void cash(final PaymentMean paymentMean, final boolean userAction) {
        PermissionManager.execute(activity, 36, () -> executeCash(paymentMean, userAction));
    }

    /**
     * Returns silently when the activity's validity check fails. The order of checks decides the
     * path: existing payments first, then hotel, client credit, an empty order, the cashing guard,
     * and finally the change, client account, asset, coin acceptor and card branches.
     */
    private void executeCash(final PaymentMean paymentMean, final boolean userAction) {
        if (!activity.checkValidity()) {
            return;
        }
        Debug.d(TAG, "cash() is called");
        Debug.d(TAG, paymentMean.getName());
        // A ticket whose payments total is not zero leaves fast cash for the full payment screen.
        // Beyond this point the payments total is zero.
        if (getTicketToEdit().getPayments().getTotal() != 0) {
            activity.cash(null);
        } else {
            // The hotel path releases the guard and resolves the booking first. The transfer is
            // only offered once a booking is attached and the ticket has lines.
            if (paymentMean.getId() == MovementConstant.CONSTANT_HOTEL) {
                this.isCashing = false;
                // GET ROOM Number and Contact
                new PmsConfigurationManager(activity, getTicketToEdit()) {
                    @Override
                    public void onPmsCustomerAssociated() {
                        FavoritePaymentMeanManager.this.activity.setUpClient();
                        if (FavoritePaymentMeanManager.this.getTicketToEdit().pmsBooking != null) {
                            if (!FavoritePaymentMeanManager.this.getTicketToEdit().getDetails().isEmpty()) {
                                askForTransferNote(); // Transfert Button
                            }
                        }
                    }
                }.getPointOfSaleConfiguration();
                return;
            } else if (paymentMean.getId() == MovementConstant.CONSTANT_CREDIT_CLIENT) { // nothing to cash for this payment mean

            } else {
                // An empty order ends with a toast and does not set isCashing. It may still open
                // the drawer by hand under code 33 when the mean can trigger the drawer and
                // enableCashDrawer is set.
                if (getTicketToEdit().getDetails().isEmpty()) {
                    Toast.makeText(activity.getApplicationContext(), R.string.empty_order, Toast.LENGTH_LONG).show();
                    if (paymentMean.canTriggerCashDrawer() && LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.enableCashDrawer, false)) {
                        PermissionManager.execute(activity, 33, () -> PrintServiceManager.Companion.getInstance().startService(activity.getApplicationContext(), PrintService::cashDrawerManual));
                    }
                    return;
                }
                if (isCashing) {
                    Debug.d(TAG, "this.isCashing == true");
                    return;
                }
                isCashing = true;

                // The payments total is zero here, so toCash equals the dynamic total. For
                // example, a total of 25.50 gives toCash 25.50.
                toCash = getTicketToEdit().getDynamicTotalTTC() - getTicketToEdit().getPayments().getTotal();

                // Snapshot of the flag so that a coin acceptor error during this call does not
                // change the branch taken.
                boolean isCoinAcceptor = isCoinAcceptorCalledCashMethod;
                // Rendu monnaie si la préférence CHANGE_ON_FAST_CASH est activée et que le moyen de paiement n'est pas exclu, ou si c'est une carte avec le cashback activé (hors France)
                boolean isChangeable = LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.CHANGE_ON_FAST_CASH, false) && paymentMean.getId() != MovementConstant.CONSTANT_CLIENT_ACCOUNT && paymentMean.getId() != MovementConstant.CONSTANT_HOTEL && paymentMean.getId() != MovementConstant.CONSTANT_ASSET && paymentMean.getId() != MovementConstant.CONSTANT_SUMUP;
                // The card cashback case also bypasses the toCash == 0 shortcut below, so a card
                // with cashback still goes through the amount dialog for a zero total.
                boolean isCardCashback = !Country.Companion.isFranceAndDomTom() && LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.PREFERENCE_ENABLE_CASHBACK, false) && PaymentMean.isCardPayment(paymentMean.getId());
                // A zero amount due closes the ticket at once and lets finish decide on the
                // drawer.
                if (!isCardCashback && toCash == 0) {
                    finish(true);
                } else if (isChangeable || isCardCashback) {
                    // Change-giving cash goes to the coin acceptor when one exists and the
                    // previous attempt did not fail.
                    if (isCoinAcceptor && paymentMean.getId() == MovementConstant.CONSTANT_CASH && MyApplication.getInstance().getCoinAcceptor(activity) != null) {
                        payedWithCoinAcceptor(activity, paymentMean, toCash);
                    } else {
                        // ask the given amount to compute the change
                        Movement movement = new Movement(1, 1, paymentMean, toCash, Tools.now(), getTicketToEdit().getService().getDate(), "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null);
                        // The movement carries the note document and starts at toCash as the
                        // amount the dialog proposes.
                        movement.setDocument(getTicketToEdit().getrNote());
                        new PaymentMeanDialog(activity.getContext(), getTicketToEdit().idNote, getTicketToEdit().getClient(), movement, toCash, -1, true) {
                            @Override
                            public void onValid(Movement validatedMovement, boolean validated) {
                                dismiss();
                                // The validated movement is added before getOverPayment, so the
                                // overpayment is computed with it included. A null result hands
                                // over to the payment screen, a zero sum finishes with the drawer
                                // allowed, and a non-zero sum is checked against the cash fund.
                                getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, validatedMovement);
                                Movement overPayment = getTicketToEdit().getOverPayment(context);
                                if (overPayment != null) {
                                    if (overPayment.getSum() != 0) {
                                        // the cash fund must be able to give the change back
                                        if (!MultiPosClientService.isMultiposClientActive(FavoritePaymentMeanManager.this.activity)
                                                && (overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_MONEY || overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK)
                                                && CashFundHelper.isEnable(FavoritePaymentMeanManager.this.activity)
                                                && MyApplication.getInstance().getDatabase().cashFundHelper.get() + overPayment.getSum() < 0.0) {
                                            // Rolls back the validated movement when the cash fund
                                            // cannot cover the change. For example, a fund of 10
                                            // with an overpayment sum of -15 gives 10 + -15 = -5 <
                                            // 0, so the alert is shown. This check runs only for
                                            // money or cashback overpayments, outside a multipos
                                            // client, with the cash fund enabled.
                                            getTicketToEdit().getPayments().remove(validatedMovement);
                                            dismiss();
                                            AlertView.showAlert(null, FavoritePaymentMeanManager.this.activity.getString(R.string.alert_no_cashflow), FavoritePaymentMeanManager.this.activity, null);
                                            isCashing = false;
                                            return;
                                        }
                                        // The overpayment movement itself is recorded among the
                                        // payments before the dialog shows it.
                                        getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, overPayment);
                                        new OverPaymentDialog(FavoritePaymentMeanManager.this.activity.getContext(), overPayment, true) {
                                            @Override
                                            public void onValid() {
                                                cashDrawer = false;
                                                dismiss();
                                                // Cashback with an activated coin acceptor sends the
                                                // overpayment sum to the acceptor. Closing the
                                                // ticket is then left to the acceptor callbacks
                                                // instead of finish.
                                                if (overPayment.getPaymentMean().getId() == MovementConstant.CONSTANT_CASHBACK) {
                                                    toCash = overPayment.getSum();
                                                    if (MyApplication.getInstance().isCoinAcceptorActivated(activity)) {
                                                        payedWithCoinAcceptor(activity, overPayment.getPaymentMean(), overPayment.getSum());
                                                        return;
                                                    }
                                                }
                                                // finish(false) keeps cashDrawer at the false set
                                                // above instead of recomputing it.
                                                FavoritePaymentMeanManager.this.finish(false);
                                            }
                                        }.show();
                                        return;
                                    }
                                    FavoritePaymentMeanManager.this.finish(true);
                                } else {
                                    FavoritePaymentMeanManager.this.activity.cash(null);
                                }
                            }

                            @Override
                            public void onRemove(int position) {
                            }
                        }.show();
                        // The guard is released once show returns, not when onValid runs.
                        isCashing = false;
                    }
                } else { // This payment doesn't need a change
                    // With no client chosen yet, a client-account payment stores a callback that
                    // reruns executeCash with userAction false after the choice, then opens the
                    // client chooser.
                    if (getTicketToEdit().getClient() == null && paymentMean.getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) {  // payment with client account
                        isCashing = false;
                        activity.setClientCallable(() -> executeCash(paymentMean, false));
                        activity._launchChooseClient();
                    } else if (paymentMean.getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT) {
                        if (getTicketToEdit().getClient() == null) {
                            return;
                        }
                        // The account check receives toCash, the current payments and the ticket
                        // lines. Every outcome releases the guard.
                        new CheckClientAccountTask(activity, getTicketToEdit().getPayments(), getTicketToEdit().getClient(), toCash, getTicketToEdit().getDetails()) {
                            @Override
                            public void onSuccess(float creditAmount) {
                                isCashing = false;
                                Debug.d(TAG, "onSuccess creditAmount = " + creditAmount);
                                FavoritePaymentMeanManager.this.activity.getNoteDetailAdapter().notifyDataChanged();
                                if (creditAmount > 0) {
                                    // payment with client account to be completed with another type of payment
                                    addPayment(MovementConstant.getClientAccount(FavoritePaymentMeanManager.this.activity), creditAmount);
                                } else {
                                    // No remaining credit amount closes the ticket without
                                    // reconsidering the drawer.
                                    finish(false);
                                }
                            }

                            @Override
                            public void onSoldOut() {
                                isCashing = false;
                            }

                            @Override
                            public void onError() {
                                isCashing = false;
                            }
                        }.execute();
                    } else if (userAction && paymentMean.getId() == MovementConstant.CONSTANT_ASSET) { // Chèque-vacances
                        // An asset payment from a button click opens the full payment screen. When
                        // rerun with userAction false, it falls through to the later branches
                        // instead.
                        isCashing = false;
                        activity.cash(null);
                    } else if (isCoinAcceptor && paymentMean.getId() == MovementConstant.CONSTANT_CASH && MyApplication.getInstance().getCoinAcceptor(activity) != null) {
                        // A negative ticket total needs permission code 26 before the coin
                        // acceptor runs.
                        if (toCash < 0) {
                            PermissionManager.execute(activity, 26, () -> payedWithCoinAcceptor(activity, paymentMean, toCash));
                        } else {
                            payedWithCoinAcceptor(activity, paymentMean, toCash);
                        }
                    } else { // simple payment (CASH, CARD and others)
                        // The card manager receives the amount due with the note, service date,
                        // ticket date, identification and operator of this ticket.
                        PaymentParams params = new PaymentParams(
                                paymentMean,
                                toCash,
                                getTicketToEdit().idNote,
                                getTicketToEdit().serviceDate,
                                getTicketToEdit().getDate(),
                                getTicketToEdit().getIdentification(),
                                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                                0f
                        );
                        // Mail and phone are copied only when the client has them.
                        if (getTicketToEdit().getClient() != null) {
                            if (getTicketToEdit().getClient().getMail() != null)
                                params.setMail(getTicketToEdit().getClient().getMail());
                            if (getTicketToEdit().getClient().getMobile() != null)
                                params.setPhone(getTicketToEdit().getClient().getMobile());
                        }
                        // The boolean tells whether the manager took over the payment. When it did
                        // not, the full amount is recorded directly through addPayment.
                        boolean execute = CreditCardPaymentManager.getInstance().execute(activity, params, new RunnableArg() {
                            @Override
                            public void success(PaymentResult paymentResult) {
                                // Only result code 0 records the returned movements. The ticket
                                // closes when the recorded total reaches toCash, otherwise the
                                // payment screen opens for the rest.
                                if (paymentResult != null && paymentResult.getCode() == 0) {
                                    for (Movement movement : paymentResult.getMovements()) {
                                        getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, movement);
                                    }
                                    if (getTicketToEdit().getPayments().getTotal() >= toCash) {
                                        finish(true);
                                    } else {
                                        activity.cash(null);
                                    }
                                }
                            }

                            @Override
                            public void cancelled(PaymentResult paymentResult) {
                                isCashing = false;
                            }

                            @Override
                            public void failed(PaymentResult paymentResult) {
                                isCashing = false;
                            }
                        });
                        Debug.d(TAG, "execute = " + execute);

                        if (execute) {
                            // Once the manager has taken over, its callbacks drive the rest, so
                            // the guard is released here.
                            isCashing = false;
                        } else {
                            addPayment(paymentMean, toCash);
                        }
                    }
                }

            }

        }
    }

    /**
     * add the payment movement to the ticket and finish the cashing.
     *
     * @param paymentMean the PaymentMean used to pay
     * @param amount      the amount to be paid with this payment mean
     */
    private void addPayment(PaymentMean paymentMean, float amount) {
        // The movement is stamped with the current time, the service date and the logged-in
        // operator.
        getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, new Movement(1, 1, paymentMean, amount, Tools.now(), getTicketToEdit().getService().getDate(), "", MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(), null));
        finish(true);
    }

    /**
     * Sets the ticket to PAYABLE when getChange is above 0 and to CLOSED otherwise. For example, a
     * change of 2 gives PAYABLE and a change of 0 gives CLOSED. With canLaunchCashDrawer false,
     * cashDrawer keeps its current value.
     */
    public void finish(boolean canLaunchCashDrawer) {
        getTicketToEdit().level = getTicketToEdit().getChange() > 0 ? NoteTicket.PAYABLE : NoteTicket.CLOSED;
        if (canLaunchCashDrawer) {
            cashDrawer = false;
            // The drawer decision uses the movement at the last index of the payments list, and
            // only when the list is not empty.
            if (!getTicketToEdit().getPayments().isEmpty()) {
                // open the cashDrawer automatically (depend preference autoCashDrawer) if the last payment can open the cashDrawer
                cashDrawer = getTicketToEdit().getPayments().get(getTicketToEdit().getPayments().size() - 1).getPaymentMean().canTriggerCashDrawer() && LocalPreferenceManager.getInstance(activity).getBoolean(LocalPreferenceConstant.autoCashDrawer, false);
            }
        }
        activity.setCancellations();

        // The saved note replaces the ticket in the activity, so its level after saving decides
        // between ending fast cash and reopening the payment screen. A save error finishes the
        // activity.
        new InsertNoteTask(this.activity.getProgressDialog(), true, false) {

            @Override
            public void onSuccess(NoteTicket insertedNote) {
                activity.setTicketToEdit(insertedNote);
                // Si la note est clôturée, on termine l'encaissement rapide
                if (activity.getTicketToEdit().level >= NoteTicket.CLOSED) {
                    activity.onCallbackFastCash();
                } else { // sinon (total pas encore atteint), on relance la fonction de paiement
                    activity.cash(null);
                }
            }

            @Override
            public void onError() {
                activity.finish();
            }
        }.launch(activity, getTicketToEdit());
    }


    /**
     * The toCash parameter shadows the field, so the callbacks below compare against the amount
     * passed in, such as the cashback sum. A missing acceptor releases the guard and shows an
     * error dialog without building the acceptor UI.
     */
    private void payedWithCoinAcceptor(Activity sourceActivity, PaymentMean paymentMean, float toCash) {
        Movement movement = new Movement(
                1,
                1,
                paymentMean,
                toCash,
                Tools.now(),
                getTicketToEdit().getService().getDate(),
                "",
                MyApplication.getInstance().getUserLogManager().getLoggedOperatorID(),
                null);
        CoinAcceptor coinAcceptor = MyApplication.getInstance().getCoinAcceptor(activity);
        if (coinAcceptor == null) {
            isCashing = false;
            MyAlertDialog alertDialog = new MyAlertDialog(R.string.error, R.string.retry, activity, null);
            alertDialog.show();
            return;
        }
        CoinAcceptorInterface coinAcceptorInterface = new CoinAcceptorInterface() {
            @Override
            public void onSuccess(Movement overPaymentMovement, boolean cashingDone, String overPaymentComments) {
                isCoinAcceptorCalledCashMethod = true;
                // Movements whose mean is cashback are not added here, while any other returned
                // movement is recorded before the overpayment is read.
                if (overPaymentMovement.getPaymentMean().getId() != MovementConstant.CONSTANT_CASHBACK) {
                    getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, overPaymentMovement);
                }
                Movement overPayment = getTicketToEdit().getOverPayment(activity);
                // With a negative amount, a CashKeeper acceptor that returned a sum above toCash
                // reopens the payment screen. For example, toCash -10 with a returned sum of -6
                // gives -6 > -10. Any other case finishes.
                if (toCash < 0) {
                    if (coinAcceptor.getTypeCoinAcceptor() == CoinAcceptorTypeConstant.CashKeeper && overPaymentMovement.getSum() > toCash) activity.cash(null);
                    else finish(false);
                } else if (overPayment != null && overPayment.getSum() > 0 || overPaymentMovement.getSum() > toCash) {
                    // add the over payment (change) to the payments and display it
                    getTicketToEdit().getPayments().add(getTicketToEdit().getIdentification(), 0, overPayment);
                    // Shows the change and finishes once the dialog is validated, with the drawer
                    // decision left as false.
                    new OverPaymentDialog(activity.getContext(), overPayment, false) {
                        @Override
                        public void onValid() {
                            overPayment.setComment("solvovex");
                            cashDrawer = false;
                            dismiss();
                            finish(false);
                        }
                    }.show();
                }

                // For non-negative amounts, an exact sum finishes and a short sum reopens the
                // payment screen. For example, toCash 20 with 15 inserted gives 15 < 20, which
                // calls cash(null).
                if(toCash >= 0 && overPaymentMovement.getSum() == toCash) {
                    finish(false);
                } else if (toCash >= 0 && overPaymentMovement.getSum() < toCash) {
                    activity.cash(null);
                }
            }

            @Override
            public void onError() {
                // Disables the coin acceptor for the retry, so cash falls back to the dialog or
                // card path with userAction false.
                isCoinAcceptorCalledCashMethod = false;
                cash(movement.getPaymentMean(), false);
            }

            @Override
            public void getCoinsInserted(float amount, String comments) {
                // Shows the running inserted amount and the acceptor's comments on the cash
                // display.
                activity.orderInstancePresentationManager.refreshCashRecycler(activity.getResources().getString(R.string.client_coin_inserted), amount, comments);
            }
        };


        new PaymentCoinAcceptorManager(coinAcceptorInterface).showCoinAcceptor(activity, toCash, coinAcceptor, movement);
        // Resets the cash display to 0 before any coin is reported.
        activity.orderInstancePresentationManager.refreshCashRecycler(activity.getResources().getString(R.string.client_coin_inserted), 0, "");
        // The guard is released once the acceptor UI has been requested, and the callbacks run
        // afterwards.
        isCashing = false;
    }

}
