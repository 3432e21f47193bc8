/*
 * A list of payment movements with queries over it: insertion that skips a UUID already present,
 * checks for whether any movement uses a given payment mean, totals limited to groups of payment
 * means, and per-payer sub-lists. The per-payer methods return new PaymentArrayList instances
 * holding the same Movement objects. getRestTotalToPay builds on getPaymentsForPayer to compare
 * what a payer has paid with what they owe, and writes the outcome back into the Payer through
 * setHasPayed. Every query is a linear scan of the whole list, and each total is summed in float
 * and then rounded to two decimals with Tools.round.
 */
package com.evvador.utility;

import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.Payer;
import com.evvador.datas.payment.PaymentMean;
import com.evvador.tools.Tools;

import java.util.ArrayList;

public class PaymentArrayList extends ArrayList<Movement> {
    public static final String TAG = "PaymentArrayList";

    /**
     * Inserts at the given position; the string argument plays no part, so this behaves like
     * ArrayList.add(int, Movement).
     */
    public void add(String TAG, int index, Movement o) {
        super.add(index, o);
    }

    /**
     * Appends only when no stored movement has the same UUID, so adding the same movement twice
     * keeps one copy; each call scans the full list through issetUUID.
     */
    public void addIfNotExists(Movement movement){
        if(!issetUUID(movement.getUuid())){
            super.add(movement);
        }
    }

    public boolean issetUUID(String uuid) {
        for (Movement movement : this) {
            // The stored movement's UUID is the receiver, so a stored movement with a null UUID
            // throws here, while a null argument simply matches nothing.
            if(movement.getUuid().equals(uuid)){
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true at the first movement whose payment mean id equals the client-account constant;
     * an empty list gives false.
     */
    public boolean hasClientAccountPayment(){
        for (Movement movement: this){
            if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CLIENT_ACCOUNT){
                Debug.d(TAG, "hasClientAccountPayment() is called = true");
                return true;
            }
        }
        Debug.d(TAG, "hasClientAccountPayment() is called = false");
        return false;
    }

    /**
     * Same early-exit scan as hasClientAccountPayment, here for the client-credit payment mean and
     * without logging; hasHotelPayment and hasOnlinePayment below follow the same pattern.
     */
    public boolean hasClientCreditPayment(){
        for (Movement movement: this){
            if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CLIENT){
                return true;
            }
        }
        return false;
    }

    public boolean hasHotelPayment(){
        for (Movement movement: this){
            if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_HOTEL){
                return true;
            }
        }
        return false;
    }


    public boolean hasOnlinePayment(){
        for (Movement movement: this){
            if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_ONLINE){
                return true;
            }
        }
        return false;
    }



    /**
     * An existing movement counts as a match when it has the same payment mean id and an equal
     * comment, so two entries with the same means are told apart only by their comment text; a
     * stored comment must not be null.
     */
    public boolean hasLunchTicket(Movement newMovement){
        for (Movement movement : this) {
            if(movement.getPaymentMean().getId() == newMovement.getPaymentMean().getId() && movement.getComment().equals(newMovement.getComment())){
                return true;
            }
        }
        return false;
    }

    /**
     * Looks for a movement with the asset payment mean and a negative amount; a payer of zero or
     * less matches any payer, otherwise only that payer number. Example: an asset of -5 on payer 3
     * makes hasAsset(0) and hasAsset(3) true and hasAsset(2) false.
     */
    public boolean hasAsset(int payer){
        for (Movement movement : this) {
            if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_ASSET) {
                if (movement.getAmount() < 0) {
                    if(payer <= 0 || movement.getnPayer() == payer ){
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Adds getSum of each movement whose payment mean id PaymentMean.isMoneyPayment accepts; the
     * log shows the raw float sum, while the caller gets it rounded.
     */
    public float getMoneyPaymentsTotal() {
        float sum = 0.0f;

        for (Movement movement : this) {
            if (PaymentMean.isMoneyPayment(movement.getPaymentMean().getId())) {
                sum += movement.getSum();
            }
        }

        Debug.d(TAG, "getMoneyPaymentsTotal() is called = "+sum);
        return Tools.round(sum, 2);
    }

    /**
     * Same accumulation as getMoneyPaymentsTotal, with PaymentMean.isCardPayment as the filter.
     */
    public float getCashbackPaymentsTotal() {
        float sum = 0.0f;

        for (Movement movement : this) {
            if (PaymentMean.isCardPayment(movement.getPaymentMean().getId())) {
                sum += movement.getSum();
            }
        }

        Debug.d(TAG, "getCashbackPaymentsTotal() is called = "+sum);
        return Tools.round(sum, 2);
    }

    public float getCardPaymentsTotal() {
        float sum = 0.0f;

        for (Movement movement : this) {
            // This total uses its own explicit set of four payment mean constants rather than
            // PaymentMean.isCardPayment, so a card means is counted here only if it is added to
            // this condition.
            if (movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CREDIT_CARD ||
                    movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CARTE_RESTAURANT ||
                    movement.getPaymentMean().getId() == MovementConstant.CONSTANT_AMERICAN_EXPRESS ||
                    movement.getPaymentMean().getId() == MovementConstant.CONSTANT_DINERS_CLUB) {
                sum += movement.getSum();
            }
        }

        Debug.d(TAG, "getCardPaymentsTotal() is called = "+sum);
        return Tools.round(sum, 2);
    }

    /**
     * Matches the payer number exactly, including zero or negative numbers, unlike
     * getPaymentsForPayer, which skips movements whose payer is 0 or less.
     */
    public PaymentArrayList getByPayerIndex(int position){
        PaymentArrayList paymentArrayList = new PaymentArrayList();
        for (Movement movement : this) {
            if(movement.getnPayer() == position){
                paymentArrayList.add(movement);
            }
        }
        return paymentArrayList;
    }

    public float getTotal() {
        float total = 0.0f;
        for (Movement movement : this) {
            // Only captured movements count, and each contributes getSumForOrder rather than
            // getSum, so this total can differ from the per-means totals above.
            if(movement.isCaptured()) {
                total += movement.getSumForOrder();
            }
        }

        return Tools.round(total, 2);
    }

    public PaymentArrayList getPaymentsForPayer(int payer){
        Debug.d(TAG, "getPaymentsForPayer() is called "+payer);

        PaymentArrayList paymentArrayList = new PaymentArrayList();

        for (Movement movement : this) {
            // Movements without a positive payer number are never returned, so asking for payer 0
            // yields an empty list.
            if(movement.getnPayer() > 0){
                Debug.d(TAG, "payment.getPayer() = "+movement.getnPayer());
                if(payer == movement.getnPayer()){
                    paymentArrayList.add(movement);
                }
            }
        }

        Debug.d(TAG, "arrayList size = "+paymentArrayList.size());

        return paymentArrayList;
    }

    /**
     * Returns what the payer still owes and, as a side effect, sets the payer's paid flag, so the
     * result reflects only the movements already in the list for that payer.
     */
    public float getRestTotalToPay(Payer payer) {
        float valueToReturn = 0.0f;
        PaymentArrayList paiementArrayList = getPaymentsForPayer(payer.getNumberPayer());

        for (Movement movement : paiementArrayList) {
            // Paid value is amount times the absolute quantity, so a negative quantity does not
            // flip the sign; only a negative amount does.
            valueToReturn += (movement.getAmount() * Math.abs(movement.getQuantity()));
        }

        valueToReturn = Tools.round(valueToReturn, 2);

        float getRestTotalToPay;

        // For a non-negative total, paid means the collected value reached the total: total 20
        // with 15 collected gives 5 and not paid; with 25 collected it gives -5 and paid.
        if(payer.getTotalToPay() >= 0){
            payer.setHasPayed(valueToReturn >= payer.getTotalToPay());
            getRestTotalToPay = payer.getTotalToPay() - valueToReturn;
            getRestTotalToPay = Tools.round(getRestTotalToPay, 2);
        } else {
            // For a negative total the comparison is reversed and the rest is negated so it stays
            // positive while something remains: total -10 with -4 collected gives -10 - (-4) = -6,
            // returned as 6, not paid.
            payer.setHasPayed(payer.getTotalToPay() >= valueToReturn);
            getRestTotalToPay = payer.getTotalToPay() - valueToReturn;
            getRestTotalToPay = -Tools.round(getRestTotalToPay, 2);
        }

        Debug.d(TAG, "getRestTotalToPay() is called "+payer.getName());
        Debug.d(TAG, "valueToReturn = "+valueToReturn);
        Debug.d(TAG, "payer.getTotalToPay = "+payer.getTotalToPay());
        Debug.d(TAG, "getRestTotalToPay = "+getRestTotalToPay);

        return getRestTotalToPay;
    }

    /**
     * True when a movement with the gift-cheque payment mean carries the given serial as its
     * comment; the match is case-sensitive equals.
     */
    public boolean hasGiftCardPayment(String giftCardSerial) {
        for(Movement movement : this){
            if(movement.getPaymentMean().getId() == MovementConstant.CONSTANT_CHEQUE_CADEAU){
                if(movement.getComment().equals(giftCardSerial)){
                    return true;
                }
            }
        }
        return false;
    }

}
