/*
 * Construction starts a connect thread that reads the server's main currency and the counts, then
 * sends CONNECTED and an INVENTORY bundle to the Handler. executePayTransaction picks pay, which
 * takes the inventory total as a baseline, polls its growth into amountInserted and blocks on
 * payTransaction, or payOut, which plans the dispense from the counts. The stackers list is shared
 * by all these threads: readInventory writes its quantities and sendInventory passes a new list of
 * the same Stacker objects to the Handler. amountToPay and amountInserted are volatile because the
 * payment and polling threads write them while the getters may read them from another thread.
 */
package com.solvovex.renvovex;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import com.solvovex.HandlerCoinAcceptor;
import com.solvovex.utility.CoinAcceptorModel;
import com.solvovex.utility.CoinAcceptorTypeConstant;
import com.solvovex.utility.cash.Stacker;
import com.solvovex.utility.error.ErrorCoinAcceptor;

import fr.renvovex.android.libraries.utils.AndroidBuilder;
import fr.renvovex.widgets.library.ControlPanel;
import fr.selranor.api.ApiManager;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.generated.CashRecycler;
import fr.selranor.generated.structure.Amount;
import fr.selranor.generated.structure.Inventory;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Drives the cash recycler through its server (fr.selranor.api), reached at the address of the
 * settings, and reports to the Handler with the codes of HandlerCoinAcceptor. Every call to the
 * server runs on a thread of its own. A payment waits on the server until it is paid; meanwhile
 * the inventory is read every POLL milliseconds, and what it gained is the amount inserted.
 */
public class ControllerRenvovex {

    private static final long POLL = 300;
    /**
     * Result code of payTransaction that pay reports as CANCELLED instead of ERROR.
     */
    private static final int ABORTED = 10;

    private final Context ctx;
    private final String ip;
    private final int port;
    private final Handler callback;
    private final PreferenceManagerRenvovex preferences;
    private final List<Stacker> stackers = CoinAcceptorModel.RENVOVEX_1F.getStackers();
    /**
     * Starts as the settings' ISO 4217 code and is replaced by the server's main currency once
     * connect reads it; pay and payOut send whichever value is current.
     */
    private String currency;
    private volatile float amountToPay = 0f;
    private volatile float amountInserted = 0f;

    public ControllerRenvovex(Context ctx, String ip, int port, String userConnected, CoinAcceptorTypeConstant type, Handler callback, PreferenceManagerRenvovex preferences) {
        this.ctx = ctx;
        this.ip = ip;
        this.port = port;
        this.callback = callback;
        this.preferences = preferences;
        currency = preferences.getCurrency().getISO4217();
        getControlPanel().setHasUser(userConnected != null && !userConnected.isEmpty());
        // The constructor returns at once; the outcome reaches the Handler later, as CONNECTED
        // then INVENTORY, or as ERROR with NOT_CONNECTED.
        new Thread(this::connect, "ControllerRenvovex").start();
    }

    private void connect() {
        try {
            ApiManager.getInstance().connect(ip, port);
            RequestStatus main = new CashRecycler().mainCurrency();
            // Keeps the settings' currency when the call is not valid or returns no a_result
            // field.
            if (main.isValid() && main.getResult().getFieldValues().get("a_result") != null) {
                currency = String.valueOf(main.getResult().getFieldValues().get("a_result"));
            }
            // The counts are read before CONNECTED is sent, so a failed read also ends in
            // NOT_CONNECTED and CONNECTED is never sent.
            readInventory();
            callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CONNECTED, ""));
            sendInventory();
        } catch (Exception e) {
            sendError(ErrorCoinAcceptor.NOT_CONNECTED, new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.NOT_CONNECTED));
        }
    }

    /**
     * Reads the counts of the machine into the stackers.
     *
     * @return the total it holds
     */
    @SuppressWarnings("unchecked")
    private BigDecimal readInventory() throws Exception {
        RequestStatus status = new CashRecycler().cashInventoryUsingInventory();
        if (!status.isValid()) {
            throw new IllegalStateException(status.getErrorMessage());
        }
        BigDecimal total = BigDecimal.ZERO;
        // The total sums value times quantity over all lines, e.g. 0.50 × 4 and 2.00 × 3 give
        // 8.00, including lines no stacker matches.
        for (Inventory line : (List<Inventory>) status.getResult().getFieldValues().get("alst_inventory")) {
            total = total.add(line.getValue().multiply(BigDecimal.valueOf(line.getQuantity())));
            for (Stacker stacker : stackers) {
                // Matches by cents: a value of 0.50 moves two places to 50 and sets every stacker
                // whose denomination is 50 cents.
                if (stacker.getDenomination().getCents() == line.getValue().movePointRight(2).intValue()) {
                    stacker.setQuantityDenomination(line.getQuantity());
                }
            }
        }
        return total;
    }

    private void sendInventory() {
        Bundle bundle = new Bundle();
        bundle.putString("msg", "inventory_request");
        bundle.putParcelableArrayList("listDenomination", new ArrayList<>(stackers));
        bundle.putParcelableArrayList("listCassetteCollection", new ArrayList<>(Arrays.asList(CoinAcceptorModel.RENVOVEX_1F.getStackerCollect())));
        callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.INVENTORY, bundle));
    }

    private void sendError(int type, String message) {
        Bundle bundle = new Bundle();
        bundle.putInt("TypeError", type);
        bundle.putString("TypeErrorMessage", message);
        callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.ERROR, bundle));
    }

    /**
     * A payment of this amount, or a payout when it is negative. Ends with PAID (what was paid in
     * and what was given back), CANCELLED, or ERROR.
     */
    public void executePayTransaction(float amount) {
        // Set before the thread starts, so getRestToPay shows the full amount at once, e.g. 12.30
        // until coins arrive.
        amountToPay = amount;
        amountInserted = 0f;
        new Thread(() -> {
            try {
                if (amount < 0) {
                    // The amount is rounded to cents half up before it reaches the server, e.g.
                    // 12.3 becomes 12.30.
                    payOut(BigDecimal.valueOf(-amount).setScale(2, RoundingMode.HALF_UP));
                } else {
                    pay(BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP));
                }
            } catch (Exception e) {
                // Any exception from pay or payOut, including a failed inventory read, is reported
                // as NOT_CONNECTED.
                sendError(ErrorCoinAcceptor.NOT_CONNECTED, new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.NOT_CONNECTED));
            }
        }, "ControllerRenvovex payment").start();
    }

    @SuppressWarnings("unchecked")
    private void pay(BigDecimal amount) throws Exception {
        // Baseline for the poller: with 150.00 at start and 155.00 at a later read, amountInserted
        // becomes 5.00.
        final BigDecimal start = readInventory();
        // Single-element array so the polling lambda and the finally block share one mutable flag.
        final boolean[] paying = {true};
        Thread poll = new Thread(() -> {
            while (paying[0]) {
                try {
                    Thread.sleep(POLL);
                    float inserted = readInventory().subtract(start).floatValue();
                    // The flag is checked again after the read, so a read still running when
                    // payTransaction returns sends no report.
                    if (paying[0] && inserted != amountInserted) {
                        amountInserted = inserted;
                        sendInventory();
                    }
                } catch (Exception e) {
                    // A failed read ends polling quietly; payTransaction keeps waiting regardless.
                    return;
                }
            }
        });
        poll.start();
        RequestStatus status;
        try {
            status = new CashRecycler().payTransaction(amount, currency);
        } finally {
            // Stopping and joining in finally means no poll report can follow PAID, CANCELLED or
            // ERROR, even when payTransaction throws.
            paying[0] = false;
            poll.join();
        }
        if (status.isValid()) {
            BigDecimal deposits = sum((List<Amount>) status.getResult().getFieldValues().get("alst_transaction_deposits"));
            BigDecimal dispensed = sum((List<Amount>) status.getResult().getFieldValues().get("alst_transaction_dispensed"));
            // The server's deposit total replaces the polled estimate before PAID is sent.
            amountInserted = deposits.floatValue();
            readInventory();
            sendInventory();
            sendPaid(deposits.floatValue(), dispensed.floatValue());
        } else if (status.getCode() == ABORTED) {
            // The counts are refreshed on cancel, but no INVENTORY message is sent for them.
            readInventory();
            callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.CANCELLED, new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.CANCEL)));
        } else {
            // Every other failure code is reported as EXCLUSIVE_ERROR with the server's message.
            sendError(ErrorCoinAcceptor.EXCLUSIVE_ERROR, status.getErrorMessage().trim());
        }
    }

    /**
     * Gives this amount out of the stackers, largest denominations first.
     */
    private void payOut(BigDecimal amount) throws Exception {
        readInventory();
        // Descending order so the loop below tries the largest value first; stackers sharing a
        // value overwrite one entry, the last count kept.
        Map<BigDecimal, Integer> held = new TreeMap<>((a, b) -> b.compareTo(a));
        for (Stacker stacker : stackers) {
            held.put(BigDecimal.valueOf(stacker.getDenomination().getCents(), 2), stacker.getQuantityDenomination());
        }
        ArrayList<Amount> toDispense = new ArrayList<>();
        BigDecimal rest = amount;
        for (Map.Entry<BigDecimal, Integer> entry : held.entrySet()) {
            // Takes as many as fit and as are held: paying out 7.50 from one 5.00, three 2.00 and
            // ten 0.50 takes 1, 1 and 1, leaving 0.
            int count = Math.min(entry.getValue(), rest.divideToIntegralValue(entry.getKey()).intValue());
            if (count > 0) {
                toDispense.add(new Amount(currency, entry.getKey(), count));
                rest = rest.subtract(entry.getKey().multiply(BigDecimal.valueOf(count)));
            }
        }
        // A remainder, e.g. 0.30 with no value under 0.50, skips the dispense; it and a refused
        // dispense both report CHANGE_SHORTAGE.
        RequestStatus status = rest.signum() == 0 ? new CashRecycler().dispense(toDispense) : null;
        if (status == null || !status.isValid()) {
            sendError(ErrorCoinAcceptor.CHANGE_SHORTAGE, new ErrorCoinAcceptor(ctx).getString(ErrorCoinAcceptor.CHANGE_SHORTAGE));
            return;
        }
        readInventory();
        sendInventory();
        // A payout takes nothing in, so inserted is 0 and the whole amount is reported as given
        // back.
        sendPaid(0f, amount.floatValue());
    }

    private void sendPaid(float inserted, float givenBack) {
        Bundle bundle = new Bundle();
        bundle.putFloat("coinInserted", inserted);
        bundle.putFloat("overPm", givenBack);
        bundle.putString("msg", "");
        callback.sendMessage(callback.obtainMessage(HandlerCoinAcceptor.PAID, bundle));
    }

    private static BigDecimal sum(List<Amount> amounts) {
        BigDecimal total = BigDecimal.ZERO;
        for (Amount amount : amounts) {
            // Entries without a value add nothing to the total.
            if (amount.getValue() != null) {
                total = total.add(amount.getValue().multiply(BigDecimal.valueOf(amount.getQuantity())));
            }
        }
        return total;
    }

    /**
     * Stops the payment running, if any, and leaves the server.
     */
    public void executeStop() {
        new Thread(() -> {
            try {
                new CashRecycler().stop();
            } catch (Exception e) {
                // A failed stop is only logged; disconnect runs either way.
                e.printStackTrace();
            }
            ApiManager.getInstance().disconnect();
        }, "ControllerRenvovex stop").start();
    }

    public float getAmountInserted() {
        return amountInserted;
    }

    public float getRestToPay() {
        // For a payout amountToPay is negative and amountInserted stays 0, so this returns a
        // negative value, e.g. -5.00.
        return amountToPay - amountInserted;
    }

    public boolean isOnline() {
        return !ApiManager.getInstance().isOffline();
    }

    public ControlPanel getControlPanel() {
        return ApiManager.getInstance().getControlPanel();
    }

    public void setAdnroidActivity(Activity activity) {
        AndroidBuilder.setActivity(activity);
    }

    public void setUserConnected(String user) {
        preferences.setUserConnected(user);
        // A null or empty user counts as no user on the control panel.
        getControlPanel().setHasUser(user != null && !user.isEmpty());
    }

    public void setWidgetparameter(int forcePayment, int maxCapacity, int priority) {
        preferences.setWidgetParameters(forcePayment, maxCapacity, priority);
    }

    public boolean isWidgetEvent(MotionEvent event) {
        return getControlPanel().isMotionFromWidget(event);
    }
}
