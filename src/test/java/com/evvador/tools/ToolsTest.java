/*
 * Checks that Tools.roundDecimals uses the decimals of the account's currency and the default
 * locale's separator. In the test shop 12.345f prints with two decimals; after a switch to a
 * currency with decimal 0, 12.5f prints as "13".
 */
package com.evvador.tools;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evvador.datas.TestShop;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void amountsGetTheDecimalsOfTheAccountsCurrency() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        TestShop.open();
        // Read from the default locale so that the assertion holds whatever locale runs the tests.
        char separator = DecimalFormatSymbols.getInstance(Locale.getDefault()).getDecimalSeparator();
        assertEquals("12" + separator + "35", Tools.roundDecimals(ctx, 12.345f));
        TestShop.setAccount("currency", new JSONObject("{id:2,decimal:0,code:'XOF',symbol:'F',number:952}"));
        assertEquals("13", Tools.roundDecimals(ctx, 12.5f));
    }
}
