/*
 * Builds a note with one 20.00 line at the shop's 20 % rate and one payment. It then checks what
 * getChange and getOverPayment report when the payment exceeds or falls short of the total.
 */
package com.evvador.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.datas.payment.PaymentMean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The change given back on a note paid beyond its total. */
@RunWith(RobolectricTestRunner.class)
public class NoteTicketPaymentTest {

    /**
     * Calls TestShop.open on every use, so each note starts from a freshly stored shop. The
     * payment has quantity 1, so its sum equals the amount.
     */
    private static NoteTicket noteOf20PaidWith(PaymentMean mean, float amount) throws Exception {
        TestShop.open();
        NoteTicket note = new NoteTicket();
        note.getDetails().add(TestShop.line(1, TestShop.SINGLE, 20f, 1));
        note.getPayments().add(new Movement(1, 1, mean, amount, "2024-03-01 12:00:00", "2024-03-01", "", 1, null));
        return note;
    }

    @Test
    public void cashBeyondTheTotalIsGivenBackAsChange() throws Exception {
        NoteTicket note = noteOf20PaidWith(new PaymentMean(MovementConstant.CONSTANT_CASH, "ESPECES"), 50f);
        // Paying 50.00 on 20.00 gives 20 - 50 = -30.00; change is reported as a negative amount
        // and carries the CONSTANT_MONEY mean.
        assertEquals(-30f, note.getChange(), 0.001);
        Movement change = note.getOverPayment(RuntimeEnvironment.getApplication());
        assertEquals(MovementConstant.CONSTANT_MONEY, change.getPaymentMean().getId());
        assertEquals(-30f, change.getSum(), 0.001);
    }

    @Test
    public void cardBeyondTheTotalIsAnOverPaymentAndAShortPaymentNone() throws Exception {
        NoteTicket note = noteOf20PaidWith(new PaymentMean(MovementConstant.CONSTANT_CREDIT_CARD, "CB"), 25f);
        // A card paying 25.00 on 20.00 yields an over-payment under CONSTANT_OVER_PAYMENT, not
        // money change. Cash paying 15.00, below the total, yields null.
        assertEquals(MovementConstant.CONSTANT_OVER_PAYMENT, note.getOverPayment(RuntimeEnvironment.getApplication()).getPaymentMean().getId());
        assertNull(noteOf20PaidWith(new PaymentMean(MovementConstant.CONSTANT_CASH, "ESPECES"), 15f).getOverPayment(RuntimeEnvironment.getApplication()));
    }
}
