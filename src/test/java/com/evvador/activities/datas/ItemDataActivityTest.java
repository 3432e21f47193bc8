/*
 * Adds items through the "my data" editors' dialogs and checks the rows those editors then list.
 * add opens the add dialog, fills its edit texts in view-tree order through fill, adds any values
 * through nested dialogs, validates, and waits until the new row appears. rows reads the list back
 * as "title:subtitle;" strings for the assertions.
 */
package com.evvador.activities.datas;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvador.R;
import com.evvador.activities.ScreensTest;
import com.evvador.activities.TestTill;
import com.evvador.http.SynchronizationTest;
import com.evvador.utility.MyApplication;
import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

/** The "my data" editors: what is added there is saved on the server, read again and listed. */
@RunWith(RobolectricTestRunner.class)
public class ItemDataActivityTest {

    @Test
    public void operatorsAndNoteAttributesAddedAreListedAfterTheReRead() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            ItemUserActivity users = Robolectric.buildActivity(ItemUserActivity.class).setup().get();
            // The three texts go into the dialog's edit texts in their order in the view tree.
            add(users, new String[]{"Anne", "Roux", "1234"});
            add(users, new String[]{"Paul", "Morel", "5678"});
            // Only the first two fields show in a row, as title and subtitle.
            assertEquals("Anne:Roux;Paul:Morel;", rows(users));
            // the re-read stored them on the till with the account's default profile
            assertEquals(2, MyApplication.getInstance().getDatabase().logHelper.get().size());

            ItemInfoNoteActivity attributes = Robolectric.buildActivity(ItemInfoNoteActivity.class).setup().get();
            add(attributes, new String[]{"Table"});
            add(attributes, new String[]{"Guests"});
            // Note attributes have an empty subtitle.
            assertEquals("Table:;Guests:;", rows(attributes));
        }
    }

    @Test
    public void optionCategoriesAddedWithTheirValuesAreListedAfterTheReRead() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            ItemProductOptionsActivity options = Robolectric.buildActivity(ItemProductOptionsActivity.class).setup().get();
            // The values come back upper case, with LARGE before SMALL although small was added
            // first.
            add(options, new String[]{"Size", "1"}, "small", "large");
            add(options, new String[]{"Sauce", "2"}, "ketchup", "mayo");
            assertEquals("Size:LARGE, SMALL;Sauce:KETCHUP, MAYO;", rows(options));
        }
    }

    /** The assets history, turned, still loads the page of a chosen tab. */
    @Test
    public void theAssetsHistoryTurnedStillLoadsAChosenTab() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            // recreate() rebuilds the activity, as a turn of the device does, before the second
            // tab is selected.
            ItemHistoricAsset screen = Robolectric.buildActivity(ItemHistoricAsset.class).setup().recreate().get();
            ((TabLayout) screen.findViewById(R.id.tabs)).getTabAt(1).select();
        }
    }

    /** Taps the editor's add button, types the fields, adds each value with the form's third button, then valids. */
    private static void add(Activity editor, String[] fields, String... values) throws InterruptedException {
        editor.findViewById(R.id.btnItemAdd).performClick();
        // getLatestDialog returns the last dialog shown, so the form is taken before any value
        // dialog replaces it.
        Dialog form = ShadowDialog.getLatestDialog();
        fill(form.getWindow().getDecorView(), fields, 0);
        for (String value : values) {
            form.findViewById(R.id.neutral).performClick();
            Dialog valueForm = ShadowDialog.getLatestDialog();
            // Each value dialog receives the value and then 0.5 in its first two edit texts.
            fill(valueForm.getWindow().getDecorView(), new String[]{value, "0.5"}, 0);
            valueForm.findViewById(R.id.positive).performClick();
        }
        form.findViewById(R.id.positive).performClick();
        // Waits on the first field followed by ':', such as "Table:", so the first fields of
        // successive adds must differ for the wait to mean anything.
        SynchronizationTest.await(() -> rows(editor).contains(fields[0] + ":"));
    }

    /**
     * Walks the view tree depth first and fills each EditText with the next text. It returns the
     * index reached, so sibling subtrees carry on from there, and edit texts past the end of texts
     * are left untouched.
     */
    private static int fill(View view, String[] texts, int next) {
        if (view instanceof EditText && next < texts.length) {
            ((EditText) view).setText(texts[next++]);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) next = fill(((ViewGroup) view).getChildAt(i), texts, next);
        }
        return next;
    }

    /** The rows shown, as "title:subtitle;". */
    private static String rows(Activity editor) {
        return TestTill.rows(editor.findViewById(android.R.id.list));
    }
}
