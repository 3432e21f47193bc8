/*
 * Drives the note-taking screen under Robolectric against the till that TestTill.open seeds. Notes
 * are built by adding orderables, choosing options and setting quantities, then memorized, cashed,
 * photographed or torn down mid-flow. The outcome is read back from the database helpers, the
 * latest dialog or the next started activity. Work that finishes later is awaited with
 * TestTill.waitUntil or SynchronizationTest.await, so each check that follows memorize, cash or a
 * task sits behind such a wait. The rotation and teardown tests build the screen through an
 * ActivityController so they can recreate or destroy it and then inspect its fragment managers.
 */
package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.adapter.RubricRecyclerAdapter;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.datas.TestShop;
import com.evvador.dialogs.ConfirmDialog;
import com.evvador.http.SynchronizationTest;
import com.evvador.manager.QuantityManager;
import com.evvador.utility.SaveImageUtility;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import standins.BackendServer;

/** A note taken for a sale method and parked among the waiting notes; a photo taken for it. */
@RunWith(RobolectricTestRunner.class)
public class TakeNoteActivityTest {

    /** Cola, burger and a steak with its cooking, two colas in the end. */
    static TakeNoteActivity takeNote(_MainDatabaseHelper db) throws Exception {
        // The screen comes from TestTill.newNote, so TestTill.open must already have seeded the
        // database; the db argument only supplies the orderables.
        TakeNoteActivity screen = TestTill.newNote();
        // Lines are added in this order, so the checks below find the cola at index 0 and the
        // steak at index 2.
        screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.COLA), true, 1, 0);
        screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.BURGER), true, 1, 0);
        screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.STEAK), true, 1, 0);
        // The steak carries the compulsory cooking category, so adding it shows the option
        // chooser; chooseFirstOption idles the looper, taps row 1 (RARE, the category's only
        // detail) and validates it, which attaches the option to the steak line.
        TestTill.chooseFirstOption();
        OrderDetail cola = screen.getTicketToEdit().getDetails().get(0);
        // The cola's quantity is raised on its existing line rather than by adding another cola,
        // so the ticket keeps three lines; the adapter is then notified so the list on screen
        // matches.
        QuantityManager.Companion.setQuantity(screen.getTicketToEdit(), cola, 2f);
        screen.getNoteDetailAdapter().notifyDataChanged();
        return screen;
    }

    @Test
    public void aNoteTakenAndMemorizedWaitsWithItsLines() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        TakeNoteActivity screen = takeNote(db);
        // Two colas at 2.50, a burger at 9.00 and a steak at 15.00 give 5 + 9 + 15 = 29; the rare
        // option is priced 0 and adds nothing.
        assertEquals(2 * 2.5f + 9f + 15f, screen.getTicketToEdit().getDynamicTotalTTC(), 0.001);

        screen.memorize();
        // The database is read only after the screen is finishing, so the save that memorize
        // starts has reported back first.
        TestTill.waitUntil(screen::isFinishing);

        // Exactly one ongoing note must come back, the one just memorized.
        List<NoteTicket> waiting = db.sharedNoteHelper.get(NoteTicket.ONGOING, 0, true, 1);
        assertEquals(1, waiting.size());
        NoteTicket note = waiting.get(0);
        assertEquals(3, note.getDetails().size());
        // The order of the lines survives the save: the cola stays first with quantity 2, and the
        // steak stays third with RARE as its first attribute.
        assertEquals(2, note.getDetails().get(0).getQuantity());
        OrderDetail steak = note.getDetails().get(2);
        assertEquals(TestTill.STEAK, steak.getOrderable().getId());
        assertEquals(TestTill.RARE, steak.getAttributes().get(0).getOrderable().getId());
        // The reloaded note gives the same 29 as the screen did before the save.
        assertEquals(29f, note.getDynamicTotalTTC(), 0.001);

        // a line whose tax group has gone is saved again, untaxed
        note.getDetails().get(0).getOrderable().setTvaCode(null);
        // Inserting a note that already has an id returns that same id, and the reload still has
        // all three lines, so the null tax code neither drops the line nor breaks the save.
        assertEquals(note.idNote, db.sharedNoteHelper.insert(screen, note));
        assertEquals(3, db.sharedNoteHelper.get(note.idNote).getDetails().size());
    }

    @Test
    public void aNoteIsNotSavedWithoutItsCompulsoryAttributes() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        TakeNoteActivity screen = TestTill.newNote();
        screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.COLA), true, 1, 0);
        // The compulsory info is put straight into the ticket's attributes, with no dialog, while
        // the cola alone needs no option.
        screen.getTicketToEdit().getAttributes().add(compulsoryTable());
        // With the required info holding only a blank value, checkValidity must refuse the note.
        assertFalse(screen.checkValidity());
        screen.memorize();
        // No note may be found afterwards; this count of zero is what shows that memorize stored
        // nothing.
        assertEquals(0, db.sharedNoteHelper.get(0, 0, false, 1).size());
    }

    /** The camera, started from the note's info dialog, answers request 101 with the photo written to the image file. */
    @Test
    public void aPhotoTakenForTheNoteIsStoredAndShownByItsInfoDialog() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        TakeNoteActivity screen = TestTill.newNote();
        // As the camera would, the test writes the JPEG into the file that SaveImageUtility
        // creates for this screen, then reports success with no data intent.
        File photo = SaveImageUtility.getInstance().createImageFile(screen);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // The bitmap is 40 by 30, so a stored width of 40 identifies this photo.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.onActivityResult(101, Activity.RESULT_OK, null);

        // The picture is looked up by the id of the note being edited, so the result handler must
        // have stored it against that note.
        assertEquals(40, db.notePictureHelper.get(screen.getTicketToEdit().idNote).getWidth());
        // the note's info dialog, from the order screen's menu
        shadowOf(screen).clickMenuItem(R.id.menu_comment_order);
        // The visible picture view links the stored photo to the info dialog.
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.picture).getVisibility());
    }

    /** With the stock option, the back office holds 1 cola and 10 burgers: two colas are short of it, a burger goes on to payment. */
    @Test
    public void theStockCheckReportsAShortageAndLetsANoteWithinTheStockGoToPayment() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        // Turns on the stock option in the account before the note is cashed.
        TestShop.setAccount("features", new JSONArray("[{name:'STOCK_GESTION'}]"));
        JsonObject catalogue = BackendServer.catalogue("stubs/devices/standins/backend-catalogue.json");
        // The /stocks/1 answer is keyed by the ids of COLA and BURGER; takeNote asks for 2 colas
        // against 1 in stock, 1 burger against 10, and a steak that has no entry.
        catalogue.add("/stocks/1", JsonParser.parseString("{list: [{n_product: 'COLA', id_product: 100, stock: 1}, {n_product: 'BURGER', id_product: 101, stock: 10}]}"));
        // The server starts after the catalogue is edited so it serves that answer, and
        // try-with-resources stops it even when a check fails.
        try (BackendServer ignored = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY, catalogue)) {
            TakeNoteActivity screen = takeNote(db);
            // The check answers later, so the test waits until a ConfirmDialog is the latest
            // dialog before it reads it.
            screen.cash(null);
            SynchronizationTest.await(() -> ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
            ConfirmDialog shortage = (ConfirmDialog) ShadowDialog.getLatestDialog();
            assertEquals(screen.getString(R.string.out_of_stock), ((TextView) shortage.findViewById(R.id.txt_dia)).getText().toString());
            // Only the cola is listed, followed by its remaining stock of 1.0; the burger and the
            // steak do not appear.
            assertEquals("COLA (" + screen.getString(R.string.quantity_stay) + " : 1.0)", shortage.getTextView().getText().toString());
            // A shortage keeps the screen open, so the note does not go on to payment.
            assertFalse(screen.isFinishing());

            // A second note with a single burger stays within the 10 held, so cash finishes the
            // screen and starts MovementActivity.
            TakeNoteActivity within = TestTill.newNote();
            within.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.BURGER), true, 1, 0);
            within.cash(null);
            SynchronizationTest.await(within::isFinishing);
            assertEquals(MovementActivity.class.getName(), shadowOf(within).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Plats within Carte: with the search cleared, Carte, then the way back to it, shows Plats' three products again. */
    @Test
    public void clearingTheSearchShowsTheProductsOfTheRubricChosenAgain() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        // Plats is inserted again with id_parent 30, which puts it under the new Carte rubric.
        db.rubricHelper.insert(new JSONArray("[{id:20,name:'Boissons',id_tax_grouping:10},{id:21,name:'Plats',id_tax_grouping:12,id_parent:30},{id:30,name:'Carte',id_tax_grouping:12}]"));
        TakeNoteActivity screen = TestTill.newNote();
        RubricListFragment rubrics = (RubricListFragment) screen.getSupportFragmentManager().findFragmentById(R.id.RubricListFragment);
        // A fresh RecyclerView is handed to LoadRubricsTask, and the test reads the adapter the
        // task attaches to it.
        RecyclerView grid = new RecyclerView(screen);
        rubrics.new LoadRubricsTask(screen, TestTill.SALE_METHOD, grid).execute();
        TestTill.waitUntil(() -> grid.getAdapter() != null);
        // The loop's size checks read this one list reference, taken here once.
        List<?> products = screen.getRecyclerViewAdapterForProducts().getArrayList();
        // [view all, Boissons, Carte], then [back, Plats]
        for (int row : new int[]{2, 0}) {
            ((RubricRecyclerAdapter) grid.getAdapter()).setSelected(row);
            // Row 2 is Carte and shows Plats' three products: burger, steak and the rare option,
            // all in rubric 21. The grid then moves to Carte's level, where row 0 is the way back.
            TestTill.waitUntil(() -> products.size() == 3);
            // Four products exist and only the cola lies outside Plats, so a count of 3 after the
            // empty search tells the chosen rubric's products apart from all of them.
            rubrics.searchProduct("");
            TestTill.waitUntil(() -> products.size() == 3);
            assertEquals(3, products.size());
        }
    }

    /** A cola tapped and the note left at once, before the search field is folded away: the closed screen is left alone. */
    @Test
    public void aNoteLeftRightAfterATapClosesWithoutError() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        // The screen is built through a controller instead of newNote so its lifecycle can be
        // driven down to destroy.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeNoteActivity.class).putExtra("SALE_METHOD", TestTill.SALE_METHOD);
        ActivityController<TakeNoteActivity> screen = Robolectric.buildActivity(TakeNoteActivity.class, intent).setup();
        screen.get().onItemClick(0, db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.COLA));
        // The screen is destroyed right after the tap, before the looper has run anything the tap
        // posted.
        screen.pause().stop().destroy();
        // Advancing the looper by a second runs those delayed posts against the destroyed screen;
        // the test passes if nothing throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The screen turns while the rubric list is open: the list closes, its choice is not made without the screen. */
    @Test
    public void theRubricListClosesWhenTheScreenTurns() throws Exception {
        TestTill.open();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeNoteActivity.class).putExtra("SALE_METHOD", TestTill.SALE_METHOD);
        ActivityController<TakeNoteActivity> screen = Robolectric.buildActivity(TakeNoteActivity.class, intent).setup();
        screen.get().findViewById(R.id.button_order_rubric).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The screen is rebuilt while the rubric list dialog is showing.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        RubricListFragment rubrics = (RubricListFragment) screen.get().getSupportFragmentManager().findFragmentById(R.id.RubricListFragment);
        // The dialog is looked for in the new fragment's child manager; finding none shows it was
        // dismissed rather than restored.
        assertNull(rubrics.getChildFragmentManager().findFragmentByTag("RubricListDialog"));
    }

    /** The screen turns while a menu is being composed: the composer closes, the note gets no half menu. */
    @Test
    public void theMenuComposerClosesWhenTheScreenTurns() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        // A MENU product with product type 2 in rubric 21, priced 12.00, whose content is category
        // 1; adding it shows the menu composer.
        db.productHelper.insertFast(new JSONArray("[" + TestTill.product(104, "MENU", 21, 2, "12.00", 12, "[{id:1}]") + "]"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakeNoteActivity.class).putExtra("SALE_METHOD", TestTill.SALE_METHOD);
        ActivityController<TakeNoteActivity> screen = Robolectric.buildActivity(TakeNoteActivity.class, intent).setup();
        screen.get().addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, 104), true, 1, 0);
        // Idling lets the composer dialog come up before the screen is recreated.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("ChooseMenuProductDialog"));
        // No detail is left on the new screen's ticket, so the half-composed menu was not added.
        assertEquals(0, screen.get().getTicketToEdit().getDetails().size());
    }

    /**
     * An info with id 7 named Table, marked required, whose only value is a single space.
     */
    private static com.evvador.datas.InfoNote compulsoryTable() {
        com.evvador.datas.InfoNote table = new com.evvador.datas.InfoNote(7, "Table", true, false, false, new java.util.ArrayList<>());
        table.setRequired(true);
        table.addValue(" ");
        return table;
    }
}
