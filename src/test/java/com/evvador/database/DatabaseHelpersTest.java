/*
 * Fills the tables of a freshly opened database through its helpers and reads the results back.
 * The first test covers tax rates and codes, sale methods, rubrics, kitchen levels, price periods
 * and bar codes. The second covers cash fund balances per payment mean. The third covers grand
 * totals and chained daily and monthly periods, and the last checks that a grand total past a
 * million keeps its cents.
 */
package com.evvador.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvador.datas.TestShop;
import com.evvador.datas.TotalPeriod;
import com.evvador.datas.taxes.NoteTaxe;
import com.evvador.datas.taxes.Tax;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

/**
 * The helpers read and write the tables of the DATABASE_20 asset that MyApplication.getDatabase()
 * opens for a login.
 */
@RunWith(RobolectricTestRunner.class)
public class DatabaseHelpersTest {

    @Test
    public void catalogueFromTheServerListsIsReadBack() throws Exception {
        _MainDatabaseHelper db = DatabaseTestLogin.open();
        db.tvaRateHelper.insert(new JSONArray("[{id:1,name:'TVA 20',rate:20},{id:2,name:'TVA 5.5',rate:5.5}]"));
        db.tvaCodeHelper.insert(new JSONArray("[{id:10,name:'20%',id_tax_1:1},{id:11,name:'mix',id_tax_1:1,id_tax_2:2,percent_tax_1:60,percent_tax_2:40}]"));
        // a code of one rate carries it twice, as the tax split needs a second rate
        assertEquals(1, db.tvaCodeHelper.get(10).getTva2().getId());
        // Code 11 mixes rate 1 (60%) and rate 2 (40%), so its second rate is 2.
        assertEquals(2, db.tvaCodeHelper.get(11).getTva2().getId());
        assertEquals(5.5f, db.tvaRateHelper.getByRate(5.5f).getPercent(), 0.001);

        // Fields that both sale methods share.
        String saleMethod = "archive:0,auto_open:0,ticket_delivery:0,enable_closing_day:1,enable_online_order:0,enable_delivery:0,"
                + "enable_shipping_cost:0,minimum_order:'0',limit_order_slot:'0',limit_order_gap:'0',order_slot:15,color:'#111111'";
        // Method 1 has notes enabled and orders disabled, and method 2 the reverse, so billing
        // lists 1 first and ordering lists 2 first.
        db.saleMethodHelper.insert(new JSONArray("[{id:1,name:'Sur place',keyboard_info:-99,enable_note:1,enable_order:0,kitchen_level:2," + saleMethod + "},"
                + "{id:2,name:'Web',keyboard_info:3,enable_note:0,enable_order:1,kitchen_level:1," + saleMethod + "}]"));
        assertEquals(1, db.saleMethodHelper.getEnabledInBilling().get(0).getId());
        assertEquals(2, db.saleMethodHelper.getEnabledInOrder().get(0).getId());
        assertTrue(db.saleMethodHelper.hasSmKeyboard() && db.saleMethodHelper.hasSmKitchLevel());

        // Product 100 sits in rubric 21 and is for sale only under sale method 1. The rubric
        // checks below depend on this.
        db.myDataBase.execSQL("INSERT INTO products (ID, ID_RUBRIC, ARCHIVE) VALUES (100, 21, 0)");
        db.myDataBase.execSQL("INSERT INTO products_prices (ID_PRODUCT, ID_SALE_METHOD, FOR_SALE) VALUES (100, 1, 1)");
        db.rubricHelper.insert(new JSONArray("[{id:20,name:'Boissons',id_tax_grouping:10,tax_groupings:[{id_sale_method:2,id_tax_grouping:11}]},"
                + "{id:21,id_parent:20,name:'Vins',id_tax_grouping:10},{id:22,name:'Desserts',id_tax_grouping:10}]"));
        // The two rubrics without a parent, 20 and 22, are the ones counted.
        assertEquals(2, db.rubricHelper.getAll(0).size());
        assertEquals(Collections.singletonList(21L), db.rubricHelper.get(20).getChilds());
        // Rubric 20 overrides its tax grouping to 11 for sale method 2.
        assertEquals(11, db.rubricHelper.get(20).getTaxGroupingForSaleMethod(2).getId());
        // a top rubric is offered for a sale method when a child sells a product in it
        assertEquals(20, db.rubricHelper.getForSaleMethod(1).get(0).getId());
        // Sale method 2 sells nothing, so it offers no rubric.
        assertEquals(0, db.rubricHelper.getForSaleMethod(2).size());

        db.kitchenLevelHelper.insert(new JSONArray("[{id:5,name:'Entrées',color:'#ff0000',position:0},{id:6,name:'Plats',color:'#00ff00',position:1}]"));
        assertEquals(6, db.kitchenLevelHelper.getByPosition(1).getId());
        // No level holds position 2.
        assertNull(db.kitchenLevelHelper.getByPosition(2));

        // the usual prices' period 0 is always running
        db.pricePeriodHelper.insert(new JSONArray("[{id:1,name:'Happy',hour_from:'00:00:00',hour_to:'23:59:59'},{id:2,name:'Past',date_to:'2000-01-01'}]"));
        // Happy runs all day and Past ended in 2000, so the running periods are Happy and period
        // 0, with 0 second.
        assertEquals(2, db.pricePeriodHelper.getActualPeriods().size());
        assertEquals(0, db.pricePeriodHelper.getActualPeriods().get(1).getId());

        db.barCodeHelper.insertAll(new JSONArray("[{reference:'123',id_product:100,variations:[{id_category:1,id_option:2}]}]"));
        assertEquals(1, db.barCodeHelper.getProduct("123").getVariations().size());
        // Removing the bar codes of product 100 makes reference 123 unknown.
        db.barCodeHelper.remove(100);
        assertNull(db.barCodeHelper.getProduct("123"));
    }

    @Test
    public void cashFundKeepsTheBalanceOfEachPaymentMean() {
        _MainDatabaseHelper db = DatabaseTestLogin.open();
        // Payment mean -9 gets 20.5 and then -5, and mean 3 gets 12.
        db.cashFundHelper.update(null, -9, "Encaissement Espèces", 20.5f);
        db.cashFundHelper.update(null, -9, "Mouvement de caisse", -5f);
        db.cashFundHelper.update(null, 3, "Encaissement Chèque", 12f);
        // get() gives 15.5, which is mean -9's balance, 20.5 - 5, without mean 3's 12.
        assertEquals(15.5f, db.cashFundHelper.get(), 0.001);
        // Against 0, the difference for mean -9 is 0 - 15.5 = -15.5.
        assertEquals(-15.5f, db.cashFundHelper.diff(null, -9, 0), 0.001);
        // The first entry returned for mean -9 is the -5 movement.
        assertEquals(-5f, db.cashFundHelper.getAll(-9, true, false).get(0).addValue, 0.001);
    }

    @Test
    public void periodsAreChainedAndTheGrandTotalFollowsTheSiren() throws Exception {
        _MainDatabaseHelper db = TestShop.open();
        assertTrue(db.totalPeriodHelper.updateGrandTotal(12f));
        assertTrue(db.totalPeriodHelper.updateGrandTotal(-2f));
        // After 12 and then -2, the first total is the signed sum, 10, and the second is 12 + 2 =
        // 14.
        assertArrayEquals(new String[]{"10.0", "14.0"}, db.totalPeriodHelper.getTotals());

        ArrayList<NoteTaxe> taxes = new ArrayList<>();
        // A 20% tax line: 8.33 net plus 1.67 tax makes 10.
        taxes.add(new NoteTaxe(-99, 1, "T-1", "", new Tax(1, "TVA 20", 20), 8.33f, 1.67f, 10f, 0f));
        for (String day : new String[]{"2024-03-05", "2024-03-06"}) {
            TotalPeriod daily = new TotalPeriod(-99, TotalPeriod.TYPE_DAILY, Calendar.getInstance(), "D-" + day, 1, 5f, 4.17f, 5f, taxes);
            daily.setDatePeriod(day);
            // Each day totals 5, so the second day's cumulative total is 10.
            assertTrue(db.totalPeriodHelper.insertDaily(daily) > 0);
        }
        TotalPeriod first = db.totalPeriodHelper.get("2024-03-05");
        TotalPeriod second = db.totalPeriodHelper.get("2024-03-06");
        // The first period is marked N and later ones O, and each period's last signature repeats
        // the previous period's signature.
        assertEquals("N", first.getFirstSignature());
        assertEquals("O", second.getFirstSignature());
        assertEquals(first.getSignature(), second.getLastSignature());
        assertEquals(10f, second.getCumulTotal(), 0.001);
        assertEquals(20f, second.getTaxes().get(0).getTvaRate().getPercent(), 0.001);

        ArrayList<TotalPeriod> days = db.totalPeriodHelper.get(true, "2024-03", null);
        TotalPeriod monthly = TotalPeriod.fromArray(days, Calendar.getInstance(), "M-2024-03", TotalPeriod.TYPE_MONTHLY);
        assertEquals(2, monthly.getCount());
        // the month sums the days' taxes, which stay the days' own
        assertEquals(16.66f, monthly.getTaxes().get(0).getTotalHT(), 0.001);
        assertEquals(8.33f, days.get(0).getTaxes().get(0).getTotalHT(), 0.001);
        db.totalPeriodHelper.insertMonthly(monthly);
        // Only the monthly period falls in this range with true. With false and no filters, the
        // two days and the month give 3.
        assertEquals(1, db.totalPeriodHelper.get(true, null, new String[]{"2024-01-01", "2025-01-01"}).size());
        assertEquals(3, db.totalPeriodHelper.get(false, null, null).size());

        db.totalPeriodHelper.resetGrandTotal("Init_Software", "123456789");
        // resetGrandTotal sets both totals back to 0.
        assertArrayEquals(new String[]{"0.0", "0.0"}, db.totalPeriodHelper.getTotals());
    }

    @Test
    public void aGrandTotalPastAMillionKeepsItsCents() throws Exception {
        _MainDatabaseHelper db = TestShop.open();
        for (int ticket = 0; ticket < 21; ticket++)
            assertTrue(db.totalPeriodHelper.updateGrandTotal(50000.01f));
        // 21 × 50000.01 = 1050000.21, which has more significant digits than a float keeps, so the
        // string shows the total is held to the cent.
        assertEquals("1050000.21", db.totalPeriodHelper.getTotals()[0]);

        TotalPeriod daily = new TotalPeriod(-99, TotalPeriod.TYPE_DAILY, Calendar.getInstance(), "D-2024-03-05", 21, 1050000.21f, 875000.18f, 1050000.21f, new ArrayList<>());
        daily.setDatePeriod("2024-03-05");
        assertTrue(db.totalPeriodHelper.insertDaily(daily) > 0);
        // A single day's cumulative total equals its own total.
        assertEquals(1050000.21, db.totalPeriodHelper.get("2024-03-05").getCumulTotal(), 0.001);
    }
}
