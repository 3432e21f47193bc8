/*
 * Checks how a Movement's sum follows from its amount and quantity, and what clone gives for a
 * refund line. It also covers a round trip through toJSON and the JSON constructor, and which
 * PaymentMean ids count as drawer money or as cards.
 */
package com.evvador.datas.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MovementTest {

    /**
     * A movement with mean -9 whose quantity and unit amount vary; a quantity of -1 makes it a
     * refund.
     */
    private static Movement cash(int quantity, float amount) {
        return new Movement(1, quantity, new PaymentMean(-9, "ESPECES"), amount, "2024-03-01 12:00:00", "2024-03-01", null, 3, null);
    }

    @Test
    public void sumIsAmountTimesQuantityRoundedHalfUpAndARefundCountsNegative() {
        // 2.005 rounds half up to 2.01. The refund gives -2.01, the same magnitude and not -2.00.
        assertEquals(2.01f, cash(1, 2.005f).getSum(), 0);
        assertEquals(-2.01f, cash(-1, 2.005f).getSum(), 0);
        assertEquals(37.5f, cash(3, 12.5f).getSum(), 0);
    }

    @Test
    public void refundLineMadeFromAPaymentIsANewMovement() throws Exception {
        Movement payment = cash(1, 20f);
        payment.setId(4);
        // The clone gets a new uuid and id -99 even though its source has id 4. Setting its
        // quantity to -1 leaves the source's sum at 20.
        Movement refund = payment.clone();
        refund.setQuantity(-1);
        assertEquals(20f, payment.getSum(), 0);
        assertEquals(-20f, refund.getSum(), 0);
        assertNotEquals(payment.getUuid(), refund.getUuid());
        assertEquals(-99, refund.getId());
    }

    @Test
    public void paymentSentWithADocumentReadsBack() throws Exception {
        Movement card = new Movement(1, 1, new PaymentMean(-18, "CB"), 42.3f, "2024-03-01 12:00:00", "2024-03-01", "ref 551", 3, null);
        card.setTips(2f);
        card.setnPayer(2);
        card.setIdOrder(90);

        Movement back = new Movement(new JSONObject(card.toJSON().toString()));

        assertEquals(42.3f, back.getSum(), 0);
        assertEquals(-18, back.getPaymentMean().getId());
        assertEquals(2f, back.getSumForTips(), 0);
        assertEquals(2, back.getnPayer());
        assertEquals(90, back.getIdOrder());
        assertEquals(card.getUuid(), back.getUuid());
        assertEquals("ref 551", back.getComment());
        // isCaptured comes back true although the test never sets it.
        assertTrue(back.isCaptured());
    }

    @Test
    public void changeComesFromTheDrawerAndCashbackFromCards() {
        // Ids -9, -55, -10 and -46 are money and never cards; -18, -26, -28 and -39 are cards with
        // tips. The ids in the last loop, positive 5 included, are neither.
        for (long drawer : new long[]{-9, -55, -10, -46}) {
            assertTrue(PaymentMean.isMoneyPayment(drawer));
            assertFalse(PaymentMean.isCardPayment(drawer));
        }
        for (long card : new long[]{-18, -26, -28, -39}) {
            assertTrue(PaymentMean.isCardPayment(card));
            assertTrue(PaymentMean.isTipsEnabled(card));
            assertFalse(PaymentMean.isMoneyPayment(card));
        }
        for (long other : new long[]{-19, -11, -20, -50, 5}) {
            assertFalse(PaymentMean.isMoneyPayment(other));
            assertFalse(PaymentMean.isCardPayment(other));
        }
    }
}
