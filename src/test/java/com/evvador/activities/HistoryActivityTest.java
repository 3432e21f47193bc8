package com.evvador.activities;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.dialogs.JustificatifDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.MyListDialog;
import com.evvador.http.SynchronizationTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

/** The history of the tickets closed on the till. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {

    /** "A4" in a sent ticket's print menu loads the document that the back office gives for it. */
    @Test
    @Config(shadows = TestTill.LastWebView.class)
    public void aClosedTicketIsPrintedOnA4FromItsDocument() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        try (BackendServer ignored = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY)) {
            long id = MovementActivityTest.closeInCash(db).idTicket;
            // A cloudId above zero means synchronisation has sent the ticket; the ticket is read
            // again after the wait so its reference comes from the synchronised row.
            SynchronizationTest.await(() -> db.noteHelper.get(id).cloudId > 0);
            NoteTicket ticket = db.noteHelper.get(id);

            HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
            RecyclerView list = screen.findViewById(R.id.listView);
            // The adapter fills asynchronously, so the wait for exactly one item comes before
            // laying the list out and asking for position 0.
            SynchronizationTest.await(() -> list.getAdapter().getItemCount() == 1);
            TestTill.layOut(list);
            ((Toolbar) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_print, 0);
            RecyclerView menu = (RecyclerView) ((MyListDialog) ShadowDialog.getLatestDialog()).getView();
            TestTill.layOut(menu);
            // Entries are matched by their text2 label against print_a4 rather than by position,
            // so reordering the menu does not break the test.
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView title = menu.getChildAt(i).findViewById(android.R.id.text2);
                if (title.getText().toString().equals(screen.getString(R.string.print_a4))) menu.getChildAt(i).performClick();
            }
            SynchronizationTest.await(() -> TestTill.LastWebView.last != null);
            // The lookbehind split keeps each line's trailing newline, so element 0 is the first
            // line with its "\n", which must be the ticket reference.
            assertEquals(ticket.getTicketReference() + "\n", TestTill.page(TestTill.LastWebView.last.getLastLoadedUrl()).split("(?<=\n)")[0]);
        }
    }

    /** The 29.00 ticket's receipt split in three by "+": the pieces offered, the last one taking the cent left. */
    @Test
    public void aReceiptSplitInThreeTakesThePiecesOffered() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        NoteTicket ticket = MovementActivityTest.closeInCash(db);
        JustificatifDialog dialog = new JustificatifDialog(Robolectric.buildActivity(HistoryActivity.class).setup().get(), ticket);
        // Two clicks on "+" take the dialog to three pieces; confirming then splits 29.00 into
        // 9.66, 9.66 and 29.00 − 2 × 9.66 = 9.68, as the assertions check.
        dialog.findViewById(R.id.moreBtn).performClick();
        dialog.findViewById(R.id.moreBtn).performClick();
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(3, ticket.getJustificatifs().size());
        assertEquals(9.66f, ticket.getJustificatifs().get(0).amount, 0.001);
        assertEquals(9.68f, ticket.getJustificatifs().get(2).amount, 0.001);
    }

    /** The piece count cleared, then "+" and confirm: the receipt asks to try again. */
    @Test
    public void aReceiptWithoutItsPieceCountAsksToTryAgain() throws Exception {
        NoteTicket ticket = MovementActivityTest.closeInCash(TestTill.open());
        HistoryActivity screen = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        JustificatifDialog dialog = new JustificatifDialog(screen, ticket);
        ((EditText) dialog.findViewById(R.id.numberPicker2)).setText("");
        // The count field has been emptied just before, so "+" and confirm run with no count; the
        // latest dialog must then be an alert with error_retry.
        dialog.findViewById(R.id.moreBtn).performClick();
        dialog.findViewById(R.id.positive).performClick();
        assertEquals(screen.getString(R.string.error_retry), ((MyAlertDialog) ShadowDialog.getLatestDialog()).getTextView().getText().toString());
    }
}
