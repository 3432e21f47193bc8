/*
 * Edits product 11's price in EditProductActivity and checks the change in two places: the request
 * the backend received, and the local prices that the order screen reads.
 */
package com.evvador.activities.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evvador.http.SynchronizationTest;
import com.evvador.R;
import com.evvador.activities.ScreensTest;
import com.evvador.datas.Orderable;
import com.evvador.utility.MyApplication;
import com.google.android.material.textfield.TextInputEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standins.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EditProductActivityTest {

    @Test
    public void aPriceEditedInTheFormIsSavedAndSoldAtInTheOrderScreen() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            // The PRODUCT extra opens the form on product 11.
            EditProductActivity form = Robolectric.buildActivity(EditProductActivity.class, new Intent().putExtra("PRODUCT", 11L)).setup().get();
            ((TextInputEditText) form.findViewById(R.id.editText3)).setText("7.5");
            // The validation button saves, and the activity finishing marks the end of the save.
            form.findViewById(R.id.btnItemValid).performClick();
            SynchronizationTest.await(form::isFinishing);

            // received holds each request as text, so the match looks at method and path first,
            // then at the 7.5 anywhere in the request.
            assertTrue(backend.received.stream().anyMatch(request -> request.startsWith("POST /products/11 ") && request.contains("7.5")));
            // The order screen lists the products of its sale method (Eat in) with their price.
            Orderable soup = null;
            // The prices of sale method 1, with false as the second argument.
            for (Orderable orderable : MyApplication.getInstance().getDatabase().productHelper.getPrices(1, false)) {
                if (orderable.getId() == 11) soup = orderable;
            }
            // soup stays null if product 11 is missing from these prices, and the test then fails
            // on getBasePrice.
            assertEquals(7.5f, soup.getBasePrice(), 0.001f);
        }
    }
}
