package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.database.shared_notes.SharedNoteHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.PaymentMeanDialog;
import com.evvador.datas.payment.Movement;
import com.evvador.datas.payment.MovementConstant;
import com.evvador.dialogs.SplitNoteDialog;
import com.evvador.http.SynchronizationTest;
import com.evvador.multipos.MultiPosClientService;
import com.evvador.multipos.MultiPosClientServiceTest;
import com.evvador.tools.Tools;
import com.galvivan.PmsBooking;
import com.galvivan.PmsConfigurationManager;
import com.galvivan.dialog.SelectHotelBookingDialog;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

/** A note of 29.00 sent from the order screen to the payment screen, and paid there in cash. */
@RunWith(RobolectricTestRunner.class)
public class MovementActivityTest {

    /**
     * Gives only the activity, for tests that never need to recreate the screen.
     */
    private static MovementActivity payScreen(_MainDatabaseHelper db) throws Exception {
        return paying(db).get();
    }

    /**
     * Returns the controller rather than the activity so that a test can recreate the payment
     * screen; setup runs it through create, start and resume with the captured intent.
     */
    private static ActivityController<MovementActivity> paying(_MainDatabaseHelper db) throws Exception {
        TakeNoteActivity order = TakeNoteActivityTest.takeNote(db);
        order.cash(null);
        // The payment intent is read only once the order screen is finishing; read earlier,
        // getNextStartedActivity could still return nothing.
        TestTill.waitUntil(order::isFinishing);
        Intent payment = shadowOf(order).getNextStartedActivity();
        // Fails early if the order screen started anything other than the payment screen.
        assertEquals(MovementActivity.class.getName(), payment.getComponent().getClassName());
        return Robolectric.buildActivity(MovementActivity.class, payment).setup();
    }

    /**
     * A cash payment of the given amount, dated now and carrying the ticket's service date; the
     * other constructor arguments keep the same values in every test here.
     */
    private static Movement cash(MovementActivity screen, float amount) {
        return new Movement(1, 1, MovementConstant.getCash(screen), amount, Tools.now(), screen.getTicketToEdit().serviceDate, "", 1, null);
    }

    /** The note paid 50.00 in cash: the ticket it is closed as. */
    public static NoteTicket closeInCash(_MainDatabaseHelper db) throws Exception {
        MovementActivity screen = payScreen(db);
        // 50.00 against a note of 29.00 pays 21.00 too much, which is what brings up the change
        // dialog clicked on the next line.
        screen._addMovementToList(cash(screen, 50f), "");
        // the change to give back (21.00) is shown, and confirmed with its own button
        ShadowDialog.getLatestDialog().findViewById(R.id.validButton).performClick();
        // The ticket is read back from noteHelper by its idTicket, so the assertions check the
        // stored ticket and not the screen's copy in memory.
        TestTill.waitUntil(screen::isFinishing);
        return db.noteHelper.get(screen.getTicketToEdit().idTicket);
    }

    /** The note paid 29.00 by card: the ticket it is closed as. */
    public static NoteTicket closeByCard(_MainDatabaseHelper db) throws Exception {
        MovementActivity screen = payScreen(db);
        // An exact card payment of 29.00: no change is due, so no dialog is clicked and the screen
        // closes on its own.
        screen._addMovementToList(new Movement(1, 1, MovementConstant.getCreditCard(screen), 29f, Tools.now(), screen.getTicketToEdit().serviceDate, "", 1, null), "");
        TestTill.waitUntil(screen::isFinishing);
        return db.noteHelper.get(screen.getTicketToEdit().idTicket);
    }

    @Test
    public void cashWithChangeClosesTheNoteAsASignedTicket() throws Exception {
        // Each test opens its own till database through TestTill.open.
        _MainDatabaseHelper db = TestTill.open();
        NoteTicket ticket = closeInCash(db);
        // The 50.00 paid and the 21.00 given back close the note.
        assertEquals(NoteTicket.CLOSED, ticket.level);
        // 29.00 is the sum of the note's lines, whatever was handed over in cash.
        assertEquals(29f, ticket.getTotalTTC(), 0.001);
        // the 21.00 given back is kept as a cash movement of its own, which leaves nothing due
        assertEquals(-21f, ticket.getPayments().get(0).getSum(), 0.001);
        assertEquals(0f, ticket.getChange(), 0.001);
        // one VAT line per rate: 20 % on the colas, 10 % on the burger and the steak
        assertEquals(2, ticket.taxes.size());
        // A closed ticket must carry a signature, and an empty one fails as well as null.
        assertNotNull(ticket.signature);
        assertFalse(ticket.signature.isEmpty());
        // Once closed, the note is no longer found by this shared-note query.
        assertTrue(db.sharedNoteHelper.get(0, 0, false, 1).isEmpty());
    }

    @Test
    public void aPaymentShortOfTheTotalLeavesTheNoteOpen() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        MovementActivity screen = payScreen(db);
        // 10.00 against 29.00, short by 19.00.
        screen._addMovementToList(cash(screen, 10f), "");
        // Validates the payment as it stands; the screen still finishes, leaving the note to be
        // paid later.
        screen._executeCash(null);
        TestTill.waitUntil(screen::isFinishing);

        // The note stays at PAYABLE and is found among the shared notes, not among the tickets.
        NoteTicket note = db.sharedNoteHelper.get(NoteTicket.PAYABLE, 0, true, 1).get(0);
        // idTicket 0: no ticket has been made of it yet.
        assertEquals(0, note.idTicket);
        assertEquals(10f, note.getPayments().getTotal(), 0.001);
        // 29.00 - 10.00 = 19.00 still due.
        assertEquals(19f, note.getChange(), 0.001);
    }

    @Test
    public void aClearedQuantityKeepsThePaymentDialogOpen() throws Exception {
        MovementActivity screen = payScreen(TestTill.open());
        // The callbacks do nothing, so the test exercises only the dialog's own check of its
        // fields.
        PaymentMeanDialog dialog = new PaymentMeanDialog(screen, 0, null, cash(screen, 29f), 29f, -1) {
            @Override public void onValid(Movement payment, boolean editing) {}
            @Override public void onRemove(int position) {}
        };
        dialog.show();
        ((EditText) dialog.findViewById(R.id.edit_text_qty)).setText("");
        dialog.findViewById(R.id.positive).performClick();
        // the error is shown on the dialog, which stays open for the quantity to be typed again
        assertTrue(dialog.isShowing());
    }

    /** A cola split off to a new note that the till refuses to save: the note keeps its two colas. */
    @Test
    public void aSplitWhoseNewNoteIsNotSavedLeavesTheNoteWhole() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        MovementActivity screen = payScreen(db);
        // The note's id is kept before the failed split so the note can be read back from the
        // database.
        long id = screen.getTicketToEdit().idNote;
        // The trigger aborts every insert into the shared notes table, so the split's new note
        // cannot be saved.
        db.myDataBase.execSQL("CREATE TRIGGER refused BEFORE INSERT ON " + SharedNoteHelper.MAIN_TABLE + " BEGIN SELECT RAISE(ABORT, 'refused'); END");
        SplitNoteDialog split = new SplitNoteDialog(screen, screen.getTicketToEdit());
        split.show();
        RecyclerView rows = split.findViewById(R.id.detailListView);
        // Lays the list out so that its rows have view holders to click.
        TestTill.layOut(rows);
        // Picks the first line, one of the two colas, to move to the new note.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        split.findViewById(R.id.positive).performClick();
        // The dialog closes even though the save failed; only then is the note read back.
        TestTill.waitUntil(() -> !split.isShowing());
        // The first line still counts 2.
        assertEquals(2, db.sharedNoteHelper.get(id).getDetails().get(0).getQuantity());
    }

    /** A transfer to the hotel that the server till can't save leaves the note as it was, to try again. */
    @Test
    public void aHotelTransferThatCantBeSavedLeavesTheNoteUnpaid() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        MovementActivity screen = payScreen(db);
        NoteTicket note = screen.getTicketToEdit();
        // The level before the transfer, compared at the end.
        long level = note.level;
        // The note is given a hotel booking in memory, so the transfer has a booking to bill to.
        note.pmsBooking = new PmsBooking(1, 1, "GEHO", "Ada", "Double", "", "12", 0f, "B1", "R1", true, false, "", "", "", "", "", "", "");
        ServiceController<MultiPosClientService> client = MultiPosClientServiceTest.clientOf(screen, "127.0.0.1:1");
        new PmsConfigurationManager(screen, note) {
            @Override
            public void onPmsCustomerAssociated() {
            }
        }.transferNotetoPms();
        // Runs the work queued on the main looper so the transfer's failure is handled before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        client.destroy();
        // No payment was added to the note and its level is unchanged, so the transfer can be
        // tried again.
        assertTrue(note.getPayments().isEmpty());
        assertEquals(level, note.level);
    }

    /** The screen turns on the hotel's bookings: the search, which can't reach the note, closes. */
    @Test
    public void theHotelBookingSearchClosesWhenTheScreenTurns() throws Exception {
        // Keeps the controller, since the test recreates the screen.
        ActivityController<MovementActivity> screen = paying(TestTill.open());
        try (BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY)) {
            new PmsConfigurationManager(screen.get(), screen.get().getTicketToEdit()) {
                @Override
                public void onPmsCustomerAssociated() {
                }
            }.onSuccessGetPmsConfiguration(new JSONObject("{list:[{id:1,name:'Hotel',type:'GEHO',handle_nfc:false,fields:[]}]}"));
            shadowOf(Looper.getMainLooper()).idle();
            SelectHotelBookingDialog search = (SelectHotelBookingDialog) screen.get().getSupportFragmentManager().findFragmentByTag("SelectCustomerGehoDialog");
            // Waits until the search's request is no longer running, so the screen turns with the
            // search idle.
            SynchronizationTest.await(() -> !search.getBinding().getRequest());
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            // After recreate, the new activity has no search under that tag.
            assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("SelectCustomerGehoDialog"));
        }
    }
}
