/*
 * Checks the Viva Wallet settings dialog against the stored tips flag. The tests open the dialog
 * in a set-up FragmentActivity and idle the main looper so the dialog is shown. They then save
 * through it and read the flag back from the application's LocalPreferenceManager. One test saves
 * untouched settings; the other clicks the tips control after the activity is recreated.
 */
package com.beltelin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.evvador.R;
import com.evvador.preferences.LocalPreferenceConstant;
import com.evvador.preferences.LocalPreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The Viva Wallet settings as the payment terminals' list opens them. */
@RunWith(RobolectricTestRunner.class)
public class VivaWalletDialogParametersTest {
    private final LocalPreferenceManager preferences = LocalPreferenceManager.getInstance(RuntimeEnvironment.getApplication());
    private final ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup();

    /**
     * Clicks save on the most recently shown dialog and idles the main looper so posted work runs.
     * It then reads the flag, where a missing key reads as false.
     */
    private boolean tipsAfterSave() {
        ShadowDialog.getLatestDialog().findViewById(R.id.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return preferences.getBoolean(LocalPreferenceConstant.VIVAWALLET_TIPS_ENABLE, false);
    }

    @Test
    public void savingLeavesTheTipsAsTheyWere() {
        // Stored as true first, so the assertion fails if saving an untouched dialog resets the
        // flag.
        preferences.putBoolean(LocalPreferenceConstant.VIVAWALLET_TIPS_ENABLE, true);
        new VivaWalletDialogParameters(screen.get()).show(screen.get().getSupportFragmentManager(), "VivaWalletDialogParameters");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tipsAfterSave());
    }

    @Test
    public void theSettingsStayOpenWhenTheScreenTurns() {
        new VivaWalletDialogParameters(screen.get()).show(screen.get().getSupportFragmentManager(), "VivaWalletDialogParameters");
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation destroys and rebuilds the activity, and the fragment manager brings the
        // dialog back; the latest dialog is then the rebuilt one.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The click lands on the rebuilt dialog, so the flag is true only if that dialog still
        // saves its controls.
        ShadowDialog.getLatestDialog().findViewById(R.id.enable_tips).performClick();
        assertTrue(tipsAfterSave());
    }
}
