package com.evvador.activities;

import com.evvador.datas.NoteTicket;
import com.evvador.datas.payment.Movement;

import java.util.ArrayList;

/**
 * Payment screens: PaymentAdapter and the payment managers read their note and tell them of the
 * payments recorded or removed.
 */
public interface CashInterface {
    NoteTicket getTicket();

    void update();

    void updatePayment(ArrayList<Movement> movements);

    void removePayer(int position);

    boolean performReverse(float amount, String reference);

    void setEmptyView();
}
