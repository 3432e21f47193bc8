package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.OrderDetail;
import com.evvador.manager.QuantityManager;
import com.evvador.utility.SaveImageUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A note taken for a sale method and parked among the waiting notes; a photo taken for it. */
@RunWith(RobolectricTestRunner.class)
public class TakeNoteActivityTest {

    /** Cola, burger and a steak with its cooking, two colas in the end. */
    static TakeNoteActivity takeNote(_MainDatabaseHelper db) throws Exception {
        TakeNoteActivity screen = TestTill.newNote();
        screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.COLA), true, 1, 0);
        screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.BURGER), true, 1, 0);
        screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.STEAK), true, 1, 0);
        TestTill.chooseFirstOption();
        OrderDetail cola = screen.getTicketToEdit().getDetails().get(0);
        QuantityManager.Companion.setQuantity(screen.getTicketToEdit(), cola, 2f);
        screen.getNoteDetailAdapter().notifyDataChanged();
        return screen;
    }

    @Test
    public void aNoteTakenAndMemorizedWaitsWithItsLines() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        TakeNoteActivity screen = takeNote(db);
        assertEquals(2 * 2.5f + 9f + 15f, screen.getTicketToEdit().getDynamicTotalTTC(), 0.001);

        screen.memorize();
        TestTill.waitUntil(screen::isFinishing);

        List<NoteTicket> waiting = db.sharedNoteHelper.get(NoteTicket.ONGOING, 0, true, 1);
        assertEquals(1, waiting.size());
        NoteTicket note = waiting.get(0);
        assertEquals(3, note.getDetails().size());
        assertEquals(2, note.getDetails().get(0).getQuantity());
        OrderDetail steak = note.getDetails().get(2);
        assertEquals(TestTill.STEAK, steak.getOrderable().getId());
        assertEquals(TestTill.RARE, steak.getAttributes().get(0).getOrderable().getId());
        assertEquals(29f, note.getDynamicTotalTTC(), 0.001);
    }

    @Test
    public void aNoteIsNotSavedWithoutItsCompulsoryAttributes() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        TakeNoteActivity screen = TestTill.newNote();
        screen.addOrderable(db.productHelper.getOrderable(TestTill.SALE_METHOD, TestTill.COLA), true, 1, 0);
        screen.getTicketToEdit().getAttributes().add(compulsoryTable());
        assertFalse(screen.checkValidity());
        screen.memorize();
        assertEquals(0, db.sharedNoteHelper.get(0, 0, false, 1).size());
    }

    /** The camera, started from the note's info dialog, answers request 101 with the photo written to the image file. */
    @Test
    public void aPhotoTakenForTheNoteIsStoredAndShownByItsInfoDialog() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        TakeNoteActivity screen = TestTill.newNote();
        File photo = SaveImageUtility.getInstance().createImageFile(screen);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        screen.onActivityResult(101, Activity.RESULT_OK, null);

        assertEquals(40, db.notePictureHelper.get(screen.getTicketToEdit().idNote).getWidth());
        // the note's info dialog, from the order screen's menu
        shadowOf(screen).clickMenuItem(R.id.menu_comment_order);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.picture).getVisibility());
    }

    private static com.evvador.datas.InfoNote compulsoryTable() {
        com.evvador.datas.InfoNote table = new com.evvador.datas.InfoNote(7, "Table", true, false, false, new java.util.ArrayList<>());
        table.setRequired(true);
        table.addValue(" ");
        return table;
    }
}
