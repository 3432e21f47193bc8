/*
 * Writes one card payment for note 77 through paymentHelper and reads it back, checking that each
 * field survives the round trip.
 */
package com.evvador.database;

import static org.junit.Assert.assertEquals;

import com.evvador.datas.TestShop;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.PaymentMean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A payment of a note written to nf_payments and read back. */
@RunWith(RobolectricTestRunner.class)
public class CashFlowHelperTest {

    @Test
    public void paymentOfANoteIsReadBack() throws Exception {
        _MainDatabaseHelper db = TestShop.open();
        Movement card = new Movement(1, 1, new PaymentMean(-18, "CB"), 42.3f, "2024-03-01 12:00:00", "2024-03-01", "ref 551", 3, null);
        card.setTips(2f);
        card.setnPayer(2);
        // The same false flag is passed when reading back, and the id returned by insert must
        // match the id of the row read.
        long id = db.paymentHelper.insert(RuntimeEnvironment.getApplication(), 77, card, false);

        Movement back = db.paymentHelper.get(77, false).get(0);
        assertEquals(id, back.getId());
        assertEquals(42.3f, back.getSum(), 0.001);
        assertEquals(-18, back.getPaymentMean().getId());
        assertEquals("CB", back.getPaymentMean().getName());
        assertEquals(2f, back.getTips(), 0.001);
        assertEquals(2, back.getnPayer());
        assertEquals("ref 551", back.getComment());
        assertEquals(3, back.getLog());
    }
}
