package com.evvador.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.evvador.R;
import com.evvador.dialogs.LicenceExpiredDialog;
import com.evvador.dialogs.MyAlertDialog;
import com.evvador.http.SynchronizationTest;
import com.evvador.service.PrintService;
import com.evvador.service.UpdateService;
import com.evvador.utility.MyApplication;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standins.BackendServer;

/**
 * The start, from the activity the manifest names MAIN/LAUNCHER, against the back-office stand-in,
 * whose account is never licensed.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        backend = SynchronizationTest.startBackend(SynchronizationTest.USER_KEY);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    private LoginActivity launch() {
        // The intent is resolved from the manifest, so the assertion fails if another activity
        // becomes the launcher.
        Intent main = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LoginActivity.class.getName(), main.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, main).setup().get();
    }

    private static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(R.id.email)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.sign_in_button).performClick();
    }

    private String alertText() {
        return ((MyAlertDialog) ShadowDialog.getLatestDialog()).getTextView().getText().toString();
    }

    @Test
    public void theFormRefusesAnEmptyFieldAndAnAddressWithoutAt() {
        // The stored login is cleared first, so the launch starts logged out and shows the form.
        LoginActivity.logout(app);
        LoginActivity login = launch();
        EditText email = login.findViewById(R.id.email);
        signIn(login, "", "till-password");
        assertEquals(login.getString(R.string.error_field_required), email.getError().toString());
        signIn(login, "till.shop.test", "till-password");
        assertEquals(login.getString(R.string.invalid_email), email.getError().toString());
        // An empty request list shows that both refusals happen on the device, before anything is
        // sent.
        assertTrue(backend.received.isEmpty());
    }

    @Test
    public void aLoginEndsInTheRefusalOfTheUnlicensedAccount() throws Exception {
        LoginActivity.logout(app);
        LoginActivity login = launch();
        signIn(login, "till@shop.test", "wrong");
        SynchronizationTest.await(() -> ShadowDialog.getLatestDialog() instanceof MyAlertDialog);
        assertEquals(login.getString(R.string.error_entry), alertText());

        signIn(login, "till@shop.test", "till-password");
        SynchronizationTest.await(() -> ShadowDialog.getLatestDialog() instanceof LicenceExpiredDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(backend.received.get(2).startsWith("GET /account"));
        assertFalse(LoginActivity.isLogged(login));
    }

    /** Behind the licence check: the account's key is stored as a login would store it. */
    @Test
    public void theSplashSynchronisesThenHomeRefusesTheDeactivatedAccount() throws Exception {
        LoginActivity login = launch();
        // The permission request is answered with the same code it was made with, denied, and the
        // start carries on without the permission.
        assertEquals(666, shadowOf(login).getLastRequestedPermission().requestCode);
        login.onRequestPermissionsResult(666, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, new int[]{PackageManager.PERMISSION_DENIED});
        // the printers' Bluetooth permissions are asked again on the way: those requests are passed
        SynchronizationTest.await(() -> {
            // Intents without a component are permission requests; they are popped so the wait
            // ends at the first intent that names an activity.
            Intent next = shadowOf(login).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) shadowOf(login).getNextStartedActivity();
            return next != null && next.getComponent() != null;
        });

        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The product with id 12 being present locally shows that the splash synchronised the
        // catalogue before starting Home.
        assertEquals("Lemonade", MyApplication.getInstance().getDatabase().productHelper.get(12, false).getName());
        // the services Home binds (synchronisation, printing), as the system would hand them over
        TestTill.handOver(UpdateService.class);
        TestTill.handOver(PrintService.class);
        // Home is built from the very intent the splash started, after the two services are handed
        // over as the system would bind them.
        Robolectric.buildActivity(HomeActivity.class, home).setup();
        assertEquals(app.getString(R.string.deactivated_account), alertText());
    }
}
