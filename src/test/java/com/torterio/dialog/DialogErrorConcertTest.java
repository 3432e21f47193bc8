/*
 * Shows DialogErrorConcert with an error text and a callback that records which answer fired. It
 * then checks the layout: the concert_protocol title, the error text, a hidden positive button and
 * a neutral button labelled manual_mode. A click on the neutral button must call onValid, not
 * onCancel, and remove the dialog. Idling the main looper after show and after the click lets the
 * fragment transactions and the click handling run.
 */
package com.torterio.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.evvador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DialogErrorConcertTest {

    @Test
    public void theTerminalErrorOffersBackAndManualModeThroughTheDialogFrame() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Index 0 records onValid and index 1 records onCancel.
        boolean[] answered = new boolean[2];
        DialogErrorConcert dialog = DialogErrorConcert.Companion.newInstance(activity, 1, "Terminal injoignable",
                new DialogErrorConcert.Companion.CallbackDialogErrorConcert() {
                    @Override
                    public void onValid() {
                        answered[0] = true;
                    }

                    @Override
                    public void onCancel() {
                        answered[1] = true;
                    }
                });
        dialog.show(activity.getSupportFragmentManager(), "error");
        ShadowLooper.idleMainLooper();

        // requireView works here only because the looper was idled and the dialog's view has been
        // created.
        View view = dialog.requireView();
        assertEquals(activity.getString(R.string.concert_protocol), ((TextView) view.findViewById(R.id.txt_dia)).getText().toString());
        assertEquals("Terminal injoignable", ((TextView) view.findViewById(R.id.text_error)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.positive).getVisibility());
        Button manual = view.findViewById(R.id.neutral);
        assertEquals(activity.getString(R.string.manual_mode), manual.getText().toString());

        // The manual-mode button is the one expected to answer onValid.
        manual.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(answered[0]);
        assertFalse(answered[1]);
        // isAdded is false once the click has also dismissed the fragment.
        assertFalse(dialog.isAdded());
    }
}
