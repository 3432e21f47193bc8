/*
 * Drives DialogParametersNormera against a local BackendServer for a credit payment. The first
 * client listed at /clients becomes the dialog's client, and the activity is recreated while the
 * dialog is shown. A click on the positive button of the dialog found again by tag must then post
 * one payment request, whose JSON is checked for amount, order id, customer id and action.
 */
package com.normera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.evvador.R;
import com.evvador.activities.TestTill;
import com.evvador.datas.clients.Client;
import com.evvador.http.SynchronizationTest;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standins.BackendServer;

/** A payment link for a client's credit lines, as the credit payment screen opens it. */
@RunWith(RobolectricTestRunner.class)
public class DialogParametersNormeraTest {

    /** The screen turns before the link is sent: it still pays the lines' fixed amount for the client. */
    @Test
    public void theLinkSentAfterARotationPaysTheLinesForTheClient() throws Exception {
        TestTill.open();
        // try-with-resources closes the BackendServer even when an assertion fails inside the
        // block.
        try (BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY)) {
            Client client = new Client(new JSONObject(backend.list("/clients").get(0).toString()));
            ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();
            DialogParametersNormera dialog = DialogParametersNormera.Companion.newInstance(screen.get(), NormeraConstant.Companion.getTYPE_CREDIT_PAYMENT(), client);
            // The ids and the fixed amount are set after newInstance and before show, and the
            // request must still carry them after recreate, because the click goes to the fragment
            // restored under the same tag.
            dialog.setIds(new String[]{"7"});
            dialog.setAmountFixed(12.5f);
            dialog.show(screen.get().getSupportFragmentManager(), "DIALOG_NORMERA");
            // Idling the main looper commits the show transaction before recreate, so there is a
            // dialog for the fragment manager to restore.
            shadowOf(Looper.getMainLooper()).idle();
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("DIALOG_NORMERA")).requireView().findViewById(R.id.positive).performClick();
            // The request is sent asynchronously, so the test polls the backend until it has
            // recorded at least one payment request.
            SynchronizationTest.await(() -> backend.list("/payment_link/payment_request").size() > 0);
            JsonObject sent = backend.list("/payment_link/payment_request").get(0).getAsJsonObject();
            assertEquals(12.5f, sent.get("amount").getAsFloat(), 0.001);
            assertEquals("7", sent.getAsJsonArray("id_order").get(0).getAsString());
            // The customer id is compared with 21, the value expected for the first client the
            // backend lists.
            assertEquals(21, sent.get("customer_id").getAsLong());
            assertEquals(3, sent.get("action").getAsInt());
        }
    }
}
