/*
 * Drives the client screens end to end under Robolectric, against a backend started from
 * ScreensTest.catalogue(). The tests create a client in the form and find it on the server, in the
 * local database and in ClientActivity's list, delete a client from that list, and read the
 * fidelity and credit tabs of client 21. Each test edits the JSON catalogue before starting the
 * backend, so the screens see the changed data on their first load. SynchronizationTest.await
 * holds each step until the asynchronous loads have landed. The helpers offers and titles turn
 * what is on screen into strings that the assertions compare.
 */
package com.evvador.activities.datas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.http.SynchronizationTest;
import com.evvador.R;
import com.evvador.activities.ScreensTest;
import com.evvador.activities.TestTill;
import com.evvador.datas.clients.Client;
import com.evvador.fragments.EditClientGeneralFragment;
import com.evvador.fragments.EditClientPictureFragment;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class EditClientActivityTest {

    @Test
    public void aClientCreatedInTheFormIsSavedOnTheServerAndListed() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        // Gives the account a term for physical customers whose value is empty, and gives the
        // first listed client the value FR123 for that term. The new form must later start with
        // the empty value, not FR123.
        catalogue.getAsJsonObject("/account").getAsJsonObject("object").getAsJsonObject("invoicing_terms")
                .add("customer_physical", JsonParser.parseString("[{id: 1, name: 'VAT', value: ''}]"));
        catalogue.getAsJsonObject("/clients").getAsJsonArray("list").get(0).getAsJsonObject()
                .add("invoicing_terms", JsonParser.parseString("[{id: 1, value: 'FR123'}]"));
        // Try-with-resources closes the backend even when an assertion throws.
        try (BackendServer backend = ScreensTest.start(catalogue)) {
            // another client's form opened first leaves its terms to that client alone
            EditClientActivity ada = Robolectric.buildActivity(EditClientActivity.class, new Intent().putExtra("TYPE", 0).putExtra("CLIENT", 21L)).setup().get();
            // The terms layout of client 21's form must hold its one term row before the database
            // record is read.
            SynchronizationTest.await(() -> ((ViewGroup) ada.findViewById(R.id.InvoicingTermsLayoutForm)).getChildCount() == 1);
            // Ada, with her group and terms, goes through Java serialization whole
            Client client = MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(21);
            // Writing to and reading back from an in-memory stream makes writeObject throw
            // NotSerializableException if any reachable field, such as the group or the terms,
            // cannot be serialized.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            new ObjectOutputStream(bytes).writeObject(client);
            Client copy = (Client) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            assertEquals(client.getInvoicingTerms(), copy.getInvoicingTerms());
            assertEquals(client.getGroup().getId(), copy.getGroup().getId());
            // Without a CLIENT extra the form opens on a new client.
            EditClientActivity form = Robolectric.buildActivity(EditClientActivity.class, new Intent().putExtra("TYPE", 0)).setup().get();
            // Fragment f0 is added asynchronously, so it is awaited before the lookup and cast
            // below.
            SynchronizationTest.await(() -> form.getSupportFragmentManager().findFragmentByTag("f0") != null);
            EditClientGeneralFragment general = (EditClientGeneralFragment) form.getSupportFragmentManager().findFragmentByTag("f0");
            assertEquals("", general.getClient().getInvoicingTerms().get(0).getAsJsonObject().get("value").getAsString());
            general.getClient().setLastName("Lovelace");
            // The floating action button saves, and the activity finishing is the sign that the
            // save has returned.
            form.findViewById(R.id.floatingActionButton).performClick();
            SynchronizationTest.await(form::isFinishing);

            assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
            // The result intent carries the saved client's cloud id, and 0 when the extra is
            // absent. The local lookup below uses this id.
            long id = shadowOf(form).getResultIntent().getLongExtra("CLIENT", 0);
            assertTrue(backend.list("/clients").toString().contains("Lovelace"));
            assertEquals("Lovelace", MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(id).getLastName());

            // A freshly built list screen loads its clients again, so the new client must show up
            // there.
            ClientActivity list = Robolectric.buildActivity(ClientActivity.class).setup().get();
            SynchronizationTest.await(() -> titles(list).contains("Lovelace"));
            assertTrue(titles(list).contains("Lovelace"));

            // the client now exists: its form opens with its tabs, the pictures' one among them
            EditClientActivity existing = Robolectric.buildActivity(EditClientActivity.class, new Intent().putExtra("TYPE", 0).putExtra("CLIENT", id)).setup().get();
            // Waiting for f4 makes sure the later tabs exist before they are counted.
            SynchronizationTest.await(() -> existing.getSupportFragmentManager().findFragmentByTag("f4") != null);
            assertEquals(5, ((TabLayout) existing.findViewById(R.id.tabs)).getTabCount());
            assertTrue(existing.getSupportFragmentManager().findFragmentByTag("f4") instanceof EditClientPictureFragment);
        }
    }

    @Test
    public void aClientDeletedFromTheListLeavesItAndTheServer() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            ClientActivity list = Robolectric.buildActivity(ClientActivity.class).setup().get();
            SynchronizationTest.await(() -> titles(list).contains("Ada"));
            RecyclerView rows = list.findViewById(R.id.listViewClients);
            // Laying the RecyclerView out creates its view holders; without a layout,
            // findViewHolderForAdapterPosition returns null.
            TestTill.layOut(rows);
            // A long click on the first row opens the delete confirmation dialog.
            rows.findViewHolderForAdapterPosition(0).itemView.performLongClick();
            // the deletion confirmed
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
            SynchronizationTest.await(() -> !titles(list).contains("Ada"));

            assertFalse(titles(list).contains("Ada"));
            assertEquals(0, backend.list("/clients").size());
        }
    }

    @Test
    public void theFidelityTabListsTheOffersInProgressAndTheValidatedOnes() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        // FIDELITY_GESTION enables the fidelity tab. Client 21 gets one offer at 4 of 10 (40%) and
        // one at 5 of 5 (100%), expected under choice 0 and choice 1 respectively.
        catalogue.getAsJsonObject("/account").getAsJsonObject("object").add("features", JsonParser.parseString("[{name: 'FIDELITY_GESTION'}]"));
        catalogue.add("/fidelity_history", JsonParser.parseString("{list: [{id: 1, id_client: 21, percent: 40, ongoing_value: 4, fidelity_rule: {name: 'Coffee', input_value: 10}},"
                + " {id: 2, id_client: 21, percent: 100, ongoing_value: 5, fidelity_rule: {name: 'Dessert', input_value: 5}}]}"));
        try (BackendServer backend = ScreensTest.start(catalogue)) {
            EditClientActivity form = Robolectric.buildActivity(EditClientActivity.class, new Intent().putExtra("TYPE", 0).putExtra("CLIENT", 21L)).setup().get();
            SynchronizationTest.await(() -> form.getSupportFragmentManager().findFragmentByTag("f5") != null);
            View tab = form.getSupportFragmentManager().findFragmentByTag("f5").requireView();
            // Both lists must be filled before the assertions, as the history arrives
            // asynchronously.
            SynchronizationTest.await(() -> !offers(tab, 0).isEmpty() && !offers(tab, 1).isEmpty());

            assertEquals("Coffee:4 / 10 (40%);", offers(tab, 0));
            assertEquals("Dessert:5 / 5 (100%);", offers(tab, 1));
        }
    }

    @Test
    public void theCreditTabOffersNoPaymentOnceItsListIsLoadedAgain() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        // Client 21's credit is a single invoice, F-5, for 30.00.
        catalogue.add("/clients/credit/21", JsonParser.parseString("{invoices: [{id: 5, credit_type_text: 'Invoice', n_document: 'F-5', total: '30.00', date: '2024-03-01 10:00:00'}], partial_invoices: [], orders: []}"));
        try (BackendServer ignored = ScreensTest.start(catalogue)) {
            ActivityController<EditClientActivity> screen = Robolectric.buildActivity(EditClientActivity.class, new Intent().putExtra("TYPE", 0).putExtra("CLIENT", 21L)).setup();
            SynchronizationTest.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("f1") != null);
            View tab = screen.get().getSupportFragmentManager().findFragmentByTag("f1").requireView();
            RecyclerView credits = tab.findViewById(R.id.historyRecyclerView);
            // Two adapter items are awaited for this one invoice.
            SynchronizationTest.await(() -> credits.getAdapter().getItemCount() == 2);
            // Selecting everything makes the pay button visible.
            tab.findViewById(R.id.selectAll).performClick();
            Button pay = tab.findViewById(R.id.buttonTextView);
            assertEquals(View.VISIBLE, pay.getVisibility());

            // back on the screen, the credits are loaded again with none selected: nothing to pay
            screen.pause().stop().restart().start().resume();
            SynchronizationTest.await(() -> pay.getVisibility() == View.GONE);
            assertEquals(View.GONE, pay.getVisibility());
        }
    }

    /** The offers that the fidelity tab shows for the choice (0 in progress, 1 validated). */
    private static String offers(View tab, int choice) {
        Spinner spinner = tab.findViewById(R.id.spinnerChoice);
        // Selecting 2 before the choice makes sure the selection changes. Spinner does not call
        // its listener when the position set is already selected. Idling the main looper runs the
        // work that each selection posts.
        spinner.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        spinner.setSelection(choice);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = tab.findViewById(R.id.listFidelityOffers);
        // A hidden list counts as empty, so await in the test keeps waiting.
        return list.isShown() ? TestTill.rows(list) : "";
    }

    /**
     * Joins each client's display title with a trailing ';', so two clients titled A and B give
     * "A;B;", and contains works as a substring check.
     */
    private static String titles(ClientActivity list) {
        StringBuilder titles = new StringBuilder();
        for (Client client : list.getAdapter().getClients()) titles.append(client.getDisplayTitle()).append(';');
        return titles.toString();
    }
}
