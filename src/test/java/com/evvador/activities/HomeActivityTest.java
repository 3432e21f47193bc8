package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.evvador.R;
import com.evvador.database._MainDatabaseHelper;
import com.evvador.datas.NoteTicket;
import com.evvador.datas.Service;
import com.evvador.dialogs.AboutDialog;
import com.evvador.dialogs.CurrentEndOfDay;
import com.evvador.dialogs.LicenceRestrictedDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.dialogs.NewVersionDialog;
import com.evvador.dialogs.ScEndOfDayDialog;
import com.evvador.dialogs.ServiceDialog;
import com.evvador.dialogs.helpdesk.AskSupportDialog;
import com.evvador.fragments.askNumberPhone.AddCardToClient;
import com.evvador.fragments.askNumberPhone.TransferCardFragment;
import com.evvador.http.Synchronization;
import com.evvador.http.SynchronizationTest;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;
import com.evvador.service.PrintService;
import com.evvador.service.UpdateService;
import com.evvador.tools.SSOLinkGenerator;
import com.evvador.utility.MyApplication;
import com.evvador.utility.NumericKeyboardView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lordera.FiveStarsDialog;
import com.mikepenz.materialdrawer.widget.MaterialDrawerSliderView;
import com.nf_525.tracing.CustomEvents;
import com.nf_525.tracing.NF525_Events;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standins.BackendServer;

/** The home screen of the till, behind its licence check (TestShop's account is not active). */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /** Home as the splash starts it, on a till synchronised today. */
    private static HomeActivity home() {
        return homeScreen().get();
    }

    private static ActivityController<HomeActivity> homeScreen() {
        LocalPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).putString(LocalPreferenceConstant.lastSynchronization,
                new SimpleDateFormat(Synchronization.SYNCHRONIZE_PATTERN, Locale.getDefault()).format(new Date()));
        TestTill.handOver(UpdateService.class);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home starts logged out; the waiter logs in again
        MyApplication.getInstance().getUserLogManager().setLoggedOperator(screen.get(), MyApplication.getInstance().getDatabase().logHelper.get(1));
        return screen;
    }

    private static void memorizeNote(_MainDatabaseHelper db) throws Exception {
        TakeNoteActivity screen = TakeNoteActivityTest.takeNote(db);
        screen.memorize();
        TestTill.waitUntil(screen::isFinishing);
    }

    private static void click(int button) {
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The flash totals opened from the home page, each row's label with its value. */
    private static Map<String, String> flashTotals(HomeActivity home) {
        home.findViewById(R.id.notesStatsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        CurrentEndOfDay dialog = (CurrentEndOfDay) home.getSupportFragmentManager().findFragmentByTag("CurrentEndOfDay");
        ViewGroup rows = dialog.requireView().findViewById(R.id.infos_layout);
        Map<String, String> totals = new HashMap<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            totals.put(((TextView) row.findViewById(R.id.rowLeft)).getText().toString(), ((TextView) row.findViewById(R.id.rowRight)).getText().toString());
        }
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return totals;
    }

    @Test
    public void theFlashTotalsCountTheDeletedNotes() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        memorizeNote(db);
        memorizeNote(db);
        HomeActivity home = home();
        Map<String, String> totals = flashTotals(home);
        assertEquals("2", totals.get(home.getString(R.string.total_notes_current_end_of_day)));
        // the deleted notes' row shows from one on
        assertNull(totals.get(home.getString(R.string.n_deleted_notes)));

        NoteTicket note = db.sharedNoteHelper.get(0, 0, false, 1).get(0);
        db.sharedNoteHelper.remove(note.idNote, note.getrNote());
        totals = flashTotals(home);
        assertEquals("1", totals.get(home.getString(R.string.total_notes_current_end_of_day)));
        assertEquals("1", totals.get(home.getString(R.string.n_deleted_notes)));
    }

    /** The flash totals stay open, with their rows, when the screen turns. */
    @Test
    public void theFlashTotalsStayOpenWhenTheScreenTurns() throws Exception {
        memorizeNote(TestTill.open());
        ActivityController<HomeActivity> screen = homeScreen();
        screen.get().findViewById(R.id.notesStatsBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        CurrentEndOfDay dialog = (CurrentEndOfDay) screen.get().getSupportFragmentManager().findFragmentByTag("CurrentEndOfDay");
        View row = ((ViewGroup) dialog.requireView().findViewById(R.id.infos_layout)).getChildAt(0);
        assertEquals("1", ((TextView) row.findViewById(R.id.rowRight)).getText().toString());
    }

    @Test
    public void theServiceButtonRefusesWhileANoteKeepsTheDayOpenThenClosesTheDay() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        TestTill.saleMethod(db, 0);
        memorizeNote(db);
        HomeActivity home = home();
        home.findViewById(R.id.button_action_service).performClick();
        MyAlertDialog refusal = (MyAlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.error_used_service), refusal.getTextView().getText().toString());
        click(R.id.positive);
        // the button answers again a second later
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // "Sur place" now lets the day close with its notes open
        TestTill.saleMethod(db, 1);
        home.findViewById(R.id.button_action_service).performClick();
        click(R.id.positive); // the cash flow checked
        click(R.id.neutral); // close the day
        click(R.id.positive); // confirmed
        // the basic licence waits 30 s
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        TestTill.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof ScEndOfDayDialog);
        assertNull(db.serviceHelper.getLastOpenedService(true));
        // the close and the end of day in the journal, the day's totals kept and shown
        assertEquals(2, db.customTracingHelper.get(null, null, List.of(CustomEvents.SERVICE_CLOSE.getCode(), NF525_Events.AUDIT_PERIOD_CLOSING.getCode())).size());
        assertNotNull(db.totalPeriodHelper.get("2024-03-01"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A service opened with the cash fund on and its amount cleared: an error, and no service. */
    @Test
    public void aServiceWithoutItsOpeningCashIsNotOpened() throws Exception {
        _MainDatabaseHelper db = TestTill.open();
        // the day before closed, the cash fund kept
        db.serviceHelper.insert(new Service(-99, "2024-03-01", 1, "2024-03-01 11:00:00", "2024-03-01 23:00:00", false, 0f, 0f, true, 0));
        LocalPreferenceManager.getInstance(RuntimeEnvironment.getApplication()).putBoolean(LocalPreferenceConstant.CASHFLOW, true);
        boolean[] opened = {false};
        new ServiceDialog(home()) {
            @Override
            public void onFinish(Service service) {
                opened[0] = true;
            }

            @Override
            public void onCancel() {
            }
        };
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.cashFlow_editText)).setText("");
        click(R.id.positive);
        TestTill.waitUntil(() -> opened[0] || ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        assertFalse(opened[0]);
        assertNull(db.serviceHelper.getLastOpenedService(true));
    }

    /** The account with the cashless option. */
    private static JsonObject cashless() throws Exception {
        JsonObject catalogue = ScreensTest.catalogue();
        catalogue.getAsJsonObject("/account").getAsJsonObject("object").add("features", JsonParser.parseString("[{name: 'CASHLESS_GESTION'}]"));
        return catalogue;
    }

    /** Home with a card that the account doesn't know read on it, asking the number of its new client. */
    private static ActivityController<HomeActivity> anUnknownCardRead() throws Exception {
        TestTill.handOver(UpdateService.class);
        TestTill.handOver(PrintService.class);
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        // as the card reader hands its read to the screen
        screen.get()._handleBarCode("04A1B2C3");
        SynchronizationTest.await(() -> screen.get().getSupportFragmentManager().findFragmentByTag("AskPhoneNumber") != null);
        return screen;
    }

    /** A card that the account doesn't know, read on home, gets a client of its own, kept on the server and on the till. */
    @Test
    public void anUnknownCardReadOnHomeGetsANewClient() throws Exception {
        try (BackendServer backend = ScreensTest.start(cashless())) {
            HomeActivity home = anUnknownCardRead().get();
            // no number given: the card is read again
            ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("AskPhoneNumber")).requireView().findViewById(R.id.negative).performClick();
            long id = backend.list("/clients").get(1).getAsJsonObject().get("id").getAsLong();
            SynchronizationTest.await(() -> MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(id) != null);

            assertEquals("04A1B2C3", backend.list("/clients").get(1).getAsJsonObject().getAsJsonArray("references").get(0).getAsJsonObject().get("reference").getAsString());
            assertEquals("04A1B2C3", MyApplication.getInstance().getDatabase().clientHelper.getByCloudID(id).getReference());
        }
    }

    /** The screen turns while the number of a new card's client is asked: the dialog closes, home goes on. */
    @Test
    public void theNumberAskedForANewCardClosesWhenTheScreenTurns() throws Exception {
        try (BackendServer ignored = ScreensTest.start(cashless())) {
            ActivityController<HomeActivity> screen = anUnknownCardRead();
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("AskPhoneNumber"));
        }
    }

    /** The screen turns while the new card is offered to the client whose number was given: the dialog closes. */
    @Test
    public void aCardOfferedToAClientClosesWhenTheScreenTurns() throws Exception {
        turnWhileTheCardIsOffered(0, AddCardToClient.class);
    }

    /** The same with the account of a blocked card, found by its number, offered to the new card. */
    @Test
    public void aBlockedCardsAccountOfferedClosesWhenTheScreenTurns() throws Exception {
        turnWhileTheCardIsOffered(1, TransferCardFragment.class);
    }

    /** A new card read and the number of Ada given, her card blocked or not (archive): the page offered, the screen turns, the dialog closes. */
    private static void turnWhileTheCardIsOffered(int archive, Class<?> page) throws Exception {
        JsonObject catalogue = cashless();
        JsonObject ada = catalogue.getAsJsonObject("/clients").getAsJsonArray("list").get(0).getAsJsonObject();
        ada.addProperty("phone", "+33600000000");
        ada.addProperty("archive", archive);
        try (BackendServer ignored = ScreensTest.start(catalogue)) {
            ActivityController<HomeActivity> screen = anUnknownCardRead();
            DialogFragment dialog = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("AskPhoneNumber");
            ((NumericKeyboardView) dialog.requireView().findViewById(R.id.MyKeyboardView)).setInputText("0600000000");
            dialog.requireView().findViewById(R.id.positive).performClick();
            SynchronizationTest.await(() -> page.isInstance(dialog.getChildFragmentManager().findFragmentById(R.id.ask_number_phone)));
            assertTrue(page.isInstance(dialog.getChildFragmentManager().findFragmentById(R.id.ask_number_phone)));
            screen.recreate();
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("AskPhoneNumber"));
        }
    }

    /** The package's version (the manifest's) in "what's new", About and a support request. */
    @Test
    public void whatsNewAboutAndASupportRequestGiveTheAppVersion() throws Exception {
        try (BackendServer backend = ScreensTest.start(ScreensTest.catalogue())) {
            TestTill.handOver(UpdateService.class);
            TestTill.handOver(PrintService.class);
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

            shadowOf(home).clickMenuItem(R.id.menu_whats_new);
            SynchronizationTest.await(() -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
            ViewGroup notes = (ViewGroup) ((ViewGroup) ((NewVersionDialog) ShadowDialog.getLatestDialog()).getView()).getChildAt(0);
            assertEquals("12.01.007 / 2024-04-15", ((TextView) notes.getChildAt(0)).getText().toString());
            assertEquals("12.01.006 / 2024-03-01", ((TextView) notes.getChildAt(2)).getText().toString());

            shadowOf(home).clickMenuItem(R.id.menu_about);
            Dialog about = ShadowDialog.getLatestDialog();
            assertTrue(about instanceof AboutDialog);
            assertEquals(home.getString(R.string.app_name) + " 12.01.007-P (1201007)", ((TextView) about.findViewById(R.id.textViewVersion)).getText().toString());

            new AskSupportDialog(home, AskSupportDialog.CATEGORY_QUESTION, "Printer", "It jams").show();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
            SynchronizationTest.await(() -> backend.received.stream().anyMatch(r -> r.startsWith("POST /helpdesk")));
            assertTrue(backend.list("/helpdesk").get(0).getAsJsonObject().get("version").getAsString().endsWith(" 12.01.007-P"));
        }
    }

    /**
     * The drawer's back office: the licence check refuses it (the account is not active), and the
     * test goes on behind it with the sign-in link that launchBackOffice asks for next.
     */
    @Test
    public void theBackOfficeOpensTheSignInPageOfTheAccount() throws Exception {
        TestTill.open();
        try (BackendServer backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY)) {
            HomeActivity home = home();
            ((MaterialDrawerSliderView) ReflectionHelpers.getField(home, "myDrawer")).setSelection(HomeActivity.BACK_OFFICE, true);
            assertTrue(ShadowDialog.getLatestDialog() instanceof LicenceRestrictedDialog);

            String[] opened = {null};
            new SSOLinkGenerator(home) {
                @Override
                public void onSuccess(String url) {
                    opened[0] = url;
                }
            }.getCustomToken();
            SynchronizationTest.await(() -> opened[0] != null);
            assertEquals("Back office: signed in as till@shop.test\n", TestTill.page(opened[0]));
        }
    }

    /** The rating dialog that home offers shows the title it is given. */
    @Test
    public void theRatingDialogShowsItsTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new FiveStarsDialog(activity, "", R.string.valid, R.string.later, R.string.back).setTitle("Rate us").show();
        assertEquals("Rate us", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txt_dia)).getText().toString());
    }
}
