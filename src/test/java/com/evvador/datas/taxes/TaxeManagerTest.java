/*
 * Runs TaxeManager.process on notes built from TestShop lines and checks the note totals and the
 * NoteTaxe it writes for each rate. It also checks how a line discount is shared among the rates
 * of a split grouping and an additional tax.
 */
package com.evvador.datas.taxes;

import static org.junit.Assert.assertEquals;

import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.TestShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The VAT of a note as the ticket, the fiscal signature and the end of day read it. */
@RunWith(RobolectricTestRunner.class)
public class TaxeManagerTest {

    @Test
    public void noteTotalsAreSplitPerRateWithTheDiscount() throws Exception {
        TestShop.open();
        NoteTicket note = new NoteTicket();
        OrderDetail wine = TestShop.line(1, TestShop.SINGLE, 12f, 2);
        wine.setManualDiscount(15);
        note.getDetails().add(wine);
        note.getDetails().add(TestShop.line(2, TestShop.MENU, 22.8f, 1));

        new TaxeManager().process(RuntimeEnvironment.getApplication(), note);

        // 2 × 12.00 less 15 % = 20.40 at 20 %; 22.80 shared 60 % at 10 % and 40 % at 20 %
        assertEquals(43.2f, note.getTotalTTC(), 0.001);
        // Before tax, the wine's 20.40 / 1.2 = 17.00 plus the menu's 20.00 gives 37.00. The 20 %
        // rate holds 20.40 + 9.60 = 30.00, with 3.40 + 1.60 = 5.00 of VAT.
        assertEquals(37f, note.totalHT, 0.001);
        // Rates are listed and coded A, B in the order they first appear across the lines; the
        // wine's 20 % comes first here.
        NoteTaxe rate20 = note.taxes.get(0);
        assertEquals(20f, rate20.getTvaRate().getPercent(), 0);
        assertEquals("A", rate20.getCode());
        assertEquals(30f, rate20.getTotalTTC(), 0.001);
        assertEquals(5f, rate20.getTotalTVA(), 0.001);
        assertEquals(25f, rate20.getTotalHT(), 0.001);
        assertEquals(3.6f, rate20.getTotalDiscount(), 0.001);
        NoteTaxe rate10 = note.taxes.get(1);
        assertEquals("B", rate10.getCode());
        assertEquals(13.2f, rate10.getTotalTTC(), 0.001);
        assertEquals(1.2f, rate10.getTotalTVA(), 0.001);
        assertEquals(2, note.taxes.size());
        // The menu line itself carries one tax entry for each rate of its grouping.
        assertEquals(2, note.getDetails().get(1).getTaxes().size());

        // A discounted menu: 2.28 off 22.80 follows each rate's part of the price, 13.20 / 9.60;
        // a 5 % additional tax keeps its own part of the discount.
        NoteTicket discounted = new NoteTicket();
        OrderDetail menu = TestShop.line(3, TestShop.MENU, 22.8f, 1);
        menu.setManualDiscount(10);
        discounted.getDetails().add(menu);
        OrderDetail taxed = TestShop.line(4, new TaxGrouping(12, "tax", TestShop.VAT_20, null, new Tax(3, "T", 5f), 100f, 0f, false), 12.5f, 1);
        taxed.setManualDiscount(10);
        discounted.getDetails().add(taxed);
        new TaxeManager().process(RuntimeEnvironment.getApplication(), discounted);
        // The menu comes first here, so index 0 is the 10 % rate: 10 % of its 13.20 share is 1.32.
        assertEquals(1.32f, discounted.taxes.get(0).getTotalDiscount(), 0.001);
        // Taxed line: 12.50 = 10.00 + 2.00 VAT + 0.50 tax, so 1.20 of its 1.25 discount joins the
        // menu's 0.96 at 20 % and 0.05 stays with the tax.
        assertEquals(2.16f, discounted.taxes.get(1).getTotalDiscount(), 0.001);
        assertEquals(0.05f, discounted.taxes.get(2).getTotalDiscount(), 0.001);
    }
}
